/*
 * Adapts a content delete to a future. getFuture calls attachCompleter, which queues a
 * DeleteMediaRunnable holding this task and the completer on the view model's executor, so the
 * delete runs off the caller's thread.
 */
package com.fenvaro.lib.cameracompat;

import android.content.ContentResolver;
import android.net.Uri;

class DeleteMediaTask implements androidx.concurrent.futures.CallbackToFutureAdapter.Resolver<Integer> {
    final MediaSaveViewModel viewModel;
    final ContentResolver resolver;
    final Uri uri;
    final String selection;
    final String[] selectionArgs;

    DeleteMediaTask(MediaSaveViewModel viewModel, ContentResolver resolver, Uri uri, String selection, String[] selectionArgs) {
        this.viewModel = viewModel;
        this.resolver = resolver;
        this.uri = uri;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
    }

    @Override
    public Object attachCompleter(androidx.concurrent.futures.CallbackToFutureAdapter.Completer<Integer> completer) {
        viewModel.executor.execute(new DeleteMediaRunnable(DeleteMediaTask.this, completer));
        // Nothing is returned here; the row count arrives later through the completer.
        return null;
    }
}
