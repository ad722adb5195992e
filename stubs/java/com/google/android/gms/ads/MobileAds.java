/*
 * Stand-in for the Google Mobile Ads API as com.melvitor.ads and com.ads call it
 * (com.google.android.gms.ads, play-services-ads-api, not served at any version): only the members
 * that AdsGoogle, AdMobBanner and com.ads.Ads call. Plain: initialize completes; InterstitialAd.load
 * and RewardedAd.load deliver an ad on the main thread once the call has returned, as the SDK does;
 * show, only on the main thread as in the SDK, runs the full-screen callbacks in order (showed,
 * impression, for a rewarded ad the reward, dismissed); AdView is a plain View that loads nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static void initialize(Context context) {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        listener.onInitializationComplete(new InitializationStatus());
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }
}
