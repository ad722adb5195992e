/*
 * Sends ad requests to AdMob, Unity Ads or both, depending on which providers init turned on. init
 * starts the chosen SDKs and records them in two static flags. isAvail and showZone read those
 * flags and try the providers in the order set by AppDefs.ADS_PROVIDERS_ORDER, and the first one
 * with a ready ad wins. Lifecycle events go only to AdsGoogle.
 */
package com.melvitor.ads;

import com.melvitor.app.AppDefs;
import com.melvitor.app.MainActivity;

public class Ads {

    public enum Order {
        UnityAds_First,
        AdMob_First
    }

    /**
     * With None, init starts nothing, so isAvail always returns false and showZone does nothing.
     */
    public enum Use {
        None,
        AdMob,
        AdUnity,
        AdMobAndUnity
    }

    /**
     * Only init sets these flags and nothing clears them, so calling init again can add a provider
     * but never remove one.
     */
    static boolean use_admob = false;
    static boolean use_unity = false;

    public static void init(MainActivity activity, Use use) {
        if (use == Use.AdMob) {
            AdsGoogle.init(activity);
            use_admob = true;
        } else if (use == Use.AdUnity) {
            AdsUnity.init(activity);
            use_unity = true;
        } else if (use == Use.AdMobAndUnity) {
            AdsGoogle.init(activity);
            use_admob = true;

            AdsUnity.init(activity);
            use_unity = true;
        }
    }

    /**
     * zone matters only to Unity, because AdMob uses its first configured unit. Example: with
     * AdMob_First and both providers on, if no AdMob interstitial is loaded but Unity zone 2 is
     * ready, this returns true.
     */
    public static boolean isAvail(MainActivity activity, int type, int zone) {
        if (AppDefs.ADS_PROVIDERS_ORDER == Order.UnityAds_First) {
            // first try unity
            if (use_unity && AdsUnity.isAvail(type, zone))
                return true;

            if (use_admob && AdsGoogle.isAvail(activity, type))
                return true;
        } else if (AppDefs.ADS_PROVIDERS_ORDER == Order.AdMob_First) {
            if (use_admob && AdsGoogle.isAvail(activity, type))
                return true;
            if (use_unity && AdsUnity.isAvail(type, zone))
                return true;
        }

        return false;
    }

    /**
     * Uses the same order as isAvail. If no provider is ready it returns without showing anything
     * and without notifying MainActivity.
     */
    public static void showZone(MainActivity activity, int type, int zone) {
        if (AppDefs.ADS_PROVIDERS_ORDER == Order.UnityAds_First) {
            // first try unity
            if (use_unity && AdsUnity.isAvail(type, zone)) {
                AdsUnity.showZone(activity, type, zone);
                return;
            }

            if (use_admob && AdsGoogle.isAvail(activity, type)) {
                AdsGoogle.showZone(activity, type);
                return;
            }
        } else if (AppDefs.ADS_PROVIDERS_ORDER == Order.AdMob_First) {
            if (use_admob && AdsGoogle.isAvail(activity, type)) {
                AdsGoogle.showZone(activity, type);
                return;
            }
            if (use_unity && AdsUnity.isAvail(type, zone)) {
                AdsUnity.showZone(activity, type, zone);
                return;
            }
        }
    }

    /**
     * Lifecycle events are passed only to AdsGoogle, never to AdsUnity.
     */
    public static void onPause(MainActivity activity) {
        AdsGoogle.onPause(activity);
    }

    public static void onResume(MainActivity activity) {
        AdsGoogle.onResume(activity);
    }

    public static void onDestroy(MainActivity activity) {
        AdsGoogle.onDestroy(activity);

    }
}
