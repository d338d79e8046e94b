/*
 * Stand-in for the KSY streamer SDK (not served by any registry; a player, camera and encoder: a
 * device and renderer). A video filter with its beauty (skin smoothing) strength; nothing is
 * drawn, the strength is only remembered.
 */
package com.ksyun.media.streamer.filter.imgtex;

public abstract class ImgFilterBase {

    private float grindRatio;

    public interface OnErrorListener {
        void onError(ImgTexFilterBase filter, int errno);
    }

    /** Smoothing strength, 0 to 1. */
    public void setGrindRatio(float ratio) {
        grindRatio = ratio;
    }

    public float getGrindRatio() {
        return grindRatio;
    }
}
