/*
 * Stand-in for the KSY streamer SDK (not served by any registry; a player, camera and encoder: a
 * device and renderer). A view that shows focus and zoom hints over the camera preview.
 */
package com.ksyun.media.streamer.capture.camera;

public interface ICameraHintView {

    /** Hides every hint shown. */
    void hideAll();
}
