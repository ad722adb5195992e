/*
 * Keeps one interstitial and one rewarded AdMob ad ready in two static slots, shared by every
 * caller. init starts the SDK and loads both types; load fills a slot when the ad arrives and
 * empties it on failure. isAvail only reads the slots. showZone takes the ad out of its slot
 * before showing it, and the close or show-failure callback reports to MainActivity and loads the
 * same type again, so the slots refill only after a show.
 */
package com.ads;

import android.content.Context;

import com.app.MainActivity;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * AdMob ads for MainActivity: type 0 interstitial, 1 rewarded. One ad of each type is kept loaded;
 * a shown ad reports MainActivity.nativeAdShown(type) once it closes, and the next one loads. A
 * rewarded view reports nativeAdRewarded() first. A show with nothing to show reports -1 and, for
 * type 0 or 1, loads that type again. Shows run on the UI thread, as AdMob requires.
 */
public class Ads {
    /**
     * Ad unit ids per type: index 0 uses the interstitial one, index 1 the rewarded one.
     */
    private static final String ADMOB_INTERSTITIAL = "ca-app-pub-3940256099942544/1033173712";
    private static final String ADMOB_REWARDED = "ca-app-pub-3940256099942544/5224354917";

    /**
     * Null means nothing is loaded yet, the last load failed, or showZone has already taken the
     * ad.
     */
    private static InterstitialAd interstitialAd;
    private static RewardedAd rewardedAd;

    public static void init(MainActivity activity) {
        final Context context = activity.getApplicationContext();
        // Both loads wait for the SDK's initialisation callback, so isAvail stays false for both
        // types until it fires.
        MobileAds.initialize(activity, status -> {
            load(context, 0);
            load(context, 1);
        });
    }

    /**
     * Any type other than 0 takes the rewarded branch, which is why callers guard the type before
     * calling this.
     */
    private static void load(Context context, int type) {
        AdRequest request = new AdRequest.Builder().build();
        if (type == 0) {
            InterstitialAd.load(context, ADMOB_INTERSTITIAL, request, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd ad) { interstitialAd = ad; }

                @Override
                public void onAdFailedToLoad(LoadAdError error) { interstitialAd = null; }
            });
        } else {
            RewardedAd.load(context, ADMOB_REWARDED, request, new RewardedAdLoadCallback() {
                @Override
                public void onAdLoaded(RewardedAd ad) { rewardedAd = ad; }

                @Override
                public void onAdFailedToLoad(LoadAdError error) { rewardedAd = null; }
            });
        }
    }

    public static boolean isAvail(MainActivity activity, int type) {
        // Type 0 checks the interstitial slot and type 1 the rewarded slot; any other type, for
        // example 2, yields false.
        return type == 0 ? interstitialAd != null : type == 1 && rewardedAd != null;
    }

    public static void showZone(final MainActivity activity, final int type) {
        final Context context = activity.getApplicationContext();
        // Both ad types share this callback: a dismissal reports the shown type, a failure to show
        // reports -1, and either one reloads that type.
        FullScreenContentCallback reportClose = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                MainActivity.nativeAdShown(type);
                load(context, type);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                MainActivity.nativeAdShown(-1);
                load(context, type);
            }
        };
        // The slot is read and cleared inside this runnable, so the check and the show happen
        // together on the UI thread.
        activity.runOnUiThread(() -> {
            if (type == 0 && interstitialAd != null) {
                InterstitialAd ad = interstitialAd;
                // The slot is emptied before show, so a second showZone while this ad is on screen
                // finds nothing and reports -1 instead of showing the same ad again.
                interstitialAd = null;
                ad.setFullScreenContentCallback(reportClose);
                ad.show(activity);
            } else if (type == 1 && rewardedAd != null) {
                RewardedAd ad = rewardedAd;
                rewardedAd = null;
                ad.setFullScreenContentCallback(reportClose);
                ad.show(activity, rewardItem -> MainActivity.nativeAdRewarded());
            } else {
                MainActivity.nativeAdShown(-1);
                // An unknown type, for example 5, still reports -1 but loads nothing, since load
                // would treat it as rewarded.
                if (type == 0 || type == 1) load(context, type);
            }
        });
    }

    /**
     * The three lifecycle hooks do nothing; the slots and any loaded ads survive pause and
     * destroy.
     */
    public static void onPause(MainActivity activity) { }

    public static void onResume(MainActivity activity) { }

    public static void onDestroy(MainActivity activity) { }
}
