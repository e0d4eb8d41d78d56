/*
 * Hosts the shared MixerScreen inside a legacy game screen and also acts as its Gfx backend. The
 * screen's lifecycle and input callbacks are forwarded to the MixerScreen built in the
 * constructor. The MixerScreen in turn draws back through this object's text, rect, scissor,
 * image, item and armor methods, which use bitmap fonts and OpenGL 1.x calls. Key repeat is
 * switched on in method_1044 and off again in method_1030. The item index and the three armor
 * models are static, built on first use and shared by every instance.
 */
package com.mg37.texturemixerlegacy.fabric;

import com.mg37.texturemixerlegacy.common.ui.Gfx;
import com.mg37.texturemixerlegacy.common.ui.MixerScreen;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1041;
import net.minecraft.class_1069;
import net.minecraft.class_1071;
import net.minecraft.class_1557;
import net.minecraft.class_1600;
import net.minecraft.class_1636;
import net.minecraft.class_1653;
import net.minecraft.class_1664;
import net.minecraft.class_1734;
import net.minecraft.class_1895;
import net.minecraft.class_328;
import net.minecraft.class_372;
import net.minecraft.class_388;
import net.minecraft.class_389;
import net.minecraft.class_440;
import net.minecraft.class_467;
import net.minecraft.class_867;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

import static org.lwjgl.opengl.GL11.*;

/** Minecraft screen hosting the shared {@link MixerScreen}. */
public class LegacyMixerScreen extends class_388 implements Gfx {

    // Item index keyed by icon path ("items/diamond_sword"), built once on first use.
    private static Map<String, ItemInfo> itemsByIcon;

    private final class_388 parent;
    private final MixerScreen screen;

    public LegacyMixerScreen(class_388 parent) {
        this.parent = parent;
        // Assigned before the MixerScreen is created, because that object receives this one as its
        // Gfx and most Gfx methods go through field_1229.
        this.field_1229 = class_1600.method_2965();
        this.screen = new MixerScreen(this);
    }

    @Override
    public void method_1044() {
        Keyboard.enableRepeatEvents(true);
        screen.init(field_1230, field_1231);
    }

    @Override
    public void method_1025(int mouseX, int mouseY, float tickDelta) {
        screen.render(mouseX, mouseY);
    }

    @Override
    protected void method_1026(int mouseX, int mouseY, int button) {
        screen.mouseClicked(mouseX, mouseY, button);
    }

    // Forward mouse wheel events to the mixer screen
    @Override
    public void method_1035() {
        // The super call keeps the default mouse event handling; only wheel movement is added on
        // top.
        super.method_1035();
        int delta = Mouse.getEventDWheel();
        if (delta != 0) {
            // Raw mouse coordinates are in window pixels with a bottom-left origin. They are
            // scaled by field_1230/field_3801 and field_1231/field_3802, and y is flipped. For
            // example, with field_3801=1708 and field_1230=854, a raw x of 400 becomes 200.
            int mx = Mouse.getEventX() * field_1230 / field_1229.field_3801;
            int my = field_1231 - Mouse.getEventY() * field_1231 / field_1229.field_3802 - 1;
            screen.mouseScrolled(mx, my, delta);
        }
    }

    @Override
    protected void method_1024(char typedChar, int keyCode) {
        screen.keyTyped(typedChar, keyCode);
    }

    @Override
    public void method_1030() {
        Keyboard.enableRepeatEvents(false);
        screen.close();
    }

    // --- Gfx over bitmap fonts and OpenGL 1.x ---

    @Override public int textWidth(String text) {
        return field_1234.method_954(text);
    }

    @Override public void text(String s, int x, int y, int color) {
        field_1234.method_4246(s, x, y, color, true);
    }

    @Override public void rect(int x1, int y1, int x2, int y2, int color) {
        class_372.method_988(x1, y1, x2, y2, color);
    }

    @Override public void scissor(int x, int y, int w, int h) {
        // glScissor takes window pixels from the bottom-left, so the GUI rectangle is multiplied
        // by the scale from method_1049 and its bottom edge is flipped. With scale 2, a window
        // height of 480, y=10 and h=20, the lower edge is 480-(30*2)=420.
        class_389 res = new class_389(field_1229, field_1229.field_3801, field_1229.field_3802);
        int scale = res.method_1049();
        glEnable(GL_SCISSOR_TEST);
        glScissor(x * scale, field_1229.field_3802 - (y + h) * scale, w * scale, h * scale);
    }

    @Override public void endScissor() {
        // Scissors do not nest: a second scissor replaces the first, and this call disables
        // clipping entirely.
        glDisable(GL_SCISSOR_TEST);
    }

    @Override public void background() {
        method_1043(); // default screen background
    }

    @Override
    public Object upload(BufferedImage image) {
        // The returned value is the class_1653 that image and release later cast the handle back
        // to.
        return field_1229.method_5570().method_5851("texturemixerlegacy", new class_1636(image));
    }

    @Override
    public void image(Object handle, int x, int y, int w, int h, int u, int v, int uw, int vh, int texW, int texH) {
        // Reset to white so a color left by an earlier draw does not tint the image; blending is
        // enabled so image alpha is honoured.
        glColor4f(1f, 1f, 1f, 1f);
        glEnable(GL_BLEND);
        field_1229.method_5570().method_5847((class_1653) handle);
        class_372.method_6675(x, y, u, v, uw, vh, w, h, texW, texH);
    }

    @Override
    public void release(Object handle) {
        field_1229.method_5570().method_7015((class_1653) handle);
    }

    @Override
    public ItemInfo item(String iconPath) {
        // Built once on the first lookup and never rebuilt, so items registered after that point
        // are not indexed.
        if (itemsByIcon == null) {
            itemsByIcon = buildItems();
        }
        return itemsByIcon.get(iconPath);
    }

    /** One pass over the item registry: icon path -> ItemInfo (first stack per icon wins). */
    private static Map<String, ItemInfo> buildItems() {
        Map<String, ItemInfo> items = new HashMap<>();
        int order = 0;
        for (Object o : class_1069.field_6973) {
            class_1069 instance = (class_1069) o;
            class_1041 category = instance.method_3398();

            List<class_1071> stacks = new ArrayList<>();
            try {
                // Collect the item's variants for its group; fall back to the plain stack on failure.
                instance.method_3345(instance, category, stacks);
            } catch (Throwable t) {
                // A partly filled list is discarded so a failing item still gets its single plain
                // stack below.
                stacks.clear();
            }
            if (stacks.isEmpty()) {
                stacks.add(new class_1071(instance));
            }

            String group = category == null ? null
                    : class_1664.method_5934(category.method_3319(), new Object[0]);
            // Group index is the primary sort key, registry order the secondary one.
            int groupOrder = category == null ? 99 : category.method_3315();

            for (class_1071 stack : stacks) {
                try {
                    class_1557 icon = stack.method_5465();
                    String qualified = icon == null ? null : icon.method_5348();
                    if (qualified == null) continue;
                    // Strips the namespace, so "minecraft:items/diamond_sword" becomes
                    // "items/diamond_sword"; with no colon, indexOf gives -1 and the whole string
                    // is kept.
                    String path = qualified.substring(qualified.indexOf(':') + 1);
                    // The first stack stored for an icon path wins, and later stacks with the same
                    // icon are dropped.
                    if (items.containsKey(path)) continue;

                    // The sort key is the group index times 10000 plus the running order, so group
                    // 3 with order 4 gives 30004. order advances only for stored stacks, because
                    // the increment runs after the skip checks. The keys stay grouped while fewer
                    // than 10000 stacks are stored.
                    items.put(path, new ItemInfo(stack, stack.method_4623(),
                            group, groupOrder * 10000 + order++));
                } catch (Throwable t) {
                    // stacks whose icon or name lookup fails are skipped
                }
            }
        }
        return items;
    }

    @Override
    public Object spawnEgg(String entityName) {
        // A linear scan in key order: the first id whose method_2566 name equals entityName is
        // passed with 1 to the class_1734.field_7104 stack constructor. No match returns null, and
        // a null entityName throws.
        for (Object id : class_867.field_3267.keySet()) {
            if (entityName.equals(class_867.method_2566((Integer) id))) {
                return new class_1071(class_1734.field_7104, 1, (Integer) id);
            }
        }
        return null;
    }

    @Override
    public void drawItem(Object stack, int x, int y, float size) {
        // The matrix push and pop confine the translate and scale to this item, so size enlarges
        // it around (x, y). Depth testing is on only for the item render, and lighting and depth
        // are switched off afterwards.
        glPushMatrix();
        glTranslatef(x, y, 0f);
        glScalef(size, size, 1f);
        glEnable(GL_DEPTH_TEST);
        class_328.method_847();
        field_7770.method_6920(field_1234, field_1229.method_5570(), (class_1071) stack, 0, 0);
        class_328.method_843();
        glDisable(GL_LIGHTING);
        glDisable(GL_DEPTH_TEST);
        glPopMatrix();
    }

    // Skin texture for the player body
    private static final class_1653 STEVE = new class_1653("textures/entity/steve.png");
    // Body, outer armor and inner armor models, created on first use.
    private static class_440 steveModel;
    /**
     * Built together with steveModel in drawArmor, with the constructor values 1 and 0.5
     * respectively.
     */
    private static class_440 outerArmor;
    private static class_440 innerArmor;

    @Override
    public void drawArmor(Object layer1, Object layer2, Object overlay1, Object overlay2,
                          int tint, int x, int y, int size, float yawDegrees) {
        // All three models are created together, so checking steveModel alone covers the other
        // two.
        if (steveModel == null) {
            steveModel = new class_440(0);
            outerArmor = new class_440(1);
            innerArmor = new class_440(0.5f);
        }

        // s is half of size and is applied equally on all three axes.
        float s = size / 2.0f;
        glPushMatrix();
        glTranslatef(x, y, 150f);
        glScalef(s, s, s);
        glTranslatef(0f, -0.5f, 0f);
        glRotatef(-12f, 1f, 0f, 0f);
        class_328.method_846();
        glRotatef(yawDegrees, 0f, 1f, 0f);
        glEnable(GL_DEPTH_TEST);
        glDisable(GL_CULL_FACE);
        glEnable(GL_ALPHA_TEST);
        glAlphaFunc(GL_GREATER, 0.1f);
        glEnable(GL_BLEND);
        glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
        glColor4f(1f, 1f, 1f, 1f);

        // 0.0625 is 1/16, the scale passed to every part's method_1186 call.
        final float scale = 0.0625f;
        field_1229.method_5570().method_5847(STEVE);
        // The seven base model parts are drawn with the skin texture bound before any armor pass.
        steveModel.field_1473.method_1186(scale);
        steveModel.field_1474.method_1186(scale);
        steveModel.field_1475.method_1186(scale);
        steveModel.field_1476.method_1186(scale);
        steveModel.field_1477.method_1186(scale);
        steveModel.field_1478.method_1186(scale);
        steveModel.field_1479.method_1186(scale);

        // The outer layer renders six parts and the inner layer three; field_1474 is in neither
        // list.
        class_467[] outerParts = {outerArmor.field_1473, outerArmor.field_1475, outerArmor.field_1476,
                outerArmor.field_1477, outerArmor.field_1478, outerArmor.field_1479};
        class_467[] innerParts = {innerArmor.field_1475, innerArmor.field_1478, innerArmor.field_1479};

        // Back-to-front: inner then outer, overlay pass after base pass. Only base
        // passes are tinted.
        Object[][] passes = {
                {layer2, innerParts, Boolean.TRUE},
                {overlay2, innerParts, Boolean.FALSE},
                {layer1, outerParts, Boolean.TRUE},
                {overlay1, outerParts, Boolean.FALSE},
        };
        for (Object[] pass : passes) {
            // A null texture skips its pass, so missing layers or overlays are simply left out.
            if (pass[0] == null) continue;
            class_467[] parts = (class_467[]) pass[1];
            // A negative tint means no tint. Otherwise the tint is unpacked as 0xRRGGBB into base
            // passes only, so 0x3366FF gives red 0.2, green 0.4 and blue 1.0.
            if (((Boolean) pass[2]) && tint >= 0) {
                glColor4f(((tint >> 16) & 0xFF) / 255f, ((tint >> 8) & 0xFF) / 255f, (tint & 0xFF) / 255f, 1f);
            } else {
                glColor4f(1f, 1f, 1f, 1f);
            }
            field_1229.method_5570().method_5847((class_1653) pass[0]);
            for (class_467 part : parts) {
                part.method_1186(scale);
            }
        }

        // Restores white color, face culling and depth-off, so GUI drawing after the figure is not
        // tinted or depth-tested.
        glColor4f(1f, 1f, 1f, 1f);
        class_328.method_843();
        glEnable(GL_CULL_FACE);
        glDisable(GL_DEPTH_TEST);
        glPopMatrix();
    }

    @Override
    public Object soundHandler() {
        return field_1229.method_6630();
    }

    @Override
    public void tooltip(List<String> lines, int x, int y) {
        method_6754(lines, x, y);
        // Lighting is disabled after the tooltip so drawing that follows is unlit.
        glDisable(GL_LIGHTING);
    }

    @Override
    public String translate(String key, Object... args) {
        String translated = class_1664.method_5934(key, args);
        // An unknown key comes back unchanged and is mapped to null; a translation that genuinely
        // equals its key is reported as null too.
        return translated.equals(key) ? null : translated; // missing key echoes back
    }

    @Override public String paste() {
        return class_388.method_1038();
    }

    @Override public void copy(String text) {
        class_388.method_1036(text);
    }

    @Override
    public void click() {
        field_1229.method_6630().method_7121(class_1895.method_7052(new class_1653("gui.button.press"), 1.0f));
    }

    @Override public void close() {
        // Returns to the screen passed into the constructor; the key handler passes null, and that
        // value is handed on unchanged.
        field_1229.method_2928(parent);
    }
}
