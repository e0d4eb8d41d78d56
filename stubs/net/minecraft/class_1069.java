/* Stand-in for the game's item: its translation key, icon texture and creative tab, and the item registry. */
package net.minecraft;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class class_1069 {
    public static final Registry<class_1069> field_6973 = new Registry<>();

    final String translationKey;
    final String icon;
    private final class_1041 tab;

    public class_1069(String translationKey, String icon, class_1041 tab) {
        this.translationKey = translationKey;
        this.icon = icon;
        this.tab = tab;
    }

    public static class_1069 method_6366(int id) {
        return field_6973.get(id);
    }

    public class_1041 method_3398() {
        return tab;
    }

    /** Adds the item's stacks for its tab. */
    public void method_3345(class_1069 item, class_1041 tab, List<class_1071> stacks) {
        stacks.add(new class_1071(item));
    }

    /** Values by numeric id and by "minecraft:name", iterated in id order. */
    public static final class Registry<T> implements Iterable<T> {
        private final Map<Integer, T> byId = new TreeMap<>();
        private final Map<Object, String> names = new HashMap<>();

        public void register(int id, String name, T value) {
            byId.put(id, value);
            names.put(value, name);
        }

        public T get(int id) {
            return byId.get(id);
        }

        public String method_7332(Object value) {
            return names.get(value);
        }

        @Override
        public Iterator<T> iterator() {
            return byId.values().iterator();
        }
    }
}
