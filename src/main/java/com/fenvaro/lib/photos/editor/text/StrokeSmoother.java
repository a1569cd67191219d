package com.fenvaro.lib.photos.editor.text;

import com.fenvaro.lib.photos.editor.model.BrushPoint;

/**
 * 仅用来求brush point的值。
 * Points are added with {@link #addPoint(float, float, float)} and a smoothed point on the
 * current curve is read with {@link #pointAt(double)}.
 * Alternatively {@link #reset(float, float, float, float, float, float)} 可以用来重设。
 */
public class StrokeSmoother {

    //start of the curve and its control point
    private BrushPoint previousSmoothed = new BrushPoint();
    private BrushPoint previousRaw = new BrushPoint();

    //end of the curve and the last raw point
    private BrushPoint smoothed = new BrushPoint();
    private BrushPoint rawPoint = new BrushPoint();

    private float midpoint(float a, float b) {
        return (float) ((a + b) / 2.0);
    }

    private double quadraticBezier(
            //start point
            double start,
            //control point
            double control,
            //endpoint
            double end,
            //percent (t value) of position moving forward on curve,
            // range is 0.0 through 1.0
            double percent) {

        /* Solve the quadratic bezier curve equation for the given
         points at the given t value */

        return ((1 - percent) * (1 - percent)) * start
                + 2 * (1 - percent) * percent * control
                + percent * percent * end;
    }

    /**
     * Linear blend; percent 0 gives a, 1 gives b.
     */
    private double lerp(double a, double b, double percent) {
        return a + ((b - a) * percent);
    }

    private double xAt(double percent) {
        return quadraticBezier(
                previousSmoothed.x,
                previousRaw.x,
                smoothed.x,
                percent
        );
    }

    private double yAt(double percent) {
        return quadraticBezier(
                previousSmoothed.y,
                previousRaw.y,
                smoothed.y,
                percent
        );
    }

    /**
     * Width is interpolated linearly, not along the curve.
     */
    private double widthAt(double percent) {
        return lerp(previousSmoothed.width, smoothed.width, percent);
    }

    /**
     * Adds a point and moves the curve on to end at the midpoint between
     * the previous raw point and this one.
     */
    public void addPoint(float rawX, float rawY, float width) {
        // Order matters: the old end and old raw point must be saved before smoothed and rawPoint
        // are overwritten.
        previousSmoothed.set(smoothed);
        previousRaw.set(rawPoint);
        smoothed.set(
                midpoint(rawPoint.x, rawX),
                midpoint(rawPoint.y, rawY),
                midpoint(rawPoint.width, width)
        );
        rawPoint.set(rawX, rawY, width);
    }

    public void addPoint(BrushPoint point) {
        addPoint(point.x, point.y, point.width);
    }

    /**
     * Returns the point on the current curve.
     *
     * @param percent Pass a value between 0 through 1 to get
     *                a smoothly interpolated point on the current curve.
     * @return The interpolated point with its x, y and width.
     */
    public BrushPoint pointAt(double percent) {
        float x = (float) xAt(percent);
        float y = (float) yAt(percent);
        float width = (float) widthAt(percent);

        BrushPoint result = new BrushPoint();
        result.set(x, y, width);
        return result;
    }

    /**
     * Convenience method.  Sets the curve directly from two points.
     *
     * @param x0   first point X
     * @param y0   first point Y
     * @param w0   first point width
     * @param x1   second point X
     * @param y1   second point Y
     * @param w1   second point width
     */
    public void reset(float x0, float y0, float w0,
                      float x1, float y1, float w1) {
        previousSmoothed.set(x0, y0, w0);
        float ix = midpoint(x0, x1);
        float iy = midpoint(y0, y1);
        float iw = midpoint(w0, w1);

        smoothed.set(ix, iy, iw);
        previousRaw.set(midpoint(x0, ix),
                midpoint(y0, iy), midpoint(w0, iw));
        rawPoint.set(x1, y1, w1);
    }

    public void reset(BrushPoint first, BrushPoint second) {
        reset(first.x, first.y, first.width, second.x, second.y, second.width);
    }

    /**
     * Moves the curve on so that it ends at the last raw point.
     */
    public void finishStroke() {
        previousSmoothed.set(smoothed);
        // Control is halfway between the old end and the last raw point, keeping the final segment
        // straight.
        float ix = midpoint(rawPoint.x, previousSmoothed.x);
        float iy = midpoint(rawPoint.y, previousSmoothed.y);
        float iw = midpoint(rawPoint.width, previousSmoothed.width);
        previousRaw.set(ix, iy, iw);
        smoothed.set(rawPoint);
    }
}
