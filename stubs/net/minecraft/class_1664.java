/*
 * Stand-in for the game's I18n: the key=value lines of every assets/<namespace>/lang/en_US.lang on
 * the class path, formatted with String.format; the key itself when none has it.
 */
package net.minecraft;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public final class class_1664 {
    private static final String LANG = "/lang/en_US.lang";
    private static Map<String, String> translations;

    private class_1664() {
    }

    public static String method_5934(String key, Object... args) {
        if (translations == null) translations = load();
        String value = translations.get(key);
        if (value == null) return key;
        try {
            return String.format(value, args);
        } catch (IllegalFormatException e) {
            return "Format error: " + value;
        }
    }

    /**
     * Reads only en_US, once, from the class path, with later files overriding earlier keys; the
     * game's I18n takes the selected language through the resource manager, resource packs
     * included, and reloads on change.
     */
    private static Map<String, String> load() {
        Map<String, String> out = new HashMap<>();
        try {
            Enumeration<URL> roots = class_1664.class.getClassLoader().getResources("assets");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if (root.getProtocol().equals("file")) {
                    File[] namespaces = new File(root.toURI()).listFiles();
                    if (namespaces == null) continue;
                    for (File namespace : namespaces) {
                        File lang = new File(namespace, LANG.substring(1));
                        if (lang.isFile()) read(lang.toURI().toURL().openStream(), out);
                    }
                } else if (root.getProtocol().equals("jar")) {
                    JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
                    for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
                        String name = entries.nextElement().getName();
                        if (name.matches("assets/[^/]+" + LANG)) read(jar.getInputStream(jar.getEntry(name)), out);
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Failed to read the languages", e);
        }
        return out;
    }

    private static void read(InputStream in, Map<String, String> out) throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                int equals = line.indexOf('=');
                if (!line.startsWith("#") && equals > 0) out.put(line.substring(0, equals), line.substring(equals + 1));
            }
        }
    }
}
