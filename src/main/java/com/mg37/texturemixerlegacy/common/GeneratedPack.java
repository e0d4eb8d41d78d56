/*
 * Writes the generated resource pack into a fixed folder under the given resource-packs directory.
 * write first empties the old assets tree and makes sure the root exists. It then writes
 * pack.mcmeta with the given format and copies a bundled icon only when pack.png is missing.
 * Finally it writes each file under assets/minecraft, skipping keys that would resolve outside
 * that folder.
 */
package com.mg37.texturemixerlegacy.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Üretilen paketi kaynak paket klasörüne yazar. */
public final class GeneratedPack {

    public static final String FOLDER = "TextureMixerLegacy";

    /**
     * The template is filled in with String.format, and %d receives the pack format number.
     */
    private static final String MCMETA = "{\n"
            + "  \"pack\": {\n"
            + "    \"pack_format\": %d,\n"
            + "    \"description\": \"Texture Mixer Legacy: senin seçimlerin\"\n"
            + "  }\n"
            + "}\n";

    /** Mod kaynaklarındaki simge adayları. */
    private static final String[] ICONS = {"assets/texturemixerlegacy/icon.png",
            "texturemixerlegacy-icon.png"};

    private GeneratedPack() {
    }

    public static File folder(final File resourcePacks) {
        return new File(resourcePacks, FOLDER);
    }

    public static void write(final File resourcePacks, final int packFormat,
                             final Map<String, byte[]> files) throws IOException {
        final File root = folder(resourcePacks);
        // Eski dosyalar silinir; yalnız güncel seçimler kalır.
        delete(new File(root, "assets"));
        if (!root.isDirectory() && !root.mkdirs())
            throw new IOException("Klasör oluşturulamadı: " + root);

        write(new File(root, "pack.mcmeta"), String.format(MCMETA,
                packFormat).getBytes(StandardCharsets.UTF_8));

        // Var olan pack.png korunur.
        final File icon = new File(root, "pack.png");
        if (!icon.isFile()) {
            final byte[] bytes = icon();
            if (bytes != null) write(icon, bytes);
        }

        final File assets = new File(root, "assets/minecraft");
        for (final Map.Entry<String, byte[]> file : files.entrySet()) {
            final File target = new File(assets, file.getKey());
            // Klasör dışına çıkan yollar yazılmaz.
            if (!isInside(assets, target)) continue;
            write(target, file.getValue());
        }
    }

    private static boolean isInside(final File base, final File file) throws IOException {
        // The separator is appended so that a sibling folder whose name merely starts with the
        // same text does not count as inside.
        final String basePath = base.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }

    private static byte[] icon() {
        // The first candidate found on the classpath wins. If reading it fails, null is returned
        // without trying the next candidate, and no icon is written.
        for (final String name : ICONS) {
            final InputStream stream = GeneratedPack.class.getClassLoader().getResourceAsStream(name);
            if (stream != null) {
                try {
                    return PackSource.readAll(stream);
                } catch (final IOException ignored) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Missing parent folders are created first, and an existing file is overwritten.
     */
    private static void write(final File file, final byte[] bytes) throws IOException {
        final File parent = file.getParentFile();
        if (!parent.isDirectory() && !parent.mkdirs())
            throw new IOException("Klasör oluşturulamadı: " + parent);
        final OutputStream out = new FileOutputStream(file);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }

    /**
     * Deletes depth-first so each folder is empty before its own delete. listFiles gives null for
     * a missing path or a plain file, and failed deletes are ignored.
     */
    private static void delete(final File file) {
        final File[] children = file.listFiles();
        if (children != null) for (final File child : children) delete(child);
        file.delete();
    }
}
