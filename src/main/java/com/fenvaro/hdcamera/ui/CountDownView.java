package com.fenvaro.hdcamera.ui;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import sweet.selfie.beauty.camera.R;

/**
 * A {@link FrameLayout} that handles its own delayed action. The whole layer is transparent. Only
 * the countdown numbers are shown.
 */
public class CountDownView extends FrameLayout {
    private static final String TAG = "CountDownView";
    private static final int MSG_TICK_SECOND = 1;

    /**
     * An interface which contains a callback function after count down timer finishes.
     */
    public interface CountDownFinishedListener {
        /**
         * This method is called after count down timer finishes.
         */
        void onCountdownFinished();
    }

    private CountDownFinishedListener finishedListener;

    /**
     * Static, so all instances share one pool and one pair of loaded sounds. It is built once per
     * process, and the resource flag is read only the first time.
     */
    private static SoundPool soundPool;
    private static int tickSoundId;
    private static int finalSoundId;

    private Animation exitAnimation;
    private TextView remainingSecondsView;

    // The remaining seconds.
    private int remainingSeconds = 0;
    private final Handler tickHandler = new TickHandler();
    private boolean soundEnabled;



    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        exitAnimation = AnimationUtils.loadAnimation(context, R.anim.count_down_exit);
        if (soundPool == null) {
            if (context.getResources().getBoolean(R.bool.force_count_down_sound)){
                // 7 is the hidden system-enforced audio stream.
                soundPool = new SoundPool(1, 7, 0);
            } else {
                soundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0);
            }
            tickSoundId = soundPool.load(context, R.raw.bbg, 1);
            finalSoundId = soundPool.load(context, R.raw.count, 1);
        }
    }

    private class TickHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_TICK_SECOND) {
                // Each tick takes one second off and shows the new value. showSecond queues the
                // next tick until it reaches zero.
                showSecond(remainingSeconds - 1);
            }
        }
    }

    /**
     * If the count down timer is currently count down, this method will cancel it.
     */
    public void cancel() {
        // Only acts while counting. Removing the pending tick stops the chain, so
        // onCountdownFinished is never called after a cancel.
        if (remainingSeconds > 0) {
            remainingSeconds = 0;
            tickHandler.removeMessages(MSG_TICK_SECOND);
            setVisibility(INVISIBLE);
        }
    }

    /**
     * @return Whether count down timer is currently counting.
     */
    public boolean isCounting() {
        return remainingSeconds > 0;
    }

    /**
     * Start the count down timer, optionally playing the countdown sound.
     *
     * @param seconds  Total second for the count down timer.
     * @param isSound  Whether the countdown sound is played.
     */
    public void start(int seconds,boolean isSound) {
        // Zero or negative values are ignored, and the finish callback never runs for them.
        if (seconds <= 0) {
            Log.w(TAG, "Invalid input for countdown timer: " + seconds + " seconds");
            return;
        }
        // A second start while counting adds another tick chain, so the count would drop twice per
        // second.
        setVisibility(VISIBLE);
        soundEnabled = isSound;
        showSecond(seconds);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        remainingSecondsView = findViewById(R.id.remaining_seconds);
    }

    public void setCountDownFinishedListener(CountDownFinishedListener listener) {
        finishedListener = listener;
    }

    public void setOrientation(int orientation){
        remainingSecondsView.setRotation(-orientation);
    }

    private void showSecond(int seconds) {
        remainingSeconds = seconds;
        if (remainingSeconds == 0) {
            setVisibility(INVISIBLE);
            // A listener must be set before start, because it is called here without a null check.
            finishedListener.onCountdownFinished();
        } else {
            String secondString = String.format(getResources().getConfiguration().locale,
                    "%d", seconds);
            remainingSecondsView.setText(secondString);
            // Resetting and clearing the animation first makes it restart each second, even while
            // the last run is still going.
            exitAnimation.reset();
            remainingSecondsView.clearAnimation();
            remainingSecondsView.startAnimation(exitAnimation);
            // Plays a sound when counting down.
            if (soundEnabled) {
                // Different sounds are played for the last seconds.
                if (seconds == 1) {
                    soundPool.play(finalSoundId, 1, 1, 0, 0, 1);
                } else if (seconds <= 3) {
                    soundPool.play(tickSoundId, 1, 1, 0, 0, 1);
                }
            }
            tickHandler.sendEmptyMessageDelayed(MSG_TICK_SECOND, 1000);
        }
    }
}
