package com.fenvaro.lib.photos.editor.layout;

import com.fenvaro.photos.imageprocs.ImageProcessResult;

/**
 * Called when an image processing request finishes, with that request's id.
 */
public interface ProcListener {
    void onProcFinished(int requestId, ImageProcessResult result);
}
