/*
 * Shows a drawable through an image matrix that the user can pinch-zoom, pan, double-tap to
 * animate between scales, and tap to notify a listener. onMeasure records the view and drawable
 * sizes and calls resetToFit. That method scales the image to fit the view, centres it on the axis
 * with spare room, and makes the fit scale the lower zoom limit. onTouch gives each event to the
 * double-tap detector first; if that detector does not consume it, the event goes to the scale
 * detector and then to panning by the movement of the average pointer position. Every change is
 * made on imageMatrix and pushed with setImageMatrix, after clampTranslation (zoom) or clampPan
 * (drag) corrects the position.
 */
package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class EditorGestureImageView extends AppCompatImageView
        implements View.OnTouchListener, ScaleGestureDetector.OnScaleGestureListener {

    /**
     * Lower bound for pinch zoom and the double-tap zoom-out target; resetToFit replaces it with
     * the fit scale.
     */
    private float minScale = 0.5f;
    private Matrix imageMatrix;
    private ScaleGestureDetector scaleDetector = null;
    /**
     * True while a ZoomAnimator chain runs; double taps are ignored until its last step clears it.
     */
    private boolean animating;
    /**
     * Reused buffer for reading the matrix in getScale, so no array is allocated per call.
     */
    private final float[] matrixValues = new float[9];
    private PointF viewSize;
    private PointF drawableSize;
    private PointF scaledSize;
    private PointF imageTranslation;
    private GestureDetector gestureDetector;
    private TapListener tapListener;
    /**
     * Scale last applied by resetToFit; both components are set to the same value.
     */
    private PointF imageScale;

    public EditorGestureImageView(Context context) {
        super(context);
        init(context);
    }

    public EditorGestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EditorGestureImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Computes the shift that puts the mapped image back in place after a scale. On an axis where
     * the image is at least as large as the view, a gap at either edge is closed; on an axis where
     * it is smaller, the image is centred. Example: view width 1000 and image spanning 100..700
     * (width 600) gives deltaX = 500 - 700 + 300 = 100, which moves it to 200..800.
     */
    private void clampTranslation() {
        RectF bounds = getMatrixRectF();

        int viewWidth = getWidth();
        int viewHeight = getHeight();

        float deltaX = 0, deltaY = 0;

        if (bounds.width() >= viewWidth) {
            if (bounds.left > 0) {
                deltaX = -bounds.left;
            }
            if (bounds.right < viewWidth) {
                deltaX = viewWidth - bounds.right;
            }
        }

        if (bounds.height() >= viewHeight) {
            if (bounds.top > 0) {
                deltaY = -bounds.top;
            }
            if (bounds.bottom < viewHeight) {
                deltaY = viewHeight - bounds.bottom;
            }
        }

        // This centring replaces any edge correction chosen above for this axis; it equals the
        // view centre minus the image centre.
        if (bounds.width() < viewWidth) {
            deltaX = viewWidth * 0.5f - bounds.right;
            deltaX += bounds.width() * 0.5f;
        }

        if (bounds.height() < viewHeight) {
            deltaY = viewHeight * 0.5f - bounds.bottom;
            deltaY += bounds.height() * 0.5f;
        }

        imageMatrix.postTranslate(deltaX, deltaY);
    }


    /**
     * Position of ACTION_DOWN, compared on up to decide whether the gesture was a tap.
     */
    private float downX;
    /**
     * Set on each pan step in onTouch; clampPan corrects only the axes on which panning was
     * allowed.
     */
    private boolean canPanY = true;
    private boolean canPanX = true;
    private float downY = 0;
    private boolean moved;
    /**
     * Pointer count and average pointer position from the previous event. When the count changes,
     * the focus is re-based so that a finger landing or lifting does not make the image jump.
     */
    private int lastPointerCount;
    private float lastFocusY;
    private float lastFocusX;


    /**
     * Pulls the image back so no gap opens at an edge on a pannable axis. Unlike clampTranslation
     * it never centres, and if both edges of an axis have gaps, the later check (bottom or right)
     * wins.
     */
    private void clampPan() {
        RectF bounds = getMatrixRectF();
        int viewWidth = getWidth();
        int viewHeight = getHeight();

        float deltaX = 0;
        float deltaY = 0;

        if (bounds.top > 0 && canPanY) {
            deltaY = -bounds.top;
        }
        if (bounds.bottom < viewHeight && canPanY) {
            deltaY = viewHeight - bounds.bottom;
        }
        if (bounds.left > 0 && canPanX) {
            deltaX = -bounds.left;
        }
        if (bounds.right < viewWidth && canPanX) {
            deltaX = viewWidth - bounds.right;
        }
        imageMatrix.postTranslate(deltaX, deltaY);
    }

    private boolean exceedsSlop(float deltaX, float deltaY) {
        double distance = Math.sqrt((deltaX * deltaX) + (deltaY * deltaY));
        return distance >= 0;
    }


    /**
     * Maps the drawable's intrinsic bounds through imageMatrix to get where the image lies in view
     * coordinates; with no drawable the result is an empty rect at the origin.
     */
    private RectF getMatrixRectF() {
        Matrix matrix = imageMatrix;
        RectF rect = new RectF();
        Drawable d = getDrawable();

        if (null != d) {
            rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            matrix.mapRect(rect);
        }

        return rect;
    }

    public void resetToFit() {
        // drawableSize stays null until onMeasure has seen a drawable, and viewSize until the
        // first measure; in either case nothing is changed.
        if (viewSize == null || drawableSize == null) {
            return;
        }
        // The fit scale is the smaller of the height ratio and the width ratio, so the whole image
        // fits. Example: view 1000x2000 and drawable 500x500 give ratios 4 and 2, so the scale is
        // 2 and the scaled size is 1000x1000; the width ratio is smaller, so the else branch
        // centres vertically by 2000/2 - 1000/2 = 500.
        float scaleX = viewSize.y / drawableSize.y;
        float scaleY = viewSize.x / drawableSize.x;
        boolean scale = scaleX < scaleY;
        float scaleXY = scale ? scaleX : scaleY;
        // setImageScale resets the matrix to a pure scale and updates scaledSize, which the
        // translation below reads, so it must run first.
        setImageScale(new PointF(scaleXY, scaleXY));
        imageScale.set(scaleXY, scaleXY);
        if (scale) {
            setImageTranslation(new PointF(viewSize.x / 2 - scaledSize.x / 2, 0));
        } else {
            setImageTranslation(new PointF(0, viewSize.y / 2 - scaledSize.y / 2));
        }
        minScale = imageScale.x;
    }

    /**
     * Runs from every constructor. The matrix and point objects it creates are needed before the
     * first measure, and the MATRIX scale type makes the view draw with the matrix passed to
     * setImageMatrix.
     */
    public void init(Context context) {
        setOnTouchListener(this);
        setScaleType(ScaleType.MATRIX);
        imageMatrix = new Matrix();
        imageScale = new PointF();
        scaledSize = new PointF();
        imageTranslation = new PointF();

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            // Animates toward scale 0.5 when the image is below it, otherwise toward minScale,
            // about the tap point; the first step runs after 16 ms.
            public boolean onDoubleTap(MotionEvent event) {
                if (animating) return true;
                float scaleX = event.getX();
                float scaleY = event.getY();

                if (getScale() < 0.5f) {
                    postDelayed(new ZoomAnimator(0.5f, scaleX, scaleY), 16);
                    animating = true;
                } else {
                    postDelayed(new ZoomAnimator(minScale, scaleX, scaleY), 16);
                    animating = true;
                }

                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, this);
        this.setOnTouchListener(this);
    }


    /**
     * Returns the horizontal scale entry of the matrix, which this class uses as the current zoom
     * level.
     */
    public final float getScale() {
        imageMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    /**
     * Recomputes the view and drawable sizes on each measure pass and refits the image, so any pan
     * or zoom is discarded whenever the view is measured again.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        viewSize = new PointF(width, height);

        Drawable d = getDrawable();
        if (d == null) {
            Log.e("GestureImageView", "drawable is nullPtr");
        } else {
            drawableSize = new PointF(d.getMinimumWidth(), d.getMinimumHeight());
        }

        resetToFit();
    }


    /**
     * Applies the detector's factor only when it moves the scale inside [minScale, 4]: growing is
     * allowed below 4 and shrinking above minScale, and the factor is trimmed so the result lands
     * exactly on a bound. Example: scale 3.5 and factor 1.2 would give 4.2, so the factor becomes
     * 4/3.5 ≈ 1.143.
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scale = getScale();
        float scaleFactor = detector.getScaleFactor();

        if (getDrawable() == null) return true;

        boolean scalingOut = scaleFactor < 1;
        boolean scalingIn = scaleFactor > 1;

        if ((scale < 4f && scalingIn) || (scale > minScale && scalingOut)) {
            if (scale * scaleFactor < minScale) {
                scaleFactor = minScale / scale;
            }

            if (scale * scaleFactor > 4f) {
                scaleFactor = 4f / scale;
            }

            // Scaling about the pinch focus can open gaps at the edges, so clampTranslation runs
            // before the matrix is applied.
            imageMatrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
            clampTranslation();
            setImageMatrix(imageMatrix);
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }

    /**
     * The double-tap detector has first claim; events it consumes reach neither the scale detector
     * nor the pan logic. The focus is the average of all pointer positions.
     */
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (gestureDetector.onTouchEvent(motionEvent)) return true;
        scaleDetector.onTouchEvent(motionEvent);

        int pointingCount = motionEvent.getPointerCount();
        float x = 0;
        float y = 0;

        for (int i = 0; i < pointingCount; ++i) {
            x += motionEvent.getX(i);
            y += motionEvent.getY(i);
        }

        final float focusX = x / pointingCount;
        final float focusY = y / pointingCount;

        if (pointingCount != lastPointerCount) {
            moved = false;
            lastFocusX = focusX;
            lastFocusY = focusY;
        }

        lastPointerCount = pointingCount;

        RectF rect = getMatrixRectF();
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // While the image overflows the view on either axis, the parent is asked not to
                // intercept, so a scrolling container does not take over the drag.
                if (rect.width() > getWidth() || rect.height() > getHeight()) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                x = motionEvent.getX();
                y = motionEvent.getY();
                downX = x;
                downY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (rect.width() > getWidth() || rect.height() > getHeight()) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }

                // Pans by the focus movement since the previous event, so the image also follows
                // the fingers during a two-finger pinch.
                float dx = focusX - lastFocusX;
                float dy = focusY - lastFocusY;

                if (!moved) {
                    moved = exceedsSlop(dx, dy);
                }

                if (moved && getDrawable() != null) {
                    // Axes on which the image fits inside the view are not panned
                    canPanY = true;
                    canPanX = true;
                    if (rect.width() < getWidth()) {
                        canPanX = false;
                        dx = 0;
                    }
                    if (rect.height() < getHeight()) {
                        canPanY = false;
                        dy = 0;
                    }
                    // clampPan then removes any gap opened at an edge on the pannable axes.
                    imageMatrix.postTranslate(dx, dy);
                    clampPan();
                    setImageMatrix(imageMatrix);
                }

                lastFocusX = focusX;
                lastFocusY = focusY;
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A gesture that ends within 5 px of its down point on both axes counts as a tap;
                // ACTION_CANCEL is treated the same way.
                x = Math.abs(motionEvent.getX() - downX);
                y = Math.abs(motionEvent.getY() - downY);
                if (x < 5f && y < 5f) {
                    if (tapListener != null) {
                        tapListener.onTap();
                    }
                }
                // Forces the focus to be re-based on the first event of the next gesture.
                lastPointerCount = 0;
            default:
        }
        return true;
    }

    /**
     * Only one listener is kept; passing null stops tap callbacks.
     */
    public void setGestureImageListener(TapListener l) {
        this.tapListener = l;
    }


    /**
     * Scales by a fixed factor every 16 ms about the tap point. At the end it applies an exact
     * correction to targetScale. Zooming in uses the inverse of 0.43 as the step; zooming out uses 0.43.
     */
    private class ZoomAnimator implements Runnable {
        private float targetScale;
        private float focusX;
        private float focusY;
        private float scaleStep;

        /**
         * The direction is fixed at construction from the current scale; an equal scale chooses
         * the zoom-out step.
         */
        public ZoomAnimator(float targetScale, float focusX, float focusY) {
            this.targetScale = targetScale;
            this.focusX = focusX;
            this.focusY = focusY;
            if (getScale() < this.targetScale) {
                scaleStep = 1f / 0.43f;
            } else {
                scaleStep = 0.43f;
            }
        }

        /**
         * Keeps stepping while the scale has not yet reached the target in the step's direction.
         * Example: scale 0.3, target 0.5 and step ≈ 2.326 give 0.698, which is past 0.5, so the
         * correction factor 0.5/0.698 ≈ 0.716 lands on 0.5.
         */
        public void run() {
            imageMatrix.postScale(scaleStep, scaleStep, focusX, focusY);
            clampTranslation();
            setImageMatrix(imageMatrix);

            final float scale = getScale();

            if ((scaleStep > 1f && scale < targetScale) ||
                    (scaleStep < 1f && targetScale < scale)) {
                postDelayed(this, 16);
            } else {
                final float deltaScale = targetScale / scale;

                imageMatrix.postScale(deltaScale, deltaScale, focusX, focusY);
                clampTranslation();
                setImageMatrix(imageMatrix);
                // Cleared only here, so a new double tap is accepted once the target is reached.
                animating = false;
            }
        }
    }


    /**
     * Replaces the whole matrix with a pure scale, dropping any translation. It needs drawableSize
     * to be set, because scaledSize is derived from it.
     */
    public void setImageScale(PointF scale) {
        imageMatrix.setScale(scale.x, scale.y);
        scaledSize.set(scale.x * drawableSize.x, scale.y * drawableSize.y);
        setImageMatrix(imageMatrix);
    }

    /**
     * Adds to the current translation rather than replacing it; imageTranslation records only the
     * last amount passed.
     */
    public void setImageTranslation(PointF translation) {
        imageMatrix.postTranslate(translation.x, translation.y);
        imageTranslation.set(translation);
        setImageMatrix(imageMatrix);
    }

    /**
     * Callback for a gesture that ended close to where it started.
     */
    public interface TapListener {
        void onTap();
    }
}
