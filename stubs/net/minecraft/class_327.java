/* Stand-in for the game's key binding: a name, a key code and a category; presses are counted. */
package net.minecraft;

public class class_327 {
    private final String name;
    private final int code;
    private final String category;
    private int presses;

    public class_327(String name, int code, String category) {
        this.name = name;
        this.code = code;
        this.category = category;
    }

    /** True once for each press, then false. */
    public boolean method_841() {
        if (presses == 0) return false;
        presses--;
        return true;
    }

    /** A press of this key. */
    public void press() {
        presses++;
    }

    public String name() {
        return name;
    }

    public int code() {
        return code;
    }
}
