package com.fenvaro.photos.imageprocs;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.renderscript.RenderScript;

import com.fenvaro.photos.imageprocs.history.EditManager;
import com.fenvaro.photos.imageprocs.history.EditState;
import com.fenvaro.photos.imageprocs.pipeline.ExtendWorker;
import com.fenvaro.photos.imageprocs.pipeline.Request;

/**
 * The editor's local image processing service. It keeps the edit history of every image and runs
 * the editor's requests off the main thread: previews and the final render through the processing
 * core's pipeline, loading tasks on the extend worker.
 */
public class ProcessingService extends Service {
    private final ProcessingBinder binder = new ProcessingBinder();
    private final EditManager editManager = new EditManager();
    private final ExtendWorker extendWorker = new ExtendWorker();
    private ImageProcessorCore core;
    private int maxSize = 1080;

    public class ProcessingBinder extends Binder {
        public ProcessingService getService() {
            return ProcessingService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        if (core != null) {
            core.clearTasks();
        }
        extendWorker.stop();
        editManager.releaseAll();
        super.onDestroy();
    }

    public Context getContext() {
        return this;
    }

    public EditManager getEditManager() {
        return editManager;
    }

    /** Longest side of the previews; it applies from the first request on. */
    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public void process(Request request) {
        if (request == null) {
            return;
        }
        if (request instanceof ResultTask) {
            ((ResultTask<?>) request).attachTo(extendWorker);
        } else if (request instanceof TaskGroup || request instanceof ParallelTaskGroup) {
            for (Object child : (Iterable<?>) request) {
                process((Request) child);
            }
        } else {
            getCore().execute(request);
        }
    }

    /** Adds each state (a panel's applied edit) to the history of its image. */
    public void setEditStates(EditState[] states) {
        for (EditState state : states) {
            getCore().registerTask(state);
        }
    }

    /** Drops each state (a panel's preview): its image shows the current state of its history again. */
    public void addEditStates(EditState[] states) {
        for (EditState state : states) {
            getCore().removeTask(state);
        }
    }

    public void clearEdits() {
        editManager.releaseAll();
    }

    private ImageProcessorCore getCore() {
        if (core == null) {
            core = new ImageProcessorCore(this, RenderScript.create(this), editManager, maxSize);
        }
        return core;
    }
}
