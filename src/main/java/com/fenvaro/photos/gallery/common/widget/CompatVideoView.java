/*
 * Wraps VideoView so its own prepared listener always runs first, keeping the MediaPlayer and a
 * prepared flag, while a listener set from outside is stored and called after it. Volume is
 * applied again whenever the player, mute or slideshow flag changes. While playing, a task posted
 * on the view reports state, position and duration every 200 ms; setVideoURI, stopPlayback and
 * releaseSurfaceTexture drop the player and the flag, so nothing is reported or seeked until the
 * next prepare.
 */
package com.fenvaro.photos.gallery.common.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView for the detail pages: it keeps the prepared MediaPlayer so the sound can be muted,
 * reports the playback position while playing, and plays muted during a slideshow.
 */
public class CompatVideoView extends VideoView {
    private static final long PROGRESS_INTERVAL_MS = 200;

    public interface OnProgressListener {
        void onProgress(int state, long current, long duration);
    }

    private MediaPlayer mediaPlayer;
    private MediaPlayer.OnPreparedListener preparedListener;
    private OnProgressListener progressListener;
    private boolean prepared;
    private boolean mute;
    private boolean slideShow;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (progressListener != null && prepared) {
                // State is 1 while playing and 0 otherwise; nothing is reported before
                // preparation.
                progressListener.onProgress(isPlaying() ? 1 : 0, getCurrentPosition(), getDuration());
            }
            // Reposting only while playing ends the loop on pause or completion; start posts it
            // again.
            if (isPlaying()) {
                postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public CompatVideoView(Context context) {
        super(context);
        init();
    }

    public CompatVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CompatVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Calls super directly because this class's override only stores the listener.
        super.setOnPreparedListener(mp -> {
            mediaPlayer = mp;
            prepared = true;
            // Applies mute or slideshow flags that were set before the player existed.
            applyVolume();
            if (preparedListener != null) {
                preparedListener.onPrepared(mp);
            }
        });
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    @Override
    public void setVideoURI(Uri uri) {
        prepared = false;
        mediaPlayer = null;
        super.setVideoURI(uri);
    }

    public void setOnProgressListener(OnProgressListener listener) {
        progressListener = listener;
    }

    public void setSlideShow(boolean slideShow) {
        this.slideShow = slideShow;
        applyVolume();
    }

    public void setMute(boolean mute) {
        this.mute = mute;
        applyVolume();
    }

    private void applyVolume() {
        if (mediaPlayer != null) {
            // Either flag silences both channels; otherwise full volume.
            float volume = mute || slideShow ? 0f : 1f;
            try {
                mediaPlayer.setVolume(volume, volume);
            } catch (IllegalStateException ignored) {
                // the player was released meanwhile
            }
        }
    }

    public boolean isInPlaybackState() {
        return prepared;
    }

    /**
     * Seeks to a fraction of the duration, 0 for the start and 1 for the end.
     */
    public void seekToFraction(float fraction) {
        if (prepared) {
            // A fraction of 0.5 on a 60000 ms video seeks to 30000 ms; before preparation the call
            // is ignored.
            seekTo((int) (getDuration() * fraction));
        }
    }

    @Override
    public void start() {
        super.start();
        // Removing the task first keeps repeated start calls from running two report loops.
        removeCallbacks(progressTask);
        post(progressTask);
    }

    @Override
    public void stopPlayback() {
        removeCallbacks(progressTask);
        prepared = false;
        mediaPlayer = null;
        super.stopPlayback();
    }

    /**
     * Drops the player and the pending progress reports once the page is gone.
     */
    public void releaseSurfaceTexture() {
        removeCallbacks(progressTask);
        mediaPlayer = null;
        prepared = false;
    }
}
