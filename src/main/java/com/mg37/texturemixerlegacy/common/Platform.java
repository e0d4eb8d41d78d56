/*
 * Host services the common code relies on: game and pack locations, enabled packs, vanilla asset
 * reads, id-to-name lookups, reloading and logging.
 */
package com.mg37.texturemixerlegacy.common;

import java.io.File;
import java.util.List;

public interface Platform {
    File gameDir();

    File resourcePacksDir();

    /** Enabled pack folders and zips. */
    List<File> enabledPacks();

    /**
     * An asset from the vanilla pack, by path relative to assets/minecraft/. Null when it is not
     * available.
     */
    byte[] readVanilla(String assetPath);

    String itemName(int id);

    String blockName(int id);

    void reloadWithGeneratedPack();

    void log(String line);

    /** The runtime's pack format. */
    default int packFormat() {
        // Format 1 unless an implementation overrides it.
        return 1;
    }
}
