/*
 * Checks MixerConfig's JSON form of the picks map: split picks sit in their own inventory section,
 * save then load gives the same map, bad entries are dropped and unreadable files give no picks.
 */
package com.mg37.texturemixerlegacy.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mg37.texturemixerlegacy.Game;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MixerConfigTest {
    @TempDir
    Path dir;

    @Test
    void inventoryPicksHaveTheirOwnSection() throws Exception {
        Map<String, String> picks = new TreeMap<>();
        picks.put("blocks/stone", "A");
        picks.put(InventorySplit.key("blocks/stone"), "B");
        String json = MixerConfig.toJson(picks);
        // Whitespace is removed first, so only the structure is compared; the split pick is stored
        // under its plain row name.
        assertTrue(json.replaceAll("\\s", "").contains("\"inventory\":{\"blocks/stone\":\"B\"}"), json);
        MixerConfig.save(dir.resolve("config/picks.json").toFile(), picks);
        assertEquals(picks, MixerConfig.load(dir.resolve("config/picks.json").toFile()));
    }

    @Test
    void badEntriesAreDropped() {
        // Dropped: "apple" with no category, "/x" with an empty one, an object value, the
        // "inventory:" prefix inside picks and "q" in the inventory section.
        Map<String, String> picks = MixerConfig.fromJson("{\"picks\":{\"apple\":\"A\",\"/x\":\"B\",\"items/y\":{\"a\":1},"
                + "\"inventory:blocks/z\":\"C\",\"items/ok\":\"D\"},\"inventory\":{\"blocks/q\":\"E\",\"q\":\"F\"}}");
        Map<String, String> expected = new TreeMap<>();
        expected.put("items/ok", "D");
        // Inventory entries come back with the "inventory:" prefix that InventorySplit.key uses.
        expected.put("inventory:blocks/q", "E");
        assertEquals(expected, picks);
        // Without a picks object the inventory section is not read either.
        assertEquals(Collections.emptyMap(), MixerConfig.fromJson("{\"inventory\":{\"blocks/q\":\"E\"}}"));
    }

    @Test
    void anUnreadableFileMeansNoPicks() throws Exception {
        Game.write(dir.resolve("bad.json"), "{not json".getBytes(StandardCharsets.UTF_8));
        // Bad JSON, a directory and a missing file all give an empty map instead of an exception.
        assertEquals(Collections.emptyMap(), MixerConfig.load(dir.resolve("bad.json").toFile()));
        assertEquals(Collections.emptyMap(), MixerConfig.load(dir.toFile()));
        assertEquals(Collections.emptyMap(), MixerConfig.load(dir.resolve("missing.json").toFile()));
    }
}
