// Stand-in for Fresco's RoundingParams (com.facebook.fresco 1.13.0 is served, but cannot run on
// this host: Fresco.initialize needs SoLoader and the app's native library folder, which
// Robolectric does not give). SimpleDraweeView draws these through a Glide transformation.
package com.facebook.drawee.generic;

public class RoundingParams {
    private float cornerRadius;
    private boolean roundAsCircle;
    private int borderColor;
    private float borderWidth;

    public static RoundingParams fromCornersRadius(float radius) {
        RoundingParams params = new RoundingParams();
        params.cornerRadius = radius;
        return params;
    }

    /** Round as a circle; this overrides the corner radius. */
    public RoundingParams setRoundAsCircle(boolean roundAsCircle) {
        this.roundAsCircle = roundAsCircle;
        return this;
    }

    /** A border of the given colour, {@code width} pixels wide, drawn inside the image's edge. */
    public RoundingParams setBorder(int color, float width) {
        borderColor = color;
        borderWidth = width;
        return this;
    }

    public boolean getRoundAsCircle() {
        return roundAsCircle;
    }

    /** The stand-in's own: the radius given to fromCornersRadius. */
    public float getCornerRadius() {
        return cornerRadius;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public float getBorderWidth() {
        return borderWidth;
    }
}
