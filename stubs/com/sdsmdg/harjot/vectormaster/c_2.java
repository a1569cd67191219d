/*
 * Reads the parser once, from its current event to the end of the document. The vector tag sets
 * the size and the viewport: a missing size is 24, a missing viewport takes the size, and unit
 * suffixes such as dp are stripped. Each path tag that has pathData adds a shape, and shapes are
 * drawn in document order. Only colours written with a leading # are used; any other value leaves
 * that fill or stroke undrawn. The boolean argument is ignored.
 */
package com.sdsmdg.harjot.vectormaster;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.PathParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the VectorMaster library (com.sdsmdg.harjot:vectormaster, not served), with the one
 * call the sticker loaders make: a drawable built from an Android vector XML read through an
 * XmlPullParser. Each path is filled and stroked with its colours, scaled from the viewport to
 * android:width x android:height, which are also the drawable's bounds. Groups, gradients and
 * clip paths are not drawn.
 */
public final class c_2 {
    private c_2() {
    }

    public static Drawable c(XmlPullParser parser, boolean unused) throws XmlPullParserException, IOException {
        VectorDrawable drawable = new VectorDrawable();
        for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
            if (e != XmlPullParser.START_TAG) {
                continue;
            }
            if ("vector".equals(parser.getName())) {
                drawable.width = number(attr(parser, "width"), 24);
                drawable.height = number(attr(parser, "height"), 24);
                drawable.viewportWidth = number(attr(parser, "viewportWidth"), drawable.width);
                drawable.viewportHeight = number(attr(parser, "viewportHeight"), drawable.height);
            } else if ("path".equals(parser.getName()) && attr(parser, "pathData") != null) {
                Shape shape = new Shape();
                shape.path = PathParser.createPathFromPathData(attr(parser, "pathData"));
                shape.fill = color(attr(parser, "fillColor"));
                shape.stroke = color(attr(parser, "strokeColor"));
                shape.strokeWidth = number(attr(parser, "strokeWidth"), 0);
                drawable.shapes.add(shape);
            }
        }
        drawable.setBounds(0, 0, Math.round(drawable.width), Math.round(drawable.height));
        return drawable;
    }

    private static String attr(XmlPullParser parser, String name) {
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String n = parser.getAttributeName(i);
            if (n.equals(name) || n.endsWith(":" + name)) {
                return parser.getAttributeValue(i);
            }
        }
        return null;
    }

    private static float number(String value, float fallback) {
        if (value == null) {
            return fallback;
        }
        return Float.parseFloat(value.replaceAll("[a-z]+$", ""));
    }

    private static Integer color(String value) {
        return value == null || !value.startsWith("#") ? null : Color.parseColor(value);
    }

    private static final class Shape {
        Path path;
        Integer fill;
        Integer stroke;
        float strokeWidth;
    }

    private static final class VectorDrawable extends Drawable {
        final List<Shape> shapes = new ArrayList<>();
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float width;
        float height;
        float viewportWidth;
        float viewportHeight;

        @Override
        public void draw(Canvas canvas) {
            Matrix m = new Matrix();
            m.setScale(getBounds().width() / viewportWidth, getBounds().height() / viewportHeight);
            m.postTranslate(getBounds().left, getBounds().top);
            Path scaled = new Path();
            for (Shape s : shapes) {
                s.path.transform(m, scaled);
                if (s.fill != null) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(s.fill);
                    canvas.drawPath(scaled, paint);
                }
                if (s.stroke != null && s.strokeWidth > 0) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(s.stroke);
                    paint.setStrokeWidth(s.strokeWidth * getBounds().width() / viewportWidth);
                    canvas.drawPath(scaled, paint);
                }
            }
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public int getIntrinsicWidth() {
            return Math.round(width);
        }

        @Override
        public int getIntrinsicHeight() {
            return Math.round(height);
        }
    }
}
