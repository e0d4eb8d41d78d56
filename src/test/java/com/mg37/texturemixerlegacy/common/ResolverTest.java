/*
 * Checks Resolver.build, which takes a Scan and a map from a row name such as "blocks/stone" to
 * the picked pack id, and returns output bytes keyed by asset path. Each test writes its packs
 * into a fresh temporary folder with Packs, scans them, and asserts which files the result holds
 * and with what bytes.
 */
package com.mg37.texturemixerlegacy.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ResolverTest {
    @TempDir
    Path dir;

    /**
     * Decodes output bytes as UTF-8 so that sidecar and properties contents can be compared as
     * strings.
     */
    private static String text(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * With A picked for stone, each of B's stone files is overwritten: its texture by A's bytes,
     * its .mcmeta by "{}", and its animation rule by a comment line that disables it. Picking
     * vanilla instead puts vanilla's own stone texture at that path.
     */
    @Test
    void otherPacksFilesAreOverriddenByVanillaAnEmptySidecarOrADisabledRule() throws Exception {
        PackSource vanilla = Packs.vanilla(dir);
        PackSource a = Packs.pack(dir, "A", "textures/blocks/stone.png", "png:FF0000");
        PackSource b = Packs.pack(dir, "B", "textures/blocks/stone.png", "png:0000FF",
                "textures/blocks/stone.png.mcmeta", "{\"animation\":{}}",
                "optifine/anim/stone.properties", "from=./s.png\nto=textures/blocks/stone.png\n");
        Scan scan = Packs.scan(vanilla, a, b);

        Map<String, byte[]> out = Resolver.build(scan, Collections.singletonMap("blocks/stone", "A"));
        assertArrayEquals(a.read("textures/blocks/stone.png"), out.get("textures/blocks/stone.png"));
        assertEquals("{}", text(out.get("textures/blocks/stone.png.mcmeta")));
        assertEquals("# Texture Mixer Legacy: rule disabled\n", text(out.get("optifine/anim/stone.properties")));

        out = Resolver.build(scan, Collections.singletonMap("blocks/stone", PackSource.VANILLA));
        assertArrayEquals(vanilla.read("textures/blocks/stone.png"), out.get("textures/blocks/stone.png"));
    }

    /**
     * B's item rule names id 283, which the test Platform calls golden_sword, so picking A for
     * that item writes A's sword texture to B's CIT image path, with a "{}" sidecar and no
     * rewritten properties file. Picking A for the creeper likewise copies A's creeper texture
     * over B's random-mob variant.
     */
    @Test
    void coveredRulesAndRandomMobsTakeThePickedTextures() throws Exception {
        PackSource vanilla = Packs.vanilla(dir);
        PackSource a = Packs.pack(dir, "A", "textures/items/gold_sword.png", "png:FF0000",
                "textures/entity/creeper/creeper.png", "png:00FF00");
        PackSource b = Packs.pack(dir, "B", "optifine/cit/gold.properties", "type=item\nitems=283\ntexture=gold\n",
                "optifine/cit/gold.png", "png:0000FF",
                "optifine/random/entity/creeper/creeper2.png", "png:0000FF");
        Scan scan = Packs.scan(vanilla, a, b);

        Map<String, byte[]> out = Resolver.build(scan, Collections.singletonMap("items/golden_sword", "A"));
        assertArrayEquals(a.read("textures/items/gold_sword.png"), out.get("optifine/cit/gold.png"));
        assertEquals("{}", text(out.get("optifine/cit/gold.png.mcmeta")));
        assertFalse(out.containsKey("optifine/cit/gold.properties"));

        out = Resolver.build(scan, Collections.singletonMap("mobs/creeper", "A"));
        assertArrayEquals(a.read("textures/entity/creeper/creeper.png"), out.get("optifine/random/entity/creeper/creeper2.png"));
    }

    /**
     * A's stone model also names a red wool texture, which belongs to another row, and a custom
     * texture that no vanilla row uses; picking A for stone writes the model and the custom
     * texture but leaves the red wool texture out.
     */
    @Test
    void dependenciesOfOtherRowsAreLeftAlone() throws Exception {
        PackSource a = Packs.pack(dir, "A",
                "models/block/stone.json", "{\"parent\":\"block/cube_all\",\"textures\":{\"all\":\"blocks/wool_colored_red\",\"x\":\"blocks/custom\"}}",
                "textures/blocks/wool_colored_red.png", "png:FF0000",
                "textures/blocks/custom.png", "png:00FF00");
        Map<String, byte[]> out = Resolver.build(Packs.scan(Packs.vanilla(dir), a), Collections.singletonMap("blocks/stone", "A"));
        assertTrue(out.containsKey("models/block/stone.json"));
        assertTrue(out.containsKey("textures/blocks/custom.png"));
        assertFalse(out.containsKey("textures/blocks/wool_colored_red.png"));
    }

    /**
     * One folder holds rules for furnace and stone; picking A for furnace alone must still write
     * the animation sidecar of the furnace rule's tile.
     */
    @Test
    void aSplitOptifineRuleKeepsItsSidecar() throws Exception {
        PackSource vanilla = Packs.vanilla(dir);
        PackSource a = Packs.pack(dir, "A", "optifine/ctm/multi/furnace.properties", "method=ctm\nmatchBlocks=furnace\ntiles=f0\n",
                "optifine/ctm/multi/stone.properties", "method=ctm\nmatchBlocks=stone\ntiles=s0\n",
                "optifine/ctm/multi/f0.png", "png:FF0000", "optifine/ctm/multi/f0.png.mcmeta", "{\"animation\":{}}");
        Map<String, byte[]> out = Resolver.build(Packs.scan(vanilla, a), Collections.singletonMap("blocks/furnace", "A"));
        assertTrue(out.containsKey("optifine/ctm/multi/f0.png.mcmeta"));
    }
}
