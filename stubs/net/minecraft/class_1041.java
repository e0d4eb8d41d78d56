/* Stand-in for the game's creative tab: its index and translation key. */
package net.minecraft;

public class class_1041 {
    private final int index;
    private final String id;

    public class_1041(int index, String id) {
        this.index = index;
        this.id = id;
    }

    public String method_3319() {
        return "itemGroup." + id;
    }

    public int method_3315() {
        return index;
    }
}
