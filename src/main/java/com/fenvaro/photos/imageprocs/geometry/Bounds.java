/*
 * Empty geometry type whose constructor allocates a RectF without keeping it.
 */
package com.fenvaro.photos.imageprocs.geometry;

import android.graphics.RectF;

public class Bounds {

    public Bounds() {
        new RectF();
    }
}
