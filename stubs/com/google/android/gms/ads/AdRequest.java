// Stand-in for the Google Mobile Ads SDK (an ad service).
package com.google.android.gms.ads;

public class AdRequest {
    /** No ad network answers here: every load ends with this code. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
