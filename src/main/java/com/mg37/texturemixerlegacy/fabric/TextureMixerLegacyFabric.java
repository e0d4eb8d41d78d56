/*
 * Client entrypoint that hands a FabricPlatform to LegacyCore, registers an open key defaulting to
 * V, and checks that key at the end of each client tick. A press opens a parentless
 * LegacyMixerScreen, but only while the client's field_3816 is null.
 */
package com.mg37.texturemixerlegacy.fabric;

import com.mg37.texturemixerlegacy.common.LegacyCore;

import net.fabricmc.api.ClientModInitializer;
import net.legacyfabric.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.legacyfabric.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_327;

import org.lwjgl.input.Keyboard;

/** Legacy Fabric client entrypoint. */
public class TextureMixerLegacyFabric implements ClientModInitializer {

    private class_327 openKey;

    @Override
    public void onInitializeClient() {
        // Core setup runs before the key and tick handler are registered, so the platform exists
        // before any screen can open.
        LegacyCore.init(new FabricPlatform());

        openKey = KeyBindingHelper.registerKeyBinding(
                new class_327("tml.key.open", Keyboard.KEY_V, "tml.key.category"));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Drains every queued press in the same tick so none carry over; each press opens a
            // screen only if field_3816 is still null.
            while (openKey.method_841()) {
                if (client.field_3816 == null) {
                    client.method_2928(new LegacyMixerScreen(null));
                }
            }
        });
    }
}
