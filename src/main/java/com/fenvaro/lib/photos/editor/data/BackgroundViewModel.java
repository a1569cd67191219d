/*
 * Builds one BackgroundDao from the application when the view model is made and keeps it for the
 * view model's life. It hands out that DAO directly, or its background groups as LiveData that
 * screens can observe.
 */
package com.fenvaro.lib.photos.editor.data;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.fenvaro.lib.photos.editor.background.BackgroundGroup;

import java.util.List;

/**
 * Gives the editor's screens the stored backgrounds.
 */
public class BackgroundViewModel extends AndroidViewModel {
    private final BackgroundDao dao;

    public BackgroundViewModel(@NonNull Application application) {
        super(application);
        dao = new BackgroundDao(application);
    }

    public BackgroundDao getBackgroundDao() {
        return dao;
    }

    public LiveData<List<BackgroundGroup>> getBackgroundGroups() {
        return dao.getBackgroundGroups();
    }
}
