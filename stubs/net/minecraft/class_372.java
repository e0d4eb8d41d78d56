/* Stand-in for the game's drawable helper: fills and textured quads, painted on the client's canvas. */
package net.minecraft;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.lwjgl.opengl.GL11;

public class class_372 {
    /** The canvas, under the current GL transform. */
    static Graphics2D graphics() {
        Graphics2D g = class_1600.method_2965().canvas.createGraphics();
        g.transform(GL11.matrix());
        return g;
    }

    public static void method_988(int x1, int y1, int x2, int y2, int color) {
        Graphics2D g = graphics();
        g.setColor(new Color(color, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
        g.dispose();
    }

    /** Draws the region (u, v, uWidth, vHeight) of the bound texture, sized texW x texH, into (x, y, w, h). */
    public static void method_6675(int x, int y, float u, float v, int uWidth, int vHeight,
                                   int width, int height, float texW, float texH) {
        BufferedImage bound = class_1600.method_2965().method_5570().bound;
        if (bound == null) return;
        float sx = bound.getWidth() / texW;
        float sy = bound.getHeight() / texH;
        Graphics2D g = graphics();
        g.drawImage(bound, x, y, x + width, y + height, Math.round(u * sx), Math.round(v * sy),
                Math.round((u + uWidth) * sx), Math.round((v + vHeight) * sy), null);
        g.dispose();
    }
}
