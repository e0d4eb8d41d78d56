package com.mg37.texturemixerlegacy.common;

import com.google.gson.JsonElement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * A name-first index of the vanilla files: blockstate names, item names, textures (owned by the
 * names whose models use them, else by their stem) and models (owned through what references them).
 * Built from any {@link PackSource}.
 */
public final class VanillaIndex {

    // ---- derivation tables ------------------------------------------------------------------

    private static final Set<String> SIDES = new HashSet<>(Arrays.asList(
        "top", "bottom", "side", "front", "back", "end", "inner", "outer", "overlay",
        "still", "flow", "on", "off", "upper", "lower", "base", "standby", "normal", "stage"
    ));
    /** Name rules: a variant marker is dropped when the resulting name is a known raw name.
     *  Also collapses blockstate/model name mismatches (double slabs). */
    private static final String[][] CANONICAL = {
        {"^lit_(?!pumpkin)", ""}, {"^unlit_", ""}, {"^(un)?powered_", ""},
        {"_double_slab$", "_slab"}, {"_inverted$", ""}, {"^oak_door$", "wooden_door"},
        {"_pulling_\\d+$", ""}, {"_cast$", ""}
    };
    /** Model name prefixes and the template family they belong to; first match wins. Unlisted
     *  models fall back to their first token with any number suffix stripped. */
    private static final String[][] TEMPLATE_FAMILIES = {
        {"glass_pane", "glass_pane"}, {"pressure_plate", "pressure_plate"},
        {"fence_gate", "fence_gate"}, {"wall_gate", "fence_gate"},
        {"flower_pot", "flower_pot"}, {"half_slab", "slab"}, {"upper_slab", "slab"},
        {"inner_stairs", "stairs"}, {"outer_stairs", "stairs"}, {"column_side", "cube"}
    };
    /** Liquid textures, owned by their liquid's block name. */
    private static final String[][] LIQUIDS = {
        {"blocks/water_still", "water"}, {"blocks/water_flow", "water"},
        {"blocks/lava_still", "lava"},   {"blocks/lava_flow", "lava"}
    };

    // ---- built state ----------------------------------------------------------------------

    private final Set<String> vanillaFiles; // every vanilla file path
    private final Map<String, JsonElement> models = new HashMap<>(); // model name -> JSON
    private final Map<String, Set<String>> modelTextures = new HashMap<>(); // memoized closure
    private final Set<String> rawNames = new HashSet<>(); // blockstates + item models, for lookups
    /** Settled names with their category. */
    private final Map<String, Category> names = new HashMap<>();
    private final Set<String> itemNames = new HashSet<>();
    /** Every item model's resolved name. */
    private final Map<String, String> itemRows = new HashMap<>();
    private final Map<String, Set<String>> textureUsers = new HashMap<>();     // texture -> names
    private final Map<String, Set<String>> itemTextureUsers = new HashMap<>(); // item texture -> names
    private final Map<String, Set<String>> modelUsers = new HashMap<>();       // model -> names
    private final Map<String, Set<String>> texturesOfName = new HashMap<>(); // name -> own textures
    private final Map<String, Set<String>> blockstatesOfModel = new HashMap<>(); // linking only
    private final Map<String, Set<String>> blockstatesOfTexture = new HashMap<>(); // linking only

    private VanillaIndex(Set<String> vanillaFiles) {
        this.vanillaFiles = vanillaFiles;
    }

    /** Indexes {@code vanilla}: every model's JSON, every blockstate's models, items linked to
     *  their blocks, then named. */
    public static VanillaIndex build(PackSource vanilla) throws IOException {
        VanillaIndex v = new VanillaIndex(new HashSet<>(vanilla.list()));
        Map<String, Set<String>> blockstates = new HashMap<>(); // name -> referenced models
        for (String name : v.vanillaFiles) {
            if (name.startsWith("models/") && name.endsWith(".json")) {
                v.models.put(name.substring("models/".length(), name.length() - ".json".length()),
                    ModelJson.parse(vanilla.read(name)));
            } else if (name.startsWith("blockstates/") && name.endsWith(".json")) {
                String state = name.substring("blockstates/".length(), name.length() - ".json".length());
                blockstates.put(state, ModelJson.blockstateModels(ModelJson.parse(vanilla.read(name))));
            }
        }
        // The vocabulary canonical() checks against: blockstate names and item model names.
        v.rawNames.addAll(blockstates.keySet());
        for (String key : v.models.keySet()) {
            if (key.startsWith("item/")) {
                v.rawNames.add(key.substring("item/".length()));
            }
        }
        // Names from blockstates first.
        for (Map.Entry<String, Set<String>> entry : blockstates.entrySet()) {
            String name = v.canonical(entry.getKey());
            v.names.put(name, Category.BLOCKS);
            for (String model : entry.getValue()) {
                v.use(name, model);
                add(v.blockstatesOfModel, model, name);
                // Every texture this blockstate's models reach.
                for (String texture : v.texturesOf(model)) {
                    add(v.blockstatesOfTexture, texture, name);
                }
            }
        }
        // Item rows: linked to a block where possible, else named by their canonical stem.
        for (String key : new ArrayList<>(v.models.keySet())) {
            if (!key.startsWith("item/")) {
                continue;
            }
            String block = v.linkedBlock(key);
            String name = block != null ? block : v.canonical(key.substring("item/".length()));
            v.itemNames.add(name);
            v.itemRows.put(key, name);
            if (!v.names.containsKey(name)) {
                v.names.put(name, v.isBlockModel(key) ? Category.BLOCKS : Category.ITEMS);
            }
            v.use(name, key);
            for (String texture : v.texturesOf(key)) {
                add(v.itemTextureUsers, texture, name);
            }
            // The item's parent model is used by this name too.
            String parent = ModelJson.parent(v.models.get(key));
            if (parent != null && v.models.containsKey(parent)) {
                add(v.modelUsers, parent, name);
            }
        }
        return v;
    }

    private void use(String name, String model) {
        add(this.modelUsers, model, name);
        for (String texture : this.texturesOf(model)) {
            add(this.textureUsers, texture, name);
            add(this.texturesOfName, name, texture);
        }
    }

    private static void add(Map<String, Set<String>> map, String key, String value) {
        Set<String> set = map.get(key);
        if (set == null) {
            set = new TreeSet<>();
            map.put(key, set);
        }
        set.add(value);
    }

    /**
     * The block an item model is linked to, or null: through a block parent used by exactly one
     * blockstate, or, for generated items, through their single block texture used by exactly one
     * blockstate.
     */
    private String linkedBlock(String item) {
        JsonElement json = this.models.get(item);
        String parent = ModelJson.parent(json);
        Set<String> through = null;
        if (parent != null && parent.startsWith("block/")) {
            through = this.blockstatesOfModel.get(parent);
        } else if ("builtin/generated".equals(parent)) {
            Set<String> textures = ModelJson.textures(json);
            if (textures.size() == 1 && textures.iterator().next().startsWith("blocks/")) {
                through = this.blockstatesOfTexture.get(textures.iterator().next());
            }
        }
        return through != null && through.size() == 1 ? through.iterator().next() : null;
    }

    /** Every texture a model references, ancestors included. Memoized, breaking cycles. */
    private Set<String> texturesOf(String model) {
        Set<String> cached = this.modelTextures.get(model);
        if (cached != null) {
            return cached;
        }
        Set<String> result = new LinkedHashSet<>();
        this.modelTextures.put(model, result);
        JsonElement json = this.models.get(model);
        result.addAll(ModelJson.textures(json));
        String parent = ModelJson.parent(json);
        if (parent != null && this.models.containsKey(parent)) {
            result.addAll(this.texturesOf(parent));
        }
        return result;
    }

    /** Whether the item's parent chain reaches a block model or builtin/entity. */
    private boolean isBlockModel(String item) {
        String key = item;
        for (int i = 0; key != null && i < 16; i++) {
            String parent = ModelJson.parent(this.models.get(key));
            if (parent == null) {
                return false;
            }
            if (parent.startsWith("block/") || parent.equals("builtin/entity")) {
                return true;
            }
            key = parent;
        }
        return false;
    }

    // ---- canonicalization -----------------------------------------------------------------

    /** Drops a variant marker when the loose name is a known raw name, repeating on the result. */
    public String canonical(String name) {
        for (String[] rule : CANONICAL) {
            String loose = name.replaceFirst(rule[0], rule[1]);
            if (!loose.equals(name) && this.rawNames.contains(loose)) {
                return this.canonical(loose);
            }
        }
        return name;
    }

    // ---- queries --------------------------------------------------------------------------

    /** Whether a path is a vanilla file. */
    public boolean isVanilla(String path) {
        return this.vanillaFiles.contains(path);
    }

    /** The owning key of a settled name, or null for an unknown name. */
    public String keyOf(String name) {
        Category category = this.names.get(name);
        return category == null ? null : category.key(name);
    }

    /** A name's item-model stems, the canonical name first, variants after. */
    public List<String> itemModelsOf(String name) {
        List<String> keys = new ArrayList<>();
        for (Map.Entry<String, String> row : this.itemRows.entrySet()) {
            if (row.getValue().equals(name)) {
                String stem = row.getKey().substring("item/".length());
                if (stem.equals(name)) {
                    keys.add(0, stem);
                } else {
                    keys.add(stem);
                }
            }
        }
        return keys;
    }

    /** The vanilla textures owned by a key, with the name's own texture first. */
    public List<String> texturesOf(String key, String name) {
        List<String> stems = new ArrayList<>();
        for (String file : this.vanillaFiles) {
            if ((!file.startsWith("textures/blocks/") && !file.startsWith("textures/items/")) || !file.endsWith(".png")) {
                continue;
            }
            if (key.equals(owner(file))) {
                if (stem(file).equals(name)) {
                    stems.add(0, file);
                } else {
                    stems.add(file);
                }
            }
        }
        return stems;
    }

    /** Whether a name is a settled name of the index. */
    public boolean isName(String name) {
        return this.names.containsKey(name);
    }

    /**
     * The owning key of a file, or null when it owns nothing.
     * Blockstates route through canonical(); item models use their resolved rows; block models go
     * to the names using them, else to their template family.
     */
    public String owner(String file) {
        if (file.startsWith("blockstates/") && file.endsWith(".json")) {
            String name = this.canonical(stem(file));
            // Known names keep their key; unknown blockstates are only claimed when vanilla.
            return this.names.containsKey(name) ? this.keyOf(name)
                : this.isVanilla(file) ? Category.BLOCKS.key(name) : null;
        }
        if (file.startsWith("models/item/") && file.endsWith(".json")) {
            String name = this.itemRows.get("item/" + stem(file));
            if (name == null) {
                // Unindexed item models route by canonical stem.
                name = this.canonical(stem(file));
            }
            return this.names.containsKey(name) ? this.keyOf(name) : null;
        }
        if (file.startsWith("models/block/") && file.endsWith(".json")) {
            // The best-matching name using this model.
            String model = "block/" + stem(file);
            Set<String> users = this.modelUsers.get(model);
            if (users != null && !users.isEmpty()) {
                return this.keyOf(this.best(stem(file), users));
            }
            // Unused vanilla models belong to their template family.
            return this.models.containsKey(model) ? Category.OTHER.key("model/" + templateFamily(stem(file))) : null;
        }
        boolean block = file.startsWith("textures/blocks/");
        if ((!block && !file.startsWith("textures/items/")) || !file.endsWith(".png")) {
            return null;
        }
        String texture = file.substring("textures/".length(), file.length() - ".png".length());
        for (String[] liquid : LIQUIDS) {
            if (liquid[0].equals(texture)) {
                return Category.BLOCKS.key(liquid[1]);
            }
        }
        // Textures used by models go to the best-matching user, item users preferred.
        Set<String> users = this.textureUsers.get(texture);
        if (users != null && !users.isEmpty()) {
            Set<String> pool = this.itemTextureUsers.get(texture);
            return this.keyOf(this.best(stem(file),
                (pool != null && !pool.isEmpty()) ? pool : users));
        }
        String stem = stem(file);
        String sided = stripSides(stem);
        for (String candidate : new String[] {stem, sided}) {
            if (this.names.containsKey(candidate)) {
                return this.keyOf(candidate);
            }
        }
        // Unknown to the index: only vanilla textures get a key of their own.
        if (this.isVanilla(file) && !sided.isEmpty()) {
            return (block ? Category.BLOCKS : Category.ITEMS).key(sided);
        }
        return null;
    }

    /** The template family a model belongs to, by the declared families. */
    static String templateFamily(String subtype) {
        for (String[] family : TEMPLATE_FAMILIES) {
            if (subtype.startsWith(family[0])) {
                return family[1];
            }
        }
        int first = subtype.indexOf('_');
        return (first > 0 ? subtype.substring(0, first) : subtype).replaceAll("\\d+$", "");
    }

    /** Content-scored pick among several owning names: tokens shared by name and stem; on a tie
     *  items outrank blocks. */
    private String best(String stem, Set<String> names) {
        List<String> stemTokens = tokens(stem, true);
        String best = null;
        int[] bestScore = null;
        for (String name : names) {
            List<String> nameTokens = tokens(name, false);
            int aligned = 0;
            int unmatched = 0;
            for (String token : nameTokens) {
                if (stemTokens.contains(token)) {
                    aligned++;
                } else {
                    unmatched++;
                }
            }
            Set<String> own = this.texturesOfName.get(name);
            int[] score = new int[] {
                aligned * 10 - unmatched,
                this.itemNames.contains(name) ? 1 : 0, // items before blocks
                -(own == null ? 0 : own.size()),       // fewer own textures
                -name.length()                         // then prefer the shorter name
            };
            if (bestScore == null || compare(score, bestScore) > 0) {
                best = name;
                bestScore = score;
            }
        }
        return best;
    }

    private static int compare(int[] left, int[] right) {
        for (int i = 0; i < left.length; i++) {
            if (left[i] != right[i]) {
                return left[i] < right[i] ? -1 : 1;
            }
        }
        return 0;
    }

    /** Underscore-separated tokens; textures drop side markers and numbers wherever they sit,
     *  names keep everything. */
    static List<String> tokens(String name, boolean texture) {
        List<String> out = new ArrayList<>();
        for (String token : name.split("_")) {
            if (token.isEmpty() || (texture && (SIDES.contains(token) || token.matches("\\d+")))) {
                continue;
            }
            // "wooden" matches "wood".
            out.add(token.equals("wooden") ? "wood" : token);
        }
        return out;
    }

    /** A texture stem without side and number tokens. */
    static String stripSides(String stem) {
        StringBuilder out = new StringBuilder();
        for (String token : stem.split("_")) {
            if (token.isEmpty() || SIDES.contains(token) || token.matches("\\d+")) {
                continue;
            }
            if (out.length() > 0) {
                out.append('_');
            }
            out.append(token);
        }
        return out.toString();
    }

    static String stem(String file) {
        int slash = file.lastIndexOf('/');
        String name = file.substring(slash + 1);
        int dot = name.indexOf('.');
        return dot >= 0 ? name.substring(0, dot) : name;
    }
}
