/*
 * Imports the free backgrounds bundled in the app's assets into the download database, and does so
 * once per asset version. doInBackground reads editor_frees/app_free.json and compares its
 * top-level versionCode with the value stored under appFreeVersionCode in the package-named
 * SharedPreferences. Only when the two differ does it walk every group in freeGroup and every
 * entry in that group's freeSticker array. New rows are queued for insert, and rows whose own
 * versionCode changed are queued for update, with all image paths pointing into the asset folder.
 * The DAO writes run after the walk, the stored version advances only if they finish, and
 * onPostExecute then calls the ReloadListener whatever the result.
 */
package com.fenvaro.lib.photos.stickershop.prepare;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.AsyncTask;

import app.adapter.ReloadListener;
import app.item.CounterItem;
import app.item.EditableItem;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.lib.photos.download.data.DownloadDao;
import com.fenvaro.lib.photos.download.data.DownloadDatabaseHolder;

import org.apache.commons.io.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Returns false only when opening, parsing or writing throws. A missing context or DAO skips all
 * work and still yields true.
 */
public class AppFreeParserTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Listener notified once the task ends. It is set to null in onPostExecute so the finished
     * task no longer holds it.
     */
    private ReloadListener callback;

    public AppFreeParserTask(ReloadListener callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // The context comes from a static field. While it is null nothing is read or written, yet
        // the task returns true and the listener is still called.
        Context context = ConfigDownloadManager.appContext;
        if (context != null) {
            DownloadDao dao = DownloadDatabaseHolder.getInstance(context).getDao();
            if (dao != null) {
                AssetManager assetManager = context.getAssets();
                InputStream inputStream = null;
                try {
                    // The asset stream is closed in the finally block below.
                    inputStream = assetManager.open("editor_frees/app_free.json");
                    String result;
                    try {
                        result = IOUtils.toString(inputStream, "UTF-8");
                    } catch (NoClassDefFoundError e) {
                        // commons-io is missing at runtime, read the stream by hand
                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        int bytesRead;
                        // Copies the asset in 1024-byte chunks until read returns -1 at end of
                        // stream.
                        while ((bytesRead = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, bytesRead);
                        }
                        result = outputStream.toString();
                    }
                    // If parsing yields null, nothing is written and the stored version stays as
                    // it was.
                    JSONObject jsonObject = JSON.parseObject(result);
                    if (jsonObject != null) {
                        String versionCode = jsonObject.getString("versionCode");
                        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                        // A missing entry reads as "0", so on a first start any asset version
                        // other than "0" triggers the import. An equal version skips the whole
                        // import.
                        String tempVersionCode = sharedPreferences.getString("appFreeVersionCode", "0");
                        if (!tempVersionCode.equals(versionCode)) {
                            JSONArray groupJSONArray = jsonObject.getJSONArray("freeGroup");
                            if (groupJSONArray != null) {
                                // Rows are only collected during the walk and written afterwards.
                                // An exception part way through therefore reaches the outer catch
                                // before any write has happened.
                                List<EditableItem> insertGroupList = new ArrayList<>();
                                List<EditableItem> updateGroupList = new ArrayList<>();
                                List<CounterItem> insertTaskList = new ArrayList<>();
                                List<CounterItem> updateTaskList = new ArrayList<>();
                                int groupSize = groupJSONArray.size();
                                for (int i = 0; i < groupSize; i++) {
                                    JSONObject groupJSONObject = groupJSONArray.getJSONObject(i);
                                    if (groupJSONObject != null) {
                                        // getInteger returns a boxed Integer that is unboxed and
                                        // widened to long here. A group without id throws at this
                                        // point, and the outer catch turns that into a false
                                        // result.
                                        long id = groupJSONObject.getInteger("id");
                                        String nameGroup = groupJSONObject.getString("name");
                                        String versionCodeGroup = groupJSONObject.getString("versionCode");
                                        // The lookup decides the case. No row means insert, a row
                                        // with a different versionCode means update, and a row
                                        // with the same versionCode is left as stored.
                                        EditableItem fileItem = dao.getFileById(id);
                                        if (fileItem == null) {
                                            String thumbPath = groupJSONObject.getString("thumbPath");
                                            String highRes = groupJSONObject.getString("highRes");
                                            thumbPath = "file:///android_asset/editor_frees/" + thumbPath;
                                            highRes = "file:///android_asset/editor_frees/" + highRes;
                                            int position = groupJSONObject.getInteger("position");
                                            fileItem = new EditableItem(id, "free_background", nameGroup);
                                            fileItem.setThumbPath(thumbPath);
                                            fileItem.setType(0);
                                            fileItem.setDownloadPath(highRes);
                                            // Marked downloaded at once because the image lives in
                                            // the app's own assets.
                                            fileItem.setDownloaded(true);
                                            fileItem.setVersionCode(versionCodeGroup);
                                            fileItem.setPosition(position);
                                            insertGroupList.add(fileItem);
                                        } else if (!versionCodeGroup.equals(fileItem.getVersionCode())) {
                                            String thumbPath = groupJSONObject.getString("thumbPath");
                                            String highRes = groupJSONObject.getString("highRes");
                                            thumbPath = "file:///android_asset/editor_frees/" + thumbPath;
                                            highRes = "file:///android_asset/editor_frees/" + highRes;
                                            int position = groupJSONObject.getInteger("position");
                                            fileItem.setThumbPath(thumbPath);
                                            fileItem.setType(0);
                                            fileItem.setDownloadPath(highRes);
                                            fileItem.setVersionCode(versionCodeGroup);
                                            fileItem.setPosition(position);
                                            updateGroupList.add(fileItem);
                                        }
                                        // Entries are read even when their group is unchanged, so
                                        // an entry can be added or updated under a group whose
                                        // version did not move.
                                        JSONArray freeStickerJSONArray = groupJSONObject.getJSONArray("freeSticker");
                                        if (freeStickerJSONArray != null) {
                                            int size = freeStickerJSONArray.size();
                                            for (int i1 = 0; i1 < size; i1++) {
                                                JSONObject freeStickerJSONObject = freeStickerJSONArray.getJSONObject(i1);
                                                if (freeStickerJSONObject != null) {
                                                    long idSticker = freeStickerJSONObject.getInteger("id");
                                                    String nameSticker = freeStickerJSONObject.getString("name");
                                                    String versionCodeSticker = freeStickerJSONObject.getString("versionCode");
                                                    // Each entry is keyed by its own id and makes the
                                                    // same insert, update or skip choice from its stored
                                                    // versionCode.
                                                    CounterItem temp = dao.getRecordById(idSticker);
                                                    if (temp == null) {
                                                        int positionSticker = freeStickerJSONObject.getInteger("position");
                                                        String thumbPath = freeStickerJSONObject.getString("thumbPath");
                                                        String highRes = freeStickerJSONObject.getString("highRes");
                                                        thumbPath = "file:///android_asset/editor_frees/" + thumbPath;
                                                        highRes = "file:///android_asset/editor_frees/" + highRes;
                                                        temp = new CounterItem(idSticker, "free_background", nameSticker);
                                                        temp.setVersionCode(versionCodeSticker);
                                                        // The entry is tied to its group by the group's
                                                        // name, not by its id.
                                                        temp.setGroupName(nameGroup);
                                                        temp.setThumbPath(thumbPath);
                                                        temp.setLocalPath(highRes);
                                                        temp.setDownloaded(true);
                                                        temp.setType(0);
                                                        temp.setPosition(positionSticker);
                                                        insertTaskList.add(temp);
                                                    } else if (!temp.getVersionCode().equals(versionCodeSticker)) {
                                                        int positionSticker = freeStickerJSONObject.getInteger("position");
                                                        String thumbPath = freeStickerJSONObject.getString("thumbPath");
                                                        String highRes = freeStickerJSONObject.getString("highRes");
                                                        thumbPath = "file:///android_asset/editor_frees/" + thumbPath;
                                                        highRes = "file:///android_asset/editor_frees/" + highRes;
                                                        temp.setVersionCode(versionCodeSticker);
                                                        temp.setThumbPath(thumbPath);
                                                        temp.setType(0);
                                                        temp.setLocalPath(highRes);
                                                        temp.setPosition(positionSticker);
                                                        updateTaskList.add(temp);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // A failure in these batch writes is rethrown, so the version is
                                // not saved and the asset is parsed again on a later start.
                                try {
                                    dao.insertFileList(insertGroupList);
                                    dao.updateFileList(updateGroupList);
                                    for (CounterItem item : updateTaskList) {
                                        dao.updateRecord(item);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Rethrowing sends control to the outer catch, which returns
                                    // false and skips both the per-entry inserts and the version
                                    // save.
                                    throw e;
                                }
                                // Entries are inserted one at a time so that a failing insert does
                                // not stop the rest. On failure the row is fetched again and, if
                                // it now exists, overwritten with the parsed values, which acts as
                                // an upsert. Exceptions from this fallback are not caught here and
                                // fall through to the outer catch.
                                for (CounterItem item : insertTaskList) {
                                    try {
                                        dao.insertRecord(item);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        CounterItem temp = dao.getRecordById(item.getId());
                                        if (temp != null) {
                                            dao.updateRecord(item);
                                        }
                                    }
                                }
                            }
                            // Saved with apply, so the write does not block. It is also reached
                            // when freeGroup is missing, which records the version without
                            // importing anything.
                            sharedPreferences.edit().putString("appFreeVersionCode", versionCode).apply();
                        }
                    }
                } catch (Exception e) {
                    // Because the stored version has not changed, the next run parses the same
                    // asset again.
                    e.printStackTrace();
                    return false;
                } finally {
                    // inputStream is still null if open threw. A failure to close is ignored
                    // because the result is already decided.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // Called for true and false results alike, since aBoolean is never inspected.
        if (callback != null) {
            callback.reload();
        }
        callback = null;
    }
}
