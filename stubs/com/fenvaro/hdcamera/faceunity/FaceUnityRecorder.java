// Stand-in for the app's glue to the FaceUnity face-effects SDK (proprietary native renderer and
// recorder that can't be had). It renders no effect: a confirmed photo is handed back as it was
// loaded, and a video recorded while it plays is the clip as it was loaded.
package com.fenvaro.hdcamera.faceunity;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.faceunity.entity.Effect;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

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
    private OnOutputListener outputListener;
    private boolean videoRecording;
    private boolean saveToFile;
    private Bitmap frame;
    private Context context;
    private Uri clip;

    private FaceUnityRecorder(Builder builder) {
        recordListener = builder.recordListener;
        outputListener = builder.outputListener;
    }

    /** The video the renderer plays; a recording is a copy of it. */
    void setClip(Context context, Uri clip) {
        this.context = context.getApplicationContext();
        this.clip = clip;
    }

    /** Playback starts: it is recorded when the screen asked for a file. */
    void onPlaybackStarted() {
        videoRecording = saveToFile;
    }

    /**
     * Playback ended: a recording still running is written where the screen wants it (its open
     * descriptor above Android Q, else a path it names) and reported, 0 for done, -1 when the clip
     * can't be read or the output can't be written.
     */
    void onPlaybackEnded() {
        if (!videoRecording) {
            return;
        }
        videoRecording = false;
        File output = null;
        int result = 0;
        try (InputStream in = context.getContentResolver().openInputStream(clip)) {
            // the screen closes its descriptor itself, so a stream on it is only flushed
            OutputStream out = Build.VERSION.SDK_INT > Build.VERSION_CODES.Q
                    ? new FileOutputStream(outputListener.getOutputFileDescriptor())
                    : new FileOutputStream(output = new File(outputListener.createVideoOutputPath()));
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            out.flush();
            if (output != null) {
                out.close();
            }
        } catch (IOException | RuntimeException e) {
            Log.e("FaceUnityRecorder", "can't record " + clip, e);
            result = -1;
        }
        recordListener.onRecordFinished(output, result);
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
        this.saveToFile = saveToFile;
    }

    public boolean isVideoRecording() {
        return videoRecording;
    }

    public void setVideoRecording(boolean recording) {
        videoRecording = recording;
    }

    /**
     * Hands the shown photo to the record listener, without effects, after this call has returned
     * (posted to the main thread, as the renderer hands back a frame it captured).
     */
    public void applyEdits() {
        if (frame != null && recordListener != null) {
            Bitmap captured = frame.copy(Bitmap.Config.ARGB_8888, false);
            new Handler(Looper.getMainLooper()).post(() -> recordListener.onPhotoCaptured(captured));
        }
    }

    public void resetEffect() {
    }

    public static class Builder {
        private OnRecordListener recordListener;
        private OnOutputListener outputListener;

        public Builder(Context context) {
        }

        public Builder setMaxFaces(int maxFaces) {
            return this;
        }

        public Builder setOutputListener(OnOutputListener listener) {
            outputListener = listener;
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
