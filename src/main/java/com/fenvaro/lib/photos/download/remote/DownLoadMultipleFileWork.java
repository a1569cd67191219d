/*
 * Downloads the three files of one cutout_stencil entry and records their local paths on that
 * entry. processWork looks up the ExtendedItem by downloadPath and builds three FileInfo targets
 * named by the item's tag, prefix and suffix, with the remote names comment, group and extra. Each
 * target is fetched from the bundle-storage URL with a photo-server fallback. The slot index
 * stored in each FileInfo decides whether the local path goes to caption, subtitle or code. The
 * entry is saved with one set of state values when all three succeed and with another set plus a
 * failure progress report otherwise.
 */
package com.fenvaro.lib.photos.download.remote;

import android.content.Context;
import android.text.TextUtils;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import app.item.ExtendedItem;
import app.item.FileInfo;

import com.fenvaro.lib.photos.download.data.DownloadDao;
import com.fenvaro.lib.photos.download.data.DownloadDatabaseHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

public class DownLoadMultipleFileWork extends BaseDownLoadWork {
    public DownLoadMultipleFileWork(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    protected ListenableWorker.Result processWork(OkHttpClient okHttpClient, Context context) {
        Data data = getInputData();
        String uri = data.getString("key-uri");
        String downloadPath = data.getString("downloadPath");
        String downloadType = data.getString("downloadType");
        String downloadPathCdn = data.getString("downloadPathCdn");
        // All three keys must be present, or the work fails before touching the database.
        if (uri == null || downloadPath == null || downloadType == null) {
            return ListenableWorker.Result.failure();
        }
        DownloadDatabaseHolder databaseHolder = DownloadDatabaseHolder.getInstance(context);
        DownloadDao dao = databaseHolder.getDao();
        if (dao == null) {
            return ListenableWorker.Result.failure();
        }
        // Any other type, or an entry not found for the key, reaches the failure at the end.
        if (downloadType.equals("cutout_stencil")) {
            ExtendedItem ExtendedItem = dao.getGroupByKey(downloadPath);
            List<FileInfo> fileInfos = new ArrayList<>();
            if (ExtendedItem != null) {
                // prepareNamedDownloadFile returns null when storage is unavailable or deletion
                // fails. The FileInfo then holds a null file, the loop skips it, and the entry
                // ends up marked failed.
                File file = prepareNamedDownloadFile(context, ExtendedItem, ExtendedItem.getTag());
                // The third argument is the slot index 0, 1 or 2, read back through getSize to
                // choose which field gets the downloaded path.
                FileInfo fileInfo = new FileInfo(file, ExtendedItem.getComment(), 0);
                // Both branches add the same FileInfo. When a previous local path is stored in
                // caption, that old file is deleted first.
                if (TextUtils.isEmpty(ExtendedItem.getCaption())) {
                    fileInfos.add(fileInfo);
                } else {
                    File tempFile = new File(ExtendedItem.getCaption());
                    if (tempFile.exists()) {
                        tempFile.delete();
                    }
                    fileInfos.add(fileInfo);
                }
                File file1 = prepareNamedDownloadFile(context, ExtendedItem, ExtendedItem.getPrefix());
                FileInfo fileInfo1 = new FileInfo(file1, ExtendedItem.getGroup(), 1);
                if (TextUtils.isEmpty(ExtendedItem.getSubtitle())) {
                    fileInfos.add(fileInfo1);
                } else {
                    File tempFile = new File(ExtendedItem.getSubtitle());
                    if (tempFile.exists()) {
                        tempFile.delete();
                    }
                    fileInfos.add(fileInfo1);
                }
                File file2 = prepareNamedDownloadFile(context, ExtendedItem, ExtendedItem.getSuffix());
                FileInfo fileInfo2 = new FileInfo(file2, ExtendedItem.getExtra(), 2);
                if (TextUtils.isEmpty(ExtendedItem.getCode())) {
                    fileInfos.add(fileInfo2);
                } else {
                    File tempFile = new File(ExtendedItem.getCode());
                    if (tempFile.exists()) {
                        tempFile.delete();
                    }
                    fileInfos.add(fileInfo2);
                }

                Data.Builder builder = new Data.Builder();
                int count = 0;
                for (int i = 0; i < fileInfos.size(); i++) {
                    FileInfo info = fileInfos.get(i);
                    File target = info.getFile();
                    String nFile = info.getName();
                    // A slot with no file or an empty remote name is skipped and not counted, so
                    // it alone makes the entry fail.
                    if (target != null && !TextUtils.isEmpty(nFile)) {
                        // The order here is bundle-storage first, then photo-server, the reverse
                        // of the group download.
                        boolean isSucc = downloadFile(okHttpClient, target, "https://bundle-storage.example/photolib/" + nFile);
                        if (!isSucc) {
                            isSucc = downloadFile(okHttpClient, target, "https://photo-server.example/photolib/" + nFile);
                        }
                        if (isSucc) {
                            if (info.getSize() == 0) {
                                ExtendedItem.setCaption(target.getPath());
                            } else if (info.getSize() == 1) {
                                ExtendedItem.setSubtitle(target.getPath());
                            } else if (info.getSize() == 2) {
                                ExtendedItem.setCode(target.getPath());
                            }
                            count++;
                        }
                    }
                    // Progress uses i before it counts the current file. With three files it
                    // reports 0, 33 and 66 and never reaches 100 inside the loop.
                    float progress = i * 1.0f / fileInfos.size() * 100;
                    builder.putString("key-download-multiple-name", ExtendedItem.getHint());
                    builder.putInt("key-download-state", 2);
                    builder.putInt("key-download-multiple-progress", (int) progress);
                    setProgressAsync(builder.build());
                }
                // Example: two of three downloads succeed, so count is 2 and the failure branch
                // runs. The paths already set for the two finished slots are still saved by
                // insertGroup.
                if (count == fileInfos.size()) {
                    ExtendedItem.setStart(2);
                    ExtendedItem.setPosition(100);
                    ExtendedItem.setExtent(2);
                    dao.insertGroup(ExtendedItem);
                    return ListenableWorker.Result.success();
                } else {
                    ExtendedItem.setStart(1);
                    ExtendedItem.setPosition(0);
                    ExtendedItem.setExtent(0);
                    dao.insertGroup(ExtendedItem);
                    // State 3 is added to the last progress data, so observers see it along with
                    // the last name and progress.
                    builder.putInt("key-download-state", 3);
                    setProgressAsync(builder.build());
                    return ListenableWorker.Result.failure();
                }
            }
        }
        // Reached for types other than cutout_stencil, or when no entry matches downloadPath.
        return ListenableWorker.Result.failure();
    }
}
