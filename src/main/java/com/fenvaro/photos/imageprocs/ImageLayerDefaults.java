package com.fenvaro.photos.imageprocs;

import android.graphics.Canvas;
import android.view.ScaleGestureDetector;

import com.almeros.android.multitouch.RotateGestureDetector;

/**
 * What an ImageLayer does by default for the gestures and drawing it does not handle itself: it
 * lets scaling and rotating start and draws no overlay.
 */
public final class ImageLayerDefaults {
    private ImageLayerDefaults() {
    }

    public static boolean onRotateBegin(ImageLayer layer, RotateGestureDetector detector) {
        return true;
    }

    public static void onRotateEnd(ImageLayer layer, RotateGestureDetector detector) {
    }

    public static boolean onScaleBegin(ImageLayer layer, ScaleGestureDetector detector) {
        return true;
    }

    public static void onScaleEnd(ImageLayer layer, ScaleGestureDetector detector) {
    }

    public static void drawOverlay(ImageLayer layer, Canvas canvas) {
    }
}
