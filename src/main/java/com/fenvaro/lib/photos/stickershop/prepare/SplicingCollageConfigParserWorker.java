/*
 * Syncs splicing cover groups and their stickers from the splicingGroup array of a downloaded
 * config into the database. As its own update handler, the worker has its accept called by the
 * base class. accept reads every group and its splicingSticker list and matches each entry against
 * the stored row by id. It then sorts each one into insert, update or no change by comparing
 * versionCode. Database writes follow only after all records are read: groups and sticker updates
 * go as one batch, then each new sticker on its own.
 */
package com.fenvaro.lib.photos.stickershop.prepare;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.lib.photos.download.data.DownloadDao;
import com.fenvaro.lib.photos.download.data.DownloadDatabaseHolder;
import com.fenvaro.lib.photos.download.remote.DownLoadConfigFileWorker;

import app.item.TextRecordItem;
import app.item.ToggleCounterItem;
import app.check.StickerChecker;

import java.util.ArrayList;
import java.util.List;

public class SplicingCollageConfigParserWorker extends DownLoadConfigFileWorker implements StickerChecker {

    public SplicingCollageConfigParserWorker(Context appContext, WorkerParameters params) {
        super(appContext, params);
    }

    @Override
    protected StickerChecker getUpdateHandler() {
        // Handing back this instance is how accept gets called by the base worker.
        return this;
    }

    @Override
    public boolean accept(JSONObject jsonObject, Context context) {
        // Null input, a missing dao or a config without splicingGroup returns false with no row
        // read or written.
        if (jsonObject == null || context == null) return false;
        DownloadDao dao = DownloadDatabaseHolder.getInstance(context).getDao();
        if (dao == null) return false;
        JSONArray splicingGroup = jsonObject.getJSONArray("splicingGroup");
        if (splicingGroup == null) return false;
        List<TextRecordItem> insertList = new ArrayList<>();
        List<TextRecordItem> updateList = new ArrayList<>();
        List<ToggleCounterItem> insertTokenList = new ArrayList<>();
        List<ToggleCounterItem> updateTokenList = new ArrayList<>();
        int length = splicingGroup.size();
        for (int i = 0; i < length; i++) {
            JSONObject record = splicingGroup.getJSONObject(i);
            if (record == null) continue;
            // A missing integer field (id, needPay, position, isHot or isSvg) throws on unboxing.
            // Because writes happen after both loops, such a config leaves the database untouched.
            long id = record.getInteger("id");
            String name = record.getString("name");
            String versionCode = record.getString("versionCode");
            TextRecordItem textRecordItem = dao.getChunkById(id);
            if (textRecordItem == null) {
                int needPay = record.getInteger("needPay");
                // Only needPay 1 counts as flagged.
                boolean flagged = needPay == 1;
                int position = record.getInteger("position");
                String thumbPath = record.getString("thumbPath");
                String storeImg = record.getString("storeImg");
                String bgColor = record.getString("bgColor");
                // Stored mapping: enName goes to url, bgColor to author, and storeImg to color.
                String enName = record.getString("enName");
                TextRecordItem item = new TextRecordItem(id, "splicing_cover", name);
                item.setUrl(enName);
                item.setVersionCode(versionCode);
                item.setFlagged(flagged);
                item.setAuthor(bgColor);
                item.setThumbPath(thumbPath);
                item.setColor(storeImg);
                item.setDownloaded(false);
                item.setType(1);
                item.setPosition(position);
                insertList.add(item);
            } else {
                // A stored group whose versionCode is null would throw here.
                if (!textRecordItem.getVersionCode().equals(versionCode)) {
                    // A changed group keeps its name, flagged and downloaded values; only the
                    // fields set below are refreshed.
                    int position = record.getInteger("position");
                    String thumbPath = record.getString("thumbPath");
                    String storeImg = record.getString("storeImg");
                    String bgColor = record.getString("bgColor");
                    String enName = record.getString("enName");

                    textRecordItem.setUrl(enName);
                    textRecordItem.setVersionCode(versionCode);
                    textRecordItem.setThumbPath(thumbPath);
                    textRecordItem.setColor(storeImg);
                    textRecordItem.setPosition(position);
                    textRecordItem.setType(1);
                    textRecordItem.setAuthor(bgColor);
                    updateList.add(textRecordItem);
                }
            }
            // Stickers are compared even when the group itself was skipped.
            JSONArray splicingSticker = record.getJSONArray("splicingSticker");
            if (splicingSticker == null) continue;
            int len = splicingSticker.size();
            for (int j = 0; j < len; j++) {
                JSONObject stickerObject = splicingSticker.getJSONObject(j);
                if (stickerObject == null) continue;
                long stickerId = stickerObject.getInteger("id");
                String stickerName = stickerObject.getString("name");
                String stickerVersionCode = stickerObject.getString("versionCode");
                // Lookups see only rows that existed before this call, so an id repeated across
                // groups in one config is queued for insert each time.
                ToggleCounterItem storedSticker = dao.getSectionById(stickerId);
                if (storedSticker == null) {
                    int position = stickerObject.getInteger("position");
                    int hot = stickerObject.getInteger("isHot");
                    String thumbPath = stickerObject.getString("thumbPath");
                    String downloadPath = stickerObject.getString("downloadPath");
                    int needPay1 = stickerObject.getInteger("needPay");
                    boolean flagged = needPay1 == 1;
                    // isSvg 0 gives enabled true, and any other value gives false; a nonzero isHot
                    // gives hot true.
                    int isSvg = stickerObject.getInteger("isSvg");
                    ToggleCounterItem item = new ToggleCounterItem(stickerId, "splicing_cover", stickerName);
                    item.setVersionCode(stickerVersionCode);
                    // This sticker type keeps the needPay flag in running; type 1 is on the server.
                    item.setRunning(flagged);
                    // The sticker is tied to its group by the group's name.
                    item.setGroupName(name);
                    item.setDownloadPath(downloadPath);
                    item.setThumbPath(thumbPath);
                    item.setDownloaded(false);
                    item.setType(1);
                    item.setPosition(position);
                    item.setHot(hot != 0);
                    item.setEnabled(isSvg == 0);
                    insertTokenList.add(item);
                } else {
                    // For instance, stored versionCode 1 with incoming 1 leaves the row alone.
                    // Incoming 2 refreshes paths, position, running, hot and enabled, leaving
                    // name, group and downloaded as stored.
                    if (!storedSticker.getVersionCode().equals(stickerVersionCode)) {
                        int position = stickerObject.getInteger("position");
                        int hot = stickerObject.getInteger("isHot");
                        int isSvg = stickerObject.getInteger("isSvg");
                        String thumbPath = stickerObject.getString("thumbPath");
                        String downloadPath = stickerObject.getString("downloadPath");
                        int needPay1 = stickerObject.getInteger("needPay");
                        boolean flagged = needPay1 == 1;
                        storedSticker.setVersionCode(stickerVersionCode);
                        storedSticker.setThumbPath(thumbPath);
                        storedSticker.setType(1);
                        storedSticker.setDownloadPath(downloadPath);
                        storedSticker.setPosition(position);
                        storedSticker.setRunning(flagged);
                        storedSticker.setHot(hot != 0);
                        storedSticker.setEnabled(isSvg == 0);
                        updateTokenList.add(storedSticker);
                    }
                }
            }
        }
        // One try covers group inserts, group updates and every sticker update. Any exception
        // returns false, so new stickers are then not inserted at all.
        try {
            dao.insertChunks(insertList);
            dao.updateChunks(updateList);
            for (ToggleCounterItem updateItem : updateTokenList) {
                dao.updateSection(updateItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // New stickers are inserted one at a time, so a failing insert is logged and skipped
        // instead of ending the loop.
        for (ToggleCounterItem tokenItem : insertTokenList) {
            try {
                dao.insertSection(tokenItem);

            } catch (Exception e) {
                e.printStackTrace();
                // After a failed insert, an existing row with the same id is overwritten with this
                // item. For a sticker queued twice, the later group's values are the ones kept.
                ToggleCounterItem storedSticker = dao.getSectionById(tokenItem.getId());
                if (storedSticker != null) {
                    dao.updateSection(tokenItem);
                }
            }
        }
        // Per-sticker failures do not change this result.
        return true;
    }
}
