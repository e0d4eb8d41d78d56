/*
 * Holds the shared static state and runs the steps between the platform and the mixer. init must
 * be called first: it stores the platform and loads the saved picks. The vanilla pack and its
 * classifier are built lazily, once, on the first scan. apply replaces and saves the picks, scans
 * the enabled packs, resolves the output files, writes the generated pack and asks the platform to
 * reload.
 */
package com.mg37.texturemixerlegacy.common;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Ortak çekirdek: platformu tutar, vanilla dizinini önbellekler ve seçimleri uygular.
 */
public final class LegacyCore {

    /**
     * Null until init runs; configFile, scan and apply all dereference it.
     */
    private static Platform platform;

    /** Vanilla jar'ı bir kez dizinlenir. */
    private static PackSource vanilla;
    /**
     * classifier and vanilla are set together inside classifier(), so vanilla is null until the
     * first call to it.
     */
    private static Classifier classifier;

    /** Geçerli seçimler. */
    private static Map<String, String> picks = new TreeMap<String, String>();

    private LegacyCore() {
    }

    public static void init(final Platform current) {
        platform = current;
        picks = MixerConfig.load(configFile());
    }

    public static Platform platform() {
        return platform;
    }

    private static File configFile() {
        return new File(platform.gameDir(), "config/texturemixerlegacy.json");
    }

    private static Classifier classifier() throws IOException {
        if (classifier == null) {
            final long start = System.currentTimeMillis();
            vanilla = PackSource.vanilla(platform);
            // If the jar is not found, classifier stays null, so the next call tries again.
            if (vanilla == null) throw new IOException("Minecraft jar'ı bulunamadı");
            classifier = new Classifier(VanillaIndex.build(vanilla));
            platform.log("Minecraft dosyaları dizinlendi: " + (System.currentTimeMillis() - start)
                    + " ms (" + vanilla.file() + ")");
        }
        return classifier;
    }

    /** Etkin paketlerle tarama. */
    public static Scan scan() throws IOException {
        // This must run before vanilla is read below, because classifier() is what sets vanilla.
        final Classifier current = classifier();
        final List<PackSource> packs = new ArrayList<PackSource>();
        for (final File file : platform.enabledPacks())
            packs.add(new PackSource(file.getName(), file));
        return Scan.run(vanilla, current, packs, platform);
    }

    /** Geçerli seçimler, salt okunur. */
    public static Map<String, String> picks() {
        return Collections.unmodifiableMap(picks);
    }

    /** Seçimi kaydet, üretilen paketi yaz ve kaynakları yeniden yükle. */
    public static void apply(final Map<String, String> newPicks) throws IOException {
        // Copied into a TreeMap so that later changes to the caller's map have no effect and keys
        // stay sorted.
        picks = new TreeMap<String, String>(newPicks);
        // The picks are saved before the files are built, so they stay saved even if scanning or
        // writing then throws.
        MixerConfig.save(configFile(), picks);

        final long start = System.currentTimeMillis();
        final Map<String, byte[]> files = Resolver.build(scan(), picks);
        GeneratedPack.write(platform.resourcePacksDir(), platform.packFormat(), files);
        platform.log(picks.size() + " seçim, " + files.size() + " dosya yazıldı: "
                + (System.currentTimeMillis() - start) + " ms");

        platform.reloadWithGeneratedPack();
    }

    /** Seçimleri JSON olarak dışa aktarır. */
    public static String exportPicks() {
        return MixerConfig.toJson(picks);
    }

    /** JSON'dan seçimleri okur; uygulamaz. */
    public static Map<String, String> importPicks(final String text) {
        // Only parses the text. The current picks and the saved config are left unchanged until
        // apply is called.
        return MixerConfig.fromJson(text);
    }
}
