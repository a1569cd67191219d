/*
 * Final class that holds one static helper, which takes a SizeCallback and is declared to return a
 * ShapeType.
 */
package com.fenvaro.lib.photos.editor.layout;

import com.fenvaro.lib.photos.editor.shape.ShapeType;

public final class EditorUtils {
    public static ShapeType toOverlay(SizeCallback callback) {
        return null;
    }
}
