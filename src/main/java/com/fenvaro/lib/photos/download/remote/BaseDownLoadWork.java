package com.fenvaro.lib.photos.download.remote;

import android.content.Context;
import android.util.Log;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.item.BaseItem;
import app.storage.StorageUtils;

import com.fenvaro.hdcamera.remote.UrlBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Base for the download workers: doWork builds one OkHttp client per run and hands it to
 * processWork, which subclasses implement.
 */
public abstract class BaseDownLoadWork extends Worker {
    public BaseDownLoadWork(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public ListenableWorker.Result doWork() {
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
        return processWork(okHttpClient, getApplicationContext());
    }

    protected abstract ListenableWorker.Result processWork(OkHttpClient okHttpClient, Context context);

    /**
     * Target path is <storage>/<downloadType>/<groupName>/<fileName>, or
     * <storage>/<downloadType>/<fileName> when the group name is null. Returns null when the
     * storage path is null or the IOException is caught.
     * mkdir results are not checked, and only one level is created per call.
     */
    protected File prepareDownloadFile(Context context, BaseItem item) {
        String path = StorageUtils.getStoragePath(context);
        if (path != null) {
            File dir = new File(path + File.separator + item.getDownloadType());
            if (!dir.exists()) {
                dir.mkdir();
            }
            File file;
            if (item.getGroupName() != null) {
                File subDir = new File(dir, File.separator + item.getGroupName());
                if (!subDir.exists()) {
                    subDir.mkdir();
                }
                file = new File(subDir, File.separator + item.getFileName());
            } else {
                file = new File(dir, File.separator + item.getFileName());
            }
            try {
                // An existing file at the target path is passed to FileUtils.j before the new download
                // writes there.
                if (file.exists()) {
                    FileUtils.forceDelete(file);
                }
                // This acts on the directory, not on the target file. The file itself is created
                // later by FileOutputStream when the download opens it.
                dir.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            return file;
        }
        return null;
    }

    /**
     * Same layout as prepareDownloadFile, but the last path part is the caller's name n instead of
     * the item's file name.
     */
    protected File prepareNamedDownloadFile(Context context, BaseItem item, String n) {
        String path = StorageUtils.getStoragePath(context);
        if (path != null) {
            File dir = new File(path + File.separator + item.getDownloadType());
            if (!dir.exists()) {
                dir.mkdir();
            }
            File file;
            if (item.getGroupName() != null) {
                File subDir = new File(dir, File.separator + item.getGroupName());
                if (!subDir.exists()) {
                    subDir.mkdir();
                }
                file = new File(subDir, File.separator + n);
            } else {
                file = new File(dir, File.separator + n);
            }
            try {
                if (file.exists()) {
                    FileUtils.forceDelete(file);
                }
                dir.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            return file;
        }
        return null;
    }

    /**
     * Streams the body into the file and reports progress after every 1024-byte read. Returns
     * false on a null body, a non-2xx status or an IOException; in the IOException case the partial file is deleted
     * first.
     */
    protected boolean downloadFileWithProgress(OkHttpClient okHttpClient, File file, String url) {
        FileOutputStream fos = null;
        InputStream is = null;
        Data.Builder builder = new Data.Builder();
        Request.Builder request = new Request.Builder();
        request.url(UrlBuilder.map(url));
        try {
            // A non-2xx response is closed and the method returns false, so no error page is
            // written to the file.
            Response raw = okHttpClient.newCall(request.build()).execute();
            ResponseBody response = raw.body();
            if (response == null) {
                return false;
            }
            if (!raw.isSuccessful()) {
                response.close();
                return false;
            }
            // contentLength is -1 when the server sends no length. Then progress stays 0.
            long total = response.contentLength();
            is = response.byteStream();
            fos = new FileOutputStream(file);
            byte[] bs = new byte[1024];
            int len;
            long current = 0;
            int progress = 0;
            while ((len = is.read(bs)) != -1) {
                fos.write(bs, 0, len);
                current += len;
                // Example: 3072 of 10240 bytes gives 3072*100/10240 = 30.
                progress = total > 0 ? (int) (current * 100 / total) : 0;
                builder.putString("key-download-group-name", file.getName());
                builder.putInt("key-download-state", 2);
                builder.putInt("key-download-progress", progress);
                setProgressAsync(builder.build());
            }
        } catch (IOException e) {
            Log.e("BaseDownLoadWork", "downloadFile e=" + e.getMessage());
            file.delete();
            return false;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }


    /**
     * Same as downloadFileWithProgress, but posts no progress.
     */
    protected boolean downloadFile(OkHttpClient okHttpClient, File file, String url) {
        FileOutputStream fos = null;
        InputStream is = null;
        Request.Builder request = new Request.Builder();
        request.url(UrlBuilder.map(url));
        try {
            Response raw = okHttpClient.newCall(request.build()).execute();
            ResponseBody response = raw.body();
            if (response == null) {
                return false;
            }
            if (!raw.isSuccessful()) {
                response.close();
                return false;
            }
            is = response.byteStream();
            fos = new FileOutputStream(file);
            byte[] bs = new byte[1024];
            int len;
            while ((len = is.read(bs)) != -1) {
                fos.write(bs, 0, len);
            }
        } catch (IOException e) {
            Log.e("BaseDownLoadWork", "downloadFile e=" + e.getMessage());
            file.delete();
            return false;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }
}
