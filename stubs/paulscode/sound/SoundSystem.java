/*
 * Stand-in for paulscode's SoundSystem. There is no audio device: a source asked to play is kept,
 * with the URL it plays, as playing until it is stopped.
 */
package paulscode.sound;

import java.net.URL;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class SoundSystem {
    private final Map<String, URL> playing = new LinkedHashMap<>();
    private int next;

    public String quickPlay(boolean priority, URL url, String identifier, boolean toLoop,
                            float x, float y, float z, int attModel, float distOrRoll) {
        String source = "Source_" + next++;
        playing.put(source, url);
        return source;
    }

    public void stop(String source) {
        playing.remove(source);
    }

    public void removeSource(String source) {
        playing.remove(source);
    }

    public void unloadSound(String identifier) {
    }

    public boolean playing(String source) {
        return playing.containsKey(source);
    }

    /** What is playing now: source name to URL. */
    public Map<String, URL> sources() {
        return Collections.unmodifiableMap(playing);
    }
}
