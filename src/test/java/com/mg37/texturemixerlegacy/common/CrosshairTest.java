/*
 * Checks that a crosshair pick copies the chosen pack's crosshair onto the icons sheet of the top
 * pack, scaling between sheet sizes.
 */
package com.mg37.texturemixerlegacy.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mg37.texturemixerlegacy.Game;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Path;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CrosshairTest {
    @TempDir
    Path dir;

    @Test
    void thePickedCrosshairIsScaledOntoTheTopPacksSheet() throws Exception {
        // B has a grey 256 sheet; A has a 512 sheet, red in its top-left 16 by 16 and transparent
        // elsewhere.
        Game.write(dir.resolve("B/assets/minecraft/textures/gui/icons.png"), Game.png(0xFF808080, 256, 256));
        BufferedImage sheet = new BufferedImage(512, 512, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) sheet.setRGB(x, y, 0xFFFF0000);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(sheet, "png", png);
        Game.write(dir.resolve("A/assets/minecraft/textures/gui/icons.png"), png.toByteArray());

        Scan scan = Packs.scan(Packs.vanilla(dir), new PackSource("A", dir.resolve("A").toFile()),
                new PackSource("B", dir.resolve("B").toFile()));
        // Only the crosshair is picked from A, so B's sheet is the base.
        byte[] merged = Resolver.build(scan, Collections.singletonMap(Crosshair.KEY, "A")).get(Crosshair.ICONS);
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(merged));
        assertEquals(256, image.getWidth());
        // A's 16 by 16 red block halves to 8 by 8 at width 256, so 7,7 is red, while 12,12 takes
        // A's transparent pixels instead of B's grey.
        assertEquals(0xFFFF0000, image.getRGB(7, 7));
        assertEquals(0x00000000, image.getRGB(12, 12));
        // Outside the crosshair area B's grey is kept.
        assertEquals(0xFF808080, image.getRGB(40, 40));
    }
}
