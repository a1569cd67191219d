/*
 * Declares a single callback that receives a rectangle's four float edges.
 */
package com.fenvaro.lib.photos.editor;

public interface RectCallback {
   void onRectChanged(float left, float top, float right, float bottom);
}
