/* Stand-in for the Google Mobile Ads API (com.google.android.gms.ads, not served at any version): see MobileAds. */
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
