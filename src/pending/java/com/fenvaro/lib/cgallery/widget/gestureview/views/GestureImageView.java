package com.fenvaro.lib.cgallery.widget.gestureview.views;

import static android.os.Build.VERSION.SDK_INT;
import static android.os.Build.VERSION_CODES.LOLLIPOP;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.fenvaro.lib.cgallery.widget.gestures.GestureController;
import com.fenvaro.lib.cgallery.widget.gestures.ImageState;
import com.fenvaro.lib.cgallery.widget.gestures.TransformState;
import com.fenvaro.lib.cgallery.widget.gestures.drawing.DrawHelper;
import com.fenvaro.lib.cgallery.widget.gestures.debug.DebugOverlay;
import com.fenvaro.lib.cgallery.widget.gestures.debug.GestureDebug;
import com.fenvaro.lib.cgallery.widget.gestures.listeners.OnTransformChangeListener;
import com.fenvaro.lib.cgallery.widget.gestures.animation.PositionAnimator;
import com.fenvaro.lib.cgallery.widget.gestureview.views.interfaces.ScaleBoundsListener;
import com.fenvaro.lib.cgallery.widget.gestureview.views.interfaces.ControllerProvider;
import com.fenvaro.lib.cgallery.widget.gestureview.views.interfaces.AnimatorProvider;
import com.fenvaro.lib.cgallery.widget.gestureview.views.interfaces.TransformHolder;

/**
 * Image view whose drawing matrix follows a GestureController. Two DrawHelpers are layered around
 * the image: one updated on scale changes, one on bounds changes.
 */
public class GestureImageView extends AppCompatImageView implements TransformHolder, AnimatorProvider, ControllerProvider, ScaleBoundsListener {
    private final DrawHelper topDrawHelper = new DrawHelper(this);
    private final DrawHelper bottomDrawHelper = new DrawHelper(this);
    private final Matrix imageMatrix = new Matrix();

    public GestureImageView(Context context) {
        this(context, null);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // setImageDrawable can run from the superclass constructor, before field initializers.
        // controller has no initializer, so a controller created there is kept rather than reset
        // to null.
        ensureController();
        controller.getImageState().readAttributes(context, attrs);
        controller.addListener(new OnTransformChangeListener() {
            @Override
            public void onTransformChanged(TransformState fromState, TransformState toState) {
                applyTransform(toState);
            }

            @Override
            public void onTransformReset(TransformState state) {
                applyTransform(state);
            }
        });
        // setImageMatrix only affects drawing in MATRIX scale type, so gesture transforms depend
        // on this.
        setScaleType(ScaleType.MATRIX);
    }

    private void ensureController() {
        if (controller == null) {
            controller = new GestureController(this);
        }
    }

    /**
     * Context.getDrawable exists only from API 21. Older versions go through Resources.
     */
    private static Drawable getDrawableCompat(Context context, int resId) {
        if (SDK_INT >= LOLLIPOP) {
            return context.getDrawable(resId);
        }
        return context.getResources().getDrawable(resId);
    }

    @Override
    public void onScaleChanged(RectF bounds, float factor) {
        topDrawHelper.update(bounds, factor);
    }

    @Override
    public void onBoundsChanged(RectF bounds) {
        // Bounds changes carry no scale factor, so 0 is passed.
        bottomDrawHelper.update(bounds, 0f);
    }

    @Override
    public void draw(Canvas canvas) {
        // Layers nest symmetrically: bottom back, top back, image, top front, bottom front.
        bottomDrawHelper.drawBack(canvas);
        topDrawHelper.drawBack(canvas);
        super.draw(canvas);
        topDrawHelper.drawFront(canvas);
        bottomDrawHelper.drawFront(canvas);
        if (GestureDebug.isEnabled()) {
            DebugOverlay.draw(this, canvas);
        }
    }

    protected void applyTransform(TransformState state) {
        state.writeMatrix(imageMatrix);
        setImageMatrix(imageMatrix);
    }

    @Override
    public PositionAnimator getPositionAnimator() {
        if (positionAnimator == null) {
            positionAnimator = new PositionAnimator(this);
        }
        return positionAnimator;
    }

    @Override
    public GestureController getController() {
        return controller;
    }

    public boolean isZoomed() {
        return controller.isZoomed();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        controller.setActive(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        controller.reset();
        controller.setActive(false);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // The controller works in content size, so padding is excluded. For example, 1080 wide
        // with 16 padding on each side gives 1048.
        controller.getImageState().setViewSize(width - getPaddingLeft() - getPaddingRight(), height - getPaddingTop() - getPaddingBottom());
        controller.reset();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return controller.onTouch(this, event);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        ensureController();
        ImageState imageState = controller.getImageState();
        float oldImageWidth = imageState.getImageWidth();
        float oldImageHeight = imageState.getImageHeight();
        if (drawable == null) {
            imageState.setImageSize(0, 0);
        } else {
            // An intrinsic size of -1 means the drawable has none. The image then takes the view
            // size so the controller still has a non-zero size.
            if (drawable.getIntrinsicWidth() != -1 && drawable.getIntrinsicHeight() != -1) {
                imageState.setImageSize(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            } else {
                imageState.setImageSize(imageState.getViewWidth(), imageState.getViewHeight());
            }
        }
        float newImageWidth = imageState.getImageWidth();
        float newImageHeight = imageState.getImageHeight();
        // With a zero size before or after the change there is no sensible ratio, so the state is
        // reset without animation.
        if (newImageWidth <= 0 || newImageHeight <= 0 || oldImageWidth <= 0 || oldImageHeight <= 0) {
            controller.reset();
        } else {
            // This starts the new image at the old image's scale before fitting. Old 400x300 and
            // new 800x600 give min(0.5, 0.5) = 0.5. The scale only applies for the animateToFit
            // call and is then set back to 0.
            float scale = Math.min(oldImageWidth / newImageWidth, oldImageHeight / newImageHeight);
            controller.getTransform().setScale(scale);
            controller.animateToFit();
            controller.getTransform().setScale(0f);
        }
    }

    @Override
    public void setImageResource(int resourceId) {
        Drawable drawable = getDrawableCompat(getContext(), resourceId);
        setImageDrawable(drawable);
    }

    private PositionAnimator positionAnimator;
    private GestureController controller;
}
