/*
 * Imports the poster covers bundled in the app's assets into the download database, once for each
 * version of the asset file. doInBackground reads editor_posters/app_poster.json and checks its
 * versionCode against appPosterVersionCode in the package-named SharedPreferences. Only when they
 * differ does it go through every group in posterGroup and every entry in the group's
 * posterSticker array, deciding per id whether to insert, update or skip. All writes happen after
 * that pass, and the version is stored only once they succeed. onPostExecute then tells the
 * OnPosterParsedListener that the poster data is ready, regardless of success.
 */
package com.fenvaro.lib.photos.stickershop.prepare;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Log;

import app.item.EditableTextItem;
import app.item.StepCounterItem;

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
 * The Boolean result is false only when reading, parsing or a batch write throws. A null context
 * or DAO gives true without any work.
 */
public class AppPosterParserTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Receives onPosterConfigReady on the main thread after the task ends. It is set to null
     * afterwards, so the task keeps no reference.
     */
    private OnPosterParsedListener callback;

    public AppPosterParserTask(OnPosterParsedListener callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // Depends on a static context being set beforehand. If it is null the task does nothing,
        // returns true, and the listener still fires.
        Context context = ConfigDownloadManager.appContext;
        if (context != null) {
            DownloadDao dao = DownloadDatabaseHolder.getInstance(context).getDao();
            if (dao != null) {
                AssetManager assetManager = context.getAssets();
                InputStream inputStream = null;
                try {
                    // The stream opened here is closed in the finally block.
                    inputStream = assetManager.open("editor_posters/app_poster.json");
                    String result;
                    try {
                        result = IOUtils.toString(inputStream, "UTF-8");
                    } catch (NoClassDefFoundError e) {
                        // commons-io is missing at runtime, read the stream by hand
                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        int bytesRead;
                        // Appends each chunk of up to 1024 bytes until read reports end of stream
                        // with -1.
                        while ((bytesRead = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, bytesRead);
                        }
                        result = outputStream.toString();
                    }
                    // A null parse result skips all writes and leaves the stored version alone.
                    JSONObject jsonObject = JSON.parseObject(result);
                    if (jsonObject != null) {
                        String versionCode = jsonObject.getString("versionCode");
                        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                        // When no version has been stored yet, the default "0" is compared. Any
                        // other asset version, e.g. "5", starts a full import, while a match skips
                        // everything below.
                        String tempVersionCode = sharedPreferences.getString("appPosterVersionCode", "0");
                        if (!tempVersionCode.equals(versionCode)) {
                            JSONArray groupJSONArray = jsonObject.getJSONArray("posterGroup");
                            if (groupJSONArray != null) {
                                // Nothing is written while the arrays are being walked. An
                                // exception during the walk therefore leaves the database as it
                                // was and the task returns false.
                                List<EditableTextItem> insertGroupList = new ArrayList<>();
                                List<EditableTextItem> updateGroupList = new ArrayList<>();
                                List<StepCounterItem> insertTaskList = new ArrayList<>();
                                List<StepCounterItem> updateTaskList = new ArrayList<>();
                                int groupSize = groupJSONArray.size();
                                for (int i = 0; i < groupSize; i++) {
                                    JSONObject groupJSONObject = groupJSONArray.getJSONObject(i);
                                    if (groupJSONObject != null) {
                                        // The boxed Integer from getInteger is unboxed into a
                                        // long, so a group lacking id throws here and ends in the
                                        // outer catch.
                                        long id = groupJSONObject.getInteger("id");
                                        String nameGroup = groupJSONObject.getString("name");
                                        String versionCodeGroup = groupJSONObject.getString("versionCode");
                                        // Looked up by id. A missing row leads to insert, a stored
                                        // versionCode that differs leads to update, and an equal
                                        // one leads to no change.
                                        EditableTextItem editableTextItem = dao.getEntryById(id);
                                        if (editableTextItem == null) {
                                            String thumbPath = groupJSONObject.getString("thumbPath");
                                            String highRes = groupJSONObject.getString("highRes");
                                            thumbPath = "file:///android_asset/editor_posters/" + thumbPath;
                                            highRes = "file:///android_asset/editor_posters/" + highRes;
                                            int position = groupJSONObject.getInteger("position");
                                            editableTextItem = new EditableTextItem(id, "poster_cover", nameGroup);
                                            editableTextItem.setThumbPath(thumbPath);
                                            editableTextItem.setType(0);
                                            editableTextItem.setDownloadPath(highRes);
                                            // Flagged as downloaded right away, since the file is
                                            // read from the app's assets.
                                            editableTextItem.setDownloaded(true);
                                            editableTextItem.setVersionCode(versionCodeGroup);
                                            editableTextItem.setPosition(position);
                                            insertGroupList.add(editableTextItem);
                                        } else if (!versionCodeGroup.equals(editableTextItem.getVersionCode())) {
                                            String thumbPath = groupJSONObject.getString("thumbPath");
                                            String highRes = groupJSONObject.getString("highRes");
                                            thumbPath = "file:///android_asset/editor_posters/" + thumbPath;
                                            highRes = "file:///android_asset/editor_posters/" + highRes;
                                            int position = groupJSONObject.getInteger("position");
                                            editableTextItem.setThumbPath(thumbPath);
                                            editableTextItem.setType(0);
                                            editableTextItem.setDownloadPath(highRes);
                                            editableTextItem.setVersionCode(versionCodeGroup);
                                            editableTextItem.setPosition(position);
                                            updateGroupList.add(editableTextItem);
                                        }
                                        // Entries are walked for every group object, changed or
                                        // not, so a single entry can be updated without the
                                        // group's version moving.
                                        JSONArray freeStickerJSONArray = groupJSONObject.getJSONArray("posterSticker");
                                        if (freeStickerJSONArray != null) {
                                            int size = freeStickerJSONArray.size();
                                            for (int i1 = 0; i1 < size; i1++) {
                                                JSONObject posterStickerJSONObject = freeStickerJSONArray.getJSONObject(i1);
                                                if (posterStickerJSONObject != null) {
                                                    long idSticker = posterStickerJSONObject.getInteger("id");
                                                    String nameSticker = posterStickerJSONObject.getString("name");
                                                    String versionCodeSticker = posterStickerJSONObject.getString("versionCode");
                                                    // Entries have their own ids, and their insert,
                                                    // update or skip choice rests on their own stored
                                                    // versionCode.
                                                    StepCounterItem temp = dao.getItemById(idSticker);
                                                    if (temp == null) {
                                                        int positionSticker = posterStickerJSONObject.getInteger("position");
                                                        // Read as an int and stored as a boolean. 0 gives
                                                        // false, and any other value, such as 1 or 2, gives
                                                        // true.
                                                        int isHot = posterStickerJSONObject.getInteger("isHot");
                                                        String thumbPath = posterStickerJSONObject.getString("thumbPath");
                                                        String highRes = posterStickerJSONObject.getString("highRes");
                                                        thumbPath = "file:///android_asset/editor_posters/" + thumbPath;
                                                        highRes = "file:///android_asset/editor_posters/" + highRes;
                                                        temp = new StepCounterItem(idSticker, "poster_cover", nameSticker);
                                                        temp.setVersionCode(versionCodeSticker);
                                                        // The link to the group is the group's name.
                                                        temp.setGroupName(nameGroup);
                                                        temp.setThumbPath(thumbPath);
                                                        temp.setLocalPath(highRes);
                                                        temp.setDownloaded(true);
                                                        temp.setType(0);
                                                        temp.setPosition(positionSticker);
                                                        temp.setHot(isHot != 0);
                                                        insertTaskList.add(temp);
                                                    } else if (!temp.getVersionCode().equals(versionCodeSticker)) {
                                                        int positionSticker = posterStickerJSONObject.getInteger("position");
                                                        int isHot = posterStickerJSONObject.getInteger("isHot");
                                                        String thumbPath = posterStickerJSONObject.getString("thumbPath");
                                                        String highRes = posterStickerJSONObject.getString("highRes");
                                                        thumbPath = "file:///android_asset/editor_posters/" + thumbPath;
                                                        highRes = "file:///android_asset/editor_posters/" + highRes;
                                                        temp.setVersionCode(versionCodeSticker);
                                                        temp.setThumbPath(thumbPath);
                                                        temp.setType(0);
                                                        temp.setLocalPath(highRes);
                                                        temp.setPosition(positionSticker);
                                                        temp.setHot(isHot != 0);
                                                        updateTaskList.add(temp);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // Batch failures are logged and rethrown, so the version is not
                                // saved and the same asset version is parsed again.
                                try {
                                    // Group rows are written first, then group updates, then entry
                                    // updates. Only after all three succeed do the entry inserts
                                    // below run.
                                    dao.insertEntries(insertGroupList);
                                    dao.updateEntries(updateGroupList);
                                    for (StepCounterItem item : updateTaskList) {
                                        dao.updateItem(item);
                                    }
                                } catch (Exception e) {
                                    // e.getMessage() may be null, which string concatenation
                                    // prints as "null".
                                    Log.e("AppPosterParserTask", "onChanged e=" + e.getMessage());
                                    e.printStackTrace();
                                    // Rethrown so the outer catch returns false and the version
                                    // below is not saved, which makes the next run retry this
                                    // asset.
                                    throw e;
                                }
                                // Entries are inserted one by one, and a failing insert does not
                                // stop the loop. If the row is found after the failure, it is
                                // overwritten with the parsed item. Exceptions inside this
                                // fallback propagate to the outer catch.
                                for (StepCounterItem item : insertTaskList) {
                                    try {
                                        dao.insertItem(item);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        StepCounterItem temp = dao.getItemById(item.getId());
                                        if (temp != null) {
                                            dao.updateItem(item);
                                        }
                                    }
                                }
                            }
                            // apply writes asynchronously. This line is also reached when
                            // posterGroup is absent, in which case the version is recorded with
                            // nothing imported.
                            sharedPreferences.edit().putString("appPosterVersionCode", versionCode).apply();
                        }
                    }
                } catch (Exception e) {
                    // The stored version is unchanged on this path, so the same asset is parsed
                    // again on a later run.
                    e.printStackTrace();
                    return false;
                } finally {
                    // Guards the case where open itself threw. Close failures are swallowed
                    // because the return value is already fixed.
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
        // Runs for both true and false results, because the Boolean is not checked.
        if (callback != null) {
            callback.onPosterConfigReady();
        }
        callback = null;
    }
}
