/*
 * Loads and shows AdMob interstitial and rewarded ads and keeps at most one loaded ad of each kind
 * in static fields. init stores the activity and starts the SDK. When the SDK is ready, its
 * listener calls loadAds for both kinds, using only the first unit id in each AppDefs array. Each
 * load callback stores the ad and attaches a shared full-screen callback, which reports events
 * through MainActivity.nativeAdShown and starts reloads. isAvail checks the stored ad. showZone
 * shows it on the UI thread, or, if none is loaded, reports (-1,-1) and starts a new load.
 */
package com.melvitor.ads;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;
import com.melvitor.app.AppDefs;
import com.melvitor.app.MainActivity;

public class AdsGoogle {
    private static String TAG = "AdMob";
    /**
     * Set by init. loadAds calls getContext on it, so init must run before any load.
     */
    private static MainActivity activity_ref;

    private static final String ADMOB_APP_ID_TEST = "ca-app-pub-3940256099942544~3347511713"; // aplikacja demo
    private static final String ADMOB_REWARDEDVIDEO_TEST = "ca-app-pub-3940256099942544/5224354917"; // video reklama demo
    private static final String ADMOB_INTERSTITIAL_TEST = "ca-app-pub-3940256099942544/1033173712";


    /**
     * Stays null until a load succeeds, and is cleared again when the ad is shown or fails to
     * show.
     */
    private static InterstitialAd mInterstitialAd;
    /**
     * Cleared when the ad is dismissed or fails to show, but not when it appears on screen.
     */
    private static RewardedAd mRewardedAd;


    /**
     * After the SDK is ready, both ad kinds are preloaded.
     */
    static class InitializationCompleteListener implements OnInitializationCompleteListener {
        @Override
        public void onInitializationComplete(InitializationStatus initializationStatus) {
            AdsGoogle.loadAds(true,true);
        }
    }

    static InitializationCompleteListener initializationCompleteListener = new InitializationCompleteListener();

    /**
     * Each interstitial event reports (0,0) to the native side.
     */
    static FullScreenContentCallback fullScreenContentCallbackInter = new FullScreenContentCallback() {
        @Override
        public void onAdClicked() {
            // Called when a click is recorded for an ad.
            Log.d(TAG, "Ad was clicked.");
            MainActivity.nativeAdShown(0,0);

        }

        @Override
        public void onAdDismissedFullScreenContent() {
            // Called when ad is dismissed.
            Log.d(TAG, "Ad dismissed fullscreen content.");
            MainActivity.nativeAdShown(0,0);
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            // Called when ad fails to show.
            Log.e(TAG, "Ad failed to show fullscreen content.");
            // Clearing the field makes isAvail return false, so the next showZone call starts a
            // reload instead of showing a spent ad.
            mInterstitialAd = null;
            MainActivity.nativeAdShown(0,0);
        }

        @Override
        public void onAdImpression() {
            // Called when an impression is recorded for an ad.
            Log.d(TAG, "Ad recorded an impression.");
            MainActivity.nativeAdShown(0,0);
        }

        @Override
        public void onAdShowedFullScreenContent() {
            // Called when ad is shown.
            Log.d(TAG, "Ad showed fullscreen content.");
            MainActivity.nativeAdShown(0,0);
            // A shown interstitial is spent; a new load starts as soon as it is on screen.
            mInterstitialAd = null;
            AdsGoogle.loadAds(true,false);
        }
    };

    /**
     * Every rewarded event except the show itself reports (-1,-1). The reward is reported
     * separately by the listener passed in showZone.
     */
    static FullScreenContentCallback fullScreenContentCallbackReward = new FullScreenContentCallback() {
        @Override
        public void onAdClicked() {
            // Called when a click is recorded for an ad.
            Log.d(TAG, "Ad was clicked.");
            MainActivity.nativeAdShown(-1,-1);

        }

        @Override
        public void onAdDismissedFullScreenContent() {
            // Called when ad is dismissed.
            Log.d(TAG, "Ad dismissed fullscreen content.");
            // Once this is cleared, the next showZone call falls through to a reload unless a new
            // ad has been stored.
            mRewardedAd = null;
            MainActivity.nativeAdShown(-1,-1);
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            // Called when ad fails to show.
            Log.e(TAG, "Ad failed to show fullscreen content.");
            mRewardedAd = null;
            MainActivity.nativeAdShown(-1,-1);
        }

        @Override
        public void onAdImpression() {
            // Called when an impression is recorded for an ad.
            Log.d(TAG, "Ad recorded an impression.");
            MainActivity.nativeAdShown(-1,-1);
        }

        @Override
        public void onAdShowedFullScreenContent() {
            // Called when ad is shown.
            Log.d(TAG, "Ad showed fullscreen content.");
            // Starts loading the next rewarded ad while this one is on screen. Unlike the
            // interstitial path, mRewardedAd is not cleared here; dismissal clears it.
            AdsGoogle.loadAds(false,true);
        }
    };


    /**
     * The two flags pick which kinds to load. A kind is skipped when its AppDefs array is empty,
     * and only index 0 is used. Loading is asynchronous, so the fields are filled later in the
     * callbacks. A failed load is only logged, and the next attempt comes from showZone or a
     * full-screen callback.
     */
    static void loadAds(boolean inters,boolean rewarded) {
        if(inters && AppDefs.ADMOB_ADS_ZONE_INTERST.length>0) {
            AdRequest adRequest = new AdRequest.Builder().build();
            String zone = AppDefs.ADMOB_ADS_ZONE_INTERST[0];
            InterstitialAd.load(activity_ref.getContext(), zone, adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            // The mInterstitialAd reference will be null until
                            // an ad is loaded.
                            Log.d("AdMob", "loded Interst");
                            // Replaces any earlier interstitial and attaches the shared callback,
                            // so show events reach fullScreenContentCallbackInter.
                            mInterstitialAd = interstitialAd;
                            mInterstitialAd.setFullScreenContentCallback(fullScreenContentCallbackInter);
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            // Handle the error
                            Log.d("AdMob", loadAdError.toString());

                        }
                    });
        }
        if(rewarded &&  AppDefs.ADMOB_ADS_ZONE_REWARDS.length>0) {
            AdRequest adRequest = new AdRequest.Builder().build();
            String zone = AppDefs.ADMOB_ADS_ZONE_REWARDS[0];
            RewardedAd.load(activity_ref.getContext(), zone, adRequest, new RewardedAdLoadCallback() {

                @Override
                public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                    super.onAdLoaded(rewardedAd);
                    Log.d("AdMob", "loded Rewarded");
                    mRewardedAd = rewardedAd;
                    mRewardedAd.setFullScreenContentCallback(fullScreenContentCallbackReward);
                    // Every loaded rewarded ad gets server-side verification options with a fixed
                    // user id string.
                    ServerSideVerificationOptions options =  new ServerSideVerificationOptions.Builder()
                            .setUserId("userId")
                            .build();
                    mRewardedAd.setServerSideVerificationOptions(options);
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    Log.d("AdMob", loadAdError.toString());
                }
            });
        }
    }
    /**
     * MobileAds.initialize calls initializationCompleteListener when the SDK is ready, and that
     * listener starts the first loads.
     */
    public static void init(final MainActivity activity) {
        activity_ref = activity;

        MobileAds.initialize(activity, initializationCompleteListener);
    }


    /**
     * Type 0 means interstitial and 1 means rewarded. Any other type, or an empty unit array,
     * gives false. The activity parameter is not used.
     */
    public static boolean isAvail(MainActivity activity, int type) {
        if (type == 0) {
            if(AppDefs.ADMOB_ADS_ZONE_INTERST.length>0)
                return (mInterstitialAd!=null);
        } else if (type == 1) {
            if( AppDefs.ADMOB_ADS_ZONE_REWARDS.length>0 && mRewardedAd!=null)
                return true;
        }
        return false;
    }


    /**
     * These lifecycle hooks have empty bodies, so the calls that Ads forwards end here.
     */
    public static void onDestroy(MainActivity activity) {
    }

    public static void onResume(MainActivity activity) {
    }

    public static void onPause(MainActivity activity) {
    }

    /**
     * Any type other than 0 or 1 returns without notifying the native side. The actual show runs
     * through runOnUiThread, so it may happen after this method returns.
     */
    public static void showZone(final MainActivity activity, final int type) {
        if (type != 0 && type != 1)
            return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (type == 0) { // Interstitial

                    if (AdsGoogle.mInterstitialAd != null && AppDefs.ADMOB_ADS_ZONE_INTERST.length>0) {
                        mInterstitialAd.show(activity);
                    } else {
                        // With no loaded ad, the native side gets (-1,-1) right away and a new
                        // load starts, so a later call may succeed.
                        MainActivity.nativeAdShown(-1,-1);
                        AdsGoogle.loadAds(true,false);
                    }
                } else if (type == 1) { // Rewarded
                    if (AdsGoogle.mRewardedAd != null && AppDefs.ADMOB_ADS_ZONE_REWARDS.length>0) {
                        AdsGoogle.mRewardedAd.show(activity, new OnUserEarnedRewardListener() {
                            @Override
                            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                                // Handle the reward.
                                MainActivity.nativeAdShown(1,0);
                                // (-1,-1) follows the (1,0) reward report, and the dismissal
                                // callback sends (-1,-1) again.
                                MainActivity.nativeAdShown(-1,-1);
                            }
                        });
                    } else {
                        // The rewarded case works like the interstitial case: it reports (-1,-1)
                        // and reloads only the rewarded ad.
                        MainActivity.nativeAdShown(-1,-1);
                        AdsGoogle.loadAds(false,true);
                    }
                }
            }
        });
    }

}
