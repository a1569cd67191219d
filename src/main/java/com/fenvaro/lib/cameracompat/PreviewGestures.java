package com.fenvaro.lib.cameracompat;

/**
 * Touches on the camera preview, as the camera layer takes them.
 */
public final class PreviewGestures {
    private PreviewGestures() {
    }

    /** A tap on the preview (for focus), in the preview's pixels. */
    public interface SingleTapListener {
        void onSingleTapUp(int x, int y);
    }
}
