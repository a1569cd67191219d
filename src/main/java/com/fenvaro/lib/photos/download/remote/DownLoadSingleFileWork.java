/*
 * Downloads one file for a single stored item and records the result on that item's database row.
 * processWork maps each of five download types to a DAO lookup by downloadPath, prepares the
 * target file, and tries key-uri and then downloadPathCdn. On success it stores the downloaded
 * flag and local path, sets type, progress and state fields for every type except sticker, and
 * inserts the row again. On failure, non-sticker rows are reset and saved, and state 3 is
 * published. enqueueSingleFileWork builds the input from a BaseItem and returns LiveData for the
 * new request.
 */
package com.fenvaro.lib.photos.download.remote;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import app.item.BaseItem;
import app.item.CounterItem;
import app.item.DetailedItem;
import app.item.StepCounterItem;
import app.item.TimedItem;
import app.item.ToggleCounterItem;

import com.fenvaro.lib.photos.download.data.DownloadDao;
import com.fenvaro.lib.photos.download.data.DownloadDatabaseHolder;

import java.io.File;

import okhttp3.OkHttpClient;

public class DownLoadSingleFileWork extends BaseDownLoadWork {

    public DownLoadSingleFileWork(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    protected ListenableWorker.Result processWork(OkHttpClient okHttpClient, Context context) {
        Data data = getInputData();
        String uri = data.getString("key-uri");
        String downloadPath = data.getString("downloadPath");
        String downloadType = data.getString("downloadType");
        String downloadPathCdn = data.getString("downloadPathCdn");
        // downloadPathCdn is not checked here; only key-uri, downloadPath and downloadType are
        // required.
        if (uri == null || downloadPath == null || downloadType == null) {
            return ListenableWorker.Result.failure();
        }
        DownloadDatabaseHolder databaseHolder = DownloadDatabaseHolder.getInstance(context);
        DownloadDao dao = databaseHolder.getDao();
        if (dao == null) {
            return ListenableWorker.Result.failure();
        }
        BaseItem item = null;
        // The type must match one of these five strings exactly. Any other value leaves item null
        // and the work fails.
        if (downloadType.equals("sticker")) {
            item = dao.getPhotoByKey(downloadPath);
        } else if (downloadType.equals("free_background")) {
            item = dao.getRecordByKey(downloadPath);
        } else if (downloadType.equals("poster_cover")) {
            item = dao.getItemByKey(downloadPath);
        } else if (downloadType.equals("splicing_cover")) {
            item = dao.getSectionByKey(downloadPath);
        } else if (downloadType.equals("cutout_background")) {
            item = dao.getConfigByKey(downloadPath);
        }
        if (item == null) {
            return ListenableWorker.Result.failure();
        }
        // prepareDownloadFile removes any existing file at the target first, so if both attempts
        // below fail, no file is left at that path.
        File file = prepareDownloadFile(context, item);
        if (file == null) {
            return ListenableWorker.Result.failure();
        }
        boolean isSucc = downloadFileWithProgress(okHttpClient, file, uri);
        if (!isSucc) {
            // The fallback's progress starts again from 0, because each call counts only its own
            // bytes.
            isSucc = downloadFileWithProgress(okHttpClient, file, downloadPathCdn);
        }
        if (isSucc) {
            item.setDownloaded(true);
            item.setLocalPath(file.getPath());
            if (downloadType.equals("sticker")) {
                // Each cast matches the DAO method that loaded the item for the same type above.
                // Stickers get only the downloaded flag and path before the insert.
                dao.insertPhoto((TimedItem) item);
            } else if (downloadType.equals("free_background")) {
                CounterItem freeBackgroundRecord = (CounterItem) item;
                // The other four types get the same values on success: type 2, progress 100 and
                // download state 2.
                freeBackgroundRecord.setType(2);
                freeBackgroundRecord.setProgress(100);
                freeBackgroundRecord.setDownloadState(2);
                dao.insertRecord(freeBackgroundRecord);
            } else if (downloadType.equals("poster_cover")) {
                StepCounterItem posterItem = (StepCounterItem) item;
                posterItem.setType(2);
                posterItem.setProgress(100);
                posterItem.setDownloadState(2);
                dao.insertItem(posterItem);
            } else if (downloadType.equals("splicing_cover")) {
                ToggleCounterItem sectionItem = (ToggleCounterItem) item;
                sectionItem.setType(2);
                sectionItem.setProgress(100);
                sectionItem.setDownloadState(2);
                dao.insertSection(sectionItem);
            } else if (downloadType.equals("cutout_background")) {
                DetailedItem cutoutItem = (DetailedItem) item;
                cutoutItem.setType(2);
                cutoutItem.setProgress(100);
                cutoutItem.setDownloadState(2);
                dao.insertConfig(cutoutItem);
            }
            return ListenableWorker.Result.success();
        }
        // Sticker rows are not written on failure, so their stored values stay as they were. The
        // other types are reset to type 1, progress 0 and state 0 and saved.
        if (!downloadType.equals("sticker")) {
            if (downloadType.equals("free_background")) {
                CounterItem freeBackgroundRecord = (CounterItem) item;
                freeBackgroundRecord.setType(1);
                freeBackgroundRecord.setProgress(0);
                freeBackgroundRecord.setDownloadState(0);
                dao.insertRecord(freeBackgroundRecord);
            } else if (downloadType.equals("poster_cover")) {
                StepCounterItem posterItem = (StepCounterItem) item;
                posterItem.setType(1);
                posterItem.setProgress(0);
                posterItem.setDownloadState(0);
                dao.insertItem(posterItem);
            } else if (downloadType.equals("splicing_cover")) {
                ToggleCounterItem sectionItem = (ToggleCounterItem) item;
                sectionItem.setType(1);
                sectionItem.setProgress(0);
                sectionItem.setDownloadState(0);
                dao.insertSection(sectionItem);
            } else if (downloadType.equals("cutout_background")) {
                DetailedItem cutoutItem = (DetailedItem) item;
                cutoutItem.setType(1);
                cutoutItem.setProgress(0);
                cutoutItem.setDownloadState(0);
                dao.insertConfig(cutoutItem);
            }
        }
        Data.Builder builder = new Data.Builder();
        // Failure publishes state 3 in progress data that has no progress value, just before
        // returning failure.
        builder.putInt("key-download-state", 3);
        setProgressAsync(builder.build());
        return ListenableWorker.Result.failure();
    }

    /**
     * uri is the bundle-storage URL and the CDN key carries the photo-server URL, so
     * bundle-storage is tried first. item.getDownloadType() must be one of the known types or the
     * work fails.
     */
    public static LiveData<WorkInfo> enqueueSingleFileWork(Context context, BaseItem item) {
        String uri = "https://bundle-storage.example/photolib/" + item.getDownloadPath();
        String uriCdn = "https://photo-server.example/photolib/" + item.getDownloadPath();
        Context appContext = context.getApplicationContext();
        Constraints.Builder builder = new Constraints.Builder();
        builder.setRequiredNetworkType(NetworkType.CONNECTED);
        Constraints constraints = builder.build();
        Data.Builder data = new Data.Builder();
        data.putString("key-uri", uri);
        data.putString("downloadPathCdn", uriCdn);
        data.putString("downloadPath", item.getDownloadPath());
        // The item's own type is sent along, and processWork uses it to pick the DAO lookup and
        // the row fields to update.
        data.putString("downloadType", item.getDownloadType());
        Data inputData = data.build();
        OneTimeWorkRequest request =
                new OneTimeWorkRequest.Builder(DownLoadSingleFileWork.class)
                        .setConstraints(constraints)
                        .setInputData(inputData)
                        .addTag(item.getDownloadPath())
                        .build();
        WorkManager workManager = WorkManager.getInstance(appContext);
        workManager.enqueue(request);
        // Returns LiveData for this request's WorkInfo, which carries the progress data from
        // setProgressAsync and the final state.
        return workManager.getWorkInfoByIdLiveData(request.getId());
    }
}
