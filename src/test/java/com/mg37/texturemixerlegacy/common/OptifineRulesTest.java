/*
 * Checks OptifineRules: references in rule files resolve against the rule's folder or the optifine
 * root, CTM tile lists expand into file paths, and rules name their owning row from block and
 * metadata values. The last test builds a pack with Packs.pack, scans it with the vanilla index
 * and asks owners for the row of each rule and tile.
 */
package com.mg37.texturemixerlegacy.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OptifineRulesTest {
    @TempDir
    Path dir;

    @Test
    void referencesResolveAgainstTheRulesFolder() {
        String folder = "optifine/cit/x";
        // "./" and bare names are taken from the rule's folder, "~/" from optifine/, and
        // "minecraft:" or assets/minecraft/ prefixes give a path from the assets root; surrounding
        // spaces are trimmed.
        assertEquals("optifine/cit/x/a", OptifineRules.resolve("./a", folder));
        assertEquals("optifine/b", OptifineRules.resolve("~/b", folder));
        assertEquals("optifine/cit/x/c", OptifineRules.resolve(" c ", folder));
        assertEquals("textures/items/d", OptifineRules.resolve("minecraft:textures/items/d", folder));
        assertEquals("textures/items/e", OptifineRules.resolve("assets/minecraft/textures/items/e", folder));
    }

    @Test
    void tileListsExpandRangesAndSkipTheRest() {
        // 0-2 gives three tiles, "<skip>" and the reversed 9-8 give none, names without .png gain
        // it, and glass.png stays in the rule's folder.
        byte[] rule = "tiles=0-2 <skip> 9-8 ~/extra glass.png\n".getBytes(StandardCharsets.UTF_8);
        assertEquals(Arrays.asList("optifine/ctm/g/0.png", "optifine/ctm/g/1.png", "optifine/ctm/g/2.png",
                "optifine/extra.png", "optifine/ctm/g/glass.png"), OptifineRules.ctmTiles("optifine/ctm/g/g.properties", rule));
    }

    @Test
    void metadataPicksTheColouredBlock() throws Exception {
        // Metadata 14 on block 35, given on its own line or inline as minecraft:wool:14, names the
        // same row.
        PackSource a = Packs.pack(dir, "A", "optifine/ctm/red/red.properties", "method=ctm\nmatchBlocks=35\nmetadata=14\ntiles=0\n",
                "optifine/ctm/red/0.png", "png:FF0000",
                "optifine/ctm/inline/wool.properties", "method=ctm\nmatchBlocks=minecraft:wool:14\n");
        Scan scan = Packs.scan(Packs.vanilla(dir), a);
        Map<String, String> owners = OptifineRules.owners(a, a.list(), scan.classifier, Packs.PLATFORM);
        assertEquals("blocks/red_wool", owners.get("optifine/ctm/red/red.properties"));
        // A tile takes its rule's row.
        assertEquals("blocks/red_wool", owners.get("optifine/ctm/red/0.png"));
        assertEquals("blocks/red_wool", owners.get("optifine/ctm/inline/wool.properties"));
    }
}
