/* Stand-in for the game's button: an id, a box and a label. */
package net.minecraft;

public class class_356 {
    public int field_1054;
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private final String label;

    public class_356(int id, int x, int y, int width, int height, String label) {
        this.field_1054 = id;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.label = label;
    }

    /**
     * A bare box test with no enabled or visible check, which the game's button makes before it
     * takes a press.
     */
    boolean contains(int mouseX, int mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    void draw(class_1600.TextRenderer text, int mouseX, int mouseY) {
        class_372.method_988(x, y, x + width, y + height, contains(mouseX, mouseY) ? 0xFFA0A0A0 : 0xFF707070);
        class_372.method_988(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF3C3C3C);
        text.method_4246(label, x + (width - text.method_954(label)) / 2f, y + (height - 8) / 2f, 0xE0E0E0, true);
    }
}
