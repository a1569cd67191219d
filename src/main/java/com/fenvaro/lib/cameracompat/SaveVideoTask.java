/*
 * Carries the arguments of one video save to the executor: attachCompleter queues a
 * SaveVideoRunnable, which reads path as the source file and adds entries to values.
 */
package com.fenvaro.lib.cameracompat;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

class SaveVideoTask implements androidx.concurrent.futures.CallbackToFutureAdapter.Resolver<Uri> {
    final MediaSaveViewModel viewModel;
    /**
     * Shared with the caller; the runnable adds SIZE and DURATION to this object.
     */
    final ContentValues values;
    final String path;
    final long duration;
    final ContentResolver resolver;

    SaveVideoTask(MediaSaveViewModel viewModel, ContentValues values, String path, long duration, ContentResolver resolver) {
        this.viewModel = viewModel;
        this.values = values;
        this.path = path;
        this.duration = duration;
        this.resolver = resolver;
    }

    @Override
    public Object attachCompleter(androidx.concurrent.futures.CallbackToFutureAdapter.Completer<Uri> completer) {
        viewModel.executor.execute(new SaveVideoRunnable(SaveVideoTask.this, completer));
        return null;
    }
}
