/*
 * Routes each Request to the PipelineTask registered for its kind value, runs it on one background
 * thread and returns results on the thread that built the Pipeline. Messages carry the kind value
 * in what. The worker side calls runAndPost, and the result side calls onResult when arg1 is 1 or
 * onUpdate when it is 2.
 */
package com.fenvaro.photos.imageprocs.pipeline;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import java.util.HashMap;

public class Pipeline implements Handler.Callback {
    private final Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            PipelineTask pipelineTask = Pipeline.this.tasks.get(message.what);
            if (pipelineTask != null) {
                if (message.arg1 == 1) {
                    pipelineTask.onResult(message.obj);
                } else if (message.arg1 == 2) {
                    pipelineTask.onUpdate(message.obj);
                } else {
                    Log.w("Pipeline", "received unknown message! " + message.arg1);
                }
            }
        }
    };
    private HandlerThread thread = null;
    private HashMap<Integer, PipelineTask> tasks = new HashMap<>();
    private Handler workerHandler = null;

    public Pipeline() {
        this.thread = new HandlerThread("Pipeline", Process.THREAD_PRIORITY_FOREGROUND);
        this.thread.start();
        this.workerHandler = new Handler(this.thread.getLooper(), this);
    }

    public void register(PipelineTask task) {
        // A second task with the same kind value replaces the first.
        this.tasks.put(task.getKind().getValue(), task);
    }

    public Handler getResultHandler() {
        return this.resultHandler;
    }

    public Handler getWorkerHandler() {
        return this.workerHandler;
    }

    public void submit(Request request) {
        if (request != null) {
            // The request's type must have a registered task; otherwise the lookup yields null.
            this.tasks.get(request.getType().getValue()).submit(request);
        }
    }

    public void stop() {
        this.thread.quit();
    }

    @Override
    public boolean handleMessage(Message message) {
        // Runs on the worker thread.
        this.tasks.get(message.what).runAndPost((Request) message.obj);
        return true;
    }
}
