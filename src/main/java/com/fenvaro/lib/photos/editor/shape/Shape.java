/*
 * Contract for an editable region that is laid out in a rectangle, hit-tested, shrunk by scale and
 * offset, drawn as a Path and written as JSON.
 */
package com.fenvaro.lib.photos.editor.shape;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import com.fenvaro.photos.imageprocs.json.JsonSerializable;

public interface Shape extends JsonSerializable<Void> {
    void layout(float left, float top, float right, float bottom, Matrix matrix);

    RectF getBounds();

    boolean contains(float x, float y);

    void setScale(float scale);

    void setOffset(float offset);

    int getId();

    Path getPath();

    void setTolerance(float tolerance);

    void setListener(ChangeListener listener);

    void reset();

    /**
     * Called with the shape after its geometry changes.
     */
    interface ChangeListener<T extends Shape> {
        void onChanged(T shape);
    }
}
