package com.fenvaro.lib.cameracompat;

/**
 * The count goes to the completer as is; deleteMedia refreshes only when it is neither 0 nor -1.
 */
class DeleteMediaRunnable implements Runnable {
    final DeleteMediaTask task;
    final d.f.a.b.a completer;

    DeleteMediaRunnable(DeleteMediaTask task, d.f.a.b.a completer) {
        this.task = task;
        this.completer = completer;
    }

    @Override
    public void run() {
        final int rows = task.resolver.delete(task.uri, task.selection, task.selectionArgs);
        completer.b(rows);
    }
}
