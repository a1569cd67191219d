package com.fenvaro.lib.cameracompat;

import android.media.MediaRecorder;
import android.util.Log;

public class VideoRecorder extends VideoRecorderBase {

    VideoRecorder(MediaRecorder.OnInfoListener onInfoListener, MediaRecorder.OnErrorListener onErrorListener) {
        super(onInfoListener, onErrorListener);
    }

    @Override
    boolean isRecording() {
        return recording;
    }

    @Override
    void release() {
        // An active recording is stopped before the recorder is reset and released, reported as a
        // stop by pause.
        if (isRecording()) {
            stopRecording(true, StopReason.VIDEO_STOP_BY_ON_PAUSE_STATE);
        }
        if (recorder != null) {
            recorder.reset();
            recorder.release();
            recorder = null;
        }
    }

    /// Returns true if the recorder was stopped successfully.
    @Override
    boolean stopRecording(boolean expectMetadata, StopReason reason) {
        boolean recorded = false;
        if (recording) {
            recording = false;
            try {
                // Dereferenced without the null check used below; onStopRequested can run twice
                // when stop fails.
                callback.onStopRequested();
                recorder.setOnErrorListener(null);
                recorder.setOnInfoListener(null);
                paused = false;
                recorder.stop();
                recorder.reset();
                recorded = true;
            } catch (RuntimeException e) {
                Log.e("VideoEffectRecorder", "stopRecording fail", e);
                callback.onStopRequested();
            }
            if (callback != null) {
                // onStopped and onStopReason run whether or not stop succeeded.
                callback.onStopped();
            }
            if (callback != null) {
                callback.onStopReason(reason);
            }
        }

        return recorded;
    }


}
