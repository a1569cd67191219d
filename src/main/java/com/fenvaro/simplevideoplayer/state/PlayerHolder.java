/*
 * Wraps one ExoPlayer that is built in the constructor and attached to the given view. load seeks
 * to the window, position and play-when-ready flag saved in the shared PlayerState before
 * preparing. stop writes those three values back before stopping, so a later load resumes there.
 * release frees the player and comes last.
 */
package com.fenvaro.simplevideoplayer.state;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Owns the ExoPlayer shown in the player view. The PlayerState keeps the window, position and
 * play-when-ready flag across stop and load, so playback resumes where onStop left it.
 */
public final class PlayerHolder {
    private final PlayerState playerState;
    private final ExoPlayer player;
    private final AudioManager audioManager;

    /**
     * The view is bound to the player at once, so it shows this player even before anything is
     * loaded.
     */
    public PlayerHolder(@NotNull Context context, @NotNull PlayerState playerState, @NotNull StyledPlayerView playerView) {
        this.playerState = playerState;
        this.player = new ExoPlayer.Builder(context).build();
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        playerView.setPlayer(player);
    }

    @NotNull
    public ExoPlayer getPlayer() {
        return player;
    }

    @NotNull
    public AudioManager getAudioManager() {
        return audioManager;
    }

    /**
     * A null uri leaves the player untouched.
     */
    public void load(@Nullable Uri uri) {
        if (uri == null) {
            return;
        }
        player.setMediaItem(MediaItem.fromUri(uri));
        // The seek is set before prepare, so playback starts at the saved window and position.
        player.seekTo(playerState.getWindow(), playerState.getPosition());
        player.setPlayWhenReady(playerState.isWhenReady());
        player.prepare();
    }

    public void stop() {
        // The values are read before player.stop() so that the next load can seek back to them.
        playerState.setWindow(player.getCurrentMediaItemIndex());
        playerState.setPosition(player.getCurrentPosition());
        playerState.setWhenReady(player.getPlayWhenReady());
        player.stop();
    }

    public void release() {
        player.release();
    }
}
