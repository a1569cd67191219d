/*
 * Downloads the files of one group and then records them in the download database. processWork
 * reads the group name and type, and only for type sticker loads the group's items and task
 * through the DAO. It fetches each item from the photo-server URL, falling back to the
 * bundle-storage URL, and publishes per-item progress. The item rows and the task are written only
 * after every item has succeeded, using the in-memory flags and paths set during the loop.
 * enqueueGroupWork starts the work, tagged with the group name, while a network is connected.
 */
package com.fenvaro.lib.photos.download.remote;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import app.item.BaseItem;
import app.item.ExtraItem;
import app.item.TimedItem;

import com.fenvaro.lib.photos.download.data.DownloadDao;
import com.fenvaro.lib.photos.download.data.DownloadDatabaseHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

/**
 * Downloads every not-yet-present file of a group, then saves the items and marks the group task
 * downloaded. The whole run fails on the first file that cannot be prepared or fetched.
 */
public class DownLoadGroupWork extends BaseDownLoadWork {
    public DownLoadGroupWork(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    protected ListenableWorker.Result processWork(OkHttpClient okHttpClient, Context context) {
        Data data = getInputData();
        String groupName = data.getString("groupName");
        String downloadType = data.getString("downloadType");
        DownloadDatabaseHolder databaseHolder = DownloadDatabaseHolder.getInstance(context);
        DownloadDao dao = databaseHolder.getDao();
        // Missing input or a null DAO ends the run as success rather than failure, so nothing is
        // retried and no row is changed.
        if (downloadType == null || groupName == null || dao == null) {
            return ListenableWorker.Result.success();
        }
        List<BaseItem> photos = new ArrayList<>();
        ExtraItem task = null;
        // Only sticker fills the list. Any other type leaves photos empty, so the loop is skipped
        // and the run succeeds without writing anything.
        if (downloadType.equals("sticker")) {
            photos.addAll(dao.getPhotosByKey(groupName));
            task = dao.getTaskByKey(groupName);
        }
        int count = photos.size();
        Data.Builder builder = new Data.Builder();
        for (int i = 0; i < count; i++) {
            BaseItem photoGalleryTimed = photos.get(i);
            String url = "https://photo-server.example/photolib/" + photoGalleryTimed.getDownloadPath();
            boolean isSucc;
            // An undownloaded item is always fetched. A downloaded one is fetched again only if
            // the file at its stored local path is gone.
            if (!photoGalleryTimed.isDownloaded()) {
                File file = prepareDownloadFile(context, photoGalleryTimed);
                if (file == null) {
                    // Returning here leaves flags already set on earlier items unsaved, because
                    // updatePhotos runs only after the loop; files already written stay on disk.
                    return ListenableWorker.Result.failure();
                }
                isSucc = downloadFileWithProgress(okHttpClient, file, url);
                if (!isSucc) {
                    // Fallback to the bundle-storage host with the same relative path. The target
                    // file is passed again, because a failed attempt may have deleted it.
                    isSucc = downloadFileWithProgress(okHttpClient, file, "https://bundle-storage.example/photolib/" + photoGalleryTimed.getDownloadPath());

                }
                if (isSucc) {
                    photoGalleryTimed.setDownloaded(true);
                    photoGalleryTimed.setLocalPath(file.getPath());
                }
            } else {
                File file = new File(photoGalleryTimed.getLocalPath());
                if (!file.exists()) {
                    file = prepareDownloadFile(context, photoGalleryTimed);
                    if (file == null) {
                        return ListenableWorker.Result.failure();
                    }
                    isSucc = downloadFileWithProgress(okHttpClient, file, url);
                    if (!isSucc) {
                        isSucc = downloadFileWithProgress(okHttpClient, file, "https://bundle-storage.example/photolib/" + photoGalleryTimed.getDownloadPath());
                    }
                    if (isSucc) {
                        photoGalleryTimed.setDownloaded(true);
                        photoGalleryTimed.setLocalPath(file.getPath());
                    }
                } else {
                    // A downloaded item whose file still exists counts as success without a
                    // network call, so reruns skip finished files.
                    isSucc = true;
                }
            }
            if (!isSucc) {
                return ListenableWorker.Result.failure();
            }
            // Progress is the share of items done. For example, with count 4 it goes 25.0, 50.0,
            // 75.0, 100.0. It is a float here, while downloadFileWithProgress puts an int under
            // the same progress key for each file.
            float progress = (i + 1) * 1.0f / count * 100;

            builder.putString("key-download-group-name", groupName);
            builder.putInt("key-download-state", 2);
            builder.putFloat("key-download-progress", progress);
            setProgressAsync(builder.build());
        }

        if (downloadType.equals("sticker")) {
            List<TimedItem> galleryTimedItems = new ArrayList<>();
            for (BaseItem photoGalleryTimed : photos) {
                if (photoGalleryTimed instanceof TimedItem) {
                    galleryTimedItems.add((TimedItem) photoGalleryTimed);
                }
            }
            // Only items that are TimedItem instances are passed to updatePhotos; any other
            // BaseItem in the list is left out of the write.
            dao.updatePhotos(galleryTimedItems);
            if (task != null) {
                task.setDownloaded(true);
                // The current time is stored as the download time when the group completes.
                task.setDownloadTime(System.currentTimeMillis());
                // Writes the same task object back with the downloaded flag and time set, so the
                // group is recorded as complete only after all files and item rows.
                dao.insertTask(task);
            }
        }
        return ListenableWorker.Result.success();
    }

    public static void enqueueGroupWork(Context context, String groupName, String downloadType) {
        Context appContext = context.getApplicationContext();
        Constraints.Builder builder = new Constraints.Builder();
        builder.setRequiredNetworkType(NetworkType.CONNECTED);
        Constraints constraints = builder.build();
        Data.Builder data = new Data.Builder();
        data.putString("groupName", groupName);
        data.putString("downloadType", downloadType);
        Data inputData = data.build();
        OneTimeWorkRequest request =
                new OneTimeWorkRequest.Builder(DownLoadGroupWork.class)
                        .setConstraints(constraints)
                        .addTag(groupName)
                        .setInputData(inputData)
                        .build();
        // This is plain enqueue, not unique work, so calling it twice for one group schedules two
        // runs. The tag lets callers look up work by group name.
        WorkManager.getInstance(appContext).enqueue(request);
    }
}
