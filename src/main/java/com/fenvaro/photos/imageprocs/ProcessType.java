package com.fenvaro.photos.imageprocs;

import com.fenvaro.photos.imageprocs.pipeline.PipelineTask;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Kinds of pipeline work, each carrying a fixed integer that getValue returns as its
 * PipelineTask.Kind value. PreviewTask reports Preview.
 */
public enum ProcessType implements PipelineTask.Kind {
    Icon(2),

    Preview(3),

    Final(4),

    Extend(5);
    private final int mValue;
    private  AtomicInteger mProcessCount = new AtomicInteger(0);
    private ProcessType(int value) {
        this.mValue = value;
    }

    @Override
    public int getValue() {
        return mValue;
    }
}
