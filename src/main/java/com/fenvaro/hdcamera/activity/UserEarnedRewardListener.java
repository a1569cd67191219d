/*
 * Applies the reward. The remove-watermark dialog closes, and the watermark is dropped from this
 * photo and, through a stored preference, from later previews.
 */
package com.fenvaro.hdcamera.activity;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvaro.hdcamera.CameraPreferences;
import app.cutout.file.ImageFileUtils;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

class UserEarnedRewardListener implements OnUserEarnedRewardListener {
    final RewardAdLoadCallback callback;

    UserEarnedRewardListener(RewardAdLoadCallback callback) {
        this.callback = callback;
    }
    @Override
    public void onUserEarnedReward(RewardItem rewardItem) {
        // Set before the dismiss, so AdDismissCallback, which runs when the ad closes, does not
        // dismiss the dialog a second time.
        callback.rewardEarned = true;
        callback.clickListener.activity.adDialog.dismiss();
        // Resets the overlay view to 30 dp square with a 30 dp left margin, then hides it.
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) callback.clickListener.activity.watermarkImage.getLayoutParams();
        lp.height = ImageFileUtils.dpToPx(callback.clickListener.activity, 30);
        lp.width = ImageFileUtils.dpToPx(callback.clickListener.activity, 30);
        lp.bottomMargin = ImageFileUtils.dpToPx(callback.clickListener.activity, (int) callback.clickListener.activity.density * 8);
        lp.leftMargin = ImageFileUtils.dpToPx(callback.clickListener.activity, 30);
        callback.clickListener.activity.watermarkImage.setLayoutParams(lp);
        // Pointing watermarkedBitmap at the original makes save, share and edit write the photo
        // without a watermark.
        callback.clickListener.activity.watermarkedBitmap = callback.clickListener.activity.originalBitmap;
        callback.clickListener.activity.watermarkImage.setVisibility(View.INVISIBLE);
        callback.clickListener.activity.addWatermarkLayout.setVisibility(View.GONE);
        // restoreWatermarkSelection reads this key on the next onCreate and hides the
        // add-watermark layout.
        CameraPreferences.getInstance(callback.clickListener.activity).putBoolean2("key_remove_water_mar", true);

    }

}
