/*
 * Fetches a JSON config for one download type and passes it to a subclass-supplied StickerChecker
 * when its versionCode differs from the one last stored for that type. doWork reads the CDN path,
 * the plain path and the type from the input data, and requests the CDN path first. It then
 * compares sqlLiteVersionCode and noUpdateSqlLiteVersionCode with the local database version to
 * decide whether the config can be used. The per-type version and the needUpdate flag are kept in
 * the app's private SharedPreferences named after the package. enqueueUniqueWork builds that input
 * data and schedules the worker once per download path, to run while a network is connected.
 */
package com.fenvaro.lib.photos.download.remote;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.check.StickerChecker;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.hdcamera.remote.UrlBuilder;
import com.fenvaro.lib.photos.download.data.DownloadDatabaseHolder;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

public abstract class DownLoadConfigFileWorker extends Worker {

    public DownLoadConfigFileWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public ListenableWorker.Result doWork() {
        Data inputData = getInputData();
        String downloadPath = inputData.getString("downloadPath");
        String downloadPathCdn = inputData.getString("downloadPathCdn");
        String downloadType = inputData.getString("downloadType");
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
        // Without a type the worker makes no request and still reports success, because the stored
        // version key is built from the type.
        if (downloadType != null) {
            // the CDN path is tried first; the plain path only when the CDN path is missing or its request throws
            for (int i = 0; i < 2; i++) {
                Request.Builder request = null;
                if (i == 0 && downloadPathCdn != null) {
                    request = new Request.Builder();
                    request.url(UrlBuilder.map(downloadPathCdn));
                } else if (i > 0 && downloadPath != null) {
                    request = new Request.Builder();
                    request.url(UrlBuilder.map(downloadPath));
                }
                if (request == null) {
                    continue;
                }
                try {
                    ResponseBody response = okHttpClient.newCall(request.build()).execute().body();
                    if (response != null) {
                        Context context = getApplicationContext();
                        DownloadDatabaseHolder.getInstance(context);
                        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                        // The key is the type followed by versionCode; for example, type sticker
                        // reads stickerversionCode. It falls back to the string 0 when nothing has
                        // been stored yet.
                        String oldVersion = sharedPreferences.getString(downloadType + "versionCode", "0");
                        String resultStr = response.string();
                        JSONObject jsonObj = JSON.parseObject(resultStr);
                        String newVersion = jsonObj.getString("versionCode");
                        // fastjson's getIntValue reads a missing key as 0, so a config without
                        // sqlLiteVersionCode never exceeds a non-negative local version and is
                        // treated as usable.
                        int sqlLiteVersion = jsonObj.getIntValue("sqlLiteVersionCode");
                        boolean needUpdate = true;
                        int noUpdateSqlLiteVersion = -1;
                        // Example: local version 3, sqlLiteVersionCode 5 and
                        // noUpdateSqlLiteVersionCode 4 give 3 <= 4, so needUpdate becomes false
                        // and the loop stops. With a local version of 5, the remote 5 is not
                        // greater and the update goes ahead.
                        if (sqlLiteVersion > DownloadDatabaseHolder.version) {
                            noUpdateSqlLiteVersion = jsonObj.getIntValue("noUpdateSqlLiteVersionCode");
                            if (DownloadDatabaseHolder.version <= noUpdateSqlLiteVersion) {
                                // do not update
                                needUpdate = false;
                            }
                        }
                        // the stored flag is set when the config can not be applied to the local database
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean("needUpdate", !needUpdate);
                        editor.apply();
                        if (!needUpdate) {
                            break;
                        }
                        // Any difference counts, not only a higher number: a stored 5 and a
                        // fetched 4 also reach the handler. A missing versionCode gives null,
                        // which also differs from the stored string.
                        if (!oldVersion.equals(newVersion)) {
                            StickerChecker handler = getUpdateHandler();
                            if (handler != null && handler.accept(jsonObj, context)) {
                                // The new version is saved only when the handler accepts the JSON.
                                // A rejected config, or a null handler, leaves the old version, so
                                // the same config is offered again on the next run.
                                editor.putString(downloadType + "versionCode", newVersion).apply();
                            }
                        }
                    }
                    // Reached after any request that did not throw, even when the body was null,
                    // so in that case the plain path is not tried.
                    break;
                } catch (Exception e) {
                    // Any exception, including a failed network call or JSON parse, drops to the
                    // next loop pass. After the plain path this ends the loop.
                    e.printStackTrace();
                }
            }
        }
        // Success is returned on every path, including when both requests failed, so WorkManager
        // does not retry this work.
        return ListenableWorker.Result.success();
    }

    /**
     * The subclass supplies the handler that applies the parsed config. Returning null leaves the
     * stored version unchanged.
     */
    protected abstract StickerChecker getUpdateHandler();

    public static void enqueueUniqueWork(Context context, String downloadPath, String downloadPathCdn, String downloadType, Class<? extends DownLoadConfigFileWorker> work) {
        Context appContext = context.getApplicationContext();
        Constraints.Builder builder = new Constraints.Builder();
        builder.setRequiredNetworkType(NetworkType.CONNECTED);
        Constraints constraints = builder.build();
        Data.Builder data = new Data.Builder();
        data.putString("downloadPath", downloadPath);
        data.putString("downloadPathCdn", downloadPathCdn);
        data.putString("downloadType", downloadType);
        Data inputData = data.build();
        OneTimeWorkRequest request =
                new OneTimeWorkRequest.Builder(work)
                        .setConstraints(constraints)
                        .setInputData(inputData)
                        .build();
        WorkManager workManager = WorkManager.getInstance(appContext);
        // Work is unique by downloadPath with KEEP. While a request for that path is still
        // enqueued or running, a new call is dropped instead of replacing it.
        workManager.enqueueUniqueWork(downloadPath, ExistingWorkPolicy.KEEP, request);
    }
}
