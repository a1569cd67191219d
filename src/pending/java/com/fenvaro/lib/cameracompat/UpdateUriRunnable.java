package com.fenvaro.lib.cameracompat;

/**
 * Completes with the given uri even if finalizeVideo changes nothing.
 */
class UpdateUriRunnable implements Runnable {
    final UpdateUriTask task;
    final d.f.a.b.a completer;

    UpdateUriRunnable(UpdateUriTask task, d.f.a.b.a completer) {
        this.task = task;
        this.completer = completer;
    }

    @Override
    public void run() {
        CameraStorage.finalizeVideo(task.uri, task.resolver);
        completer.b(task.uri);
    }
}
