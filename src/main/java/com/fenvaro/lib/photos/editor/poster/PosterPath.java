/*
 * Hit-testable poster shape built from vector path data and sized in the coordinate space of a
 * layout's parent width and height. layout builds a matrix that stretches that base size onto a
 * target rectangle. updateRegion applies the matrix to produce the transformed path, its bounds
 * and a Region used by contains. serialize writes only the id and the original path data, so a
 * restored path is rebuilt from the same string.
 */
package com.fenvaro.lib.photos.editor.poster;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.JsonWriter;

import com.fenvaro.lib.photos.editor.shape.Shape;
import androidx.core.graphics.PathParser;

import java.io.IOException;

public class PosterPath implements Shape {
    private final int pathId;
    private final String pathData;
    private final Path basePath;

    private final RectF bounds = new RectF();
    private final Path path = new Path();

    private final Region hitRegion = new Region();
    private final Region clipRegion = new Region();

    private final RectF transformedBounds = new RectF();
    private Matrix matrix = new Matrix();

    private final float baseWidth;
    private final float baseHeight;
    private ChangeListener<PosterPath> listener;

    public PosterPath(int id, String data, int width, int height) {
        pathId = id;
        pathData = data;
        // bounds holds the untransformed extent of the parsed path; updateRegion maps it through
        // the matrix.
        basePath = PathParser.createPathFromPathData(data);
        basePath.computeBounds(bounds, true);
        baseWidth = width;
        baseHeight = height;
    }


    private void updateRegion() {
        // The transformed path is rebuilt from basePath on each call, so repeated layouts do not
        // compound the matrix.
        basePath.transform(matrix, path);
        matrix.mapRect(transformedBounds, bounds);
        // The clip rectangle truncates the mapped bounds to ints, and setPath keeps only the part
        // of the path inside it.
        clipRegion.set((int) transformedBounds.left,
                (int) transformedBounds.top,
                (int) transformedBounds.right,
                (int) transformedBounds.bottom);
        hitRegion.setPath(path, clipRegion);
    }


    @Override
    public void layout(float left, float top, float right, float bottom, Matrix m) {
        float width = right - left;
        float height = bottom - top;

        // Each axis is scaled on its own. Example: base 100 by 200 laid into left 10, top 20,
        // right 210, bottom 420 gives sx and sy of 2, dx and dy of 0, and a translation of (10,
        // 20).
        float sx = width / baseWidth;
        float sy = height / baseHeight;

        matrix.setScale(sx, sy);

        float dx = .5f * (width - sx * baseWidth);
        float dy = .5f * (height - sy * baseHeight);

        matrix.postTranslate(Math.round(left + dx), Math.round(top + dy));

        updateRegion();
    }

    @Override
    public RectF getBounds() {
        // Returns a copy so callers cannot alter transformedBounds.
        return new RectF(transformedBounds);
    }

    @Override
    public boolean contains(float x, float y) {
        // Coordinates are truncated to ints before the region test.
        return hitRegion.contains((int) x, (int) y);
    }

    @Override
    public void setScale(float scale) {
        // Recomputes the path and regions from the current matrix, then notifies the listener if
        // one is set. The field is read into a local once before the null check.
        updateRegion();
        ChangeListener<PosterPath> cl = listener;
        if (cl != null) cl.onChanged(this);
    }

    @Override
    public void setOffset(float offset) {

    }

    public String getTypeName() {
        return "Path";
    }

    @Override
    public int getId() {
        return pathId;
    }

    @Override
    public Path getPath() {
        return path != null ? path : basePath;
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

    }

    @Override
    public void serialize(JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name("Id");
        writer.value(pathId);
        // The key comes from getTypeName, "Path", which is the same key PosterParser reads the
        // path data from.
        writer.name(getTypeName());
        writer.value(pathData);
        writer.endObject();
    }
}
