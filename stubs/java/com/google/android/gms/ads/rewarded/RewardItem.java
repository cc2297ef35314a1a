// Stand-in for the AdMob SDK's RewardItem: the amount and type a test set with MobileAds.setTestReward.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {

    int getAmount();

    String getType();
}
