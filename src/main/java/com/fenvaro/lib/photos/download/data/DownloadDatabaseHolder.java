/*
 * Keeps one Room database for the process, stored in the file "download-db", and hands out its
 * DAO. getInstance creates the holder once from the application context. The constructor registers
 * every schema migration and opens the database straight away, so an upgrade failure is thrown
 * inside its try block. When that open fails it builds the database a second time. Each Migration
 * is a standalone SQL script from one stored version to a later one, and Room picks which of them
 * to chain. On every build path the constructor ends by reading the on-disk schema version into
 * the static version field.
 */
package com.fenvaro.lib.photos.download.data;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public class DownloadDatabaseHolder {

    /**
     * Assigned by whichever build path the constructor takes, and read by getDao.
     */
    private DownLoadDatabase database;
    /**
     * Created lazily by getInstance. Nothing in this class resets it, so every later call returns
     * the same holder.
     */
    private static DownloadDatabaseHolder instance;
    /**
     * Application context saved on each getInstance call, so that getDao can call getInstance
     * again without a context from its caller.
     */
    private static Context appContext;
    /**
     * Starts at 2, but the last statement of the constructor overwrites it with the version SQLite
     * reports for the opened file. After the first successful getInstance it reflects the stored
     * schema, not this literal.
     */
    public static int version = 2;

    /**
     * Upgrade from 1 to 2 adds two nullable TEXT columns to StickerGroup. Rows that already exist
     * get NULL in both.
     */
    private static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE StickerGroup ADD COLUMN bgColor TEXT");
            database.execSQL("ALTER TABLE StickerGroup ADD COLUMN enName TEXT");
        }
    };
    /**
     * Single script for 1 to 3: the 1-to-2 statements followed by the 2-to-3 statements. When 3 is
     * the target, Room prefers this one jump over chaining two scripts.
     */
    private static final Migration MIGRATION_1_3 = new Migration(1, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // SQLite's ADD COLUMN throws "duplicate column name" if the column already exists.
            // Each script may therefore add a column only when that start version lacks it, which
            // is why the scripts that start at 2 leave bgColor and enName out.
            database.execSQL("ALTER TABLE StickerGroup ADD COLUMN bgColor TEXT");
            database.execSQL("ALTER TABLE StickerGroup ADD COLUMN enName TEXT");
            // IF NOT EXISTS leaves an existing table untouched. After migrate returns, Room
            // compares each table's column names, types, NOT NULL flags and primary key with its
            // entity and throws IllegalStateException on a mismatch, so these column lists must
            // match the FreeGroup entity exactly.
            database.execSQL("CREATE TABLE IF NOT EXISTS 'FreeGroup'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, " +
                    "'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, " +
                    "'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT, 'storeImg' TEXT, " +
                    "'needPay' INTEGER NOT NULL DEFAULT 0, 'freeType' INTEGER NOT NULL DEFAULT 0, " +
                    "'position' INTEGER NOT NULL DEFAULT 0, 'bgColor' TEXT, 'enName' TEXT) ");

            database.execSQL("CREATE TABLE IF NOT EXISTS 'FreeSticker'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, " +
                    "'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, " +
                    "'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT, " +
                    " 'needPay' INTEGER NOT NULL DEFAULT 0, 'freeType' INTEGER NOT NULL DEFAULT 0, " +
                    "'position' INTEGER NOT NULL DEFAULT 0 ,'progress' INTEGER NOT NULL DEFAULT 0 ," +
                    "'downloadState' INTEGER NOT NULL DEFAULT 0) ");
            // SQLite only lets a NOT NULL column be added when it has a non-null default. Every
            // existing StickerGroup row receives 0 here, and every Sticker row receives 0 in the
            // next two statements.
            database.execSQL("ALTER TABLE StickerGroup ADD COLUMN downloadTime INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE Sticker ADD COLUMN clickCount INTEGER  NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE Sticker ADD COLUMN lastClickTime INTEGER  NOT NULL DEFAULT 0");

        }
    };

    /**
     * Same as the 1-to-3 script minus the two StickerGroup columns, because a version-2 store
     * already got them from the 1-to-2 step.
     */
    private static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS 'FreeGroup'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, " +
                    "'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, " +
                    "'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT, 'storeImg' TEXT, " +
                    "'needPay' INTEGER NOT NULL DEFAULT 0, 'freeType' INTEGER NOT NULL DEFAULT 0, " +
                    "'position' INTEGER NOT NULL DEFAULT 0, 'bgColor' TEXT, 'enName' TEXT) ");

            database.execSQL("CREATE TABLE IF NOT EXISTS 'FreeSticker'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, " +
                    "'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, " +
                    "'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT, " +
                    " 'needPay' INTEGER NOT NULL DEFAULT 0, 'freeType' INTEGER NOT NULL DEFAULT 0, " +
                    "'position' INTEGER NOT NULL DEFAULT 0 ,'progress' INTEGER NOT NULL DEFAULT 0 ," +
                    "'downloadState' INTEGER NOT NULL DEFAULT 0) ");
            database.execSQL("ALTER TABLE StickerGroup ADD COLUMN downloadTime INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE Sticker ADD COLUMN clickCount INTEGER  NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE Sticker ADD COLUMN lastClickTime INTEGER  NOT NULL DEFAULT 0");
        }
    };

    /**
     * Room builds an upgrade path by taking, from the current version, the registered migration
     * that reaches furthest without passing the target. With a target above 4, a version-1 file
     * therefore runs this script, then 4 to 5, then 5 to 6, and the 1-to-2, 1-to-3 and 2-to-3
     * scripts are skipped.
     */
    private static final Migration MIGRATION_1_4 = new Migration(1, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS 'PosterGroup'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, " +
                    "'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, " +
                    "'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT, 'storeImg' TEXT, " +
                    "'needPay' INTEGER NOT NULL DEFAULT 0, 'posterType' INTEGER NOT NULL DEFAULT 0, " +
                    "'position' INTEGER NOT NULL DEFAULT 0, 'bgColor' TEXT, 'enName' TEXT) ");

            // PosterSticker is new in this step, so isHot goes straight into its definition
            // instead of being added by ALTER.
            database.execSQL("CREATE TABLE IF NOT EXISTS 'PosterSticker'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, " +
                    "'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, " +
                    "'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT, " +
                    " 'needPay' INTEGER NOT NULL DEFAULT 0, 'posterType' INTEGER NOT NULL DEFAULT 0, " +
                    "'position' INTEGER NOT NULL DEFAULT 0 ,'progress' INTEGER NOT NULL DEFAULT 0 ," +
                    "'downloadState' INTEGER NOT NULL DEFAULT 0,'isHot' INTEGER NOT NULL DEFAULT 0) ");
            database.execSQL("ALTER TABLE StickerGroup ADD COLUMN bgColor TEXT");
            database.execSQL("ALTER TABLE StickerGroup ADD COLUMN enName TEXT");
            database.execSQL("CREATE TABLE IF NOT EXISTS 'FreeGroup'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, " +
                    "'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, " +
                    "'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT, 'storeImg' TEXT, " +
                    "'needPay' INTEGER NOT NULL DEFAULT 0, 'freeType' INTEGER NOT NULL DEFAULT 0, " +
                    "'position' INTEGER NOT NULL DEFAULT 0, 'bgColor' TEXT, 'enName' TEXT) ");

            database.execSQL("CREATE TABLE IF NOT EXISTS 'FreeSticker'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, " +
                    "'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, " +
                    "'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT, " +
                    " 'needPay' INTEGER NOT NULL DEFAULT 0, 'freeType' INTEGER NOT NULL DEFAULT 0, " +
                    "'position' INTEGER NOT NULL DEFAULT 0 ,'progress' INTEGER NOT NULL DEFAULT 0 ," +
                    "'downloadState' INTEGER NOT NULL DEFAULT 0) ");
            database.execSQL("ALTER TABLE StickerGroup ADD COLUMN downloadTime INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE Sticker ADD COLUMN clickCount INTEGER  NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE Sticker ADD COLUMN lastClickTime INTEGER  NOT NULL DEFAULT 0");

            // FreeSticker is created above in this same script without isHot, so the column is
            // added afterwards. This statement has to stay after that CREATE, because ALTER on a
            // missing table throws.
            database.execSQL("ALTER TABLE FreeSticker ADD COLUMN isHot INTEGER  NOT NULL DEFAULT 0");
        }
    };

    /**
     * Same content as the 1-to-4 script minus bgColor and enName on StickerGroup, which a
     * version-2 store already has.
     */
    private static final Migration MIGRATION_2_4 = new Migration(2, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS 'PosterGroup'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, " +
                    "'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, " +
                    "'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT, 'storeImg' TEXT, " +
                    "'needPay' INTEGER NOT NULL DEFAULT 0, 'posterType' INTEGER NOT NULL DEFAULT 0, " +
                    "'position' INTEGER NOT NULL DEFAULT 0, 'bgColor' TEXT, 'enName' TEXT) ");

            database.execSQL("CREATE TABLE IF NOT EXISTS 'PosterSticker'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, " +
                    "'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, " +
                    "'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT, " +
                    " 'needPay' INTEGER NOT NULL DEFAULT 0, 'posterType' INTEGER NOT NULL DEFAULT 0, " +
                    "'position' INTEGER NOT NULL DEFAULT 0 ,'progress' INTEGER NOT NULL DEFAULT 0 ," +
                    "'downloadState' INTEGER NOT NULL DEFAULT 0,'isHot' INTEGER NOT NULL DEFAULT 0) ");

            database.execSQL("CREATE TABLE IF NOT EXISTS 'FreeGroup'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, " +
                    "'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, " +
                    "'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT, 'storeImg' TEXT, " +
                    "'needPay' INTEGER NOT NULL DEFAULT 0, 'freeType' INTEGER NOT NULL DEFAULT 0, " +
                    "'position' INTEGER NOT NULL DEFAULT 0, 'bgColor' TEXT, 'enName' TEXT) ");

            database.execSQL("CREATE TABLE IF NOT EXISTS 'FreeSticker'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, " +
                    "'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, " +
                    "'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT, " +
                    " 'needPay' INTEGER NOT NULL DEFAULT 0, 'freeType' INTEGER NOT NULL DEFAULT 0, " +
                    "'position' INTEGER NOT NULL DEFAULT 0 ,'progress' INTEGER NOT NULL DEFAULT 0 ," +
                    "'downloadState' INTEGER NOT NULL DEFAULT 0) ");
            // Placed right after the FreeSticker CREATE for the same reason as in the 1-to-4
            // script: the table has to exist before the column can be added.
            database.execSQL("ALTER TABLE FreeSticker ADD COLUMN isHot INTEGER  NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE StickerGroup ADD COLUMN downloadTime INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE Sticker ADD COLUMN clickCount INTEGER  NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE Sticker ADD COLUMN lastClickTime INTEGER  NOT NULL DEFAULT 0");
        }
    };

    /**
     * A version-3 store already has FreeGroup, FreeSticker and the extra StickerGroup and Sticker
     * columns. This script only creates the poster tables and adds isHot.
     */
    private static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS 'PosterGroup'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, " +
                    "'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, " +
                    "'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT, 'storeImg' TEXT, " +
                    "'needPay' INTEGER NOT NULL DEFAULT 0, 'posterType' INTEGER NOT NULL DEFAULT 0, " +
                    "'position' INTEGER NOT NULL DEFAULT 0, 'bgColor' TEXT, 'enName' TEXT) ");

            database.execSQL("CREATE TABLE IF NOT EXISTS 'PosterSticker'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, " +
                    "'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, " +
                    "'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT, " +
                    " 'needPay' INTEGER NOT NULL DEFAULT 0, 'posterType' INTEGER NOT NULL DEFAULT 0, " +
                    "'position' INTEGER NOT NULL DEFAULT 0 ,'progress' INTEGER NOT NULL DEFAULT 0 ," +
                    "'downloadState' INTEGER NOT NULL DEFAULT 0,'isHot' INTEGER NOT NULL DEFAULT 0) ");

            // Relies on FreeSticker having been created by the earlier step to 3.
            database.execSQL("ALTER TABLE FreeSticker ADD COLUMN isHot INTEGER  NOT NULL DEFAULT 0");
        }
    };

    /**
     * Only registered migration that starts at 4, so every upgrade from versions 1 to 4 runs it.
     * The splicing tables get isHot and isSvg inline, while Sticker and StickerGroup gain their
     * columns through ALTER.
     */
    private static final Migration MIGRATION_4_5 = new Migration(4, 5) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS 'SplicingGroup'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, " +
                    "'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, " +
                    "'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT, 'storeImg' TEXT, " +
                    "'needPay' INTEGER NOT NULL DEFAULT 0, 'splicingType' INTEGER NOT NULL DEFAULT 0, " +
                    "'position' INTEGER NOT NULL DEFAULT 0, 'bgColor' TEXT, 'enName' TEXT) ");

            database.execSQL("CREATE TABLE IF NOT EXISTS 'SplicingSticker'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, " +
                    "'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, " +
                    "'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT, " +
                    " 'needPay' INTEGER NOT NULL DEFAULT 0, 'splicingType' INTEGER NOT NULL DEFAULT 0, " +
                    "'position' INTEGER NOT NULL DEFAULT 0 ,'progress' INTEGER NOT NULL DEFAULT 0 ," +
                    "'downloadState' INTEGER NOT NULL DEFAULT 0,'isHot' INTEGER NOT NULL DEFAULT 0 ,'isSvg' INTEGER NOT NULL DEFAULT 0) ");

            database.execSQL("ALTER TABLE Sticker ADD COLUMN isSvg INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE StickerGroup ADD COLUMN shopPosition INTEGER NOT NULL DEFAULT 0");
        }
    };

    /**
     * Contains only CREATE TABLE IF NOT EXISTS statements, so it changes no table that already
     * exists. The stencil table's long column list must still match its entity for Room's
     * post-migration check.
     */
    private static final Migration MIGRATION_5_6 = new Migration(5, 6) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS 'CutoutBackgroundGroup'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, " +
                    "'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, " +
                    "'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT, 'storeImg' TEXT, " +
                    "'needPay' INTEGER NOT NULL DEFAULT 0, 'cutoutBackgroundType' INTEGER NOT NULL DEFAULT 0, " +
                    "'position' INTEGER NOT NULL DEFAULT 0, 'bgColor' TEXT, 'enName' TEXT) ");

            database.execSQL("CREATE TABLE IF NOT EXISTS 'CutoutBackground'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, " +
                    "'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, " +
                    "'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT, " +
                    " 'needPay' INTEGER NOT NULL DEFAULT 0, 'cutoutBackgroundType' INTEGER NOT NULL DEFAULT 0, " +
                    "'position' INTEGER NOT NULL DEFAULT 0 ,'progress' INTEGER NOT NULL DEFAULT 0 ," +
                    "'downloadState' INTEGER NOT NULL DEFAULT 0 ," +
                    "'cutoutGroupName' TEXT ," +
                    "'isHot' INTEGER NOT NULL DEFAULT 0 ) ");


            database.execSQL("CREATE TABLE IF NOT EXISTS 'CutoutStencilGroup'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, " +
                    "'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, " +
                    "'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT, 'storeImg' TEXT, " +
                    "'needPay' INTEGER NOT NULL DEFAULT 0, 'cutoutStencilType' INTEGER NOT NULL DEFAULT 0, " +
                    "'position' INTEGER NOT NULL DEFAULT 0, 'bgColor' TEXT, 'enName' TEXT) ");

            database.execSQL("CREATE TABLE IF NOT EXISTS 'CutoutStencil'('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, " +
                    "'fileName' TEXT, 'downloadPath' TEXT, 'downloaded' INTEGER NOT NULL DEFAULT 0, 'localPath' TEXT, " +
                    "'groupName' TEXT, 'downloadType' TEXT, 'thumbPath' TEXT, 'versionCode' TEXT, " +
                    " 'needPay' INTEGER NOT NULL DEFAULT 0, 'cutoutStencilType' INTEGER NOT NULL DEFAULT 0, " +
                    "'position' INTEGER NOT NULL DEFAULT 0 ,'progress' INTEGER NOT NULL DEFAULT 0 ," +
                    "'downloadState' INTEGER NOT NULL DEFAULT 0 ," +
                    "'cutoutGroupName' TEXT ," +
                    "'cutoutThumbPath' TEXT," +
                    "'cutoutThumbHigh' TEXT," +
                    "'cutoutCoverPath' TEXT," +
                    "'cutoutBackgroundPath' TEXT ," +
                    " 'cutoutX' INTEGER NOT NULL DEFAULT 0 ," +
                    "'cutoutY' INTEGER NOT NULL DEFAULT 0," +
                    "'isCutoutTransparent' INTEGER NOT NULL DEFAULT 0, " +
                    "'isHot' INTEGER NOT NULL DEFAULT 0 ," +
                    "'isBackgroundColor' INTEGER NOT NULL DEFAULT 0 , " +
                    "'cutoutBackgroundColor' TEXT," +
                    "'cutoutWidth' INTEGER NOT NULL DEFAULT 0," +
                    "'cutoutHeight' INTEGER NOT NULL DEFAULT 0 ," +
                    "'cutoutScale' INTEGER NOT NULL DEFAULT 0 ," +
                    "'cutoutFilterName' TEXT ," +
                    "'cutoutStrokePosition' INTEGER NOT NULL DEFAULT 0," +
                    "'cutoutCoverLocalPath' TEXT," +
                    " 'cutoutBackgroundLocalPath' TEXT , " +
                    "'cutoutCoverName' TEXT , " +
                    "'cutoutBackgroundName' TEXT ," +
                    "'cutoutThumbName' TEXT , " +
                    "'cutoutThumbLocalPath' TEXT," +
                    "'isCutoutCenter' INTEGER NOT NULL DEFAULT 0," +
                    "'cutoutStrokeColorPosition' INTEGER NOT NULL DEFAULT 0," +
                    "'cutoutStrokeColor' TEXT," +
                    "'cutoutRotate' INTEGER NOT NULL DEFAULT 0," +
                    "'isCutoutShow' INTEGER NOT NULL DEFAULT 0) ");
        }
    };


    /**
     * Private so that only getInstance creates a holder. Whichever build path it takes, it
     * finishes by opening the database to read its version.
     */
    private DownloadDatabaseHolder(Context context) {
        try {
            // Room looks migrations up by their start and end versions, so the order of the
            // addMigrations calls does not change which path is chosen.
            RoomDatabase.Builder<DownLoadDatabase> builder = Room.databaseBuilder(context, DownLoadDatabase.class, "download-db");
            builder.addMigrations(MIGRATION_1_2);
            builder.addMigrations(MIGRATION_1_3);
            builder.addMigrations(MIGRATION_2_3);
            builder.addMigrations(MIGRATION_1_4);
            builder.addMigrations(MIGRATION_2_4);
            builder.addMigrations(MIGRATION_3_4);
            builder.addMigrations(MIGRATION_4_5);
            builder.addMigrations(MIGRATION_5_6);
            database = builder.build();
            // build() alone does not touch the file. Opening it here runs any needed migration and
            // Room's schema check, so their exceptions reach the catches below instead of
            // surfacing at first DAO use.
            database.getOpenHelper().getWritableDatabase();
        } catch (SQLiteException exception) {
            // Builds again with the same migrations but does not open. The open is retried by the
            // version read at the end of the constructor.
            rebuildDatabase(context);
        } catch (IllegalStateException exception) {
            // For IllegalStateException, the builder is rebuilt with one extra builder call, fallbackToDestructiveMigration(),
            // applied before the same migrations are registered.
            RoomDatabase.Builder<DownLoadDatabase> builder = Room.databaseBuilder(context, DownLoadDatabase.class, "download-db");
            // Room throws IllegalStateException when no chain of registered migrations reaches the
            // declared version. With this flag it drops every table and recreates them from the
            // entities instead, so the rows stored so far are lost.
            builder.fallbackToDestructiveMigration();
            builder.addMigrations(MIGRATION_1_2);
            builder.addMigrations(MIGRATION_1_3);
            builder.addMigrations(MIGRATION_2_3);
            builder.addMigrations(MIGRATION_1_4);
            builder.addMigrations(MIGRATION_2_4);
            builder.addMigrations(MIGRATION_3_4);
            builder.addMigrations(MIGRATION_4_5);
            builder.addMigrations(MIGRATION_5_6);
            database = builder.build();
        } catch (Exception exception) {
            // Catches everything not handled above. Java rejects a catch for a subclass placed
            // after its superclass, so this general catch has to remain last.
            rebuildDatabase(context);
        }
        // Reading the version goes through the open helper, so for a fallback build this is where
        // the database gets opened, and where migrations and validation run if construction has
        // not already done so.
        version = database.getOpenHelper().getWritableDatabase().getVersion();
    }

    /**
     * Saves the application context before the null check, so the call that creates the holder
     * passes it to the constructor. Later calls only refresh appContext and return the existing
     * holder. Using the application context keeps the Room builder from holding on to an Activity.
     */
    public static DownloadDatabaseHolder getInstance(Context context) {
        appContext = context.getApplicationContext();
        if (instance == null) {
            instance = new DownloadDatabaseHolder(appContext);
        }
        return instance;
    }

    /**
     * Same registration as the first attempt in the constructor, but without opening the database.
     * Opening is left to the caller.
     */
    private void rebuildDatabase(Context context) {
        RoomDatabase.Builder<DownLoadDatabase> builder = Room.databaseBuilder(context, DownLoadDatabase.class, "download-db");
        builder.addMigrations(MIGRATION_1_2);
        builder.addMigrations(MIGRATION_1_3);
        builder.addMigrations(MIGRATION_2_3);
        builder.addMigrations(MIGRATION_1_4);
        builder.addMigrations(MIGRATION_2_4);
        builder.addMigrations(MIGRATION_3_4);
        builder.addMigrations(MIGRATION_4_5);
        builder.addMigrations(MIGRATION_5_6);
        database = builder.build();
    }

    /**
     * Returns the DAO of this holder's database. When the field is unset it goes through
     * getInstance with the saved appContext, so a getInstance call must already have set that
     * context.
     */
    public DownloadDao getDao() {
        if (database != null) return database.getDownloadDao();
        else return getInstance(appContext).getDao();
    }
}
