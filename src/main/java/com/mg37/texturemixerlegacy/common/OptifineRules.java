/*
 * Reads Optifine and MCPatcher .properties rules (CIT, CTM, animation) inside a pack, so a rule
 * and the images and models it uses can be mixed as one object. owners gives every rule, and the
 * files it claims, an object key through citRow and ctmRow, which consult the Classifier, its
 * VanillaIndex and the Platform's id-to-name lookups. covers and ctmTiles describe what the files
 * of a single rule stand in for. defaultCtmTiles and classpath pull bundled default rules and
 * vanilla assets from the platform, the class path or Optifine's jar, which is located once and
 * cached in static fields. The helpers at the bottom parse tokens and resolve rule-relative paths.
 */
package com.mg37.texturemixerlegacy.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The custom-texture rule files (CIT, CTM, animations) that Optifine and
 * MCPatcher read.
 *
 * <p>Rows are named by item or block name rather than by numeric id, since
 * ids move between versions.</p>
 */
final class OptifineRules
{
    /**
     * Indexed by block metadata: metadata n picks COLORS[n] as the colour prefix, so 14 gives
     * "red".
     */
    private static final String[] COLORS = {
        "white", "orange", "magenta", "light_blue", "yellow", "lime", "pink", "gray",
        "silver", "cyan", "purple", "blue", "brown", "green", "red", "black"
    };

    /**
     * Tried after COLORS when a metadata value names a variant; only metadata 0 to 5 can reach a
     * wood.
     */
    private static final String[] WOODS = {"oak", "spruce", "birch", "jungle", "acacia", "dark_oak"};

    /** Items whose row is named differently from the item. */
    private static final Map<String, String> ITEM_ROWS = new HashMap<>();

    static
    {
        ITEM_ROWS.put("potion", "bottle_drinkable");
    }

    /** Optifine's own jar, located once. */
    private static ZipFile optifine;
    private static boolean optifineSearched;

    private OptifineRules()
    {
    }

    /**
     * Which rule governs which file. A rule and the images it points at are the
     * same choice, so they share a key.
     */
    static Map<String, String> owners(PackSource pack, List<String> paths, Classifier classifier, Platform platform)
    {
        // A rule claims the files it names, then, when it is alone in its folder, every other file
        // directly in that folder. A file keeps the first key it is given, so rules that come
        // earlier in paths win shared files.
        Map<String, String> owners = new HashMap<>();
        // The set lets named files be checked against the files the pack really has in constant
        // time.
        Set<String> all = new HashSet<>(paths);

        // Files in a folder holding exactly one rule belong to that rule's
        // object even when the rule does not name them.
        Map<String, Integer> rulesPerFolder = new HashMap<>();

        for (String path : paths)
        {
            if (isRule(path))
            {
                String folder = folder(path);
                Integer count = rulesPerFolder.get(folder);
                rulesPerFolder.put(folder, count == null ? 1 : count + 1);
            }
        }

        for (String path : paths)
        {
            if (!isRule(path))
            {
                continue;
            }

            Properties properties = load(pack.read(path));

            if (properties == null)
            {
                continue;
            }

            // Drops the top-level folder: "optifine/cit/sword.properties" leaves
            // "cit/sword.properties".
            String rest = path.substring(path.indexOf('/') + 1);
            List<String> files = new ArrayList<>();
            String key;

            if (rest.startsWith("cit/"))
            {
                key = citRow(properties, classifier, platform);

                for (String name : properties.stringPropertyNames())
                {
                    // Only texture and model entries, with or without a ".suffix", name files;
                    // every other property is ignored here.
                    if (!name.equals("texture") && !name.startsWith("texture.") && !name.equals("model") && !name.startsWith("model."))
                    {
                        continue;
                    }

                    // Model entries get .json and texture entries .png, unless the resolved name
                    // already has an extension.
                    files.add(withExtension(resolve(properties.getProperty(name), folder(path)), name.startsWith("model") ? ".json" : ".png"));
                }

                // Files named like the rule itself belong to it too.
                String base = path.substring(0, path.length() - ".properties".length());
                files.add(base + ".png");
                files.add(base + ".json");
            }
            else if (rest.startsWith("ctm/"))
            {
                key = ctmRow(properties, classifier, platform);

                for (String token : properties.getProperty("tiles", "").trim().split("\\s+"))
                {
                    files.addAll(tileFiles(token, folder(path)));
                }
            }
            else if (rest.startsWith("anim/"))
            {
                String to = properties.getProperty("to");
                // An animation belongs to the object of its target texture as found by the
                // classifier, and the source image named by "from" is claimed for the same key.
                key = to == null ? null : classifier.objectOf(withExtension(resolve(to, folder(path)), ".png"));
                String from = properties.getProperty("from");

                if (from != null)
                {
                    files.add(withExtension(resolve(from, folder(path)), ".png"));
                }
            }
            else
            {
                continue;
            }

            // A rule whose key cannot be found is left unowned, and so are the files it names.
            if (key == null)
            {
                continue;
            }

            // The rule file itself is always assigned, replacing any earlier claim on its path.
            // Named files, and their .mcmeta sidecars, are only claimed if they exist in the pack and
            // are still unowned.
            owners.put(path, key);

            for (String file : files)
            {
                for (String claimed : new String[] {file, file + ".mcmeta"})
                {
                    if (all.contains(claimed) && !owners.containsKey(claimed))
                    {
                        owners.put(claimed, key);
                    }
                }
            }

            Integer count = rulesPerFolder.get(folder(path));

            if (count != null && count == 1)
            {
                String prefix = folder(path) + "/";

                for (String file : paths)
                {
                    // Only files directly inside the folder qualify: for prefix
                    // "optifine/cit/bow/", "optifine/cit/bow/a.png" is claimed but
                    // "optifine/cit/bow/sub/a.png" is not.
                    if (file.startsWith(prefix) && file.indexOf('/', prefix.length()) < 0 && !owners.containsKey(file))
                    {
                        owners.put(file, key);
                    }
                }
            }
        }

        return owners;
    }

    /**
     * What each file of a CIT or CTM rule stands in for: {@code base},
     * {@code clear}, {@code glint}, {@code itemmodel} or
     * {@code texture:<path>}. Null for other rules or unreadable ones.
     */
    static Map<String, String> covers(String path, byte[] rule)
    {
        Properties properties = load(rule);
        String rest = path.substring(path.indexOf('/') + 1);

        // Animation rules, paths outside cit/ or ctm/, and rules that cannot be parsed give null.
        if (properties == null || !(rest.startsWith("cit/") || rest.startsWith("ctm/")))
        {
            return null;
        }

        Map<String, String> covers = new HashMap<>();
        String folder = folder(path);

        if (rest.startsWith("cit/"))
        {
            // A rule without a type is treated as an item rule.
            String type = properties.getProperty("type", "item").trim();

            for (String name : properties.stringPropertyNames())
            {
                // Model entries of non-enchantment rules replace the item model. In an enchantment
                // rule they fall through to the texture test below and are skipped.
                if ((name.equals("model") || name.startsWith("model.")) && !type.equals("enchantment"))
                {
                    covers.put(withExtension(resolve(properties.getProperty(name), folder), ".json"), "itemmodel");

                    continue;
                }

                if (!name.equals("texture") && !name.startsWith("texture."))
                {
                    continue;
                }

                String file = withExtension(resolve(properties.getProperty(name), folder), ".png");
                String layer = name.startsWith("texture.") ? name.substring("texture.".length()) : null;

                if (type.equals("enchantment"))
                {
                    covers.put(file, "glint");

                    continue;
                }

                // An armour rule's named layers replace armour model textures.
                if (type.equals("armor"))
                {
                    if (layer != null)
                    {
                        // "texture.X" maps to "texture:textures/models/armor/X.png"; an armour
                        // texture entry without a layer is not recorded.
                        covers.put(file, "texture:textures/models/armor/" + layer + ".png");
                    }

                    continue;
                }

                // "texture.X" stands in for textures/items/X.png, while a plain texture entry
                // stands for the item's base image.
                covers.put(file, layer != null ? "texture:textures/items/" + layer + ".png" : "base");
            }

            // The image named like the rule is its implicit texture when no entry has already
            // listed it.
            String own = path.substring(0, path.length() - ".properties".length()) + ".png";

            if (!covers.containsKey(own))
            {
                covers.put(own, type.equals("enchantment") ? "glint" : "base");
            }

            return covers;
        }

        // For CTM rules, overlay rules are marked "clear". Otherwise the first matchTiles tile, if
        // any, is the texture that every tile stands in for, and "base" is the fallback.
        String cover = "base";

        if (properties.getProperty("method", "").trim().equals("overlay"))
        {
            cover = "clear";
        }
        else
        {
            String tiles = properties.getProperty("matchTiles", "").trim();

            if (!tiles.isEmpty())
            {
                String tile = tiles.split("\\s+")[0];
                // A bare tile name lives under textures/blocks, so "stone" gives
                // "textures/blocks/stone.png"; a name with a slash is resolved as a path instead.
                cover = "texture:" + (tile.contains("/")
                    ? withExtension(resolve(tile, "textures/blocks"), ".png")
                    : "textures/blocks/" + tile + ".png");
            }
        }

        for (String token : properties.getProperty("tiles", "").trim().split("\\s+"))
        {
            for (String file : tileFiles(token, folder))
            {
                covers.put(file, cover);
            }
        }

        return covers;
    }

    /** The tiles a single CTM rule draws, by its own {@code tiles} line. */
    static List<String> ctmTiles(String path, byte[] rule)
    {
        List<String> files = new ArrayList<>();
        Properties properties = load(rule);

        if (properties != null)
        {
            for (String token : properties.getProperty("tiles", "").trim().split("\\s+"))
            {
                files.addAll(tileFiles(token, folder(path)));
            }
        }

        return files;
    }

    /**
     * The tiles of the bundled default CTM rule for a glass or glass pane
     * block, read from {@code mcpatcher/ctm/default/}.
     *
     * <p>Null when the rule is not a {@code ctm}/{@code glass} rule for such a
     * block, when no default file is found, or when it lists fewer than 47
     * tiles.</p>
     */
    static List<String> defaultCtmTiles(byte[] rule, Platform platform)
    {
        Properties properties = load(rule);

        // Only rules whose method is exactly ctm or glass qualify; every other method returns
        // null.
        if (properties == null || !properties.getProperty("method", "").trim().matches("ctm|glass"))
        {
            return null;
        }

        String blocks = properties.getProperty("matchBlocks", "").trim();

        if (blocks.isEmpty())
        {
            return null;
        }

        String token = blocks.split("\\s+")[0];
        String block = name(token, platform, true);
        // Metadata comes from the token's ":n" suffix, else from the metadata property, else it is
        // -1, which rules out the stained variants.
        int meta = metadata(token, properties.getProperty("metadata", ""));

        // Which default file applies to the block.
        String file;

        if ("glass".equals(block))
        {
            file = "glass.properties";
        }
        else if ("glass_pane".equals(block))
        {
            file = "glasspane.properties";
        }
        else if (("stained_glass".equals(block) || "stained_glass_pane".equals(block)) && meta >= 0 && meta < COLORS.length)
        {
            String color = COLORS[meta];
            // For stained_glass with metadata 14 this gives "14_glass_red/glass_red.properties".
            file = meta + "_glass_" + color + "/" + ("stained_glass".equals(block) ? "glass_" : "glass_pane_") + color + ".properties";
        }
        else
        {
            return null;
        }

        String defaults = "mcpatcher/ctm/default/" + file;
        Properties fallback = load(classpath(defaults));

        if (fallback == null)
        {
            return null;
        }

        List<String> tiles = new ArrayList<>();

        for (String part : fallback.getProperty("tiles", "").trim().split("\\s+"))
        {
            // Tile names resolve against the default rule's own folder, which includes the colour
            // subfolder for stained variants.
            tiles.addAll(tileFiles(part, folder(defaults)));
        }

        return tiles.size() >= 47 ? tiles : null;
    }

    /**
     * A vanilla asset's bytes: from the platform if it has them, else from the
     * class path, else from Optifine's jar. Null when none has it.
     */
    static byte[] classpath(String path)
    {
        Platform platform = LegacyCore.platform();
        // When LegacyCore.platform() is null the platform step is skipped.
        byte[] patched = platform == null ? null : platform.readVanilla(path);

        if (patched != null)
        {
            return patched;
        }

        ClassLoader loader = OptifineRules.class.getClassLoader();
        // Class path resources are looked up under assets/minecraft/, the same prefix used inside
        // Optifine's jar.
        InputStream in = loader.getResourceAsStream("assets/minecraft/" + path);

        if (in == null)
        {
            in = optifineJar(path);
        }

        if (in == null)
        {
            return null;
        }

        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;

            // Reading stops at the first read that returns 0 or -1, and the stream is closed in
            // finally even when reading fails.
            while ((read = in.read(buffer)) > 0)
            {
                out.write(buffer, 0, read);
            }

            return out.toByteArray();
        }
        catch (IOException e)
        {
            return null;
        }
        finally
        {
            try
            {
                in.close();
            }
            catch (IOException e)
            {
            }
        }
    }

    /** One stream per entry, but the jar is located and opened once. */
    private static InputStream optifineJar(String path)
    {
        // The flag is set before searching, so a failed search is never retried and later calls
        // return null at once.
        if (!optifineSearched)
        {
            optifineSearched = true;

            try
            {
                // Loads the class named Config from the context class loader without initialising
                // it, only to find the jar its code came from.
                Class<?> config = Class.forName("Config", false, Thread.currentThread().getContextClassLoader());
                URL location = config.getProtectionDomain().getCodeSource().getLocation();
                String file = location.getPath();

                // A location inside a jar ends in "!/...".
                if (file.contains("!"))
                {
                    // For a location such as "file:/mods/a.jar!/", everything from '!' on is cut
                    // off.
                    file = file.substring(0, file.indexOf('!'));
                }

                // The "file:" scheme is removed and percent-escapes are decoded, so "%20" in a
                // folder name becomes a space.
                file = URLDecoder.decode(file.replaceFirst("^file:", ""), "UTF-8");
                optifine = new ZipFile(new File(file));
            }
            catch (Throwable e)
            {
                // Catching Throwable means a missing class, an absent code source or an unreadable
                // jar all simply mean no jar.
                optifine = null;
            }
        }

        if (optifine == null)
        {
            return null;
        }

        try
        {
            ZipEntry entry = optifine.getEntry("assets/minecraft/" + path);

            return entry == null ? null : optifine.getInputStream(entry);
        }
        catch (IOException e)
        {
            return null;
        }
    }

    private static boolean isRule(String path)
    {
        if (!path.endsWith(".properties"))
        {
            return false;
        }

        if (!(path.startsWith("optifine/") || path.startsWith("mcpatcher/")))
        {
            return false;
        }

        // Rule types are recognised by the second folder level, as in
        // "mcpatcher/ctm/glass.properties".
        String rest = path.substring(path.indexOf('/') + 1);

        return rest.startsWith("cit/") || rest.startsWith("ctm/") || rest.startsWith("anim/");
    }

    private static String citRow(Properties properties, Classifier classifier, Platform platform)
    {
        String type = properties.getProperty("type", "item").trim();
        // items takes precedence; matchItems is read only when items is absent.
        String items = properties.getProperty("items", properties.getProperty("matchItems", "")).trim();

        if (type.equals("enchantment"))
        {
            // All enchantment rules share one row.
            return Category.OTHER.key("misc/enchanted_item_glint");
        }

        if (items.isEmpty())
        {
            return null;
        }

        // Only the first listed item names the row, and numeric ids are turned into names by the
        // platform.
        String item = name(items.split("\\s+")[0], platform, false);

        if (item == null)
        {
            return null;
        }

        if (type.equals("armor"))
        {
            for (String material : new String[] {"leather", "chainmail", "iron", "golden", "diamond"})
            {
                if (item.startsWith(material + "_"))
                {
                    // "golden_helmet" gives the items key "armor/gold" and "iron_boots" gives
                    // "armor/iron"; other armour items fall through to the plain item row.
                    return Category.ITEMS.key("armor/" + (material.equals("golden") ? "gold" : material));
                }
            }
        }

        String row = ITEM_ROWS.containsKey(item) ? ITEM_ROWS.get(item) : item;

        // Prefer the key the vanilla index knows before falling back to an item key.
        String key = classifier.index().keyOf(row);

        return key != null ? key : Category.ITEMS.key(row);
    }

    private static String ctmRow(Properties properties, Classifier classifier, Platform platform)
    {
        // matchTiles names the texture file directly, so its object wins
        // over a guess from the block id.
        String tiles = properties.getProperty("matchTiles", "").trim();

        if (!tiles.isEmpty())
        {
            String tile = tiles.split("\\s+")[0];
            String path = tile.contains("/")
                ? withExtension(resolve(tile, "textures/blocks"), ".png")
                : "textures/blocks/" + tile + ".png";
            // If the classifier does not know that texture, the block id is tried instead.
            String key = classifier.objectOf(path);

            if (key != null)
            {
                return key;
            }
        }

        String blocks = properties.getProperty("matchBlocks", "").trim();

        if (blocks.isEmpty())
        {
            return null;
        }

        String token = blocks.split("\\s+")[0];
        String block = name(token, platform, true);

        if (block == null)
        {
            return null;
        }

        VanillaIndex index = classifier.index();

        // A block name the index knows is used directly; otherwise metadata picks a colour or wood
        // prefix.
        if (index.isName(block))
        {
            return index.keyOf(block);
        }

        int meta = metadata(token, properties.getProperty("metadata", ""));

        if (meta >= 0)
        {
            for (String[] variants : new String[][] {COLORS, WOODS})
            {
                // Colours are tried before woods: metadata 2 with block "planks" tries
                // "magenta_planks" first, then "birch_planks".
                if (meta < variants.length && index.isName(variants[meta] + "_" + block))
                {
                    return index.keyOf(variants[meta] + "_" + block);
                }
            }
        }

        // Without a matching metadata, take the first colour variant the index knows.
        for (String variant : COLORS)
        {
            if (index.isName(variant + "_" + block))
            {
                return index.keyOf(variant + "_" + block);
            }
        }

        // With no known variant, the bare block name becomes a blocks key.
        return Category.BLOCKS.key(block);
    }

    /** A rule names blocks by id or by name; the id moves between versions, the name does not. */
    private static String name(String token, Platform platform, boolean block)
    {
        // "minecraft:35:14" becomes "35", which is then looked up by id, and "wool:14" becomes
        // "wool".
        String text = token.startsWith("minecraft:") ? token.substring("minecraft:".length()) : token;
        int colon = text.indexOf(':');

        if (colon >= 0)
        {
            text = text.substring(0, colon);
        }

        if (text.matches("\\d+"))
        {
            int id = Integer.parseInt(text);

            // block selects blockName or itemName. A null from the platform is passed on, and
            // callers treat it as no row.
            return block ? platform.blockName(id) : platform.itemName(id);
        }

        return text.isEmpty() ? null : text;
    }

    private static int metadata(String token, String property)
    {
        String text = token.startsWith("minecraft:") ? token.substring("minecraft:".length()) : token;
        int colon = text.indexOf(':');
        // An inline ":n" wins over the metadata property. Anything that is not plain digits, such
        // as a range or an empty value, gives -1.
        String value = colon >= 0 ? text.substring(colon + 1) : property.trim();

        return value.matches("\\d+") ? Integer.parseInt(value) : -1;
    }

    private static List<String> tileFiles(String token, String folder)
    {
        List<String> files = new ArrayList<>();

        // Empty tokens from splitting an empty tiles line, and tokens starting with '<', produce
        // no files.
        if (token.isEmpty() || token.startsWith("<"))
        {
            return files;
        }

        if (token.matches("\\d+-\\d+"))
        {
            int from = Integer.parseInt(token.substring(0, token.indexOf('-')));
            int to = Integer.parseInt(token.substring(token.indexOf('-') + 1));

            // "0-3" expands to 0.png through 3.png in the rule's folder. A range yields at most
            // 512 files, and a reversed range yields none.
            for (int i = from; i <= to && i - from < 512; i++)
            {
                files.add(folder + "/" + i + ".png");
            }
        }
        else
        {
            files.add(withExtension(resolve(token, folder), ".png"));
        }

        return files;
    }

    /**
     * A rule's own reference, as a pack-relative path.
     *
     * <p>A bare name lives in the rule's own folder; {@code ./} is relative to
     * that folder and {@code ~/} to its top-level folder.</p>
     */
    static String resolve(String value, String folder)
    {
        // With folder "optifine/cit/x": "./a" gives "optifine/cit/x/a", "~/b" gives "optifine/b",
        // "c" gives "optifine/cit/x/c", and "textures/items/d" is kept as written.
        String path = value.trim();

        // Only one of the two prefixes is removed, and only at the start.
        if (path.startsWith("assets/minecraft/"))
        {
            path = path.substring("assets/minecraft/".length());
        }
        else if (path.startsWith("minecraft:"))
        {
            path = path.substring("minecraft:".length());
        }

        if (path.startsWith("./"))
        {
            return folder + "/" + path.substring(2);
        }

        if (path.startsWith("~/"))
        {
            return folder.substring(0, folder.indexOf('/')) + "/" + path.substring(2);
        }

        return path.contains("/") ? path : folder + "/" + path;
    }

    private static String withExtension(String path, String extension)
    {
        // Only the last path segment is checked, so a dot in a folder name does not count as an
        // extension.
        return path.substring(path.lastIndexOf('/') + 1).contains(".") ? path : path + extension;
    }

    private static String folder(String path)
    {
        int slash = path.lastIndexOf('/');
        // A path with no slash, or whose only slash is at position 0, has no folder.
        return slash > 0 ? path.substring(0, slash) : "";
    }

    private static Properties load(byte[] bytes)
    {
        if (bytes == null)
        {
            return null;
        }

        try
        {
            Properties properties = new Properties();
            properties.load(new ByteArrayInputStream(bytes));

            return properties;
        }
        catch (IOException | IllegalArgumentException e)
        {
            return null;
        }
    }
}
