/* Stand-in for LWJGL 2's mouse: the current event in display pixels (y from the bottom), set by the host. */
package org.lwjgl.input;

public final class Mouse {
    private static int eventX;
    private static int eventY;
    private static int eventButton = -1;
    private static boolean eventState;
    private static int eventDWheel;

    private Mouse() {
    }

    /** Sets the event the next read sees: button -1 for none, state true for a press. */
    public static void setEvent(int x, int y, int button, boolean state, int dWheel) {
        eventX = x;
        eventY = y;
        eventButton = button;
        eventState = state;
        eventDWheel = dWheel;
    }

    public static int getEventX() {
        return eventX;
    }

    public static int getEventY() {
        return eventY;
    }

    public static int getEventButton() {
        return eventButton;
    }

    public static boolean getEventButtonState() {
        return eventState;
    }

    public static int getEventDWheel() {
        return eventDWheel;
    }
}
