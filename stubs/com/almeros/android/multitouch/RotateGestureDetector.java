package com.almeros.android.multitouch;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Stand-in for the two-finger rotation detector of the android-gesture-detectors library
 * (com.almeros.android.multitouch), which no registry serves. It follows the angle of the line
 * between the first two pointers and reports, while they stay down, how far that line has turned
 * since the second finger came down.
 */
public class RotateGestureDetector {
    public interface OnRotateGestureListener {
        boolean onRotate(RotateGestureDetector detector);

        boolean onRotateBegin(RotateGestureDetector detector);

        void onRotateEnd(RotateGestureDetector detector);
    }

    private final OnRotateGestureListener listener;
    private boolean inProgress;
    private float startAngle;
    private float delta;

    public RotateGestureDetector(Context context, OnRotateGestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    startAngle = angle(event);
                    delta = 0f;
                    inProgress = listener.onRotateBegin(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (inProgress && event.getPointerCount() >= 2) {
                    delta = angle(event) - startAngle;
                    listener.onRotate(this);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (inProgress) {
                    inProgress = false;
                    listener.onRotateEnd(this);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /** Degrees the two fingers have turned since the rotation began. */
    public float getRotationDegreesDelta() {
        return delta;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    private static float angle(MotionEvent event) {
        double dx = event.getX(1) - event.getX(0);
        double dy = event.getY(1) - event.getY(0);
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }
}
