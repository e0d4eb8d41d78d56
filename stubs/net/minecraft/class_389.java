/* Stand-in for the game's scaled resolution: the largest scale that keeps at least 320 x 240. */
package net.minecraft;

public class class_389 {
    private final int scale;
    private final int width;
    private final int height;

    public class_389(class_1600 client, int width, int height) {
        int factor = 1;
        while (width / (factor + 1) >= 320 && height / (factor + 1) >= 240) factor++;
        this.scale = factor;
        this.width = (int) Math.ceil(width / (double) factor);
        this.height = (int) Math.ceil(height / (double) factor);
    }

    public int method_1049() {
        return scale;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }
}
