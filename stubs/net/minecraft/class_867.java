/* Stand-in for the game's entity list: entity names by id, and the egg colours of the ids that have eggs. */
package net.minecraft;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class class_867 {
    public static final Map<Integer, int[]> field_3267 = new LinkedHashMap<>();
    private static final Map<Integer, String> NAMES = new HashMap<>();

    private class_867() {
    }

    public static String method_2566(Integer id) {
        return NAMES.get(id);
    }

    /** Registers an entity with a spawn egg. */
    public static void registerEgg(int id, String name, int primary, int secondary) {
        NAMES.put(id, name);
        field_3267.put(id, new int[] {primary, secondary});
    }
}
