/*
 * Stand-in for the KSY streamer SDK (not served by any registry; a player, camera and encoder: a
 * device and renderer). The microphone capture: it records nothing and remembers its volume.
 */
package com.ksyun.media.streamer.capture;

public class AudioCapture {

    private float volume = 1.0f;

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }
}
