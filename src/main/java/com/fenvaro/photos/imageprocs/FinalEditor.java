package com.fenvaro.photos.imageprocs;

import android.graphics.Bitmap;
import android.graphics.RectF;

/**
 * Where an editor's drawing goes: the editor view on screen, or the renderer that lays the saved
 * edit out at output size, draws it into a bitmap and lets go of the bitmap afterwards.
 */
public interface FinalEditor<T extends ImageProcessor> {
    void onEditorInvalid();

    void onCropChanged(RectF previewRect, RectF cropRect, boolean fromUser);

    void requestLayout();

    Bitmap getFinalBitmap();

    void recycle();
}
