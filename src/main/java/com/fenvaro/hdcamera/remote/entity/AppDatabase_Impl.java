/*
 * Implements the abstract database for Room. createOpenHelper wraps a RoomOpenHelper delegate that
 * creates, checks and opens a version-6 schema of two tables, effects and effectSet, and hands it
 * to the configured SQLite helper factory. Room drives the delegate: a new file goes through
 * createAllTables and onCreate, an older one through onPreMigrate, the registered migrations and
 * onPostMigrate, and onValidateSchema checks the resulting tables before onOpen runs. The
 * invalidation tracker watches both tables, clearAllTables empties them, and effectDao lazily
 * builds one DAO bound to this database.
 */
package com.fenvaro.hdcamera.remote.entity;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Volatile so that the unlocked null check in effectDao sees an instance fully published by
     * another thread.
     */
    private volatile EffectDao _effectDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // Version 6 is the schema Room migrates to. The first string after the delegate equals the
        // value createAllTables stores in room_master_table, and Room compares the stored value on
        // open to tell whether the file matches this schema.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(6) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Column names, types and not-null flags here must agree with the expected
                // TableInfo built in onValidateSchema, or a freshly created file fails validation.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `effects` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `typeId` INTEGER NOT NULL, `typeName` TEXT, `effectName` TEXT, `iconName` TEXT, `versionNumber` TEXT, `ishot` INTEGER NOT NULL, `musicName` TEXT, `isExist` INTEGER NOT NULL, `maxFaces` INTEGER NOT NULL, `downloadState` INTEGER NOT NULL, `descriptions` BLOB, `rootPath` TEXT, `isLocal` INTEGER NOT NULL)");
                // typeId is the only primary key, so there is one row per type id; effects rows
                // have no foreign key to this table.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `effectSet` (`typeId` INTEGER NOT NULL, `effectSetName` TEXT, `displayNameMap` BLOB, `tabReddot` INTEGER NOT NULL, `iconTabName` TEXT, `position` INTEGER NOT NULL, PRIMARY KEY(`typeId`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE keeps a single bookkeeping row, so running creation again
                // overwrites it instead of adding a duplicate.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1d873e660055d8fd50727d38102af38e')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Only the two entity tables are dropped, and registered callbacks are told
                // through onDestructiveMigration after both drops.
                _db.execSQL("DROP TABLE IF EXISTS `effects`");
                _db.execSQL("DROP TABLE IF EXISTS `effectSet`");
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // Runs after createAllTables, so callbacks already see both tables.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The database reference and the invalidation tracker are set before user
                // callbacks run, so a callback that queries or observes tables already has both.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
                // Called after migrations. DBUtil.dropFtsSyncTriggers removes Room's FTS
                // synchronization triggers, and this schema's plain tables define none.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Builds the expected shape of effects for comparison with what TableInfo.read
                // finds in the file. Each Column takes a name, a declared type, a not-null flag
                // and a primary-key position, which is 1 for id and 0 otherwise; the capacity 14
                // equals the column count.
                final HashMap<String, TableInfo.Column> _columnsEffects = new HashMap<String, TableInfo.Column>(14);
                _columnsEffects.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsEffects.put("typeId", new TableInfo.Column("typeId", "INTEGER", true, 0, null, 1));
                _columnsEffects.put("typeName", new TableInfo.Column("typeName", "TEXT", false, 0, null, 1));
                _columnsEffects.put("effectName", new TableInfo.Column("effectName", "TEXT", false, 0, null, 1));
                _columnsEffects.put("iconName", new TableInfo.Column("iconName", "TEXT", false, 0, null, 1));
                _columnsEffects.put("versionNumber", new TableInfo.Column("versionNumber", "TEXT", false, 0, null, 1));
                _columnsEffects.put("ishot", new TableInfo.Column("ishot", "INTEGER", true, 0, null, 1));
                _columnsEffects.put("musicName", new TableInfo.Column("musicName", "TEXT", false, 0, null, 1));
                _columnsEffects.put("isExist", new TableInfo.Column("isExist", "INTEGER", true, 0, null, 1));
                _columnsEffects.put("maxFaces", new TableInfo.Column("maxFaces", "INTEGER", true, 0, null, 1));
                _columnsEffects.put("downloadState", new TableInfo.Column("downloadState", "INTEGER", true, 0, null, 1));
                _columnsEffects.put("descriptions", new TableInfo.Column("descriptions", "BLOB", false, 0, null, 1));
                _columnsEffects.put("rootPath", new TableInfo.Column("rootPath", "TEXT", false, 0, null, 1));
                _columnsEffects.put("isLocal", new TableInfo.Column("isLocal", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysEffects = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesEffects = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoEffects = new TableInfo("effects", _columnsEffects, _foreignKeysEffects, _indicesEffects);
                // A mismatch returns at once, so effectSet is checked only after effects matches.
                // The message carries both the expected and the found shapes, and Room refuses to
                // open the database on an invalid result.
                final TableInfo _existingEffects = TableInfo.read(_db, "effects");
                if (!_infoEffects.equals(_existingEffects)) {
                    return new RoomOpenHelper.ValidationResult(false, "effects(com.fenvaro.hdcamera.remote.entity.EffectBean).\n"
                            + " Expected:\n" + _infoEffects + "\n"
                            + " Found:\n" + _existingEffects);
                }
                // Same check for effectSet, whose primary key is typeId at position 1.
                final HashMap<String, TableInfo.Column> _columnsEffectSet = new HashMap<String, TableInfo.Column>(6);
                _columnsEffectSet.put("typeId", new TableInfo.Column("typeId", "INTEGER", true, 1, null, 1));
                _columnsEffectSet.put("effectSetName", new TableInfo.Column("effectSetName", "TEXT", false, 0, null, 1));
                _columnsEffectSet.put("displayNameMap", new TableInfo.Column("displayNameMap", "BLOB", false, 0, null, 1));
                _columnsEffectSet.put("tabReddot", new TableInfo.Column("tabReddot", "INTEGER", true, 0, null, 1));
                _columnsEffectSet.put("iconTabName", new TableInfo.Column("iconTabName", "TEXT", false, 0, null, 1));
                _columnsEffectSet.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysEffectSet = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesEffectSet = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoEffectSet = new TableInfo("effectSet", _columnsEffectSet, _foreignKeysEffectSet, _indicesEffectSet);
                final TableInfo _existingEffectSet = TableInfo.read(_db, "effectSet");
                if (!_infoEffectSet.equals(_existingEffectSet)) {
                    return new RoomOpenHelper.ValidationResult(false, "effectSet(com.fenvaro.hdcamera.remote.entity.EffectSet).\n"
                            + " Expected:\n" + _infoEffectSet + "\n"
                            + " Found:\n" + _existingEffectSet);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "1d873e660055d8fd50727d38102af38e", "06b7c030c3d5cbdb1d7f87493f0f49ce");
        // Puts the delegate into the platform helper configuration: config.name is the database
        // file name, and the helper factory comes from the same configuration.
        final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
        _sqliteConfigBuilder.name(config.name);
        _sqliteConfigBuilder.callback(_openCallback);
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
        final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // There are no shadow (FTS) tables and no views, so both maps are empty. The tracker
        // watches the two named tables, so observers of either table are notified after writes.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "effects","effectSet");
    }

    @Override
    public void clearAllTables() {
        // A call on the main thread is rejected before any work starts.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Both DELETEs share one transaction, so either both tables are emptied or, on
            // failure, neither is.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `effects`");
            _db.execSQL("DELETE FROM `effectSet`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // A full WAL checkpoint writes the cleared pages back to the main file. The cursor is
            // closed at once because only the side effect matters.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite cannot VACUUM inside a transaction, so the file is compacted only when no
            // enclosing transaction is still open.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public EffectDao effectDao() {
        // Double-checked locking. The fast path skips the lock once the DAO exists, and the second
        // check inside the lock stops two threads that both saw null from building two instances.
        if (_effectDao != null) {
            return _effectDao;
        } else {
            synchronized(this) {
                if(_effectDao == null) {
                    _effectDao = new EffectDaoImpl(this);
                }
                return _effectDao;
            }
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // EffectDao maps to an empty list, which declares that it needs no type converters.
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(EffectDao.class, EffectDaoImpl.emptyClassList());
        return _typeConvertersMap;
    }
}
