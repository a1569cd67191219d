/*
 * Pinches change one scale factor shared by all children, applied to each as its scaleX and
 * scaleY, so every child zooms by the same amount. The layout takes two-finger gestures away from
 * its children only while operating is allowed, and reset puts every child back to 1.
 */
package com.fenvaro.cutout.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The frame around the cut-out canvas: while operating is allowed, two fingers zoom its content
 * (1x to 4x); reset brings the content back to its normal size.
 */
public class CutoutGestureFrameLayout extends FrameLayout {
    private boolean canOperate = true;
    private float scale = 1f;
    private final ScaleGestureDetector scaleDetector;

    public CutoutGestureFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamped at each step: at scale 3 a factor of 1.5 would give 4.5, so the scale
                // stays at 4; shrinking never goes below 1.
                scale = Math.max(1f, Math.min(4f, scale * detector.getScaleFactor()));
                applyScale();
                return true;
            }
        });
    }

    public boolean isCanOperate() {
        return canOperate;
    }

    public void setCanOperate(boolean canOperate) {
        this.canOperate = canOperate;
    }

    public void reset() {
        scale = 1f;
        applyScale();
    }

    private void applyScale() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // && binds before ||: with operating allowed and two or more fingers down the layout
        // intercepts; otherwise FrameLayout's default decides.
        return canOperate && ev.getPointerCount() > 1 || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While operating is allowed every event is consumed, so the rest of the gesture keeps
        // coming here; when it is not, the current scale is left as it is.
        if (canOperate) {
            scaleDetector.onTouchEvent(event);
            return true;
        }
        return super.onTouchEvent(event);
    }
}
