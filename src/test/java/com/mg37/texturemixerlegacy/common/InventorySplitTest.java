/*
 * Checks InventorySplit: a block whose item model can be built is flattened into a standalone item
 * model whose textures are copied under tml_inventory, while a block backed only by a builtin
 * entity model reports that it cannot split.
 */
package com.mg37.texturemixerlegacy.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InventorySplitTest {
    @TempDir
    Path dir;

    @Test
    void theParentChainIsFlattenedOntoRelocatedTextures() throws Exception {
        PackSource a = Packs.pack(dir, "A", "models/block/stone.json", "{\"parent\":\"block/cube_all\",\"textures\":{\"all\":\"blocks/stone_alt\"}}",
                "textures/blocks/stone_alt.png", "png:FF0000");
        Scan scan = Packs.scan(Packs.vanilla(dir), a);
        assertTrue(InventorySplit.supports(scan, scan.objects.get("blocks/stone")));

        // The split is picked under InventorySplit.key, apart from the plain stone pick.
        Map<String, byte[]> out = Resolver.build(scan, Collections.singletonMap(InventorySplit.key("blocks/stone"), "A"));
        String model = new String(out.get("models/item/stone.json"), StandardCharsets.UTF_8).replaceAll("\\s", "");
        // Both the pack's own "all" texture and the "up" face inherited from the parent point at
        // the tml_inventory copy.
        assertTrue(model.contains("\"all\":\"tml_inventory/blocks/stone_alt\"") && model.contains("\"up\":\"tml_inventory/blocks/stone_alt\""), model);
        assertTrue(model.contains("\"elements\"") && model.contains("\"gui\""), model);
        // The parent chain is resolved into the model, so no parent reference remains.
        assertFalse(model.contains("parent"), model);
        assertArrayEquals(a.read("textures/blocks/stone_alt.png"), out.get("textures/tml_inventory/blocks/stone_alt.png"));
    }

    @Test
    void builtinEntityItemsCannotSplit() throws Exception {
        PackSource a = Packs.pack(dir, "A", "blockstates/chest.json", "{\"variants\":{}}");
        Scan scan = Packs.scan(Packs.vanilla(dir), a);
        // A chest blockstate alone cannot be split.
        assertFalse(InventorySplit.supports(scan, scan.objects.get("blocks/chest")));
    }
}
