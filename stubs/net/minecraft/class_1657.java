/*
 * Stand-in for the game's resource pack manager: the packs in the resourcepacks folder (each .zip
 * and each folder holding a pack.mcmeta), the enabled ones in the options' order, and the default
 * pack, which reads the vanilla assets from the class path.
 */
package net.minecraft;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class class_1657 {
    public final DefaultPack field_6618 = new DefaultPack();

    private final File folder;
    private List<class_1659> available = new ArrayList<>();
    private List<class_1659> enabled = new ArrayList<>();

    class_1657(File folder, class_1600.Options options) {
        this.folder = folder;
        folder.mkdirs();
        method_5902();
        for (String name : options.field_7670) {
            for (class_1659 pack : available) if (pack.method_5914().equals(name)) enabled.add(pack);
        }
    }

    public File method_5907() {
        return folder;
    }

    public List<class_1659> method_5904() {
        return available;
    }

    public List<class_1659> method_5905() {
        return enabled;
    }

    /** Lists the folder again. */
    public void method_5902() {
        List<class_1659> found = new ArrayList<>();
        File[] files = folder.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                boolean zip = file.isFile() && file.getName().endsWith(".zip");
                if (zip || new File(file, "pack.mcmeta").isFile()) found.add(new class_1659(file));
            }
        }
        available = found;
    }

    public void method_7038(List<class_1659> packs) {
        enabled = new ArrayList<>(packs);
    }

    /** The vanilla pack: assets/namespace/path from the class path. */
    public static final class DefaultPack {
        public InputStream method_5897(class_1653 id) throws IOException {
            String name = "assets/" + id.namespace + "/" + id.path;
            InputStream in = class_1657.class.getClassLoader().getResourceAsStream(name);
            if (in == null) throw new FileNotFoundException(name);
            return in;
        }
    }
}
