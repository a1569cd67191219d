/*
 * Registers a recorded video file in the media store on the executor thread: it inserts a row,
 * moves the file to the path given in the values, and completes the future with the new uri or
 * null.
 */
package com.fenvaro.lib.cameracompat;

import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;

class SaveVideoRunnable implements Runnable {
    private static final String TAG = "MediaSaveViewModel2";

    final SaveVideoTask task;
    final androidx.concurrent.futures.CallbackToFutureAdapter.Completer completer;

    SaveVideoRunnable(SaveVideoTask task, androidx.concurrent.futures.CallbackToFutureAdapter.Completer completer) {
        this.task = task;
        this.completer = completer;
    }

    @Override
    public void run() {
        // rename 文件名
        task.values.put(MediaStore.Video.Media.SIZE, new File(task.path).length());
        // Together with SIZE above, DURATION is written into the caller's ContentValues, so the
        // same values serve the insert and the later update; File.length gives 0 for a missing
        // file.
        task.values.put(MediaStore.Video.Media.DURATION, task.duration);
        Uri uri = null;
        try {
            uri = task.resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, task.values);
            // DATA in the values names the destination path of the move.
            String fileName = task.values.getAsString(MediaStore.Video.Media.DATA);
            // If the move fails, the inserted entry is removed and the result is null.
            if (!new File(task.path).renameTo(new File(fileName))) {
                if (uri != null) {
                    task.resolver.delete(uri, null, null);
                }
                uri = null;
            } else if (uri != null) {
                // After a successful move, the row is updated with the same values.
                task.resolver.update(uri, task.values, null, null);
            }
        } catch (Exception e) {
            // Any exception during the insert, move or update yields a null result.
            Log.e(TAG, "failed to add video to media store", e);
            uri = null;
        } finally {
            Log.v(TAG, "Current video URI: " + uri);
        }
        // The future always completes normally, so a failure reaches the listener as a null uri
        // through onSuccess.
        completer.set(uri);
    }
}
