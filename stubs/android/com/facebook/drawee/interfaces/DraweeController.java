// Stand-in for Fresco's DraweeController (com.facebook.fresco 1.13.0 is served, but cannot run on
// this host: Fresco.initialize needs SoLoader and the app's native library folder, which
// Robolectric does not give). The app only passes controllers from the builder to the view.
package com.facebook.drawee.interfaces;

public interface DraweeController {
}
