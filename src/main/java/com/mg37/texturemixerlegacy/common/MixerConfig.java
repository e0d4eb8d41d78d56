/*
 * Stores the pick map, from object key to chosen pack, as pretty-printed JSON holding a version
 * number, a sorted picks object and an optional inventory object. save and toJson write it, and
 * load and fromJson read it back into a sorted TreeMap. On write, InventorySplit routes
 * inventory-split entries to their own section; on read they get the "inventory:" prefix back.
 * Read failures lead to fewer or no picks rather than an exception.
 */
package com.mg37.texturemixerlegacy.common;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

/**
 * Reading and writing the mixer's choices.
 *
 * <p>Picks are keyed by {@link MixObject#key}; inventory split picks are
 * stored in their own section.</p>
 */
public final class MixerConfig
{
    private static final int VERSION = 1;

    private MixerConfig()
    {
    }

    /** Read the current choices. A missing or unreadable file means no picks. */
    public static Map<String, String> load(File file)
    {
        // A missing path or a directory yields an empty map, and read errors below do the same, so
        // callers get no IOException from load.
        if (!file.isFile())
        {
            return new TreeMap<>();
        }

        try
        {
            return fromJson(new String(PackSource.readAll(new FileInputStream(file)), StandardCharsets.UTF_8));
        }
        catch (IOException e)
        {
            return new TreeMap<>();
        }
    }

    public static void save(File file, Map<String, String> picks) throws IOException
    {
        File parent = file.getParentFile();

        if (parent != null && !parent.isDirectory())
        {
            parent.mkdirs();
        }

        OutputStream out = new FileOutputStream(file);

        try
        {
            out.write(toJson(picks).getBytes(StandardCharsets.UTF_8));
        }
        finally
        {
            out.close();
        }
    }

    public static String toJson(Map<String, String> picks)
    {
        JsonObject root = new JsonObject();
        root.addProperty("version", VERSION);

        JsonObject map = new JsonObject();
        JsonObject inventory = new JsonObject();

        // Copying into a TreeMap sorts the keys, so equal pick maps always produce the same file
        // text.
        for (Map.Entry<String, String> pick : new TreeMap<>(picks).entrySet())
        {
            if (InventorySplit.isKey(pick.getKey()))
            {
                inventory.addProperty(InventorySplit.rowOf(pick.getKey()), pick.getValue());
            }
            else
            {
                map.addProperty(pick.getKey(), pick.getValue());
            }
        }

        root.add("picks", map);

        // Omitted when empty.
        if (inventory.entrySet().size() > 0)
        {
            root.add("inventory", inventory);
        }

        // HTML escaping is turned off so characters such as '<', '>' and '=' are written literally
        // instead of as unicode escapes.
        return new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create().toJson(root);
    }

    public static Map<String, String> fromJson(String text)
    {
        Map<String, String> picks = new TreeMap<>();

        JsonElement root = ModelJson.parse(text.getBytes(StandardCharsets.UTF_8));

        if (root == null || !root.isJsonObject())
        {
            return picks;
        }

        JsonElement map = root.getAsJsonObject().get("picks");

        // Without a picks object nothing is read, not even the inventory section.
        if (map == null || !map.isJsonObject())
        {
            return picks;
        }

        read(map, "", picks);

        // Inventory rows are stored without their key prefix.
        read(root.getAsJsonObject().get("inventory"), "inventory:", picks);

        return picks;
    }

    private static void read(JsonElement map, String prefix, Map<String, String> picks)
    {
        if (map == null || !map.isJsonObject())
        {
            return;
        }

        for (Map.Entry<String, JsonElement> pick : map.getAsJsonObject().entrySet())
        {
            // Keeps only scalar values whose key has a '/' after its first character and is not
            // itself an inventory key: "items/apple" is kept, while "apple" and "/apple" are
            // dropped.
            if (pick.getValue().isJsonPrimitive() && pick.getKey().indexOf('/') > 0 && !InventorySplit.isKey(pick.getKey()))
            {
                picks.put(prefix + pick.getKey(), pick.getValue().getAsString());
            }
        }
    }
}
