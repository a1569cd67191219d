// Stand-in for play-services-ads (com.google.android.gms.ads.rewarded.RewardedAd), which is not
// served: a loaded rewarded ad. No ad ever loads, so no instance is ever made.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public abstract class RewardedAd {
    public abstract void show(Activity activity, OnUserEarnedRewardListener listener);

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);
}
