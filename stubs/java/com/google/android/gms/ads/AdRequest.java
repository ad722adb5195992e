/* Stand-in for the Google Mobile Ads API (com.google.android.gms.ads, not served at any version): see MobileAds. */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
