/*
 * Draws thin lines that split the view into nine equal cells, worked out again from its current
 * size on each draw.
 */
package com.fenvaro.hdcamera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The camera's 3x3 grid over the preview: two lines down and two across, at the thirds.
 */
public class GridLinesView extends View {
    private final Paint paint = new Paint();

    public GridLinesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Translucent white, with alpha 0x99 out of 255.
        paint.setColor(0x99FFFFFF);
        // One density unit thick, so the lines look equally fine on every screen density.
        paint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // For i of 1 and 2 the lines fall at one third and two thirds: on a 300 by 600 view, at x
        // 100 and 200 and at y 200 and 400.
        for (int i = 1; i < 3; i++) {
            canvas.drawLine(w * i / 3, 0, w * i / 3, h, paint);
            canvas.drawLine(0, h * i / 3, w, h * i / 3, paint);
        }
    }
}
