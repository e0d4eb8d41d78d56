/*
 * Builds the fixtures the common tests run on: a Platform that knows only two numeric ids, a small
 * vanilla asset set given as path and content pairs, and helpers that write such pairs as pack
 * folders under one root. pack writes one folder per id, vanilla writes VANILLA under the vanilla
 * id, and scan indexes the vanilla folder, wraps the index in a Classifier and runs a Scan over
 * the given packs with this Platform. A test writes vanilla and its packs on the same root first,
 * then calls scan.
 */
package com.mg37.texturemixerlegacy.common;

import com.mg37.texturemixerlegacy.Game;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Small packs and a small vanilla set, written to a folder, and scans over them. */
final class Packs {
    /** Ids and names as the game gives them. */
    static final Platform PLATFORM = new Platform() {
        // Every lookup here but the two name lookups gives null or an empty list, or does nothing,
        // so scans in these tests see no game folder, no enabled packs and no vanilla bytes
        // through the platform.
        public File gameDir() { return null; }
        public File resourcePacksDir() { return null; }
        public List<File> enabledPacks() { return Collections.emptyList(); }
        public byte[] readVanilla(String path) { return null; }
        // Only id 283 has an item name, which lets an OptiFine rule such as items=283 resolve to
        // golden_sword; any other id gives null.
        public String itemName(int id) { return id == 283 ? "golden_sword" : null; }
        public String blockName(int id) { return id == 35 ? "wool" : null; }
        public void reloadWithGeneratedPack() { }
        public void log(String line) { }
    };

    /** A vanilla set: stone, white and red wool (cube_all), furnaces, pumpkins, a chest, a golden sword, a creeper. */
    static final String[] VANILLA = {
        "blockstates/stone.json", "{\"variants\":{\"normal\":{\"model\":\"stone\"}}}",
        "models/block/stone.json", "{\"parent\":\"block/cube_all\",\"textures\":{\"all\":\"blocks/stone\"}}",
        "models/item/stone.json", "{\"parent\":\"block/stone\",\"display\":{\"gui\":{\"scale\":[1,1,1]}}}",
        "models/block/cube_all.json", "{\"textures\":{\"particle\":\"#all\",\"up\":\"#all\"},\"elements\":[{\"from\":[0,0,0],\"to\":[16,16,16]}]}",
        "textures/blocks/stone.png", "png:7F7F7F",
        "blockstates/white_wool.json", "{\"variants\":{\"normal\":{\"model\":\"red_wool\"}}}",
        "blockstates/red_wool.json", "{\"variants\":{\"normal\":{\"model\":\"red_wool\"}}}",
        "models/block/red_wool.json", "{\"parent\":\"block/cube_all\",\"textures\":{\"all\":\"blocks/wool_colored_red\"}}",
        "textures/blocks/wool_colored_red.png", "png:A02020",
        "blockstates/furnace.json", "{\"variants\":{\"facing=north\":{\"model\":\"furnace\"}}}",
        "blockstates/lit_furnace.json", "{\"variants\":{\"facing=north\":{\"model\":\"lit_furnace\"}}}",
        "models/block/furnace.json", "{\"parent\":\"block/orientable\",\"textures\":{\"front\":\"blocks/furnace_front_off\"}}",
        "models/block/lit_furnace.json", "{\"parent\":\"block/orientable\",\"textures\":{\"front\":\"blocks/furnace_front_on\"}}",
        "models/block/orientable.json", "{\"textures\":{\"particle\":\"#front\"}}",
        "models/block/half_slab_stone.json", "{\"textures\":{\"side\":\"blocks/stone\"}}",
        "textures/blocks/furnace_front_off.png", "png:303030",
        "textures/blocks/furnace_front_on.png", "png:F0A030",
        "textures/blocks/fancy_top.png", "png:101010",
        "blockstates/pumpkin.json", "{\"variants\":{\"normal\":{\"model\":\"pumpkin\"}}}",
        "blockstates/lit_pumpkin.json", "{\"variants\":{\"normal\":{\"model\":\"lit_pumpkin\"}}}",
        "blockstates/chest.json", "{\"variants\":{\"normal\":{\"model\":\"chest\"}}}",
        "models/item/chest.json", "{\"parent\":\"builtin/entity\"}",
        "models/item/golden_sword.json", "{\"parent\":\"builtin/generated\",\"textures\":{\"layer0\":\"items/gold_sword\"}}",
        "textures/items/gold_sword.png", "png:F0D030",
        "textures/entity/creeper/creeper.png", "png:30A030",
    };

    private Packs() {
    }

    /** A folder pack: files given as path, content pairs under assets/minecraft/; "png:RRGGBB" is a 16 x 16 image. */
    static PackSource pack(Path root, String id, String... files) throws IOException {
        // Walks the varargs two at a time, path then content; an odd count makes files[i + 1] run
        // past the end and throw.
        for (int i = 0; i < files.length; i += 2) {
            String content = files[i + 1];
            // The six hex digits become an opaque ARGB colour: "png:7F7F7F" parses to 0x7F7F7F and
            // the alpha mask makes it 0xFF7F7F7F. Any other content is written as its UTF-8 bytes.
            byte[] bytes = content.startsWith("png:") ? Game.png(0xFF000000 | Integer.parseInt(content.substring(4), 16), 16, 16)
                    : content.getBytes(StandardCharsets.UTF_8);
            Game.write(root.resolve(id).resolve("assets/minecraft/" + files[i]), bytes);
        }
        // The pack's folder is root/id, so packs sharing a root need distinct ids, the vanilla id
        // included.
        return new PackSource(id, root.resolve(id).toFile());
    }

    static PackSource vanilla(Path root) throws IOException {
        return pack(root, PackSource.VANILLA, VANILLA);
    }

    static Scan scan(PackSource vanilla, PackSource... packs) throws IOException {
        // A fresh VanillaIndex is built from the vanilla folder on each call, and the packs reach
        // Scan.run in argument order.
        return Scan.run(vanilla, new Classifier(VanillaIndex.build(vanilla)), Arrays.asList(packs), PLATFORM);
    }
}
