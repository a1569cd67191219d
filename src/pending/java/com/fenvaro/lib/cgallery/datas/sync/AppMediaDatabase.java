/*
 * Abstract Room database whose only member hands out the MediaSyncDao; AppMediaDatabase_Impl
 * supplies the body.
 */
package com.fenvaro.lib.cgallery.datas.sync;

import androidx.room.RoomDatabase;

public abstract class AppMediaDatabase extends RoomDatabase {

    public abstract MediaSyncDao getMediaSyncDao();

}
