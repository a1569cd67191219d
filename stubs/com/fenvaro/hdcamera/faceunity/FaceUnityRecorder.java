// Stand-in for the app's glue to the FaceUnity face-effects SDK (proprietary native renderer and
// recorder that can't be had). It renders no effect: a confirmed photo is handed back as it was
// loaded, and nothing is recorded.
package com.fenvaro.hdcamera.faceunity;

import android.content.Context;
import android.graphics.Bitmap;

import com.faceunity.entity.Effect;

import java.io.File;
import java.io.FileDescriptor;

public class FaceUnityRecorder {
    /** Where a recording goes and how big it is. */
    public interface OnOutputListener {
        FileDescriptor getOutputFileDescriptor();

        int getVideoWidth();

        int getVideoHeight();

        int getVideoRotation();

        String createVideoOutputPath();
    }

    /** What comes out of the renderer: a photo, or a recording's state and end. */
    public interface OnRecordListener {
        void onRecordingStateChanged(int state);

        void onPhotoCaptured(Bitmap bitmap);

        void onRecordFinished(File output, int result);

        void onRecordProgress(int progress);
    }

    /** Told when an effect item has been loaded. */
    public interface EffectCallback {
        void onEffectLoaded(Effect effect);
    }

    private OnRecordListener recordListener;
    private boolean videoRecording;
    private Bitmap frame;

    private FaceUnityRecorder(Builder builder) {
        recordListener = builder.recordListener;
    }

    /** The picture the renderer shows; applyEdits hands it back. */
    void setFrame(Bitmap frame) {
        this.frame = frame;
    }

    public void setRecordingActive(boolean active) {
    }

    public void setEffectItem(Effect effect) {
    }

    public void setSaveToFile(boolean saveToFile) {
    }

    public boolean isVideoRecording() {
        return videoRecording;
    }

    public void setVideoRecording(boolean recording) {
        videoRecording = recording;
    }

    /** Hands the shown photo to the record listener, without effects. */
    public void applyEdits() {
        if (frame != null && recordListener != null) {
            recordListener.onPhotoCaptured(frame.copy(Bitmap.Config.ARGB_8888, false));
        }
    }

    public void resetEffect() {
    }

    public static class Builder {
        private OnRecordListener recordListener;

        public Builder(Context context) {
        }

        public Builder setMaxFaces(int maxFaces) {
            return this;
        }

        public Builder setOutputListener(OnOutputListener listener) {
            return this;
        }

        public Builder setRecordListener(OnRecordListener listener) {
            recordListener = listener;
            return this;
        }

        public Builder setMirror(boolean mirror) {
            return this;
        }

        public Builder setAudioEnabled(boolean enabled) {
            return this;
        }

        public Builder setEffectCallback(EffectCallback callback) {
            return this;
        }

        public Builder setCameraId(int cameraId) {
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public Builder setVideoMode(int mode) {
            return this;
        }

        public FaceUnityRecorder build() {
            return new FaceUnityRecorder(this);
        }
    }
}
