package com.fenvaro.photos.imageprocs;

/**
 * Abstract task base; the constructor takes a filter name and type but stores neither.
 */
public abstract class ProcessTask {

    public ProcessTask(String filterName, ProcessType type) {
    }
}
