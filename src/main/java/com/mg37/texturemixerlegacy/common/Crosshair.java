package com.mg37.texturemixerlegacy.common;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * İmleç satırı: seçilen paketin {@code gui/icons.png} dosyasındaki imleç karesi taban
 * dokunun üzerine basılır.
 */
public final class Crosshair {

    /** Kendi dosyası olmayan sanal satırın anahtarı. */
    public static final String KEY = Category.GUI.key("crosshair");

    static final String ICONS = "textures/gui/icons.png";

    private static final String ICONS_ROW = Category.GUI.key("icons");

    /** 256 px genişliğindeki dokuda imleç karesinin boyu. */
    private static final int SIZE = 16;

    private Crosshair() {
    }

    static void addRow(final Map<String, MixObject> objects) {
        final MixObject icons = objects.get(ICONS_ROW);
        if (icons == null) return;
        final MixObject row = new MixObject(KEY);
        for (final String pack : icons.packs())
            if (icons.files(pack).contains(ICONS)) row.add(pack, ICONS);
        if (!row.packs().isEmpty()) objects.put(KEY, row);
    }

    /**
     * Seçilen paketin imleç karesini taban dokuya basar. Seçim yoksa ya da dokulardan biri
     * bulunamazsa hiçbir şey yapılmaz.
     */
    static void write(final Scan scan, final Map<String, String> picks, final Map<String, byte[]> out) {
        final String pick = picks.get(KEY);
        final PackSource source = pick == null ? null : scan.pack(pick);
        if (source == null) return;
        final byte[] crosshair = source.read(ICONS);
        // Daha önce yazılmış icons.png varsa onun üzerine basılır.
        final byte[] base = out.containsKey(ICONS) ? out.get(ICONS) : current(scan);
        if (crosshair == null || base == null) return;
        try {
            final byte[] merged = merge(base, crosshair);
            if (merged != null) out.put(ICONS, merged);
        } catch (final IOException ignored) {
            // Bozuk doku bütün paketi düşürmesin; taban doku kalır.
        }
    }

    /** En üstteki paketin dokusu, o da yoksa vanilla'nınki. */
    private static byte[] current(final Scan scan) {
        for (int i = scan.packs.size() - 1; i >= 0; --i) {
            final byte[] bytes = scan.packs.get(i).read(ICONS);
            if (bytes != null) return bytes;
        }
        return scan.vanilla.read(ICONS);
    }

    /** Birleşik dokuyu PNG olarak verir; görsellerden biri okunamazsa {@code null}. */
    private static byte[] merge(final byte[] baseBytes, final byte[] crosshairBytes) throws IOException {
        final BufferedImage base = ImageIO.read(new ByteArrayInputStream(baseBytes));
        final BufferedImage source = ImageIO.read(new ByteArrayInputStream(crosshairBytes));
        if (base == null || source == null) return null;

        final BufferedImage result = new BufferedImage(base.getWidth(), base.getHeight(),
                BufferedImage.TYPE_INT_ARGB);
        final Graphics2D graphics = result.createGraphics();
        graphics.drawImage(base, 0, 0, null);
        // Hedef ve kaynak kare, her dokunun kendi genişliğine göre ölçeklenir.
        final int target = Math.max(1, Math.round(SIZE * base.getWidth() / 256f));
        final int from = Math.max(1, Math.round(SIZE * source.getWidth() / 256f));
        // Saydam pikseller de tabanı ezer.
        graphics.setComposite(AlphaComposite.Src);
        graphics.drawImage(source, 0, 0, target, target, 0, 0, from, from, null);
        graphics.dispose();

        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
        ImageIO.write(result, "png", stream);
        return stream.toByteArray();
    }
}
