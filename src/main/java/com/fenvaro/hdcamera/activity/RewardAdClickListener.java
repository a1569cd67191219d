/*
 * Handles a tap on the dialog's watch-ad area by switching the dialog to a loading state and
 * starting a rewarded-ad load. It keeps the dialog views and the activity so RewardAdLoadCallback
 * and the listeners after it can reach adDialog, adDialogState and the watermark state through it.
 */
package com.fenvaro.hdcamera.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;

import java.lang.ref.WeakReference;

import net.fenvaro.android.xmlparser.ads.RewardedAdLoader;

import sweet.selfie.beauty.camera.R;

class RewardAdClickListener implements View.OnClickListener {
    final View dialogView;
    final PreviewActivity activity;
    final TextView removeWatermarkText;
    final  TextView messageText;
    final ImageView loadingImage;
    final TextView cancelButton;
    final ConstraintLayout watchAdLayout;
    final WeakReference activityRef;

    RewardAdClickListener(PreviewActivity activity, TextView removeWatermarkText, TextView messageText, ImageView loadingImage, TextView cancelButton, ConstraintLayout watchAdLayout, View contentView, WeakReference<PreviewActivity> activityRef) {
        this.activity = activity;
        this.removeWatermarkText = removeWatermarkText;
        this.messageText = messageText;
        this.loadingImage = loadingImage;
        this.cancelButton = cancelButton;
        this.watchAdLayout = watchAdLayout;
        this.dialogView = contentView;
        this.activityRef = activityRef;
    }

    @Override
    public void onClick(View v) {
        // Hides the message, cancel and watch-ad controls and blocks outside-touch cancel, so the
        // dialog stays up while loading. Setting adDialogState to 1 is what RewardAdLoadCallback
        // checks before showing the ad.
        removeWatermarkText.setText(R.string.fenvaro_loading_video);
        messageText.setVisibility(View.INVISIBLE);
        loadingImage.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.INVISIBLE);
        watchAdLayout.setVisibility(View.INVISIBLE);
        activity.adDialog.setCanceledOnTouchOutside(false);
        Glide.with(dialogView).load(R.drawable.loading_ad).into(loadingImage);
        activity.adDialogState = 1;
        // The loader is made once per activity and reused by later dialogs. Its callback reaches
        // the current dialog through activity.adDialog, which each new dialog replaces.
        if (activity.rewardAdLoader == null) {
            activity.rewardAdLoader = new RewardedAdLoader(activity.getApplicationContext(), false, new RewardAdLoadCallback(this));
        }
        activity.rewardAdLoader.loadAd();
    }

}
