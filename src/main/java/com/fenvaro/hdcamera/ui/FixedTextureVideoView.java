/*
 * Plays video in a VideoView whose measured size is pinned to pixels the caller gives.
 * setFixedSize stores them, sizes the surface buffer to match and asks for a new layout, and
 * onMeasure then reports them whatever the parent's specs say.
 */
package com.fenvaro.hdcamera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView whose size the caller fixes, so the clip keeps the aspect worked out for it.
 */
public class FixedTextureVideoView extends VideoView {
    private int fixedWidth;
    private int fixedHeight;

    public FixedTextureVideoView(Context context) {
        super(context);
    }

    public FixedTextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFixedSize(int width, int height) {
        fixedWidth = width;
        fixedHeight = height;
        getHolder().setFixedSize(width, height);
        requestLayout();
    }

    public void setVideoSize(int width, int height) {
        setFixedSize(width, height);
    }

    public void release() {
        stopPlayback();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Until both sides are positive (for example before any size is set, when both are zero),
        // the usual VideoView measuring applies.
        if (fixedWidth > 0 && fixedHeight > 0) {
            setMeasuredDimension(fixedWidth, fixedHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
