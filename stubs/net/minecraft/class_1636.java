/* Stand-in for the game's dynamic texture: an image handed to the texture manager. */
package net.minecraft;

import java.awt.image.BufferedImage;

public class class_1636 {
    final BufferedImage image;

    public class_1636(BufferedImage image) {
        this.image = image;
    }
}
