/*
 * Keeps twelve SQLite tables of downloadable items and their groups: it creates them on a new
 * database, checks their layout after migrations, drops them on a destructive migration and
 * empties them on request. It also hands out one DAO, created lazily and bound to this database.
 * Room calls createOpenHelper and createInvalidationTracker when the database is built, and the
 * delegate's hooks then run as SQLite creates, migrates and opens the file. The same twelve table
 * names are spelled out in five places here (tracker, create, drop, validate, clear), and all five
 * lists must stay in agreement. The schema version 6 and the identity hash written into
 * room_master_table must also match the arguments given to RoomOpenHelper.
 */
package com.fenvaro.lib.photos.download.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Concrete database behind DownLoadDatabase. Every table it manages has an INTEGER NOT NULL `id`
 * as its sole primary key and ends with the same nine download columns (id, fileName,
 * downloadPath, downloaded, localPath, groupName, downloadType, thumbPath, versionCode). Group
 * tables add six display columns in front of those nine, and item tables add six state columns.
 */
public final class DownLoadDatabase_Impl extends DownLoadDatabase {

    /**
     * Holds the single DAO instance once it is built. It is volatile so that the unlocked read in
     * getDownloadDao sees either null or a fully constructed object, never one that is only partly
     * initialised.
     */
    private volatile DownloadDao downLoadDao;

    /**
     * Returns the same DownloadDao on every call, creating a StickerDaoImpl around this database
     * the first time. It uses double-checked locking, so after the first call no lock is taken.
     */
    @Override
    public DownloadDao getDownloadDao() {
        // Fast path: once the field is set, callers return without synchronising. This is correct
        // only because the field is volatile.
        if (downLoadDao != null) return downLoadDao;

        // Locks on this database object, so two threads that arrive together while the field is
        // null are serialised here.
        synchronized (this) {
            // The second null check is needed because another thread may have created the DAO
            // between the unlocked check and acquiring the lock. Without it, two DAO instances
            // could be created and one would be silently replaced.
            if (downLoadDao == null){
                // The DAO receives this database, so its queries run on the connection managed by
                // the open helper built below.
                downLoadDao = new StickerDaoImpl(this);
            }
            // Returning inside the lock hands back whichever instance won, whether this thread
            // created it or found it already set.
            return downLoadDao;
        }
    }

    /**
     * Builds the tracker Room uses to tell observers which tables changed after a write. Only the
     * table names passed here are tracked, so a new table must be added both here and to
     * createAllTables.
     */
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Empty because no table here is a shadow table standing in for another (the case Room
        // uses for FTS content tables).
        HashMap<String, String> shadowTablesMap = new HashMap<>(0);
        // Empty because the schema declares no SQL views, so no view needs mapping onto the tables
        // it reads.
        HashMap<String, Set<String>> viewTablesMap = new HashMap<>(0);
        // Lists the same twelve tables that createAllTables builds, dropAllTables removes and
        // clearAllTables empties. A write to a table left out of this list would not notify
        // observers.
        return new InvalidationTracker(this, shadowTablesMap, viewTablesMap, "Sticker",
                "StickerGroup", "FreeGroup", "FreeSticker", "PosterGroup",
                "PosterSticker","SplicingGroup","SplicingSticker",
                "CutoutBackgroundGroup","CutoutBackground","CutoutStencil","CutoutStencilGroup");
    }

    /**
     * Wraps the schema delegate in a RoomOpenHelper and asks the configured factory for the real
     * SQLite helper. Room calls the delegate's hooks from there: create on a new file, migrate and
     * validate on a version change, open on every connection.
     */
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The 6 passed to the Delegate is the schema version. Raising it without adding a
        // migration or a destructive fallback makes Room refuse to open an existing version-6
        // file. The two hash strings passed after the delegate are the identity hash and the
        // legacy hash that RoomOpenHelper checks against room_master_table.
        final RoomOpenHelper openHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(6) {
            // Runs on a brand-new database, and again after dropAllTables in a destructive
            // migration. Every statement uses IF NOT EXISTS, so a table that already exists is
            // left as it is rather than causing an error.
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // Items in the plain sticker table carry click tracking (lastClickTime,
                // clickCount) and an isSvg flag besides the shared columns. That makes 14 columns,
                // the same count onValidateSchema expects for Sticker.
                db.execSQL("CREATE TABLE IF NOT EXISTS `Sticker` (`type` INTEGER NOT NULL, " +
                        "`position` INTEGER NOT NULL, " +
                        "`lastClickTime` INTEGER NOT NULL, " +
                        "`clickCount` INTEGER NOT NULL, " +
                        "`isSvg` INTEGER NOT NULL, " +
                        "`id` INTEGER NOT NULL, " +
                        "`fileName` TEXT, " +
                        "`downloadPath` TEXT, " +
                        "`downloaded` INTEGER NOT NULL, " +
                        "`localPath` TEXT, " +
                        "`groupName` TEXT, " +
                        "`downloadType` TEXT, " +
                        "`thumbPath` TEXT, " +
                        "`versionCode` TEXT, " +
                        "PRIMARY KEY(`id`))");
                // The sticker group table is the widest group layout, with 17 columns: the six
                // group display columns (with `type` as its kind column), plus downloadTime and
                // shopPosition, plus the nine shared columns.
                db.execSQL("CREATE TABLE IF NOT EXISTS `StickerGroup` (`storeImg` TEXT, " +
                        "`needPay` INTEGER NOT NULL, " +
                        "`type` INTEGER NOT NULL, " +
                        "`position` INTEGER NOT NULL, " +
                        "`bgColor` TEXT, " +
                        "`enName` TEXT, " +
                        "`downloadTime` INTEGER NOT NULL, " +
                        "`shopPosition` INTEGER NOT NULL, " +
                        "`id` INTEGER NOT NULL, " +
                        "`fileName` TEXT, " +
                        "`downloadPath` TEXT, " +
                        "`downloaded` INTEGER NOT NULL, " +
                        "`localPath` TEXT, " +
                        "`groupName` TEXT, " +
                        "`downloadType` TEXT, " +
                        "`thumbPath` TEXT, " +
                        "`versionCode` TEXT, " +
                        "PRIMARY KEY(`id`))");
                // Group table whose kind column is `freeType`. It follows the plain group layout
                // of storeImg, needPay, kind, position, bgColor and enName in front of the nine
                // shared columns, 15 columns in all.
                db.execSQL("CREATE TABLE IF NOT EXISTS `FreeGroup` (`storeImg` TEXT, " +
                        "`needPay` INTEGER NOT NULL, " +
                        "`freeType` INTEGER NOT NULL, " +
                        "`position` INTEGER NOT NULL, " +
                        "`bgColor` TEXT, " +
                        "`enName` TEXT, " +
                        "`id` INTEGER NOT NULL, " +
                        "`fileName` TEXT, " +
                        "`downloadPath` TEXT, " +
                        "`downloaded` INTEGER NOT NULL, " +
                        "`localPath` TEXT, " +
                        "`groupName` TEXT, " +
                        "`downloadType` TEXT, " +
                        "`thumbPath` TEXT, " +
                        "`versionCode` TEXT, " +
                        "PRIMARY KEY(`id`))");
                // Item table for the free kind. Its six state columns are freeType, position,
                // needPay, progress, downloadState and isHot, all NOT NULL, followed by the shared
                // nine, 15 columns in all.
                db.execSQL("CREATE TABLE IF NOT EXISTS `FreeSticker` (`freeType` INTEGER NOT NULL, " +
                        "`position` INTEGER NOT NULL, " +
                        "`needPay` INTEGER NOT NULL, " +
                        "`progress` INTEGER NOT NULL, " +
                        "`downloadState` INTEGER NOT NULL, " +
                        "`isHot` INTEGER NOT NULL, " +
                        "`id` INTEGER NOT NULL, " +
                        "`fileName` TEXT, " +
                        "`downloadPath` TEXT, " +
                        "`downloaded` INTEGER NOT NULL, " +
                        "`localPath` TEXT, " +
                        "`groupName` TEXT, " +
                        "`downloadType` TEXT, " +
                        "`thumbPath` TEXT, " +
                        "`versionCode` TEXT, " +
                        "PRIMARY KEY(`id`))");
                // Poster group table, keyed by kind column `posterType`. It has the same 15-column
                // group layout as FreeGroup, and only the kind column's name differs.
                db.execSQL("CREATE TABLE IF NOT EXISTS `PosterGroup` (`storeImg` TEXT, " +
                        "`needPay` INTEGER NOT NULL, " +
                        "`posterType` INTEGER NOT NULL, " +
                        "`position` INTEGER NOT NULL, " +
                        "`bgColor` TEXT, " +
                        "`enName` TEXT, " +
                        "`id` INTEGER NOT NULL, " +
                        "`fileName` TEXT, " +
                        "`downloadPath` TEXT, " +
                        "`downloaded` INTEGER NOT NULL, " +
                        "`localPath` TEXT, " +
                        "`groupName` TEXT, " +
                        "`downloadType` TEXT, " +
                        "`thumbPath` TEXT, " +
                        "`versionCode` TEXT, " +
                        "PRIMARY KEY(`id`))");
                // Poster item table. It mirrors FreeSticker column for column with `posterType` as
                // the kind column, giving 15 columns.
                db.execSQL("CREATE TABLE IF NOT EXISTS `PosterSticker` (`posterType` INTEGER NOT NULL, " +
                        "`position` INTEGER NOT NULL, " +
                        "`needPay` INTEGER NOT NULL, " +
                        "`progress` INTEGER NOT NULL, " +
                        "`downloadState` INTEGER NOT NULL, " +
                        "`isHot` INTEGER NOT NULL, " +
                        "`id` INTEGER NOT NULL, " +
                        "`fileName` TEXT, " +
                        "`downloadPath` TEXT, " +
                        "`downloaded` INTEGER NOT NULL, " +
                        "`localPath` TEXT, " +
                        "`groupName` TEXT, " +
                        "`downloadType` TEXT, " +
                        "`thumbPath` TEXT, " +
                        "`versionCode` TEXT, " +
                        "PRIMARY KEY(`id`))");
                // Splicing group table with kind column `splicingType`. It has the same 15-column
                // group layout as the other group tables.
                db.execSQL("CREATE TABLE IF NOT EXISTS `SplicingGroup` (`storeImg` TEXT, " +
                        "`needPay` INTEGER NOT NULL, " +
                        "`splicingType` INTEGER NOT NULL, " +
                        "`position` INTEGER NOT NULL, " +
                        "`bgColor` TEXT, " +
                        "`enName` TEXT, " +
                        "`id` INTEGER NOT NULL, " +
                        "`fileName` TEXT, " +
                        "`downloadPath` TEXT, " +
                        "`downloaded` INTEGER NOT NULL, " +
                        "`localPath` TEXT, " +
                        "`groupName` TEXT, " +
                        "`downloadType` TEXT, " +
                        "`thumbPath` TEXT, " +
                        "`versionCode` TEXT, " +
                        "PRIMARY KEY(`id`))");
                // Splicing item table. It adds an isSvg flag to the six item state columns, so it
                // has 16 columns rather than 15, and onValidateSchema sizes its map to match.
                db.execSQL("CREATE TABLE IF NOT EXISTS `SplicingSticker` (`splicingType` INTEGER NOT NULL, " +
                        "`position` INTEGER NOT NULL, " +
                        "`needPay` INTEGER NOT NULL, " +
                        "`progress` INTEGER NOT NULL, " +
                        "`downloadState` INTEGER NOT NULL, " +
                        "`isHot` INTEGER NOT NULL, " +
                        "`isSvg` INTEGER NOT NULL, " +
                        "`id` INTEGER NOT NULL, " +
                        "`fileName` TEXT, " +
                        "`downloadPath` TEXT, " +
                        "`downloaded` INTEGER NOT NULL, " +
                        "`localPath` TEXT, " +
                        "`groupName` TEXT, " +
                        "`downloadType` TEXT, " +
                        "`thumbPath` TEXT, " +
                        "`versionCode` TEXT, " +
                        "PRIMARY KEY(`id`))");
                // Group table for cutout backgrounds, with kind column `cutoutBackgroundType`. It
                // has the plain 15-column group layout.
                db.execSQL("CREATE TABLE IF NOT EXISTS `CutoutBackgroundGroup` (`storeImg` TEXT, " +
                        "`needPay` INTEGER NOT NULL, " +
                        "`cutoutBackgroundType` INTEGER NOT NULL, " +
                        "`position` INTEGER NOT NULL, " +
                        "`bgColor` TEXT, " +
                        "`enName` TEXT, " +
                        "`id` INTEGER NOT NULL, " +
                        "`fileName` TEXT, " +
                        "`downloadPath` TEXT, " +
                        "`downloaded` INTEGER NOT NULL, " +
                        "`localPath` TEXT, " +
                        "`groupName` TEXT, " +
                        "`downloadType` TEXT, " +
                        "`thumbPath` TEXT, " +
                        "`versionCode` TEXT, " +
                        "PRIMARY KEY(`id`))");
                // Cutout background item table. It adds a nullable cutoutGroupName to the six item
                // state columns, giving 16 columns.
                db.execSQL("CREATE TABLE IF NOT EXISTS `CutoutBackground` (`cutoutBackgroundType` INTEGER NOT NULL, " +
                        "`position` INTEGER NOT NULL, " +
                        "`needPay` INTEGER NOT NULL, " +
                        "`progress` INTEGER NOT NULL, " +
                        "`downloadState` INTEGER NOT NULL, " +
                        "`isHot` INTEGER NOT NULL, " +
                        "`cutoutGroupName` TEXT, " +
                        "`id` INTEGER NOT NULL, " +
                        "`fileName` TEXT, " +
                        "`downloadPath` TEXT, " +
                        "`downloaded` INTEGER NOT NULL, " +
                        "`localPath` TEXT, " +
                        "`groupName` TEXT, " +
                        "`downloadType` TEXT, " +
                        "`thumbPath` TEXT, " +
                        "`versionCode` TEXT, " +
                        "PRIMARY KEY(`id`))");
                // The widest table, with 41 columns. After the six item state columns and
                // cutoutGroupName come 25 placement and styling columns (paths, offsets, size,
                // scale, rotation, stroke, colours and flags), then the nine shared columns. Every
                // INTEGER column here is NOT NULL and every TEXT column is nullable, and
                // onValidateSchema checks exactly that.
                db.execSQL("CREATE TABLE IF NOT EXISTS `CutoutStencil` (`cutoutStencilType` INTEGER NOT NULL, " +
                        "`position` INTEGER NOT NULL, " +
                        "`needPay` INTEGER NOT NULL, " +
                        "`progress` INTEGER NOT NULL, " +
                        "`downloadState` INTEGER NOT NULL, " +
                        "`isHot` INTEGER NOT NULL, " +
                        "`cutoutGroupName` TEXT, " +
                        "`cutoutThumbPath` TEXT, " +
                        "`cutoutThumbHigh` TEXT, " +
                        "`cutoutCoverPath` TEXT, " +
                        "`cutoutBackgroundPath` TEXT, " +
                        "`cutoutX` INTEGER NOT NULL, " +
                        "`cutoutY` INTEGER NOT NULL, " +
                        "`isCutoutTransparent` INTEGER NOT NULL, " +
                        "`isBackgroundColor` INTEGER NOT NULL, " +
                        "`cutoutBackgroundColor` TEXT, " +
                        "`cutoutWidth` INTEGER NOT NULL, " +
                        "`cutoutHeight` INTEGER NOT NULL, " +
                        "`cutoutScale` INTEGER NOT NULL, " +
                        "`cutoutFilterName` TEXT, " +
                        "`cutoutStrokePosition` INTEGER NOT NULL, " +
                        "`cutoutCoverLocalPath` TEXT, " +
                        "`cutoutBackgroundLocalPath` TEXT, " +
                        "`cutoutCoverName` TEXT, " +
                        "`cutoutBackgroundName` TEXT, " +
                        "`cutoutThumbName` TEXT, " +
                        "`cutoutThumbLocalPath` TEXT, " +
                        "`isCutoutCenter` INTEGER NOT NULL, " +
                        "`cutoutStrokeColorPosition` INTEGER NOT NULL, " +
                        "`cutoutStrokeColor` TEXT, " +
                        "`cutoutRotate` INTEGER NOT NULL, " +
                        "`isCutoutShow` INTEGER NOT NULL, " +
                        "`id` INTEGER NOT NULL, " +
                        "`fileName` TEXT, " +
                        "`downloadPath` TEXT, " +
                        "`downloaded` INTEGER NOT NULL, " +
                        "`localPath` TEXT, " +
                        "`groupName` TEXT, " +
                        "`downloadType` TEXT, " +
                        "`thumbPath` TEXT, " +
                        "`versionCode` TEXT, " +
                        "PRIMARY KEY(`id`))");
                // Group table for cutout stencils, with kind column `cutoutStencilType`. It has
                // the plain 15-column group layout.
                db.execSQL("CREATE TABLE IF NOT EXISTS `CutoutStencilGroup` (`storeImg` TEXT, " +
                        "`needPay` INTEGER NOT NULL, " +
                        "`cutoutStencilType` INTEGER NOT NULL, " +
                        "`position` INTEGER NOT NULL, " +
                        "`bgColor` TEXT, " +
                        "`enName` TEXT, " +
                        "`id` INTEGER NOT NULL, " +
                        "`fileName` TEXT, " +
                        "`downloadPath` TEXT, " +
                        "`downloaded` INTEGER NOT NULL, " +
                        "`localPath` TEXT, " +
                        "`groupName` TEXT, " +
                        "`downloadType` TEXT, " +
                        "`thumbPath` TEXT, " +
                        "`versionCode` TEXT, " +
                        "PRIMARY KEY(`id`))");
                // room_master_table holds one row recording the identity hash of the schema these
                // statements build. RoomOpenHelper reads that row on open to decide whether the
                // file matches this code.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,"
                        + "identity_hash TEXT)");
                // INSERT OR REPLACE keeps exactly one row under the fixed id, so re-running
                // creation after a destructive migration overwrites the stored hash instead of
                // adding a second row. The hash here must equal the first hash argument passed to
                // RoomOpenHelper below.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash)"
                        + " VALUES(42, '9e286fbcfd81284b3a83eaf1c272adde')");
            }

            // Room calls this when it falls back to a destructive migration. Each of the twelve
            // tables is dropped, then every registered callback is told, and the tables are
            // rebuilt afterwards by createAllTables.
            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // IF EXISTS lets the drop succeed even when an older file never had one of these
                // tables. room_master_table is not dropped here; its row is replaced when the
                // tables are recreated.
                db.execSQL("DROP TABLE IF EXISTS `Sticker`");
                db.execSQL("DROP TABLE IF EXISTS `StickerGroup`");
                db.execSQL("DROP TABLE IF EXISTS `FreeGroup`");
                db.execSQL("DROP TABLE IF EXISTS `FreeSticker`");
                db.execSQL("DROP TABLE IF EXISTS `PosterGroup`");
                db.execSQL("DROP TABLE IF EXISTS `PosterSticker`");
                db.execSQL("DROP TABLE IF EXISTS `SplicingGroup`");
                db.execSQL("DROP TABLE IF EXISTS `SplicingSticker`");
                db.execSQL("DROP TABLE IF EXISTS `CutoutBackgroundGroup`");
                db.execSQL("DROP TABLE IF EXISTS `CutoutBackground`");
                db.execSQL("DROP TABLE IF EXISTS `CutoutStencil`");
                db.execSQL("DROP TABLE IF EXISTS `CutoutStencilGroup`");
                // mCallbacks comes from RoomDatabase and is null when no callback was registered,
                // so it is checked before looping. The loop runs in registration order after all
                // tables are gone.
                if (mCallbacks != null) {
                    for (int i = 0, size = mCallbacks.size(); i < size; i++) {
                        mCallbacks.get(i).onDestructiveMigration(db);
                    }
                }
            }

            // Runs once, after createAllTables has built a new file, to give registered callbacks
            // a chance to seed or inspect the fresh schema.
            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
                // The null check and the index loop follow the same pattern as in dropAllTables. A
                // callback that throws stops the remaining callbacks from being called.
                if (mCallbacks != null) {
                    for (int i = 0, size = mCallbacks.size(); i < size; i++) {
                        mCallbacks.get(i).onCreate(db);
                    }
                }
            }

            // Runs each time a connection is opened, after any creation or migration has finished.
            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // Storing the connection in RoomDatabase's field makes it the database that later
                // queries and transactions use.
                mDatabase = db;
                // The tracker is set up on this connection before any callback runs, so callbacks
                // that write already go through a connection the tracker has been initialised on.
                internalInitInvalidationTracker(db);
                // User callbacks are notified last, after the database reference and the tracker
                // are in place.
                if (mCallbacks != null) {
                    for (int i = 0, size = mCallbacks.size(); i < size; i++) {
                        mCallbacks.get(i).onOpen(db);
                    }
                }
            }

            // Runs before migrations are applied. It has no body here, so nothing is prepared
            // before a migration.
            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {

            }

            // Runs after migrations have been applied and before the schema is validated.
            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
                // Removes any FTS synchronisation triggers left in the file. No table in this
                // schema is an FTS table.
                DBUtil.dropFtsSyncTriggers(db);
            }

            // Compares each entity's expected table layout with the one found in the database.
            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Each table's check is built in the same three steps: a map of expected columns
                // sized to the column count (14 for Sticker), empty foreign-key and index sets,
                // and a TableInfo compared with what TableInfo.read finds in the file. The Column
                // arguments are name, type affinity, NOT NULL flag, position in the primary key (0
                // when the column is not part of it), default value and origin.
                final HashMap<String, TableInfo.Column> _columnsSticker = new HashMap<>(14);
                _columnsSticker.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
                _columnsSticker.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, 1));
                _columnsSticker.put("lastClickTime", new TableInfo.Column("lastClickTime", "INTEGER", true, 0, null, 1));
                _columnsSticker.put("clickCount", new TableInfo.Column("clickCount", "INTEGER", true, 0, null, 1));
                _columnsSticker.put("isSvg", new TableInfo.Column("isSvg", "INTEGER", true, 0, null, 1));
                // `id` is the only column with primary-key position 1, matching PRIMARY KEY(`id`)
                // in createAllTables. A composite key would number its columns 1, 2 and so on, and
                // any difference from the file fails validation.
                _columnsSticker.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsSticker.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0, null, 1));
                _columnsSticker.put("downloadPath", new TableInfo.Column("downloadPath", "TEXT", false, 0, null, 1));
                _columnsSticker.put("downloaded", new TableInfo.Column("downloaded", "INTEGER", true, 0, null, 1));
                _columnsSticker.put("localPath", new TableInfo.Column("localPath", "TEXT", false, 0, null, 1));
                _columnsSticker.put("groupName", new TableInfo.Column("groupName", "TEXT", false, 0, null, 1));
                _columnsSticker.put("downloadType", new TableInfo.Column("downloadType", "TEXT", false, 0, null, 1));
                _columnsSticker.put("thumbPath", new TableInfo.Column("thumbPath", "TEXT", false, 0, null, 1));
                _columnsSticker.put("versionCode", new TableInfo.Column("versionCode", "TEXT", false, 0, null, 1));
                // Both sets are empty because no table here declares foreign keys or indices.
                // Adding either to the CREATE statements means adding them here too, otherwise
                // equals will fail.
                final HashSet<TableInfo.ForeignKey> _foreignKeysSticker = new HashSet<>(0);
                final HashSet<TableInfo.Index> _indicesSticker = new HashSet<>(0);
                // The expected description is built from the literals above, not read from the
                // CREATE statement, so the two must be kept in step by hand whenever a column
                // changes.
                final TableInfo _infoSticker = new TableInfo("Sticker", _columnsSticker, _foreignKeysSticker, _indicesSticker);
                final TableInfo _existingSticker = TableInfo.read(db, "Sticker");
                // Equality compares the table name, columns, foreign keys and indices. For
                // example, if the file's Sticker table lacked isSvg, 13 columns would be found
                // against 14 expected, equals would return false, and the method would return
                // here.
                if (!_infoSticker.equals(_existingSticker)) {
                    // A failed result stops the open, so later tables (StickerGroup onward) are
                    // never checked. The message names the table and its entity class and prints
                    // both the expected and the found layout so the two can be compared.
                    return new RoomOpenHelper.ValidationResult(false, "Sticker(com.fenvaro.lib.photos.download.bean.Sticker).\n"
                            + " Expected:\n" + _infoSticker + "\n"
                            + " Found:\n" + _existingSticker);
                }
                // Seventeen entries: StickerGroup is the only group table with downloadTime and
                // shopPosition, and its kind column is `type` rather than a named kind.
                final HashMap<String, TableInfo.Column> _columnsStickerGroup = new HashMap<>(17);
                _columnsStickerGroup.put("storeImg", new TableInfo.Column("storeImg", "TEXT", false, 0, null, 1));
                _columnsStickerGroup.put("needPay", new TableInfo.Column("needPay", "INTEGER", true, 0, null, 1));
                _columnsStickerGroup.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
                _columnsStickerGroup.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, 1));
                _columnsStickerGroup.put("bgColor", new TableInfo.Column("bgColor", "TEXT", false, 0, null, 1));
                _columnsStickerGroup.put("enName", new TableInfo.Column("enName", "TEXT", false, 0, null, 1));
                // downloadTime is INTEGER NOT NULL, so a file where it was created nullable would
                // fail validation even though the column name matches.
                _columnsStickerGroup.put("downloadTime", new TableInfo.Column("downloadTime", "INTEGER", true, 0, null, 1));
                _columnsStickerGroup.put("shopPosition", new TableInfo.Column("shopPosition", "INTEGER", true, 0, null, 1));
                _columnsStickerGroup.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsStickerGroup.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0, null, 1));
                _columnsStickerGroup.put("downloadPath", new TableInfo.Column("downloadPath", "TEXT", false, 0, null, 1));
                _columnsStickerGroup.put("downloaded", new TableInfo.Column("downloaded", "INTEGER", true, 0, null, 1));
                _columnsStickerGroup.put("localPath", new TableInfo.Column("localPath", "TEXT", false, 0, null, 1));
                _columnsStickerGroup.put("groupName", new TableInfo.Column("groupName", "TEXT", false, 0, null, 1));
                _columnsStickerGroup.put("downloadType", new TableInfo.Column("downloadType", "TEXT", false, 0, null, 1));
                _columnsStickerGroup.put("thumbPath", new TableInfo.Column("thumbPath", "TEXT", false, 0, null, 1));
                _columnsStickerGroup.put("versionCode", new TableInfo.Column("versionCode", "TEXT", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysStickerGroup = new HashSet<>(0);
                final HashSet<TableInfo.Index> _indicesStickerGroup = new HashSet<>(0);
                final TableInfo _infoStickerGroup = new TableInfo("StickerGroup", _columnsStickerGroup, _foreignKeysStickerGroup, _indicesStickerGroup);
                final TableInfo _existingStickerGroup = TableInfo.read(db, "StickerGroup");
                if (!_infoStickerGroup.equals(_existingStickerGroup)) {
                    return new RoomOpenHelper.ValidationResult(false, "StickerGroup(com.fenvaro.lib.photos.download.bean.StickerGroup).\n"
                            + " Expected:\n" + _infoStickerGroup + "\n"
                            + " Found:\n" + _existingStickerGroup);
                }
                // Same 15-column group layout as StickerGroup without downloadTime and
                // shopPosition, with `freeType` as the kind column.
                final HashMap<String, TableInfo.Column> _columnsFreeGroup = new HashMap<>(15);
                _columnsFreeGroup.put("storeImg", new TableInfo.Column("storeImg", "TEXT", false, 0, null, 1));
                _columnsFreeGroup.put("needPay", new TableInfo.Column("needPay", "INTEGER", true, 0, null, 1));
                _columnsFreeGroup.put("freeType", new TableInfo.Column("freeType", "INTEGER", true, 0, null, 1));
                _columnsFreeGroup.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, 1));
                _columnsFreeGroup.put("bgColor", new TableInfo.Column("bgColor", "TEXT", false, 0, null, 1));
                _columnsFreeGroup.put("enName", new TableInfo.Column("enName", "TEXT", false, 0, null, 1));
                _columnsFreeGroup.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsFreeGroup.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0, null, 1));
                _columnsFreeGroup.put("downloadPath", new TableInfo.Column("downloadPath", "TEXT", false, 0, null, 1));
                _columnsFreeGroup.put("downloaded", new TableInfo.Column("downloaded", "INTEGER", true, 0, null, 1));
                _columnsFreeGroup.put("localPath", new TableInfo.Column("localPath", "TEXT", false, 0, null, 1));
                _columnsFreeGroup.put("groupName", new TableInfo.Column("groupName", "TEXT", false, 0, null, 1));
                _columnsFreeGroup.put("downloadType", new TableInfo.Column("downloadType", "TEXT", false, 0, null, 1));
                _columnsFreeGroup.put("thumbPath", new TableInfo.Column("thumbPath", "TEXT", false, 0, null, 1));
                _columnsFreeGroup.put("versionCode", new TableInfo.Column("versionCode", "TEXT", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysFreeGroup = new HashSet<>(0);
                final HashSet<TableInfo.Index> _indicesFreeGroup = new HashSet<>(0);
                final TableInfo _infoFreeGroup = new TableInfo("FreeGroup", _columnsFreeGroup, _foreignKeysFreeGroup, _indicesFreeGroup);
                final TableInfo _existingFreeGroup = TableInfo.read(db, "FreeGroup");
                if (!_infoFreeGroup.equals(_existingFreeGroup)) {
                    return new RoomOpenHelper.ValidationResult(false, "FreeGroup(com.fenvaro.lib.photos.download.bean.FreeGroup).\n"
                            + " Expected:\n" + _infoFreeGroup + "\n"
                            + " Found:\n" + _existingFreeGroup);
                }
                // Fifteen entries: the six item state columns with `freeType` first, then the nine
                // shared columns.
                final HashMap<String, TableInfo.Column> _columnsFreeSticker = new HashMap<>(15);
                _columnsFreeSticker.put("freeType", new TableInfo.Column("freeType", "INTEGER", true, 0, null, 1));
                _columnsFreeSticker.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, 1));
                _columnsFreeSticker.put("needPay", new TableInfo.Column("needPay", "INTEGER", true, 0, null, 1));
                _columnsFreeSticker.put("progress", new TableInfo.Column("progress", "INTEGER", true, 0, null, 1));
                _columnsFreeSticker.put("downloadState", new TableInfo.Column("downloadState", "INTEGER", true, 0, null, 1));
                _columnsFreeSticker.put("isHot", new TableInfo.Column("isHot", "INTEGER", true, 0, null, 1));
                _columnsFreeSticker.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsFreeSticker.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0, null, 1));
                _columnsFreeSticker.put("downloadPath", new TableInfo.Column("downloadPath", "TEXT", false, 0, null, 1));
                _columnsFreeSticker.put("downloaded", new TableInfo.Column("downloaded", "INTEGER", true, 0, null, 1));
                _columnsFreeSticker.put("localPath", new TableInfo.Column("localPath", "TEXT", false, 0, null, 1));
                _columnsFreeSticker.put("groupName", new TableInfo.Column("groupName", "TEXT", false, 0, null, 1));
                _columnsFreeSticker.put("downloadType", new TableInfo.Column("downloadType", "TEXT", false, 0, null, 1));
                _columnsFreeSticker.put("thumbPath", new TableInfo.Column("thumbPath", "TEXT", false, 0, null, 1));
                _columnsFreeSticker.put("versionCode", new TableInfo.Column("versionCode", "TEXT", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysFreeSticker = new HashSet<>(0);
                final HashSet<TableInfo.Index> _indicesFreeSticker = new HashSet<>(0);
                final TableInfo _infoFreeSticker = new TableInfo("FreeSticker", _columnsFreeSticker, _foreignKeysFreeSticker, _indicesFreeSticker);
                final TableInfo _existingFreeSticker = TableInfo.read(db, "FreeSticker");
                if (!_infoFreeSticker.equals(_existingFreeSticker)) {
                    return new RoomOpenHelper.ValidationResult(false, "FreeSticker(com.fenvaro.lib.photos.download.bean.FreeSticker).\n"
                            + " Expected:\n" + _infoFreeSticker + "\n"
                            + " Found:\n" + _existingFreeSticker);
                }
                // PosterGroup check. It matches the FreeGroup layout apart from the kind column
                // `posterType`.
                final HashMap<String, TableInfo.Column> _columnsPosterGroup = new HashMap<>(15);
                _columnsPosterGroup.put("storeImg", new TableInfo.Column("storeImg", "TEXT", false, 0, null, 1));
                _columnsPosterGroup.put("needPay", new TableInfo.Column("needPay", "INTEGER", true, 0, null, 1));
                _columnsPosterGroup.put("posterType", new TableInfo.Column("posterType", "INTEGER", true, 0, null, 1));
                _columnsPosterGroup.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, 1));
                _columnsPosterGroup.put("bgColor", new TableInfo.Column("bgColor", "TEXT", false, 0, null, 1));
                _columnsPosterGroup.put("enName", new TableInfo.Column("enName", "TEXT", false, 0, null, 1));
                _columnsPosterGroup.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsPosterGroup.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0, null, 1));
                _columnsPosterGroup.put("downloadPath", new TableInfo.Column("downloadPath", "TEXT", false, 0, null, 1));
                _columnsPosterGroup.put("downloaded", new TableInfo.Column("downloaded", "INTEGER", true, 0, null, 1));
                _columnsPosterGroup.put("localPath", new TableInfo.Column("localPath", "TEXT", false, 0, null, 1));
                _columnsPosterGroup.put("groupName", new TableInfo.Column("groupName", "TEXT", false, 0, null, 1));
                _columnsPosterGroup.put("downloadType", new TableInfo.Column("downloadType", "TEXT", false, 0, null, 1));
                _columnsPosterGroup.put("thumbPath", new TableInfo.Column("thumbPath", "TEXT", false, 0, null, 1));
                _columnsPosterGroup.put("versionCode", new TableInfo.Column("versionCode", "TEXT", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysPosterGroup = new HashSet<>(0);
                final HashSet<TableInfo.Index> _indicesPosterGroup = new HashSet<>(0);
                final TableInfo _infoPosterGroup = new TableInfo("PosterGroup", _columnsPosterGroup, _foreignKeysPosterGroup, _indicesPosterGroup);
                final TableInfo _existingPosterGroup = TableInfo.read(db, "PosterGroup");
                if (!_infoPosterGroup.equals(_existingPosterGroup)) {
                    return new RoomOpenHelper.ValidationResult(false, "PosterGroup(com.fenvaro.lib.photos.download.bean.PosterGroup).\n"
                            + " Expected:\n" + _infoPosterGroup + "\n"
                            + " Found:\n" + _existingPosterGroup);
                }
                // PosterSticker check. It has 15 columns, the item layout keyed by `posterType`.
                final HashMap<String, TableInfo.Column> _columnsPosterSticker = new HashMap<>(15);
                _columnsPosterSticker.put("posterType", new TableInfo.Column("posterType", "INTEGER", true, 0, null, 1));
                _columnsPosterSticker.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, 1));
                _columnsPosterSticker.put("needPay", new TableInfo.Column("needPay", "INTEGER", true, 0, null, 1));
                _columnsPosterSticker.put("progress", new TableInfo.Column("progress", "INTEGER", true, 0, null, 1));
                _columnsPosterSticker.put("downloadState", new TableInfo.Column("downloadState", "INTEGER", true, 0, null, 1));
                _columnsPosterSticker.put("isHot", new TableInfo.Column("isHot", "INTEGER", true, 0, null, 1));
                _columnsPosterSticker.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsPosterSticker.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0, null, 1));
                _columnsPosterSticker.put("downloadPath", new TableInfo.Column("downloadPath", "TEXT", false, 0, null, 1));
                _columnsPosterSticker.put("downloaded", new TableInfo.Column("downloaded", "INTEGER", true, 0, null, 1));
                _columnsPosterSticker.put("localPath", new TableInfo.Column("localPath", "TEXT", false, 0, null, 1));
                _columnsPosterSticker.put("groupName", new TableInfo.Column("groupName", "TEXT", false, 0, null, 1));
                _columnsPosterSticker.put("downloadType", new TableInfo.Column("downloadType", "TEXT", false, 0, null, 1));
                _columnsPosterSticker.put("thumbPath", new TableInfo.Column("thumbPath", "TEXT", false, 0, null, 1));
                _columnsPosterSticker.put("versionCode", new TableInfo.Column("versionCode", "TEXT", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysPosterSticker = new HashSet<>(0);
                final HashSet<TableInfo.Index> _indicesPosterSticker = new HashSet<>(0);
                final TableInfo _infoPosterSticker = new TableInfo("PosterSticker", _columnsPosterSticker, _foreignKeysPosterSticker, _indicesPosterSticker);
                final TableInfo _existingPosterSticker = TableInfo.read(db, "PosterSticker");
                if (!_infoPosterSticker.equals(_existingPosterSticker)) {
                    return new RoomOpenHelper.ValidationResult(false, "PosterSticker(com.fenvaro.lib.photos.download.bean.PosterSticker).\n"
                            + " Expected:\n" + _infoPosterSticker + "\n"
                            + " Found:\n" + _existingPosterSticker);
                }
                // SplicingGroup check, using the 15-column group layout with `splicingType`.
                final HashMap<String, TableInfo.Column> _columnsSplicingGroup = new HashMap<>(15);
                _columnsSplicingGroup.put("storeImg", new TableInfo.Column("storeImg", "TEXT", false, 0, null, 1));
                _columnsSplicingGroup.put("needPay", new TableInfo.Column("needPay", "INTEGER", true, 0, null, 1));
                _columnsSplicingGroup.put("splicingType", new TableInfo.Column("splicingType", "INTEGER", true, 0, null, 1));
                _columnsSplicingGroup.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, 1));
                _columnsSplicingGroup.put("bgColor", new TableInfo.Column("bgColor", "TEXT", false, 0, null, 1));
                _columnsSplicingGroup.put("enName", new TableInfo.Column("enName", "TEXT", false, 0, null, 1));
                _columnsSplicingGroup.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsSplicingGroup.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0, null, 1));
                _columnsSplicingGroup.put("downloadPath", new TableInfo.Column("downloadPath", "TEXT", false, 0, null, 1));
                _columnsSplicingGroup.put("downloaded", new TableInfo.Column("downloaded", "INTEGER", true, 0, null, 1));
                _columnsSplicingGroup.put("localPath", new TableInfo.Column("localPath", "TEXT", false, 0, null, 1));
                _columnsSplicingGroup.put("groupName", new TableInfo.Column("groupName", "TEXT", false, 0, null, 1));
                _columnsSplicingGroup.put("downloadType", new TableInfo.Column("downloadType", "TEXT", false, 0, null, 1));
                _columnsSplicingGroup.put("thumbPath", new TableInfo.Column("thumbPath", "TEXT", false, 0, null, 1));
                _columnsSplicingGroup.put("versionCode", new TableInfo.Column("versionCode", "TEXT", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysSplicingGroup = new HashSet<>(0);
                final HashSet<TableInfo.Index> _indicesSplicingGroup = new HashSet<>(0);
                final TableInfo _infoSplicingGroup = new TableInfo("SplicingGroup", _columnsSplicingGroup, _foreignKeysSplicingGroup, _indicesSplicingGroup);
                final TableInfo _existingSplicingGroup = TableInfo.read(db, "SplicingGroup");
                if (!_infoSplicingGroup.equals(_existingSplicingGroup)) {
                    return new RoomOpenHelper.ValidationResult(false, "SplicingGroup(com.fenvaro.lib.photos.download.bean.SplicingGroup).\n"
                            + " Expected:\n" + _infoSplicingGroup + "\n"
                            + " Found:\n" + _existingSplicingGroup);
                }
                // Sized for 16 because SplicingSticker carries an isSvg column on top of the usual
                // 15 item columns.
                final HashMap<String, TableInfo.Column> _columnsSplicingSticker = new HashMap<>(16);
                _columnsSplicingSticker.put("splicingType", new TableInfo.Column("splicingType", "INTEGER", true, 0, null, 1));
                _columnsSplicingSticker.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, 1));
                _columnsSplicingSticker.put("needPay", new TableInfo.Column("needPay", "INTEGER", true, 0, null, 1));
                _columnsSplicingSticker.put("progress", new TableInfo.Column("progress", "INTEGER", true, 0, null, 1));
                _columnsSplicingSticker.put("downloadState", new TableInfo.Column("downloadState", "INTEGER", true, 0, null, 1));
                _columnsSplicingSticker.put("isHot", new TableInfo.Column("isHot", "INTEGER", true, 0, null, 1));
                // Like Sticker's isSvg, this column is INTEGER NOT NULL, so it must be created
                // with NOT NULL to pass.
                _columnsSplicingSticker.put("isSvg", new TableInfo.Column("isSvg", "INTEGER", true, 0, null, 1));
                _columnsSplicingSticker.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsSplicingSticker.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0, null, 1));
                _columnsSplicingSticker.put("downloadPath", new TableInfo.Column("downloadPath", "TEXT", false, 0, null, 1));
                _columnsSplicingSticker.put("downloaded", new TableInfo.Column("downloaded", "INTEGER", true, 0, null, 1));
                _columnsSplicingSticker.put("localPath", new TableInfo.Column("localPath", "TEXT", false, 0, null, 1));
                _columnsSplicingSticker.put("groupName", new TableInfo.Column("groupName", "TEXT", false, 0, null, 1));
                _columnsSplicingSticker.put("downloadType", new TableInfo.Column("downloadType", "TEXT", false, 0, null, 1));
                _columnsSplicingSticker.put("thumbPath", new TableInfo.Column("thumbPath", "TEXT", false, 0, null, 1));
                _columnsSplicingSticker.put("versionCode", new TableInfo.Column("versionCode", "TEXT", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysSplicingSticker = new HashSet<>(0);
                final HashSet<TableInfo.Index> _indicesSplicingSticker = new HashSet<>(0);
                final TableInfo _infoSplicingSticker = new TableInfo("SplicingSticker", _columnsSplicingSticker, _foreignKeysSplicingSticker, _indicesSplicingSticker);
                final TableInfo _existingSplicingSticker = TableInfo.read(db, "SplicingSticker");
                if (!_infoSplicingSticker.equals(_existingSplicingSticker)) {
                    return new RoomOpenHelper.ValidationResult(false, "SplicingSticker(com.fenvaro.lib.photos.download.bean.SplicingSticker).\n"
                            + " Expected:\n" + _infoSplicingSticker + "\n"
                            + " Found:\n" + _existingSplicingSticker);
                }
                // CutoutBackgroundGroup check, using the 15-column group layout keyed by
                // `cutoutBackgroundType`.
                final HashMap<String, TableInfo.Column> _columnsCutoutBackgroundGroup = new HashMap<>(15);
                _columnsCutoutBackgroundGroup.put("storeImg", new TableInfo.Column("storeImg", "TEXT", false, 0, null, 1));
                _columnsCutoutBackgroundGroup.put("needPay", new TableInfo.Column("needPay", "INTEGER", true, 0, null, 1));
                _columnsCutoutBackgroundGroup.put("cutoutBackgroundType", new TableInfo.Column("cutoutBackgroundType", "INTEGER", true, 0, null, 1));
                _columnsCutoutBackgroundGroup.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, 1));
                _columnsCutoutBackgroundGroup.put("bgColor", new TableInfo.Column("bgColor", "TEXT", false, 0, null, 1));
                _columnsCutoutBackgroundGroup.put("enName", new TableInfo.Column("enName", "TEXT", false, 0, null, 1));
                _columnsCutoutBackgroundGroup.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsCutoutBackgroundGroup.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0, null, 1));
                _columnsCutoutBackgroundGroup.put("downloadPath", new TableInfo.Column("downloadPath", "TEXT", false, 0, null, 1));
                _columnsCutoutBackgroundGroup.put("downloaded", new TableInfo.Column("downloaded", "INTEGER", true, 0, null, 1));
                _columnsCutoutBackgroundGroup.put("localPath", new TableInfo.Column("localPath", "TEXT", false, 0, null, 1));
                _columnsCutoutBackgroundGroup.put("groupName", new TableInfo.Column("groupName", "TEXT", false, 0, null, 1));
                _columnsCutoutBackgroundGroup.put("downloadType", new TableInfo.Column("downloadType", "TEXT", false, 0, null, 1));
                _columnsCutoutBackgroundGroup.put("thumbPath", new TableInfo.Column("thumbPath", "TEXT", false, 0, null, 1));
                _columnsCutoutBackgroundGroup.put("versionCode", new TableInfo.Column("versionCode", "TEXT", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysCutoutBackgroundGroup = new HashSet<>(0);
                final HashSet<TableInfo.Index> _indicesCutoutBackgroundGroup = new HashSet<>(0);
                final TableInfo _infoCutoutBackgroundGroup = new TableInfo("CutoutBackgroundGroup", _columnsCutoutBackgroundGroup, _foreignKeysCutoutBackgroundGroup, _indicesCutoutBackgroundGroup);
                final TableInfo _existingCutoutBackgroundGroup = TableInfo.read(db, "CutoutBackgroundGroup");
                if (!_infoCutoutBackgroundGroup.equals(_existingCutoutBackgroundGroup)) {
                    return new RoomOpenHelper.ValidationResult(false, "CutoutBackgroundGroup(com.fenvaro.lib.photos.download.bean.CutoutBackgroundGroup).\n"
                            + " Expected:\n" + _infoCutoutBackgroundGroup + "\n"
                            + " Found:\n" + _existingCutoutBackgroundGroup);
                }
                // Sized for 16 because CutoutBackground adds cutoutGroupName to the 15 item
                // columns.
                final HashMap<String, TableInfo.Column> _columnsCutoutBackground = new HashMap<>(16);
                _columnsCutoutBackground.put("cutoutBackgroundType", new TableInfo.Column("cutoutBackgroundType", "INTEGER", true, 0, null, 1));
                _columnsCutoutBackground.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, 1));
                _columnsCutoutBackground.put("needPay", new TableInfo.Column("needPay", "INTEGER", true, 0, null, 1));
                _columnsCutoutBackground.put("progress", new TableInfo.Column("progress", "INTEGER", true, 0, null, 1));
                _columnsCutoutBackground.put("downloadState", new TableInfo.Column("downloadState", "INTEGER", true, 0, null, 1));
                _columnsCutoutBackground.put("isHot", new TableInfo.Column("isHot", "INTEGER", true, 0, null, 1));
                // The only TEXT column in this table outside the shared nine. It is nullable, so
                // its NOT NULL flag is false.
                _columnsCutoutBackground.put("cutoutGroupName", new TableInfo.Column("cutoutGroupName", "TEXT", false, 0, null, 1));
                _columnsCutoutBackground.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsCutoutBackground.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0, null, 1));
                _columnsCutoutBackground.put("downloadPath", new TableInfo.Column("downloadPath", "TEXT", false, 0, null, 1));
                _columnsCutoutBackground.put("downloaded", new TableInfo.Column("downloaded", "INTEGER", true, 0, null, 1));
                _columnsCutoutBackground.put("localPath", new TableInfo.Column("localPath", "TEXT", false, 0, null, 1));
                _columnsCutoutBackground.put("groupName", new TableInfo.Column("groupName", "TEXT", false, 0, null, 1));
                _columnsCutoutBackground.put("downloadType", new TableInfo.Column("downloadType", "TEXT", false, 0, null, 1));
                _columnsCutoutBackground.put("thumbPath", new TableInfo.Column("thumbPath", "TEXT", false, 0, null, 1));
                _columnsCutoutBackground.put("versionCode", new TableInfo.Column("versionCode", "TEXT", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysCutoutBackground = new HashSet<>(0);
                final HashSet<TableInfo.Index> _indicesCutoutBackground = new HashSet<>(0);
                final TableInfo _infoCutoutBackground = new TableInfo("CutoutBackground", _columnsCutoutBackground, _foreignKeysCutoutBackground, _indicesCutoutBackground);
                final TableInfo _existingCutoutBackground = TableInfo.read(db, "CutoutBackground");
                if (!_infoCutoutBackground.equals(_existingCutoutBackground)) {
                    return new RoomOpenHelper.ValidationResult(false, "CutoutBackground(com.fenvaro.lib.photos.download.bean.CutoutBackground).\n"
                            + " Expected:\n" + _infoCutoutBackground + "\n"
                            + " Found:\n" + _existingCutoutBackground);
                }
                // Forty-one entries, matching the 41 columns in CutoutStencil's CREATE statement.
                // Adding a field to that statement without a matching entry here, or the other way
                // round, makes every open of an affected file fail validation.
                final HashMap<String, TableInfo.Column> _columnsCutoutStencil = new HashMap<>(41);
                _columnsCutoutStencil.put("cutoutStencilType", new TableInfo.Column("cutoutStencilType", "INTEGER", true, 0, null, 1));
                _columnsCutoutStencil.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, 1));
                _columnsCutoutStencil.put("needPay", new TableInfo.Column("needPay", "INTEGER", true, 0, null, 1));
                _columnsCutoutStencil.put("progress", new TableInfo.Column("progress", "INTEGER", true, 0, null, 1));
                _columnsCutoutStencil.put("downloadState", new TableInfo.Column("downloadState", "INTEGER", true, 0, null, 1));
                _columnsCutoutStencil.put("isHot", new TableInfo.Column("isHot", "INTEGER", true, 0, null, 1));
                _columnsCutoutStencil.put("cutoutGroupName", new TableInfo.Column("cutoutGroupName", "TEXT", false, 0, null, 1));
                _columnsCutoutStencil.put("cutoutThumbPath", new TableInfo.Column("cutoutThumbPath", "TEXT", false, 0, null, 1));
                _columnsCutoutStencil.put("cutoutThumbHigh", new TableInfo.Column("cutoutThumbHigh", "TEXT", false, 0, null, 1));
                _columnsCutoutStencil.put("cutoutCoverPath", new TableInfo.Column("cutoutCoverPath", "TEXT", false, 0, null, 1));
                _columnsCutoutStencil.put("cutoutBackgroundPath", new TableInfo.Column("cutoutBackgroundPath", "TEXT", false, 0, null, 1));
                _columnsCutoutStencil.put("cutoutX", new TableInfo.Column("cutoutX", "INTEGER", true, 0, null, 1));
                _columnsCutoutStencil.put("cutoutY", new TableInfo.Column("cutoutY", "INTEGER", true, 0, null, 1));
                _columnsCutoutStencil.put("isCutoutTransparent", new TableInfo.Column("isCutoutTransparent", "INTEGER", true, 0, null, 1));
                _columnsCutoutStencil.put("isBackgroundColor", new TableInfo.Column("isBackgroundColor", "INTEGER", true, 0, null, 1));
                _columnsCutoutStencil.put("cutoutBackgroundColor", new TableInfo.Column("cutoutBackgroundColor", "TEXT", false, 0, null, 1));
                _columnsCutoutStencil.put("cutoutWidth", new TableInfo.Column("cutoutWidth", "INTEGER", true, 0, null, 1));
                _columnsCutoutStencil.put("cutoutHeight", new TableInfo.Column("cutoutHeight", "INTEGER", true, 0, null, 1));
                _columnsCutoutStencil.put("cutoutScale", new TableInfo.Column("cutoutScale", "INTEGER", true, 0, null, 1));
                _columnsCutoutStencil.put("cutoutFilterName", new TableInfo.Column("cutoutFilterName", "TEXT", false, 0, null, 1));
                _columnsCutoutStencil.put("cutoutStrokePosition", new TableInfo.Column("cutoutStrokePosition", "INTEGER", true, 0, null, 1));
                _columnsCutoutStencil.put("cutoutCoverLocalPath", new TableInfo.Column("cutoutCoverLocalPath", "TEXT", false, 0, null, 1));
                _columnsCutoutStencil.put("cutoutBackgroundLocalPath", new TableInfo.Column("cutoutBackgroundLocalPath", "TEXT", false, 0, null, 1));
                _columnsCutoutStencil.put("cutoutCoverName", new TableInfo.Column("cutoutCoverName", "TEXT", false, 0, null, 1));
                _columnsCutoutStencil.put("cutoutBackgroundName", new TableInfo.Column("cutoutBackgroundName", "TEXT", false, 0, null, 1));
                _columnsCutoutStencil.put("cutoutThumbName", new TableInfo.Column("cutoutThumbName", "TEXT", false, 0, null, 1));
                _columnsCutoutStencil.put("cutoutThumbLocalPath", new TableInfo.Column("cutoutThumbLocalPath", "TEXT", false, 0, null, 1));
                _columnsCutoutStencil.put("isCutoutCenter", new TableInfo.Column("isCutoutCenter", "INTEGER", true, 0, null, 1));
                _columnsCutoutStencil.put("cutoutStrokeColorPosition", new TableInfo.Column("cutoutStrokeColorPosition", "INTEGER", true, 0, null, 1));
                _columnsCutoutStencil.put("cutoutStrokeColor", new TableInfo.Column("cutoutStrokeColor", "TEXT", false, 0, null, 1));
                _columnsCutoutStencil.put("cutoutRotate", new TableInfo.Column("cutoutRotate", "INTEGER", true, 0, null, 1));
                _columnsCutoutStencil.put("isCutoutShow", new TableInfo.Column("isCutoutShow", "INTEGER", true, 0, null, 1));
                // In CutoutStencil too, `id` is the only primary-key column. All 40 other columns
                // carry position 0.
                _columnsCutoutStencil.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsCutoutStencil.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0, null, 1));
                _columnsCutoutStencil.put("downloadPath", new TableInfo.Column("downloadPath", "TEXT", false, 0, null, 1));
                _columnsCutoutStencil.put("downloaded", new TableInfo.Column("downloaded", "INTEGER", true, 0, null, 1));
                _columnsCutoutStencil.put("localPath", new TableInfo.Column("localPath", "TEXT", false, 0, null, 1));
                _columnsCutoutStencil.put("groupName", new TableInfo.Column("groupName", "TEXT", false, 0, null, 1));
                _columnsCutoutStencil.put("downloadType", new TableInfo.Column("downloadType", "TEXT", false, 0, null, 1));
                _columnsCutoutStencil.put("thumbPath", new TableInfo.Column("thumbPath", "TEXT", false, 0, null, 1));
                _columnsCutoutStencil.put("versionCode", new TableInfo.Column("versionCode", "TEXT", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysCutoutStencil = new HashSet<>(0);
                final HashSet<TableInfo.Index> _indicesCutoutStencil = new HashSet<>(0);
                final TableInfo _infoCutoutStencil = new TableInfo("CutoutStencil", _columnsCutoutStencil, _foreignKeysCutoutStencil, _indicesCutoutStencil);
                final TableInfo _existingCutoutStencil = TableInfo.read(db, "CutoutStencil");
                if (!_infoCutoutStencil.equals(_existingCutoutStencil)) {
                    return new RoomOpenHelper.ValidationResult(false, "CutoutStencil(com.fenvaro.lib.photos.download.bean.CutoutStencil).\n"
                            + " Expected:\n" + _infoCutoutStencil + "\n"
                            + " Found:\n" + _existingCutoutStencil);
                }
                // Last table checked: CutoutStencilGroup, with the 15-column group layout keyed by
                // `cutoutStencilType`.
                final HashMap<String, TableInfo.Column> _columnsCutoutStencilGroup = new HashMap<>(15);
                _columnsCutoutStencilGroup.put("storeImg", new TableInfo.Column("storeImg", "TEXT", false, 0, null, 1));
                _columnsCutoutStencilGroup.put("needPay", new TableInfo.Column("needPay", "INTEGER", true, 0, null, 1));
                _columnsCutoutStencilGroup.put("cutoutStencilType", new TableInfo.Column("cutoutStencilType", "INTEGER", true, 0, null, 1));
                _columnsCutoutStencilGroup.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, 1));
                _columnsCutoutStencilGroup.put("bgColor", new TableInfo.Column("bgColor", "TEXT", false, 0, null, 1));
                _columnsCutoutStencilGroup.put("enName", new TableInfo.Column("enName", "TEXT", false, 0, null, 1));
                _columnsCutoutStencilGroup.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsCutoutStencilGroup.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0, null, 1));
                _columnsCutoutStencilGroup.put("downloadPath", new TableInfo.Column("downloadPath", "TEXT", false, 0, null, 1));
                _columnsCutoutStencilGroup.put("downloaded", new TableInfo.Column("downloaded", "INTEGER", true, 0, null, 1));
                _columnsCutoutStencilGroup.put("localPath", new TableInfo.Column("localPath", "TEXT", false, 0, null, 1));
                _columnsCutoutStencilGroup.put("groupName", new TableInfo.Column("groupName", "TEXT", false, 0, null, 1));
                _columnsCutoutStencilGroup.put("downloadType", new TableInfo.Column("downloadType", "TEXT", false, 0, null, 1));
                _columnsCutoutStencilGroup.put("thumbPath", new TableInfo.Column("thumbPath", "TEXT", false, 0, null, 1));
                _columnsCutoutStencilGroup.put("versionCode", new TableInfo.Column("versionCode", "TEXT", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysCutoutStencilGroup = new HashSet<>(0);
                final HashSet<TableInfo.Index> _indicesCutoutStencilGroup = new HashSet<>(0);
                final TableInfo _infoCutoutStencilGroup = new TableInfo("CutoutStencilGroup", _columnsCutoutStencilGroup, _foreignKeysCutoutStencilGroup, _indicesCutoutStencilGroup);
                final TableInfo _existingCutoutStencilGroup = TableInfo.read(db, "CutoutStencilGroup");
                if (!_infoCutoutStencilGroup.equals(_existingCutoutStencilGroup)) {
                    return new RoomOpenHelper.ValidationResult(false, "CutoutStencilGroup(com.fenvaro.lib.photos.download.bean.CutoutStencilGroup).\n"
                            + " Expected:\n" + _infoCutoutStencilGroup + "\n"
                            + " Found:\n" + _existingCutoutStencilGroup);
                }
                // Reached only when all twelve tables match exactly. A null message is passed
                // because nothing needs reporting.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "9e286fbcfd81284b3a83eaf1c272adde", "98770294e751d66332e0f5a28def9c9e");
        // The SQLite helper configuration takes the context from the Room configuration, so the
        // database file belongs to that context.
        final SupportSQLiteOpenHelper.Configuration.Builder builder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
        // A null name here gives an in-memory database, which is how Room's in-memory builder
        // reaches this code.
        builder.name(config.name);
        // Registering the RoomOpenHelper as the callback is what routes SQLite's create, upgrade
        // and open events into the delegate above.
        builder.callback(openHelper);
        final SupportSQLiteOpenHelper.Configuration configuration = builder.build();
        // The factory comes from the Room configuration, so this class does not choose the SQLite
        // implementation. The helper it returns is what getOpenHelper later hands out.
        final SupportSQLiteOpenHelper sqliteOpenHelper = config.sqliteOpenHelperFactory.create(configuration);
        return sqliteOpenHelper;
    }

    /**
     * Deletes every row from all twelve tables in one transaction, then checkpoints the WAL and
     * vacuums to shrink the file. The tables themselves, and room_master_table with its hash, are
     * kept, so the schema still validates afterwards.
     */
    @Override
    public void clearAllTables() {
        // Refuses to run on the main thread because the deletes and the VACUUM block on disk I/O.
        super.assertNotMainThread();
        // Opening the writable database here triggers creation or migration first if no connection
        // has been opened yet.
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The transaction goes through RoomDatabase rather than the raw connection, so Room's
            // own transaction handling and tracker updates apply. If any DELETE throws, none of
            // the deletes are committed.
            super.beginTransaction();
            // The delete order is free because every foreign-key set checked in onValidateSchema
            // is empty, so no row in one table can block deletes in another.
            _db.execSQL("DELETE FROM `Sticker`");
            _db.execSQL("DELETE FROM `StickerGroup`");
            _db.execSQL("DELETE FROM `FreeGroup`");
            _db.execSQL("DELETE FROM `FreeSticker`");
            _db.execSQL("DELETE FROM `PosterGroup`");
            _db.execSQL("DELETE FROM `PosterSticker`");
            _db.execSQL("DELETE FROM `SplicingGroup`");
            _db.execSQL("DELETE FROM `SplicingSticker`");
            _db.execSQL("DELETE FROM `CutoutBackgroundGroup`");
            _db.execSQL("DELETE FROM `CutoutBackground`");
            _db.execSQL("DELETE FROM `CutoutStencil`");
            _db.execSQL("DELETE FROM `CutoutStencilGroup`");
            // Marked successful only after all twelve deletes have run. An exception before this
            // line makes endTransaction roll everything back.
            super.setTransactionSuccessful();
        } finally {
            // Always ends the transaction, committing if it was marked successful and rolling back
            // otherwise. This must happen before VACUUM, which SQLite refuses to run inside a
            // transaction.
            super.endTransaction();
            // A FULL checkpoint copies all write-ahead log content back into the main file. The
            // cursor is closed at once because only the side effect is wanted.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // If the caller was already inside an outer transaction, the connection is still in
            // one after endTransaction, so VACUUM is skipped rather than allowed to fail.
            if (!_db.inTransaction()) {
                // Rebuilds the database file to release the pages freed by the deletes. Without
                // this step the file keeps its size even though the tables are empty.
                _db.execSQL("VACUUM");
            }
        }
    }
}
