/*
 * Stores background groups and backgrounds in a SQLite database, editor_backgrounds.db, at version
 * 1. Inserts run on the caller's thread. The two queries run on one shared single-thread executor
 * and post their results to a LiveData, which has no value until the query ends. Groups replace
 * any existing row with the same id, while each background insert adds a new row.
 */
package com.fenvaro.lib.photos.editor.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.fenvaro.lib.photos.editor.background.Background;
import com.fenvaro.lib.photos.editor.background.BackgroundGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The editor's stored backgrounds: their groups and the backgrounds of each group, kept in a
 * small database once read from the app's assets, so that later editor sessions find them.
 */
public class BackgroundDao extends SQLiteOpenHelper {
    /**
     * Static, so every instance shares one thread. Queries run in the order they are asked, off
     * the caller's thread.
     */
    private static final Executor IO = Executors.newSingleThreadExecutor();

    public BackgroundDao(Context context) {
        super(context, "editor_backgrounds.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order matters because the readers take values by index: groups are id, name,
        // icon, and backgrounds are id, name, icon, high_res, group_name, type, photo_path.
        db.execSQL("CREATE TABLE background_group (id INTEGER PRIMARY KEY, name TEXT, icon TEXT)");
        db.execSQL("CREATE TABLE background (id INTEGER, name TEXT, icon TEXT, high_res TEXT, group_name TEXT,"
                + " type TEXT, photo_path TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertBackgroundGroups(List<BackgroundGroup> groups) {
        // The first call to getWritableDatabase can create the database and run onCreate on this
        // thread.
        SQLiteDatabase db = getWritableDatabase();
        for (BackgroundGroup group : groups) {
            ContentValues values = new ContentValues();
            values.put("id", group.getId());
            values.put("name", group.getName());
            values.put("icon", group.getIcon());
            // CONFLICT_REPLACE turns a second insert with the same id into a replacement of that
            // row.
            db.insertWithOnConflict("background_group", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    public void insertBackgrounds(List<Background> backgrounds) {
        SQLiteDatabase db = getWritableDatabase();
        for (Background background : backgrounds) {
            ContentValues values = new ContentValues();
            values.put("id", background.getId());
            values.put("name", background.getName());
            values.put("icon", background.getIcon());
            values.put("high_res", background.getHighRes());
            values.put("group_name", background.getGroup());
            values.put("type", background.getType());
            values.put("photo_path", background.getPhotoPath());
            // Each call adds a row, so inserting the same list twice stores each background twice.
            db.insert("background", null, values);
        }
    }

    public LiveData<List<BackgroundGroup>> getBackgroundGroups() {
        MutableLiveData<List<BackgroundGroup>> data = new MutableLiveData<>();
        IO.execute(() -> {
            List<BackgroundGroup> groups = new ArrayList<>();
            // Rows are ordered by id. The try-with-resources closes the cursor even if reading
            // fails.
            try (Cursor c = getReadableDatabase().query("background_group", null, null, null, null, null, "id")) {
                while (c.moveToNext()) {
                    groups.add(new BackgroundGroup(c.getInt(0), c.getString(1), c.getString(2)));
                }
            }
            // postValue hands the list to the main thread. An empty table gives observers an empty
            // list, not null.
            data.postValue(groups);
        });
        return data;
    }

    public LiveData<List<Background>> getBackgroundsByGroup(String groupName) {
        MutableLiveData<List<Background>> data = new MutableLiveData<>();
        IO.execute(() -> {
            List<Background> backgrounds = new ArrayList<>();
            // The group name is bound as a selection argument and matched exactly. No order is
            // given, so rows come in the database's own order.
            try (Cursor c = getReadableDatabase().query("background", null, "group_name = ?",
                    new String[]{groupName}, null, null, null)) {
                while (c.moveToNext()) {
                    // Indexes 0 to 6 follow the column order created in onCreate.
                    backgrounds.add(new Background(c.getInt(0), c.getString(1), c.getString(2), c.getString(3),
                            c.getString(4), c.getString(5), c.getString(6)));
                }
            }
            data.postValue(backgrounds);
        });
        return data;
    }
}
