/*
 * Seeds the local download database with the splicing collage categories and their entries that
 * ship in the app's assets, then notifies a listener. doInBackground reads one JSON asset and
 * compares its top-level versionCode with the one last saved in SharedPreferences. When the two
 * match, it stops there. Otherwise each category maps to a TextRecordItem and each child entry to
 * a ToggleCounterItem. Rows the DAO does not have are queued for insert, and rows whose
 * versionCode differs are queued for update. All writes run after the whole asset is scanned, and
 * the new version is saved only once they succeed; onPostExecute then calls the listener on the
 * main thread.
 */
package com.fenvaro.lib.photos.stickershop.prepare;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Log;

import app.item.ToggleCounterItem;
import app.item.TextRecordItem;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.lib.photos.download.data.DownloadDatabaseHolder;
import com.fenvaro.lib.photos.download.data.DownloadDao;

import org.apache.commons.io.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AppSplicingParserTask extends AsyncTask<Void, Void, Boolean> {

    private OnSplicingParsedListener listener;

    public AppSplicingParserTask(OnSplicingParsedListener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // Reads the static context that ConfigDownloadManager's constructor sets. If it was never
        // set, the task reports success without doing any work, and onPostExecute still notifies
        // the listener.
        Context appContext = ConfigDownloadManager.appContext;
        if (appContext == null) return Boolean.TRUE;
        DownloadDatabaseHolder database = DownloadDatabaseHolder.getInstance(appContext);
        DownloadDao downloadDao = database.getDao();
        if (downloadDao == null) return Boolean.TRUE;
        AssetManager assets = appContext.getAssets();
        InputStream is = null;
        try {
            is = assets.open("editor_splicings/app_splicing.json");
            String str;
            try {
                // IOUtils decodes as UTF-8. A missing commons-io class raises its error when the
                // class is loaded, before any byte is read, so the manual loop below still starts
                // at the beginning of the stream.
                str = IOUtils.toString(is, "UTF-8");
            } catch (NoClassDefFoundError error) {
                // Read the stream by hand when commons-io is not available
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    baos.write(buffer, 0, len);
                }
                // Decodes with the platform default charset rather than the explicit UTF-8 used
                // above.
                str = baos.toString();
            }
            JSONObject jsonObject = JSON.parseObject(str);
            if (jsonObject == null) return Boolean.TRUE;
            String versionCode = jsonObject.getString("versionCode");
            SharedPreferences sharedPreferences = appContext.getSharedPreferences(appContext.getPackageName(), Context.MODE_PRIVATE);
            // The stored code defaults to "0", so a first run goes ahead unless the asset's own
            // code is "0". Example: stored "0" and asset "3" give a full pass, which saves "3". A
            // later run with the asset still at "3" returns here.
            String cacheVersionCode = sharedPreferences.getString("appSplicingVersionCode", "0");
            if (cacheVersionCode.equals(versionCode)) {
                return Boolean.TRUE;
            }
            JSONArray splicingArray = jsonObject.getJSONArray("splicingGroup");
            if (splicingArray == null) {
                // With no group array there is nothing to import, so the new version is saved at
                // once and later runs skip the asset.
                sharedPreferences.edit().putString("appSplicingVersionCode", versionCode).apply();
                return Boolean.TRUE;
            }
            // The scan only reads from the DAO while it fills these four lists. Nothing is written
            // until the loop ends, so an exception midway leaves the database untouched.
            List<TextRecordItem> addStickers = new ArrayList<>();
            List<TextRecordItem> updateStickers = new ArrayList<>();
            List<ToggleCounterItem> addPhotos = new ArrayList<>();
            List<ToggleCounterItem> singlePhotos = new ArrayList<>();
            int size = splicingArray.size();
            for (int i = 0; i < size; i++) {
                JSONObject item = splicingArray.getJSONObject(i);
                if (item == null) continue;
                // getInteger returns a boxed value. A missing "id" or "position" unboxes null and
                // throws, which fails the whole task through the outer catch.
                long categoryId = item.getInteger("id");
                String categoryName = item.getString("name");
                String note = item.getString("versionCode");
                // The category is looked up by id to choose between inserting a new row and
                // updating the stored one.
                TextRecordItem stickerItem = downloadDao.getChunkById(categoryId);
                if (stickerItem == null) {
                    String path = "file:///android_asset/editor_splicings/" + item.getString("thumbPath");
                    String cover = "file:///android_asset/editor_splicings/" + item.getString("highRes");
                    int index = item.getInteger("position");
                    // New categories are marked downloaded because their images are already in the
                    // APK assets; their kind tag is "splicing_cover" and their type is 0.
                    TextRecordItem insertItem = new TextRecordItem(categoryId, "splicing_cover", categoryName);
                    insertItem.setThumbPath(path);
                    insertItem.setType(0);
                    insertItem.setLocalPath(cover);
                    insertItem.setDownloaded(true);
                    insertItem.setVersionCode(note);
                    insertItem.setPosition(index);
                    addStickers.add(insertItem);
                } else {
                    // A category is rewritten only when its versionCode differs from the stored
                    // one; a null "versionCode" in the asset throws here.
                    if (!note.equals(stickerItem.getVersionCode())) {
                        String path = "file:///android_asset/editor_splicings/" + item.getString("thumbPath");
                        String cover = "file:///android_asset/editor_splicings/" + item.getString("highRes");
                        int index = item.getInteger("position");
                        stickerItem.setThumbPath(path);
                        stickerItem.setType(0);
                        stickerItem.setLocalPath(cover);
                        stickerItem.setVersionCode(note);
                        stickerItem.setPosition(index);
                        // The stored object is changed in place and later handed to updateChunks.
                        updateStickers.add(stickerItem);
                    }
                }
                // Child entries are still examined for a category whose versionCode is unchanged.
                JSONArray splicings = item.getJSONArray("splicingSticker");
                // A category without a splicingSticker array contributes only its own row.
                if (splicings == null) continue;
                int groupSize = splicings.size();
                for (int j = 0; j < groupSize; j++) {
                    JSONObject splicingItem = splicings.getJSONObject(j);
                    if (splicingItem == null) continue;
                    long photoId = splicingItem.getInteger("id");
                    String photoName = splicingItem.getString("name");
                    String photoNote = splicingItem.getString("versionCode");
                    // Same insert-or-update choice as for categories, keyed by the entry's own id.
                    ToggleCounterItem sectionItem = downloadDao.getSectionById(photoId);
                    if (sectionItem == null) {
                        int position = splicingItem.getInteger("position");
                        int hot = splicingItem.getInteger("isHot");
                        int isSvg = splicingItem.getInteger("isSvg");
                        String path = "file:///android_asset/editor_splicings/" + splicingItem.getString("thumbPath");
                        String cover = "file:///android_asset/editor_splicings/" + splicingItem.getString("highRes");
                        ToggleCounterItem librarySectionItem = new ToggleCounterItem(photoId, "splicing_cover", photoName);
                        librarySectionItem.setVersionCode(photoNote);
                        librarySectionItem.setGroupName(categoryName);
                        librarySectionItem.setThumbPath(path);
                        librarySectionItem.setLocalPath(cover);
                        librarySectionItem.setDownloaded(true);
                        librarySectionItem.setType(0);
                        librarySectionItem.setPosition(position);
                        // Any non-zero isHot means hot.
                        librarySectionItem.setHot(hot != 0);
                        // isSvg is inverted into the enabled flag. Example: isSvg 0 gives enabled
                        // true, and isSvg 1 gives enabled false.
                        librarySectionItem.setEnabled(isSvg == 0);
                        addPhotos.add(librarySectionItem);
                    } else {
                        // A stored section with a null versionCode throws here and fails the task.
                        if (!sectionItem.getVersionCode().equals(photoNote)) {
                            int position = splicingItem.getInteger("position");
                            int hot = splicingItem.getInteger("isHot");
                            int isSvg = splicingItem.getInteger("isSvg");
                            String path = "file:///android_asset/editor_splicings/" + splicingItem.getString("thumbPath");
                            String cover = "file:///android_asset/editor_splicings/" + splicingItem.getString("highRes");
                            sectionItem.setVersionCode(photoNote);
                            sectionItem.setThumbPath(path);
                            sectionItem.setType(0);
                            sectionItem.setLocalPath(cover);
                            sectionItem.setPosition(position);
                            sectionItem.setHot(hot != 0);
                            sectionItem.setEnabled(isSvg == 0);
                            // Changed entries are not batched; each one is written by its own
                            // updateSection call inside the try below.
                            singlePhotos.add(sectionItem);
                        }
                    }
                }
            }
            // Batch writes share one try, so a failure in an earlier call skips the later ones; it
            // is rethrown so the version is not saved and the asset is parsed again next time.
            try {
                downloadDao.insertChunks(addStickers);
                downloadDao.updateChunks(updateStickers);
                for (ToggleCounterItem item : singlePhotos) {
                    downloadDao.updateSection(item);
                }
            } catch (Exception e) {
                Log.e("AppSplicingParserTask", "onChanged e=" + e.getMessage());
                e.printStackTrace();
                throw e;
            }
            // Insert new entries one by one; an entry that already exists is updated instead
            for (ToggleCounterItem item : addPhotos) {
                try {
                    // New entries are inserted only after the category writes. When an insert
                    // throws and the row still cannot be read, the entry is dropped without
                    // failing the task, and the version below is saved anyway.
                    downloadDao.insertSection(item);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToggleCounterItem item1 = downloadDao.getSectionById(item.getId());
                    if (item1 != null) {
                        downloadDao.updateSection(item);
                    }
                }
            }
            // Reached only when every batch write succeeded. apply() persists the version
            // asynchronously, and the next run skips this asset until its versionCode changes.
            sharedPreferences.edit().putString("appSplicingVersionCode", versionCode).apply();
        } catch (Exception e) {
            // Failures in reading, parsing, unboxing or the batch writes all end here as FALSE
            // with the stored version unchanged, so the next run parses the asset again.
            e.printStackTrace();
            return Boolean.FALSE;
        } finally {
            // Closes the stream on every path, including the early returns inside the try.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignored) {
                }
            }
        }
        return Boolean.TRUE;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // The listener is called whatever doInBackground returned, so it fires after a skipped,
        // successful or failed pass alike.
        if (listener != null) {
            listener.onSplicingConfigReady();
        }
        // Dropping the reference means the finished task no longer keeps the listener reachable.
        listener = null;
    }
}
