/*
 * Turns a downloaded config into rows for free background groups and their stickers. The worker
 * returns itself from getUpdateHandler, so the base worker's StickerChecker is this class's
 * accept. accept walks the freeGroup array and looks up each group and each entry of its
 * freeSticker list by id. A new id is queued for insert, a differing versionCode is queued for
 * update, and an equal one is skipped. Every lookup finishes before any write; then groups and
 * sticker updates are written in one try, and new stickers one by one, with a fallback to update
 * when an insert throws.
 */
package com.fenvaro.lib.photos.stickershop.prepare;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.lib.photos.download.data.DownloadDao;
import com.fenvaro.lib.photos.download.data.DownloadDatabaseHolder;
import com.fenvaro.lib.photos.download.remote.DownLoadConfigFileWorker;

import app.item.CounterItem;
import app.item.EditableItem;
import app.check.StickerChecker;

import java.util.ArrayList;
import java.util.List;

public class FreeCollageConfigParserWorker extends DownLoadConfigFileWorker implements StickerChecker {

    public FreeCollageConfigParserWorker(Context appContext, WorkerParameters params) {
        super(appContext, params);
    }

    @Override
    protected StickerChecker getUpdateHandler() {
        // The handler handed to the base worker is this instance, so its checker calls land on
        // accept below.
        return this;
    }

    @Override
    public boolean accept(JSONObject jsonObject, Context context) {
        // Each early false here happens before any row is read or written.
        if (jsonObject == null || context == null) return false;
        DownloadDao dao = DownloadDatabaseHolder.getInstance(context).getDao();
        if (dao == null) return false;
        JSONArray freeGroup = jsonObject.getJSONArray("freeGroup");
        if (freeGroup == null) return false;
        List<EditableItem> insertList = new ArrayList<>();
        List<EditableItem> updateList = new ArrayList<>();
        List<CounterItem> insertTokenList = new ArrayList<>();
        List<CounterItem> updateTokenList = new ArrayList<>();
        int length = freeGroup.size();
        for (int i = 0; i < length; i++) {
            JSONObject record = freeGroup.getJSONObject(i);
            if (record == null) continue;
            // getInteger returns an Integer, so a record missing id, needPay or position throws on
            // unboxing and the exception leaves accept. Because writes come only after the loops,
            // nothing has been stored at that point.
            long id = record.getInteger("id");
            String name = record.getString("name");
            String versionCode = record.getString("versionCode");
            EditableItem editableItem = dao.getFileById(id);
            if (editableItem == null) {
                // Only needPay 1 marks the group flagged; 0, 2 or any other value gives false.
                int needPay = record.getInteger("needPay");
                boolean flagged = needPay == 1;
                int position = record.getInteger("position");
                String thumbPath = record.getString("thumbPath");
                String storeImg = record.getString("storeImg");
                String bgColor = record.getString("bgColor");
                // enName is stored as the url, bgColor as the author and storeImg as the color.
                String url = record.getString("enName");
                EditableItem item = new EditableItem(id, "free_background", name);
                item.setUrl(url);
                item.setVersionCode(versionCode);
                item.setFlagged(flagged);
                item.setAuthor(bgColor);
                item.setThumbPath(thumbPath);
                item.setColor(storeImg);
                item.setDownloaded(false);
                item.setType(1);
                item.setPosition(position);
                insertList.add(item);
                //Create free background categories
            } else {
                // Equal versionCode means unchanged, so the stored row is left as is; a stored
                // null versionCode would throw here.
                if (!editableItem.getVersionCode().equals(versionCode)) {
                    // Only the fields below are refreshed; name, flagged and downloaded keep their
                    // stored values. For example, a stored versionCode of 3 against an incoming 4
                    // lands here, while 3 against 3 skips the group.
                    int position = record.getInteger("position");
                    String thumbPath = record.getString("thumbPath");
                    String storeImg = record.getString("storeImg");
                    String bgColor = record.getString("bgColor");
                    String url = record.getString("enName");
                    editableItem.setUrl(url);
                    editableItem.setVersionCode(versionCode);
                    editableItem.setThumbPath(thumbPath);
                    editableItem.setColor(storeImg);
                    editableItem.setPosition(position);
                    editableItem.setType(1);
                    editableItem.setAuthor(bgColor);
                    updateList.add(editableItem);
                    //Update free background categories
                }
            }
            // Stickers are checked even when their group was unchanged, so a sticker can be
            // updated on its own version.
            JSONArray freeSticker = record.getJSONArray("freeSticker");
            if (freeSticker == null) continue;
            int len = freeSticker.size();
            for (int j = 0; j < len; j++) {
                JSONObject stickerObject = freeSticker.getJSONObject(j);
                if (stickerObject == null) continue;
                long stickerId = stickerObject.getInteger("id");
                String stickerName = stickerObject.getString("name");
                String stickerVersionCode = stickerObject.getString("versionCode");
                // Nothing is written until after both loops, so a sticker id listed under two
                // groups in one config reads null both times and is queued for insert twice.
                CounterItem storedSticker = dao.getRecordById(stickerId);
                if (storedSticker == null) {
                    int position = stickerObject.getInteger("position");
                    String thumbPath = stickerObject.getString("thumbPath");
                    String downloadPath = stickerObject.getString("downloadPath");
                    int pay = stickerObject.getInteger("needPay");
                    boolean flagged = pay == 1;
                    CounterItem freeBackgroundItem = new CounterItem(stickerId, "free_background", stickerName);
                    freeBackgroundItem.setVersionCode(stickerVersionCode);
                    freeBackgroundItem.setRunning(flagged);
                    // The group's name links the sticker to its group.
                    freeBackgroundItem.setGroupName(name);
                    freeBackgroundItem.setDownloadPath(downloadPath);
                    freeBackgroundItem.setThumbPath(thumbPath);
                    freeBackgroundItem.setDownloaded(false);
                    freeBackgroundItem.setType(1);
                    freeBackgroundItem.setPosition(position);
                    insertTokenList.add(freeBackgroundItem);
                    //Create free background
                } else {
                    if (!storedSticker.getVersionCode().equals(stickerVersionCode)) {
                        int position = stickerObject.getInteger("position");
                        String thumbPath = stickerObject.getString("thumbPath");
                        String downloadPath = stickerObject.getString("downloadPath");
                        int pay = stickerObject.getInteger("needPay");
                        boolean flagged = pay == 1;
                        storedSticker.setVersionCode(stickerVersionCode);
                        storedSticker.setThumbPath(thumbPath);
                        storedSticker.setType(1);
                        storedSticker.setDownloadPath(downloadPath);
                        storedSticker.setPosition(position);
                        // needPay is kept in running for stickers, while the group name and
                        // downloaded keep their stored values.
                        storedSticker.setRunning(flagged);
                        updateTokenList.add(storedSticker);
                        //Update free background
                    }
                }
            }
        }
        // Groups are written before stickers. A failure in any of these writes returns false
        // before the new stickers are inserted, and the writes already done are not undone in this
        // method.
        try {
            dao.insertFileList(insertList);
            dao.updateFileList(updateList);
            for (CounterItem changedItem : updateTokenList) {
                dao.updateRecord(changedItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // Each new sticker is inserted on its own, so one failure does not stop the rest. If the
        // insert throws and a row with that id exists, the new values overwrite it. With the id
        // listed twice above, the later entry's group name and fields win.
        for (CounterItem tokenItem : insertTokenList) {
            try {
                dao.insertRecord(tokenItem);
            } catch (Exception e) {
                e.printStackTrace();
                CounterItem freeBackgroundItem = dao.getRecordById(tokenItem.getId());
                if (freeBackgroundItem != null) {
                    dao.updateRecord(tokenItem);
                }
            }
        }
        // Returns true even when some sticker inserts failed; only the group and update batch can
        // return false.
        return true;
    }
}
