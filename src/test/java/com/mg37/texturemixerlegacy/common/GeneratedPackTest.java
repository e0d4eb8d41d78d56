/*
 * Checks GeneratedPack.write, which rewrites the pack's assets from the given map, writes
 * pack.mcmeta with the format number, keeps an existing pack.png and writes nothing outside the
 * pack folder.
 */
package com.mg37.texturemixerlegacy.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GeneratedPackTest {
    @TempDir
    Path dir;

    @Test
    void rewritesTheAssetsKeepsTheIconAndStaysInsideItsFolder() throws Exception {
        Path pack = dir.resolve(GeneratedPack.FOLDER);
        GeneratedPack.write(dir.toFile(), 1, Collections.singletonMap("textures/old.png", new byte[] {1}));
        assertTrue(Files.isRegularFile(pack.resolve("assets/minecraft/textures/old.png")));
        assertTrue(new String(Files.readAllBytes(pack.resolve("pack.mcmeta")), StandardCharsets.UTF_8).contains("\"pack_format\": 1"));
        // An icon placed between the two writes must survive the second one.
        Files.write(pack.resolve("pack.png"), new byte[] {7});

        Map<String, byte[]> files = new TreeMap<>();
        files.put("textures/new.png", new byte[] {2});
        // A path climbing out with ".." must not be written under the pack or its assets.
        files.put("../../escape.txt", new byte[] {3});
        GeneratedPack.write(dir.toFile(), 1, files);
        // Files from the first write that are not in the second map are removed.
        assertFalse(Files.exists(pack.resolve("assets/minecraft/textures/old.png")));
        assertTrue(Files.isRegularFile(pack.resolve("assets/minecraft/textures/new.png")));
        assertFalse(Files.exists(pack.resolve("escape.txt")));
        assertArrayEquals(new byte[] {7}, Files.readAllBytes(pack.resolve("pack.png")));
    }
}
