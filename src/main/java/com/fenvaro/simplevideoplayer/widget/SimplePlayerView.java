/*
 * Adds tap gestures to a PlayerView, feeding touches to a GestureDetectorCompat only while a
 * player is attached. A confirmed single tap becomes performClick, so the view's normal click
 * handling still runs. A double tap flips playWhenReady. Without a player, onTouchEvent returns
 * false and the touch is left to other handlers.
 */
package com.fenvaro.simplevideoplayer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.core.view.GestureDetectorCompat;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SimplePlayerView extends PlayerView {
    private final GestureDetectorCompat gestureDetector;

    public SimplePlayerView(@NotNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        // The detector waits out the double-tap timeout before confirming a single tap, so
        // single-tap clicks arrive slightly delayed.
        gestureDetector = new GestureDetectorCompat(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(@Nullable MotionEvent e) {
                Log.d("TAG", "onSingleTapConfirmed");
                performClick();
                return super.onSingleTapConfirmed(e);
            }

            // Toggles playback on double tap.
            @Override
            public boolean onDoubleTap(@NotNull MotionEvent e) {
                Log.d("TAG", "onSingleTapConfirmed");
                Player player = getPlayer();
                if (player != null) {
                    // Decides from isPlaying rather than the current playWhenReady: a playing
                    // player pauses, and any state that is not playing, such as paused or
                    // buffering, requests play.
                    player.setPlayWhenReady(!player.isPlaying());
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(@NotNull MotionEvent event) {
        if (getPlayer() == null) {
            return false;
        }
        gestureDetector.onTouchEvent(event);
        // Consumes every event once a player exists, including events the detector ignores, so
        // they are not passed on to parent handlers.
        return true;
    }
}
