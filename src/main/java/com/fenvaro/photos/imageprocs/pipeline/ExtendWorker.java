/*
 * Runs ResultTask.compute on a foreground-priority background thread and delivers each result to
 * the task's complete method on the thread that built the worker. enqueue posts a task to the
 * worker handler, and handleMessage computes it. postResult then sends the task and result as a
 * Pair with what set to 1.
 */
package com.fenvaro.photos.imageprocs.pipeline;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;

import androidx.core.util.Pair;

import com.fenvaro.photos.imageprocs.ResultTask;

public class ExtendWorker implements Handler.Callback {
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the worker must be
     * built on a thread that has one.
     */
    private final Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message != null && (message.obj instanceof Pair) && 1 == message.what && (((Pair) message.obj).first instanceof ResultTask)) {
                ((ResultTask) ((Pair) message.obj).first).complete(((Pair) message.obj).second);
            }
        }
    };
    private HandlerThread thread = null;
    private Handler workerHandler = null;

    public ExtendWorker() {
        this.thread = new HandlerThread("ExtendPipeline", Process.THREAD_PRIORITY_FOREGROUND);
        this.thread.start();
        this.workerHandler = new Handler(this.thread.getLooper(), this);
    }

    private void postResult(ResultTask heavyWorkTask, Object result) {
        Message message = this.resultHandler.obtainMessage();
        message.what = 1;
        message.obj = new Pair<>(heavyWorkTask, result);
        this.resultHandler.sendMessage(message);
    }

    public void enqueue(ResultTask heavyWorkTask) {
        Message message = this.workerHandler.obtainMessage();
        message.obj = heavyWorkTask;
        message.sendToTarget();
    }

    /**
     * Quits the looper, so tasks still queued are not run.
     */
    public void stop() {
        this.thread.quit();
    }

    @Override
    public boolean handleMessage(Message message) {
        Object obj = message.obj;
        if (obj instanceof ResultTask) {
            ResultTask heavyWorkTask = (ResultTask) obj;
            postResult(heavyWorkTask, heavyWorkTask.compute());
        }
        return true;
    }
}
