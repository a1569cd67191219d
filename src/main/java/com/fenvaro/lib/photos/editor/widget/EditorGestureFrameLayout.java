/*
 * Lets two fingers zoom and pan the first child, the editor view, while canOperate is set.
 * onInterceptTouchEvent takes over any touch with more than one pointer and feeds it to
 * onTouchEvent. There a ScaleGestureDetector scales the child, and the movement of the pointers'
 * centre pans it. One-finger touches pass through to the child. resetGesture saves the child's
 * scale and translation before reset clears them, and restoreState brings back only what the last
 * resetGesture saved.
 */
package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The frame around the editor view. While it may operate, two fingers zoom and move the editor
 * view inside it; a reset puts the view back at its place and size.
 */
public class EditorGestureFrameLayout extends FrameLayout {
    private final ScaleGestureDetector scaleDetector;
    private boolean canOperate;
    private boolean gestureActive;
    private float lastX;
    private float lastY;
    /**
     * Defaults to 1, so restoreState called before any resetGesture leaves the child at normal
     * size.
     */
    private float savedScale = 1f;
    private float savedX;
    private float savedY;

    public EditorGestureFrameLayout(Context context) {
        this(context, null);
    }

    public EditorGestureFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                View child = getChildAt(0);
                if (child != null) {
                    // Scale is kept between 1 and 4: at 3.5 a pinch factor of 1.5 gives 5.25,
                    // which is held at 4; at 1 a factor of 0.9 stays at 1. The Y scale copies X.
                    float scale = Math.max(1f, Math.min(4f, child.getScaleX() * detector.getScaleFactor()));
                    child.setScaleX(scale);
                    child.setScaleY(scale);
                }
                return true;
            }
        });
    }

    public void setCanOperate(boolean canOperate) {
        this.canOperate = canOperate;
    }

    public boolean isCanOperate() {
        return canOperate;
    }

    /** True while two fingers are zooming or moving the editor view. */
    public boolean isGestureActive() {
        return gestureActive;
    }

    /** True when the editor view is zoomed or moved away from its place. */
    public boolean isOperating() {
        View child = getChildAt(0);
        // Only scaleX is checked because this class always sets both scales to the same value.
        return child != null && (child.getScaleX() != 1f || child.getTranslationX() != 0f || child.getTranslationY() != 0f);
    }

    public void cancelGesture() {
        // Leaves the child where it is and only stops further movement from panning it.
        gestureActive = false;
    }

    /** Puts the editor view back at its place and size, keeping them for restoreState. */
    public void resetGesture() {
        View child = getChildAt(0);
        if (child != null) {
            // Saved before reset so that restoreState can return to this zoom and offset.
            savedScale = child.getScaleX();
            savedX = child.getTranslationX();
            savedY = child.getTranslationY();
        }
        reset();
    }

    public void restoreState() {
        View child = getChildAt(0);
        if (child != null) {
            child.setScaleX(savedScale);
            child.setScaleY(savedScale);
            child.setTranslationX(savedX);
            child.setTranslationY(savedY);
        }
    }

    public void reset() {
        gestureActive = false;
        View child = getChildAt(0);
        if (child != null) {
            child.setScaleX(1f);
            child.setScaleY(1f);
            child.setTranslationX(0f);
            child.setTranslationY(0f);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true sends the child a cancel and routes later events to onTouchEvent, but not
        // this one, so this event is passed on by hand.
        if (canOperate && event.getPointerCount() > 1) {
            onTouchEvent(event);
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canOperate) {
            // Without canOperate the frame behaves like a plain FrameLayout.
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        View child = getChildAt(0);
        float x = 0;
        float y = 0;
        // The centre of all pointers: fingers at 100, 200 and 300, 400 give 200, 300.
        for (int i = 0; i < event.getPointerCount(); i++) {
            x += event.getX(i) / event.getPointerCount();
            y += event.getY(i) / event.getPointerCount();
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                gestureActive = true;
                // The pan starts from the centre at the moment the second finger lands, so the
                // child doesn't jump.
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning moves the child by how far the centre moved since the last event.
                if (gestureActive && child != null && event.getPointerCount() > 1) {
                    child.setTranslationX(child.getTranslationX() + x - lastX);
                    child.setTranslationY(child.getTranslationY() + y - lastY);
                }
                // Updated on every move, even with one pointer, so the next delta starts from
                // where the fingers are now.
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // ACTION_POINTER_UP doesn't end the gesture; only the last finger lifting or a
                // cancel does.
                gestureActive = false;
                break;
            default:
                break;
        }
        // Always consumes the event while canOperate is set, so the rest of the gesture keeps
        // coming here.
        return true;
    }
}
