/*
 * Turns raw touch events into one-axis drags for a view that feeds it both its intercept and its
 * touch events. A drag starts once movement from the down point passes the system touch slop and
 * is larger on one axis than the other; that axis stays fixed until the gesture ends. While
 * dragging, onTouch reports per-event deltas to the listener, and an up or cancel ends the drag
 * with totals measured from the down point.
 */
package com.fenvaro.photos.gallery.common.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.core.view.MotionEventCompat;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TouchGestureDetector {
    private final int touchSlop;
    private final GestureListener listener;
    private float lastX;
    private float lastY;
    private float downX;
    private float downY;
    private boolean dragging;
    // 4 while dragging horizontally, 1 while dragging vertically.
    private int direction;

    /**
     * Reports onDragEnd only if a drag was active, then always clears the flag so the next gesture
     * starts fresh.
     */
    private void finishDrag(float upX, float upY) {
        if(dragging) {
            listener.onDragEnd(direction, upX - downX, upY - downY);
        }

        dragging = false;
    }

    public final boolean onInterceptTouch(@NotNull MotionEvent motionEvent) {
        int action = MotionEventCompat.getActionMasked(motionEvent);
        float rawX = motionEvent.getRawX();
        float rawY = motionEvent.getRawY();
        // Action codes are MotionEvent's: 0 down, 1 up, 2 move, 3 cancel.
        if(action != 3 && action != 1) {
            // Once dragging, every later event other than down returns true so the touches are
            // taken over.
            if(action != 0 && dragging) {
                return true;
            }

            if(action != 0) {
                if(action == 2) {
                    float offsetX = Math.abs(rawX - downX);
                    float offsetY = Math.abs(rawY - downY);
                    // Ties never start a drag: with a slop of 8, moving 20 across and 5 down is
                    // horizontal, while 10 both ways waits.
                    if(offsetX > touchSlop && offsetX > offsetY) {
                        dragging = true;
                        direction = 4;
                    } else if(offsetY > touchSlop && offsetY > offsetX) {
                        dragging = true;
                        direction = 1;
                    }
                }
            } else {
                lastX = downX = rawX;
                lastY = downY = rawY;
            }

            return dragging;
        } else {
            // An up or cancel seen here ends the drag with the down point itself, so both totals
            // passed are zero.
            finishDrag(downX, downY);
            return false;
        }
    }

    public final boolean onTouch(@NotNull MotionEvent motionEvent) {
        int action = MotionEventCompat.getActionMasked(motionEvent);
        float rawX = motionEvent.getRawX();
        float rawY = motionEvent.getRawY();
        switch (action) {
            case 0:
                lastX = downX = rawX;
                lastY = downY = rawY;
                break;
            case 1:
                finishDrag(rawX, rawY);
                break;
            case 2: {
                // Deltas are measured from the previous event, while the vertical callback also
                // gets the total since down; the move that starts a drag reports no scroll.
                float deltaX = rawX - lastX;
                float deltaY = rawY - lastY;
                lastX = rawX;
                lastY = rawY;
                if(dragging) {
                    if(direction == 4) {
                        listener.onHorizontalScroll(deltaX, deltaY);
                    } else if(direction == 1) {
                        listener.onVerticalScroll(deltaX, deltaY, rawY - downY);
                    }
                } else {
                    float offsetX = Math.abs(rawX - downX);
                    float offsetY = Math.abs(rawY - downY);
                    if(offsetX > touchSlop && offsetX > offsetY) {
                        dragging = true;
                        direction = 4;
                    } else if(offsetY > touchSlop && offsetY > offsetX) {
                        dragging = true;
                        direction = 1;
                    }
                }
                return true;
            }
            case 3: {
                finishDrag(rawX, rawY);
            }
        }

        return true;
    }

    public TouchGestureDetector(@Nullable Context context, @NotNull GestureListener listener) {
        this.listener = listener;
        ViewConfiguration configuration = ViewConfiguration.get(context);
        this.touchSlop = configuration.getScaledTouchSlop();
    }

    public interface GestureListener {
        void onVerticalScroll(float deltaX, float deltaY, float totalDeltaY);
        void onHorizontalScroll(float deltaX, float deltaY);
        void onDragEnd(int direction, float totalDeltaX, float totalDeltaY);
    }
}
