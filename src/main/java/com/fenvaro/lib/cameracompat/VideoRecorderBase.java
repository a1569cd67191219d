/*
 * Holds the recorder state shared with subclasses and reports elapsed recording time once per
 * second on the main thread. onTick adds accumulatedMs to the time since startTimeMs and passes
 * the sum to the callback. It then schedules itself at the next whole second of elapsed time, and
 * stops once recording is false or paused is true.
 */
package com.fenvaro.lib.cameracompat;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

public abstract class VideoRecorderBase {
    public interface FileSizeListener {
        void onSizeChanged(boolean fileSizeReached);
        void onSizeCheck();
    }

    public enum StopReason {
        VIDEO_STOP_BY_INIT_EXCEPTION,
        VIDEO_STOP_ERROR_STATE,
        VIDEO_STOP_MAX_DURATION_STATE,
        VIDEO_STOP_MAX_FILE_SIZE_STATE,
        VIDEO_STOP_BY_SHUTTER_STATE,
        VIDEO_STOP_BY_FOCUS_CHANGE_STATE,
        VIDEO_STOP_BY_ON_PAUSE_STATE,
    }

    public interface RecordingCallback {
        void onElapsed(long elapsed);
        void onStopped();
        void onStopReason(StopReason reason);
        void onStopRequested();
    }

    MediaRecorder recorder;

    boolean recording = false;
    boolean paused = false;

    long startTimeMs;
    long accumulatedMs;

    RecordingCallback callback;
    FileSizeListener sizeListener;

    /**
     * Bound to the main looper, so every tick after the first runs on the main thread, whichever
     * thread called start.
     */
    private final Handler tickHandler = new TickHandler();

    private class TickHandler extends Handler {
        public TickHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 5) {
                onTick();
            }
        }
    }

    final MediaRecorder.OnInfoListener infoListener;
    final MediaRecorder.OnErrorListener errorListener;

    /**
     * The listeners are attached to each recorder that is prepared.
     */
    VideoRecorderBase(MediaRecorder.OnInfoListener onInfoListener, MediaRecorder.OnErrorListener onErrorListener) {
        this.infoListener = onInfoListener;
        this.errorListener = onErrorListener;
    }

    abstract boolean isRecording();

    abstract void release();

    void onTick() {
        if (!recording) {
            return;
        }

        if (paused) {
            return;
        }

        long now = SystemClock.uptimeMillis();
        long elapsedMs = accumulatedMs + (now - startTimeMs);

        if (callback != null) {
            callback.onElapsed(elapsedMs);
        }

        // For example, elapsed 2350 gives a target of 3000 and a delay of 650; at exactly 2000 the
        // delay is a full 1000.
        long targetNextTickMs = elapsedMs - (elapsedMs % 1000) + 1000;
        long delayMs = (targetNextTickMs - elapsedMs);
        // Removing pending ticks first keeps at most one tick queued when onTick is called again,
        // as start does.
        tickHandler.removeMessages(5);
        tickHandler.sendEmptyMessageDelayed(5, delayMs);
    }

    abstract boolean stopRecording(boolean expectMetadata, StopReason reason);
}
