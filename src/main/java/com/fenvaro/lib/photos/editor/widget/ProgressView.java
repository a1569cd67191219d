/*
 * Draws a round dial: an optional icon centred in the view, a background ring, and an arc from
 * startAngle whose sweep is progressValue / maxValue × 180 degrees. Positive progress uses
 * forwardProgressColor; zero or negative progress uses reverseProgressColor, and a negative sweep
 * runs counter-clockwise. Once an icon bitmap is set, the ring's radius follows its width, and a
 * non-default ColorMode tints the icon with styleDarkColor. Only setBitmap, setDrawable (and
 * setResource through it), setForwardProgressColor and setProgressValue call invalidate; the other
 * setters show on the next redraw.
 */
package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.fenvaro.lib.photos.editor.ColorRes;
import com.fenvaro.lib.photos.editor.Styleable;
import com.fenvaro.lib.photos.editor.layout.EditorCallback;

public class ProgressView extends View {
    private Paint circlePaint;
    private Paint iconPaint;
    private Paint arcPaint;
    private Paint centerPaint;
    private Bitmap bitmap;
    private float radius = 33f;
    private float sweepAngle = 0;
    private float startAngle = -90;
    private float strokeWidth = 4f;
    private float progressValue = 0f;
    private int progressColor = Color.WHITE;
    private int forwardProgressColor = Color.WHITE;
    private int reverseProgressColor = Color.WHITE;
    private int circleBgColor;
    private int maxAngle = 180;
    private boolean selected = false;
    /**
     * Starts equal to maxAngle (180), so by default a progress value equals its sweep in degrees.
     */
    private int maxValue = maxAngle;
    private EditorCallback.ColorMode typeStyle = EditorCallback.ColorMode.DEFAULT;
    private int styleDarkColor = Color.BLACK;
    private int centerX;
    private int centerY;


    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Without attributes, circleBgColor stays 0, which is fully transparent, and strokeWidth
        // keeps 4 rather than the attribute default of 5.
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, Styleable.ProgressView);
            strokeWidth = ta.getDimension(Styleable.ProgressView_strokeWidth, 5f);
            forwardProgressColor = ta.getColor(Styleable.ProgressView_forwardProgressColor, getResources().getColor(ColorRes.progressForward));
            reverseProgressColor = ta.getColor(Styleable.ProgressView_reverseProgressColor, getResources().getColor(ColorRes.progressReverse));
            circleBgColor = ta.getColor(Styleable.ProgressView_circleBgColor, getResources().getColor(ColorRes.progressCircleBg));
            startAngle = ta.getFloat(Styleable.ProgressView_startAngle, -90f);
            ta.recycle();
        }
        // Runs after the attributes are read, because the paints copy strokeWidth and
        // circleBgColor when they are created.
        initPaints(context);
    }

    private void initPaints(Context context) {
        iconPaint = new Paint();
        iconPaint.setAntiAlias(true);
        iconPaint.setStrokeWidth(1f);

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setStrokeCap(Paint.Cap.ROUND);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(strokeWidth);
        circlePaint.setColor(circleBgColor);

        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setColor(Color.WHITE);
        arcPaint.setStyle(Paint.Style.STROKE);

        centerPaint = new Paint();
        centerPaint.setAntiAlias(true);
        centerPaint.setStrokeCap(Paint.Cap.ROUND);
        centerPaint.setStrokeWidth(strokeWidth);
        centerPaint.setStyle(Paint.Style.FILL);
        centerPaint.setColor(context.getResources().getColor(ColorRes.progressCenter));
    }

    public int getCircleBgColor() {
        return circleBgColor;
    }

    public int getForwardProgressColor() {
        return forwardProgressColor;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public int getProgressColor() {
        return progressColor;
    }

    public float getProgressValue() {
        return progressValue;
    }

    public int getReverseProgressColor() {
        return reverseProgressColor;
    }

    public int getStyleDarkColor() {
        return styleDarkColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        if (bitmap != null) {
            // Integer division: a 48-pixel-wide icon gives a radius of 34, leaving a 10-pixel gap
            // around it.
            radius = bitmap.getWidth() / 2 + 10;
            if (typeStyle != EditorCallback.ColorMode.DEFAULT) {
                // SRC_IN keeps the icon's alpha but paints every visible pixel in styleDarkColor.
                iconPaint.setColorFilter(new PorterDuffColorFilter(styleDarkColor, PorterDuff.Mode.SRC_IN ));
            } else {
                iconPaint.setColorFilter(null);
            }
            canvas.drawBitmap(bitmap, centerX - bitmap.getWidth() / 2, centerY - bitmap.getHeight() / 2, iconPaint);
        }
        canvas.drawCircle(centerX, centerY, radius, circlePaint);
        if (progressValue > 0) {
            arcPaint.setColor(forwardProgressColor);
        } else {
            arcPaint.setColor(reverseProgressColor);
        }
        RectF rectF = new RectF();
        rectF.left = centerX - radius;
        rectF.top = centerY - radius;
        // Equal to centerX + radius, so the rectangle is the circle's bounding box.
        rectF.right = centerX - radius + radius * 2;
        rectF.bottom = centerY - radius + radius * 2;
        // With maxValue 90, a progress of -45 gives a sweep of -90: a quarter turn
        // counter-clockwise from the top, in the reverse colour.
        sweepAngle = progressValue / maxValue * maxAngle;
        canvas.drawArc(rectF, startAngle, sweepAngle, false, arcPaint);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void setCircleBgColor(int circleBgColor) {
        this.circleBgColor = circleBgColor;
        circlePaint.setColor(circleBgColor);
    }

    public void setDrawable(Drawable drawable) {
        // Only a BitmapDrawable is accepted; any other Drawable throws ClassCastException here.
        this.bitmap = ((BitmapDrawable) drawable).getBitmap();
        invalidate();
    }

    public void setForwardProgressColor(int forwardProgressColor) {
        this.forwardProgressColor = forwardProgressColor;
        invalidate();
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
    }

    public void setProgressValue(float progressValue) {
        this.progressValue = progressValue;
        invalidate();
    }

    public void setResource(int resourceId) {
        // If decoding runs out of memory, the error is logged and the current bitmap stays.
        try {
            setDrawable(getResources().getDrawable(resourceId));
        } catch (OutOfMemoryError memoryError) {
            Log.e("ProgressView", "setResource e=" + memoryError.getMessage());
        }
    }

    public void setReverseProgressColor(int reverseProgressColor) {
        this.reverseProgressColor = reverseProgressColor;
    }

    public void setSelect(boolean selected) {
        // The alpha applies to the icon only, and only from the next redraw.
        this.selected = selected;
        if (selected) {
            iconPaint.setAlpha(255);
        } else {
            iconPaint.setAlpha(120);
        }
    }

    public void setStyleIconColor(int color) {
        this.styleDarkColor = color;
    }

    public void setTypeStyle(EditorCallback.ColorMode isStyleTheme) {
        this.typeStyle = isStyleTheme;
    }
}
