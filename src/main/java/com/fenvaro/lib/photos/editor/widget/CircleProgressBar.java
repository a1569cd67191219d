/*
 * Draws a background ring and, over it, a progress arc computed from max and progress. Each setter
 * redraws the view when it changes a value or a colour. Both paints share a stroke width of 4 dp,
 * and the arc has round caps.
 */
package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring progress of the save screen: a full ring in the default colour, and over it an arc in the
 * paint colour that grows clockwise from the top with progress / max.
 */
public class CircleProgressBar extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This is 4 dp in pixels, so on a density of 2 the ring is 8 pixels wide.
        float stroke = 4 * getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(Color.LTGRAY);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.BLUE);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setPaintColor(int color) {
        arcPaint.setColor(color);
        invalidate();
    }

    public void setDefaultColor(int color) {
        ringPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A stroke is centred on the oval's edge, so the oval is inset by half the width to keep
        // the ring inside the view: a 100 by 100 view with an 8-pixel stroke draws on an oval from
        // 4 to 96.
        float inset = ringPaint.getStrokeWidth() / 2;
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        // A max of 0 or less draws only the ring and avoids dividing by zero.
        if (max > 0) {
            // The arc starts at -90 degrees, the top, and sweeps clockwise; a progress of 25 out
            // of 100 sweeps 90 degrees to the right side, and progress above max is held at a full
            // circle.
            canvas.drawArc(oval, -90, 360f * Math.min(progress, max) / max, false, arcPaint);
        }
    }
}
