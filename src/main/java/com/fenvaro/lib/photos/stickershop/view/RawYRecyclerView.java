package com.fenvaro.lib.photos.stickershop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list inside a sliding shop page: with setSetLocation(true) a drag that starts on it stays with
 * it, so the page around it does not take the vertical scroll.
 */
public class RawYRecyclerView extends RecyclerView {
    private boolean keepTouch;

    public RawYRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSetLocation(boolean keepTouch) {
        this.keepTouch = keepTouch;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (keepTouch && e.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onInterceptTouchEvent(e);
    }
}
