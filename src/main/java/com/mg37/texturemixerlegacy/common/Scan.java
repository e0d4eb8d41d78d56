/*
 * Builds a read-only index of which pack supplies which files for each mixable object, then
 * answers lookups by pack id and counts conflicts. run lists each pack, sorts its paths and
 * assigns each path to an object key, letting OptiFine rule ownership override the classifier;
 * paths with no key are dropped. Objects live in a TreeMap, so they come out sorted by key.
 */
package com.mg37.texturemixerlegacy.common;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Mapping of packs to objects: which pack has files for which object. */
public final class Scan {
    public final PackSource vanilla;
    public final Classifier classifier;
    public final List<PackSource> packs;
    /** Keyed by object key. */
    public final Map<String, MixObject> objects;

    private Scan(PackSource vanilla, Classifier classifier, List<PackSource> packs, Map<String, MixObject> objects) {
        this.vanilla = vanilla;
        this.classifier = classifier;
        this.packs = packs;
        this.objects = objects;
    }

    static Scan run(PackSource vanilla, Classifier classifier, List<PackSource> packs, Platform platform) {
        Map<String, MixObject> objects = new TreeMap<>();
        for (PackSource pack : packs) {
            List<String> paths;
            try {
                paths = pack.list();
            } catch (IOException e) {
                // An unreadable pack is logged and skipped, and the scan goes on with the rest.
                platform.log("Pack okunamadı: " + pack.id + " (" + e + ")");
                continue;
            }
            // Sorting makes each object's file order independent of zip entry or directory listing
            // order.
            Collections.sort(paths); // stable order

            // OptiFine rules assign their files to objects; those assignments win.
            Map<String, String> rules = OptifineRules.owners(pack, paths, classifier, platform);
            for (String path : paths) {
                String key = rules.containsKey(path) ? rules.get(path) : classifier.objectOf(path);
                if (key == null) continue; // not part of any object
                MixObject obj = objects.get(key);
                if (obj == null) {
                    obj = new MixObject(key);
                    objects.put(key, obj);
                }
                obj.add(pack.id, path);
            }
        }
        Crosshair.addRow(objects);
        // The pack list is copied before being wrapped, so later changes to the caller's list do
        // not reach the scan.
        return new Scan(vanilla, classifier, Collections.unmodifiableList(new ArrayList<>(packs)),
                Collections.unmodifiableMap(objects));
    }

    public PackSource pack(String id) {
        // The vanilla id is answered from the vanilla field before packs is searched; an unknown
        // id gives null, which Resolver.build treats as a pick to skip.
        if (PackSource.VANILLA.equals(id)) return vanilla;
        for (PackSource pack : packs) if (pack.id.equals(id)) return pack;
        return null;
    }

    public int conflicts() {
        int n = 0;
        for (MixObject obj : objects.values()) if (obj.isConflict()) n++;
        return n;
    }
}
