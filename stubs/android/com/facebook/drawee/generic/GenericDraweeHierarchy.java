// Stand-in for Fresco's GenericDraweeHierarchy (com.facebook.fresco 1.13.0 is served, but cannot
// run on this host: Fresco.initialize needs SoLoader and the app's native library folder, which
// Robolectric does not give). Holds the placeholder, failure image and rounding of one
// SimpleDraweeView, and tells the view when they change so its image is loaded again with them.
package com.facebook.drawee.generic;

public class GenericDraweeHierarchy {
    private final Runnable onChange;
    private int placeholderImageId;
    private int failureImageId;
    private RoundingParams roundingParams;

    /** The stand-in's own: {@code onChange} runs after each setter. */
    public GenericDraweeHierarchy(Runnable onChange) {
        this.onChange = onChange;
    }

    public void setPlaceholderImage(int resourceId) {
        placeholderImageId = resourceId;
        onChange.run();
    }

    public void setFailureImage(int resourceId) {
        failureImageId = resourceId;
        onChange.run();
    }

    public void setRoundingParams(RoundingParams roundingParams) {
        this.roundingParams = roundingParams;
        onChange.run();
    }

    public RoundingParams getRoundingParams() {
        return roundingParams;
    }

    /** The stand-in's own: the placeholder's resource id, 0 for none. */
    public int getPlaceholderImageId() {
        return placeholderImageId;
    }

    /** The stand-in's own: the failure image's resource id, 0 for none. */
    public int getFailureImageId() {
        return failureImageId;
    }
}
