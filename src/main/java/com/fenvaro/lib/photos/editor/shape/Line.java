/*
 * Models one straight edge of a quadrangle layout. It keeps the two Point2 endpoints from JSON,
 * the line y = k*x + b solved from them, and a pair of on-screen PointF endpoints set by
 * fitInRect, setPoints or setPointFs. The type fixed at construction decides how later edits work:
 * translateX and translateY shift the intercept of a sloped line but move the screen points of
 * horizontal and vertical ones, and setPointFs updates the equation per type. The screen points
 * start null, so fitInRect or setPoints must run before translating a non-sloped line or calling
 * getCenter.
 */
package com.fenvaro.lib.photos.editor.shape;

import android.graphics.PointF;
import android.util.JsonWriter;

import androidx.core.util.Pair;

import com.fenvaro.photos.imageprocs.json.JsonSerializable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Line implements JsonSerializable<Void> {

    /**
     * Line types: zero slope, infinite slope and any other slope
     */
    public static final int UNIT = 1;
    public static final int NONUNIT = 2;
    public static final int LINEAR = 3;

    private final int id;
    private final int type;
    private final PointF[] pointFs = new PointF[2];
    private final PointF center = new PointF();
    private final Point2[] points = new Point2[2];
    /**
     * Ids of lines that name this line as their Parent, added by the layout loaders.
     */
    private final List<Integer> ids = new ArrayList<>();
    private Relation relation;
    private LineListener listener;
    /**
     * Line equation: y = k*x + b
     */
    private float intercept;

    /**
     * The slope of line {@code k}
     */
    private float slope;

    public Line(int id, Point2 start, Point2 end) {
        this.intercept = 0;
        this.slope = 1;
        this.id = id;
        this.points[0] = start;
        this.points[1] = end;
        Pair<Float, Float> val = solveFromPoints(this.points);
        this.slope = val.first;
        this.intercept = val.second;
        // Example: (0,10) and (10,30) solve to slope 2, intercept 10 and type LINEAR. Equal x
        // values give an infinite slope (NONUNIT), and two identical points give NaN, which is
        // neither zero nor infinite and so ends up LINEAR.
        if (slope == 0) {
            type = UNIT;
        } else if (Float.valueOf(slope).isInfinite()) {
            type = NONUNIT;
        } else {
            type = LINEAR;
        }
    }

    private static Pair<Float, Float> solveLine(float x0, float y0, float x1, float y1) {
        // dx is zero for a vertical line, and float division then gives an infinite or NaN k
        // rather than throwing.
        float dx = x0 - x1;
        float k = (y0 - y1) / dx;
        float b = (y1 * x0 - y0 * x1) / dx;
        return new Pair<Float, Float>(k, b);
    }

    /**
     * Given two points, solve the equation of line
     *
     * @param pfs two points
     * @return the equation of line
     */
    private static Pair<Float, Float> solveFromPointFs(PointF[] pfs) {
        float x0 = pfs[0].x;
        float y0 = pfs[0].y;
        float x1 = pfs[1].x;
        float y1 = pfs[1].y;
        return solveLine(x0, y0, x1, y1);
    }

    /**
     * Given two points, solve the equation of line
     *
     * @param points two points
     * @return the equation of line
     */
    private static Pair<Float, Float> solveFromPoints(Point2[] points) {
        float x0 = points[0].x;
        float y0 = points[0].y;
        float x1 = points[1].x;
        float y1 = points[1].y;
        return solveLine(x0, y0, x1, y1);
    }

    public void setListener(LineListener listener) {
        this.listener = listener;
    }

    /**
     * Set the parent or neighbor relation
     */
    public void setRelation(Relation relation) {
        this.relation = relation;
    }

    public void translateX(float deltaX, boolean notify) {
        if (type == LINEAR) {
            // Moving y = k*x + b right by deltaX gives y = k*(x - deltaX) + b, so only b changes;
            // the screen points of a sloped line are left as they are.
            this.intercept -= slope * deltaX;
        } else {
            // Horizontal and vertical lines move their screen points instead, which must have been
            // set first.
            this.pointFs[0].x += deltaX;
            this.pointFs[1].x += deltaX;
        }
        if (notify && listener != null) {
            listener.onLineChanged(this);
        }
    }

    public void translateY(float deltaY, boolean notify) {
        if (type == LINEAR) {
            // Example: with slope 2 and intercept 10, translateY(5, ...) gives intercept 15.
            this.intercept += deltaY;
        } else {
            this.pointFs[0].y += deltaY;
            this.pointFs[1].y += deltaY;
        }
        if (notify && listener != null) {
            listener.onLineChanged(this);
        }
    }

    public void addId(int id) {
        ids.add(id);
    }

    /**
     * Get the center of line
     */
    public final PointF getCenter() {
        // Writes into the single shared center object and returns it, so a later call overwrites a
        // point the caller may still hold.
        float x = (pointFs[0].x + pointFs[1].x) / 2;
        float y = (pointFs[0].y + pointFs[1].y) / 2;
        this.center.x = x;
        this.center.y = y;
        return center;
    }

    /**
     * Set the start point and end point of line in target area
     */
    public void setPoints(PointF start, PointF end) {
        pointFs[0] = start;
        pointFs[1] = end;
    }

    public int getId() {
        return id;
    }

    public List<Integer> getIds() {
        return ids;
    }

    public Point2 getPoint(int index) {
        return points[index];
    }

    public float getSlope() {
        return slope;
    }

    public int getType() {
        return type;
    }

    public void reset() {
        // Clearing both screen points lets the next fitInRect compute them again.
        this.pointFs[0] = null;
        this.pointFs[1] = null;
    }

    public PointF getPointF(int i) {
        return pointFs[i];
    }

    @Override
    public void serialize(JsonWriter writer) throws IOException {
        // Writes only point ids, not coordinates, plus a Relation object when one is set; a
        // relation type other than Parent or Neighbor throws IllegalArgumentException.
        writer.beginObject();
        // Id
        writer.name("Id");
        writer.value(getId());
        // Point
        writer.name("Point");
        writer.beginArray();
        // Point 1
        writer.beginObject();
        writer.name("Id");
        writer.value(points[0].getId());
        writer.endObject();
        // Point 2
        writer.beginObject();
        writer.name("Id");
        writer.value(points[1].getId());
        writer.endObject();
        writer.endArray();

        if (relation != null) {
            writer.name("Relation");
            int type = relation.getType();
            writer.beginObject();
            if (type == Relation.Parent) {
                writer.name("Parent");
            } else if (relation.getType() == Relation.Neighbor) {
                writer.name("Neighbor");
            } else {
                throw new IllegalArgumentException("");
            }
            writer.beginObject();
            writer.name("Id");
            writer.value(relation.getId());
            writer.endObject();
            writer.endObject();
        }
        writer.endObject();
    }

    public final Relation getRelation() {
        return relation;
    }

    public float getIntercept() {
        return intercept;
    }

    /**
     * Map the line to the target rect; point coordinates are percentages
     * of the rect's size.
     */
    public void fitInRect(float left, float top, float right, float bottom) {
        float width = right - left;
        float height = bottom - top;
        float x0 = points[0].x * width / 100;
        float y0 = points[0].y * height / 100;
        float x1 = points[1].x * width / 100;
        float y1 = points[1].y * height / 100;

        // Runs only while a screen point is missing, so after the first fit a new rect has no
        // effect until reset() is called. Example: point (50, 25) in rect (10, 20, 210, 420) gives
        // width 200 and height 400, so (100, 100), offset to (110, 120).
        if (pointFs[0] == null || pointFs[1] == null) {
            pointFs[0] = new PointF(x0, y0);
            pointFs[1] = new PointF(x1, y1);
            pointFs[0].offset(left, top);
            pointFs[1].offset(left, top);
            setPointFs(pointFs[0], pointFs[1]);
        }
    }

    public void setPointFs(PointF start, PointF end) {
        pointFs[0] = start;
        pointFs[1] = end;
        // Sloped lines re-solve k and b from the screen points, horizontal lines take b from the
        // start point's y, and vertical lines get slope 0.
        if (this.type == LINEAR) {
            Pair<Float, Float> val = solveFromPointFs(pointFs);
            this.slope = val.first;
            this.intercept = val.second;
        } else if (type == UNIT) {
            this.intercept = pointFs[0].y;
        } else if (type == NONUNIT) {
            this.slope = 0;
        }
    }

    public interface LineListener {
        void onLineChanged(Line line);
    }
}
