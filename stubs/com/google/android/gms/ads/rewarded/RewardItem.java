// Stand-in for play-services-ads (com.google.android.gms.ads.rewarded.RewardItem), which is not
// served: the reward of a rewarded ad, never handed out here.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
