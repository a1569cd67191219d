package com.fenvaro.photos.imageprocs;

/**
 * Receives the start notice and the final result of a request.
 */
public interface ResultCallback<T> {

    default void onStarted() {
    }

    void onResult(T result);

    /** The output file was removed because nothing could be written to it. */
    default void onFileDeleted() {
    }
}
