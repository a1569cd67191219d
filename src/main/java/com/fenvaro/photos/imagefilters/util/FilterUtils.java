package com.fenvaro.photos.imagefilters.util;

/**
 * Sizes shared by the filter previews.
 */
public final class FilterUtils {
    private FilterUtils() {
    }

    /** Space left around a histogram curve, half on each side, in pixels. */
    public static float getPadding() {
        return 40f;
    }
}
