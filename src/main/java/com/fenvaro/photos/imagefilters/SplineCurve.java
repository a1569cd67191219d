/*
 * Samples a natural cubic spline through knots set with setPoint. sample works on a copy of the
 * knots, solves for the second derivative at each knot with secondDerivatives, then evaluates the
 * cubic of the segment that holds each evenly spaced x. Knot x values must strictly increase, and
 * there must be at least two knots.
 */
package com.fenvaro.photos.imagefilters;

/**
 * Natural cubic spline through a set of knots.
 */
public class SplineCurve {
    /**
     * Replaced by the constructor, so the curve has the knot count passed in.
     */
    double[][] knots = new double[6][2];

    SplineCurve(int size) {
        knots = new double[size][2];
    }

    /**
     * samples must be at least 2, since the x step divides by samples minus one.
     */
    public float[][] sample(int samples) {
        float[][] points = new float[samples][2];

        double[][] knotCopy = new double[knots.length][2];
        for (int i = 0; i < knots.length; i++) {
            knotCopy[i][0] = knots[i][0];
            knotCopy[i][1] = knots[i][1];
        }

        double[] secondDerivatives = secondDerivatives(knotCopy);

        float xmin = (float) knotCopy[0][0];
        float xmax = (float) knotCopy[knotCopy.length - 1][0];
        points[0][0] = (float) knotCopy[0][0];
        points[0][1] = (float) knotCopy[0][1];
        points[points.length - 1][0] = (float) knotCopy[knotCopy.length - 1][0];
        points[points.length - 1][1] = (float) knotCopy[knotCopy.length - 1][1];

        for (int i = 0; i < points.length; i++) {
            // For example, knots from 0 to 255 with 256 samples give x = 0, 1, ..., 255.
            double x = (i * (xmax - xmin) / (points.length - 1)) + xmin;
            double y;

            // Last segment whose range contains x
            int j = 0;
            for (int k = 0; k < knotCopy.length - 1; k++) {
                if (x >= knotCopy[k][0] && x <= knotCopy[k + 1][0]) {
                    j = k;
                }
            }

            // This runs only when no segment contains x, with j left at 0. The sample then snaps
            // to the last knot.
            if (x > knotCopy[j + 1][0]) {
                points[i][0] = (float) knotCopy[knotCopy.length - 1][0];
                points[i][1] = (float) knotCopy[knotCopy.length - 1][1];
                continue;
            }

            // t runs from 0 to 1 across the segment; at t = 0 the cubic terms vanish and y equals
            // knot j's y.
            double t = (x - knotCopy[j][0]) / (knotCopy[j + 1][0] - knotCopy[j][0]);
            double a = 1 - t;
            double b = t;
            double h = knotCopy[j + 1][0] - knotCopy[j][0];

            y = a * knotCopy[j][1] + b * knotCopy[j + 1][1] + (h * h / 6) * ((a * a * a - a) * secondDerivatives[j] + (b * b * b - b) * secondDerivatives[j+1]);
            points[i][0] = (float) x;
            points[i][1] = (float) y;
        }
        return points;
    }

    public void setPoint(int i, double x, double y) {
        knots[i][0] = x;
        knots[i][1] = y;
    }

    // Solves the tridiagonal system for the second derivatives at each knot
    double[] secondDerivatives(double[][] points) {
        double[][] equations = new double[points.length][3];
        double[] result = new double[points.length];
        // Rows 0 and last have diagonal 1 and right side 0, which gives zero second derivatives at
        // the ends and makes the spline natural.
        equations[0][1] = 1;
        equations[equations.length - 1][1] = 1;

        for (int i = 1; i < points.length - 1; i++) {
            double dx1 = points[i][0] - points[i - 1][0];
            double dx2 = points[i + 1][0] - points[i - 1][0];
            double dx3 = points[i + 1][0] - points[i][0];

            double dy1 = points[i + 1][1] - points[i][1];
            double dy2 = points[i][1] - points[i - 1][1];

            equations[i][0] = (1.0 / 6.0) * dx1;
            equations[i][1] = (1.0 / 3.0) * dx2;
            equations[i][2] = (1.0 / 6.0) * dx3;
            // Each interior row is the condition that the first derivative is continuous at knot
            // i; equal x values divide by zero here.
            result[i] = dy1/dx3 - dy2/dx1;
        }

        // Forward elimination removes the sub-diagonal; the last row's sub-diagonal is 0, so k is
        // 0 there and the row stays unchanged.
        for (int i = 1; i < points.length; i++) {
            double k = equations[i][0] / equations[i-1][1];
            equations[i][1] = equations[i][1] - k * equations[i-1][2];
            result[i] = result[i] - k * result[i-1];
        }

        result[points.length-1] = result[points.length-1] / equations[equations.length-1][1];

        // Back substitution from the last row upward turns the right side into the second
        // derivatives.
        for (int i = points.length-2; i >= 0; i--) {
            result[i] = (result[i] - equations[i][2] * result[i+1]) / equations[i][1];
        }

        return result;
    }
}
