/* Stand-in for the game's sprite: the name of its texture. */
package net.minecraft;

public class class_1557 {
    private final String name;

    class_1557(String name) {
        this.name = name;
    }

    public String method_5348() {
        return name;
    }
}
