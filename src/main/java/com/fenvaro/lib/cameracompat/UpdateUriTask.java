/*
 * Holds the uri and resolver for one MediaSaveViewModel.updateMediaUri request. getFuture calls
 * attachCompleter, which queues an UpdateUriRunnable on the view model's executor and returns at
 * once, leaving completion to the runnable.
 */
package com.fenvaro.lib.cameracompat;

import android.content.ContentResolver;
import android.net.Uri;

class UpdateUriTask implements androidx.concurrent.futures.CallbackToFutureAdapter.Resolver<Uri> {
    final MediaSaveViewModel viewModel;
    final Uri uri;
    final ContentResolver resolver;

    UpdateUriTask(MediaSaveViewModel viewModel, Uri uri, ContentResolver resolver) {
        this.viewModel = viewModel;
        this.uri = uri;
        this.resolver = resolver;
    }

    @Override
    public Object attachCompleter(androidx.concurrent.futures.CallbackToFutureAdapter.Completer<Uri> completer) {
        viewModel.executor.execute(new UpdateUriRunnable(UpdateUriTask.this, completer));
        return null;
    }
}
