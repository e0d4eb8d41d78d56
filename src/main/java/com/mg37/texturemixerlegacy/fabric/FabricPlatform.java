/*
 * Adapts the shared Platform interface to the legacy client. Most methods fetch the client through
 * client() and read the game directory, pack lists, vanilla asset bytes, and item or block names
 * from it. enabledPacks and reloadWithGeneratedPack both leave out the pack named
 * GeneratedPack.FOLDER. Because of that filter, the generated pack never shows up as a user pack
 * and is re-appended last on reload. readVanilla turns an IOException into null, and the name
 * lookups return null for unknown ids.
 */
package com.mg37.texturemixerlegacy.fabric;

import com.mg37.texturemixerlegacy.common.GeneratedPack;
import com.mg37.texturemixerlegacy.common.Platform;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1069;
import net.minecraft.class_1600;
import net.minecraft.class_1653;
import net.minecraft.class_1657;
import net.minecraft.class_1659;
import net.minecraft.class_197;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** Legacy Fabric implementation of {@link Platform}. */
final class FabricPlatform implements Platform {

    private static final Logger LOGGER = LogManager.getLogger("Texture Mixer Legacy");

    /**
     * Looked up on every call rather than cached, so each method sees the current client instance.
     */
    private static class_1600 client() {
        return class_1600.method_2965();
    }

    @Override
    public File gameDir() {
        return client().field_3762;
    }

    @Override
    public File resourcePacksDir() {
        return client().method_5572().method_5907();
    }

    @Override
    public List<File> enabledPacks() {
        class_1657 manager = client().method_5572();
        List<File> out = new ArrayList<>();
        for (Object p : manager.method_5905()) {
            String name = ((class_1659) p).method_5914();
            if (!GeneratedPack.FOLDER.equals(name)) {
                // Each selected pack becomes a path inside the resource packs directory, built
                // from the pack's name alone.
                out.add(new File(manager.method_5907(), name));
            }
        }
        return out;
    }

    @Override
    public byte[] readVanilla(String relativePath) {
        try {
            // relativePath carries no namespace; the "minecraft" namespace is added here.
            InputStream in = client().method_5572()
                    .field_6618
                    .method_5897(new class_1653("minecraft", relativePath));
            try {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                int read;
                while ((read = in.read(chunk)) > 0) buf.write(chunk, 0, read);
                return buf.toByteArray();
            } finally {
                // Runs in finally so the stream is released even when a read throws; that
                // IOException then reaches the catch below.
                in.close();
            }
        } catch (IOException e) {
            // A missing or unreadable resource maps to null, so callers must check for null
            // instead of catching.
            return null;
        }
    }

    @Override
    public String itemName(int id) {
        class_1069 item = class_1069.method_6366(id);
        // An unknown id gives a null item and so a null name; otherwise the registry key is
        // returned without its namespace.
        return item == null ? null : stripNamespace(class_1069.field_6973.method_7332(item));
    }

    @Override
    public String blockName(int id) {
        class_197 block = class_197.method_6448(id);
        return block == null ? null : stripNamespace(class_197.field_7260.method_7332(block));
    }

    private static String stripNamespace(String qualified) {
        if (qualified == null) return null;
        int colon = qualified.indexOf(':');
        // Drops everything up to the first colon, so "minecraft:stone" becomes "stone"; a name
        // with no colon is returned unchanged.
        return colon < 0 ? qualified : qualified.substring(colon + 1);
    }

    @Override
    public void reloadWithGeneratedPack() {
        class_1600 mc = client();
        class_1657 manager = mc.method_5572();

        // Rescan the available packs, then keep the current selection (minus the
        // generated pack) and append the generated pack at the end.
        manager.method_5902();

        // The current selection minus the generated pack keeps its existing order.
        List<class_1659> ordered = new ArrayList<>();
        class_1659 generated = null;
        for (Object entry : manager.method_5905()) {
            class_1659 pack = (class_1659) entry;
            if (!GeneratedPack.FOLDER.equals(pack.method_5914())) ordered.add(pack);
        }
        // The generated pack is searched in the method_5904 list, because the loop above filtered
        // it out of the selection; if several entries match, the last wins, and if none do, the
        // selection is applied without it.
        for (Object entry : manager.method_5904()) {
            class_1659 pack = (class_1659) entry;
            if (GeneratedPack.FOLDER.equals(pack.method_5914())) {
                generated = pack;
            }
        }
        if (generated != null) ordered.add(generated);

        // Applied before the options are rewritten, so the loop below reads back the order that
        // was actually set.
        manager.method_7038(ordered);

        // Mirror the enabled packs into the options, save them and reload resources.
        mc.field_3823.field_7670.clear();
        // Option names are taken from the manager after method_7038 rather than from ordered, so
        // the saved list matches what the manager accepted.
        for (Object entry : manager.method_5905()) {
            mc.field_3823.field_7670.add(((class_1659) entry).method_5914());
        }
        mc.field_3823.method_873();
        mc.method_5576();
    }

    @Override
    public void log(String message) {
        LOGGER.info(message);
    }
}
