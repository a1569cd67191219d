/*
 * Callbacks a Request's owner receives when processing starts and finishes.
 */
package com.fenvaro.photos.imageprocs.pipeline;

public interface LifecycleListener {
    void onFinish(Request request);

    void onStart(Request request);
}
