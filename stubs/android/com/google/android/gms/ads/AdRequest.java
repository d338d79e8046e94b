// Stand-in for Google Mobile Ads (not served here, and an ad service): no ad is ever served.
// An ad request with no targeting.
package com.google.android.gms.ads;

public final class AdRequest {
    /** The error code for "the request was valid but no ad was there to serve". */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
