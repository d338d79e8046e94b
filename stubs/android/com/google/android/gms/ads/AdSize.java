// Stand-in for Google Mobile Ads (not served here, and an ad service): no ad is ever served.
// The banner size the app asks for.
package com.google.android.gms.ads;

public final class AdSize {
    /** As wide as the screen, with a height that suits the screen. */
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
