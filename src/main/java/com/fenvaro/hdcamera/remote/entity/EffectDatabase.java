/*
 * Opens the app's Room database file once per process and registers migrations that bring a file
 * at any schema version from 1 to 5 up to version 6. Every migration only adds columns, and each
 * multi-step one applies exactly the union of the one-step changes it spans. getInstance builds
 * the holder on first use, and getEffectDao hands out the DAO of that single database.
 */
package com.fenvaro.hdcamera.remote.entity;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * This is a process-wide holder of the Room database. getInstance is synchronized, so concurrent
 * first calls share one instance.
 */
public final class EffectDatabase {
    /**
     * Built once in the constructor; every DAO request goes through it.
     */
    private AppDatabase database;
    private static EffectDatabase instance;

    private EffectDatabase(Context context) {
        // The application context is used so that this process-wide holder keeps no Activity
        // alive.
        RoomDatabase.Builder<AppDatabase> builder = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "cc_camera9.db");
        // Room takes, from each version, the migration that jumps furthest toward the target, so a
        // version-1 file runs MIGRATION_1_5 and then MIGRATION_5_6 instead of five single steps.
        // Only MIGRATION_5_6 reaches version 6. The static migration constants are set when the
        // class loads, before getInstance can reach this constructor.
        builder.addMigrations(MIGRATION_1_2);
        builder.addMigrations(MIGRATION_1_3, MIGRATION_2_3);
        builder.addMigrations(MIGRATION_1_4, MIGRATION_2_4, MIGRATION_3_4);
        builder.addMigrations(MIGRATION_1_5, MIGRATION_2_5, MIGRATION_3_5, MIGRATION_4_5);
        builder.addMigrations(MIGRATION_5_6);
        database = builder.build();
    }

    /**
     * The context matters only on the first call; later calls return the existing holder whatever
     * context they pass.
     */
    public static synchronized EffectDatabase getInstance(Context context) {
        if (null == instance) {
            instance = new EffectDatabase(context);
        }
        return instance;
    }

    public EffectDao getEffectDao() {
        return database.effectDao();
    }

    private static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // A nullable TEXT column needs no default, and existing rows get NULL in it.
            database.execSQL("ALTER TABLE effects ADD COLUMN versionNumber TEXT");
        }
    };

    private static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // NOT NULL columns added to existing rows need a DEFAULT. ishot starts at 0, which
            // isHot reads as not hot, and tabReddot starts at 1.
            database.execSQL("ALTER TABLE effects ADD COLUMN ishot INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE effectSet ADD COLUMN tabReddot INTEGER NOT NULL DEFAULT 1");
            database.execSQL("ALTER TABLE effectSet ADD COLUMN iconTabName TEXT");
        }
    };

    private static final Migration MIGRATION_1_3 = new Migration(1, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE effects ADD COLUMN versionNumber TEXT");
            database.execSQL("ALTER TABLE effects ADD COLUMN ishot INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE effectSet ADD COLUMN tabReddot INTEGER NOT NULL DEFAULT 1");
            database.execSQL("ALTER TABLE effectSet ADD COLUMN iconTabName TEXT");
        }
    };

    private static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Existing rows get downloadState 1, the same value EffectBean starts with.
            database.execSQL("ALTER TABLE effects ADD COLUMN downloadState INTEGER NOT NULL DEFAULT 1");
        }
    };

    private static final Migration MIGRATION_2_4 = new Migration(2, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE effects ADD COLUMN ishot INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE effectSet ADD COLUMN tabReddot INTEGER NOT NULL DEFAULT 1");
            database.execSQL("ALTER TABLE effectSet ADD COLUMN iconTabName TEXT");
            database.execSQL("ALTER TABLE effects ADD COLUMN downloadState INTEGER NOT NULL DEFAULT 1");
        }
    };

    private static final Migration MIGRATION_1_4 = new Migration(1, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE effects ADD COLUMN versionNumber TEXT");
            database.execSQL("ALTER TABLE effects ADD COLUMN ishot INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE effectSet ADD COLUMN tabReddot INTEGER NOT NULL DEFAULT 1");
            database.execSQL("ALTER TABLE effectSet ADD COLUMN iconTabName TEXT");
            database.execSQL("ALTER TABLE effects ADD COLUMN downloadState INTEGER NOT NULL DEFAULT 1");
        }
    };

    private static final Migration MIGRATION_1_5 = new Migration(1, 5) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE effects ADD COLUMN versionNumber TEXT");
            database.execSQL("ALTER TABLE effects ADD COLUMN ishot INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE effectSet ADD COLUMN tabReddot INTEGER NOT NULL DEFAULT 1");
            database.execSQL("ALTER TABLE effectSet ADD COLUMN iconTabName TEXT");
            database.execSQL("ALTER TABLE effects ADD COLUMN downloadState INTEGER NOT NULL DEFAULT 1");
            database.execSQL("ALTER TABLE effectSet ADD COLUMN position INTEGER NOT NULL DEFAULT 0");
        }
    };

    private static final Migration MIGRATION_2_5 = new Migration(2, 5) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE effects ADD COLUMN ishot INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE effectSet ADD COLUMN tabReddot INTEGER NOT NULL DEFAULT 1");
            database.execSQL("ALTER TABLE effectSet ADD COLUMN iconTabName TEXT");
            database.execSQL("ALTER TABLE effects ADD COLUMN downloadState INTEGER NOT NULL DEFAULT 1");
            database.execSQL("ALTER TABLE effectSet ADD COLUMN position INTEGER NOT NULL DEFAULT 0");
        }
    };

    private static final Migration MIGRATION_3_5 = new Migration(3, 5) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE effects ADD COLUMN downloadState INTEGER NOT NULL DEFAULT 1");
            database.execSQL("ALTER TABLE effectSet ADD COLUMN position INTEGER NOT NULL DEFAULT 0");
        }
    };

    private static final Migration MIGRATION_4_5 = new Migration(4, 5) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Existing effectSet rows get position 0.
            database.execSQL("ALTER TABLE effectSet ADD COLUMN position INTEGER NOT NULL DEFAULT 0");
        }
    };

    private static final Migration MIGRATION_5_6 = new Migration(5, 6) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Existing rows become non-local (0). This is the only step into version 6, the
            // version the database implementation validates against.
            database.execSQL("ALTER TABLE effects ADD COLUMN isLocal INTEGER NOT NULL DEFAULT 0");
        }
    };
}
