package com.mg37.texturemixerlegacy.common.ui;

/**
 * Source regions for the GUI sheets the panel draws. Null means the whole file.
 */
final class GuiRegions {

    private GuiRegions() {
    }

    /** {x, y, w, h} regions to blit, or null for the whole file as the sheet. */
    static int[][] of(String file) {
        if (!file.startsWith("textures/gui/")) {
            return null;
        }
        String path = file.substring("textures/gui/".length());
        if (path.equals("widgets.png")) {
            return new int[][] {{0, 0, 182, 22}, {0, 66, 200, 20}, {0, 86, 200, 20}};
        }
        if (path.equals("icons.png")) {
            return new int[][] {{0, 0, 182, 74}};
        }
        if (path.equals("book.png")) {
            return new int[][] {{0, 0, 192, 192}};
        }
        if (path.equals("demo_background.png")) {
            return new int[][] {{0, 0, 248, 166}};
        }
        if (path.equals("title/minecraft.png")) {
            return new int[][] {{0, 0, 155, 44}, {0, 45, 155, 44}}; // the two halves
        }
        if (path.startsWith("container/creative_inventory/tab_")) {
            return new int[][] {{0, 0, 195, 136}};
        }
        if (path.equals("container/creative_inventory/tabs.png")) {
            return new int[][] {{0, 0, 168, 64}};
        }
        if (path.equals("container/generic_54.png")) {
            return new int[][] {{0, 0, 176, 222}};
        }
        if (path.equals("container/beacon.png")) {
            return new int[][] {{0, 0, 230, 219}};
        }
        if (path.equals("container/hopper.png")) {
            return new int[][] {{0, 0, 176, 133}};
        }
        if (path.equals("container/stats_icons.png")) {
            return null;
        }
        if (path.startsWith("container/")) { // other containers
            return new int[][] {{0, 0, 176, 166}};
        }
        return null; // whole file
    }
}
