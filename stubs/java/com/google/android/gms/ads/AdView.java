/* Stand-in for the Google Mobile Ads API (com.google.android.gms.ads, not served at any version): see MobileAds. */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** A plain View that loads nothing. */
public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize size) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
