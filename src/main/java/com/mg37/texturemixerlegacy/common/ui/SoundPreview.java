/*
 * Plays one ogg preview at a time through a paulscode SoundSystem, dug out of the game's sound
 * handler by reflection. play() always calls stop() first, writes the bytes to a temp file and
 * quickPlays it under a fresh identifier. stop() stops and removes the source, unloads the
 * identifier and deletes the file. isPlaying() polls the same source. All of this state sits in
 * static fields shared by these calls, with no synchronisation.
 */
package com.mg37.texturemixerlegacy.common.ui;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import paulscode.sound.SoundSystem;

/**
 * Plays an ogg preview through the game's paulscode {@code SoundSystem},
 * found by reflection on the sound handler, via a temporary file.
 */
final class SoundPreview {
    private static SoundSystem system;
    private static String source;
    private static String identifier;
    private static File file;
    /**
     * Makes each identifier distinct: tml_preview_0.ogg, then tml_preview_1.ogg, and so on.
     */
    private static int counter;

    private SoundPreview() {
    }

    /** Replaces whatever is playing; false leaves silence, never an exception. */
    static boolean play(Object soundHandler, byte[] ogg) {
        // Runs before any check, so the previous source and temp file are released even when this
        // call then returns false.
        stop();
        SoundSystem found = find(soundHandler);
        if (found == null || ogg == null)
            return false;
        try {
            file = File.createTempFile("texturemixerlegacy", ".ogg");
            // A backstop for the temp file in case stop() never runs again.
            file.deleteOnExit();
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(ogg);
            } finally {
                out.close();
            }
            system = found;
            identifier = "tml_preview_" + counter++ + ".ogg";
            // a new identifier for each preview
            source = system.quickPlay(false, file.toURI().toURL(), identifier, false, 0, 0, 0, 0, 0);
            return source != null;
        } catch (Exception caught) {
            return false;
        }
    }

    static void stop() {
        if (system != null && source != null) {
            try {
                system.stop(source);
                system.removeSource(source);
                system.unloadSound(identifier);
            } catch (RuntimeException e) {
                // already gone
            }
        }
        // Cleared even when there was no system, so isPlaying() turns false.
        source = null;
        if (file != null) {
            file.delete();
            file = null;
        }
    }

    /** Whether the current preview is still playing. */
    static boolean isPlaying() {
        try {
            return system != null && source != null && system.playing(source);
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static SoundSystem find(Object soundHandler) {
        if (soundHandler == null)
            return null;
        // Searches two levels: the handler's own declared fields, then the declared fields of each
        // non-JDK field value. Fields inherited from superclasses are not examined.
        for (Field field : soundHandler.getClass().getDeclaredFields()) {
            Object value = get(field, soundHandler);
            if (value instanceof SoundSystem)
                return (SoundSystem) value;
            // JDK values such as strings or collections are not searched inside.
            if (value == null || value.getClass().getName().startsWith("java."))
                continue;
            for (Field inner : value.getClass().getDeclaredFields()) {
                if (!SoundSystem.class.isAssignableFrom(inner.getType()))
                    continue;
                Object system = get(inner, value);
                if (system != null)
                    return (SoundSystem) system;
            }
        }
        return null;
    }

    private static Object get(Field field, Object owner) {
        try {
            // Static and primitive fields count as having no value, as does any reflection failure
            // below.
            if (Modifier.isStatic(field.getModifiers()) || field.getType().isPrimitive())
                return null;
            field.setAccessible(true);
            return field.get(owner);
        } catch (Exception e) {
            return null;
        }
    }
}
