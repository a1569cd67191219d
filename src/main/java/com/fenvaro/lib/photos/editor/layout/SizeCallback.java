/*
 * Int setters for minimum size, unit and size key, and getSize returns a ShapeType.
 */
package com.fenvaro.lib.photos.editor.layout;

import com.fenvaro.lib.photos.editor.shape.ShapeType;

public interface SizeCallback {
    void setMinSize(int size);

    void onSizeUnit(int unit);

    void onSizeChanged(int sizeKey);

    ShapeType getSize();
}
