/*
 * Lets a block item's inventory look come from a chosen pack while the placed block keeps its own.
 * Picks whose key is "inventory:" plus a row key name a pack. For each item model of the block,
 * the parent chain is flattened into one JSON object, reading each model from that pack or else
 * vanilla. The textures are then copied under tml_inventory, the references are rewritten to point
 * at the copies, and the model is stored as pretty JSON at its own item model path. supports runs
 * the same flattening with a null pack, so it checks vanilla files only.
 */
package com.mg37.texturemixerlegacy.common;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Blok item'larının envanter görünümünü başka bir paketten almak: item modeli parent
 * zinciriyle tek modele düzleştirilir, dokuları mcmeta'larıyla birlikte
 * {@code textures/tml_inventory/} altına kopyalanır.
 */
public final class InventorySplit {

    /** Envanter seçim anahtarlarının ön eki. */
    public static final String PREFIX = "inventory:";

    /** Kopyalanan dokuların yuvası. */
    private static final String TEXTURE_ROOT = "tml_inventory/";

    /**
     * Limits both the parent-chain walk and the "#" reference hops, so cycles end after 16 steps.
     */
    private static final int MAX_DEPTH = 16;

    private InventorySplit() {
    }

    public static String key(final String rowKey) {
        return PREFIX + rowKey;
    }

    public static boolean isKey(final String key) {
        return key.startsWith(PREFIX);
    }

    public static String rowOf(final String key) {
        return key.substring(PREFIX.length());
    }

    /** Yalnız bloklarda; item modellerinden biri düzleştirilebiliyorsa. */
    public static boolean supports(final Scan scan, final MixObject object) {
        if (object.category != Category.BLOCKS) return false;
        final List<String> models = scan.classifier.index().itemModelsOf(object.name);
        for (final String model : models)
            if (flatten(scan, null, "item/" + model) != null) return true;
        return false;
    }

    /** Envanter seçimlerinin düzleştirilmiş modellerini ve dokularını yazar. */
    static void write(final Scan scan, final Map<String, String> picks, final Map<String, byte[]> out) {
        for (final Map.Entry<String, String> pick : picks.entrySet()) {
            if (!isKey(pick.getKey())) continue;
            final MixObject object = scan.objects.get(rowOf(pick.getKey()));
            final PackSource pack = scan.pack(pick.getValue());
            // Picks for unknown rows, unknown packs or non-block rows are skipped without error.
            if (object == null || pack == null || object.category != Category.BLOCKS) continue;
            for (final String model : scan.classifier.index().itemModelsOf(object.name)) {
                final JsonObject flat = flatten(scan, pack, "item/" + model);
                if (flat == null) continue;
                // Textures are relocated before serialising, because relocateTextures rewrites the
                // texture values inside flat.
                relocateTextures(scan, pack, flat, out);
                // This replaces any item model already placed at the same path in out.
                out.put(ModelJson.modelPath("item/" + model),
                        new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create()
                                .toJson(flat).getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] read(final Scan scan, final PackSource pack, final String path) {
        // A null or vanilla pack reads straight from vanilla. Otherwise each file falls back to
        // vanilla on its own when the pack lacks it.
        final byte[] bytes = pack != null && !pack.isVanilla() ? pack.read(path) : null;
        return bytes != null ? bytes : scan.vanilla.read(path);
    }

    /** Parent zinciri tek modele düzleştirilir; builtin parent'ta durulur. */
    private static JsonObject flatten(final Scan scan, final PackSource pack, final String model) {
        final Map<String, JsonElement> textures = new LinkedHashMap<String, JsonElement>();
        final Map<String, JsonElement> display = new LinkedHashMap<String, JsonElement>();
        JsonElement elements = null;
        JsonElement ambientOcclusion = null;
        String current = model;
        String builtin = null;
        int depth = 0;
        // The walk runs from child to parent. It stops at a null parent, a builtin parent, or
        // after 16 models; in the last case whatever was collected so far is still used.
        while (current != null && depth < MAX_DEPTH) {
            if (current.startsWith("builtin/")) {
                builtin = current;
                break;
            }
            final JsonElement json = ModelJson.parse(read(scan, pack, ModelJson.modelPath(current)));
            // A missing or non-object model anywhere in the chain makes the whole flattening fail.
            if (json == null || !json.isJsonObject()) return null;
            final JsonObject object = json.getAsJsonObject();
            // İlk bulunan değer kazanır: çocuk model parent'ı ezer.
            putMissing(textures, object.get("textures"));
            putMissing(display, object.get("display"));
            if (elements == null && object.has("elements")) elements = object.get("elements");
            if (ambientOcclusion == null && object.has("ambientocclusion"))
                ambientOcclusion = object.get("ambientocclusion");
            current = ModelJson.parent(json);
            ++depth;
        }
        // builtin/entity düzleştirilemez.
        if ("builtin/entity".equals(builtin)) return null;
        // Ne builtin parent ne elements varsa model boş kalır.
        if (builtin == null && elements == null) return null;
        final JsonObject flat = new JsonObject();
        // A builtin parent such as "builtin/generated" is kept, so the flat model still renders
        // through it.
        if (builtin != null) flat.addProperty("parent", builtin);
        if (ambientOcclusion != null) flat.add("ambientocclusion", ambientOcclusion);
        // References are resolved against the whole chain, so a child's "#side" can point at a
        // texture declared by a parent.
        flat.add("textures", toObject(resolveReferences(textures)));
        if (elements != null) flat.add("elements", elements);
        if (!display.isEmpty()) flat.add("display", toObject(display));
        return flat;
    }

    /**
     * Only keys not already present are added. For example, a child with layer0 and a parent with
     * layer0 and particle keeps the child's layer0 and gains the parent's particle.
     */
    private static void putMissing(final Map<String, JsonElement> into, final JsonElement from) {
        if (from == null || !from.isJsonObject()) return;
        for (final Map.Entry<String, JsonElement> entry : from.getAsJsonObject().entrySet())
            if (!into.containsKey(entry.getKey())) into.put(entry.getKey(), entry.getValue());
    }

    /** "#ad" başvuruları zincirden toplanan dokular içinde çözülür; çözülemeyenler atılır. */
    private static Map<String, JsonElement> resolveReferences(final Map<String, JsonElement> textures) {
        // For example, {"all": "blocks/stone", "side": "#all"} resolves side to "blocks/stone".
        // "#missing" is dropped, and so is a cycle "#a" to "#b" to "#a", because it still starts
        // with "#" after 16 hops. Non-primitive values are dropped too.
        final Map<String, JsonElement> resolved = new LinkedHashMap<String, JsonElement>();
        for (final Map.Entry<String, JsonElement> entry : textures.entrySet()) {
            JsonElement value = entry.getValue();
            int hops = 0;
            while (value != null && value.isJsonPrimitive() && value.getAsString().startsWith("#") && hops < MAX_DEPTH) {
                value = textures.get(value.getAsString().substring(1));
                ++hops;
            }
            if (value != null && value.isJsonPrimitive() && !value.getAsString().startsWith("#"))
                resolved.put(entry.getKey(), value);
        }
        return resolved;
    }

    private static JsonObject toObject(final Map<String, JsonElement> map) {
        final JsonObject object = new JsonObject();
        for (final Map.Entry<String, JsonElement> entry : map.entrySet()) object.add(entry.getKey(), entry.getValue());
        return object;
    }

    /**
     * Dokular {@code tml_inventory/} altına kopyalanır ve model onlara yönlendirilir. Doku
     * önce seçilen paketten, yoksa vanilla'dan alınır; mcmeta aynı kaynaktan okunur.
     */
    private static void relocateTextures(final Scan scan, final PackSource pack, final JsonObject flat,
                                         final Map<String, byte[]> out) {
        final JsonObject textures = flat.getAsJsonObject("textures");
        for (final Map.Entry<String, JsonElement> entry : textures.entrySet()) {
            if (!entry.getValue().isJsonPrimitive() || entry.getValue().getAsString().startsWith("#")) continue;
            // ModelJson.strip gives the texture name that the source and target paths are built
            // from.
            final String texture = ModelJson.strip(entry.getValue().getAsString());
            final String source = ModelJson.texturePath(texture);
            final String target = ModelJson.texturePath(TEXTURE_ROOT + texture);
            // The .mcmeta is read from the same source as the PNG, so animation metadata matches
            // the frames that were copied.
            final byte[] own = pack != null && !pack.isVanilla() ? pack.read(source) : null;
            final byte[] png = own != null ? own : scan.vanilla.read(source);
            // If neither the pack nor vanilla has the texture, the entry keeps its original
            // reference.
            if (png == null) continue;
            final byte[] mcmeta = own != null ? pack.read(source + ".mcmeta") : scan.vanilla.read(source + ".mcmeta");
            out.put(target, png);
            if (mcmeta != null) out.put(target + ".mcmeta", mcmeta);
            // For example, "blocks/stone" is rewritten to "tml_inventory/blocks/stone".
            entry.setValue(new JsonPrimitive(TEXTURE_ROOT + texture));
        }
    }
}
