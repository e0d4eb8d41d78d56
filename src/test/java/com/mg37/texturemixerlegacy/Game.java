package com.mg37.texturemixerlegacy;

import com.mg37.texturemixerlegacy.fabric.LegacyMixerScreen;

import host.GameHost;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import net.minecraft.class_1600;
import net.minecraft.class_388;

/** A game dir with two packs, the host started on it, and a mixer screen that records its text. */
public final class Game {
    public static final int RED = 0xFFD03030;
    public static final int BLUE = 0xFF3030D0;

    public final Path dir;
    public final class_1600 client;
    /** Text drawn in the last frame, with its place: {text, x, y}. */
    public final List<Object[]> texts = new ArrayList<>();
    /** Texture regions drawn: {u, v, width, height}. */
    public final List<List<Integer>> regions = new ArrayList<>();

    /** PackA (a folder: red stone, creeper and diamond sword) under PackB.zip (blue stone and creeper). */
    public Game(Path dir) throws Exception {
        this.dir = dir;
        Map<String, byte[]> a = new LinkedHashMap<>();
        a.put("pack.mcmeta", "{\"pack\":{\"pack_format\":1,\"description\":\"Red\"}}".getBytes(StandardCharsets.UTF_8));
        a.put("assets/minecraft/textures/blocks/stone.png", png(RED, 16, 16));
        a.put("assets/minecraft/textures/entity/creeper/creeper.png", png(RED, 64, 32));
        a.put("assets/minecraft/textures/items/diamond_sword.png", png(RED, 16, 16));
        Map<String, byte[]> b = new LinkedHashMap<>();
        b.put("pack.mcmeta", "{\"pack\":{\"pack_format\":1,\"description\":\"Blue\"}}".getBytes(StandardCharsets.UTF_8));
        b.put("assets/minecraft/textures/blocks/stone.png", png(BLUE, 16, 16));
        b.put("assets/minecraft/textures/entity/creeper/creeper.png", png(BLUE, 64, 32));
        folder(dir.resolve("resourcepacks/PackA"), a);
        zip(dir.resolve("resourcepacks/PackB.zip"), b);
        write(dir.resolve("options.txt"), "resourcePacks:[\"PackA\",\"PackB.zip\"]\n".getBytes(StandardCharsets.UTF_8));
        client = GameHost.start(dir.toFile());
    }

    /** Opens the mixer over a parent screen, recording what it draws. */
    public LegacyMixerScreen open(class_388 parent) {
        LegacyMixerScreen screen = new LegacyMixerScreen(parent) {
            @Override
            public void text(String s, int x, int y, int color) {
                texts.add(new Object[] {s, x, y});
                super.text(s, x, y, color);
            }

            @Override
            public void image(Object handle, int x, int y, int w, int h, int u, int v, int uw, int vh, int texW, int texH) {
                regions.add(java.util.Arrays.asList(u, v, uw, vh));
                super.image(handle, x, y, w, h, u, v, uw, vh, texW, texH);
            }
        };
        client.method_2928(screen);
        return screen;
    }

    /** Hands input lines on through the host; returns the screen's class name after the last. */
    public String input(String... lines) throws IOException {
        String screen = null;
        for (String line : lines) screen = GameHost.handle(line);
        return screen;
    }

    /** Renders a frame; returns the text it drew. */
    public List<String> frame() throws IOException {
        texts.clear();
        input("render");
        List<String> out = new ArrayList<>();
        for (Object[] text : texts) out.add((String) text[0]);
        return out;
    }

    /** Clicks the first text drawn in the last frame that equals the label. */
    public void click(String label) throws IOException {
        frame();
        for (Object[] text : texts) {
            if (text[0].equals(label)) {
                input("click " + ((int) text[1] + 2) + " " + ((int) text[2] + 3));
                return;
            }
        }
        throw new AssertionError("No " + label + " in " + frame());
    }

    public static byte[] png(int argb, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < width; x++) for (int y = 0; y < height; y++) image.setRGB(x, y, argb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    public static void write(Path file, byte[] bytes) throws IOException {
        Files.createDirectories(file.getParent());
        Files.write(file, bytes);
    }

    public static void folder(Path root, Map<String, byte[]> files) throws IOException {
        for (Map.Entry<String, byte[]> file : files.entrySet()) write(root.resolve(file.getKey()), file.getValue());
    }

    public static void zip(Path file, Map<String, byte[]> files) throws IOException {
        Files.createDirectories(file.getParent());
        try (OutputStream out = Files.newOutputStream(file); ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, byte[]> entry : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(entry.getKey()));
                zip.write(entry.getValue());
            }
        }
    }
}
