/*
 * ViewModel that exposes read queries of the download database as LiveData lists or single rows
 * for the UI. Every getter fetches the DAO through the database holder singleton using the
 * Application, then returns the LiveData the matching DAO method produces.
 */
package com.fenvaro.lib.photos.download.data;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import app.item.CounterItem;
import app.item.StepCounterItem;
import app.item.ToggleCounterItem;
import app.item.TimedItem;
import app.item.ExtraItem;

import java.util.List;

public class DownloadViewModel extends AndroidViewModel {
    public DownloadViewModel(Application application) {
        super(application);
    }

    /**
     * Goes through getInstance on every call. The first call anywhere in the process builds and
     * opens the database on the calling thread, and later calls reuse the same holder.
     */
    private DownloadDao getDao() {
        return DownloadDatabaseHolder.getInstance(getApplication()).getDao();
    }

    public LiveData<List<CounterItem>> getGroups() {
        return getDao().getAllRecords();
    }

    public LiveData<List<StepCounterItem>> getStickersByGroupId(String groupName) {
        return getDao().getItemsLive(groupName);
    }

    public LiveData<List<StepCounterItem>> getStickers() {
        return getDao().getAllItems();
    }

    public LiveData<List<ToggleCounterItem>> getFreeType(String locale) {
        return getDao().getSectionsLive(locale);
    }

    public LiveData<ExtraItem> getFreeGroup(String groupName) {
        return getDao().getTaskLive(groupName);
    }

    public LiveData<List<ExtraItem>> getFreeGroups() {
        return getDao().getAllTasks();
    }

    public LiveData<List<TimedItem>> getFreeStickers(String groupName) {
        return getDao().getPhotosLive(groupName);
    }

    public LiveData<List<ExtraItem>> getAllFreeGroups() {
        return getDao().getTasksLive();
    }


}
