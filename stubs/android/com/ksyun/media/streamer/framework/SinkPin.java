/*
 * Stand-in for the KSY streamer SDK (not served by any registry; a player, camera and encoder: a
 * device and renderer). An input pin: it takes the frames of the source pin it is connected to.
 */
package com.ksyun.media.streamer.framework;

public abstract class SinkPin<T> {

    public abstract void onFrameAvailable(T frame);

    /** Called when the source pin lets go of this sink. */
    public void onDisconnect(boolean recursive) {
    }
}
