// Stand-in for play-services-ads (com.google.android.gms.ads.OnUserEarnedRewardListener), which is
// not served: no rewarded ad ever shows, so no reward is ever earned.
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
