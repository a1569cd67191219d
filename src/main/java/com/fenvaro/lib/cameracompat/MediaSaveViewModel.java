/*
 * Keeps a LiveData of the newest image or video in the current save folder, and runs save, delete
 * and finalize work off the caller's thread. The content observers, setPictureSaveDir and
 * successful deletes all call scheduleRefresh, which queues one query on a private HandlerThread.
 * That query picks the newest item, and updateRecentUri decides whether it replaces the cached
 * recentUri. Save and update requests are wrapped as futures whose work and callbacks run on a
 * single-thread executor, and their result uris also pass through updateRecentUri. onCleared
 * releases the observers, the handler thread and the executor.
 */
package com.fenvaro.lib.cameracompat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.fenvaro.lib.cameracompat.util.ExecutorWrapper;

import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class MediaSaveViewModel extends AndroidViewModel {
    private final Context appContext;
    private final ContentResolver resolver;
    /**
     * One worker thread, so saves, deletes and finalize calls run one at a time; it is shut down
     * in onCleared.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * Package-visible so the task classes can queue their runnables on it; future callbacks are
     * dispatched here too.
     */
    final Executor executor = ExecutorWrapper.wrap(executorService);
    /**
     * Runs the refresh queries on its own HandlerThread, apart from both the main thread and the
     * save executor.
     */
    private final MediaHandler handler;
    /**
     * Of the codes registered below, only 2 and 4, single items on external_primary, are checked,
     * in updateRecentUri.
     */
    private final UriMatcher uriMatcher;
    /**
     * Written with postValue because updates come from the handler and executor threads.
     */
    private final androidx.lifecycle.MutableLiveData<Uri> latestUri = new androidx.lifecycle.MutableLiveData<>();
    /**
     * Path of the folder to track; while it is null, queryLatestUri returns unknownUri without
     * querying.
     */
    private String pictureSaveDir;
    /**
     * The folder recentUri was last chosen for; when it differs from pictureSaveDir, the next
     * candidate replaces recentUri outright.
     */
    private String cacheRecentlySaveDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera";
    /**
     * Volatile because it is read and written from both the handler thread and the executor
     * thread.
     */
    private volatile Uri recentUri;
    /**
     * Sentinel meaning that no item was found in the folder.
     */
    private final Uri unknownUri = Uri.parse("content://media/external/images/media/-1");
    /**
     * Column order matters, because the queries read _id, datetaken and date_modified by index 0,
     * 1 and 2.
     */
    public static final String[] PROJECTION = {"_id", "datetaken", "date_modified", "_data"};
    // Newest first by date taken, falling back to date_modified scaled up to milliseconds
    private static final String DATE_SORT_ORDER = " case when datetaken > 0 then datetaken else (case when (date_modified >= 10 and date_modified < 100) then date_modified * 100000000000       when (date_modified >= 100 and date_modified < 1000) then date_modified * 10000000000       when (date_modified >= 1000 and date_modified < 10000) then date_modified * 1000000000       when (date_modified >= 10000 and date_modified < 100000) then date_modified * 100000000       when (date_modified >= 100000 and date_modified < 1000000) then date_modified * 10000000       when (date_modified >= 1000000 and date_modified < 10000000) then date_modified * 1000000       when (date_modified >= 10000000 and date_modified < 100000000) then date_modified * 100000       when (date_modified >= 100000000 and date_modified < 1000000000) then date_modified * 10000       when (date_modified >= 1000000000 and date_modified < 10000000000) then date_modified * 1000       when (date_modified >= 10000000000 and date_modified < 100000000000) then date_modified * 100       when (date_modified >= 100000000000 and date_modified < 1000000000000) then date_modified * 10       else date_modified end)   end  desc ,_id desc";

    /**
     * Because notifyForDescendants is set at registration, a change to any item under the images
     * collection calls scheduleRefresh.
     */
    private final ContentObserver imageObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange, @Nullable Uri uri) {
            super.onChange(selfChange, uri);
            scheduleRefresh();
        }
    };

    /**
     * Mirrors imageObserver for the video collection.
     */
    private final ContentObserver videoObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange, @Nullable Uri uri) {
            super.onChange(selfChange, uri);
            scheduleRefresh();
        }
    };

    public MediaSaveViewModel(@NonNull Application application) {
        super(application);
        appContext = application.getApplicationContext();
        resolver = application.getContentResolver();
        // true means changes to single items under the collection uri are reported, not only
        // changes to the collection itself.
        resolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, imageObserver);
        resolver.registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, videoObserver);

        // This thread lives until onCleared quits its looper.
        HandlerThread handlerThread = new HandlerThread("MediaSaveViewModel");
        handlerThread.start();
        handler = new MediaHandler(handlerThread.getLooper());

        // Any uri not added below matches as NO_MATCH, which is -1.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("media", "/external", 0);
        uriMatcher.addURI("media", "/external/images/media/#", 1);
        uriMatcher.addURI("media", "/external_primary/images/media/#", 2);
        // Both volume names map to one code for collection uris, 5 for images and 6 for video,
        // while single items get a separate code per volume.
        uriMatcher.addURI("media", "/external/images/media", 5);
        uriMatcher.addURI("media", "/external_primary/images/media", 5);
        uriMatcher.addURI("media", "/external/video/media/#", 3);
        uriMatcher.addURI("media", "/external_primary/video/media/#", 4);
        uriMatcher.addURI("media", "/external/video/media", 6);
        uriMatcher.addURI("media", "/external_primary/video/media", 6);
    }

    /**
     * Synchronized because the handler thread (refresh) and the executor thread (save results)
     * both call it. The candidate replaces recentUri when there is no cached item, when the cached
     * one is the sentinel, can no longer be opened, belongs to an older folder or is trashed, or
     * when the candidate is newer. The checks run left to right and stop at the first true one, so
     * isNewerThanRecent, which runs two queries, is reached last. An empty folder yields
     * unknownUri, which isNewerThanRecent treats as newer, so the sentinel gets published.
     */
    private synchronized void updateRecentUri(Uri recentlyUri) {
        if (recentUri != null) {
            Log.e("MediaSaveViewModel2", "mCacheRecentlyUri=" + recentUri + "  recentlyUri=" + recentlyUri
                    + "  mCacheRecentlySaveDir=" + cacheRecentlySaveDir + "  mPictureSaveDir=" + pictureSaveDir);
        }

        // Single items on the external_primary volume are ignored
        if (uriMatcher.match(recentlyUri) == 2 || uriMatcher.match(recentlyUri) == 4) {
            return;
        }

        if (recentUri == null || recentUri.equals(unknownUri)
                || !isUriReadable(recentUri)
                || ((cacheRecentlySaveDir != null && !cacheRecentlySaveDir.equals(pictureSaveDir))
                || isTrashed(recentUri) || isNewerThanRecent(recentlyUri))) {
            // Recording the folder here makes the folder-change check pass for later candidates,
            // until setPictureSaveDir picks another folder.
            cacheRecentlySaveDir = pictureSaveDir;
            recentUri = recentlyUri;
            // Observers get a new value only when recentUri is replaced.
            latestUri.postValue(recentUri);
        }
    }

    /**
     * Returns null without permission, unknownUri when no folder is set or neither collection has
     * a row, and otherwise the uri of the newest image or video in the folder.
     */
    @SuppressLint("InlinedApi")
    private Uri queryLatestUri() {
        if (!hasStoragePermission()) {
            return null;
        }
        Uri recentlyUri = unknownUri;
        // Read once into a local, so both queries use the same folder even if setPictureSaveDir
        // runs in between.
        String bucketDataPath = pictureSaveDir;
        if (bucketDataPath != null) {
            long recentlyImageDate = 0;
            long recentlyImageDateModify = 0;
            int recentlyImageId = 0;
            boolean hadImage = false;

            // Filters rows whose bucket id text starts with the folder's hash; for example, hash
            // 12345 becomes the pattern '12345%'. When CameraStorage.ANDROID_Q_OR_LATER is set,
            // trashed rows are excluded too.
            try (Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                    CameraStorage.ANDROID_Q_OR_LATER ?
                            MediaStore.MediaColumns.BUCKET_ID + " LIKE ? AND " + MediaStore.MediaColumns.IS_TRASHED + " = ?" :
                            MediaStore.MediaColumns.BUCKET_ID + " LIKE ?",
                    CameraStorage.ANDROID_Q_OR_LATER ?
                            new String[]{bucketHash(bucketDataPath) + "%", "0"} :
                            new String[]{bucketHash(bucketDataPath) + "%"},
                    DATE_SORT_ORDER)) {
                // Rows come sorted newest first, so only the first row is read.
                if (cursor != null && cursor.moveToFirst()) {
                    recentlyImageId = cursor.getInt(0);
                    recentlyImageDate = cursor.getLong(1);
                    recentlyImageDateModify = cursor.getLong(2);
                    hadImage = true;
                }
            }

            long recentlyVideoDate = 0;
            long recentlyVideoDateModify = 0;
            int recentlyVideoId = 0;
            boolean hadVideo = false;
            // Same query against the video collection.
            try (Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                    CameraStorage.ANDROID_Q_OR_LATER ?
                            MediaStore.MediaColumns.BUCKET_ID + " LIKE ? AND " + MediaStore.MediaColumns.IS_TRASHED + " = ?" :
                            MediaStore.MediaColumns.BUCKET_ID + " LIKE ?",
                    CameraStorage.ANDROID_Q_OR_LATER ?
                            new String[]{bucketHash(bucketDataPath) + "%", "0"} :
                            new String[]{bucketHash(bucketDataPath) + "%"},
                    DATE_SORT_ORDER)) {
                if (cursor != null && cursor.moveToFirst()) {
                    recentlyVideoId = cursor.getInt(0);
                    recentlyVideoDate = cursor.getLong(1);
                    recentlyVideoDateModify = cursor.getLong(2);
                    hadVideo = true;
                }
            }

            // With both kinds present and both date taken values positive, the larger value wins:
            // an image at 5000 against a video at 7000 picks the video. Equal values fall to the
            // larger id, and the image wins an id tie.
            if (hadImage && hadVideo) {
                if (recentlyImageDate > 0 && recentlyVideoDate > 0) {
                    if (recentlyImageDate > recentlyVideoDate) {
                        recentlyUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(recentlyImageId));
                    } else if (recentlyImageDate < recentlyVideoDate) {
                        recentlyUri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, String.valueOf(recentlyVideoId));
                    } else if (recentlyImageId >= recentlyVideoId) {
                        recentlyUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(recentlyImageId));
                    } else {
                        recentlyUri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, String.valueOf(recentlyVideoId));
                    }
                } else {
                    // If either date taken is 0, date_modified decides instead, again with the
                    // image winning ties.
                    if (recentlyImageDateModify >= recentlyVideoDateModify) {
                        recentlyUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(recentlyImageId));
                    } else {
                        recentlyUri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, String.valueOf(recentlyVideoId));
                    }
                }
            } else if (hadImage) {
                recentlyUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(recentlyImageId));
            } else if (hadVideo) {
                recentlyUri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, String.valueOf(recentlyVideoId));
            }
        }
        return recentlyUri;
    }

    /**
     * Without READ_EXTERNAL_STORAGE granted, queryLatestUri returns null and the refresh changes
     * nothing.
     */
    private boolean hasStoragePermission() {
        return appContext != null && androidx.core.content.ContextCompat.checkSelfPermission(appContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Lower-cases with Locale.ROOT, so the hash does not depend on the device locale;
     * String.hashCode gives the same value on every run.
     */
    private int bucketHash(String bucket) {
        return bucket.toLowerCase(Locale.ROOT).hashCode();
    }

    /**
     * Opens the item read-only just to prove it can still be read; the descriptor is closed at
     * once, and any exception counts as unreadable.
     */
    private boolean isUriReadable(Uri uri) {
        try {
            AssetFileDescriptor r = resolver.openAssetFileDescriptor(uri, "r");
            if (r == null) {
                return false;
            }
            r.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Only queried when CameraStorage.ANDROID_Q_OR_LATER is set; otherwise, and when the item has
     * no row, it counts as not trashed.
     */
    private boolean isTrashed(Uri uri) {
        if (uri != null && CameraStorage.ANDROID_Q_OR_LATER) {
            try (Cursor cursor = appContext.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.IS_TRASHED},
                    null, null, null)) {
                if (!cursor.moveToNext()) {
                    return false;
                } else {
                    // IS_TRASHED holds 1 for a trashed item.
                    return cursor.getInt(0) == 1;
                }
            }
        }
        return false;
    }

    /**
     * Clearing every pending message first collapses a burst of change notifications into one
     * pending query, so only the latest request runs.
     */
    private void scheduleRefresh() {
        handler.removeCallbacksAndMessages(null);
        // The runnable travels as msg.obj and is run by MediaHandler.handleMessage on the handler
        // thread; a null result, meaning no permission, leaves recentUri unchanged.
        handler.obtainMessage(MediaHandler.MSG_REFRESH_URI, (Runnable) () -> {
            final Uri uri = queryLatestUri();
            if (uri != null) {
                updateRecentUri(uri);
            }
        }).sendToTarget();
        // handleMessage acts only on MSG_REFRESH_URI, so this message has no effect there.
        handler.sendEmptyMessage(MediaHandler.MSG_CHECK_DELETED);
    }

    /**
     * Compares the candidate with recentUri by reading DATE_TAKEN and DATE_MODIFIED of each; a
     * missing row leaves both values at 0. Any exception returns false, which keeps the cached
     * item.
     */
    @SuppressLint("InlinedApi")
    private boolean isNewerThanRecent(Uri recentlyUri) {
        try {
            if (recentlyUri.equals(unknownUri)) {
                return true;
            }
            long cacheRecentlyDateTaken = 0;
            long cacheRecentlyDateModify = 0;
            Cursor cacheRecentlyCursor = appContext.getContentResolver().query(recentUri, new String[]{MediaStore.MediaColumns.DATE_TAKEN, MediaStore.MediaColumns.DATE_MODIFIED}, null, null, null);
            if (cacheRecentlyCursor != null && cacheRecentlyCursor.moveToNext()) {
                cacheRecentlyDateTaken = cacheRecentlyCursor.getLong(0);
                cacheRecentlyDateModify = cacheRecentlyCursor.getLong(1);
            }
            if (cacheRecentlyCursor != null) {
                cacheRecentlyCursor.close();
            }
            long recentlyDateTaken = 0;
            long recentlyDateModify = 0;
            Cursor recentlyCursor = appContext.getContentResolver().query(recentlyUri, new String[]{MediaStore.MediaColumns.DATE_TAKEN, MediaStore.MediaColumns.DATE_MODIFIED}, null, null, null);
            if (recentlyCursor != null && recentlyCursor.moveToNext()) {
                recentlyDateTaken = recentlyCursor.getLong(0);
                recentlyDateModify = recentlyCursor.getLong(1);
            }
            if (recentlyCursor != null) {
                recentlyCursor.close();
            }
            Log.e("MediaSaveViewModel2", "cacheRecentlyDateTaken=" + cacheRecentlyDateTaken + "  recentlyDateTaken=" + recentlyDateTaken + "  cacheRecentlyDateModify=" + cacheRecentlyDateModify + "  recentlyDateModify=" + recentlyDateModify);
            // Date taken decides only when both values are positive and differ: cached 1000
            // against candidate 2000 gives true. Otherwise date_modified decides, so equal date
            // taken values of 1000 fall through to it.
            if (cacheRecentlyDateTaken > 0 && recentlyDateTaken > 0 && cacheRecentlyDateTaken != recentlyDateTaken) {
                return cacheRecentlyDateTaken < recentlyDateTaken;
            } else {
                return cacheRecentlyDateModify < recentlyDateModify;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Queues a bitmap save; path becomes the task's dir and title its fileName, and the resolver
     * argument, not the field, is used for the save. The listener, then updateRecentUri, receive
     * the saved uri on the executor thread.
     */
    public void saveImage(final Bitmap bitmap, final String path, final String title, final long date,
                          final Location location, final int orientation, final OnUriSavedListener callback, final ContentResolver resolver, final String mimeType) {
        com.google.common.util.concurrent.Futures.addCallback(androidx.concurrent.futures.CallbackToFutureAdapter.getFuture(new SaveImageTask(MediaSaveViewModel.this, resolver, path, title, date, location, orientation, bitmap, mimeType)),
                new ResultCallback<>(callback), executor);
    }

    /**
     * Queues a video save of the file at file; the runnable writes SIZE and DURATION into values,
     * so the caller's ContentValues object is changed.
     */
    public void saveVideo(String file, long duration, ContentValues values, OnUriSavedListener callback, ContentResolver resolver) {
        com.google.common.util.concurrent.Futures.addCallback(androidx.concurrent.futures.CallbackToFutureAdapter.getFuture(new SaveVideoTask(MediaSaveViewModel.this, values, file, duration, resolver)),
                new ResultCallback<>(callback), executor);
    }

    /**
     * Runs the delete on the executor and refreshes only when the row count is neither 0 nor -1; a
     * failure such as a SecurityException from the delete is dropped.
     */
    public void deleteMedia(Uri uri, String where, String[] selectionArgs, ContentResolver resolver) {
        com.google.common.util.concurrent.Futures.addCallback(androidx.concurrent.futures.CallbackToFutureAdapter.getFuture(new DeleteMediaTask(MediaSaveViewModel.this, resolver, uri, where, selectionArgs)),
                new com.google.common.util.concurrent.FutureCallback<Integer>() {
                    @Override
                    public void onSuccess(Integer result) {
                        if (result != 0 && result != -1) {
                            scheduleRefresh();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Throwable t) {

                    }
                },
                executor);
    }

    /**
     * Returned under the read-only LiveData type, so callers cannot post values.
     */
    public LiveData<Uri> getLatestUriLiveData() {
        return latestUri;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        resolver.unregisterContentObserver(imageObserver);
        resolver.unregisterContentObserver(videoObserver);
        // quitSafely lets messages that are already due finish before the thread exits; shutdown
        // lets queued tasks complete but accepts no new ones.
        handler.getLooper().quitSafely();
        executorService.shutdown();
    }

    /**
     * Also schedules a refresh so recentUri follows the new folder; returns this for chaining.
     */
    public MediaSaveViewModel setPictureSaveDir(String bucketDataPath) {
        this.pictureSaveDir = bucketDataPath;
        scheduleRefresh();
        return this;
    }

    /**
     * Runs CameraStorage.finalizeVideo on the item; the future completes with the same uri, which
     * then goes to the listener and to updateRecentUri.
     */
    public void updateMediaUri(Uri uri, ContentResolver resolver, OnUriSavedListener callback) {
        com.google.common.util.concurrent.Futures.addCallback(androidx.concurrent.futures.CallbackToFutureAdapter.getFuture(new UpdateUriTask(MediaSaveViewModel.this, uri, resolver)),
                new ResultCallback<>(callback),
                executor);
    }

    /**
     * Called on the executor thread; the uri is null when a save produced none or failed.
     */
    public interface OnUriSavedListener {
        void onUriSaved(Uri uri);
    }

    /**
     * Turns a task's future result into a listener call followed by an updateRecentUri call.
     */
    class ResultCallback<V extends Uri> implements com.google.common.util.concurrent.FutureCallback<V> {
        final OnUriSavedListener callback;

        ResultCallback(OnUriSavedListener callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(V result) {
            if (callback != null) {
                callback.onUriSaved(result);
            }
            updateRecentUri(result);
        }

        /**
         * A failed task reaches the listener as a null uri, as a save that completes without one.
         */
        @Override
        public void onFailure(@NonNull Throwable t) {
            if (callback != null) {
                callback.onUriSaved(null);
            }
        }
    }

    /**
     * Dispatches only MSG_REFRESH_URI messages that carry a Runnable; any other message, including
     * MSG_CHECK_DELETED, is ignored.
     */
    private static class MediaHandler extends Handler {
        static final int MSG_REFRESH_URI = 1;
        static final int MSG_CHECK_DELETED = 2;

        MediaHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_REFRESH_URI) {
                if (msg.obj instanceof Runnable) {
                    final Runnable cb = (Runnable) msg.obj;
                    cb.run();
                }
            }
        }
    }
}
