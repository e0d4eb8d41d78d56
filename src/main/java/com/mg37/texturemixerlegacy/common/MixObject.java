/*
 * Groups, for one category-qualified key, the file paths each pack contributes, kept per pack in
 * the order packs first added files. The key, category and name are fixed at construction and add
 * builds the map. packs, winner and isConflict all read the same first-add order.
 */
package com.mg37.texturemixerlegacy.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A mixable asset: the files each pack provides for one key.
 */
public final class MixObject
{
    /** Category-qualified key, see {@link Category#key(String)}. */
    public final String key;
    public final Category category;
    /** Display name, without the category prefix. */
    public final String name;

    /** pack id -> the files it provides for this object, in priority order. */
    private final Map<String, List<String>> files = new LinkedHashMap<>();

    MixObject(String key)
    {
        this.key = key;
        this.category = Category.of(key);
        this.name = Category.nameOf(key);
    }

    /**
     * A pack's position is set by its first add. Later adds only append paths to its list, so a
     * pack never moves to the end.
     */
    void add(String pack, String path)
    {
        List<String> paths = files.get(pack);

        if (paths == null)
        {
            paths = new ArrayList<>();
            files.put(pack, paths);
        }

        paths.add(path);
    }

    /** Packs providing this object, in priority order. */
    public List<String> packs()
    {
        return new ArrayList<>(this.files.keySet());
    }

    /** The pack that wins by default -- the last added. */
    public String winner()
    {
        String winner = null;

        // Walks the whole key set to reach the last entry, and gives null when no pack has added
        // files.
        for (String pack : this.files.keySet())
        {
            winner = pack;
        }

        return winner;
    }

    public boolean isConflict()
    {
        return this.files.size() > 1;
    }

    /** The files one pack provides for this object. */
    public List<String> files(String pack)
    {
        List<String> paths = this.files.get(pack);

        return paths == null ? Collections.emptyList() : Collections.unmodifiableList(paths);
    }

    Map<String, List<String>> allFiles()
    {
        return this.files;
    }
}
