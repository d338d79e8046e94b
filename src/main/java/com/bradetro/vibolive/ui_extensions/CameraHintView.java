package com.bradetro.vibolive.ui_extensions;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ksyun.media.streamer.capture.camera.ICameraHintView;

/**
 * The layer over the camera preview where the streamer's focus and zoom hints appear.
 */
public class CameraHintView extends View implements ICameraHintView {

    public CameraHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void hideAll() {
        setVisibility(INVISIBLE);
    }
}
