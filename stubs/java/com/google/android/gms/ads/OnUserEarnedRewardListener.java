// Stand-in for the AdMob SDK's OnUserEarnedRewardListener: told the reward of a filled rewarded ad.
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {

    void onUserEarnedReward(RewardItem rewardItem);
}
