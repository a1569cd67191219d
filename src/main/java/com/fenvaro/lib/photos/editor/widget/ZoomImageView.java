/*
 * Shows an image through a single Matrix that the user zooms and pans with gestures, within limits
 * from a fit-to-view scale up to 4x. On the first global layout that has a drawable, the image is
 * centered and shrunk to fit if it is larger than the view. Touches go first to a GestureDetector
 * for taps, then to a ScaleGestureDetector for pinch zoom, then to centroid-based panning. Each
 * change edits imageMatrix, re-centers or clamps it, and pushes it with setImageMatrix. Double
 * taps step the zoom to 2x, 4x or back to fit through ZoomAnimator, which reposts itself every 16
 * ms.
 */
package com.fenvaro.lib.photos.editor.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 缩放图片控件
 */
public class ZoomImageView extends AppCompatImageView implements ScaleGestureDetector.OnScaleGestureListener, View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Fit-to-view scale set in onGlobalLayout; it is 1 or below because images are only shrunk,
     * and it is both the pinch-zoom floor and the double-tap reset target.
     */
    private float fitScale = 1.0f;
    /**
     * Set to false once the initial centering has run, so later layout passes leave the user's
     * zoom alone; it stays true while no drawable is set.
     */
    private boolean needsInitialLayout = true;
    /**
     * Scratch buffer that getScale reuses instead of allocating on every call.
     */
    private final float[] matrixValues = new float[9];
    private OnImageTapListener tapListener;
    private ScaleGestureDetector scaleDetector = null;
    /**
     * The only matrix this view edits; each change must be passed to setImageMatrix before it
     * shows.
     */
    private final Matrix imageMatrix = new Matrix();
    /**
     * Per-axis pan permission set during a drag; it is false when the image is smaller than the
     * view on that axis, which also tells keepInBounds to leave that axis alone.
     */
    private boolean canTranslateY = true;
    private boolean canTranslateX = true;
    private float downX;
    private float downY = 0.0F;

    //监听双击的监听器
    private GestureDetector gestureDetector;
    //用来判断当前是否处于执行双击动画中的状态
    private boolean animating;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The MATRIX scale type makes the drawable follow imageMatrix instead of a fitted layout.
        super.setScaleType(ScaleType.MATRIX);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                //如果当前正在执行动画，则忽略双击事件
                if (animating) {
                    return true;
                }
                float x = e.getX(); //获取双击时的X
                float y = e.getY(); //获取双击时的Y
                //当图片的缩放小于2的时候，双击之后图片会放大到2倍
                if (getScale() < 2.0f) {
                    // The first step is posted one frame later; animating blocks further double
                    // taps until ZoomAnimator reaches its target.
                    postDelayed(new ZoomAnimator(2.0f, x, y), 16);
                    animating = true;
                }
                //如果大于2而小于4的时候，双击之后图片会缩放到4倍
                else if (getScale() >= 2.0f && getScale() < 4.0f) {
                    postDelayed(new ZoomAnimator(4.0f, x, y), 16);
                    animating = true;
                }
                //如果大于4的时候，双击之后图片会还原到适应当前屏幕的缩放大小
                else {
                    // fitScale is at most 1, so a double tap at 4x or above always zooms back out.
                    postDelayed(new ZoomAnimator(fitScale, x, y), 16);
                    animating = true;
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (tapListener != null)
                    tapListener.onSingleTap();
                return true;
            }
        });
        // This view is both the scale listener and its own touch listener, so every touch reaches
        // onTouch.
        scaleDetector = new ScaleGestureDetector(context, this);
        setOnTouchListener(this);
    }

    /**
     * Pointer count from the previous event; a change resets the drag so that adding or lifting a
     * finger does not make the image jump by the centroid shift.
     */
    private int pointerCount;
    private float lastCenterX;
    private float lastCenterY;
    private boolean dragging;
    /**
     * Minimum centroid shift, in pixels, between two events that starts a drag.
     */
    private int moveThreshold;

    /**
     * Pulls an image edge back to the view edge when a gap opens on a movable axis.
     */
    private void keepInBounds() {
        RectF rect = this.getMatrixRectF();
        float deltaY = 0.0F;
        float viewWidth = this.getWidth();
        float viewHeight = this.getHeight();
        if (rect.top > 0.0F && this.canTranslateY) {
            deltaY = -rect.top;
        }

        if (rect.bottom < viewHeight && this.canTranslateY) {
            deltaY = viewHeight - rect.bottom;
        }

        float deltaX = 0.0F;
        // Example: if a drag leaves rect.left at 30 on a pannable axis, deltaX becomes -30, which
        // puts the left edge back on the view edge.
        if (rect.left > 0.0F && this.canTranslateX) {
            deltaX = -rect.left;
        }

        if (rect.right < viewWidth && this.canTranslateX) {
            deltaX = viewWidth - rect.right;
        }

        this.imageMatrix.postTranslate(deltaX, deltaY);
    }

    private boolean isBeyondThreshold(float deltaX, float deltaY) {
        // True when the straight-line distance reaches moveThreshold; deltas of 3 and 4 give a
        // distance of 5.
        return (double) ((float) this.moveThreshold) <= Math.sqrt((double) (deltaX * deltaX + deltaY * deltaY));
    }

    /**
     * Maps the drawable's intrinsic bounds through imageMatrix to get the image's on-screen
     * rectangle; with no drawable it returns an empty rect at the origin.
     */
    private RectF getMatrixRectF() {
        Matrix matrix = this.imageMatrix;
        RectF rect = new RectF();
        Drawable drawable = this.getDrawable();
        if (drawable != null) {
            rect.set(0.0F, 0.0F, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            matrix.mapRect(rect);
        }

        return rect;
    }

    /**
     * Runs after each scale step. On an axis where the image fills the view it closes any gap at
     * either edge; on an axis where the image is smaller it centers it, with a delta of half the
     * view minus the image's center. With view width 1000 and the image spanning 100..700, deltaX
     * is 500 - 700 + 300 = 100, which moves the image to 200..800.
     */
    private void centerImage() {
        RectF rect = getMatrixRectF();
        int viewWidth = getWidth();
        int viewHeight = this.getHeight();
        float deltaX = 0.0F;
        float deltaY = 0.0F;
        if (viewWidth <= rect.width()) {
            if (rect.left > 0.0F) {
                deltaX = -rect.left;
            }

            if (rect.right < viewWidth) {
                deltaX = viewWidth - rect.right;
            }
        }

        if (viewHeight <= rect.height()) {
            if (rect.top > 0.0F) {
                deltaY = -rect.top;
            }

            if (rect.bottom < viewHeight) {
                deltaY = viewHeight - rect.bottom;
            }
        }

        if (rect.width() < viewWidth) {
            deltaX = viewWidth * 0.5F - rect.right + 0.5F * rect.width();
        }

        if (rect.height() < viewHeight) {
            deltaY = viewHeight * 0.5F - rect.bottom + 0.5F * rect.height();
        }

        this.imageMatrix.postTranslate(deltaX, deltaY);
    }

    /**
     * Reads the x scale entry, which is the total zoom because only uniform scales and
     * translations are ever applied to imageMatrix.
     */
    public final float getScale() {
        this.imageMatrix.getValues(this.matrixValues);
        return this.matrixValues[0];
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while attached, so the initial fit runs once the view has a size.
        this.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removed on detach, to match the registration in onAttachedToWindow.
        this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        if (this.needsInitialLayout) {
            Drawable drawable = this.getDrawable();
            if (drawable != null) {
                float scale = 1.0F;
                int width = this.getWidth();
                int height = this.getHeight();
                int intrinsicWidth = drawable.getIntrinsicWidth();
                int intrinsicHeight = drawable.getIntrinsicHeight();
                // Oversized images are shrunk and smaller ones are never enlarged; with a 1000x800
                // view and a 2000x1000 image both sides overflow, so the scale is min(0.5, 0.8) =
                // 0.5.
                if (intrinsicWidth > width && intrinsicHeight <= height) {
                    scale = (float) width / intrinsicWidth;
                }

                if (intrinsicHeight > height && intrinsicWidth <= width) {
                    scale = (float) height / intrinsicHeight;
                }

                if (intrinsicWidth > width && intrinsicHeight > height) {
                    scale = Math.min((float) width / intrinsicWidth, (float) height / intrinsicHeight);
                }

                this.fitScale = scale;
                // Translating first puts the image center on the view center (integer division),
                // so scaling about the view center keeps it centered.
                this.imageMatrix.postTranslate((width - intrinsicWidth) / 2, (height - intrinsicHeight) / 2);
                this.imageMatrix.postScale(scale, scale, this.getWidth() / 2, this.getHeight() / 2);
                this.setImageMatrix(this.imageMatrix);
                this.needsInitialLayout = false;
            }
        }
    }

    @Override
    @SuppressLint({"NewApi"})
    public boolean onScale(ScaleGestureDetector detector) {
        float scale = this.getScale();
        float scaleFactor = detector.getScaleFactor();
        if (this.getDrawable() == null) {
            return true;
        } else {
            // Zooming in applies only below 4x and zooming out only above fitScale, and the factor
            // is then cut so the result lands in fitScale..4. At 3.5 a factor of 1.3 would give
            // 4.55, so it becomes 4 / 3.5, about 1.14.
            if (scale < 4.0F && scaleFactor > 1.0F || scale > this.fitScale && scaleFactor < 1.0F) {
                if (scaleFactor * scale < this.fitScale) {
                    scaleFactor = this.fitScale / scale;
                }

                if (scaleFactor * scale > 4.0F) {
                    scaleFactor = 4.0F / scale;
                }

                this.imageMatrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
                this.centerImage();
                this.setImageMatrix(this.imageMatrix);
            }

            // Returning true even for ignored steps marks the event handled, so each factor is
            // relative to the previous event and ignored motion does not build up.
            return true;
        }
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        //在双击监听器进行处理，如果其已经处理
        //那么此处便不需处理，直接return即可
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        this.scaleDetector.onTouchEvent(event);
        int count = event.getPointerCount();
        float centerY = 0.0F;
        float centerX = 0.0F;

        int index;
        // The centroid of all pointers drives panning, so a two-finger pinch also pans by the
        // movement of its midpoint.
        for (index = 0; index < count; ++index) {
            centerX += event.getX(index);
            centerY += event.getY(index);
        }

        centerX /= count;
        centerY /= count;
        if (count != this.pointerCount) {
            this.dragging = false;
            this.lastCenterX = centerX;
            this.lastCenterY = centerY;
        }

        this.pointerCount = count;
        RectF rect = this.getMatrixRectF();
        // Unmasked secondary-pointer actions go to default.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only an image larger than the view on some axis claims the gesture from
                // scrolling parents; otherwise the parent may still intercept.
                if (rect.width() > this.getWidth() || rect.height() > this.getHeight()) {
                    this.getParent().requestDisallowInterceptTouchEvent(true);
                }

                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Also reached on ACTION_CANCEL. Single taps are reported by gestureDetector once
                // no second tap follows and no second finger took part.
                // Falls through to default; the next gesture starts with a fresh centroid.
                this.pointerCount = 0;
            default:
                return true;
            case MotionEvent.ACTION_MOVE:
                if (rect.width() > this.getWidth() || rect.height() > this.getHeight()) {
                    this.getParent().requestDisallowInterceptTouchEvent(true);
                }

                // Deltas are taken from the previous event's centroid, so the threshold applies to
                // each event's step, not to the total distance since touch-down.
                float deltaX = centerX - this.lastCenterX;
                float deltaY = centerY - this.lastCenterY;
                if (!this.dragging) {
                    this.dragging = this.isBeyondThreshold(deltaX, deltaY);
                }

                if (this.dragging && this.getDrawable() != null) {
                    this.canTranslateY = true;
                    this.canTranslateX = true;
                    // An axis on which the image is smaller than the view cannot be panned.
                    if (rect.width() < this.getWidth()) {
                        this.canTranslateX = false;
                        deltaX = 0.0F;
                    }

                    if (rect.height() < this.getHeight()) {
                        this.canTranslateY = false;
                        deltaY = 0.0F;
                    }

                    this.imageMatrix.postTranslate(deltaX, deltaY);
                    // Clamping runs after the move, so any edge gap the translation opened is
                    // closed before the matrix is shown.
                    this.keepInBounds();
                    this.setImageMatrix(this.imageMatrix);
                }

                this.lastCenterX = centerX;
                this.lastCenterY = centerY;
                return true;
        }
    }


    //监听单击的监听器
    public void setZoomImageViewListener(OnImageTapListener listener){
        tapListener = listener;
    }

    /**
     * 处理双击缩放动画
     */
    private class ZoomAnimator implements Runnable {

        private float targetScale;
        private float focusX, focusY; //缩放的焦点
        private float scaleStep; //每次缩放步进的大小

        /**
         * The direction is fixed from the scale at construction; each frame then multiplies the
         * scale by 1.07 or 0.93.
         */
        public ZoomAnimator(float endScale, float touchX, float touchY) {
            targetScale = endScale; //目标缩放比例
            focusX = touchX;
            focusY = touchY;
            //如果当前缩放大小比目标缩放大小要小，则为放大，否则为缩小
            if (getScale() < targetScale) {
                scaleStep = 1.07f;
            } else {
                scaleStep = 0.93f;
            }
        }

        @Override
        public void run() {
            imageMatrix.postScale(scaleStep, scaleStep, focusX, focusY);
            centerImage();
            setImageMatrix(imageMatrix);
            //当前的缩放比例
            float scale = getScale();
            //如果是放大操作，并且缩放比例小于目标比例，则继续放大
            if ((scaleStep > 1.0f && scale < targetScale) ||
                    (scaleStep < 1.0f && targetScale < scale)) {
                // Going from 1.0 to 2.0, 1.07^10 is about 1.97 and 1.07^11 is about 2.10, so
                // eleven frames run before the overshoot is corrected.
                postDelayed(this, 16);
            }
            //如果不符合上面if的条件的话，需要再次将图片的缩放比例放置为目标缩放比例
            else {
                // Dividing the target by the overshooting scale, for example 2.0 / 2.10 = 0.95,
                // lands the final scale on the target.
                float deltaScale = targetScale / scale;
                imageMatrix.postScale(deltaScale, deltaScale, focusX, focusY);
                centerImage();
                setImageMatrix(imageMatrix);
                //重置animating为false
                animating = false;
            }
        }
    }

    /**
     * Receives confirmed single taps from the gesture detector; it is optional and may be left
     * null.
     */
    public interface OnImageTapListener {
        /**
         * 单击回调
         */
        void onSingleTap();
    }
}
