/* Stand-in for the game's positioned sound: a sound id and its pitch. */
package net.minecraft;

public class class_1895 {
    private final class_1653 id;
    private final float pitch;

    private class_1895(class_1653 id, float pitch) {
        this.id = id;
        this.pitch = pitch;
    }

    public static class_1895 method_7052(class_1653 id, float pitch) {
        return new class_1895(id, pitch);
    }
}
