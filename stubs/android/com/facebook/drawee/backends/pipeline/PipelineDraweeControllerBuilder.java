// Stand-in for Fresco's controller builder (com.facebook.fresco 1.13.0 is served, but cannot run
// on this host: Fresco.initialize needs SoLoader and the app's native library folder, which
// Robolectric does not give). Collects the URI for SimpleDraweeView.
package com.facebook.drawee.backends.pipeline;

import android.net.Uri;

import com.facebook.drawee.interfaces.DraweeController;

public class PipelineDraweeControllerBuilder {
    private Uri uri;

    PipelineDraweeControllerBuilder() {
    }

    public PipelineDraweeControllerBuilder setUri(String uriString) {
        uri = uriString == null ? null : Uri.parse(uriString);
        return this;
    }

    /** Glide plays animated images anyway. */
    public PipelineDraweeControllerBuilder setAutoPlayAnimations(boolean autoPlayAnimations) {
        return this;
    }

    public DraweeController build() {
        return new PipelineDraweeController(uri);
    }
}
