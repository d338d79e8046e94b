// Stand-in for Fresco's entry point (com.facebook.fresco 1.13.0 is served, but cannot run on this
// host: Fresco.initialize needs SoLoader and the app's native library folder, which Robolectric
// does not give). Images load through Glide 3 instead, so nothing has to be initialized.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipeline;

public final class Fresco {
    private static final ImagePipeline IMAGE_PIPELINE = new ImagePipeline();

    private Fresco() {
    }

    /** Nothing to set up: images load through Glide. */
    public static void initialize(Context context) {
    }

    public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
        return new PipelineDraweeControllerBuilder();
    }

    public static ImagePipeline getImagePipeline() {
        return IMAGE_PIPELINE;
    }
}
