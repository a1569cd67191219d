/*
 * Static helpers for brush strokes: interpolated dots along a segment, text bound sizes, and an
 * alpha derived from point width.
 */
package com.fenvaro.lib.photos.editor.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.fenvaro.lib.photos.editor.model.BrushPoint;

public class BrushUtils {

    // Draws ovals along the segment, interpolating the width from w0 to w3.
    public static void drawStrokeDots(Canvas canvas, double x0, double y0, double w0,
                                      double x3, double y3, double w3,
                                      Paint dotPaint) {
        double dist = Math.hypot(x0 - x3, y0 - y3);
        // Thin strokes get denser dots: a width under 6 uses dist/2, a width over 60 uses dist/4,
        // and any other width uses dist/3. The increment keeps at least one dot when dist is 0.
        // For example, dist 30 at width 10 gives 11 steps, and the last dot sits at 10/11 of the
        // way, short of the end point.
        int steps = (int) (dotPaint.getStrokeWidth() < 6 ? dist / 2
                : dotPaint.getStrokeWidth() > 60 ? dist / 4 : dist / 3);
        steps++;
        double stepX = (x3 - x0) / steps;
        double stepY = (y3 - y0) / steps;
        double stepWidth = (w3 - w0) / steps;
        for (int i = 0; i < steps; i++) {
            RectF rf = new RectF();
            // Each oval is w0/2 wide and w0 high.
            rf.set((float) (x0 - w0 / 4), (float) (y0 - w0 / 2),
                    (float) (x0 + w0 / 4), (float) (y0 + w0 / 2));
            canvas.drawOval(rf, dotPaint);
            x0 += stepX;
            y0 += stepY;
            w0 += stepWidth;
        }
    }

    public static int getTextHeight(String text, Paint paint) {
        Rect rect = new Rect();
        // getTextBounds gives the tight box around the glyphs, not the advance width or the font
        // line height.
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.height();
    }

    public static int getTextWidth(String text, Paint paint) {
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.width();
    }

    /**
     * @param divide 用来求alpha值
     */
    public static BrushPoint copyWithAlpha(BrushPoint point, double divide) {
        BrushPoint result = new BrushPoint();
        result.x = point.x;
        result.y = point.y;
        result.width = point.width;

        // For width 4 and divide 10, 4*255/10/2 gives 51. The result is clamped to 10..255, so
        // divide 0 with a positive width yields 255.
        int alpha = (int) (point.width * 255 / divide / 2);
        if (alpha < 10)
            alpha = 10;
        else if (alpha > 255)
            alpha = 255;
        result.alpha = alpha;

        return result;
    }

}
