/*
 * Stand-in for the game's screen: the client, the scaled size, the buttons and renderers it is
 * given, and the base handling of input and drawing. The clipboard is kept in memory, as a
 * headless host has no system clipboard.
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

public class class_388 extends class_372 {
    private static String clipboard = "";

    public class_1600 field_1229;
    public int field_1230;
    public int field_1231;
    protected List<class_356> field_1232 = new ArrayList<>();
    public class_1600.TextRenderer field_1234;
    public class_1600.ItemRenderer field_7770;

    public void method_1044() {
    }

    public void method_1025(int mouseX, int mouseY, float tickDelta) {
        for (class_356 button : field_1232) button.draw(field_1234, mouseX, mouseY);
    }

    protected void method_1026(int mouseX, int mouseY, int button) {
        if (button != 0) return;
        for (class_356 widget : new ArrayList<>(field_1232)) {
            if (widget.contains(mouseX, mouseY)) {
                field_1229.method_6630().method_7121(class_1895.method_7052(new class_1653("gui.button.press"), 1.0f));
                method_1027(widget);
                return;
            }
        }
    }

    protected void method_1027(class_356 button) {
    }

    /** Reads the current mouse event; a press goes to method_1026 in scaled coordinates. */
    public void method_1035() {
        int x = Mouse.getEventX() * field_1230 / field_1229.field_3801;
        int y = field_1231 - Mouse.getEventY() * field_1231 / field_1229.field_3802 - 1;
        if (Mouse.getEventButtonState()) method_1026(x, y, Mouse.getEventButton());
    }

    /** Reads the current key event into method_1024. */
    public void handleKeyboard() {
        method_1024(Keyboard.getEventCharacter(), Keyboard.getEventKey());
    }

    protected void method_1024(char character, int key) {
        if (key == 1) field_1229.method_2928(null);
    }

    public void method_1030() {
    }

    public void method_1043() {
        method_988(0, 0, field_1230, field_1231, 0xFF181818);
    }

    public void method_6754(List<String> lines, int x, int y) {
        if (lines.isEmpty()) return;
        int width = 0;
        for (String line : lines) width = Math.max(width, field_1234.method_954(line));
        int height = 8 + 10 * (lines.size() - 1) + (lines.size() > 1 ? 2 : 0);
        int left = Math.max(4, Math.min(x + 12, field_1230 - width - 4));
        int top = Math.max(4, Math.min(y - 12, field_1231 - height - 4));
        method_988(left - 3, top - 3, left + width + 3, top + height + 3, 0xF0100010);
        method_988(left - 2, top - 2, left + width + 2, top + height + 2, 0xFF5000FF);
        method_988(left - 1, top - 1, left + width + 1, top + height + 1, 0xF0100010);
        for (int i = 0; i < lines.size(); i++) {
            field_1234.method_4246(lines.get(i), left, top + i * 10 + (i > 0 ? 2 : 0), 0xFFFFFFFF, true);
        }
    }

    public static String method_1038() {
        return clipboard;
    }

    public static void method_1036(String text) {
        clipboard = text == null ? "" : text;
    }
}
