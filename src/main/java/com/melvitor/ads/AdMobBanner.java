/*
 * Puts an AdMob banner at the bottom centre of the activity, over its existing content, and lets
 * callers load it, show or hide it, fade it and pass lifecycle events on to it. init must run
 * first, since it creates the AdView that every other method uses. init starts the SDK, builds the
 * view and leaves it hidden, so a separate call to start is needed to request an ad. Most methods
 * check adView for null and ignore exceptions, but setAlpha and getAlpha use it directly.
 */
package com.melvitor.ads;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.melvitor.app.MainActivity;
import com.melvitor.app.R;

public class AdMobBanner {
    /**
     * Stays null until init runs, and the guarded methods then do nothing.
     */
    private AdView adView;

    public void init(final MainActivity activity) {
        // Errors from starting the SDK are only logged, so the banner is still built below.
        try {
            MobileAds.initialize(activity);
            // An empty builder yields a configuration with default settings only.
            RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

            MobileAds.setRequestConfiguration(requestConfiguration);
        } catch (Exception ex) {
            Log.d("ADMOB", "initialize:" + ex.getMessage());
        }
        RelativeLayout layout = new RelativeLayout(activity);
        // The overlay spans the window, so the banner can be pinned to its bottom edge.
        layout.setLayoutParams(new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        // The ad unit id comes from the app's admob_banner string resource.
        adView.setAdUnitId(activity.getResources().getString(R.string.admob_banner));
        adView.setBackgroundColor(Color.TRANSPARENT);

        // The banner keeps its own size and is pinned to the bottom-centre of the full-window
        // overlay.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

        layout.addView(adView, lp);
        // addContentView adds the overlay on top of the activity's current content instead of
        // replacing it.
        activity.addContentView(layout, layout.getLayoutParams());

        // The banner starts hidden, and show must be called to reveal it.
        hide();
    }

    public void start() {
        if (adView != null)
            try {
                AdRequest request = new AdRequest.Builder().build();
                adView.loadAd(request);
            } catch (Exception ex) {
            }
    }

    public void show() {
        try {
            if (adView != null)
                adView.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
        }
    }

    public void setAlpha(int i) {
        // Maps a 0–255 value to the view's 0.0–1.0 alpha and clamps values outside that range: 51
        // gives 0.2, 300 gives 1.0 and -5 gives 0.0.
        adView.setAlpha(Math.max(Math.min(i / 255.0f, 1.0f), 0.0f));
    }

    public int getAlpha() {
        // Reverses setAlpha, but the cast drops the fraction instead of rounding.
        return (int) (adView.getAlpha() * 255.0f);
    }

    public void hide() {
        try {
            // INVISIBLE keeps the banner's layout space, unlike GONE.
            if (adView != null)
                adView.setVisibility(View.INVISIBLE);
        } catch (Exception ex) {

        }
    }

    public void pause() {
        try {
            if (adView != null)
                adView.pause();
        } catch (Exception ex) {
        }
    }

    public void resume() {
        try {
            if (adView != null)
                adView.resume();
        } catch (Exception ex) {
        }
    }

    public void destroy() {
        try {
            if (adView != null)
                adView.destroy();
        } catch (Exception ex) {

        }
    }
}
