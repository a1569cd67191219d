// Stand-in for the FaceUnity SDK glue's video renderer (a native effects renderer that can't be
// had). It plays the clip's sound and reports its end; it draws no frames, and a recording is the
// clip as it is (FaceUnityRecorder).
package com.fenvaro.hdcamera.faceunity;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.io.IOException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class FaceUnityProcessor implements GLSurfaceView.Renderer {
    public interface CompletionListener {
        void onCompletion(MediaPlayer mediaPlayer);
    }

    private final MediaPlayer player = new MediaPlayer();
    private int videoWidth;
    private int videoHeight;
    private int rotation;
    private boolean prepared;
    private final FaceUnityRecorder recorder;

    public FaceUnityProcessor(Context context, Uri uri, GLSurfaceView view, FaceUnityRecorder recorder) {
        this.recorder = recorder;
        recorder.setClip(context, uri);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            player.setDataSource(context, uri);
            retriever.setDataSource(context, uri);
            videoWidth = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            videoHeight = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            rotation = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        } catch (IOException | RuntimeException e) {
            Log.e("FaceUnityProcessor", "can't open " + uri, e);
        } finally {
            try {
                retriever.release();
            } catch (IOException ignored) {
            }
        }
    }

    private static int parse(String value) {
        return value == null ? 0 : Integer.parseInt(value);
    }

    public void setCompletionListener(final CompletionListener listener) {
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                listener.onCompletion(mp);
                recorder.onPlaybackEnded();
            }
        });
    }

    public void startPlayback() {
        try {
            if (!prepared) {
                player.prepare();
                prepared = true;
            }
            player.seekTo(0);
            player.start();
            recorder.onPlaybackStarted();
        } catch (IOException | IllegalStateException e) {
            Log.e("FaceUnityProcessor", "can't play", e);
        }
    }

    public void stopPlayback() {
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    public void pausePreview() {
        stopPlayback();
    }

    public void resumePreview() {
        if (prepared) {
            player.start();
        }
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getRotation() {
        return rotation;
    }

    public MediaPlayer getMediaPlayer() {
        return player;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }
}
