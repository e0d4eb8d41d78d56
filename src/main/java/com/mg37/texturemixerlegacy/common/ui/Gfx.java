package com.mg37.texturemixerlegacy.common.ui;

import java.awt.image.BufferedImage;
import java.util.List;

/**
 * Everything the panel needs from the version-specific layer.
 */
public interface Gfx {

    // ---- text -------------------------------------------------------------------------------

    int textWidth(String text);

    void text(String text, int x, int y, int color);

    // ---- rects ------------------------------------------------------------------------------

    void rect(int x1, int y1, int x2, int y2, int argb);

    void scissor(int x, int y, int w, int h);

    void endScissor();

    /** Draws the screen background. */
    void background();

    // ---- images: BufferedImage in, opaque texture object out ------------------------------

    Object upload(BufferedImage image);

    void image(Object tex, int x, int y, int w, int h, int u, int v, int regionW, int regionH,
        int sheetW, int sheetH);

    void release(Object tex);

    // ---- stacks -----------------------------------------------------------------------------

    /** An item stack with its display name and creative-tab placement, by icon path. */
    ItemInfo item(String iconPath);

    /** A spawn egg for an entity, by its entity name. */
    Object spawnEgg(String entityName);

    /** Draws a stack at {@code (x, y)} with the given scale. */
    void drawItem(Object stack, int x, int y, float scale);

    /** Draws a body wearing the armor layers, centred at {@code (x, y)} and turned by the yaw. */
    void drawArmor(Object layer1, Object layer2, Object overlay1, Object overlay2, int tint, int x, int y, int size,
                   float yawDegrees);

    /** The platform's sound handler. */
    Object soundHandler();

    /** Shows the given lines as a tooltip at the cursor. */
    void tooltip(List<String> lines, int mx, int my);

    /** A translated string with the given arguments. */
    String translate(String key, Object... args);

    /** Clipboard text. */
    String paste();

    void copy(String text);

    // ---- host events ------------------------------------------------------------------------

    void click();

    void close();

    /** An item stack plus its creative-menu placement. */
    final class ItemInfo {
        public final Object stack;
        public final String name;
        public final String tab;
        public final int order;

        public ItemInfo(Object stack, String name, String tab, int order) {
            this.stack = stack;
            this.name = name;
            this.tab = tab;
            this.order = order;
        }
    }
}
