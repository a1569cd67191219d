/*
 * Turns SVG path data into a hit-testable shape. The constructor parses the data once and records
 * its bounds in content coordinates. layout builds a matrix that scales the content size onto a
 * target rectangle and moves it to that rectangle's corner. updatePath then applies the matrix to
 * produce the drawn path, its bounds and the region that contains tests against, so these reflect
 * a layout only after it has run.
 */
package com.fenvaro.lib.photos.editor.splicing;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.JsonWriter;

import com.fenvaro.lib.photos.editor.shape.Shape;
import androidx.core.graphics.PathParser;

import java.io.IOException;

/**
 * 路径，矢量图片
 */

public class PathOverlay implements Shape {
    private final int id;
    private final String text;
    /**
     * The parsed path before any transform; each update transforms from it, so successive layouts
     * never compound.
     */
    private final Path sourcePath;
    private final RectF bounds = new RectF();
    private Path path = new Path();
    private final Region hitRegion = new Region();
    private final Region clipRegion = new Region();
    private final float baseWidth;
    private final float baseHeight;
    private final RectF transformedBounds = new RectF();
    private Matrix matrix = new Matrix();

    private ChangeListener<PathOverlay> listener;

    public PathOverlay(int id, String pathData, int contentWidth, int contentHeight) {
        this.id = id;
        text = pathData;
        sourcePath = PathParser.createPathFromPathData(pathData);
        sourcePath.computeBounds(bounds, true);
        baseWidth = contentWidth;
        baseHeight = contentHeight;
    }

    private void updatePath() {
        // Region.setPath needs a clip region, so the transformed bounds truncated to ints serve as
        // it and hit testing works on whole pixels.
        sourcePath.transform(matrix, path);
        matrix.mapRect(transformedBounds, bounds);
        clipRegion.set(
                (int) transformedBounds.left,
                (int) transformedBounds.top,
                (int) transformedBounds.right,
                (int) transformedBounds.bottom
        );
        hitRegion.setPath(path, clipRegion);
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void layout(float left, float top, float right, float bottom, Matrix translateMatrix) {
        // Content width and height must be nonzero, or the scales become infinite or NaN. Example:
        // a 100x200 rectangle at (10.4, 20) over 50x100 content gives a scale of 2 on both axes;
        // since scale times base equals the span, the centering term is about zero and the
        // translation rounds to (10, 20).
        float w = right - left;
        float h = bottom - top;
        float scaleX = w / baseWidth;
        float scaleY = h / baseHeight;
        matrix.setScale(scaleX, scaleY);
        matrix.postTranslate(
                Math.round(left + (w - scaleX * baseWidth) * 0.5f),
                Math.round(top + (h - scaleY * baseHeight) * 0.5f)
        );
        updatePath();
    }

    @Override
    public RectF getBounds() {
        // Returns a copy, so callers cannot change the stored bounds.
        return new RectF(transformedBounds);
    }

    @Override
    public boolean contains(float x, float y) {
        // Coordinates are truncated to ints before the region test.
        return hitRegion.contains((int) x, (int) y);
    }

    public void setEditable(boolean editable) {

    }

    @Override
    public void setScale(float scale) {
        // Rebuilds from the current matrix, so the scale argument does not enter the result; the
        // listener, if one is set, is then told of the change.
        updatePath();
        if (listener != null) {
            listener.onChanged(this);
        }
    }

    @Override
    public void setOffset(float rotate) {

    }

    @Override
    public void setListener(ChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void setTolerance(float tolerance) {

    }

    @Override
    public Path getPath() {
        // Before updatePath first runs, this is an empty path.
        return path == null ? sourcePath : path;
    }

    public String getTypeName() {
        return "Path";
    }

    @Override
    public void serialize(JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name("Id").value(id);
        // The key comes from getTypeName, so the object reads as Id plus a Path entry holding the
        // raw data.
        writer.name(getTypeName()).value(text);
        writer.endObject();
    }

    @Override
    public void reset() {

    }
}
