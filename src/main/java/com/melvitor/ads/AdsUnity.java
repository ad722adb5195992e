/*
 * Manages the Unity Ads interstitial and rewarded placements listed in AppDefs, keeping a ready
 * flag for each placement in two boolean arrays that use the same indexes as those lists. init
 * sizes the arrays and starts the SDK, and the init listener then loads every placement. The load
 * listener marks the matching indexes as ready. showZone shows a placement by its index. The show
 * listener clears the ready flag, reloads that placement and reports the result through
 * MainActivity.nativeAdShown, and each completion ends with (-1,-1).
 */
package com.melvitor.ads;

import android.util.Log;

import com.melvitor.app.AppDefs;
import com.melvitor.app.MainActivity;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

public class AdsUnity {
    /**
     * Index i belongs to AppDefs.UNITY_ADS_ZONE_INTERST[i]. init replaces both arrays with new
     * all-false ones.
     */
    private static boolean[] adsIntersReady;
    private static boolean[] adsRewardReady;

    /**
     * One shared listener of each kind serves every placement.
     */
    private static final UnityAdsInitListener unityAdsInitListener = new UnityAdsInitListener();
    private static final UnityAdsLoadListener unityAdsLoadListener = new UnityAdsLoadListener();
    private static final UnityAdsShowListener unityAdsShowListener = new UnityAdsShowListener();

    static class UnityAdsInitListener implements IUnityAdsInitializationListener {
        @Override
        public void onInitializationComplete() {
            AdsUnity.loadAds(true, true);
        }

        /**
         * An initialization failure is ignored, so every ready flag stays false and isAvail
         * returns false.
         */
        @Override
        public void onInitializationFailed(UnityAds.UnityAdsInitializationError unityAdsInitializationError, String s) {
        }
    }

    static class UnityAdsLoadListener implements IUnityAdsLoadListener {
        @Override
        public void onUnityAdsAdLoaded(String placementId) {
            // Both lists are checked on their own, so a placement id found in both marks both
            // flags.
            int zone = AdsUnity.findZoneInters(placementId);
            if (zone >= 0) {
                AdsUnity.adsIntersReady[zone] = true;

            }
            zone = AdsUnity.findZoneReward(placementId);
            if (zone >= 0) {
                AdsUnity.adsRewardReady[zone] = true;

            }
        }

        @Override
        public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
            // A failed load is only logged. The flag keeps its old value, and no retry starts
            // here.
            Log.e("UnityAds", "Unity Ads failed to load ad for " + placementId + " with error: [" + error + "] " + message);
        }
    }

    static class UnityAdsShowListener implements IUnityAdsShowListener {
        @Override
        public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
            Log.e("UnityAds", "Unity Ads failed to show ad for " + placementId + " with error: [" + error + "] " + message);
            // A failed show only reports (-1,-1). It does not clear the ready flag or reload the
            // placement.
            MainActivity.nativeAdShown(-1, -1);


        }


        @Override
        public void onUnityAdsShowStart(String placementId) {
            Log.v("UnityAds", "onUnityAdsShowStart: " + placementId);
        }

        @Override
        public void onUnityAdsShowClick(String placementId) {
            Log.v("UnityAds", "onUnityAdsShowClick: " + placementId);
        }

        @Override
        public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
            // Interstitials are reloaded right away; rewards are granted only on a completed view
            int zone = findZoneInters(placementId);
            if (zone >= 0) {
                AdsUnity.adsIntersReady[zone] = false;
                AdsUnity.loadAd(placementId);
                // The interstitial list is checked first, so a placement found in both lists is
                // handled as an interstitial. Example: the placement at index 2 of the
                // interstitial list reports (0,2) here and then (-1,-1) below.
                MainActivity.nativeAdShown(0, zone);

            } else {
                zone = AdsUnity.findZoneReward(placementId);
                if (state.equals(UnityAds.UnityAdsShowCompletionState.COMPLETED)) {
                    if (zone >= 0) {
                        AdsUnity.adsRewardReady[zone] = false;
                        AdsUnity.loadAd(placementId);
                        // Example: a completed view of rewarded index 1 reports (1,1) and then
                        // (-1,-1).
                        MainActivity.nativeAdShown(1, zone);
                    }
                } else {
                    AdsUnity.adsRewardReady[zone] = false;
                    AdsUnity.loadAd(placementId);
                }
            }
            // Every completion, of either kind, ends with this report.
            MainActivity.nativeAdShown(-1, -1);
        }
    }


    public static void init(MainActivity activity) {

        // New arrays start all false, so a re-init started by showZone drops every earlier ready
        // flag until the loads come back.
        adsIntersReady = new boolean[AppDefs.UNITY_ADS_ZONE_INTERST.length];
        adsRewardReady = new boolean[AppDefs.UNITY_ADS_ZONE_REWARDS.length];

        String gameId = "YOUR_UNITY_GAME_ID";

        // Set test mode
        boolean testMode = false;
        // Initialize the SDK
        UnityAds.initialize(activity.getContext(), gameId, testMode, unityAdsInitListener);
    }

    /**
     * Requests every placement of the chosen kinds. Results arrive through unityAdsLoadListener,
     * which sets the ready flags.
     */
    public static void loadAds(boolean inters, boolean rewards) {
        if (inters) {
            // Load each ad
            for (int i = 0; i < AppDefs.UNITY_ADS_ZONE_INTERST.length; i++) {
                UnityAds.load(AppDefs.UNITY_ADS_ZONE_INTERST[i], unityAdsLoadListener);
            }
        }
        if (rewards) {
            for (int i = 0; i < AppDefs.UNITY_ADS_ZONE_REWARDS.length; i++) {
                UnityAds.load(AppDefs.UNITY_ADS_ZONE_REWARDS[i], unityAdsLoadListener);
            }
        }
    }

    public static void loadAd(String zone) {
        UnityAds.load(zone, unityAdsLoadListener);
    }

    /**
     * Returns the last matching index, whereas findZoneReward returns the first. Both return -1 when
     * there is no match.
     */
    private static int findZoneInters(String zone) {
        int r = -1;
        for (int i = 0; i < AppDefs.UNITY_ADS_ZONE_INTERST.length; i++) {
            if (AppDefs.UNITY_ADS_ZONE_INTERST[i].equals(zone))
                r = i;
        }
        return r;
    }

    private static int findZoneReward(String zone) {
        for (int i = 0; i < AppDefs.UNITY_ADS_ZONE_REWARDS.length; i++) {
            if (AppDefs.UNITY_ADS_ZONE_REWARDS[i].equals(zone)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Any type other than 0 is treated as rewarded, and an index outside the list returns false.
     * Example: type 5 with zone 0 reads adsRewardReady[0].
     */
    public static boolean isAvail(int type, int zone_n) {
        if (type == 0) {
            if (zone_n >= 0 && zone_n < AppDefs.UNITY_ADS_ZONE_INTERST.length)
                return adsIntersReady[zone_n];
        } else {
            if (zone_n >= 0 && zone_n < AppDefs.UNITY_ADS_ZONE_REWARDS.length)
                return adsRewardReady[zone_n];
        }
        return false;
    }

    /**
     * No readiness or range check is made here. Ads.showZone only calls this after isAvail has
     * returned true.
     */
    public static void showZone(MainActivity activity, int type, int zone_n) {

        if(UnityAds.isInitialized()) {
            if (type == 0)
                UnityAds.show(activity, AppDefs.UNITY_ADS_ZONE_INTERST[zone_n], unityAdsShowListener);
            else
                UnityAds.show(activity, AppDefs.UNITY_ADS_ZONE_REWARDS[zone_n], unityAdsShowListener);
        } else {
            // If the SDK is not ready, it is started again instead of showing an ad, and this call
            // reports nothing to the native side.
            AdsUnity.init(activity);
        }

    }


    /**
     * These hooks have empty bodies, and Ads does not call them.
     */
    public static void onDestroy(MainActivity activity) {
    }

    public static void onResume(MainActivity activity) {
    }

    public static void onPause(MainActivity activity) {
    }

}
