/* Stand-in for Legacy Fabric API's key binding registry: the binding joins the client's options. */
package net.legacyfabric.fabric.api.client.keybinding.v1;

import net.minecraft.class_1600;
import net.minecraft.class_327;

public final class KeyBindingHelper {
    private KeyBindingHelper() {
    }

    public static class_327 registerKeyBinding(class_327 binding) {
        class_1600.method_2965().field_3823.keys.add(binding);
        return binding;
    }
}
