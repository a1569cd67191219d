/*
 * Receives the rewarded-ad load result. On failure it shows a toast and closes the dialog; on
 * success it shows the ad and attaches the dismiss callback. rewardEarned is shared with the
 * reward and dismiss listeners.
 */
package com.fenvaro.hdcamera.activity;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;

import net.fenvaro.android.xmlparser.ads.RewardedAdLoader;

import sweet.selfie.beauty.camera.R;

class RewardAdLoadCallback implements RewardedAdLoader.LoadCallback {

    final RewardAdClickListener clickListener;
    boolean rewardEarned = false;
    RewardAdLoadCallback(RewardAdClickListener listener) {
        this.clickListener = listener;
    }
    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        Toast.makeText(clickListener.activity.getApplicationContext(), R.string.fenvaro_fail_to_load, Toast.LENGTH_SHORT).show();
        clickListener.activity.adDialog.dismiss();
    }

    @Override
    public void onAdLoaded(RewardedAd rewardAd) {
        Log.e("prewViewActivity","onRewardedAdLoaded  visibility="+clickListener.activity.adDialog.isShowing()+"  mAdDialogState="+clickListener.activity.adDialogState);
        // The ad is shown only while the dialog is still open and in loading state 1, so an ad
        // that arrives after the user left is not shown. The reward listener gets this callback so
        // it can set rewardEarned.
        if (rewardAd != null && clickListener.activity.adDialog.isShowing() && clickListener.activity.adDialogState == 1) {
             rewardAd.show((Activity) clickListener.activityRef.get(),new UserEarnedRewardListener(this));
        }
        rewardAd.setFullScreenContentCallback(new AdDismissCallback(this));
    }
}
