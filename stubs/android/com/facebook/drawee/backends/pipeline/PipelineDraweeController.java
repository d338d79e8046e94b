// Stand-in for Fresco's pipeline controller (com.facebook.fresco 1.13.0 is served, but cannot run
// on this host: Fresco.initialize needs SoLoader and the app's native library folder, which
// Robolectric does not give). Carries the URI that SimpleDraweeView.setController loads.
package com.facebook.drawee.backends.pipeline;

import android.net.Uri;

import com.facebook.drawee.interfaces.DraweeController;

public final class PipelineDraweeController implements DraweeController {
    private final Uri uri;

    PipelineDraweeController(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
