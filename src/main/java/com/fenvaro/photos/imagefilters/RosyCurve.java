package com.fenvaro.photos.imagefilters;

/**
 * Tone curves of the rosy skin tint: red and, less, blue are lifted in the mid-tones in
 * proportion to the intensity, green is left as it is. The intensity is what the skin panel's rosy
 * bar sends, its progress (0..100) over -15: 0 at the bar's start leaves the picture as it is, -6
 * at its end lifts a mid-grey red by a tenth of the range. getCurves gives 256 samples (0..1) of
 * the red curve, then the green, then the blue.
 */
class RosyCurve {
    private static final double FULL = -6;
    private static final double[] MID_LIFT = {0.1, 0.0, 0.03};

    private float intensity;

    void reset() {
        intensity = 0;
    }

    void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    float[] getCurves() {
        float[] curves = new float[3 * 256];
        for (int c = 0; c < 3; c++) {
            SplineCurve spline = new SplineCurve(3);
            spline.setPoint(0, 0, 0);
            spline.setPoint(1, 0.5, 0.5 + MID_LIFT[c] * intensity / FULL);
            spline.setPoint(2, 1, 1);
            float[][] samples = spline.sample(256);
            for (int i = 0; i < 256; i++) {
                curves[c * 256 + i] = samples[i][1];
            }
        }
        return curves;
    }
}
