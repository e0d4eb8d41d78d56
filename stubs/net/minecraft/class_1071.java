/* Stand-in for the game's item stack: an item, a count and a damage value. */
package net.minecraft;

public class class_1071 {
    private final class_1069 item;
    private final int count;
    private final int damage;

    public class_1071(class_1069 item) {
        this(item, 1, 0);
    }

    public class_1071(class_1069 item, int count, int damage) {
        this.item = item;
        this.count = count;
        this.damage = damage;
    }

    public class_1557 method_5465() {
        return new class_1557("minecraft:" + item.icon);
    }

    public String method_4623() {
        return class_1664.method_5934(item.translationKey + ".name");
    }
}
