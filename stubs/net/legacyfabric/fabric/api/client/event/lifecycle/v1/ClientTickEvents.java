/* Stand-in for Legacy Fabric API's client tick events: the host runs the listeners each tick. */
package net.legacyfabric.fabric.api.client.event.lifecycle.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1600;

public final class ClientTickEvents {
    public static final Event END_CLIENT_TICK = new Event();

    private ClientTickEvents() {
    }

    public interface EndTick {
        void onEndTick(class_1600 client);
    }

    public static final class Event {
        private final List<EndTick> listeners = new ArrayList<>();

        public void register(EndTick listener) {
            listeners.add(listener);
        }

        /** The end of one client tick. */
        public void run(class_1600 client) {
            for (EndTick listener : new ArrayList<>(listeners)) listener.onEndTick(client);
        }
    }
}
