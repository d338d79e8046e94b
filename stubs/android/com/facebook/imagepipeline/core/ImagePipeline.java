// Stand-in for Fresco's image pipeline (com.facebook.fresco 1.13.0 is served, but cannot run on
// this host: Fresco.initialize needs SoLoader and the app's native library folder, which
// Robolectric does not give). Glide 3 does the loading and cannot drop one URI from its caches, so
// each eviction gives the URI a new cache signature: its next load is fetched again.
package com.facebook.imagepipeline.core;

import android.net.Uri;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImagePipeline {
    private final Map<Uri, Integer> generations = new ConcurrentHashMap<>();

    public void evictFromMemoryCache(Uri uri) {
        evict(uri);
    }

    public void evictFromDiskCache(Uri uri) {
        evict(uri);
    }

    public void evictFromCache(Uri uri) {
        evict(uri);
    }

    /** The stand-in's own: the cache signature SimpleDraweeView gives Glide for this URI. */
    public String cacheSignature(Uri uri) {
        Integer generation = generations.get(uri);
        return String.valueOf(generation == null ? 0 : generation);
    }

    private void evict(Uri uri) {
        if (uri != null) {
            generations.merge(uri, 1, Integer::sum);
        }
    }
}
