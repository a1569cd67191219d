/*
 * Draws a filled coloured frame straight onto the given bitmap: the whole image area minus a
 * rounded inner rectangle. Size and corner radius are percentages of the bitmap width. On a
 * 1000-pixel-wide image, the default size 3 gives a 30-pixel border and the default radius 2 gives
 * 20-pixel corners.
 */
package com.fenvaro.photos.imagefilters;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.JsonWriter;

import com.fenvaro.photos.imagefilters.params.BaseParams;
import com.fenvaro.photos.imagefilters.params.ColorParams;
import com.fenvaro.photos.imagefilters.params.NamedParams;
import com.fenvaro.photos.imagefilters.params.TypedParams;

import com.alibaba.fastjson.JSONObject;

public class ColorBorderFilter extends ImageFilter {
    /**
     * These drawing objects are reset and reused on every draw rather than allocated per call.
     */
    Paint paint = new Paint();
    RectF bounds = new RectF();
    RectF innerBounds = new RectF();
    Path path = new Path();

    ColorBorderFilter() {}

    private void drawBorder(Canvas canvas, int width, int height, BorderParams params) {
        // Null params draw nothing and leave the bitmap as it was.
        if (params == null) {
            return;
        }
        final float size = params.getSize();
        final float inset = params.getRadius();
        paint.reset();
        paint.setColor(params.getColor());
        paint.setAntiAlias(true);
        bounds.set(0, 0, width, height);
        path.reset();
        path.moveTo(0, 0);
        // Both values scale by width only, so the border is equally thick on all four sides even
        // on a tall image.
        float sizePx = size / 100f * bounds.width();
        float insetPx = inset / 100f * bounds.width();
        innerBounds.set(bounds.left + sizePx,
                bounds.top + sizePx,
                bounds.right - sizePx,
                bounds.bottom - sizePx);
        // The outer rectangle is traced clockwise on screen; filling closes the contour
        // implicitly.
        path.moveTo(bounds.left, bounds.top);
        path.lineTo(bounds.right, bounds.top);
        path.lineTo(bounds.right, bounds.bottom);
        path.lineTo(bounds.left, bounds.bottom);
        // Because the inner contour winds opposite to the outer one, the default winding fill
        // leaves the rounded interior as a hole and paints only the frame.
        path.addRoundRect(innerBounds, insetPx, insetPx, Path.Direction.CCW);
        canvas.drawPath(path, paint);
    }

    @Override
    public Bitmap apply(Bitmap bitmap, BaseParams params) {
        BorderParams borderParams = (BorderParams) params;
        drawOnBitmap(bitmap, borderParams);
        return bitmap;
    }

    public Bitmap drawOnBitmap(Bitmap bitmap, BorderParams params) {
        // Drawing through a Canvas requires a mutable bitmap; an immutable one makes the Canvas
        // constructor throw.
        drawBorder(new Canvas(bitmap), bitmap.getWidth(), bitmap.getHeight(), params);
        return bitmap;
    }

    public static class BorderParams extends TypedParams {
        private NamedParams sizeParam =
                new NamedParams("PARAM-SIZE", 3, 2, 30);
        private NamedParams radiusParam =
                new NamedParams("PARAM-RADIUS", 2, 0, 100);
        private ColorParams colorParam =
                new ColorParams("PARAM-COLOR", unsetColor);
        /**
         * As an Android colour int, -1 is 0xFFFFFFFF, opaque white.
         */
        public static int unsetColor = -1;

        public BorderParams() {
            super("COLOR-BORDER");
        }

        @Override
        public void deSerialize(JSONObject e) {

        }

        @Override
        public void serialize(JsonWriter writer) {

        }

        public int getRadius() {
            return radiusParam.getValue();
        }

        public int getSize() {
            return sizeParam.getValue();
        }

        public int getColor() {
            return colorParam.getValue();
        }
    }

    @Override
    public String getName() {
        return "COLOR-BORDER";
    }
}
