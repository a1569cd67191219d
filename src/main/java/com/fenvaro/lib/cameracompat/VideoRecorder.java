/*
 * Records camera-session video and microphone audio to an MP4 with one MediaRecorder. prepare
 * builds and configures it, start begins recording and the base class's ticks, and stopRecording
 * or release ends it. Both stopRecording and release reset the recorder, so prepare must run again
 * before another start.
 */
package com.fenvaro.lib.cameracompat;

import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.Log;

import java.io.FileDescriptor;
import java.io.IOException;

public class VideoRecorder extends VideoRecorderBase {

    VideoRecorder(MediaRecorder.OnInfoListener onInfoListener, MediaRecorder.OnErrorListener onErrorListener) {
        super(onInfoListener, onErrorListener);
    }

    /**
     * Prepares a recorder that takes its frames from its surface (a target of the camera session)
     * and the microphone, and writes an MP4 of the profile's size to fd; false when it can't.
     */
    boolean prepare(FileDescriptor fd, VideoProfile profile, int orientation) {
        recorder = new MediaRecorder();
        recorder.setOnInfoListener(infoListener);
        recorder.setOnErrorListener(errorListener);
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setOutputFile(fd);
            recorder.setVideoEncodingBitRate(10_000_000);
            recorder.setVideoFrameRate(30);
            // MediaRecorder needs the sources before setOutputFormat and the size and encoders
            // after it, all before prepare. Out-of-order calls throw IllegalStateException, caught
            // below as a RuntimeException.
            recorder.setVideoSize(profile.getWidth(), profile.getHeight());
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOrientationHint(orientation);
            recorder.prepare();
            return true;
        } catch (IOException | RuntimeException e) {
            Log.e("VideoEffectRecorder", "prepare fail", e);
            return false;
        }
    }

    /** Starts the prepared recorder; the callback hears the elapsed time each second. */
    void start(RecordingCallback callback) {
        this.callback = callback;
        recorder.start();
        recording = true;
        paused = false;
        accumulatedMs = 0;
        // Resetting the counters before onTick makes the first onElapsed report about 0 ms.
        startTimeMs = SystemClock.uptimeMillis();
        onTick();
    }

    @Override
    boolean isRecording() {
        return recording;
    }

    @Override
    void release() {
        // A recording still running is stopped first, with VIDEO_STOP_BY_ON_PAUSE_STATE as its
        // reason.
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
        // Acts only while recording, so a second call returns false without calling back.
        if (recording) {
            // Cleared first so onTick stops rescheduling even if stop throws.
            recording = false;
            try {
                callback.onStopRequested();
                recorder.setOnErrorListener(null);
                recorder.setOnInfoListener(null);
                paused = false;
                recorder.stop();
                recorder.reset();
                recorded = true;
            } catch (RuntimeException e) {
                Log.e("VideoEffectRecorder", "stopRecording fail", e);
                // On failure onStopRequested runs a second time; onStopped and onStopReason then
                // follow as on success.
                callback.onStopRequested();
            }
            if (callback != null) {
                callback.onStopped();
            }
            if (callback != null) {
                callback.onStopReason(reason);
            }
        }

        return recorded;
    }


}
