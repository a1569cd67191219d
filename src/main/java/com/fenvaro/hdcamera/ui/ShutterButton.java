/*
 * Shutter control that tracks whether photo or video capture is selected and shows the recording
 * state. A mode selector calls onModeSelected with a position: 0 picks photo and slides the video
 * icon out, 1 picks video and slides it in, and any other position changes nothing.
 * onFinishInflate looks up the child views, and it must run before the mode and recording methods,
 * which use those fields directly.
 */
package com.fenvaro.hdcamera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import sweet.selfie.beauty.camera.R;

public class ShutterButton extends FrameLayout implements AutoCenterHorizontalScrollView.OnModeSelectedListener {
    private ImageView videoIcon;
    private CompletedView progressView;

    /**
     * Starts in photo mode until the selector reports position 1.
     */
    private ShutterMode mode = ShutterMode.PHOTO;
    private Context context;

    public ShutterButton(Context context) {
        super(context);
        this.context = context;
    }

    public ShutterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ShutterButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    public void onModeSelected(int position) {
        if (position == 0) {
            mode = ShutterMode.PHOTO;
            videoIcon.setVisibility(GONE);
            // makeOutAnimation with false slides the icon out to the left, and makeInAnimation
            // with true below slides it in from the left.
            videoIcon.setAnimation(AnimationUtils.makeOutAnimation(context, false));
        } else if (position == 1) {
            mode = ShutterMode.VIDEO;
            videoIcon.setVisibility(VISIBLE);
            videoIcon.setAnimation(AnimationUtils.makeInAnimation(context, true));

        }
    }

    /**
     * Marks the icon selected and reveals the progress view; hideRecording undoes both.
     */
    public void showRecording() {
        videoIcon.setSelected(true);
        progressView.setVisibility(VISIBLE);
    }

    public void hideRecording() {
        videoIcon.setSelected(false);
        progressView.setVisibility(GONE);
    }

    public void setProgress(int progress) {
        // The progress is read against the total set through setVideoDuration.
        progressView.setProgress(progress);
    }

    public ShutterMode getMode() {
        return mode;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        videoIcon = findViewById(R.id.videoIcon);
        progressView = findViewById(R.id.recordingProgressView);
    }

    public void setVideoDuration(int totalDur) {
        progressView.setTotalProgress(totalDur);
    }

    public enum ShutterMode {
        PHOTO, VIDEO
    }
}
