/*
 * Tests how VanillaIndex, built from the Packs vanilla set, maps names to a canonical form and
 * asset paths to the row that owns them.
 */
package com.mg37.texturemixerlegacy.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;
import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VanillaIndexTest {
    @TempDir
    Path dir;
    private VanillaIndex index;

    /**
     * Each test gets an index over a freshly written vanilla folder in its own temp dir.
     */
    @BeforeEach
    void build() throws Exception {
        index = VanillaIndex.build(Packs.vanilla(dir));
    }

    /**
     * lit_furnace maps to furnace, yet lit_pumpkin stays as it is although a pumpkin blockstate
     * exists, and lit_lamp, with no lamp in the set, stays too.
     */
    @Test
    void canonicalDropsAVariantMarkerOnlyForAKnownName() {
        assertEquals("furnace", index.canonical("lit_furnace"));
        assertEquals("lit_pumpkin", index.canonical("lit_pumpkin"));
        assertEquals("lit_lamp", index.canonical("lit_lamp"));
        assertEquals("stone", index.canonical("stone"));
        assertEquals("blocks/furnace", index.owner("blockstates/lit_furnace.json"));
    }

    @Test
    void texturesAndModelsBelongToTheNamesUsingThem() {
        assertEquals("blocks/furnace", index.owner("textures/blocks/furnace_front_on.png"));
        assertEquals("blocks/furnace", index.owner("models/block/lit_furnace.json"));
        assertEquals("items/golden_sword", index.owner("textures/items/gold_sword.png"));
        assertEquals("items/golden_sword", index.owner("models/item/golden_sword.json"));
        assertEquals("blocks/stone", index.owner("models/item/stone.json"));
        assertEquals(Collections.singletonList("textures/items/gold_sword.png"), index.texturesOf("items/golden_sword", "golden_sword"));
    }

    /**
     * Files that no row refers to fall to a family row taken from their name, even water_flow,
     * which is not in the set, while custom names with no family give null.
     */
    @Test
    void unusedFilesGoToTheirFamilyOrToNothing() {
        assertEquals("other/model/slab", index.owner("models/block/half_slab_stone.json"));
        assertEquals("other/model/orientable", index.owner("models/block/orientable.json"));
        assertEquals("blocks/fancy", index.owner("textures/blocks/fancy_top.png"));
        assertEquals("blocks/water", index.owner("textures/blocks/water_flow.png"));
        assertNull(index.owner("textures/blocks/custom_side.png"));
        assertNull(index.owner("blockstates/custom.json"));
    }
}
