/*
 * Stand-in for the KSY streamer SDK (not served by any registry; a player, camera and encoder: a
 * device and renderer). Captures a view into the stream; with no encoder nothing is captured,
 * so stopping has nothing to let go of.
 */
package com.ksyun.media.streamer.capture;

public class ViewCapture {

    public void stop() {
    }
}
