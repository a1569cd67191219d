/*
 * Abstract RoomDatabase subclass whose single accessor, getDownloadDao, supplies all item
 * persistence calls.
 */
package com.fenvaro.lib.photos.download.data;

import androidx.room.RoomDatabase;

public abstract class DownLoadDatabase extends RoomDatabase {
    public abstract DownloadDao getDownloadDao();
}
