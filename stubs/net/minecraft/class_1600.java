/*
 * Stand-in for the game's client: the game dir, the display, the open screen, the options, the
 * resource pack manager, textures, sounds, and the canvas (one ARGB image of the scaled screen)
 * that fills, textures, text and tooltips paint on in place of OpenGL.
 */
package net.minecraft;

import com.google.gson.Gson;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import paulscode.sound.SoundSystem;

public class class_1600 {
    private static class_1600 instance;

    public final File field_3762;
    public int field_3801 = 854;
    public int field_3802 = 480;
    public class_388 field_3816;
    public final Options field_3823;

    private final class_1657 packs;
    private final Textures textures = new Textures();
    private final Sounds sounds = new Sounds();
    private final TextRenderer textRenderer = new TextRenderer();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    final BufferedImage canvas;

    public class_1600(File gameDir) {
        instance = this;
        field_3762 = gameDir;
        field_3823 = new Options(new File(gameDir, "options.txt"));
        packs = new class_1657(new File(gameDir, "resourcepacks"), field_3823);
        class_389 scaled = new class_389(this, field_3801, field_3802);
        canvas = new BufferedImage(scaled.width(), scaled.height(), BufferedImage.TYPE_INT_ARGB);
    }

    public static class_1600 method_2965() {
        return instance;
    }

    /** Opens a screen, or closes the current one for null. */
    public void method_2928(class_388 screen) {
        if (field_3816 != null) field_3816.method_1030();
        field_3816 = screen;
        // A null screen just leaves none open in this stub, whereas the game opens the title
        // screen in its place when no world is loaded.
        if (screen == null) return;
        class_389 scaled = new class_389(this, field_3801, field_3802);
        screen.field_1229 = this;
        screen.field_1234 = textRenderer;
        screen.field_7770 = itemRenderer;
        screen.field_1230 = scaled.width();
        screen.field_1231 = scaled.height();
        screen.field_1232.clear();
        screen.method_1044();
    }

    public class_1657 method_5572() {
        return packs;
    }

    public Textures method_5570() {
        return textures;
    }

    public Sounds method_6630() {
        return sounds;
    }

    /** Reloads resources: nothing here is drawn from the packs, so there is nothing to reload. */
    public void method_5576() {
    }

    /** The frame the screens paint. */
    public BufferedImage canvas() {
        return canvas;
    }

    /** The game's options file: the enabled packs and the key bindings. */
    public static final class Options {
        private static final String PACKS = "resourcePacks:";

        public final List<String> field_7670 = new ArrayList<>();
        public final List<class_327> keys = new ArrayList<>();
        private final File file;

        Options(File file) {
            this.file = file;
            for (String line : lines()) {
                if (line.startsWith(PACKS)) {
                    String[] names = new Gson().fromJson(line.substring(PACKS.length()), String[].class);
                    if (names != null) field_7670.addAll(Arrays.asList(names));
                }
            }
        }

        private List<String> lines() {
            try {
                return file.isFile() ? Files.readAllLines(file.toPath(), StandardCharsets.UTF_8) : new ArrayList<String>();
            } catch (IOException e) {
                return new ArrayList<>();
            }
        }

        /** Saves the options, the other lines kept as they were. */
        public void method_873() {
            List<String> out = new ArrayList<>();
            for (String line : lines()) if (!line.startsWith(PACKS)) out.add(line);
            out.add(PACKS + new Gson().toJson(field_7670));
            try {
                Files.write(file.toPath(), out, StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new IllegalStateException("Failed to save options", e);
            }
        }
    }

    /** The texture manager: images by identifier, and the bound one. */
    public static final class Textures {
        private final Map<class_1653, BufferedImage> images = new HashMap<>();
        private final Map<String, Integer> counts = new HashMap<>();
        BufferedImage bound;

        public class_1653 method_5851(String name, class_1636 texture) {
            Integer count = counts.get(name);
            counts.put(name, count = count == null ? 1 : count + 1);
            class_1653 id = new class_1653(String.format("dynamic/%s_%d", name, count));
            images.put(id, texture.image);
            return id;
        }

        public void method_5847(class_1653 id) {
            bound = images.get(id);
        }

        public void method_7015(class_1653 id) {
            images.remove(id);
        }
    }

    /** The sound manager; it holds the sound system. */
    public static final class Sounds {
        private final SoundSystem system = new SoundSystem();
        private final List<class_1895> played = new ArrayList<>();

        /**
         * The sound is only recorded in this stub, never played or handed to the sound system,
         * unlike the game's sound manager, which plays it.
         */
        public void method_7121(class_1895 sound) {
            played.add(sound);
        }
    }

    /** The game's font: 6 px a character, section-sign colour codes, an optional shadow. */
    public static final class TextRenderer {
        private static final java.awt.Font FONT = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 8);

        /**
         * Every character counts as 6 px here once section codes are stripped, whereas the game's
         * font gives each glyph its own width.
         */
        public int method_954(String text) {
            return 6 * text.replaceAll("\u00a7.", "").length();
        }

        public int method_4246(String text, float x, float y, int color, boolean shadow) {
            if ((color & 0xFC000000) == 0) color |= 0xFF000000;
            if (shadow) draw(text, x + 1, y + 1, (color & 0xFCFCFC) >> 2 | color & 0xFF000000);
            return draw(text, x, y, color);
        }

        private int draw(String text, float x, float y, int color) {
            java.awt.Graphics2D g = class_372.graphics();
            g.setFont(FONT);
            int base = color;
            int at = 0;
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (c == '\u00a7' && i + 1 < text.length()) {
                    int code = "0123456789abcdef".indexOf(Character.toLowerCase(text.charAt(++i)));
                    base = code < 0 ? color : color & 0xFF000000 | colour(code);
                    continue;
                }
                g.setColor(new java.awt.Color(base, true));
                g.drawString(String.valueOf(c), x + at * 6, y + 7);
                at++;
            }
            g.dispose();
            return (int) x + at * 6;
        }

        private static int colour(int code) {
            int tone = (code >> 3 & 1) * 85;
            int rgb = ((code >> 2 & 1) * 170 + tone) << 16 | ((code >> 1 & 1) * 170 + tone) << 8 | (code & 1) * 170 + tone;
            return code == 6 ? rgb + 0x550000 : rgb;
        }
    }

    /** Draws an item stack's icon texture, from the default pack, at 16 x 16. */
    public static final class ItemRenderer {
        private final Map<String, BufferedImage> icons = new HashMap<>();

        /**
         * The text renderer and texture manager arguments are ignored here, and the icon comes
         * from the classpath rather than from the item's model and the enabled resource packs as
         * in the game; a missing icon draws nothing.
         */
        public void method_6920(TextRenderer text, Textures textures, class_1071 stack, int x, int y) {
            String name = stack.method_5465().method_5348();
            if (!icons.containsKey(name)) icons.put(name, read(name));
            BufferedImage icon = icons.get(name);
            if (icon == null) return;
            java.awt.Graphics2D g = class_372.graphics();
            g.drawImage(icon, x, y, 16, 16, null);
            g.dispose();
        }

        private static BufferedImage read(String name) {
            int colon = name.indexOf(':');
            URL url = class_1600.class.getClassLoader().getResource(
                    "assets/" + name.substring(0, colon) + "/textures/" + name.substring(colon + 1) + ".png");
            if (url == null) return null;
            try (InputStream in = url.openStream()) {
                return ImageIO.read(in);
            } catch (IOException e) {
                return null;
            }
        }
    }
}
