/*
 * Carries the arguments of one image save from MediaSaveViewModel.saveImage to the executor.
 * getFuture calls attachCompleter, which queues a SaveImageRunnable holding this task and the
 * completer. The bitmap and location are kept by reference until the runnable reads them.
 */
package com.fenvaro.lib.cameracompat;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;

class SaveImageTask implements androidx.concurrent.futures.CallbackToFutureAdapter.Resolver<Uri> {
    final MediaSaveViewModel viewModel;
    final ContentResolver resolver;
    /**
     * dir comes from saveImage's path argument and fileName from its title.
     */
    final String dir, fileName;
    final long dateTaken;
    final Location location;
    final int orientation;
    final Bitmap bitmap;
    final String mimeType;

    SaveImageTask(MediaSaveViewModel viewModel, ContentResolver resolver, String dir,
                  String fileName, long dateTaken, Location location, int orientation, Bitmap bitmap, String mimeType) {
        this.viewModel = viewModel;
        this.resolver = resolver;
        this.dir = dir;
        this.fileName = fileName;
        this.dateTaken = dateTaken;
        this.location = location;
        this.orientation = orientation;
        this.bitmap = bitmap;
        this.mimeType = mimeType;
    }

    @Override
    public Object attachCompleter(androidx.concurrent.futures.CallbackToFutureAdapter.Completer<Uri> completer) {
        viewModel.executor.execute(new SaveImageRunnable(SaveImageTask.this, completer));
        return null;
    }
}
