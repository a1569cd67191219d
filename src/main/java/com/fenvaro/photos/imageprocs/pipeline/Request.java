/*
 * Carries one unit of pipeline work: its kind, a result callback, cancelled and loading flags, an
 * optional owner told of start and finish, and progress for a listener on the main thread.
 * publishProgress posts to a handler that only setListener creates, so progress sent before a
 * listener is set goes nowhere.
 */
package com.fenvaro.photos.imageprocs.pipeline;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenvaro.photos.imageprocs.ResultCallback;
import com.fenvaro.photos.imageprocs.json.JsonSerializable;

import java.lang.ref.WeakReference;

public abstract class Request<T extends PipelineTask.Kind, Result, Req> implements JsonSerializable<Req> {
    private boolean cancelled;
    private ResultCallback<Result> callback;
    private Handler handler;
    private ProgressListener listener;
    private boolean loading = false;
    private LifecycleListener owner;
    private final T type;

    public Request(T kind) {
        this.type = kind;
    }

    public T getType() {
        return this.type;
    }

    public boolean isCancelled() {
        return this.cancelled;
    }

    public boolean isLoading() {
        return this.loading;
    }

    /**
     * Without an owner this does nothing; setOwner is protected, so only subclasses or the package
     * set it.
     */
    public final void notifyStart() {
        LifecycleListener lifecycleListener = this.owner;
        if (lifecycleListener != null) {
            lifecycleListener.onStart(this);
        }
    }

    public final void notifyFinish() {
        LifecycleListener lifecycleListener = this.owner;
        if (lifecycleListener != null) {
            lifecycleListener.onFinish(this);
        }
    }

    public final void publishProgress(int progress) {
        Handler progressHandler = this.handler;
        if (progressHandler != null) {
            // Message what 1 carries the progress in arg1; MainHandler ignores other codes.
            progressHandler.obtainMessage(1, progress, 0).sendToTarget();
        }
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public void setListener(ProgressListener progressListener) {
        this.listener = progressListener;
        // The handler is created once and kept, so a later null listener makes queued updates be
        // ignored.
        if (this.handler == null) {
            this.handler = new MainHandler(this);
        }
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    protected void setOwner(LifecycleListener lifecycleListener) {
        this.owner = lifecycleListener;
    }

    public void setCallback(ResultCallback<Result> resultCallback) {
        this.callback = resultCallback;
    }

    public ResultCallback<Result> getCallback() {
        return this.callback;
    }

    /** Delivers progress updates to the listener on the main thread. */
    private static class MainHandler extends Handler {
        /**
         * Held weakly so a queued message does not keep the request alive; updates for a collected
         * request are dropped.
         */
        private final WeakReference<Request> ref;

        public MainHandler(Request request) {
            // Bound to the main looper whatever thread calls setListener.
            super(Looper.getMainLooper());
            this.ref = new WeakReference<>(request);
        }

        @Override
        public void handleMessage(Message message) {
            Request request = this.ref.get();
            if (request != null && request.listener != null && message.what == 1) {
                request.listener.onProgress(request, message.arg1);
            }
        }
    }
}
