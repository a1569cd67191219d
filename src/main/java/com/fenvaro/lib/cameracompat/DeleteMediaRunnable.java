/*
 * Performs one queued delete on the executor thread and reports the deleted row count through the
 * completer of the future built by DeleteMediaTask.
 */
package com.fenvaro.lib.cameracompat;

class DeleteMediaRunnable implements Runnable {
    final DeleteMediaTask task;
    final androidx.concurrent.futures.CallbackToFutureAdapter.Completer completer;

    DeleteMediaRunnable(DeleteMediaTask task, androidx.concurrent.futures.CallbackToFutureAdapter.Completer completer) {
        this.task = task;
        this.completer = completer;
    }

    @Override
    public void run() {
        final int rows;
        try {
            rows = task.resolver.delete(task.uri, task.selection, task.selectionArgs);
        } catch (SecurityException e) {
            // Only a SecurityException is routed to the future as a failure.
            completer.setException(e);
            return;
        }
        completer.set(rows);
    }
}
