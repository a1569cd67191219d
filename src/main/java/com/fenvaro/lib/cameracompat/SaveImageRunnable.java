/*
 * Performs one queued image save on the executor thread and completes the future with the uri that
 * CameraStorage.saveBitmap returns.
 */
package com.fenvaro.lib.cameracompat;

import android.location.Location;
import android.net.Uri;

class SaveImageRunnable implements Runnable {
    final SaveImageTask task;
    final androidx.concurrent.futures.CallbackToFutureAdapter.Completer completer;

    SaveImageRunnable(SaveImageTask task, androidx.concurrent.futures.CallbackToFutureAdapter.Completer completer) {
        this.task = task;
        this.completer = completer;
    }

    @Override
    public void run() {
        // A fresh Location copy is passed, so the save does not share the caller's object.
        final Uri saveUri = CameraStorage.saveBitmap(task.resolver, task.dir, task.fileName, task.dateTaken, task.location == null ? null : new Location(task.location), task.orientation, task.bitmap, task.mimeType);
        completer.set(saveUri);
    }
}
