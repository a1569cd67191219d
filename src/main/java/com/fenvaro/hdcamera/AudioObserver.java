package com.fenvaro.hdcamera;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.fenvaro.hdcamera.faceunity.FaceUnityRecorder;
import com.fenvaro.hdcamera.remote.entity.EffectBean;

import java.io.IOException;

/**
 * Plays the music that comes with a music effect, in a loop, while the screen is shown.
 */
public class AudioObserver implements DefaultLifecycleObserver {
    private MediaPlayer player;

    /** The recorder records the picture only; the music plays beside it. */
    public AudioObserver(Context context, FaceUnityRecorder recorder) {
    }

    /** Starts the effect's music file; an effect without one stops the music. */
    public void playMusic(EffectBean effect) {
        stopMusic();
        if (effect == null || effect.getFileName() == null) {
            return;
        }
        player = new MediaPlayer();
        try {
            player.setDataSource(effect.getFilePath());
            player.setLooping(true);
            player.prepare();
            player.start();
        } catch (IOException | IllegalStateException e) {
            Log.e("AudioObserver", "can't play " + effect.getFilePath(), e);
            stopMusic();
        }
    }

    public void stopMusic() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        if (player != null && !player.isPlaying()) {
            player.start();
        }
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        stopMusic();
    }
}
