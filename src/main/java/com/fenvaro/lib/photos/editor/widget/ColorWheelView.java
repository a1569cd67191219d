/*
 * Horizontal hue slider: a rounded bar filled with a gradient from hue 360 on the left to hue 0 on
 * the right, with a thumb drawable placed at the current hue. Each draw recomputes the bar
 * rectangle and stores it in bounds, which hueToX and xToHue both use to convert between hue and
 * x. Touches set the hue from the x position, notify the listener right away and redraw; setHue
 * only redraws.
 */
package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenvaro.lib.photos.editor.DrawableRes;
import com.fenvaro.lib.photos.editor.EditorDimens;

public class ColorWheelView extends View {
    private Paint fillPaint;
    private Paint thumbPaint;

    private Drawable thumbDrawable;

    private int color = 0xFF6E6E6E;

    private float density = 1;

    private Shader gradient;
    private RectF bounds;

    private Paint barPaint;
    private Paint thumbFillPaint;
    private float hue = 360;
    private int padding;
    /**
     * Half the thumb drawable's intrinsic size, used to center it on the hue position and to limit
     * how far touches can push the hue toward the ends.
     */
    private int thumbHalfWidth = 0;
    private int thumbHalfHeight = 0;
    private int barHeight = 12;
    private ColorWheelListener listener;


    public ColorWheelView(Context context) {
        this(context, null);
    }

    public ColorWheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        density = getContext().getResources().getDisplayMetrics().density;

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);

        thumbPaint = new Paint();

        barPaint = new Paint();

        thumbFillPaint = new Paint();
        thumbFillPaint.setColor(0xFFFFFFFF);
        thumbFillPaint.setStyle(Paint.Style.FILL);
        thumbFillPaint.setStrokeWidth(2 * density);
        thumbFillPaint.setAntiAlias(true);
        thumbDrawable = getResources().getDrawable(DrawableRes.THUMB);
        thumbHalfWidth = thumbDrawable.getIntrinsicWidth() / 2;
        padding = getResources().getDimensionPixelSize(EditorDimens.WHEEL_PADDING);
        barHeight = getResources().getDimensionPixelSize(EditorDimens.BAR_HEIGHT);
        thumbHalfHeight = thumbDrawable.getIntrinsicHeight() / 2;
    }

    // Hue colors from 360 down to 0
    private int[] buildHueColors() {
        // Index i holds hue 360 - i, so index 0 is hue 360 and index 180 is hue 180; 361 entries
        // cover both ends inclusive.
        int[] hue = new int[361];
        int i = 0;
        for (int count = hue.length - 1; count >= 0; i++, count--) {
            float saturation = 1.0f;
            hue[i] = Color.HSVToColor(new float[]{count, saturation, 1.0f});
        }
        return hue;
    }

    private void drawBar(Canvas canvas) {
        // The left edge is padding, and the right edge also leaves half of thumbHalfWidth; the bar
        // is centered vertically using integer division, so odd heights round down.
        RectF rectF = new RectF(padding, getHeight() / 2 - barHeight / 2, getWidth() - thumbHalfWidth / 2 - padding, getHeight() / 2 + barHeight / 2);
        bounds = rectF;
        thumbPaint.setColor(color);

        Shader gradient = this.gradient;
        // Built once per size; cleared in onSizeChanged.
        if (gradient == null) {
            gradient = new LinearGradient(rectF.left, rectF.top, rectF.right, rectF.bottom,
                    buildHueColors(), null, Shader.TileMode.CLAMP);
            this.gradient = gradient;
            barPaint.setShader(gradient);
        }
        // barHeight as corner radius is at least half the bar's height, which gives fully rounded
        // ends.
        canvas.drawRoundRect(rectF, barHeight, barHeight, barPaint);


        /*Thumb*/
        float offset = 4 * density / 2;
        Point thumbPoint = hueToX(hue);
        RectF thumbRect = new RectF();
        thumbRect.top = rectF.top;
        thumbRect.bottom = rectF.bottom;
        thumbRect.left = thumbPoint.x - offset;
        thumbRect.right = thumbPoint.x + offset;


        /*Thumb图片*/
        if (thumbDrawable != null) {
            // thumbPoint.y is always 0 from hueToX, so adding half the view height centers the
            // drawable vertically on the view.
            thumbDrawable.setBounds(thumbPoint.x - thumbHalfWidth, thumbPoint.y + getHeight() / 2 - thumbHalfHeight, thumbPoint.x + thumbHalfWidth, thumbPoint.y + getHeight() / 2 + thumbHalfHeight);
            thumbDrawable.draw(canvas);
        }
    }

    /**
     * Maps hue linearly with high hues on the left: with left 20 and width 300, hue 180 gives 300
     * - 150 + 20 = 170, and hue 0 gives the right edge at 320. Exactly 360 is handled apart and
     * pins the thumb at x = thumbHalfWidth.
     */
    private Point hueToX(float hue) {
        RectF rectF = bounds;
        float width = rectF.width();
        Point point = new Point();
        if (hue == 360) {
            point.x = thumbHalfWidth;
        } else {
            point.x = (int) (width - hue * width / 360 + rectF.left);
        }
        point.y = 0;
        return point;
    }

    /**
     * Since bounds.left equals padding, the lower limit works out to thumbHalfWidth and the upper
     * one to bounds.right - thumbHalfWidth + padding. Between them, with left 20 and width 300, x
     * = 170 gives offset 150 and hue 360 - 180 = 180. Bounds come from the last draw, so touch
     * mapping depends on a prior draw.
     */
    private float xToHue(float x) {
        RectF rectF = bounds;
        float width = rectF.width();
        if (x < thumbHalfWidth + rectF.left - padding) {
            x = thumbHalfWidth - padding;
        } else if (x > rectF.right - thumbHalfWidth + padding) {
            x = width - thumbHalfWidth + padding;
        } else {
            x = x - rectF.left;
        }
        return 360 - x * 360 / width;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBar(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        gradient = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch action, including move, updates the hue, since the handler returns true for
        // all of them.
        this.hue = xToHue(event.getX());

        if (listener != null) {
            // The listener is told before the redraw is requested, so it sees the new hue even
            // though drawing happens later.
            listener.onHueChanged(hue);
        }

        invalidate();
        return true;
    }

    public void setHue(float hue) {
        this.hue = hue;
        invalidate();
    }

    public void setOnColorChangedListener(ColorWheelListener listener) {
        this.listener = listener;
    }

    public interface ColorWheelListener {
        void onHueChanged(float hue);
    }
}
