/*
 * Holds the constants that configure in-app purchases, ads and game services. Billing queries the
 * product ids in iabz and indexes resultz and iabz_types by the same product index.
 * IAB.IabCompleted is the hook Billing calls after a purchase completes, and its body here is
 * empty.
 */
package com.melvitor.app;

import com.melvitor.ads.Ads;

public class AppDefs {
    public static final String ADMOB_APP_ID = "YOUR_ADMOB_APP_ID";

    static final String STR_POLICY_URL = "https://policy.gamestudio.example";
    static final String STR_TERMS_URL = "https://terms.gamestudio.example";
    static final String STR_EULA_URL = "https://terms.gamestudio.example";
    static final String STR_ABOUT_TITLE = "GAME STUDIO (C)2025";
    static final String STR_GOOGLE_PLAY_URL = "https://play.google.com/store/apps/details?id=com.melvitor.flickchampions.classic";
    /**
     * The position of each id is its product index, as used by Billing.launch_flow. Billing
     * indexes resultz and iabz_types with an index that is bounded only by iabz.length, so all
     * three arrays must keep the same length and order.
     */
    static final String[] iabz = {"com.melvitor.flickchampions.classic.unlockeverything",};
    enum GPGSType { NONE, ONLY_JAVA, ONLY_CPP, MIXED_JAVA_WITH_CPP };
    /**
     * Text of the toast shown when the product at the same index completes. For example, product 0
     * shows entry 0.
     */
    static final String[] resultz =
    {
        "Unlocked all games\n and ads removed!",
    };

    public static final String UNITY_ADS_ID = "YOUR_UNITY_GAME_ID";
    public static final String[] UNITY_ADS_ZONE_INTERST = { "video" };
    public static final String[] UNITY_ADS_ZONE_REWARDS = { "rewardedVideo" };

    public static final String[] ADMOB_ADS_ZONE_INTERST = { "YOUR_ADMOB_INTERSTITIAL_UNIT_ID" };
    public static final String[] ADMOB_ADS_ZONE_REWARDS = { "ca-app-pub-3940256099942544/5224354917" };

    public static final Ads.Order ADS_PROVIDERS_ORDER = Ads.Order.UnityAds_First;
    public static final Ads.Use ADS_PROVIDERS_USE = Ads.Use.AdMobAndUnity;

    enum GPGSLogin { AutoLogin, OnDemand };
    /**
     * Billing.handle_purchase reads iabz_types[product index] to choose between acknowledging and
     * consuming the purchase.
     */
    static final int iabz_types[] = { 0,};// 0 = non-consumables (acknowledged), other = consumables (consumed)
    public static final GPGSLogin gpgs_login_type = GPGSLogin.OnDemand;

    /**
     *  IAB callback
     */
    static class IAB { static void IabCompleted(MainActivity activity, int product_index) { } }
}
