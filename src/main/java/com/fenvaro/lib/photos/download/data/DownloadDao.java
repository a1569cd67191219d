/*
 * Declares data-access calls for ten item types, grouped by type. Each group offers some mix of
 * lookups by String key or long id, single and bulk inserts and updates, and LiveData lists that
 * callers observe. Only TimedItem and ExtraItem lists can be deleted through this interface.
 * Callers get an instance from DownLoadDatabase.getDownloadDao, and the interface holds no state
 * of its own.
 */
package com.fenvaro.lib.photos.download.data;

import androidx.lifecycle.LiveData;

import app.item.CounterItem;
import app.item.DetailedItem;
import app.item.EditableItem;
import app.item.EditableTextItem;
import app.item.ExtendedItem;
import app.item.ExtraItem;
import app.item.StepCounterItem;
import app.item.TextRecordItem;
import app.item.TimedItem;
import app.item.ToggleCounterItem;

import java.util.List;

public interface DownloadDao {

    // DetailedItem
    DetailedItem getConfigByKey(String key);

    /**
     * DetailedItem has only this insert and the key lookup above; no update or delete is declared
     * for it.
     */
    void insertConfig(DetailedItem detailedItem);

    // EditableTextItem
    EditableTextItem getEntryById(long id);

    void insertEntries(List<EditableTextItem> entries);

    void updateEntries(List<EditableTextItem> entries);

    // ToggleCounterItem
    ToggleCounterItem getSectionByKey(String key);

    ToggleCounterItem getSectionById(long id);

    /**
     * Key-filtered, observable counterpart of getAllSections.
     */
    LiveData<List<ToggleCounterItem>> getSectionsLive(String key);

    LiveData<List<ToggleCounterItem>> getAllSections();

    void insertSections(List<ToggleCounterItem> sections);

    void insertSection(ToggleCounterItem section);

    void updateSection(ToggleCounterItem section);

    // TimedItem Queries
    void insertPhoto(TimedItem photo);

    void insertPhotos(List<TimedItem> photos);

    void updatePhoto(TimedItem photo);

    void updatePhotos(List<TimedItem> photos);

    /**
     * One of only two delete methods here, alongside deleteTasks.
     */
    void deletePhotos(List<TimedItem> photos);

    TimedItem getPhotoByKey(String key);

    /**
     * Returns every TimedItem for the key as a list, whereas getPhotoByKey returns a single one.
     */
    List<TimedItem> getPhotosByKey(String key);

    TimedItem getPhotoById(long id);

    LiveData<List<TimedItem>> getPhotosLive(String key);

    // ExtendedItem
    ExtendedItem getGroupByKey(String key);

    void insertGroup(ExtendedItem group);

    // StepCounterItem Queries
    void insertItem(StepCounterItem item);

    void insertItems(List<StepCounterItem> items);

    void updateItem(StepCounterItem item);

    StepCounterItem getItemByKey(String key);

    StepCounterItem getItemById(long id);

    LiveData<List<StepCounterItem>> getItemsLive(String key);

    LiveData<List<StepCounterItem>> getAllItems();

    //CounterItem Queries
    void insertRecord(CounterItem record);

    void insertRecords(List<CounterItem> records);

    void updateRecord(CounterItem record);

    CounterItem getRecordByKey(String key);

    CounterItem getRecordById(long id);

    /**
     * CounterItem has no key-filtered live list, only this unfiltered one.
     */
    LiveData<List<CounterItem>> getAllRecords();

    // EditableItem Queries
    void insertFileList(List<EditableItem> fileList);

    /**
     * EditableItem supports only bulk insert and update plus lookup by id; no single-row write is
     * declared.
     */
    void updateFileList(List<EditableItem> fileList);

    EditableItem getFileById(long id);

    // ExtraItem Queries
    void insertTask(ExtraItem task);

    void insertTasks(List<ExtraItem> task);

    void updateTasks(List<ExtraItem> task);

    void deleteTasks(List<ExtraItem> task);

    ExtraItem getTaskByKey(String key);

    LiveData<List<ExtraItem>> getAllTasks();

    LiveData<List<ExtraItem>> getTasksLive();

    /**
     * Takes the id as a String, while getTaskById takes a long.
     */
    LiveData<ExtraItem> getTaskLive(String id);

    LiveData<ExtraItem> getTaskLiveByKey(String key);

    ExtraItem getTaskById(long id);

    // TextRecordItem Queries
    void insertChunks(List<TextRecordItem> files);

    void updateChunks(List<TextRecordItem> files);

    /**
     * TextRecordItem, like EditableItem and EditableTextItem, is reachable only by id, not by key.
     */
    TextRecordItem getChunkById(long id);
}
