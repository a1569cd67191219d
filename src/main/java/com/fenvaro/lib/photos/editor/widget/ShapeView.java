/*
 * Shows a bitmap in a floating application window that follows a dragged finger. The constructor
 * adds the window to the activity's WindowManager hidden, at startX/startY. animateEnter hands the
 * stored bitmap to the FloatImageView and grows the window. The caller feeds touches to
 * handleTouch, which recentres the window on the raw touch point. On release the window is either
 * removed at once or animated back toward its start and then removed, and in both cases the
 * listener is told after removal. Once dismiss has run, windowManager is null and updateLayout and
 * dismiss do nothing.
 */
package com.fenvaro.lib.photos.editor.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.fenvaro.lib.photos.editor.EditorIds;
import com.fenvaro.lib.photos.editor.EditorLayouts;

import java.text.DecimalFormat;

public class ShapeView extends LinearLayout {
    private Bitmap bitmap;
    private FloatImageView imageView;
    private float downX;
    private float downY;
    private float currentX;
    private float currentY;
    private float startX;
    private float startY;
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    private OnShapeDismissListener listener;
    private int windowWidth;
    private int windowHeight;
    private RectF sourceRect;
    private int touchSlop;
    private int statusBarHeight;
    private float sizeRatio = 0.1f;
    private float scale = 1.0f;

    public ShapeView(Activity context, RectF sourceRect, float startX, float startY, int statusBarHeight, float scale) {
        super(context);
        this.sourceRect = sourceRect;
        this.scale = scale;
        // The inflated layout has to contain a FloatImageView with the floatImageView id;
        // otherwise imageView is null and setScale below throws.
        LayoutInflater.from(context).inflate(EditorLayouts.shapeView, this);
        imageView = findViewById(EditorIds.floatImageView);
        imageView.setScale(this.scale);
        hide();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // A 200x100 source rect at scale 1 gives windowWidth 220 and windowHeight 110.
        windowWidth = (int) (sourceRect.width() * (1 + sizeRatio) * this.scale);
        windowHeight = (int) (sourceRect.height() * (1 + sizeRatio) * this.scale);
        layoutParams.width = windowWidth;
        layoutParams.height = windowWidth;
        // The first position puts the top-left corner at startX/startY; updateLayout later centres
        // the window on the point it is given instead.
        layoutParams.y = (int) startY;
        layoutParams.x = (int) startX;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        windowManager.addView(this, layoutParams);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.statusBarHeight = statusBarHeight;
        this.startX = startX;
        this.startY = startY;
        this.currentX = startX;
        this.currentY = startY;
    }

    public int getStatusBarHeight() {
        return statusBarHeight;
    }

    public void animateBack() {
        // The window shrinks by sizeRatio × scale of its size while moving back: at 220 wide and
        // scale 1, by 22 pixels.
        final float widthOffset = windowWidth * sizeRatio * scale;
        final float heightOffset = windowHeight * sizeRatio * scale;
        final float dx = currentX - startX;
        final float dy = currentY - startY;
        final DecimalFormat format = new DecimalFormat(".00");
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float s = (float) animation.getAnimatedValue();
                format.format(s);
                // s runs from 0 to 1 over 300 ms, so the window slides linearly from the last
                // touch point back to the start point.
                float animatedX = currentX - dx * s;
                float animatedY = currentY - dy * s;
                int width = (int) (windowWidth - widthOffset * s);
                int height = (int) (windowHeight - heightOffset * s);
                updateLayout(animatedX, animatedY, width, height);
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The window is removed before the listener is called, so the listener sees it
                // gone.
                dismiss();
                if (listener != null) {
                    listener.onShapeDismissed();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.start();
    }

    public void dismiss() {
        if (windowManager != null) {
            hide();
            windowManager.removeViewImmediate(this);
            // Nulling the manager makes later dismiss and updateLayout calls, including late
            // animator frames, return at once.
            windowManager = null;
        }
    }

    public void hide() {
        setAlpha(0);
        imageView.setVisibility(GONE);
        setVisibility(GONE);
    }

    public boolean handleTouch(MotionEvent event, boolean isApply) {
        // Raw screen coordinates place the window; the view-relative getX/getY only measure the
        // drag from ACTION_DOWN.
        currentX = event.getRawX();
        currentY = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float offsetX = event.getX() - downX;
                float offsetY = event.getY() - downY;
                // The window stays put until the finger has moved more than the touch slop on
                // either axis since the down event.
                if (Math.abs(offsetX) > touchSlop || Math.abs(offsetY) > touchSlop) {
                    updateLayout(currentX, currentY, windowWidth, windowHeight);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isApply) {
                    dismiss();
                    if (listener != null)
                        listener.onShapeDismissed();
                } else {
                    animateBack();
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    public void animateEnter() {
        // No update listener is attached, so the window takes the source size at the start and
        // jumps to the enlarged size when the 300 ms end.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1f, 1 + sizeRatio);
        valueAnimator.setDuration(300);
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                updateLayout(currentX, currentY, (int) sourceRect.width(), (int) sourceRect.height());
                imageView.setImage(bitmap, sourceRect);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Returns if dismiss ran during the animation, since the view is then no longer in
                // the window manager.
                if (layoutParams == null || windowManager == null) return;
                layoutParams.width = windowWidth;
                layoutParams.height = windowHeight;
                windowManager.updateViewLayout(ShapeView.this, layoutParams);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.start();
    }

    public void show() {
        // Does nothing if the view is already shown on screen.
        if (this.isShown())
            return;
        setAlpha(1);
        imageView.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
    }

    public void updateLayout(float x, float y, int width, int height) {
        if (windowManager == null || sourceRect == null)
            return;
        // Centres on the point using the full window size even when a smaller width is passed. For
        // example, x 500 with windowWidth 220 gives a left edge of 390, and y 800 with height 110
        // and a 60-pixel status bar gives a top of 685.
        layoutParams.x = (int) (x - windowWidth / 2);
        layoutParams.y = (int) (y - windowHeight / 2 - statusBarHeight);
        layoutParams.width = width;
        layoutParams.height = height;
        windowManager.updateViewLayout(this, layoutParams);
    }

    /**
     * Only read by animateEnter, so set it before that call.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setShapeViewListener(OnShapeDismissListener listener) {
        this.listener = listener;
    }

    public interface OnShapeDismissListener {
        void onShapeDismissed();
    }
}
