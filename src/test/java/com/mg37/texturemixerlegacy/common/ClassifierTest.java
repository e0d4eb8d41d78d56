/*
 * Checks Classifier.objectOf, which maps a path relative to assets/minecraft to the row key it is
 * grouped under, or null for files the mixer does not group. The vanilla index is built before
 * each test from Packs.vanilla on the temp directory, and row passes the path as the assertion
 * message so a failing case names itself.
 */
package com.mg37.texturemixerlegacy.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClassifierTest {
    @TempDir
    Path dir;
    private Classifier classifier;

    @BeforeEach
    void index() throws Exception {
        classifier = new Classifier(VanillaIndex.build(Packs.vanilla(dir)));
    }

    private void row(String expected, String path) {
        assertEquals(expected, classifier.objectOf(path), path);
    }

    @Test
    void entityTexturesFollowTheirAliasesAndRows() {
        // Entity textures go to the row of what uses them: chest variants to the chest block, alex
        // to the player, boat skins to the boat item; others stay under other/entity.
        row("blocks/chest", "textures/entity/chest/christmas_double.png");
        row("mobs/spider", "textures/entity/spider_eyes.png");
        row("mobs/player", "textures/entity/alex.png");
        row("mobs/creeper", "textures/entity/creeper/creeper_armor.png");
        row("items/spruce_boat", "textures/entity/boat/boat_spruce.png");
        row("other/entity/experience_orb", "textures/entity/experience_orb.png");
    }

    @Test
    void glowSidecarsAndUnmixableFilesFollowTheirBase() {
        // Emissive _e files and .mcmeta sidecars share their base texture's row; armor layers go
        // to the material's row.
        row("mobs/creeper", "textures/entity/creeper/creeper_e.png");
        row("blocks/stone", "textures/blocks/stone_e.png");
        row("blocks/stone", "textures/blocks/stone.png.mcmeta");
        row("items/armor/diamond", "textures/models/armor/diamond_layer_2.png");
        assertNull(classifier.objectOf("lang/en_US.lang"));
        assertNull(classifier.objectOf("sounds.json"));
    }

    @Test
    void optifineAndMcpatcherPathsFindTheirRows() {
        row("mobs/creeper", "optifine/random/entity/creeper/creeper2.png");
        row("mobs/creeper", "mcpatcher/mob/creeper.properties");
        row("mobs/creeper", "optifine/cem/creeper.jem");
        row("other/environment/custom_sky_end", "optifine/sky/world1/sky1.properties");
        row("other/environment/custom_sky", "mcpatcher/sky/world0/sky2.png");
        row("other/colormap/custom_colors", "optifine/color.properties");
        row("blocks/grass", "optifine/bettergrass.properties");
        // Without rule content, a CTM tile is grouped only by its folder.
        row("optifine/ctm/glass", "optifine/ctm/glass/4.png");
        row("optifine/cit", "optifine/cit/sword.png");
    }

    @Test
    void numberedFilesShareARowUnlessTheNameIsANumber() {
        // A trailing number is dropped so say3 joins "say", but 11.ogg keeps its name since the
        // name is only a number; panorama_0 and unicode_page_0a lose their suffixes too.
        row("sounds/mob/creeper/say", "sounds/mob/creeper/say3.ogg");
        row("sounds/records/11", "sounds/records/11.ogg");
        row("gui/title/background/panorama", "textures/gui/title/background/panorama_0.png");
        row("other/font/unicode", "textures/font/unicode_page_0a.png");
        row("particles/particles", "textures/particle/particles.png");
    }
}
