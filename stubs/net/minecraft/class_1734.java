/* Stand-in for the game's item constants; the host sets them once the items are registered. */
package net.minecraft;

public final class class_1734 {
    public static class_1069 field_7104;

    private class_1734() {
    }
}
