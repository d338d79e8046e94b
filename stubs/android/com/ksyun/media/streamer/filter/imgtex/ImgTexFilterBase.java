/*
 * Stand-in for the KSY streamer SDK (not served by any registry; a player, camera and encoder: a
 * device and renderer). A filter on the renderer's frames, of the type it was chosen by.
 */
package com.ksyun.media.streamer.filter.imgtex;

import com.ksyun.media.streamer.util.gles.GLRender;

public class ImgTexFilterBase extends ImgFilterBase {

    private final GLRender glRender;
    private final int type;

    public ImgTexFilterBase(GLRender glRender, int type) {
        this.glRender = glRender;
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
