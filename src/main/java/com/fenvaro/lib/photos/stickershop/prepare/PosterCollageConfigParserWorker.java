/*
 * Reads the posterGroup array of a downloaded config and keeps poster cover groups and their
 * posterSticker entries in step with the database. Because the worker returns itself as the update
 * handler, the base worker calls this class's accept. accept compares each group and sticker with
 * its stored row by id. A new id is queued for insert, a changed versionCode queues the refreshed
 * stored object for update, and an equal one is skipped. Writes start only after every record is
 * read: groups and sticker updates go together, then new stickers go in singly.
 */
package com.fenvaro.lib.photos.stickershop.prepare;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.lib.photos.download.data.DownloadDao;
import com.fenvaro.lib.photos.download.data.DownloadDatabaseHolder;
import com.fenvaro.lib.photos.download.remote.DownLoadConfigFileWorker;

import app.item.EditableTextItem;
import app.item.StepCounterItem;
import app.check.StickerChecker;

import java.util.ArrayList;
import java.util.List;

public class PosterCollageConfigParserWorker extends DownLoadConfigFileWorker implements StickerChecker {

    public PosterCollageConfigParserWorker(Context appContext, WorkerParameters params) {
        super(appContext, params);
    }

    @Override
    protected StickerChecker getUpdateHandler() {
        // The base worker reaches accept through this returned handler.
        return this;
    }

    @Override
    public boolean accept(JSONObject jsonObject, Context context) {
        // Each early false happens before any database write.
        if (jsonObject == null || context == null) return false;
        DownloadDao dao = DownloadDatabaseHolder.getInstance(context).getDao();
        if (dao == null) return false;
        JSONArray posterGroup = jsonObject.getJSONArray("posterGroup");
        if (posterGroup == null) return false;
        List<EditableTextItem> insertList = new ArrayList<>();
        List<EditableTextItem> updateList = new ArrayList<>();
        List<StepCounterItem> insertTokenList = new ArrayList<>();
        List<StepCounterItem> updateTokenList = new ArrayList<>();
        int length = posterGroup.size();
        for (int i = 0; i < length; i++) {
            JSONObject record = posterGroup.getJSONObject(i);
            if (record == null) continue;
            // These getInteger values unbox, so a missing id, needPay, position or isHot throws
            // out of accept. Since writes come after the loops, nothing is stored in that case.
            long id = record.getInteger("id");
            String name = record.getString("name");
            String versionCode = record.getString("versionCode");
            EditableTextItem editableTextItem = dao.getEntryById(id);
            if (editableTextItem == null) {
                int needPay = record.getInteger("needPay");
                // flagged is true only for needPay 1.
                boolean flagged = needPay == 1;
                int position = record.getInteger("position");
                String thumbPath = record.getString("thumbPath");
                String storeImg = record.getString("storeImg");
                String bgColor = record.getString("bgColor");
                // enName becomes the url, bgColor the author and storeImg the color.
                String enName = record.getString("enName");
                EditableTextItem item = new EditableTextItem(id, "poster_cover", name);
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
                // A stored group with a null versionCode would throw here.
                if (!editableTextItem.getVersionCode().equals(versionCode)) {
                    // Only url, versionCode, thumbPath, color, position, type and author change;
                    // name, flagged and downloaded stay as stored.
                    int position = record.getInteger("position");
                    String thumbPath = record.getString("thumbPath");
                    String storeImg = record.getString("storeImg");
                    String bgColor = record.getString("bgColor");
                    String enName = record.getString("enName");

                    editableTextItem.setUrl(enName);
                    editableTextItem.setVersionCode(versionCode);
                    editableTextItem.setThumbPath(thumbPath);
                    editableTextItem.setColor(storeImg);
                    editableTextItem.setPosition(position);
                    editableTextItem.setType(1);
                    editableTextItem.setAuthor(bgColor);
                    updateList.add(editableTextItem);
                }
            }
            // Reached for every group, changed or not, so sticker versions are compared
            // independently of the group's version.
            JSONArray posterSticker = record.getJSONArray("posterSticker");
            if (posterSticker == null) continue;
            int len = posterSticker.size();
            for (int j = 0; j < len; j++) {
                JSONObject stickerObject = posterSticker.getJSONObject(j);
                if (stickerObject == null) continue;
                long stickerId = stickerObject.getInteger("id");
                String stickerName = stickerObject.getString("name");
                String stickerVersionCode = stickerObject.getString("versionCode");
                StepCounterItem storedSticker = dao.getItemById(stickerId);
                if (storedSticker == null) {
                    int position = stickerObject.getInteger("position");
                    // Any nonzero isHot gives hot true: 0 gives false, while 1 or 2 give true.
                    // needPay 1 alone sets running.
                    int hot = stickerObject.getInteger("isHot");
                    String thumbPath = stickerObject.getString("thumbPath");
                    String downloadPath = stickerObject.getString("downloadPath");
                    int needPay1 = stickerObject.getInteger("needPay");
                    boolean flagged = needPay1 == 1;
                    StepCounterItem item = new StepCounterItem(stickerId, "poster_cover", stickerName);
                    item.setVersionCode(stickerVersionCode);
                    item.setRunning(flagged);
                    // Stickers reference their group by its name, not its id.
                    item.setGroupName(name);
                    item.setDownloadPath(downloadPath);
                    item.setThumbPath(thumbPath);
                    item.setDownloaded(false);
                    item.setType(1);
                    item.setPosition(position);
                    item.setHot(hot != 0);
                    insertTokenList.add(item);
                } else {
                    // For example, a stored sticker at versionCode 2 with an incoming 2 is
                    // skipped. An incoming 5 rewrites its paths, position, running and hot, while
                    // downloaded keeps its stored value.
                    if (!storedSticker.getVersionCode().equals(stickerVersionCode)) {
                        int position = stickerObject.getInteger("position");
                        int hot = stickerObject.getInteger("isHot");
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
                        updateTokenList.add(storedSticker);
                    }
                }
            }
        }
        // Group inserts, group updates and sticker updates share one try. The first exception
        // returns false, and the new stickers below are then never inserted.
        try {
            dao.insertEntries(insertList);
            dao.updateEntries(updateList);
            for (StepCounterItem changedItem : updateTokenList) {
                dao.updateItem(changedItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // The per-sticker try lets the remaining inserts continue after one fails.
        for (StepCounterItem tokenItem : insertTokenList) {
            try {
                dao.insertItem(tokenItem);

            } catch (Exception e) {
                e.printStackTrace();
                // If a row with this id exists after the failed insert, it is overwritten with
                // this item. This covers, for example, a sticker listed under two groups and
                // queued twice. If no row exists, the failure is only logged.
                StepCounterItem storedSticker = dao.getItemById(tokenItem.getId());
                if (storedSticker != null) {
                    dao.updateItem(tokenItem);
                }
            }
        }
        // Returned even if some sticker inserts failed and were only logged.
        return true;
    }
}
