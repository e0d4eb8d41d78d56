/*
 * Checks PackSource over a zip and a folder holding the same files: only assets/minecraft files
 * are listed, relative to it; reads give null for absent files; and title and description come
 * from the name and pack.mcmeta. Titles drop colour codes and a .zip ending in any case.
 */
package com.mg37.texturemixerlegacy.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.mg37.texturemixerlegacy.Game;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PackSourceTest {
    @TempDir
    Path dir;

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    void zipsAndFoldersReadTheSame() throws Exception {
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put("pack.mcmeta", bytes("{\"pack\":{\"description\":\"Line one\\nLine two\"}}"));
        // A directory entry exists only in the zip and is removed before the folder copy; it must
        // not show in list.
        files.put("assets/minecraft/", new byte[0]);
        files.put("assets/minecraft/textures/blocks/stone.png", bytes("stone"));
        // Files outside the minecraft namespace are left out.
        files.put("assets/other/textures/x.png", bytes("x"));
        Game.zip(dir.resolve("P.zip"), files);
        files.remove("assets/minecraft/");
        Game.folder(dir.resolve("P"), files);

        for (PackSource pack : Arrays.asList(new PackSource("P.zip", dir.resolve("P.zip").toFile()),
                new PackSource("P", dir.resolve("P").toFile()))) {
            assertEquals(Collections.singletonList("textures/blocks/stone.png"), pack.list());
            assertArrayEquals(bytes("stone"), pack.read("textures/blocks/stone.png"));
            assertNull(pack.read("textures/blocks/glass.png"));
            // The JSON \n escape becomes a real newline.
            assertEquals("Line one\nLine two", pack.description());
            // Both give title "P": the .zip ending is dropped.
            assertEquals("P", pack.title());
        }
    }

    @Test
    void titlesDropColourCodesAndZipAndDescriptionsMustBeText() throws Exception {
        Game.folder(dir.resolve("F.jar"), Collections.singletonMap("pack.mcmeta", bytes("{\"pack\":{\"description\":{\"text\":\"x\"}}}")));
        // The title comes from the name alone; the file "none" does not exist.
        assertEquals("Blue", new PackSource("\u00a7aBlue.ZIP", dir.resolve("none").toFile()).title());
        PackSource jar = new PackSource("F.jar", dir.resolve("F.jar").toFile());
        assertEquals("F.jar", jar.title());
        // A description that is a JSON object, not a string, reads as empty.
        assertEquals("", jar.description());
        assertEquals("Minecraft", new PackSource(PackSource.VANILLA, dir.toFile()).title());
    }
}
