/* Stand-in for the game's block and the block registry. */
package net.minecraft;

public class class_197 {
    public static final class_1069.Registry<class_197> field_7260 = new class_1069.Registry<>();

    private final String translationKey;

    public class_197(String translationKey) {
        this.translationKey = translationKey;
    }

    public static class_197 method_6448(int id) {
        return field_7260.get(id);
    }
}
