/* Stand-in for LWJGL 2's keyboard: key codes at LWJGL's values and the current key event, set by the host. */
package org.lwjgl.input;

public final class Keyboard {
    public static final int KEY_V = 47;

    private static boolean repeat;
    private static int eventKey;
    private static char eventCharacter;

    private Keyboard() {
    }

    public static void enableRepeatEvents(boolean enable) {
        repeat = enable;
    }

    /** Sets the event the next read sees. */
    public static void setEvent(int key, char character) {
        eventKey = key;
        eventCharacter = character;
    }

    public static int getEventKey() {
        return eventKey;
    }

    public static char getEventCharacter() {
        return eventCharacter;
    }
}
