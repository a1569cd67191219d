/*
 * Base for one kind of pipeline work. submit queues a request on the shared worker handler under
 * the kind's value. runAndPost computes it on the worker thread and sends the result back with
 * arg1 set to 1, for Pipeline to pass to onResult.
 */
package com.fenvaro.photos.imageprocs.pipeline;

import android.os.Handler;
import android.os.Message;

public abstract class PipelineTask<Req extends Request, Update, Result> {
    protected final Handler workerHandler;
    private final Handler resultHandler;

    public interface Kind {
        int getValue();
    }

    public abstract Result compute(Req request);

    public abstract Kind getKind();

    public abstract void onResult(Result result);

    public PipelineTask(Pipeline pipeline) {
        this.workerHandler = pipeline.getWorkerHandler();
        this.resultHandler = pipeline.getResultHandler();
    }

    public boolean isDelayed() {
        return false;
    }

    public boolean isPriority() {
        return false;
    }

    public void onUpdate(Update update) {
    }

    public boolean submit(Req request) {
        Kind kind = getKind();
        if (kind != null) {
            int value = kind.getValue();
            Message message = this.workerHandler.obtainMessage(value);
            message.obj = request;
            // A priority request is dropped while another of this kind is queued, and otherwise
            // jumps to the front of the queue; false reports the drop.
            if (isPriority()) {
                if (this.workerHandler.hasMessages(value)) {
                    return false;
                }
                this.workerHandler.sendMessageAtFrontOfQueue(message);
            } else if (isDelayed()) {
                if (this.workerHandler.hasMessages(value)) {
                    this.workerHandler.removeMessages(value);
                }
                this.workerHandler.sendMessageDelayed(message, 300);
            } else {
                this.workerHandler.sendMessage(message);
            }
            return true;
        }
        return false;
    }

    public void runAndPost(Req request) {
        Kind kind = getKind();
        if (kind != null) {
            int value = kind.getValue();
            Result result = compute(request);
            Message message = this.resultHandler.obtainMessage(value);
            message.obj = result;
            message.arg1 = 1;
            this.resultHandler.sendMessage(message);
        }
    }
}
