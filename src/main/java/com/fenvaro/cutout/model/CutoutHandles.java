/*
 * Keeps four square hit areas and four anchor points for a cut-out frame, all derived from the
 * same eight-float corner array. updateHandleRects and updateAnchors take those corner coordinates
 * and overwrite the existing RectF and CutoutPoint objects in place. References taken from the
 * getters therefore stay valid and show the latest values. Handle size is read once from a
 * dimension resource at construction.
 */
package com.fenvaro.cutout.model;

import android.content.res.Resources;
import android.graphics.RectF;

import app.editor.res.DimenResources;

public class CutoutHandles {
    private RectF centerHandle = new RectF();
    private RectF leftHandle = new RectF();
    private RectF rightHandle = new RectF();
    private RectF bottomHandle = new RectF();

    private CutoutPoint anchorTop = new CutoutPoint();
    private CutoutPoint anchorLeft = new CutoutPoint();
    private CutoutPoint anchorRight = new CutoutPoint();
    private CutoutPoint anchorBottom = new CutoutPoint();

    private float handleRadius;
    /**
     * Used as the half-width of every handle rect, so each square is four radii wide: a 10-unit
     * radius gives 40-unit squares.
     */
    private float handleDiameter;

    public CutoutHandles(Resources resources) {
        this.handleRadius = resources.getDimension(DimenResources.handleRadius);
        this.handleDiameter = this.handleRadius * 2f;
    }

    public CutoutPoint getAnchorBottom() {
        return anchorBottom;
    }

    public RectF getBottomHandle() {
        return bottomHandle;
    }

    public CutoutPoint getAnchorTop() {
        return anchorTop;
    }

    public RectF getCenterHandle() {
        return centerHandle;
    }

    public float getHandleRadius() {
        return handleRadius;
    }

    public CutoutPoint getAnchorLeft() {
        return anchorLeft;
    }

    public RectF getRightHandle() {
        return rightHandle;
    }

    public CutoutPoint getAnchorRight() {
        return anchorRight;
    }

    public RectF getLeftHandle() {
        return leftHandle;
    }

    // Centers each handle rect on the midpoint of a pair of corner points given as x,y pairs.
    public void updateHandleRects(float[] imageCornerData) {
        // The array holds four x,y points, p0 at indices 0-1 through p3 at 6-7, and needs at least
        // eight entries. This is the midpoint of p0 and p2: with p0 (0,0) and p2 (100,50) it is
        // (50,25).
        float centerXValue = (imageCornerData[0] + imageCornerData[4]) * 0.5f;
        float centerYValue = (imageCornerData[1] + imageCornerData[5]) * 0.5f;

        // Midpoint of p0 and p1, used for leftHandle below.
        float topFaceXValue = (imageCornerData[0] + imageCornerData[2]) * 0.5f;
        float topFaceYValue = (imageCornerData[1] + imageCornerData[3]) * 0.5f;

        // Midpoint of p1 and p3, used for rightHandle below.
        float leftFaceXValue = (imageCornerData[2] + imageCornerData[6]) * 0.5f;
        float leftFaceYValue = (imageCornerData[3] + imageCornerData[7]) * 0.5f;

        // Midpoint of p2 and p3, used for bottomHandle below.
        float bottomFaceXValue = (imageCornerData[4] + imageCornerData[6]) * 0.5f;
        float bottomFaceYValue = (imageCornerData[5] + imageCornerData[7]) * 0.5f;

        centerHandle.set(centerXValue - handleDiameter,
                centerYValue - handleDiameter,
                centerXValue + handleDiameter,
                centerYValue + handleDiameter);

        leftHandle.set(
                topFaceXValue - handleDiameter,
                topFaceYValue - handleDiameter,
                topFaceXValue + handleDiameter,
                topFaceYValue + handleDiameter);

        rightHandle.set(
                leftFaceXValue - handleDiameter,
                leftFaceYValue - handleDiameter,
                leftFaceXValue + handleDiameter,
                leftFaceYValue + handleDiameter);

        bottomHandle.set(
                bottomFaceXValue - handleDiameter,
                bottomFaceYValue - handleDiameter,
                bottomFaceXValue + handleDiameter,
                bottomFaceYValue + handleDiameter
        );

    }

    // Places each anchor on the same midpoints used for the handle rects.
    public void updateAnchors(float[] imageCornerData) {
        float centerXValue = (imageCornerData[0] + imageCornerData[4]) * 0.5f;
        float centerYValue = (imageCornerData[1] + imageCornerData[5]) * 0.5f;

        float topFaceXValue = (imageCornerData[0] + imageCornerData[2]) * 0.5f;
        float topFaceYValue = (imageCornerData[1] + imageCornerData[3]) * 0.5f;

        float leftFaceXValue = (imageCornerData[2] + imageCornerData[6]) * 0.5f;
        float leftFaceYValue = (imageCornerData[3] + imageCornerData[7]) * 0.5f;

        float bottomFaceXValue = (imageCornerData[4] + imageCornerData[6]) * 0.5f;
        float bottomFaceYValue = (imageCornerData[5] + imageCornerData[7]) * 0.5f;

        // Pairs with the handles: anchorTop with centerHandle, anchorRight with leftHandle,
        // anchorLeft with rightHandle and anchorBottom with bottomHandle. A handle and its anchor
        // therefore share a center when both updates get the same array.
        anchorTop.setPosition(centerXValue, centerYValue);
        anchorRight.setPosition(topFaceXValue, topFaceYValue);
        anchorLeft.setPosition(leftFaceXValue, leftFaceYValue);
        anchorBottom.setPosition(bottomFaceXValue, bottomFaceYValue);
    }
}
