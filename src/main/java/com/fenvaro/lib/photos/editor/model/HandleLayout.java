/*
 * Places the four edge handles of a quadrilateral given as eight corner coordinates. updatePoints
 * stores each edge midpoint in a reusable FloatPoint, and updateBoxes centres a square touch area
 * on each midpoint. Both read the same array layout and compute the same midpoints.
 */
package com.fenvaro.lib.photos.editor.model;

import android.content.res.Resources;
import android.graphics.RectF;

import com.fenvaro.lib.photos.editor.EditorDimens;

public class HandleLayout {

    private float touchSize;
    private RectF topBox = new RectF();
    private RectF leftBox = new RectF();
    private RectF rightBox = new RectF();
    private RectF bottomBox = new RectF();

    private FloatPoint topPoint = new FloatPoint();
    private FloatPoint rightPoint =new FloatPoint();
    private FloatPoint leftPoint = new FloatPoint();
    private FloatPoint bottomPoint = new FloatPoint();

    private float handleSize;

    /**
     * touchSize is twice the handle dimension and serves as the half-width of each touch box, so a
     * box is four handle sizes across. With a 10px handle, each box is 40px square.
     */
    public HandleLayout(Resources resources) {
        handleSize = resources.getDimension(EditorDimens.handleSize);
        touchSize = handleSize * 2f;
    }

    public FloatPoint getBottomPoint() {
        return bottomPoint;
    }

    public FloatPoint getTopPoint() {
        return topPoint;
    }

    public FloatPoint getRightPoint() {
        return rightPoint;
    }

    public FloatPoint getLeftPoint() {
        return leftPoint;
    }

    // Square touch areas centered on the midpoints of the four edges
    public void updateBoxes(float[] points) {
        // points holds four (x, y) corners at indices 0-1, 2-3, 4-5 and 6-7, and needs at least
        // eight entries. Example: corners (0,0), (100,0), (0,50), (100,50) give top (50,0), left
        // (0,25), right (100,25) and bottom (50,50). With touchSize 20, topBox is (30,-20,70,20).
        float cx = (points[4] + points[0]) * 0.5f;
        float cy = (points[5] + points[1]) * 0.5f;
        float dx = (points[2] + points[0]) * 0.5f;
        float dy = (points[1] + points[3]) * 0.5f;
        float rx = (points[6] + points[2]) * 0.5f;
        float ry = (points[7] + points[3]) * 0.5f;
        float lx = (points[6] + points[4]) * 0.5f;
        float ly = (points[7] + points[5]) * 0.5f;

        topBox.set(dx - touchSize, dy - touchSize, dx + touchSize, dy + touchSize);
        leftBox.set(cx - touchSize, cy - touchSize, cx + touchSize, cy + touchSize);
        rightBox.set(rx - touchSize, ry - touchSize, rx + touchSize, ry + touchSize);
        bottomBox.set(lx - touchSize, ly - touchSize, lx + touchSize, ly + touchSize);
    }

    /**
     * Writes the same midpoints as updateBoxes into the existing FloatPoint objects, so references
     * already returned by the getters see the new values.
     */
    public void updatePoints(float[] points) {
        float cx = (points[4] + points[0]) * 0.5f;
        float cy = (points[5] + points[1]) * 0.5f;
        float dx = (points[2] + points[0]) * 0.5f;
        float dy = (points[1] + points[3]) * 0.5f;
        float rx = (points[6] + points[2]) * 0.5f;
        float ry = (points[7] + points[3]) * 0.5f;
        float lx = (points[6] + points[4]) * 0.5f;
        float ly = (points[7] + points[5]) * 0.5f;

        topPoint.set(dx, dy);
        leftPoint.set(cx, cy);
        rightPoint.set(rx, ry);
        bottomPoint.set(lx, ly);

    }

}
