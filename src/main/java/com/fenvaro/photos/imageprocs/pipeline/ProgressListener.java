/*
 * Receives progress values that Request delivers on the main thread.
 */
package com.fenvaro.photos.imageprocs.pipeline;

public interface ProgressListener {
    void onProgress(Request request, int progress);
}
