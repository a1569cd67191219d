/*
 * Seek bar drawn and touched vertically, with the minimum at the bottom and the maximum at the
 * top. Measuring, size changes and drawing swap width and height so the horizontal superclass lays
 * its track along the view's height, and the canvas is rotated before it draws. A drag starts only
 * when the down event lands near the thumb. Moves then map the finger's y to progress, and up or
 * cancel ends the drag, with the listener's start and stop tracking methods called around it.
 */
package com.fenvaro.simplevideoplayer.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

public class VerticalSeekBar extends androidx.appcompat.widget.AppCompatSeekBar {
    private OnSeekBarChangeListener changeListener; // SeekBar进度值的改变监听事件
    /**
     * Half-height, in dp, of the touch window around the thumb. It is static, so every instance
     * shares it.
     */
    private static float touchMarginDp = 25;
    private boolean tracking = false; // 是否正在拖动
    /**
     * True from a thumb hit until the touch ends, so listeners can use getFromUser to tell user
     * drags from calls made in code.
     */
    private boolean fromUser = false; // 是否从用户拖动

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context) {
        super(context);
    }

    protected void onDraw(Canvas c) {
        // The rotation alone would put the bar above the view; shifting by the height brings it
        // back into view with progress growing upward.
        c.rotate(-90);// 将进度条逆时针旋转90度
        c.translate(-getHeight(), 0);// 将坐标系向左移动

        super.onDraw(c);
    }

    /**
     * 判断手指触摸的位置是否落在拖动块上
     */
    private boolean isThumbHit(@NonNull MotionEvent event) {
        float progress = getProgress();
        float density = getResources().getDisplayMetrics().density;
        int maxProgress = getMax();
        int viewHeight = getHeight();
        float y = event.getY();
        // Example: max 100, height 500 px and density 2 give a 50 px margin. At y 200 that makes
        // topProgress 50 and bottomProgress 30, so the hit window is progress 50 to 70, around the
        // 60 that y maps to.
        int topProgress = (int) (maxProgress * ((touchMarginDp * density + y)) / viewHeight);
        int bottomProgress = (int) (maxProgress * ((y - touchMarginDp * density)) / viewHeight);
        if (progress >= maxProgress - topProgress && progress <= maxProgress - bottomProgress) {
            return true;
        }
        return false;
    }


    protected synchronized void onMeasure(int widthMeasureSpec,
                                          int heightMeasureSpec) {
        // The specs are passed in swapped and the result is swapped back, so the superclass
        // measures its track against the height.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isThumbHit(event)) {
                    setFromUser(true);
                    // The listener is optional, so this and the ACTION_UP call skip it when unset.
                    if (changeListener != null) {
                        changeListener.onStartTrackingTouch(this);
                    }
                    getParent().requestDisallowInterceptTouchEvent(true);
                    tracking = true;
                    return true;
                }
                // A down event off the thumb falls through to return false, so this view gets no
                // further events from that gesture.
                break;

            case MotionEvent.ACTION_MOVE:
                if (tracking) {
                    int max = getMax();
                    // y is measured from the top, so the result is inverted. With max 100 and
                    // height 500, y 125 gives 25 and sets progress to 75.
                    int progress = (int) (max * event.getY() / getHeight());
                    setProgress(max - progress);
                    return true;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            // Runs even when no drag started, but onStopTrackingTouch only fires after a matching
            // start call.
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                setFromUser(false);
                if (tracking && changeListener != null) {
                    changeListener.onStopTrackingTouch(this);
                }
                tracking = false;
                return true;
        }
        return false;
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        // The reference is kept for the start and stop calls in onTouchEvent, while the superclass
        // still receives it for progress changes.
        this.changeListener = l;
        super.setOnSeekBarChangeListener(l);
    }

    public boolean getFromUser() {
        return fromUser;
    }

    public void setFromUser(boolean fromUser) {
        this.fromUser = fromUser;
    }


    @Override
    public void setProgress(int progress) {
        super.setProgress(progress);
        // Re-runs the swapped size handling with the current dimensions after each progress
        // change.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public Drawable getProgressDrawable() {
        Drawable progressDrawable = super.getProgressDrawable();
        return progressDrawable;
    }
}
