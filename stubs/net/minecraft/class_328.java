/* Stand-in for the game's GUI lighting: renderer state, no-ops here. */
package net.minecraft;

public final class class_328 {
    private class_328() {
    }

    public static void method_847() {
    }

    public static void method_846() {
    }

    public static void method_843() {
    }
}
