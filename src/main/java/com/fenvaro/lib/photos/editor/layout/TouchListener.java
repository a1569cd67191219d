/*
 * Touch-related callbacks: raw MotionEvents, a loaded image Uri, a gesture Request, and a mode
 * change from an ImageCropView with a flag.
 */
package com.fenvaro.lib.photos.editor.layout;

import android.net.Uri;
import android.view.MotionEvent;

import com.fenvaro.lib.photos.editor.crop.ImageCropView;
import com.fenvaro.photos.imageprocs.pipeline.Request;

public interface TouchListener {
    void onTouchEvent(MotionEvent ev);

    void onImageLoaded(Uri imageUri);

    void onGesture(Request request);

    void onModeChanged(ImageCropView view, boolean viewMode);
}
