/*
 * Declares the Room database type; its one accessor returns the effects DAO.
 */
package com.fenvaro.hdcamera.remote.entity;

import androidx.room.RoomDatabase;

public abstract class AppDatabase extends RoomDatabase {
    public abstract EffectDao effectDao();
}
