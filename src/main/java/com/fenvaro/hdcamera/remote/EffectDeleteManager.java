package com.fenvaro.hdcamera.remote;

import android.os.Handler;
import android.util.Log;

import androidx.lifecycle.LifecycleOwner;

import com.fenvaro.hdcamera.remote.entity.EffectBean;
import com.fenvaro.hdcamera.remote.entity.EffectDao;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

/**
 * Deletes effect files on a single worker thread, tied to a lifecycle owner. The worker is created
 * here but only started by onCreate, so tasks enqueued earlier wait in the queue.
 */
public final class EffectDeleteManager implements androidx.lifecycle.DefaultLifecycleObserver, Runnable {

    private final Object lock = new Object();

    private final LinkedList<Runnable> taskQueue = new LinkedList<>();

    private Thread worker;

    private volatile boolean stopped = false;

    public EffectDeleteManager(){
        worker = new Thread(this);
    }

    /**
     * The queue is a plain LinkedList touched only under the lock. The worker checks it under the
     * same lock before waiting, so a notify cannot be missed.
     */
    public void enqueue(DeleteTask task) {
        synchronized (lock) {
            taskQueue.add(task);
            lock.notify();
        }
    }

    @Override
    public void run() {
        // The loop checks stopped only between tasks. Setting it also wakes a waiting worker,
        // so the thread ends without waiting for another task.
        while (!stopped) {
            Runnable task;
            synchronized (lock) {
                if (taskQueue.isEmpty()) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // If the wait ends with the queue still empty, for example after an interrupt or
                // onDestroy, the loop checks stopped again.
                if (taskQueue.isEmpty()) {
                    continue;
                }
                task = taskQueue.pop();
            }
            task.run();
        }
    }

    @Override
    public void onStart(LifecycleOwner owner) {}

    @Override
    public void onDestroy(LifecycleOwner owner) {
        // This stops the loop after the current task. Tasks still queued are never run.
        synchronized (lock) {
            stopped=true;
            lock.notifyAll();
        }
    }

    @Override
    public void onResume(LifecycleOwner owner) {

    }

    @Override
    public void onCreate(LifecycleOwner owner) {
        // A Thread can be started only once. If onCreate runs a second time on the same manager, start
        // throws IllegalThreadStateException.
        worker.start();
    }

    /**
     * Deletes each effect's files, then marks the effect in the database as not present with
     * download state 1. A failed file delete is only logged, and the database row is still
     * updated.
     */
    public static class DeleteTask implements Runnable {

        private EffectDao dao;
        private final List<EffectBean> effects;
        /**
         * The callback is held weakly so a queued task does not keep the caller alive. If the
         * caller is collected, no completion is reported.
         */
        private final WeakReference<DeleteCallback> callbackRef;
        private Handler handler;

        public DeleteTask(EffectDao dao, List<EffectBean> effects, DeleteCallback callback, Handler handler) {
            this.dao = dao;
            this.effects = effects;
            callbackRef= new WeakReference<>(callback);
            this.handler=handler;
        }

        @Override
        public void run() {
            if (effects.size() > 0) {
                for (EffectBean effect : effects) {
                    File delEffect = new File(effect.getEffectPath());
                    try {
                        org.apache.commons.io.FileUtils.forceDelete(delEffect);
                    } catch (IOException e) {
                        Log.e("EffectDeleteTask", "delete effect(" + effect.getEffectName() + ") failed," + e.getMessage());
                    }
                    //delete effect bgm
                    if(effect.getFileName()!=null){
                        File effectBGM=new File(effect.getFilePath());
                        try {
                            org.apache.commons.io.FileUtils.forceDelete(effectBGM);
                        } catch (IOException e) {
                            Log.e("EffectDeleteTask", "delete effect-music(" + effect.getFileName() + ") failed," + e.getMessage());
                        }
                    }

                    effect.setExist(false);
                    effect.setDownloadState(1);
                    dao.updateEffect(effect);
                }
            }

            DeleteCallback callback=callbackRef.get();
            if(callback!=null){
                if(handler!=null){
                    // The reference is read again inside the posted runnable because the callback
                    // may be collected before the handler runs it.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            DeleteCallback cb=callbackRef.get();
                            if(cb!=null){
                                cb.onDeleteComplete();
                            }
                        }
                    });
                }else {
                    // With no handler, the callback runs on the worker thread.
                    callback.onDeleteComplete();
                }
            }
        }
    }

    public interface DeleteCallback{
        void onDeleteComplete();
    }

    @Override
    public void onPause(LifecycleOwner owner) {
        androidx.lifecycle.DefaultLifecycleObserver.super.onPause(owner);
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        androidx.lifecycle.DefaultLifecycleObserver.super.onStop(owner);
    }
}
