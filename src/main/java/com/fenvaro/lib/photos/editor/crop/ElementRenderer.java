/*
 * Static draw hook for OverlayElement; its empty body leaves the canvas untouched.
 */
package com.fenvaro.lib.photos.editor.crop;

import android.graphics.Canvas;

public final class ElementRenderer {

    public static void draw(OverlayElement element, Canvas canvas) {
    }

}
