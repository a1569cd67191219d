/*
 * Turns raw touches on this view into swipe, scroll and single-tap callbacks. dispatchTouchEvent
 * passes each event to a GestureDetector whose listener handles it. For a scroll, it first tests
 * for a dominant swipe in the direction set by the orientation from the UI callback, and falls
 * back to the ScrollListener if there is none. A tap goes to every registered SingleTapListener.
 * The enabled and zoomOnly flags gate this path, and init must run first because it creates the
 * detector and the listener set.
 */
package com.fenvaro.hdcamera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.fenvaro.lib.cameracompat.CooCamera;
import com.fenvaro.lib.cameracompat.PreviewGestures;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class MyPreviewGestures extends View implements ScaleGestureDetector.OnScaleGestureListener{
    private GestureDetector gestureDetector;

    private CooCamera.UiCallback uiCallback;

    private Set<PreviewGestures.SingleTapListener> listeners;
    /**
     * When false, dispatchTouchEvent returns false for every event without passing it to the
     * detector or the touch listener.
     */
    private boolean enabled;
    /**
     * When true, onScroll returns false for every scroll, so neither swipes nor the ScrollListener
     * see it.
     */
    private boolean zoomOnly;
    /**
     * A value of 2 makes onScroll skip both the swipe test and the ScrollListener; init sets it to
     * 0.
     */
    private int zoomState;
    private ScrollListener scrollListener;

    private android.view.View.OnTouchListener touchListener;

    public MyPreviewGestures(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyPreviewGestures(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Gets scrolls that did not count as a swipe, and its return value becomes the detector's
     * result.
     */
    public interface ScrollListener {
        /**
         * @return whether to consume the event.
         */
        boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                         float distanceY);
    }

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Without the starting event there is no distance to measure, so the scroll is left
            // unhandled.
            if (e1 == null)
                return false;
            if (!zoomOnly) {
                if (zoomState != 2) {
                    // Both deltas are start minus current, so a finger moving right or down gives
                    // negative values.
                    int dx = (int) (e1.getX() - e2.getX());
                    int dy = (int) (e1.getY() - e2.getY());
                    // With no UI callback the orientation is 0, which selects the default rule in
                    // isValidSwipe.
                    int orientation = uiCallback != null ? uiCallback.getOrientation() : 0;
                    // A swipe is consumed here, so the ScrollListener is not called for it.
                    if (isValidSwipe(orientation, dx, dy)) {
                        return true;
                    }
                    if (scrollListener != null) {
                        return scrollListener.onScroll(e1, e2, distanceX, distanceY);
                    }
                }
                return false;
            }
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Each listener gets the tap position truncated to int pixels, in HashSet order, which
            // is unspecified; the tap counts as handled only if at least one listener exists.
            if (listeners.size() > 0) {
                Iterator<PreviewGestures.SingleTapListener> i = listeners.iterator();
                while (i.hasNext()) {
                    PreviewGestures.SingleTapListener listener = i.next();
                    listener.onSingleTapUp((int) e.getX(), (int) e.getY());
                }
                return true;
            }
            return false;
        }

        // The movement along the expected axis, in the expected sign, must be more than twice the
        // cross-axis movement; any orientation other than 90, 180 or 270 uses the 0 rule. Example
        // at 0: the finger moves 100 right and 30 down, so dx = -100 and dy = -30; dx < 0 and 100
        // > 60, so it is a swipe.
        private boolean isValidSwipe(int orientation, int dx, int dy) {

            switch (orientation) {
                case 90:
                    return (dy > 0 && Math.abs(dy) > 2 * Math.abs(dx));
                case 180:
                    return (dx > 0 && Math.abs(dx) > 2 * Math.abs(dy));
                case 270:
                    return (dy < 0 && Math.abs(dy) > 2 * Math.abs(dx));
                default:
                    return (dx < 0 && Math.abs(dx) > 2 * Math.abs(dy));
            }
        }
    };

    private void init(Context context) {
        new ScaleGestureDetector(context, this);
        gestureDetector = new GestureDetector(gestureListener);

        // A HashSet, so adding the same listener twice registers it once.
        listeners = new HashSet<PreviewGestures.SingleTapListener>();

        enabled = true;
        zoomOnly = false;
        zoomState = 0;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!enabled)
            return false;
        // The detector sees the event before the touch listener, the touch listener's return value
        // is ignored, and the event is always reported handled while enabled.
        gestureDetector.onTouchEvent(ev);
        if (touchListener != null) {
            touchListener.onTouch(this, ev);
        }
        return true;
    }

    public void addListener(PreviewGestures.SingleTapListener listener) {
        listeners.add(listener);
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return false;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only stores the flag read by dispatchTouchEvent and isEnabled; it does not call View's
        // setEnabled.
        this.enabled = enabled;
    }

    public void setOnScrollListener(ScrollListener listener) {
        scrollListener = listener;
    }

    public void setTouchListener(OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public void setUICallback(CooCamera.UiCallback cb) {
        uiCallback = cb;
    }

    public void setZoomEnabled(boolean zoomEnabled) {

    }

    public void setZoomOnly(boolean zoomOnly) {
        this.zoomOnly = zoomOnly;
    }

}
