/*
 * Stand-in for the KSY streamer SDK (not served by any registry; a player, camera and encoder: a
 * device and renderer). Keeps the filters applied to the video: none until one is set. Filters
 * never fail here, so the error listener is only remembered.
 */
package com.ksyun.media.streamer.filter.imgtex;

import com.ksyun.media.streamer.util.gles.GLRender;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImgTexFilterMgt {

    private final List<ImgFilterBase> filters = new ArrayList<>();
    private ImgFilterBase.OnErrorListener onErrorListener;

    /** Replaces the current filters with one filter of the given type. */
    public void setFilter(GLRender glRender, int type) {
        filters.clear();
        filters.add(new ImgTexFilterBase(glRender, type));
    }

    public List<ImgFilterBase> getFilter() {
        return Collections.unmodifiableList(new ArrayList<>(filters));
    }

    public void setOnErrorListener(ImgFilterBase.OnErrorListener listener) {
        onErrorListener = listener;
    }
}
