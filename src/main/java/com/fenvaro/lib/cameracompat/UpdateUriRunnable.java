/*
 * Calls CameraStorage.finalizeVideo for the task's uri on the executor thread, then completes the
 * future with that same uri, not with any value from finalizeVideo.
 */
package com.fenvaro.lib.cameracompat;

class UpdateUriRunnable implements Runnable {
    final UpdateUriTask task;
    final androidx.concurrent.futures.CallbackToFutureAdapter.Completer completer;

    UpdateUriRunnable(UpdateUriTask task, androidx.concurrent.futures.CallbackToFutureAdapter.Completer completer) {
        this.task = task;
        this.completer = completer;
    }

    @Override
    public void run() {
        CameraStorage.finalizeVideo(task.uri, task.resolver);
        completer.set(task.uri);
    }
}
