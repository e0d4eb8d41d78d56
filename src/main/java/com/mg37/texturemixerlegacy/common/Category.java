/*
 * Groups the selection rows into fixed categories and builds row keys of the form lowercase id,
 * slash, name. For example, BLOCKS.key("grass") gives "blocks/grass". The methods of and nameOf
 * split such a key at its first slash, so a name may itself contain slashes.
 */
package com.mg37.texturemixerlegacy.common;

import java.util.Locale;

/** Kategoriler, Türkçe etiketlerle. */
public enum Category {
    MOBS, BLOCKS, ITEMS, GUI, SOUNDS, PARTICLES, OPTIFINE, OTHER;

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    public String key(String name) {
        return id() + "/" + name;
    }

    /**
     * The prefix before the first slash is upper-cased to find the constant. With no slash,
     * indexOf gives -1 and substring throws; an unknown prefix makes valueOf throw.
     */
    public static Category of(String key) {
        return valueOf(key.substring(0, key.indexOf('/')).toUpperCase(Locale.ROOT));
    }

    /**
     * With no slash, indexOf gives -1, so the whole key comes back unchanged.
     */
    public static String nameOf(String key) {
        return key.substring(key.indexOf('/') + 1);
    }

    /** Türkçe arayüz etiketi. */
    public String label() {
        switch (this) {
            case MOBS:
                return "Moblar";
            case BLOCKS:
                return "Bloklar";
            case ITEMS:
                return "Itemler";
            case GUI:
                return "GUI";
            case SOUNDS:
                return "Sesler";
            case PARTICLES:
                return "Partiküller";
            case OPTIFINE:
                return "OptiFine";
            default:
                return "Diğer";
        }
    }
}
