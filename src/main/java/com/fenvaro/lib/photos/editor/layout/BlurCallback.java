/*
 * Blur callbacks: start and end notices, an int radius, a changed EditState, and a chosen
 * ImageFilterBlurry.BlurryParams.
 */
package com.fenvaro.lib.photos.editor.layout;

import com.fenvaro.photos.imagefilters.ImageFilterBlurry;
import com.fenvaro.photos.imageprocs.history.EditState;

public interface BlurCallback {
    void onBlurStart();

    void onBlurEnd();

    void setBlurRadius(int value);

    void onFilterChanged(EditState state);

    void onBlurFilter(ImageFilterBlurry.BlurryParams type);
}
