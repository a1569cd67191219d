package com.fenvaro.photos.imageprocs.util;

/**
 * Turning and stretching of a drag around a centre: how far the line from the centre to the
 * finger turned, and how much longer it got, from a first point to a second one.
 */
public final class GestureMath {
    private GestureMath() {
    }

    /** Degrees the line from the centre turned from (x0, y0) to (x1, y1), in -180..180. */
    public static float computeDegrees(float cx, float cy, float x0, float y0, float x1, float y1) {
        double a0 = Math.atan2(y0 - cy, x0 - cx);
        double a1 = Math.atan2(y1 - cy, x1 - cx);
        double degrees = Math.toDegrees(a1 - a0);
        if (degrees > 180) {
            degrees -= 360;
        } else if (degrees < -180) {
            degrees += 360;
        }
        return (float) degrees;
    }

    /** How many times longer the line from the centre got from (x0, y0) to (x1, y1). */
    public static float computeScale(float cx, float cy, float x0, float y0, float x1, float y1) {
        double d0 = Math.hypot(x0 - cx, y0 - cy);
        double d1 = Math.hypot(x1 - cx, y1 - cy);
        return d0 == 0 ? 1f : (float) (d1 / d0);
    }
}
