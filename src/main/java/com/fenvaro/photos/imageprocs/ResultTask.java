/*
 * Base for a request that computes a value itself: subclasses implement compute, complete hands
 * the value to the registered callback and then calls notifyStart, and attachTo queues the task on
 * an ExtendWorker when one is given.
 */
package com.fenvaro.photos.imageprocs;

import android.util.JsonWriter;

import com.fenvaro.photos.imageprocs.pipeline.ExtendWorker;
import com.fenvaro.photos.imageprocs.pipeline.LifecycleListener;
import com.fenvaro.photos.imageprocs.pipeline.Request;

public abstract class ResultTask<Result> extends Request<ProcessType, Result, Void> {

    public ResultTask() {
        // No process type is attached to these tasks.
        super(null);
    }

    @Override
    protected void setOwner(LifecycleListener owner) {
        super.setOwner(owner);
    }

    @Override
    public final void serialize(JsonWriter writer) {

    }

    public final void complete(Result result) {
        ResultCallback<Result> callback = getCallback();
        if (callback != null) {
            callback.onResult(result);
        }

        notifyStart();
    }

    public abstract Result compute();

    public void attachTo(ExtendWorker ext) {
        if (ext != null) {
            ext.enqueue(this);
        }
    }
}
