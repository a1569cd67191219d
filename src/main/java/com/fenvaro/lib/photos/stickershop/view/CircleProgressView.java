/*
 * Draws download progress as a ring: setProgress clamps the value to 0..100 and asks for a redraw,
 * and onDraw sweeps a stroked arc in proportion to it.
 */
package com.fenvaro.lib.photos.stickershop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A download ring over a shop item: an arc that fills clockwise with the progress (0..100).
 */
public class CircleProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is a twelfth of the smaller side but never under 2 px, so a 48 px view gets 4
        // px; the arc box is inset by that amount on every side.
        float stroke = Math.max(2f, Math.min(getWidth(), getHeight()) / 12f);
        paint.setStrokeWidth(stroke);
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        // The sweep starts at -90 degrees, which is twelve o'clock, and grows clockwise: progress
        // 25 sweeps 90 degrees and 100 closes the ring.
        canvas.drawArc(bounds, -90, 360f * progress / 100f, false, paint);
    }
}
