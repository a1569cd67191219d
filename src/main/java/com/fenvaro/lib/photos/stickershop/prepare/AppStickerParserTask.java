/*
 * Seeds the local download database with the sticker groups and stickers bundled under
 * editor_stickers, then notifies a listener. It follows the same flow as the splicing task: a
 * top-level versionCode saved in SharedPreferences gates the pass. Each group maps to an ExtraItem
 * and each sticker to a TimedItem. New or changed rows are queued during the scan and written
 * afterwards. Stickers flagged isDeleted are queued for removal instead, and SVG stickers keep a
 * plain asset path. onPostExecute calls the listener on the main thread whether or not the pass
 * succeeded.
 */
package com.fenvaro.lib.photos.stickershop.prepare;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.AsyncTask;

import app.item.ExtraItem;
import app.item.TimedItem;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.lib.photos.download.data.DownloadDatabaseHolder;
import com.fenvaro.lib.photos.download.data.DownloadDao;

import org.apache.commons.io.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AppStickerParserTask extends AsyncTask<Void, Void, Boolean> {

    private OnStickerParsedListener listener;

    public AppStickerParserTask(OnStickerParsedListener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Context appContext = ConfigDownloadManager.appContext;
        // Without a context or a DAO the task returns success at once, and the listener still
        // fires.
        if (appContext == null) return Boolean.TRUE;
        DownloadDatabaseHolder database = DownloadDatabaseHolder.getInstance(appContext);
        DownloadDao downloadDao = database.getDao();
        if (downloadDao == null) return Boolean.TRUE;
        AssetManager assets = appContext.getAssets();
        InputStream is = null;
        try {
            is = assets.open("editor_stickers/appsticker.json");
            String str;
            try {
                // A missing commons-io class fails when it is loaded, before the stream is
                // touched, so the fallback below reads it from the start.
                str = IOUtils.toString(is, "UTF-8");
            } catch (NoClassDefFoundError error) {
                // Read the stream by hand when commons-io is not available
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    baos.write(buffer, 0, len);
                }
                str = baos.toString();
            }
            JSONObject jsonObject = JSON.parseObject(str);
            if (jsonObject == null) return Boolean.TRUE;
            String versionCode = jsonObject.getString("versionCode");
            SharedPreferences sharedPreferences = appContext.getSharedPreferences(appContext.getPackageName(), Context.MODE_PRIVATE);
            // The default "0" means a first run always does the pass unless the asset itself says
            // "0". Equal codes skip all database work.
            String cacheVersionCode = sharedPreferences.getString("appStickerVersionCode", "0");
            if (cacheVersionCode.equals(versionCode)) {
                return Boolean.TRUE;
            }
            JSONArray stickersArray = jsonObject.getJSONArray("stickerGroup");
            if (stickersArray == null) {
                // An asset without stickerGroup only records its version, so later runs skip it.
                sharedPreferences.edit().putString("appStickerVersionCode", versionCode).apply();
                return Boolean.TRUE;
            }
            List<ExtraItem> addStickers = new ArrayList<>();
            List<ExtraItem> updateStickers = new ArrayList<>();
            List<TimedItem> addPhotos = new ArrayList<>();
            List<TimedItem> updatedPhotos = new ArrayList<>();
            // Deletions are collected during the scan, like updates, and applied in the same batch
            // below.
            List<TimedItem> removePhotos = new ArrayList<>();
            int size = stickersArray.size();
            for (int i = 0; i < size; i++) {
                JSONObject item = stickersArray.getJSONObject(i);
                if (item == null) continue;
                // getLong is boxed, so a missing group "id" or "position" throws on unboxing and
                // fails the task. The sticker id below uses getLongValue, which yields 0 when the
                // field is absent.
                long categoryId = item.getLong("id");
                String categoryName = item.getString("name");
                String note = item.getString("versionCode");
                ExtraItem stickerItem = downloadDao.getTaskById(categoryId);
                if (stickerItem == null) {
                    String path = "file:///android_asset/editor_stickers/" + item.getString("thumbPath");
                    long index = item.getLong("position");
                    ExtraItem insertItem = new ExtraItem(categoryId, "sticker", categoryName);
                    insertItem.setThumbPath(path);
                    insertItem.setType(0);
                    insertItem.setDownloaded(true);
                    insertItem.setVersionCode(note);
                    insertItem.setPosition(index);
                    addStickers.add(insertItem);
                } else {
                    // A category is rewritten only when its versionCode changed; a null
                    // "versionCode" throws here.
                    if (!note.equals(stickerItem.getVersionCode())) {
                        String path = "file:///android_asset/editor_stickers/" + item.getString("thumbPath");
                        long index = item.getLong("position");
                        // Unlike the splicing task, a changed group is also renamed from the
                        // asset.
                        stickerItem.setFileName(categoryName);
                        stickerItem.setThumbPath(path);
                        stickerItem.setType(0);
                        stickerItem.setVersionCode(note);
                        stickerItem.setPosition(index);
                        updateStickers.add(stickerItem);
                    }
                }
                JSONArray photos = item.getJSONArray("sticker");
                if (photos == null) continue;
                int groupSize = photos.size();
                for (int j = 0; j < groupSize; j++) {
                    JSONObject photoItem = photos.getJSONObject(j);
                    if (photoItem == null) continue;
                    long photoId = photoItem.getLongValue("id");
                    String photoNote = photoItem.getString("versionCode");
                    TimedItem libraryItem = downloadDao.getPhotoById(photoId);
                    // The deletion flag is checked before any other sticker field. A deleted
                    // sticker that was never stored is skipped, and one that exists is queued for
                    // deletePhotos.
                    boolean isDeleted = photoItem.getBoolean("isDeleted");
                    if (isDeleted) {
                        if (libraryItem != null) {
                            removePhotos.add(libraryItem);
                        }
                        continue;
                    }
                    long limit = photoItem.getLong("position");
                    boolean isSvg = photoItem.getBoolean("isSvg");
                    // SVG stickers use a plain asset path instead of a file URI
                    String prefix = isSvg ? "editor_stickers/" : "file:///android_asset/editor_stickers/";
                    if (libraryItem == null) {
                        String photoName = photoItem.getString("name");
                        // Example: thumbPath "s1.svg" with isSvg true becomes
                        // "editor_stickers/s1.svg", while with isSvg false it gets the
                        // android_asset URI prefix.
                        String path = prefix + photoItem.getString("thumbPath");
                        String cover = prefix + photoItem.getString("highRes");
                        TimedItem librarySectionItem = new TimedItem(photoId, "sticker", photoName);
                        librarySectionItem.setVersionCode(photoNote);
                        librarySectionItem.setGroupName(categoryName);
                        librarySectionItem.setThumbPath(path);
                        librarySectionItem.setLocalPath(cover);
                        librarySectionItem.setDownloaded(true);
                        librarySectionItem.setSvg(isSvg);
                        librarySectionItem.setType(0);
                        librarySectionItem.setPosition(limit);
                        addPhotos.add(librarySectionItem);
                    } else {
                        // A stored sticker with a null versionCode throws here and fails the task.
                        if (!libraryItem.getVersionCode().equals(photoNote)) {
                            String photoName = photoItem.getString("name");
                            String path = prefix + photoItem.getString("thumbPath");
                            String cover = prefix + photoItem.getString("highRes");
                            libraryItem.setVersionCode(photoNote);
                            libraryItem.setFileName(photoName);
                            libraryItem.setGroupName(categoryName);
                            libraryItem.setThumbPath(path);
                            libraryItem.setSvg(isSvg);
                            libraryItem.setType(0);
                            libraryItem.setLocalPath(cover);
                            libraryItem.setPosition(limit);
                            // The stored row is refreshed in full, including its group name, so a
                            // sticker moved to another group in the asset follows that group.
                            updatedPhotos.add(libraryItem);
                        }
                    }
                }
            }
            // Batch writes share one try, so a failure skips the later calls; it is rethrown so the
            // version is not saved and the asset is parsed again next time.
            try {
                downloadDao.insertTasks(addStickers);
                downloadDao.updateTasks(updateStickers);
                downloadDao.updatePhotos(updatedPhotos);
                downloadDao.deletePhotos(removePhotos);
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
            // Insert new entries one by one; an entry that already exists is updated instead
            for (TimedItem item : addPhotos) {
                try {
                    // Each new sticker is inserted on its own after the batch. When an insert
                    // throws and the row cannot be read back, the sticker is dropped without
                    // failing the pass, and the version is still saved.
                    downloadDao.insertPhoto(item);
                } catch (Exception e) {
                    e.printStackTrace();
                    TimedItem photoItem = downloadDao.getPhotoById(item.getId());
                    if (photoItem != null) {
                        downloadDao.updatePhoto(item);
                    }
                }
            }
            // Saved only after the batch writes succeed, so a failed pass runs again the next time
            // the task executes.
            sharedPreferences.edit().putString("appStickerVersionCode", versionCode).apply();
        } catch (Exception e) {
            // Returns FALSE and leaves the version unsaved; onPostExecute ignores this result.
            e.printStackTrace();
            return Boolean.FALSE;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }
        return Boolean.TRUE;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // Fires for TRUE and FALSE alike, so the listener cannot tell a failed pass from a skipped
        // one.
        if (listener != null) {
            listener.onStickerConfigReady();
        }
        // Cleared so the finished task does not keep the listener reachable.
        listener = null;
    }
}
