/*
 * Applies a downloaded sticker configuration to the download database. accept walks the
 * stickerGroup array and each group's sticker array, looks up every id, and sorts the entry into
 * insert, update or delete lists by its isDeleted flag and versionCode. A deleted sticker that was
 * downloaded also has its local file removed during the walk. The lists are written only after the
 * walk, and the boolean result reports whether those batch writes went through. getUpdateHandler
 * returns this instance, so the worker serves as its own StickerChecker.
 */
package com.fenvaro.lib.photos.stickershop.prepare;

import android.content.Context;
import android.text.TextUtils;

import androidx.work.WorkerParameters;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.lib.photos.download.data.DownloadDao;
import com.fenvaro.lib.photos.download.data.DownloadDatabaseHolder;
import com.fenvaro.lib.photos.download.remote.DownLoadConfigFileWorker;

import app.check.StickerChecker;
import app.item.ExtraItem;
import app.item.TimedItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StickerConfigFileParserWork extends DownLoadConfigFileWorker implements StickerChecker {

    public StickerConfigFileParserWork(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public boolean accept(JSONObject jsonObject, Context context) {
        if (jsonObject != null && context != null) {
            DownloadDao downloadDao = DownloadDatabaseHolder.getInstance(context).getDao();
            if (downloadDao != null) {
                JSONArray groupJSONArray = jsonObject.getJSONArray("stickerGroup");
                if (groupJSONArray != null) {
                    List<ExtraItem> insertList = new ArrayList<>();
                    List<ExtraItem> updateList = new ArrayList<>();
                    List<ExtraItem> deleteList = new ArrayList<>();
                    List<TimedItem> insertPhotoList = new ArrayList<>();
                    List<TimedItem> updatePhotoList = new ArrayList<>();
                    List<TimedItem> deletePhotoList = new ArrayList<>();
                    int size = groupJSONArray.size();
                    for (int i = 0; i < size; i++) {
                        JSONObject groupJSONObject = groupJSONArray.getJSONObject(i);
                        if (groupJSONObject != null) {
                            long id = groupJSONObject.getLong("id");
                            // The stored group is fetched before the isDeleted check, because the
                            // delete branch needs the existing row and the other branch decides
                            // insert versus update from it.
                            ExtraItem extraItem = downloadDao.getTaskById(id);
                            String name = groupJSONObject.getString("name");
                            String versionCode = groupJSONObject.getString("versionCode");
                            // A deleted group with no stored row is skipped, but its sticker array
                            // is still walked below.
                            if (groupJSONObject.getBoolean("isDeleted")) {
                                if (extraItem != null) {
                                    deleteList.add(extraItem);
                                }
                            } else {
                                if (extraItem == null) {
                                    // Only a needPay of 1 gives true. A value of 0 or 2 both give
                                    // false.
                                    boolean needPay = groupJSONObject.getInteger("needPay") == 1;
                                    long position = groupJSONObject.getLong("position");
                                    String thumbPath = groupJSONObject.getString("thumbPath");
                                    String storeImg = groupJSONObject.getString("storeImg");
                                    String bgColor = groupJSONObject.getString("bgColor");
                                    String enName = groupJSONObject.getString("enName");
                                    int shopPosition = groupJSONObject.getInteger("shopPosition");
                                    extraItem = new ExtraItem(id, "sticker", name);
                                    extraItem.setEnName(enName);
                                    extraItem.setVersionCode(versionCode);
                                    extraItem.setEnabled(needPay);
                                    extraItem.setBgColor(bgColor);
                                    extraItem.setThumbPath(thumbPath);
                                    extraItem.setStoreImg(storeImg);
                                    // New groups start as not downloaded, with type 1.
                                    extraItem.setDownloaded(false);
                                    extraItem.setType(1);
                                    extraItem.setPosition(position);
                                    extraItem.setShopPosition(shopPosition);
                                    insertList.add(extraItem);
                                } else if (!TextUtils.equals(extraItem.getVersionCode(), versionCode)) {
                                    String storeImg = groupJSONObject.getString("storeImg");
                                    String bgColor = groupJSONObject.getString("bgColor");
                                    String enName = groupJSONObject.getString("enName");
                                    int shopPosition = groupJSONObject.getInteger("shopPosition");
                                    long position = groupJSONObject.getInteger("position");
                                    boolean isLocal = groupJSONObject.getBoolean("isLocal");
                                    // Only non-local groups take the remote thumbPath. A local
                                    // group keeps its stored thumbnail and switches to type 0.
                                    if (!isLocal) {
                                        String thumbPath = groupJSONObject.getString("thumbPath");
                                        // a changed thumbnail invalidates the downloaded copy
                                        if (extraItem.isDownloaded() && !extraItem.getThumbPath().equals(thumbPath)) {
                                            extraItem.setDownloaded(false);
                                        }
                                        extraItem.setThumbPath(thumbPath);
                                        extraItem.setType(1);
                                    } else {
                                        extraItem.setType(0);
                                    }
                                    // The group's download path is set to its name, not to any
                                    // field from the JSON.
                                    extraItem.setDownloadPath(name);
                                    extraItem.setEnName(enName);
                                    extraItem.setVersionCode(versionCode);
                                    extraItem.setStoreImg(storeImg);
                                    extraItem.setPosition(position);
                                    extraItem.setShopPosition(shopPosition);
                                    extraItem.setBgColor(bgColor);
                                    extraItem.setLocal(isLocal);
                                    updateList.add(extraItem);
                                }
                            }
                            // extraItem here is the in-memory group object, already carrying any
                            // downloaded or local flags changed above, and the sticker rules below
                            // read those flags.
                            JSONArray photoJSONArray = groupJSONObject.getJSONArray("sticker");
                            if (photoJSONArray != null) {
                                int photoSize = photoJSONArray.size();
                                for (int j = 0; j < photoSize; j++) {
                                    JSONObject photoJSONObject = photoJSONArray.getJSONObject(j);
                                    if (photoJSONObject != null) {
                                        // getLongValue gives 0 for a missing id, unlike the boxed
                                        // getters used for groups.
                                        long idPhoto = photoJSONObject.getLongValue("id");
                                        String nameSticker = photoJSONObject.getString("name");
                                        String versionCodeSticker = photoJSONObject.getString("versionCode");
                                        TimedItem item = downloadDao.getPhotoById(idPhoto);
                                        if (photoJSONObject.getBoolean("isDeleted")) {
                                            if (item != null) {
                                                deletePhotoList.add(item);
                                                // The file is deleted right away, before the
                                                // database delete runs, and only when the row says
                                                // it was downloaded and has a local path.
                                                if (item.isDownloaded() && item.getLocalPath() != null) {
                                                    File file = new File(item.getLocalPath());
                                                    if (file.exists()) {
                                                        file.delete();
                                                    }
                                                }
                                            }
                                        } else {
                                            if (item == null) {
                                                long position = photoJSONObject.getLong("position");
                                                String thumbPath = photoJSONObject.getString("thumbPath");
                                                String downloadPath = photoJSONObject.getString("downloadPath");
                                                boolean isSvg = photoJSONObject.getBoolean("isSvg");
                                                item = new TimedItem(idPhoto, "sticker", nameSticker);
                                                item.setVersionCode(versionCodeSticker);
                                                // The sticker is linked to its group by the group's
                                                // name.
                                                item.setGroupName(name);
                                                item.setDownloadPath(downloadPath);
                                                item.setThumbPath(thumbPath);
                                                item.setDownloaded(false);
                                                item.setType(1);
                                                item.setSvg(isSvg);
                                                item.setPosition(position);
                                                insertPhotoList.add(item);
                                            } else {
                                                if (!TextUtils.equals(item.getVersionCode(), versionCodeSticker)) {
                                                    long position = photoJSONObject.getLong("position");
                                                    boolean isSvg = photoJSONObject.getBoolean("isSvg");
                                                    // Remote paths are copied only when the group is
                                                    // known and not local. Under a local group the
                                                    // sticker keeps its stored paths.
                                                    if (extraItem != null && !extraItem.isLocal()) {
                                                        String thumbPath = photoJSONObject.getString("thumbPath");
                                                        String downloadPath = photoJSONObject.getString("downloadPath");
                                                        item.setThumbPath(thumbPath);
                                                        item.setDownloadPath(downloadPath);
                                                    }
                                                    // When the group is not downloaded, a sticker whose
                                                    // version changed is marked not downloaded too. For
                                                    // example, a group whose thumbnail changed above,
                                                    // and so lost its downloaded flag, pulls its changed
                                                    // stickers back to not downloaded.
                                                    if (extraItem != null && !extraItem.isDownloaded()) {
                                                        item.setDownloaded(false);
                                                    }
                                                    item.setSvg(isSvg);
                                                    item.setGroupName(name);
                                                    item.setVersionCode(versionCodeSticker);
                                                    item.setPosition(position);
                                                    updatePhotoList.add(item);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    try {
                        // The batch writes run in this order. The first that throws makes accept
                        // return false without logging, skips the remaining writes and the inserts
                        // below, and this method attempts no rollback of the earlier ones.
                        downloadDao.insertTasks(insertList);
                        downloadDao.updateTasks(updateList);
                        downloadDao.deleteTasks(deleteList);
                        downloadDao.updatePhotos(updatePhotoList);
                        downloadDao.deletePhotos(deletePhotoList);
                    } catch (Exception e) {
                        return false;
                    }
                    // Stickers are inserted one at a time. If an insert throws and the row can
                    // then be found, updatePhoto overwrites it with the parsed item. Exceptions
                    // from that fallback are not caught inside accept.
                    for (TimedItem item : insertPhotoList) {
                        try {
                            downloadDao.insertPhoto(item);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // the row already exists, so store it the other way
                            TimedItem tempPhoto = downloadDao.getPhotoById(item.getId());
                            if (tempPhoto != null) {
                                downloadDao.updatePhoto(item);
                            }
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected StickerChecker getUpdateHandler() {
        return this;
    }
}
