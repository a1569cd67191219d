/*
 * A shape drawn from SVG-style path data on a base grid, 100 by 100 by default. layout scales the
 * base path into the given rect through one matrix, shrinks it about the rect's center by the
 * amount held in rotation, and rebuilds the transformed path, its bounds and a hit-test Region.
 * setScale changes that amount later and notifies the listener. contains and getBounds reflect
 * only the last layout or setScale.
 */
package com.fenvaro.lib.photos.editor.shape;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.JsonWriter;

import androidx.core.graphics.PathParser;

import java.io.IOException;

public class PathShape implements Shape {

    private final RectF bounds = new RectF();
    private final int id;
    private final Path transformedPath = new Path();
    private final Path basePath;
    private final String pathData;
    private final float baseWidth;
    private final float baseHeight;

    private final Region hitRegion = new Region();
    private final Region clipRegion = new Region();
    private final RectF mappedBounds = new RectF();
    private Matrix matrix = new Matrix();
    private float left;
    private float top;
    private float right;
    private float bottom;
    private float rotation;
    private ChangeListener<PathShape> changeListener;

    public PathShape(int id, String pathData) {
        this(id, pathData, 100, 100);
    }

    public PathShape(int id, String pathData, int baseWidth, int baseHeight) {
        this.id = id;
        this.pathData = pathData;
        basePath = PathParser.createPathFromPathData(pathData);
        // Bounds are those of the untransformed path; updateTransform maps them through the matrix
        // each time.
        basePath.computeBounds(bounds, true);
        this.baseWidth = baseWidth;
        this.baseHeight = baseHeight;
    }

    private void scaleMatrix(float r0, float r1) {
        float l = right - left;
        float t = bottom - top;
        // Scales relative to the previous amount, taking the width from l - r0 to l - r1. Example:
        // width 200, r0 0 and r1 20 give 0.9 about the rect center; y uses the height the same
        // way.
        float scaleX = (l - r1) / (l - r0);
        float scaleY = (t - r1) / (t - r0);
        matrix.postScale(scaleX, scaleY, (right + left) / 2, (bottom + top) / 2);
    }

    private void updateTransform() {
        basePath.transform(matrix, transformedPath);
        matrix.mapRect(mappedBounds, bounds);
        // The clip region uses truncated mapped bounds, and contains truncates its coordinates the
        // same way.
        clipRegion.set((int) mappedBounds.left, (int) mappedBounds.top,
                (int) mappedBounds.right, (int) mappedBounds.bottom);
        hitRegion.setPath(transformedPath, clipRegion);
    }

    @Override
    public void layout(float left, float top, float right, float bottom, Matrix root) {
        float r = right - left;
        float b = bottom - top;
        // Example: rect (10, 20, 210, 420) on the 100 by 100 base gives scale 2 by 4. The term (r
        // - baseWidth*scaleX) is zero, so the path moves by the rounded left and top, (10, 20).
        float scaleX = r / baseWidth;
        float scaleY = b / baseHeight;
        matrix.setScale(scaleX, scaleY);
        matrix.postTranslate(Math.round((r - baseWidth * scaleX) * 0.5f + left),
                Math.round((b - baseHeight * scaleY) * 0.5f + top));

        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        // Re-applies the amount from an earlier setScale, measured from zero because the matrix
        // was just reset.
        if (rotation > 0) {
            scaleMatrix(0, rotation);
        }

        updateTransform();
    }

    @Override
    public RectF getBounds() {
        return new RectF(mappedBounds);
    }

    @Override
    public boolean contains(float x, float y) {
        return hitRegion.contains((int) x, (int) y);
    }

    @Override
    public void setOffset(float offset) {

    }

    @Override
    public void setScale(float scale) {
        // Needs layout to have set the edges first; the listener is called before rotation takes
        // the new amount.
        scaleMatrix(rotation, scale);
        updateTransform();
        if (changeListener != null) {
            changeListener.onChanged(this);
        }
        this.rotation = scale;
    }

    public String getShapeType() {
        return "Path";
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public Path getPath() {
        return transformedPath != null ? transformedPath : basePath;
    }

    @Override
    public void setTolerance(float epsilon) {

    }

    @Override
    public void setListener(ChangeListener listener) {
        changeListener = listener;
    }

    @Override
    public void reset() {

    }

    @Override
    public void serialize(JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name("Id");
        writer.value(id);
        writer.name(getShapeType());
        writer.value(pathData);
        writer.endObject();
    }
}
