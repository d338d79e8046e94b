/*
 * Stand-in for the KSY streamer SDK (not served by any registry; a player, camera and encoder: a
 * device and renderer). The audio mixer: it mixes nothing and remembers each input's volume.
 */
package com.ksyun.media.streamer.filter.audio;

import java.util.HashMap;
import java.util.Map;

public class AudioMixer {

    private final Map<Integer, Float> inputVolumes = new HashMap<>();

    public void setInputVolume(int index, float volume) {
        inputVolumes.put(index, volume);
    }

    /** The volume set for an input, 1.0 when none was set. */
    public float getInputVolume(int index) {
        Float volume = inputVolumes.get(index);
        return volume != null ? volume : 1.0f;
    }
}
