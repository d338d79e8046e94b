/*
 * Stand-in for the KSY streamer SDK (not served by any registry; a player, camera and encoder: a
 * device and renderer). Lays extra pictures (e.g. an animated watermark) over the video: each
 * input has a sink pin and a render rectangle. Nothing is composed, so frames reaching a pin are
 * dropped; the rectangles are remembered.
 */
package com.ksyun.media.streamer.filter.imgtex;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.ksyun.media.streamer.framework.SinkPin;

import java.util.HashMap;
import java.util.Map;

public class ImgTexMixer {

    private final Map<Integer, SinkPin<Bitmap>> sinkPins = new HashMap<>();
    private final Map<Integer, RectF> renderRects = new HashMap<>();
    private final Map<Integer, Float> renderAlphas = new HashMap<>();

    public synchronized SinkPin<Bitmap> getSinkPin(int index) {
        SinkPin<Bitmap> pin = sinkPins.get(index);
        if (pin == null) {
            pin = new SinkPin<Bitmap>() {
                @Override
                public void onFrameAvailable(Bitmap frame) {
                }
            };
            sinkPins.put(index, pin);
        }
        return pin;
    }

    /** Position and size as fractions of the video frame, and the input's opacity. */
    public void setRenderRect(int index, float x, float y, float w, float h, float alpha) {
        renderRects.put(index, new RectF(x, y, x + w, y + h));
        renderAlphas.put(index, alpha);
    }
}
