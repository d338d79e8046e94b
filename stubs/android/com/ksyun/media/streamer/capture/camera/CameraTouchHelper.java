/*
 * Stand-in for the KSY streamer SDK (not served by any registry; a player, camera and encoder: a
 * device and renderer). The preview's touch listener for tap-to-focus and pinch zoom. With no
 * camera device there is nothing to focus or zoom, so touches are left to the view.
 */
package com.ksyun.media.streamer.capture.camera;

import android.view.MotionEvent;
import android.view.View;

import com.ksyun.media.streamer.capture.CameraCapture;

public class CameraTouchHelper implements View.OnTouchListener {

    private CameraCapture cameraCapture;
    private ICameraHintView cameraHintView;

    public void setCameraCapture(CameraCapture cameraCapture) {
        this.cameraCapture = cameraCapture;
    }

    public void setCameraHintView(ICameraHintView cameraHintView) {
        this.cameraHintView = cameraHintView;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }
}
