package com.fenvaro.photos.imageprocs;

import android.graphics.Bitmap;
import android.graphics.RectF;

/**
 * Renders the saved edit at output size: lays out its editor, draws it into a bitmap and lets go of
 * the bitmap afterwards.
 */
public interface FinalEditor<T extends ImageProcessor> {
    void onEditorInvalid();

    void onCropChanged(RectF previewRect, RectF cropRect, boolean fromUser);

    void requestLayout();

    Bitmap getFinalBitmap();

    void recycle();
}
