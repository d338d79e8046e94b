/*
 * Stand-in for the KSY streamer SDK (not served by any registry; a player, camera and encoder: a
 * device and renderer). The camera: no device is opened, so its parameters are only those
 * that were set (null until then).
 */
package com.ksyun.media.streamer.capture;

import android.hardware.Camera;

public class CameraCapture {

    private Camera.Parameters parameters;

    public Camera.Parameters getCameraParameters() {
        return parameters;
    }

    public void setCameraParameters(Camera.Parameters parameters) {
        this.parameters = parameters;
    }
}
