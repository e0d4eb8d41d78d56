/*
 * Reads a resource pack, stored either as a folder or as a .zip/.jar archive, by paths relative to
 * assets/minecraft/ or to the pack root. The storage kind is fixed at construction from the file's
 * type and extension. Every read opens and closes the archive itself, so no handle is held between
 * calls. The vanilla instance is found through the class loader and carries a Platform that gets
 * the first try at each asset read. Scan lists packs through list() and Resolver copies bytes
 * through read().
 */
package com.mg37.texturemixerlegacy.common;

import com.google.gson.JsonElement;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A resource pack, either a folder or a zip/jar, reduced to reading by asset path.
 */
public final class PackSource {
    /**
     * Id reserved for the vanilla pack; isVanilla and Scan.pack compare against it.
     */
    public static final String VANILLA = "vanilla";

    private static final String PREFIX = "assets/minecraft/";
    /** A vanilla asset used to locate the jar or folder that holds the vanilla assets. */
    private static final String PROBE = PREFIX + "textures/blocks/stone.png";

    /** Pack name, or "vanilla". */
    public final String id;
    private final File file;
    /**
     * True only for an existing regular file ending in .zip or .jar, in any case; anything else,
     * including a missing file, is read as a folder.
     */
    private final boolean zip;
    /** Set only for the vanilla pack; its reads go through the platform first. */
    private final Platform platform;

    public PackSource(String id, File file) {
        this(id, file, null);
    }

    private PackSource(String id, File file, Platform platform) {
        this.id = id;
        this.file = file;
        String name = file.getName().toLowerCase(Locale.ROOT);
        this.zip = file.isFile() && (name.endsWith(".zip") || name.endsWith(".jar"));
        this.platform = platform;
    }

    /**
     * The jar or folder that holds the vanilla assets, or null when they cannot be located.
     */
    public static PackSource vanilla(Platform platform) {
        // Whichever jar or directory the class loader serves the probe from becomes the vanilla
        // root.
        URL url = PackSource.class.getClassLoader().getResource(PROBE);
        if (url == null) return null;
        try {
            String spec = url.toString();
            File root;
            if (spec.startsWith("jar:")) {
                // A jar URL has the form jar:file:/x/client.jar!/assets/...; cutting the leading
                // "jar:" and everything from "!/" leaves the file URI of the jar itself.
                root = new File(new URI(spec.substring(4, spec.indexOf("!/"))));
            } else {
                // Exploded resources: climb from the probe file back to the resources root.
                // Five parents up from .../assets/minecraft/textures/blocks/stone.png are blocks,
                // textures, minecraft, assets, and then the folder that holds assets/.
                root = new File(url.toURI()).getParentFile()
                        .getParentFile().getParentFile().getParentFile().getParentFile();
            }
            return new PackSource(VANILLA, root, platform);
        } catch (Exception e) {
            platform.log("Minecraft jar'ı bulunamadı: " + url + " (" + e + ")");
            return null;
        }
    }

    public boolean isVanilla() {
        return VANILLA.equals(id);
    }

    /** Every path under assets/minecraft/, relative to it. */
    public List<String> list() throws IOException {
        List<String> out = new ArrayList<>();
        if (zip) {
            ZipFile zipFile = new ZipFile(file);
            try {
                Enumeration<? extends ZipEntry> entries = zipFile.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    // Directory entries and files outside assets/minecraft/, such as pack.mcmeta,
                    // are skipped, and the prefix is cut so the paths match the form collect
                    // produces.
                    if (entry.isDirectory() || !entry.getName().startsWith(PREFIX)) continue;
                    out.add(entry.getName().substring(PREFIX.length()));
                }
            } finally {
                zipFile.close();
            }
        } else {
            // A folder pack without assets/minecraft/ yields an empty list.
            collect(new File(file, PREFIX), "", out);
        }
        return out;
    }

    /**
     * Depth-first walk that appends each file path relative to the starting folder, built from the
     * prefix plus "/"-joined folder names.
     */
    private static void collect(File dir, String prefix, List<String> out) {
        File[] children = dir.listFiles();
        if (children == null) return; // not a directory or unreadable
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, prefix + child.getName() + "/", out);
            } else {
                out.add(prefix + child.getName());
            }
        }
    }

    /** assetPath is relative to assets/minecraft/. Null when the pack lacks it. */
    public byte[] read(String assetPath) {
        // Only the vanilla instance has a platform, so other packs go straight to their file or
        // archive.
        if (platform != null) {
            // The platform gets the first chance to supply vanilla assets.
            byte[] fromPlatform = platform.readVanilla(assetPath);
            if (fromPlatform != null) return fromPlatform;
        }
        try {
            if (zip) {
                ZipFile zipFile = new ZipFile(file);
                try {
                    ZipEntry entry = zipFile.getEntry(PREFIX + assetPath);
                    // A missing entry gives null; readAll closes the entry stream, and the finally
                    // closes the archive.
                    return entry == null ? null : readAll(zipFile.getInputStream(entry));
                } finally {
                    zipFile.close();
                }
            }
            File f = new File(file, PREFIX + assetPath);
            // Only a regular file counts, so a directory at that path also reads as missing.
            return f.isFile() ? readAll(new FileInputStream(f)) : null;
        } catch (IOException e) {
            // Any I/O failure is reported the same way as a missing asset.
            return null;
        }
    }

    /** Reads the stream to the end and closes it. */
    static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** Pack root, not assets/: "pack.mcmeta", "pack.png". */
    public byte[] readRoot(String name) {
        // Same lookup as read but without the assets/minecraft/ prefix and without the platform
        // step, so for vanilla only the located jar or folder is searched.
        try {
            if (zip) {
                ZipFile zipFile = new ZipFile(file);
                try {
                    ZipEntry entry = zipFile.getEntry(name);
                    return entry == null ? null : readAll(zipFile.getInputStream(entry));
                } finally {
                    zipFile.close();
                }
            }
            File f = new File(file, name);
            return f.isFile() ? readAll(new FileInputStream(f)) : null;
        } catch (IOException e) {
            return null;
        }
    }

    public String description() {
        JsonElement meta = ModelJson.parse(readRoot("pack.mcmeta"));
        try {
            // Any shape other than {"pack":{"description":...}} makes this chain throw, and the
            // catch turns that into an empty string.
            JsonElement desc = meta.getAsJsonObject().getAsJsonObject("pack").get("description");
            // Only a plain string description is used.
            return desc.isJsonPrimitive() ? desc.getAsString() : "";
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** A name fit for a button label. */
    public String title() {
        if (isVanilla()) return "Minecraft";
        // Strip colour codes.
        String name = id.replaceAll("§.", "");
        // Only a .zip suffix is trimmed, in any case, after colour codes go: "§aBlue.ZIP" gives
        // "Blue", while a folder or .jar name is kept whole.
        return name.toLowerCase(Locale.ROOT).endsWith(".zip") ? name.substring(0, name.length() - 4) : name;
    }

    public File file() {
        return file;
    }
}
