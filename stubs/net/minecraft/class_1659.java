/* Stand-in for one entry of the game's resource pack list. */
package net.minecraft;

import java.io.File;

public class class_1659 {
    private final File file;

    class_1659(File file) {
        this.file = file;
    }

    public String method_5914() {
        return file.getName();
    }
}
