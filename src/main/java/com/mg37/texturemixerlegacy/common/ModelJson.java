/*
 * Helpers that turn block and item model JSON into namespace-free location strings and
 * pack-relative paths. parse is the entry point for raw bytes and reports any failure as null. The
 * other readers accept that null, or any non-object, and return null or an empty set, so calls can
 * be chained without checks. strip removes namespaces, and modelPath and texturePath turn the
 * resulting locations into file paths.
 */
package com.mg37.texturemixerlegacy.common;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Reading block/item model JSON.
 *
 * <p>A model names textures by <em>location</em> ({@code minecraft:block/stone}).
 * A texture's location is also its file path under {@code assets/}, so mapping
 * a model to files is a string exercise.</p>
 */
final class ModelJson
{
    private ModelJson()
    {
    }

    /** Parse, or null when the bytes are missing or not JSON. */
    static JsonElement parse(byte[] bytes)
    {
        if (bytes == null)
        {
            return null;
        }

        try
        {
            // Gson throws unchecked exceptions on malformed JSON, and the catch below turns them
            // into null.
            return new JsonParser().parse(new String(bytes, StandardCharsets.UTF_8));
        }
        catch (RuntimeException e)
        {
            return null;
        }
    }

    /** Strip a resource-location namespace: {@code tm:items/x} to {@code items/x}. */
    static String strip(String location)
    {
        // Only the first colon counts: "minecraft:block/stone" becomes "block/stone", and a
        // location without a colon is returned unchanged.
        int colon = location.indexOf(':');

        return colon >= 0 ? location.substring(colon + 1) : location;
    }

    /** The parent location of a model, without its namespace ({@code block/block}, {@code builtin/generated}, ...). */
    static String parent(JsonElement model)
    {
        if (model == null || !model.isJsonObject())
        {
            return null;
        }

        JsonElement parent = model.getAsJsonObject().get("parent");

        return parent != null && parent.isJsonPrimitive() ? strip(parent.getAsString()) : null;
    }

    /**
     * Texture locations a model references, without the namespace.
     *
     * <p>Variable references ({@code #0}, {@code #front}) point at another
     * texture in the same map, so they are excluded.</p>
     */
    static Set<String> textures(JsonElement model)
    {
        // A LinkedHashSet drops duplicate locations while keeping the order in which entries
        // appear in the textures object.
        Set<String> textures = new LinkedHashSet<>();

        if (model == null || !model.isJsonObject())
        {
            return textures;
        }

        JsonElement map = model.getAsJsonObject().get("textures");

        if (map == null || !map.isJsonObject())
        {
            return textures;
        }

        for (Map.Entry<String, JsonElement> entry : map.getAsJsonObject().entrySet())
        {
            if (!entry.getValue().isJsonPrimitive())
            {
                continue;
            }

            String value = entry.getValue().getAsString();

            // Values starting with '#' are skipped. Everything else is stripped of its namespace,
            // so "minecraft:block/stone" is stored as "block/stone".
            if (!value.startsWith("#"))
            {
                textures.add(strip(value));
            }
        }

        return textures;
    }

    /** Block models a blockstate JSON reaches, with the implicit {@code block/} prefix applied. */
    static Set<String> blockstateModels(JsonElement blockstate)
    {
        Set<String> models = new LinkedHashSet<>();
        collectModels(blockstate, models);
        return models;
    }

    private static void collectModels(JsonElement element, Set<String> models)
    {
        if (element == null)
        {
            return;
        }

        if (element.isJsonArray())
        {
            for (JsonElement child : element.getAsJsonArray())
            {
                collectModels(child, models);
            }
        }
        else if (element.isJsonObject())
        {
            JsonObject object = element.getAsJsonObject();

            for (Map.Entry<String, JsonElement> entry : object.entrySet())
            {
                // A "model" string at any depth counts. All other members are searched
                // recursively, and scalar values that are not models are ignored because
                // collectModels only acts on arrays and objects.
                if (entry.getKey().equals("model") && entry.getValue().isJsonPrimitive())
                {
                    String model = strip(entry.getValue().getAsString());
                    // "minecraft:stone" becomes "stone" and then "block/stone"; a value already
                    // starting with "block/" is kept as is.
                    models.add(model.startsWith("block/") ? model : "block/" + model);
                }
                else
                {
                    collectModels(entry.getValue(), models);
                }
            }
        }
    }

    /** Where a model lives inside a pack. */
    static String modelPath(String model)
    {
        // "block/stone" maps to "models/block/stone.json".
        return "models/" + model + ".json";
    }

    static String texturePath(String texture)
    {
        return "textures/" + texture + ".png";
    }
}
