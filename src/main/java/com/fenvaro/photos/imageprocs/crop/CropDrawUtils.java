package com.fenvaro.photos.imageprocs.crop;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Draws the parts of the crop frame around the crop rectangle: the guide lines, the dimmed area
 * outside it and its size.
 */
final class CropDrawUtils {
    private static final int DIM_COLOR = 0x99000000;

    private CropDrawUtils() {
    }

    /** Lines that cut the crop rectangle into thirds. */
    static void drawGuideLines(Canvas canvas, Paint paint, RectF rect, int strokeWidth) {
        float oldWidth = paint.getStrokeWidth();
        paint.setStrokeWidth(Math.max(1, strokeWidth / 2f));
        for (int i = 1; i < 3; i++) {
            float x = rect.left + rect.width() * i / 3f;
            float y = rect.top + rect.height() * i / 3f;
            canvas.drawLine(x, rect.top, x, rect.bottom, paint);
            canvas.drawLine(rect.left, y, rect.right, y, paint);
        }
        paint.setStrokeWidth(oldWidth);
    }

    /** Dims the bounds outside the crop rectangle. */
    static void drawOverlay(Canvas canvas, Paint paint, RectF cropRect, RectF bounds) {
        Path path = new Path();
        path.addRect(cropRect, Path.Direction.CW);
        dimOutside(canvas, paint, path, bounds);
    }

    /** Dims the bounds outside the oval inscribed in the crop rectangle. */
    static void drawRoundOverlay(Canvas canvas, Paint paint, RectF cropRect, RectF bounds) {
        Path path = new Path();
        path.addOval(cropRect, Path.Direction.CW);
        dimOutside(canvas, paint, path, bounds);
    }

    /** Writes the crop size above the crop rectangle, when there is one. */
    static void drawSizeText(Canvas canvas, RectF rect, Paint paint, String text) {
        if (text != null) {
            canvas.drawText(text, rect.left, rect.top - paint.descent(), paint);
        }
    }

    private static void dimOutside(Canvas canvas, Paint paint, Path inside, RectF bounds) {
        Path outside = new Path();
        outside.setFillType(Path.FillType.EVEN_ODD);
        outside.addRect(bounds, Path.Direction.CW);
        outside.addPath(inside);
        Paint.Style style = paint.getStyle();
        int color = paint.getColor();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(DIM_COLOR);
        canvas.drawPath(outside, paint);
        paint.setStyle(style);
        paint.setColor(color);
    }
}
