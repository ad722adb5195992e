/*
 * Stand-in for the Fuse ad SDK (com.upsight.mediation, not served): the members that FCActivity
 * calls. Plain: init starts a session (sessionStartReceived); a preloaded zone becomes available;
 * a show shows and closes the ad (adWillClose), and a rewarded show, asked for with rewarded-ad
 * options as adsShowRewarded gives them, completes its reward first (rewardedAdCompleteWithObject).
 * A show of a zone that was not preloaded loads an ad for it first, as a network fills a request.
 */
package com.upsight.mediation;

import android.app.Activity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class FuseSDK {
    private static FuseSDKListener listener;
    private static final Set<String> available = new HashSet<>();

    public static void init(String appId, Activity activity, HashMap<String, String> options, FuseSDKListener sdkListener) {
        listener = sdkListener;
        available.clear();
        listener.sessionStartReceived();
    }

    public static void preloadAdForZoneID(String zoneId) {
        available.add(zoneId);
    }

    public static boolean isAdAvailableForZoneID(String zoneId) {
        return available.contains(zoneId);
    }

    public static void showAdForZoneID(String zoneId, HashMap<String, String> options) {
        available.remove(zoneId);
        listener.adDidShow(0, 0);
        if (options != null) listener.rewardedAdCompleteWithObject(new RewardedInfo());
        listener.adWillClose();
    }
}
