/*
 * Models a quadrangle whose sides are four shared Line objects and keeps its corners, bounding box
 * and path in step with them. layout either fits the lines into a rectangle and intersects
 * neighbouring lines to find the corners, or, once laid out, carries the existing corners through
 * a matrix. Scale and offset values shrink the shape or move its inner lines, each applied
 * relative to the last value. Moving any line calls back onLineChanged, which re-solves all four
 * corners and notifies the change listener. serialize writes corner i together with anchor i.
 */
package com.fenvaro.lib.photos.editor.shape;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.JsonWriter;

import androidx.collection.SparseArrayCompat;

import java.io.IOException;

/**
 * A four-sided region bounded by four Lines: keys 0 top, 1 right, 2 bottom, 3 left. It listens to
 * each line so that moving an edge recomputes the corners and notifies the listener.
 */
public class QuadrangleShape implements Shape, Line.LineListener {
    private final SparseArrayCompat<Line> edges = new SparseArrayCompat<>();
    private final int shapeId;
    /**
     * Endpoints of the top and bottom lines taken at construction; serialize writes them beside
     * the corners.
     */
    private final Point2[] anchors = new Point2[4];
    /**
     * Null until the first corner solve, then ordered left/top, top/right, right/bottom,
     * bottom/left; solves and applyScale update these objects in place.
     */
    private final PointF[] corners = new PointF[4];
    private RectF bounds = new RectF();
    private Path path;
    private Matrix transform = new Matrix();
    private ChangeListener<QuadrangleShape> listener;
    /**
     * Layout rectangle from the last layout call; applyScale sizes against its width and height
     * and scales about its center.
     */
    private float left, top, right, bottom;
    /**
     * Last applied scale and offset; a new value is applied relative to these, and values set
     * before the first layout are applied by layout.
     */
    private float scaleValue, offsetValue;
    /**
     * False until corners hold points; until then setScale and setOffset only store their value
     * and getPath stays empty.
     */
    private boolean initialized = false;
    /**
     * Switches layout from fitting lines into the rectangle to mapping the current corners through
     * the matrix.
     */
    private boolean laidOut = false;

    public QuadrangleShape(int shapeId, Line top, Line right, Line bottom, Line left) {
        this.shapeId = shapeId;
        edges.put(0, top);
        edges.put(1, right);
        edges.put(2, bottom);
        edges.put(3, left);
        // Anchors come only from the top and bottom lines.
        anchors[0] = top.getPoint(0);
        anchors[1] = top.getPoint(1);
        anchors[2] = bottom.getPoint(0);
        anchors[3] = bottom.getPoint(1);

        for (int e = 0; e < edges.size(); e++) { Line line = edges.valueAt(e);
            // Each line reports its moves back to onLineChanged.
            line.setListener(this);
        }
    }

    /**
     * The extreme seeds mean the first vertex sets all four sides of the box.
     */
    private static void computeBounds(PointF[] vertices, RectF bounds) {
        float left = Float.MAX_VALUE, top = Float.MAX_VALUE, right = -Float.MAX_VALUE, bottom = -Float.MAX_VALUE;
        for (PointF p : vertices) {
            left = Math.min(left, p.x);
            right = Math.max(right, p.x);
            top = Math.min(top, p.y);
            bottom = Math.max(bottom, p.y);
        }
        bounds.set(left, top, right, bottom);
    }

    /**
     * Intersects two lines by type: 1 horizontal, 2 vertical, 3 oblique y = slope * x + intercept.
     * For example horizontal y = 10 against slope 2, intercept 4 gives x = (10 - 4) / 2 = 3. Two
     * horizontal or two vertical lines throw; an unlisted type for l1, or for l2 beside an oblique
     * l1, returns (0, 0).
     */
    public static float[] solvePoint(Line l1, Line l2) {
        float x = 0, y = 0;
        if (l1.getType() == 1) {
            // l1 is a horizontal line
            y = l1.getPointF(1).y;
            if (l2.getType() == 2) {
                // l2 is a vertical line
                x = l2.getPointF(0).x;
            } else if (l2.getType() == 3) {
                x = (y - l2.getIntercept()) / l2.getSlope();
            } else {
                throw new IllegalArgumentException("Parallel lines have no cross point.");
            }
        } else if (l1.getType() == 3) {
            // l1 is an oblique line
            if (l2.getType() == 3) {
                float k1 = l1.getSlope();
                float b1 = l1.getIntercept();
                float k2 = l2.getSlope();
                float b2 = l2.getIntercept();
                // Solves k1 * x + b1 = k2 * x + b2; y is the same value without x, e.g. k1 = 1, b1
                // = 0, k2 = -1, b2 = 4 gives (2, 2).
                x = (b2 - b1) / (k1 - k2);
                y = (b1 * k2 - b2 * k1) / (k2 - k1);
            } else if (l2.getType() == 1) {
                // l2 is a horizontal line
                y = l2.getPointF(0).y;
                x = (y - l1.getIntercept()) / l1.getSlope();
            } else if (l2.getType() == 2) {
                // l2 is a vertical line
                x = l2.getPointF(0).x;
                y = l1.getSlope() * x + l1.getIntercept();
            }
        } else if (l1.getType() == 2) {
            // l1 is a vertical line
            x = l1.getPointF(1).x;
            if (l2.getType() == 1) {
                // l2 is a horizontal line
                y = l2.getPointF(0).y;
            } else if (l2.getType() == 3) {
                y = l2.getSlope() * x + l2.getIntercept();
            } else {
                throw new IllegalArgumentException("Parallel lines have no cross point.");
            }
        }
        return new float[]{x, y};
    }

    /**
     * Allocates a new point, for when the corners do not exist yet.
     */
    private static PointF solvePointF(Line l1, Line l2) {
        float[] pf = solvePoint(l1, l2);
        PointF p = new PointF();
        p.set(pf[0], pf[1]);
        return p;
    }

    /**
     * Overwrites an existing point so the corner objects stay the same.
     */
    private static void solveInto(Line l1, Line l2, PointF point) {
        float[] pf = solvePoint(l1, l2);
        point.set(pf[0], pf[1]);
    }


    @Override
    public void layout(float left, float top, float right, float bottom, Matrix matrix) {
        Line l1 = edges.get(0);
        Line l2 = edges.get(1);
        Line l3 = edges.get(2);
        Line l4 = edges.get(3);
        // After the first layout the corners are transformed as a whole rather than re-solved, so
        // the current scale, offset and line moves are carried along.
        if (laidOut && matrix != null) {
            float[] src = new float[8];
            src[0] = corners[0].x;
            src[1] = corners[0].y;
            src[2] = corners[1].x;
            src[3] = corners[1].y;
            src[4] = corners[2].x;
            src[5] = corners[2].y;
            src[6] = corners[3].x;
            src[7] = corners[3].y;
            float[] dst = new float[8];
            matrix.mapPoints(dst, src);
            corners[0].x = dst[0];
            corners[0].y = dst[1];
            corners[1].x = dst[2];
            corners[1].y = dst[3];
            corners[2].x = dst[4];
            corners[2].y = dst[5];
            corners[3].x = dst[6];
            corners[3].y = dst[7];

            // Edge keys 0 to 3 take corner pairs (0,1), (1,2), (2,3), (3,0).
            l1.setPointFs(corners[0], corners[1]);
            l2.setPointFs(corners[1], corners[2]);
            l3.setPointFs(corners[2], corners[3]);
            l4.setPointFs(corners[3], corners[0]);

            computeBounds(corners, bounds);
            initialized = true;
        } else {
            for (int e = 0; e < edges.size(); e++) { Line line = edges.valueAt(e);
                // The lines are fitted first because the corners are solved from them.
                line.fitInRect(left, top, right, bottom);
            }
            // This order makes corner 0 = left x top, 1 = top x right, 2 = right x bottom, 3 =
            // bottom x left.
            updateCorners(l4, l1, l2, l3);
            computeBounds(corners, bounds);
        }
        // Stored before the block below because applyScale reads these fields.
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        if (!laidOut) {
            // Scale and offset set before the first layout were only stored; they are applied now
            // from a previous value of 0.
            if (this.scaleValue > 0) {
                applyScale(this.scaleValue, 0);
            }
            if (this.offsetValue > 0) {
                applyOffset(this.offsetValue, 0);
            }
            // Later calls with a non-null matrix take the mapping branch.
            laidOut = true;
        }
    }

    // Corner i lies between the i-th and (i+1)-th given lines; each line after the first spans two consecutive corners.
    private void updateCorners(Line l1, Line l2, Line l3, Line l4) {
        // The first solve allocates the PointF objects; later solves overwrite them in place.
        if (!initialized) {
            corners[0] = solvePointF(l1, l2);
            corners[1] = solvePointF(l2, l3);
            corners[2] = solvePointF(l3, l4);
            corners[3] = solvePointF(l4, l1);
            initialized = true;
        } else {
            solveInto(l1, l2, corners[0]);
            solveInto(l2, l3, corners[1]);
            solveInto(l3, l4, corners[2]);
            solveInto(l4, l1, corners[3]);
        }
        // Each line's endpoints are then set to the two corners it spans, so every line ends where
        // its neighbours cross it.
        l2.setPoints(corners[0], corners[1]);
        l3.setPoints(corners[1], corners[2]);
        l4.setPoints(corners[2], corners[3]);
        l1.setPoints(corners[3], corners[0]);
    }

    @Override
    public RectF getBounds() {
        // A copy, so callers cannot change the stored bounds.
        return new RectF(bounds);
    }

    public int getEdgeIndex(Line line) {
        // Returns key 0 to 3 for a line of this shape, or -1 for any other line.
        int index = edges.indexOfValue(line);
        if (index != -1) {
            return edges.keyAt(index);
        }
        return -1;
    }

    public SparseArrayCompat<Line> getEdges() {
        // The live internal map, not a copy; changes made through it affect this shape.
        return edges;
    }

    @Override
    public boolean contains(float x, float y) {
        // Cheap rejection by the bounding box before the edge test.
        if (!bounds.contains(x, y)) {
            return false;
        }
        // Even-odd rule: count the edges crossed by a ray cast from the point to the right
        int counter = 0;
        int i;
        int count = corners.length;
        // Starting from the last corner makes the first edge run from corner 3 to corner 0, so all
        // four edges are tested.
        float p1_x = corners[count - 1].x;
        float p1_y = corners[count - 1].y;
        for (i = 0; i < count; i++) {
            float p2_x = corners[i].x;
            float p2_y = corners[i].y;
            // Horizontal edges are skipped; a horizontal ray never crosses them.
            if (p1_y != p2_y) {
                float minX, maxX;
                if (p2_x < p1_x) {
                    minX = p2_x;
                    maxX = p1_x;
                } else {
                    minX = p1_x;
                    maxX = p2_x;
                }
                // A point right of both ends of the edge cannot have the edge to its right.
                if (x < maxX) {
                    if (p2_y < p1_y) {
                        // The half-open y range counts a shared vertex for only one of its two
                        // edges.
                        if (y >= p2_y && y < p1_y) {
                            if (x < minX) {
                                ++counter;
                            } else if (x - p2_x < (double) (y - p2_y) / (p1_y - p2_y) * (p1_x - p2_x)) {
                                ++counter;
                            }
                        }
                    } else {
                        if (y >= p1_y && y < p2_y) {
                            if (x < minX) {
                                ++counter;
                            } else if (x - p1_x < (double) (y - p1_y) / (p1_y - p2_y) * (p1_x - p2_x)) {
                                ++counter;
                            }
                        }
                    }
                }
            }
            p1_x = p2_x;
            p1_y = p2_y;
        }

        // An odd crossing count means inside.
        return (counter & 1) != 0;
    }

    @Override
    public void setScale(float scale) {
        // Before corners exist the value is only stored and applied by the first layout.
        if (initialized) {
            applyScale(scale, this.scaleValue);
            if (listener != null) {
                listener.onChanged(this);
            }
        }
        this.scaleValue = scale;
    }

    private void applyScale(float scale, float preScale) {
        float shapeW = right - left;
        float shapeH = bottom - top;
        // Scale is the total shrink of width and height; the factor also undoes the previous one.
        // With width 100, going from 0 to 10 gives 0.9, then 10 to 20 gives 80 / 90, leaving width
        // 80.
        float sx = (shapeW - scale) / (shapeW - preScale);
        float sy = (shapeH - scale) / (shapeH - preScale);
        // Scales about the center of the layout rectangle, not of the corners.
        transform.setScale(sx, sy, (right + left) / 2, (bottom + top) / 2);
        float[] src = new float[8];
        src[0] = corners[0].x;
        src[1] = corners[0].y;
        src[2] = corners[1].x;
        src[3] = corners[1].y;
        src[4] = corners[2].x;
        src[5] = corners[2].y;
        src[6] = corners[3].x;
        src[7] = corners[3].y;
        float[] dst = new float[8];
        transform.mapPoints(dst, src);
        corners[0].x = dst[0];
        corners[0].y = dst[1];
        corners[1].x = dst[2];
        corners[1].y = dst[3];
        corners[2].x = dst[4];
        corners[2].y = dst[5];
        corners[3].x = dst[6];
        corners[3].y = dst[7];
        Line top = edges.get(0);
        Line left = edges.get(1);
        Line bottom = edges.get(2);
        Line right = edges.get(3);
        // Lines are rebuilt from the scaled corners with the same key-to-corner pairs as in
        // layout.
        top.setPointFs(corners[0], corners[1]);
        left.setPointFs(corners[1], corners[2]);
        bottom.setPointFs(corners[2], corners[3]);
        right.setPointFs(corners[3], corners[0]);
        computeBounds(corners, bounds);
    }

    @Override
    public void setOffset(float offset) {
        // Like setScale, only stores the value until corners exist.
        if (initialized) {
            applyOffset(offset, this.offsetValue);
            if (listener != null) {
                listener.onChanged(this);
            }
        }
        this.offsetValue = offset;
    }

    private void applyOffset(float newOffset, float offset) {
        // Only the change is applied, e.g. going from 4 to 6 moves the lines by 2.
        float delta = newOffset - offset;
        for (int i = 0; i < edges.size(); i++) {
            Line line = edges.valueAt(i);
            // Lines without a relation stay where they are.
            if (line.getRelation() == null) {
                continue;
            }
            int k = edges.keyAt(i);
            // Opposite sides get opposite signs: top and left move by +delta, right and bottom by
            // -delta.
            switch (k) {
                case 0:
                    line.translateY(delta, false);
                    break;
                case 1:
                    line.translateX(-delta, false);
                    break;
                case 2:
                    line.translateY(-delta, false);
                    break;
                case 3:
                    line.translateX(delta, false);
                    break;
            }
        }
        // Passing left, top, right, bottom keeps corner 0 at the left/top crossing, as in layout.
        updateCorners(edges.get(3), edges.get(0), edges.get(1), edges.get(2));
        computeBounds(corners, bounds);
    }

    @Override
    public int getId() {
        return shapeId;
    }

    @Override
    public void onLineChanged(Line line) {
        // Whichever line moved, all four corners are re-solved since each line feeds two corners.
        updateCorners(edges.get(3), edges.get(0), edges.get(1), edges.get(2));
        computeBounds(corners, bounds);
        if (listener != null) {
            listener.onChanged(this);
        }
    }

    @Override
    public Path getPath() {
        // The Path object is reused, so a caller still holding an earlier result sees it rebuilt.
        if (path == null) {
            path = new Path();
        }
        path.reset();
        // Before corners exist the returned path is empty.
        if (initialized) {
            path.moveTo(corners[0].x, corners[0].y);
            path.lineTo(corners[1].x, corners[1].y);
            path.lineTo(corners[2].x, corners[2].y);
            path.lineTo(corners[3].x, corners[3].y);
            path.lineTo(corners[0].x, corners[0].y);
            path.close();
        }
        return path;
    }

    @Override
    public void setTolerance(float tolerance) {

    }

    @Override
    public void setListener(ChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void reset() {
        // Clears layout state so the next layout fits the lines again and allocates fresh corner
        // points.
        scaleValue = offsetValue = 0;
        left = top = right = bottom = 0;
        transform.reset();
        initialized = laidOut = false;
        if (path != null) {
            path.reset();
        }
        for (int e = 0; e < edges.size(); e++) { Line line = edges.valueAt(e);
            if (line != null) {
                line.reset();
            }
        }
    }

    /**
     * Replaces the corner objects with the caller's own and marks the shape laid out, so a later
     * layout with a matrix maps these points; the array must have exactly four entries.
     */
    void setCorners(PointF[] corners) {
        laidOut = true;
        if (corners == null || this.corners.length != corners.length) {
            throw new IllegalArgumentException();
        }
        for (int i = 0; i < this.corners.length; i++) {
            this.corners[i] = corners[i];
        }
    }

    @Override
    public void serialize(JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name("Id").value(shapeId);
        writer.name("Point");
        writer.beginArray();
        for (int i = 0; i < 4; i++) {
            Point2 anchor = anchors[i];
            writer.beginObject();
            writer.name("Id").value(anchor.getId());
            writer.name("X").value(anchor.x);
            writer.name("Y").value(anchor.y);
            writer.name("PointX");
            // JsonWriter rejects NaN unless it is lenient, so a NaN x or y is written as 0.
            if (Float.isNaN(corners[i].x)) {
                writer.value(0L);
            } else {
                writer.value(corners[i].x);
            }
            // Same NaN guard as for PointX.
            writer.name("PointY").value(Float.isNaN(corners[i].y) ? 0 : corners[i].y);
            writer.endObject();
        }
        writer.endArray();
        writer.name("Line");
        writer.beginArray();
        for (int e = 0; e < edges.size(); e++) { Line line = edges.valueAt(e);
            line.serialize(writer);
        }
        writer.endArray();
        writer.endObject();
    }
}
