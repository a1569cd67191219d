/*
 * Blur-style callbacks: one takes an int, the other a BlurryParams selection.
 */
package com.fenvaro.lib.photos.editor.layout;

import com.fenvaro.photos.imagefilters.ImageFilterBlurry;

public interface BlurStyleCallback {
    void onBlurStyleChange(int value);

    void onBlurStyleSelect(ImageFilterBlurry.BlurryParams type);
}
