/*
 * Closes the remove-watermark dialog when the rewarded ad's full-screen content is dismissed
 * without a reward; after a reward, UserEarnedRewardListener has already closed it.
 */
package com.fenvaro.hdcamera.activity;

import com.google.android.gms.ads.FullScreenContentCallback;

class AdDismissCallback extends FullScreenContentCallback {
    final  RewardAdLoadCallback callback;

    AdDismissCallback(RewardAdLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        super.onAdDismissedFullScreenContent();
        if (!callback.rewardEarned) {
            callback.clickListener.activity.adDialog.dismiss();
        }

    }
}
