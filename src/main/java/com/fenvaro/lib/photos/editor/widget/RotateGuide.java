package com.fenvaro.lib.photos.editor.widget;

import android.content.res.Resources;

import com.fenvaro.lib.photos.editor.model.FloatPoint;

/**
 * The two centre lines shown while a frame turns: one across and one down through the frame,
 * running between the middles of the inner frame's sides. Corners come as top-left, top-right,
 * bottom-left, bottom-right (x, y) pairs.
 */
public class RotateGuide {
    private final float[] corners = new float[8];
    private final FloatPoint horizontalStart = new FloatPoint();
    private final FloatPoint horizontalEnd = new FloatPoint();
    private final FloatPoint verticalStart = new FloatPoint();
    private final FloatPoint verticalEnd = new FloatPoint();

    public RotateGuide(Resources resources) {
    }

    public void setCorners(float[] points) {
        System.arraycopy(points, 0, corners, 0, corners.length);
    }

    public void setInnerCorners(float[] p) {
        horizontalStart.set((p[0] + p[4]) / 2f, (p[1] + p[5]) / 2f);
        horizontalEnd.set((p[2] + p[6]) / 2f, (p[3] + p[7]) / 2f);
        verticalStart.set((p[0] + p[2]) / 2f, (p[1] + p[3]) / 2f);
        verticalEnd.set((p[4] + p[6]) / 2f, (p[5] + p[7]) / 2f);
    }

    public FloatPoint getHorizontalStart() {
        return horizontalStart;
    }

    public FloatPoint getHorizontalEnd() {
        return horizontalEnd;
    }

    public FloatPoint getVerticalStart() {
        return verticalStart;
    }

    public FloatPoint getVerticalEnd() {
        return verticalEnd;
    }
}
