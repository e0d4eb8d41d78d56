/*
 * Turns a Scan plus the user's picks (object key to pack id) into the files of a generated pack,
 * as a sorted map from asset path to bytes. For each pick it copies the picked pack's files for
 * that object together with the sidecars, models and textures they reference. It then overwrites
 * every file other packs hold for the same object with vanilla bytes, an empty sidecar, a
 * rewritten or disabled OptiFine rule, or a base mob texture. Paths already written are never
 * overwritten, so earlier picks in the map's iteration order win shared paths. Crosshair and
 * InventorySplit add their own files last.
 */
package com.mg37.texturemixerlegacy.common;

import com.google.gson.JsonElement;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.imageio.ImageIO;

/**
 * Builds the output tree: asset path to bytes, from the scan and the picks.
 */
public final class Resolver {
    /** An empty sidecar written next to textures that need one. */
    private static final byte[] EMPTY_MCMETA = "{}".getBytes(StandardCharsets.UTF_8);

    private Resolver() {
    }

    /** Written in place of an OptiFine rule that cannot be covered. */
    private static final byte[] DISABLED_RULE =
            "# Texture Mixer Legacy: rule disabled\n".getBytes(StandardCharsets.UTF_8);

    /** picks maps object key to pack id. */
    public static Map<String, byte[]> build(Scan scan, Map<String, String> picks) {
        // The TreeMap keeps output paths sorted whatever order the picks arrive in.
        Map<String, byte[]> out = new TreeMap<>();
        for (Map.Entry<String, String> pick : picks.entrySet()) {
            // The crosshair pick is left to Crosshair.write at the end.
            if (pick.getKey().equals(Crosshair.KEY)) continue;
            MixObject obj = scan.objects.get(pick.getKey());
            PackSource pack = scan.pack(pick.getValue());
            if (obj == null || pack == null) continue;
            // A non-vanilla pack with no files for the object makes the pick do nothing; a vanilla
            // pick goes on, since its effect is overriding the other packs' files.
            if (!pack.isVanilla() && obj.files(pack.id).isEmpty()) continue;

            // The picked pack's files are copied with their dependencies.
            List<String> mine = obj.files(pack.id);
            // One visited set per pick stops model parent chains and shared textures from being
            // followed twice or in a loop.
            Set<String> visited = new HashSet<>();
            for (String path : mine) copy(scan, pack, path, obj.key, out, visited);

            // Files other packs have for this object are overridden so they do not show through.
            for (Map.Entry<String, List<String>> source : obj.allFiles().entrySet()) {
                if (source.getKey().equals(pack.id)) continue;
                for (String path : source.getValue()) {
                    // Paths the picked pack supplies itself, or that this or an earlier pick
                    // already wrote, are left alone.
                    if (mine.contains(path) || out.containsKey(path)) continue;
                    // Vanilla bytes at the same path hide the other pack's version.
                    byte[] fallback = scan.vanilla.read(path);
                    if (fallback != null) {
                        out.put(path, fallback);
                    } else if (path.endsWith(".png.mcmeta")) {
                        // With no vanilla sidecar to use, an empty JSON object takes its place.
                        out.put(path, EMPTY_MCMETA);
                    } else if (isOptifine(path) && path.endsWith(".properties")) {
                        // The rule is read from the pack that owns it; when no cover list comes
                        // back, a comment-only file replaces the rule.
                        if (!coverRule(scan, obj, pack, scan.pack(source.getKey()), path, mine, out)) {
                            out.put(path, DISABLED_RULE);
                        }
                    } else {
                        // A random-mob variant falls back to the picked base mob texture.
                        String mob = randomMobBase(path);
                        if (mob == null) continue;
                        // A vanilla pick, or a picked pack lacking the base texture, falls back to
                        // the vanilla base; with neither, the variant path stays unwritten.
                        byte[] variant = pack.isVanilla() ? null : pack.read(mob);
                        if (variant == null) variant = scan.vanilla.read(mob);
                        if (variant != null) out.put(path, variant);
                    }
                }
            }
        }
        Crosshair.write(scan, picks, out);
        InventorySplit.write(scan, picks, out);
        return out;
    }

    /**
     * Overwrites the files a rule from another pack covers with what the picked pack supplies.
     * False when the rule cannot be read or yields no cover list.
     */
    private static boolean coverRule(Scan scan, MixObject obj, PackSource pack, PackSource rulePack,
                                     String rule, List<String> mine, Map<String, byte[]> out) {
        // rulePack is null when the source id is unknown to the scan; that and an unreadable rule
        // both give false.
        byte[] body = rulePack == null ? null : rulePack.read(rule);
        Map<String, String> cover = body == null ? null : OptifineRules.covers(rule, body);
        if (cover == null) return false;
        // Default tiles are looked up only for a vanilla pick, and the rule's own tile list only
        // when those exist, so slot matching applies to vanilla picks alone.
        List<String> vanillaTiles = pack.isVanilla()
                ? OptifineRules.defaultCtmTiles(body, LegacyCore.platform()) : null;
        List<String> tiles = vanillaTiles == null ? null : OptifineRules.ctmTiles(rule, body);
        for (Map.Entry<String, String> entry : cover.entrySet()) {
            String path = entry.getKey();
            if (mine.contains(path) || out.containsKey(path)) continue;
            String kind = entry.getValue();
            // Position of the covered file in the rule's tile list; the third tile maps to
            // vanillaTiles.get(2), used only if that index exists and the classpath holds the
            // file.
            int slot = tiles == null ? -1 : tiles.indexOf(path);
            byte[] bytes = null;
            if (slot >= 0 && slot < vanillaTiles.size()) bytes = OptifineRules.classpath(vanillaTiles.get(slot));
            if (bytes != null) {
                // Vanilla pick: the default tile for this slot is used as is.
            } else if (kind.equals("itemmodel")) {
                // The first item model the picked side has, starting with the item's own name.
                byte[] model = null;
                List<String> models = new ArrayList<>(scan.classifier.index().itemModelsOf(obj.name));
                // The item's own name is tried before the model names from the index.
                models.add(0, obj.name);
                for (String name : models) {
                    model = current(scan, pack, "models/item/" + name + ".json", out);
                    if (model != null) break;
                }
                if (model != null) out.put(path, model);
                // continue skips the sidecar write below, so a model never gets one, and a model
                // found nowhere leaves the path unwritten.
                continue;
            } else if (kind.equals("clear")) {
                bytes = transparentPng();
            } else if (kind.equals("glint")) {
                bytes = scan.vanilla.read("textures/misc/enchanted_item_glint.png");
            } else if (kind.startsWith("texture:")) {
                // "texture:<path>" names the replacement directly, relative to assets/minecraft/.
                bytes = current(scan, pack, kind.substring("texture:".length()), out);
            } else {
                // The first of the object's textures the picked side has.
                for (String tex : scan.classifier.index().texturesOf(obj.key, obj.name)) {
                    bytes = current(scan, pack, tex, out);
                    if (bytes != null) break;
                }
            }
            if (bytes != null) {
                out.put(path, bytes);
                // Each replaced texture also gets an empty sidecar at path + ".mcmeta".
                out.put(path + ".mcmeta", EMPTY_MCMETA);
            }
        }
        return true;
    }

    /**
     * The bytes the output holds for this path: what is already written, else the picked pack's
     * copy, else the vanilla file.
     */
    private static byte[] current(Scan scan, PackSource pack, String path, Map<String, byte[]> out) {
        // Earlier writes come first, so a cover reuses what this build already chose for that
        // path.
        if (out.containsKey(path)) return out.get(path);
        // A vanilla pick reads straight from scan.vanilla.
        byte[] bytes = pack.isVanilla() ? null : pack.read(path);
        return bytes != null ? bytes : scan.vanilla.read(path);
    }

    /**
     * Cached bytes for transparentPng, shared by every build.
     */
    private static byte[] transparent;

    /** A fully transparent 16x16 PNG, built once. */
    private static byte[] transparentPng() {
        if (transparent == null) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "png", out);
                transparent = out.toByteArray();
            } catch (IOException e) {
                // On encoding failure an empty array is cached, so the attempt is not repeated.
                transparent = new byte[0];
            }
        }
        return transparent;
    }

    private static boolean isOptifine(String path) {
        return path.startsWith("optifine/") || path.startsWith("mcpatcher/");
    }

    /**
     * For an OptiFine random-mob variant such as "creeper2.png", the base mob's texture path;
     * null when the file is not such a variant.
     */
    private static String randomMobBase(String path) {
        if (!isOptifine(path) || !path.endsWith(".png")) return null;
        // The first folder, optifine/ or mcpatcher/, is dropped before the roots are matched.
        String rel = path.substring(path.indexOf('/') + 1);
        for (String root : new String[]{"random/entity/", "mob/"}) {
            if (!rel.startsWith(root)) continue;
            String name = rel.substring(root.length(), rel.length() - ".png".length());
            // Trailing digits are stripped: "optifine/random/entity/creeper2.png" gives name
            // "creeper2", base "creeper" and "textures/entity/creeper.png";
            // "mcpatcher/mob/pig.png" has no digits, so base equals name and null is returned.
            String base = name.replaceFirst("\\d+$", "");
            return base.equals(name) ? null : "textures/entity/" + base + ".png";
        }
        return null;
    }

    /** One file plus everything it points at. */
    private static void copy(Scan scan, PackSource pack, String path, String sourceKey,
                             Map<String, byte[]> out, Set<String> visited) {
        // visited stops cycles within one pick; the out check keeps files from earlier picks and
        // earlier copies intact.
        if (!visited.add(path) || out.containsKey(path)) return;
        byte[] bytes = pack.read(path);
        // A missing file, such as an absent .png.mcmeta, ends this branch quietly.
        if (bytes == null) return;
        out.put(path, bytes);

        for (String dep : dependencies(path, bytes)) {
            // Only follow dependencies that belong to no object or to this one.
            String owner = scan.classifier.objectOf(dep);
            // A dependency owned by a different object is not copied, so picking one object does
            // not pull in another object's files; unowned files come along.
            if (owner != null && !owner.equals(sourceKey)) continue;
            copy(scan, pack, dep, sourceKey, out, visited);
        }
    }

    /** Paths this file points at. */
    private static List<String> dependencies(String path, byte[] bytes) {
        List<String> deps = new ArrayList<>();
        if (path.endsWith(".png")) {
            // The sidecar rides next to the PNG; a missing one is simply skipped by copy.
            deps.add(path + ".mcmeta");
        } else if (path.startsWith("models/") && path.endsWith(".json")) {
            JsonElement model = ModelJson.parse(bytes);
            String parent = ModelJson.parent(model);
            // builtin/ parents have no model file in the pack, so they are not followed.
            if (parent != null && !parent.startsWith("builtin/")) {
                deps.add(ModelJson.modelPath(parent));
            }
            for (String ref : ModelJson.textures(model)) deps.add(ModelJson.texturePath(ref));
        } else if (path.startsWith("blockstates/") && path.endsWith(".json")) {
            for (String model : ModelJson.blockstateModels(ModelJson.parse(bytes)))
                deps.add(ModelJson.modelPath(model));
        }
        return deps;
    }
}
