/*
 * Builds and tracks four touch rectangles centred on the midpoints of a crop rectangle's left,
 * top, right and bottom edges. create makes one handle per side from the current crop bounds and
 * keys them by side constant. After the crop rectangle changes, updateAll must be called with the
 * new bounds so each handle slides its touch rectangle by the distance its edge midpoint moved.
 * Each handle keeps the edge endpoints it was last given in coords, which updateCoords needs to
 * work out that distance, so the rectangle keeps the size set at construction.
 */
package com.fenvaro.photos.imageprocs.crop;

import android.content.res.Resources;
import android.graphics.RectF;

import com.fenvaro.photos.imageprocs.R;

import androidx.collection.SparseArrayCompat;

public final class CornerHandle {

    // left: corresponds to the left edge
    // right: corresponds to the right edge
    // top: corresponds to the top edge
    // bottom: corresponds to the bottom edge
    static final int LEFT = 0, TOP = 1, RIGHT = 2,
            BOTTOM = 3;

    /**
     * Touch region for this handle; it is sized once in the constructor and only moved afterwards.
     */
    private final RectF bounds = new RectF();

    /**
     * Holds one of the side constants, which also serve as the SparseArrayCompat keys and pick the
     * formula used by the constructor and updateCoords.
     */
    private final int index;

    /**
     * Endpoints of the edge this handle sits on, laid out as left x, top y, right x, bottom y,
     * last set by the constructor or updateCoords.
     */
    private float[] coords = new float[4];

    private CornerHandle(final Resources resources, final int index,
                        final float leftCoord, final float topCoord, final float rightCoord, final float bottomCoord) {
        this.index = index;
        // Update the coords array
        coords[0] = leftCoord;
        coords[1] = topCoord;
        coords[2] = rightCoord;
        coords[3] = bottomCoord;

        // Handle thickness
        final float handleHeightX = resources.getDimension(R.dimen.corner_handle_height);
        // The height dimension sets the extent across the edge and the width the extent along it,
        // so the rectangle turns with the side: for LEFT the x extent is the height, for TOP the x
        // extent is the width.
        final float handleWidthY = resources.getDimension(R.dimen.corner_handle_width);

        // Thickness / 2
        final float hTX = handleHeightX / 2.0f;
        final float hTY = handleWidthY / 2.0f;

        // Touch region bounds
        float right = 0;
        float bottom = 0;
        float left = 0;
        float top = 0;

        // Vertical sides centre on the edge's x and the mean of its top and bottom; horizontal
        // sides centre on the mean of left and right and the y passed as topCoord. Example: LEFT
        // with edge (10,0)-(10,100), height 20 and width 40 gives bounds (0,30,20,70).
        switch (index) {
            case LEFT:
                left = leftCoord - hTX;
                top = ((topCoord + bottomCoord) / 2.0f) - hTY;
                right = leftCoord + hTX;
                bottom = ((topCoord + bottomCoord) / 2.0f) + hTY;
                break;
            case TOP:
                left = ((leftCoord + rightCoord) / 2.0f) - hTY;
                top = topCoord - hTX;
                right = ((leftCoord + rightCoord) / 2.0f) + hTY;
                bottom = topCoord + hTX;
                break;
            case RIGHT:
                // create passes the right edge's x as leftCoord, so this matches the LEFT formula.
                left = leftCoord - hTX;
                top = ((topCoord + bottomCoord) / 2.0f) - hTY;
                right = leftCoord + hTX;
                bottom = ((topCoord + bottomCoord) / 2.0f) + hTY;
                break;
            case BOTTOM:
                left = ((leftCoord + rightCoord) / 2.0f) - hTY;
                // create passes the bottom edge's y as topCoord, so this matches the TOP formula.
                top = topCoord - hTX;
                right = ((leftCoord + rightCoord) / 2.0f) + hTY;
                bottom = topCoord + hTX;
                break;
            // An unknown index leaves the bounds at (0,0,0,0).
            default:
                break;
        }
        bounds.set(left, top, right, bottom);
    }

    /**
     * Each edge is passed as two endpoints; vertical sides repeat one x and horizontal sides
     * repeat one y, which is why the constructor reads only leftCoord for x on vertical sides and
     * topCoord for y on horizontal ones.
     */
    public static SparseArrayCompat<CornerHandle> create(
            final Resources resources, final RectF rectangularBounds) {
        final SparseArrayCompat<CornerHandle> edges =
                new SparseArrayCompat<>(4);

        // Left Edge
        edges.put(LEFT, new CornerHandle(resources,
                LEFT,
                rectangularBounds.left,
                rectangularBounds.top,
                rectangularBounds.left,
                rectangularBounds.bottom));

        // Top Edge
        edges.put(TOP, new CornerHandle(resources,
                TOP,
                rectangularBounds.left,
                rectangularBounds.top,
                rectangularBounds.right,
                rectangularBounds.top));

        // Right Edge
        edges.put(RIGHT, new CornerHandle(resources,
                RIGHT,
                rectangularBounds.right,
                rectangularBounds.top,
                rectangularBounds.right,
                rectangularBounds.bottom));

        // Bottom Edge
        edges.put(BOTTOM, new CornerHandle(resources,
                BOTTOM,
                rectangularBounds.left,
                rectangularBounds.bottom,
                rectangularBounds.right,
                rectangularBounds.bottom));

        return edges;
    }

    /**
     * Shifts the touch rectangle by a delta without changing its size.
     */
    private void moveBounds(final float xCoordinate, final float yCoordinate) {
        bounds.offset(xCoordinate, yCoordinate);

    }

    /**
     * Iterates by keyAt so any set of keys works, and picks the side from each handle's own index
     * rather than its key. Endpoints are passed in the same layout create uses, which updateCoords
     * relies on when comparing against coords.
     */
    public static void updateAll(final SparseArrayCompat<CornerHandle> handles,
                                   final RectF bounds) {
        for (int i = 0; i < handles.size(); i++) {
            final CornerHandle handle = handles.get(handles.keyAt(i));
            if (handle != null) {
                switch (handle.getPosition()) {
                    case LEFT:
                        handle.updateCoords(bounds.left, bounds.top, bounds.left, bounds.bottom);
                        break;
                    case RIGHT:
                        handle.updateCoords(bounds.right, bounds.top, bounds.right, bounds.bottom);
                        break;
                    case BOTTOM:
                        handle.updateCoords(bounds.left, bounds.bottom, bounds.right, bounds.bottom);
                        break;
                    case TOP:
                        handle.updateCoords(bounds.left, bounds.top, bounds.right, bounds.top);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Moves the rectangle by how far the edge midpoint moved, then stores the new endpoints as the
     * base for the next call. Example: a LEFT handle with coords (10,0,10,100) given (20,0,20,200)
     * shifts by dx 10 and dy 100-50=50.
     */
    private void updateCoords(final float leftCoord, final float topCoord, final float rightCoord, final float bottomCoord) {
        switch (index) {
            case LEFT:
                moveBounds(leftCoord - coords[0], (topCoord + bottomCoord) / 2.0f - (coords[1] + coords[3]) / 2.0f);
                break;
            case TOP:
                moveBounds((leftCoord + rightCoord) / 2.0f - (coords[0] + coords[2]) / 2.0f, topCoord - coords[1]);
                break;
            case RIGHT:
                moveBounds(leftCoord - coords[0], (topCoord + bottomCoord) / 2.0f - (coords[1] + coords[3]) / 2.0f);
                break;
            case BOTTOM:
                moveBounds((leftCoord + rightCoord) / 2.0f - (coords[0] + coords[2]) / 2.0f, topCoord - coords[1]);
                break;
        }
        coords[0] = leftCoord;
        coords[1] = topCoord;
        coords[2] = rightCoord;
        coords[3] = bottomCoord;
    }

    /**
     * Returns the live rectangle, so changes made through it alter the handle's touch region.
     */
    public RectF getRect() {
        return bounds;
    }

    public int getPosition() {
        return index;
    }


}
