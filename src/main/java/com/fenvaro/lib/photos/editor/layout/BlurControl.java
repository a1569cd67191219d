/*
 * Blur controls that set type, strength, size and centre, undo or reset, and read back value,
 * radius and mode as ints.
 */
package com.fenvaro.lib.photos.editor.layout;

import com.fenvaro.photos.imagefilters.ImageFilterFocus;
import com.fenvaro.photos.imagefilters.ImageFilterBlurry;

public interface BlurControl {
    void setBlurType(ImageFilterFocus.Params blurType);

    void setBlurStrength(float value);

    void setBlurSize(int value);

    void setBlurCenter(int x, int y);

    void undoBlur();

    void resetBlur();

    int getBlurValue();

    int getBlurRadius();

    int getBlurMode();

    void setBlurEnabled(boolean flag);

    /**
     * This takes BlurryParams, while setBlurType takes ImageFilterFocus.Params, which is a
     * different filter param type.
     */
    void applyBlur(ImageFilterBlurry.BlurryParams type, int value, boolean invert);

    void setBlurPreview(boolean blurPreview);
}
