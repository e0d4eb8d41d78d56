/*
 * Maps a resource path from a pack to the key of the row it is chosen under, or null when the file
 * cannot be chosen. objectOf tests the path prefixes in a fixed order. Glow textures first resolve
 * to their base texture. Models, blockstates and block or item textures are decided by the vanilla
 * index. Entity textures go through two static tables: ENTITY_ALIASES turns a file stem into a row
 * name, and ENTITY_ROWS moves a row name into a category other than mobs. OptiFine and MCPatcher
 * files are mapped to entity, sky, colour or OptiFine rows. Anything left over falls into the
 * other category.
 */
package com.mg37.texturemixerlegacy.common;

import java.util.HashMap;
import java.util.Map;

/** Dosya yolundan seçim satırını çıkarır. */
public final class Classifier {

    /** Gerçek vanilla dosya adı -> satır adı. */
    private static final Map<String, String> ENTITY_ALIASES = new HashMap<>();

    /** Bir entity satırı başka kategorideki bir objeye de aitse eşlemesi. */
    private static final Map<String, String> ENTITY_ROWS = new HashMap<>();

    static {
        // Sandık varyantları tek "chest" satırında.
        for (final String chest : new String[]{"normal", "normal_double", "christmas",
                "christmas_double"})
            ENTITY_ALIASES.put(chest, "chest");
        // Trapped and ender chest textures get rows of their own instead of joining the plain
        // chest row.
        ENTITY_ALIASES.put("trapped", "trapped_chest");
        ENTITY_ALIASES.put("trapped_double", "trapped_chest");
        ENTITY_ALIASES.put("ender", "ender_chest");

        ENTITY_ALIASES.put("banner_base", "banner");
        ENTITY_ALIASES.put("beacon_beam", "beacon");
        ENTITY_ALIASES.put("enchanting_table_book", "enchanting_table");

        // Ek dokular sahibinin satırında.
        ENTITY_ALIASES.put("spider_eyes", "spider");

        ENTITY_ALIASES.put("steve", "player");
        ENTITY_ALIASES.put("alex", "player");

        ENTITY_ALIASES.put("endercrystal_beam", "endercrystal");
        ENTITY_ALIASES.put("guardian_beam", "guardian");
        ENTITY_ALIASES.put("lead_knot", "lead");

        // Kendi adıyla satırı olan dokular.
        for (final String own : new String[]{"cave_spider", "zombie_villager", "wither_skeleton",
                "mooshroom", "magmacube", "donkey", "mule", "guardian_elder", "stray", "husk",
                "evoker", "vindicator", "illusionist", "vex", "polarbear", "spectral_arrow",
                "tipped_arrow", "elytra"})
            ENTITY_ALIASES.put(own, own);

        ENTITY_ALIASES.put("stray_overlay", "stray");
        ENTITY_ALIASES.put("vex_charging", "vex");
        ENTITY_ALIASES.put("fangs", "evoker");

        ENTITY_ALIASES.put("arrow", "arrow");
        ENTITY_ALIASES.put("shield_base", "shield");
        ENTITY_ALIASES.put("shield_base_nopattern", "shield");
        ENTITY_ALIASES.put("end_gateway_beam", "end_gateway");
        ENTITY_ALIASES.put("sweep", "sweep");

        // Tekne dokuları kendi item satırlarına; doku adı satır adından farklı.
        for (final String[] boat : new String[][]{{"boat_oak", "boat"}, {"boat_spruce",
                "spruce_boat"}, {"boat_birch", "birch_boat"}, {"boat_jungle", "jungle_boat"},
                {"boat_acacia", "acacia_boat"}, {"boat_darkoak", "dark_oak_boat"}}) {
            // Each texture stem points to its row name, and that row name is then moved into
            // items. For example, "boat_darkoak" goes to "dark_oak_boat", which becomes
            // "items/dark_oak_boat".
            ENTITY_ALIASES.put(boat[0], boat[1]);
            ENTITY_ROWS.put(boat[1], Category.ITEMS.key(boat[1]));
        }

        // entity dokusu olup başka kategorideki satıra düşenler.
        for (final String block : new String[]{"chest", "trapped_chest", "ender_chest",
                "banner", "sign", "beacon", "enchanting_table", "end_portal", "bed",
                "end_gateway"})
            ENTITY_ROWS.put(block, Category.BLOCKS.key(block));
        // The "boat" entry here is the target of the "boat_oak" alias above, so the oak boat lands
        // on "items/boat".
        for (final String item : new String[]{"arrow", "boat", "minecart", "lead",
                "spectral_arrow", "tipped_arrow", "elytra", "shield"})
            ENTITY_ROWS.put(item, Category.ITEMS.key(item));
        // The row name "armorstand" maps to an items key with a different spelling, "armor_stand".
        // entity() then asks the vanilla index about "armor_stand".
        ENTITY_ROWS.put("armorstand", Category.ITEMS.key("armor_stand"));
        ENTITY_ROWS.put("explosion", Category.PARTICLES.key("explosion"));
        ENTITY_ROWS.put("sweep", Category.PARTICLES.key("sweep"));
        // The name keeps its "entity/" prefix, so the key is "other/entity/experience_orb".
        ENTITY_ROWS.put("experience_orb", Category.OTHER.key("entity/experience_orb"));
    }

    /**
     * The vanilla index decides the rows for block and item files. It is also asked whether a
     * redirected entity row already exists under some vanilla key.
     */
    private final VanillaIndex vanilla;

    public Classifier(VanillaIndex vanilla) {
        this.vanilla = vanilla;
    }

    public VanillaIndex index() {
        return vanilla;
    }

    /** Bir dosyanın seçim satırını verir; seçilemeyen dosyalarda {@code null}. */
    public String objectOf(String path) {
        // The .mcmeta suffix is stripped first, so a metadata file lands on the same row as the
        // file it describes. For example, "textures/blocks/water_still.png.mcmeta" is classified
        // as "textures/blocks/water_still.png".
        if (path.endsWith(".mcmeta")) path = path.substring(0, path.length() - ".mcmeta".length());
        // Seçilemeyen dosyalar.
        if (path.startsWith("lang/") || path.startsWith("shaders/") || path.startsWith("font/")
                || path.equals("sounds.json"))
            return null;

        // Parlama dokusu (_e.png) ana dokunun satırına gider.
        if (path.endsWith("_e.png") && path.startsWith("textures/")) {
            // For example, "textures/blocks/foo_e.png" is classified as "textures/blocks/foo.png".
            // If that gives null, the original path continues through the rules below.
            final String base = objectOf(path.substring(0,
                    path.length() - "_e.png".length()) + ".png");
            if (base != null) return base;
        }

        // Model, blockstate ve blok/item dokularının satırını vanilla dizini belirler.
        if (path.startsWith("blockstates/") || path.startsWith("models/")
                || path.startsWith("textures/blocks/") || path.startsWith("textures/items/"))
            return vanilla.owner(path);

        if (path.startsWith("textures/models/armor/")) {
            // The stem is cut before "_layer_", so a stem such as "iron_layer_2" gives
            // "items/armor/iron". A stem where "_layer_" is missing or sits at index 0 is kept
            // whole.
            final String stem = VanillaIndex.stem(path);
            final int layer = stem.indexOf("_layer_");
            return Category.ITEMS.key("armor/" + (layer > 0 ? stem.substring(0, layer) : stem));
        }

        if (path.startsWith("textures/entity/"))
            return entity(path.substring("textures/entity/".length()));

        // Both prefixes share one sub-layout, so only the prefix is removed before optifine()
        // runs.
        for (final String prefix : new String[]{"optifine/", "mcpatcher/"})
            if (path.startsWith(prefix)) return optifine(path.substring(prefix.length()));

        if (path.startsWith("textures/gui/"))
            return Category.GUI.key(withoutNumber(withoutExtension(path.substring(
                    "textures/gui/".length()))));
        if (path.startsWith("textures/particle/"))
            return Category.PARTICLES.key(withoutExtension(path.substring(
                    "textures/particle/".length())));
        if (path.startsWith("sounds/"))
            return Category.SOUNDS.key(withoutNumber(withoutExtension(path.substring(
                    "sounds/".length()))));
        // Every unicode font page shares a single row.
        if (path.startsWith("textures/font/unicode_page_"))
            return Category.OTHER.key("font/unicode");

        // In the fallback, "textures/" is dropped, then the extension, then a trailing number. For
        // example, "textures/misc/pumpkinblur.png" gives "other/misc/pumpkinblur".
        final String rest = path.startsWith("textures/") ? path.substring("textures/".length()) : path;
        return Category.OTHER.key(withoutNumber(withoutExtension(rest)));
    }

    /**
     * The row name comes from the alias table. If the stem has no alias, the first folder is used,
     * so "horse/horse_white.png" gives "horse"; a file with no folder uses its stem. ENTITY_ROWS
     * may then move the row out of mobs, and a key the vanilla index knows for that name takes
     * priority. For example, "chest/normal.png" goes through alias "chest" to "blocks/chest",
     * unless keyOf("chest") returns another key.
     */
    private String entity(final String rest) {
        final String stem = VanillaIndex.stem(rest);
        String name = ENTITY_ALIASES.get(stem);
        if (name == null) {
            final int slash = rest.indexOf('/');
            name = slash > 0 ? rest.substring(0, slash) : stem;
        }
        final String row = ENTITY_ROWS.get(name);
        if (row == null) return Category.MOBS.key(name);
        // Vanilla dizininde bu adla bir satır varsa o kullanılır.
        final String existing = vanilla.keyOf(Category.nameOf(row));
        return existing != null ? existing : row;
    }

    private String optifine(final String rest) {
        // Random-entity files name their entity. For example, "random/entity/creeper.properties"
        // becomes entity("creeper.png"), and "mob/creeper2.png" is stripped to "creeper" before
        // the same call.
        for (final String random : new String[]{"random/entity/", "mob/"}) {
            if (!rest.startsWith(random)) continue;
            final String entity = rest.substring(random.length());
            if (entity.endsWith(".properties"))
                return entity(entity.substring(0, entity.length() - ".properties".length()) + ".png");
            return entity(withoutNumber(withoutExtension(entity)) + ".png");
        }
        // world1 göğü ayrı satırda.
        if (rest.startsWith("sky/")) {
            // The world is the first folder under sky/. "sky/world1/sky1.properties" goes to the
            // end-sky row. Any other folder, or a bare "sky/", goes to the normal custom sky row.
            final String world = rest.length() > "sky/".length() ? rest.substring("sky/".length()).split("/")[0] : "";
            return Category.OTHER.key(world.equals("world1") ? "environment/custom_sky_end"
                    : "environment/custom_sky");
        }
        if (rest.equals("color.properties")) return Category.OTHER.key("colormap/custom_colors");
        // For example, "colormap/water.png" gives "other/colormap/water".
        if (rest.startsWith("colormap/")) return Category.OTHER.key("colormap/" + withoutExtension(rest.substring("colormap/".length())));
        if (rest.startsWith("lightmap/")) return Category.OTHER.key("environment/lightmap");
        // bettergrass çim satırına gider.
        if (rest.equals("bettergrass.properties")) {
            // The vanilla grass key is preferred. "blocks/grass" is used only when the index has
            // none.
            final String grass = vanilla.keyOf("grass");
            return grass != null ? grass : Category.BLOCKS.key("grass");
        }
        // CEM modelleri entity satırına gider.
        if (rest.startsWith("cem/")) return entity(withoutExtension(rest.substring("cem/".length())) + ".png");
        final int slash = rest.lastIndexOf('/');
        // The remaining OptiFine files are grouped by their folder. For example, "ctm/glass/1.png"
        // gives "optifine/ctm/glass", while a top-level file uses its name without the extension.
        return Category.OPTIFINE.key(slash > 0 ? rest.substring(0, slash) : withoutExtension(rest));
    }

    /**
     * The dot is searched for only after the last slash, so dots in folder names are ignored. The
     * cut is made at the first dot there, so "a/b.png.mcmeta" gives "a/b".
     */
    private static String withoutExtension(final String path) {
        final int slash = path.lastIndexOf('/');
        final int dot = path.indexOf('.', slash + 1);
        return dot > 0 ? path.substring(0, dot) : path;
    }

    /**
     * Only one optional underscore and the final digits are removed. "mob/cow/say3" gives
     * "mob/cow/say". "records/11" would strip down to "records/", so it is kept whole.
     */
    private static String withoutNumber(final String path) {
        // Sondaki sayı atılır; yalnız sayıdan oluşan ad korunur.
        final String stripped = path.replaceFirst("_?\\d+$", "");
        return stripped.isEmpty() || stripped.endsWith("/") ? path : stripped;
    }
}
