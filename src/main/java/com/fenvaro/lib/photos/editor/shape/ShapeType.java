/*
 * Names the two shape kinds: quadrangle and path.
 */
package com.fenvaro.lib.photos.editor.shape;

public enum ShapeType {
    QUADRANGLE, PATH
}
