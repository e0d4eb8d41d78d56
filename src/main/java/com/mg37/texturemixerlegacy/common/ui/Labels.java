/*
 * Resolves asset keys into display labels, browser groups and sort positions, using Gfx
 * translations and item lookups. label() memoises compute(). compute() first tries a "tml.row."
 * translation, then applies a rule per category. item() memoises icon and creative-tab info: spawn
 * eggs for mobs, textures from the index for blocks and items. label(), group() and order() all
 * reuse item(). PvP rows skip the category rules: they get a fixed group ordered -1 and are placed
 * by their index in the PvP list. Both caches are plain HashMaps filled lazily.
 */
package com.mg37.texturemixerlegacy.common.ui;

import com.mg37.texturemixerlegacy.common.Category;
import com.mg37.texturemixerlegacy.common.VanillaIndex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Turns asset ids into friendly names, groups and icon items: an explicit row
 * translation first, the game's names for mobs, and the item's display name for
 * blocks and items. Sound ids are built from several chunks, so mobs inside them
 * are translated individually.
 */
final class Labels {
    /** Rows of the PvP group, in display order. */
    private static final List<String> PVP = new ArrayList<>();
    static {
        // Adds swords then axes, each in five tiers, e.g. items/diamond_sword through
        // items/wooden_sword. The list order is what order() returns for PvP rows.
        for (String tool : new String[] {"sword", "axe"})
            for (String tier : new String[] {"diamond", "iron", "stone", "golden", "wooden"})
                PVP.add("items/" + tier + "_" + tool);
        PVP.addAll(Arrays.asList("items/bow", "items/arrow", "items/fishing_rod"));
        for (String part : new String[] {"diamond", "iron", "chainmail", "gold", "leather"}) {
            PVP.add("items/armor/" + part);
            // The armor texture folder says "gold" but item names say "golden". So "gold" yields
            // items/armor/gold followed by items/golden_helmet and the other golden pieces.
            String item = part.equals("gold") ? "golden" : part;
            for (String piece : new String[] {"helmet", "chestplate", "leggings", "boots"})
                PVP.add("items/" + item + "_" + piece);
        }
        PVP.addAll(Arrays.asList("items/bottle_splash", "items/bottle_drinkable", "items/golden_apple",
            "items/ender_pearl", "items/flint_and_steel", "items/lava_bucket", "items/water_bucket",
            "items/snowball", "items/egg", "items/cooked_beef", "items/golden_carrot", "items/experience_bottle",
            "other/misc/enchanted_item_glint", "particles/particles", "gui/crosshair", "gui/icons", "gui/widgets",
            "gui/container/inventory", "blocks/fire", "other/font/ascii"));
    }

    /** Lang keys per mob, used for its name and spawn egg; the first one found wins. */
    private static final Map<String, List<String>> MOB_KEYS = new HashMap<>();
    /**
     * group() checks these sets in the order bosses, hostile, passive. A mob in none of them falls
     * into the "other" group at position 3.
     */
    private static final Set<String> BOSSES = new HashSet<>(Arrays.asList("enderdragon", "wither"));
    private static final Set<String> HOSTILE = new HashSet<>(Arrays.asList("blaze", "cave_spider", "creeper",
        "enderman", "endermite", "ghast", "guardian", "guardian_elder", "magmacube", "silverfish", "skeleton",
        "slime", "spider", "witch", "wither_skeleton", "zombie", "zombie_pigman", "zombie_villager", "stray",
        "husk", "shulker", "evoker", "vindicator", "illusionist", "vex"));
    private static final Set<String> PASSIVE = new HashSet<>(Arrays.asList("bat", "cat", "chicken", "cow",
        "donkey", "horse", "iron_golem", "mooshroom", "mule", "pig", "rabbit", "sheep", "snowman", "squid",
        "villager", "wolf", "llama", "parrot", "polarbear"));
    // mobs whose spawn egg is taken from another mob
    private static final Map<String, String> EGGS = new HashMap<>();
    static {
        // The first element of each row is the mob id. Every later element is wrapped into
        // "entity.X.name" and tried in that order, so donkey tries "entity.donkey.name" before
        // "entity.Donkey.name".
        String[][] keys = {
            {"bat", "Bat"}, {"blaze", "Blaze"}, {"cat", "Ozelot"}, {"cave_spider", "CaveSpider"},
            {"chicken", "Chicken"}, {"cow", "Cow"}, {"creeper", "Creeper"}, {"endercrystal", "EnderCrystal"},
            {"enderdragon", "EnderDragon"}, {"enderman", "Enderman"}, {"endermite", "Endermite"},
            {"ghast", "Ghast"}, {"guardian", "Guardian"}, {"horse", "EntityHorse"}, {"iron_golem", "VillagerGolem"},
            {"magmacube", "LavaSlime"}, {"mooshroom", "MushroomCow"}, {"pig", "Pig"}, {"rabbit", "Rabbit"},
            {"sheep", "Sheep"}, {"silverfish", "Silverfish"}, {"skeleton", "Skeleton"}, {"slime", "Slime"},
            {"snowman", "SnowMan"}, {"spider", "Spider"}, {"squid", "Squid"}, {"villager", "Villager"},
            {"witch", "Witch"}, {"wither", "WitherBoss"}, {"wolf", "Wolf"}, {"zombie", "Zombie"},
            {"zombie_pigman", "PigZombie"},
            {"donkey", "donkey", "Donkey"}, {"mule", "mule", "Mule"}, {"wither_skeleton", "WitherSkeleton"},
            {"zombie_villager", "ZombieVillager"}, {"guardian_elder", "ElderGuardian"}, {"stray", "Stray"},
            {"husk", "Husk"}, {"shulker", "Shulker"}, {"polarbear", "PolarBear"}, {"llama", "Llama"},
            {"parrot", "Parrot"}, {"evoker", "EvocationIllager"}, {"vindicator", "VindicationIllager"},
            {"illusionist", "IllusionIllager"}, {"vex", "Vex"}
        };
        for (String[] key : keys) {
            List<String> entity = new ArrayList<>();
            // Starts at 1 so the mob id itself is not turned into a lang key.
            for (int index = 1; index < key.length; index++)
                entity.add("entity." + key[index] + ".name");
            MOB_KEYS.put(key[0], entity);
        }
        // no egg of their own: borrow a related mob's
        EGGS.put("wither_skeleton", "skeleton");
        EGGS.put("zombie_villager", "zombie");
        EGGS.put("guardian_elder", "guardian");
        EGGS.put("donkey", "horse");
        EGGS.put("mule", "horse");
    }

    /**
     * A section of the paged browser. Lower orders come first: PvP uses -1, mob groups 0 to 3, and
     * the ungrouped blocks and items 999.
     */
    static final class Group {
        final String title;
        /** Sort position of the group. */
        final int order;

        Group(String title, int order) {
            this.title = title;
            this.order = order;
        }
    }

    private final Gfx gfx;
    private final VanillaIndex index;
    /** Memoised per key. */
    private final Map<String, String> labels = new HashMap<>();
    /**
     * Also caches null results, which is why item() checks containsKey rather than comparing get()
     * to null.
     */
    private final Map<String, Gfx.ItemInfo> items = new HashMap<>();

    Labels(Gfx gfx, VanillaIndex index) {
        this.gfx = gfx;
        this.index = index;
    }

    /** A TML translation, or the key itself when none is found. */
    String t(String key, Object... args) {
        // Extra arguments are passed through to gfx.translate for the translation's placeholders.
        String value = gfx.translate("tml." + key, args);
        return value != null ? value : key;
    }

    String categoryTitle(Category category) {
        return t("tab." + category.id());
    }

    /** Display name, creative tab and order for an asset id; the icon for its index tile. */
    Gfx.ItemInfo item(String key) {
        if (items.containsKey(key))
            return items.get(key);
        Gfx.ItemInfo found = null;
        Category category = Category.of(key);
        // Mob info carries only the egg as its icon: no name, no tab, and order Integer.MAX_VALUE,
        // so order() puts mobs last.
        if (category == Category.MOBS) {
            Object egg = egg(Category.nameOf(key));
            if (egg == null && EGGS.containsKey(Category.nameOf(key)))
                egg = egg(EGGS.get(Category.nameOf(key)));
            found = egg == null ? null : new Gfx.ItemInfo(egg, null, null, Integer.MAX_VALUE);
        } else if (category == Category.BLOCKS || category == Category.ITEMS) {
            String name = Category.nameOf(key);
            // Armor rows point at the chestplate, e.g. "armor/gold" becomes "golden_chestplate"
            // and "armor/chainmail" becomes "chainmail_chestplate".
            if (name.startsWith("armor/"))
                name = name.substring("armor/".length()).replace("gold", "golden") + "_chestplate";
            // items are found by icon path ("items/gold_sword"): try every vanilla texture the index
            // gives this row, then the texture's own name
            for (String texture : index.texturesOf(key, name)) {
                // Strips the "textures/" prefix and the ".png" suffix, e.g.
                // "textures/items/gold_sword.png" becomes "items/gold_sword". The first texture
                // that names an item wins.
                found = gfx.item(texture.substring("textures/".length(), texture.length() - ".png".length()));
                if (found != null)
                    break;
            }
            // Fallback for flat names only, e.g. "items/" plus "apple". Nested names are not
            // retried.
            if (found == null && !name.contains("/"))
                found = gfx.item(category.id() + "/" + name);
        }
        // Misses are stored too, so a missing item is not looked up again.
        items.put(key, found);
        return found;
    }

    String label(String key) {
        String label = labels.get(key);
        if (label == null)
            labels.put(key, label = compute(key));
        return label;
    }

    private String compute(String key) {
        // an explicit translation of the row comes first
        String row = gfx.translate("tml.row." + key);
        if (row != null)
            return row;
        Category category = Category.of(key);
        String name = Category.nameOf(key);
        String[] parts = name.split("/");
        switch (category) {
            case BLOCKS:
            case ITEMS:
                // For "armor/iron", parts[1] is "iron", which fills the armor label template.
                if (name.startsWith("armor/"))
                    return t("label.armor", word(parts[1]));
                Gfx.ItemInfo item = item(key);
                return item != null ? item.name : pretty(name);
            case MOBS:
                return mob(name);
            // Skips parts[0] and joins the rest with a middle dot. Known mob ids use the mob name,
            // e.g. "mob/creeper/say" becomes the creeper's name, a dot, then "Say". A single-part
            // name falls back to word(parts[0]).
            case SOUNDS: {
                StringBuilder label = new StringBuilder();
                for (int index = 1; index < parts.length; index++) {
                    if (label.length() > 0)
                        label.append(" \u00b7 ");
                    label.append(MOB_KEYS.containsKey(parts[index]) ? mob(parts[index]) : word(parts[index]));
                }
                return label.length() > 0 ? label.toString() : word(parts[0]);
            }
            case OTHER:
                // Names under "model/" use the template label filled with the second segment.
                // Others use only the last path segment.
                return name.startsWith("model/") ? t("label.template", word(parts[1])) : word(parts[parts.length - 1]);
            default:
                return word(parts[parts.length - 1]);
        }
    }

    /** A spawn egg for the mob, if the game has one. */
    private Object egg(String mob) {
        List<String> keys = MOB_KEYS.get(mob);
        if (keys == null)
            return null;
        for (String key : keys) {
            // Cuts "entity." and ".name" back to the fragment, e.g. "entity.Ozelot.name" gives
            // "Ozelot", which gfx.spawnEgg looks up.
            Object egg = gfx.spawnEgg(key.substring("entity.".length(), key.length() - ".name".length()));
            if (egg != null)
                return egg;
        }
        return null;
    }

    /** The game's name for the mob, else a name TML ships, else a tidied-up id. */
    private String mob(String name) {
        String best = null;
        List<String> keys = MOB_KEYS.get(name);
        if (keys != null)
            for (String key : keys)
                best = best != null ? best : gfx.translate(key);
        if (best == null)
            best = gfx.translate("tml.mob." + name);
        return best != null ? best : pretty(name);
    }

    private String word(String part) {
        String translated = gfx.translate("tml.word." + part);
        return translated != null ? translated : pretty(part);
    }

    boolean isPvp(String key) {
        return PVP.contains(key);
    }

    Group pvpGroup() {
        // Order -1 sorts the PvP section before every other group.
        return new Group(t("group.pvp"), -1);
    }

    /** The paged browser's section of an asset. */
    Group group(String key) {
        if (isPvp(key))
            return pvpGroup();
        Category category = Category.of(key);
        String name = Category.nameOf(key);
        // The first path segment, or the whole name when it has no slash.
        String first = name.contains("/") ? name.substring(0, name.indexOf('/')) : name;
        switch (category) {
            case BLOCKS:
            case ITEMS: {
                // the item's creative tab
                Gfx.ItemInfo item = item(key);
                // Dividing by 10000 turns the item's order into its tab position, e.g. order 30012
                // gives group 3. Items with no info or no tab go to "other" at 999.
                return item == null || item.tab == null ? new Group(t("group.other"), 999)
                    : new Group(item.tab, item.order / 10000);
            }
            case MOBS:
                if (BOSSES.contains(name))
                    return new Group(t("group.bosses"), 0);
                if (HOSTILE.contains(name))
                    return new Group(t("group.hostile"), 1);
                if (PASSIVE.contains(name))
                    return new Group(t("group.passive"), 2);
                return new Group(t("group.other"), 3);
            case SOUNDS:
            case OTHER:
            case OPTIFINE:
                return new Group(word(first), 0);
            case GUI:
                // known subfolders get their own group after the general one
                if (name.contains("/") && Arrays.asList("container", "title", "achievement", "advancements", "presets").contains(first))
                    return new Group(t("group.gui." + first), 1);
                return new Group(t("group.gui.general"), 0);
        }
        // Categories not handled by the switch get no group.
        return null;
    }

    /** An asset's place within its section. */
    int order(String key) {
        if (isPvp(key))
            return PVP.indexOf(key);
        Gfx.ItemInfo item = item(key);
        // Assets with no item info sort after everything else.
        return item != null ? item.order : Integer.MAX_VALUE;
    }

    /** A raw id tidied up, for the parts no translation ships. */
    static String pretty(String raw) {
        // E.g. "zombie_pigman" becomes "Zombie pigman". A name that is empty after trimming, such
        // as "_", is returned unchanged.
        String title = raw.replace('_', ' ').trim();
        return title.isEmpty() ? raw : title.substring(0, 1).toUpperCase(Locale.ROOT) + title.substring(1);
    }
}
