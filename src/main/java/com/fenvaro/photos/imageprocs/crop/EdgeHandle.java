/*
 * Keeps four square touch regions centred on the corners of a crop rectangle, each square four
 * times touchRadius wide. create builds them from initial bounds keyed by corner constant,
 * updateAll re-centres each square on its corner of new bounds, and contains hit-tests a point
 * against a handle's current square.
 */
package com.fenvaro.photos.imageprocs.crop;

import android.content.res.Resources;
import android.graphics.RectF;

import com.fenvaro.photos.imageprocs.R;

import androidx.collection.SparseArrayCompat;

public final class EdgeHandle {

    // Corner positions of the crop rectangle
    static final int TOP_LEFT = 0, TOP_RIGHT = 1, BOTTOM_LEFT = 2,
            BOTTOM_RIGHT = 3;

    /**
     * Square hit area recomputed by setCenter from the centre and touchRadius.
     */
    private final RectF bounds = new RectF();

    // Size of the touchable area around the handle in pixels
    private final float touchRadius;

    // Index for this crop handle
    private final int index;

    private float centerX;
    private float centerY;

    private EdgeHandle(final Resources resources, final int index,
                       final float xCoordinate, final float yCoordinate) {
        this.index = index;
        // The radius is read before setCenter because setCenter sizes the bounds from it; calling
        // setCenter first would build a zero-size square.
        touchRadius = resources.getDimension(R.dimen.edge_touch_radius);
        setCenter(xCoordinate, yCoordinate);
    }

    public static SparseArrayCompat<EdgeHandle> create(
            final Resources resources, final RectF bounds) {
        final SparseArrayCompat<EdgeHandle> corners =
                new SparseArrayCompat<>();

        final EdgeHandle topLeftEdge =
                new EdgeHandle(resources, TOP_LEFT, bounds.left, bounds.top);

        final EdgeHandle topRightEdge =
                new EdgeHandle(resources, TOP_RIGHT, bounds.right, bounds.top);

        final EdgeHandle bottomLeftEdge =
                new EdgeHandle(resources, BOTTOM_LEFT, bounds.left, bounds.bottom);

        final EdgeHandle bottomRightEdge =
                new EdgeHandle(resources, BOTTOM_RIGHT, bounds.right, bounds.bottom);

        corners.put(TOP_LEFT, topLeftEdge);
        corners.put(TOP_RIGHT, topRightEdge);
        corners.put(BOTTOM_LEFT, bottomLeftEdge);
        corners.put(BOTTOM_RIGHT, bottomRightEdge);
        return corners;
    }

    /**
     * Each handle is re-centred by its own index, not its key, so the corner a handle follows is
     * fixed at construction.
     */
    public static void updateAll(final SparseArrayCompat<EdgeHandle> handles,
                                     final RectF bounds) {
        for (int i = 0; i < handles.size(); i++) {
            final EdgeHandle handle = handles.get(handles.keyAt(i));
            if (handle != null) {
                switch (handle.getPosition()) {
                    case TOP_LEFT:
                        handle.setCenter(bounds.left, bounds.top);
                        break;
                    case TOP_RIGHT:
                        handle.setCenter(bounds.right, bounds.top);
                        break;
                    case BOTTOM_LEFT:
                        handle.setCenter(bounds.left, bounds.bottom);
                        break;
                    case BOTTOM_RIGHT:
                        handle.setCenter(bounds.right, bounds.bottom);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public float getRadius() {
        return touchRadius;
    }

    public int getPosition() {
        return index;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    /**
     * Uses RectF.contains, which includes the left and top edges but excludes the right and bottom
     * ones.
     */
    public boolean contains(final float xCoordinate,
                                 final float yCoordinate) {
        return bounds.contains(xCoordinate, yCoordinate);
    }

    /**
     * The square spans twice the radius on each side of the centre: with radius 10 and centre
     * (100,50) the bounds are (80,30,120,70).
     */
    public void setCenter(final float xCoordinate, final float yCoordinate) {
        centerX = xCoordinate;
        centerY = yCoordinate;
        bounds.set(
                centerX - 2 * touchRadius, centerY - 2 * touchRadius,
                centerX + 2 * touchRadius, centerY + 2 * touchRadius);
    }
}
