/*
 * Stores and loads effects and effect sets in two SQLite tables, effects and effectSet, through
 * Room. Writes use adapters and shared delete statements that the constructor builds once and
 * keeps in fields. Each write method opens a transaction, runs its statement, marks success and
 * ends the transaction in a finally block, so a thrown exception leaves the table unchanged. Reads
 * bind parameters into a pooled RoomSQLiteQuery and map cursor columns by name onto bean
 * constructors and setters. They either return the result at once or wrap the mapping in LiveData
 * that reruns when the invalidation tracker reports a change to the queried table.
 */
package com.fenvaro.hdcamera.remote.entity;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The class holds a database handle and prepared-statement holders that the constructor creates.
 * None of its methods keeps mutable state of its own, so calls share only the database and the
 * statement pools. The suppressed warnings cover the raw generic anonymous classes and the Room
 * utility calls used below.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class EffectDaoImpl implements EffectDao {
    // Database handle for every statement, transaction and LiveData in this class. Writes open and
    // end transactions on it, and reads pass it to DBUtil.query so they run against the same
    // connection pool.
    private final RoomDatabase __db;

    // Binds an EffectBean into a 14-column INSERT OR REPLACE on effects; insertEffect is its
    // caller here.
    private final EntityInsertionAdapter<EffectBean> __insertionAdapterOfEffectBean;

    // Binds an EffectSet into a 6-column INSERT OR REPLACE on effectSet; insertEffectSet is its
    // caller here.
    private final EntityInsertionAdapter<EffectSet> __insertionAdapterOfEffectSet;

    // Runs a full-row UPDATE of effects matched by id; updateEffect calls it and gets back the
    // updated-row count internally through handle.
    private final EntityDeletionOrUpdateAdapter<EffectBean> __updateAdapterOfEffectBean;

    // Holder for a reusable DELETE FROM effects statement. Callers must pair acquire with release
    // so Room can hand the compiled statement out again.
    private final SharedSQLiteStatement __preparedStmtOfClearEffects;

    // Holder for a reusable DELETE FROM effectSet statement, used by deleteAllEffectSets with the
    // same acquire and release pairing.
    private final SharedSQLiteStatement __preparedStmtOfClearEffectSet;

    // Holder for the one-parameter delete of effects rows by effectName; deleteEffectByName binds
    // the name before running it.
    private final SharedSQLiteStatement __preparedStmtOfDeleteEffectByName;

    // Creates the adapter and statement holders against the given database and stores the SQL each
    // one runs. The constructor performs no reads or writes, so it can be built before the tables
    // hold any rows.
    public EffectDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfEffectBean = new EntityInsertionAdapter<EffectBean>(__db) {
            @Override
            public String createQuery() {
                // Column order here fixes the bind positions used below, 1 to 14. nullif(?, 0)
                // turns an id of 0 into SQL NULL, so a bean whose sort index is 0 is written with
                // a NULL id instead of 0. OR REPLACE means a row that conflicts on a unique
                // constraint is deleted and this one inserted in its place.
                return "INSERT OR REPLACE INTO `effects` (`id`,`typeId`,`typeName`,`effectName`,`iconName`,`versionNumber`,`ishot`,`musicName`,`isExist`,`maxFaces`,`downloadState`,`descriptions`,`rootPath`,`isLocal`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, EffectBean value) {
                // The bean's sort index is the value written to the id column, and reads put id
                // back through setSortIndex. A sort index of 5 binds 5; a sort index of 0 becomes
                // NULL through nullif.
                statement.bindLong(1, value.getSortIndex());
                statement.bindLong(2, value.getTypeId());
                // String fields are bound as NULL when the getter returns null, because bindString
                // does not take a null value; the same pattern repeats for every nullable column
                // here.
                if (value.getTypeName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getTypeName());
                }
                if (value.getEffectName() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getEffectName());
                }
                if (value.getIconName() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getIconName());
                }
                // Position 6 is the versionNumber column, and it receives the bean's music name.
                // Reads take versionNumber back into setMusicName, so the value returns to the
                // same field.
                if (value.getMusicName() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getMusicName());
                }
                // Position 7 is ishot, written from getHot as a number. getHotEffectsLive filters
                // on ishot > 0 and sorts by it, so this value decides whether and where a bean
                // appears in that list.
                statement.bindLong(7, value.getHot());
                // Position 8 is the musicName column, and it receives the bean's file name. Reads
                // take the musicName column back into setFileName.
                if (value.getFileName() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.getFileName());
                }
                final int _tmp;
                // SQLite has no boolean type, so hasFiles is stored as 1 or 0 in isExist.
                // getExistingEffectsLive matches isExist = 1, which a true value here satisfies.
                _tmp = value.hasFiles() ? 1 : 0;
                statement.bindLong(9, _tmp);
                statement.bindLong(10, value.getMaxFaces());
                statement.bindLong(11, value.getDownloadState());
                // serializeDescriptions is called twice, once for the null check and once for the
                // bound value. The blob written is whatever the second call returns, and reads
                // hand it to restoreDescriptions.
                if (value.serializeDescriptions() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindBlob(12, value.serializeDescriptions());
                }
                // rootPath follows the same null-or-string rule as the other text columns.
                if (value.getRootPath() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, value.getRootPath());
                }
                final int _tmp_1;
                // isLocal is stored as 1 or 0. getLocalEffects and getLocalEffectsLive select
                // isLocal = 1, so a bean written with true shows up there.
                _tmp_1 = value.isLocal() ? 1 : 0;
                statement.bindLong(14, _tmp_1);
            }
        };
        this.__insertionAdapterOfEffectSet = new EntityInsertionAdapter<EffectSet>(__db) {
            @Override
            public String createQuery() {
                // Six columns bound in this order. With OR REPLACE, inserting a set that conflicts
                // with an existing row on a unique constraint replaces that row instead of
                // failing.
                return "INSERT OR REPLACE INTO `effectSet` (`typeId`,`effectSetName`,`displayNameMap`,`tabReddot`,`iconTabName`,`position`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, EffectSet value) {
                // typeId is bound from an int getter and cannot be NULL here.
                statement.bindLong(1, value.getTypeId());
                if (value.getEffectSetName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getEffectSetName());
                }
                if (value.getDisplayNameMap() == null) {
                    statement.bindNull(3);
                } else {
                    // displayNameMap is already a byte array on the bean and is stored as a blob
                    // without conversion. getEffectSetsLive and getEffectSetByName read it back
                    // with getBlob.
                    statement.bindBlob(3, value.getDisplayNameMap());
                }
                // tabReddot and position go in as plain integers; getEffectSetsLive orders its
                // list by position ascending.
                statement.bindLong(4, value.getTabReddot());
                if (value.getIconTabName() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getIconTabName());
                }
                statement.bindLong(6, value.getPosition());
            }
        };
        new EntityDeletionOrUpdateAdapter<EffectBean>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `effects` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, EffectBean value) {
                statement.bindLong(1, value.getSortIndex());
            }
        };
        new EntityDeletionOrUpdateAdapter<EffectSet>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `effectSet` SET `typeId` = ?,`effectSetName` = ?,`displayNameMap` = ?,`tabReddot` = ?,`iconTabName` = ?,`position` = ? WHERE `typeId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, EffectSet value) {
                statement.bindLong(1, value.getTypeId());
                if (value.getEffectSetName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getEffectSetName());
                }
                if (value.getDisplayNameMap() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindBlob(3, value.getDisplayNameMap());
                }
                statement.bindLong(4, value.getTabReddot());
                if (value.getIconTabName() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getIconTabName());
                }
                statement.bindLong(6, value.getPosition());
                statement.bindLong(7, value.getTypeId());
            }
        };
        // Update adapter for effects. handle binds the bean and executes the UPDATE, which changes
        // a row only if one already has the bean's id.
        this.__updateAdapterOfEffectBean = new EntityDeletionOrUpdateAdapter<EffectBean>(__db) {
            @Override
            public String createQuery() {
                // UPDATE OR ABORT: if the new values break a constraint, the statement fails and
                // throws. updateEffect then skips setTransactionSuccessful, and ending the
                // transaction discards the change.
                return "UPDATE OR ABORT `effects` SET `id` = ?,`typeId` = ?,`typeName` = ?,`effectName` = ?,`iconName` = ?,`versionNumber` = ?,`ishot` = ?,`musicName` = ?,`isExist` = ?,`maxFaces` = ?,`downloadState` = ?,`descriptions` = ?,`rootPath` = ?,`isLocal` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, EffectBean value) {
                // Bind positions 1 to 14 match the insert adapter exactly, including music name
                // into versionNumber and file name into musicName, so an update writes the same
                // layout an insert does.
                statement.bindLong(1, value.getSortIndex());
                statement.bindLong(2, value.getTypeId());
                if (value.getTypeName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getTypeName());
                }
                if (value.getEffectName() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getEffectName());
                }
                if (value.getIconName() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getIconName());
                }
                if (value.getMusicName() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getMusicName());
                }
                statement.bindLong(7, value.getHot());
                if (value.getFileName() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.getFileName());
                }
                final int _tmp;
                _tmp = value.hasFiles() ? 1 : 0;
                statement.bindLong(9, _tmp);
                statement.bindLong(10, value.getMaxFaces());
                statement.bindLong(11, value.getDownloadState());
                if (value.serializeDescriptions() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindBlob(12, value.serializeDescriptions());
                }
                if (value.getRootPath() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, value.getRootPath());
                }
                final int _tmp_1;
                _tmp_1 = value.isLocal() ? 1 : 0;
                statement.bindLong(14, _tmp_1);
                // The WHERE id parameter comes from the same getSortIndex as the SET id value, so
                // this update cannot move a row to a new id. A bean whose sort index is 7 updates
                // the row with id 7 and leaves its id at 7.
                statement.bindLong(15, value.getSortIndex());
            }
        };
        // Clears the effects table with no WHERE clause. It has no parameters, so the statement
        // can be reused without rebinding.
        this.__preparedStmtOfClearEffects = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM effects";
                return _query;
            }
        };
        // Clears the effectSet table. Rows in effects are not touched by this statement.
        this.__preparedStmtOfClearEffectSet = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM effectSet";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteEffectByName = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // One positional parameter for the name. In SQL, effectName = NULL is never true,
                // so binding a null name deletes nothing.
                final String _query = "DELETE FROM effects where effectName = ?";
                return _query;
            }
        };
    }

    // Inserts or replaces one effect row inside its own transaction. A call made while an outer
    // transaction is open joins it, and the change commits only when the outer transaction
    // commits.
    @Override
    public void insertEffect(EffectBean bean) {
        // Room's check that this blocking call is not made inside a suspending transaction. It
        // runs before beginTransaction so the check fails without opening anything.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Runs the INSERT OR REPLACE from the insertion adapter. If binding or executing
            // throws, setTransactionSuccessful is skipped.
            __insertionAdapterOfEffectBean.insert(bean);
            __db.setTransactionSuccessful();
        } finally {
            // Runs on both success and failure. Without a prior setTransactionSuccessful it rolls
            // back, so a failed insert leaves effects as it was.
            __db.endTransaction();
        }
    }

    // Inserts or replaces one effect-set row with the same transaction pattern as insertEffect. A
    // set that conflicts on a unique constraint replaces the stored one.
    @Override
    public void insertEffectSet(EffectSet effectSet) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfEffectSet.insert(effectSet);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // Deletes every row of effects in one transaction; the effectSet table is left as it is.
    @Override
    public void deleteAllEffects() {
        __db.assertNotSuspendingTransaction();
        // The statement is taken from the holder before the transaction starts and handed back in
        // the finally block. Without the release, the holder could not reuse this compiled
        // statement for the next call.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearEffects.acquire();
        __db.beginTransaction();
        try {
            // executeUpdateDelete returns the number of deleted rows, which this method drops; an
            // empty table is not an error.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Release comes after endTransaction so the statement is returned only once the
            // transaction is closed, on both the success and the exception path.
            __preparedStmtOfClearEffects.release(_stmt);
        }
    }

    // Deletes every row of effectSet in one transaction. Effects that refer to a type id keep
    // their rows.
    @Override
    public void deleteAllEffectSets() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearEffectSet.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            // Ends the transaction before returning the shared statement, as in deleteAllEffects.
            __db.endTransaction();
            __preparedStmtOfClearEffectSet.release(_stmt);
        }
    }

    // Returns LiveData of effects with a given typeId. Room runs the mapping below when the
    // LiveData becomes active and again after a write invalidates the effects table.
    @Override
    public LiveData<List<EffectBean>> getEffectsByTypeIdLive(int typeId) {
        // Orders by versionNumber descending, the column that holds each bean's music name as
        // bound on insert. The comparison follows SQLite's rules for the stored values, so text
        // values sort as text.
        final String _sql = "SELECT * FROM effects WHERE typeId = ? ORDER BY versionNumber DESC";
        // Takes a pooled query sized for one argument. The same object is reused on every
        // recompute, so it is released in finalize and not after a single run.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // typeId is bound as a long; an id with no matching rows yields an empty list, not null.
        _statement.bindLong(1, typeId);
        // The table array tells the invalidation tracker which table to watch, and false means the
        // Callable is not wrapped in a transaction.
        return __db.getInvalidationTracker().createLiveData(new String[]{"effects"}, false, new Callable<List<EffectBean>>() {
            @Override
            public List<EffectBean> call() throws Exception {
                // DBUtil.query with false and null runs the query without copying the cursor and
                // without a cancellation signal.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Column indexes are looked up by name because SELECT * does not fix the order
                    // in this code. getColumnIndexOrThrow throws if a named column is missing from
                    // the result.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "typeId");
                    final int _cursorIndexOfTypeName = CursorUtil.getColumnIndexOrThrow(_cursor, "typeName");
                    final int _cursorIndexOfEffectName = CursorUtil.getColumnIndexOrThrow(_cursor, "effectName");
                    final int _cursorIndexOfIconName = CursorUtil.getColumnIndexOrThrow(_cursor, "iconName");
                    final int _cursorIndexOfVersionNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "versionNumber");
                    final int _cursorIndexOfIshot = CursorUtil.getColumnIndexOrThrow(_cursor, "ishot");
                    final int _cursorIndexOfMusicName = CursorUtil.getColumnIndexOrThrow(_cursor, "musicName");
                    final int _cursorIndexOfIsExist = CursorUtil.getColumnIndexOrThrow(_cursor, "isExist");
                    final int _cursorIndexOfMaxFaces = CursorUtil.getColumnIndexOrThrow(_cursor, "maxFaces");
                    final int _cursorIndexOfDownloadState = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadState");
                    final int _cursorIndexOfDescriptions = CursorUtil.getColumnIndexOrThrow(_cursor, "descriptions");
                    final int _cursorIndexOfRootPath = CursorUtil.getColumnIndexOrThrow(_cursor, "rootPath");
                    final int _cursorIndexOfIsLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "isLocal");
                    // getCount sizes the list ahead of the loop, so a result of 12 rows fills a
                    // list created with capacity 12.
                    final List<EffectBean> _result = new ArrayList<EffectBean>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final EffectBean _item;
                        final int _tmpTypeId;
                        // typeId is read as an int with no null check, so a NULL in that column
                        // reads as 0.
                        _tmpTypeId = _cursor.getInt(_cursorIndexOfTypeId);
                        final String _tmpTypeName;
                        if (_cursor.isNull(_cursorIndexOfTypeName)) {
                            _tmpTypeName = null;
                        } else {
                            _tmpTypeName = _cursor.getString(_cursorIndexOfTypeName);
                        }
                        final String _tmpEffectName;
                        if (_cursor.isNull(_cursorIndexOfEffectName)) {
                            _tmpEffectName = null;
                        } else {
                            _tmpEffectName = _cursor.getString(_cursorIndexOfEffectName);
                        }
                        final String _tmpIconName;
                        if (_cursor.isNull(_cursorIndexOfIconName)) {
                            _tmpIconName = null;
                        } else {
                            _tmpIconName = _cursor.getString(_cursorIndexOfIconName);
                        }
                        final int _tmpMaxFaces;
                        _tmpMaxFaces = _cursor.getInt(_cursorIndexOfMaxFaces);
                        final String _tmpRootPath;
                        if (_cursor.isNull(_cursorIndexOfRootPath)) {
                            _tmpRootPath = null;
                        } else {
                            _tmpRootPath = _cursor.getString(_cursorIndexOfRootPath);
                        }
                        // Six fields come through the constructor; the rest are set below with
                        // setters, in the same field layout the insert adapter writes.
                        _item = new EffectBean(_tmpTypeId,_tmpTypeName,_tmpEffectName,_tmpIconName,_tmpRootPath,_tmpMaxFaces);
                        // The row's id becomes the sort index, the reverse of how the insert
                        // adapter writes it.
                        _item.setSortIndex(_cursor.getInt(_cursorIndexOfId));
                        final String _tmpMusicName;
                        // The versionNumber column is read into the music name, matching position
                        // 6 of the insert.
                        if (_cursor.isNull(_cursorIndexOfVersionNumber)) {
                            _tmpMusicName = null;
                        } else {
                            _tmpMusicName = _cursor.getString(_cursorIndexOfVersionNumber);
                        }
                        _item.setMusicName(_tmpMusicName);
                        _item.setHot(_cursor.getInt(_cursorIndexOfIshot));
                        final String _tmpFileName;
                        // The musicName column is read into the file name, matching position 8 of
                        // the insert.
                        if (_cursor.isNull(_cursorIndexOfMusicName)) {
                            _tmpFileName = null;
                        } else {
                            _tmpFileName = _cursor.getString(_cursorIndexOfMusicName);
                        }
                        _item.setFileName(_tmpFileName);
                        final boolean _tmpIsExist;
                        // Any nonzero isExist reads as true; the insert writes 1 for true, so a
                        // value from this class reads back as true.
                        _tmpIsExist = _cursor.getInt(_cursorIndexOfIsExist) != 0;
                        _item.setExist(_tmpIsExist);
                        _item.setDownloadState(_cursor.getInt(_cursorIndexOfDownloadState));
                        final byte[] _tmpDescriptions;
                        if (_cursor.isNull(_cursorIndexOfDescriptions)) {
                            _tmpDescriptions = null;
                        } else {
                            _tmpDescriptions = _cursor.getBlob(_cursorIndexOfDescriptions);
                        }
                        // The raw blob, or null when the column is NULL, is handed to
                        // restoreDescriptions, the read-side counterpart of serializeDescriptions.
                        _item.restoreDescriptions(_tmpDescriptions);
                        final boolean _tmpIsLocal;
                        // Same nonzero-is-true rule as isExist, applied to isLocal.
                        _tmpIsLocal = _cursor.getInt(_cursorIndexOfIsLocal) != 0;
                        _item.setLocal(_tmpIsLocal);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // The cursor is closed in finally so an exception during mapping does not
                    // leave it open; the query object stays for the next run.
                    _cursor.close();
                }
            }

            // Releases the pooled query when the Callable is garbage-collected, because the
            // LiveData may rerun it any number of times before that.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    // Looks up one effect by name on the calling thread. Returns the first matching row, or null
    // when there is none.
    @Override
    public EffectBean getEffectByName(String effectName) {
        final String _sql = "SELECT * FROM effects where effectName = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // A null name is bound as NULL. Since effectName = NULL matches no row, the method then
        // returns null.
        if (effectName == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, effectName);
        }
        // Unlike the LiveData queries, this runs synchronously, so the suspending-transaction
        // check is made before the cursor opens.
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "typeId");
            final int _cursorIndexOfTypeName = CursorUtil.getColumnIndexOrThrow(_cursor, "typeName");
            final int _cursorIndexOfEffectName = CursorUtil.getColumnIndexOrThrow(_cursor, "effectName");
            final int _cursorIndexOfIconName = CursorUtil.getColumnIndexOrThrow(_cursor, "iconName");
            final int _cursorIndexOfVersionNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "versionNumber");
            final int _cursorIndexOfIshot = CursorUtil.getColumnIndexOrThrow(_cursor, "ishot");
            final int _cursorIndexOfMusicName = CursorUtil.getColumnIndexOrThrow(_cursor, "musicName");
            final int _cursorIndexOfIsExist = CursorUtil.getColumnIndexOrThrow(_cursor, "isExist");
            final int _cursorIndexOfMaxFaces = CursorUtil.getColumnIndexOrThrow(_cursor, "maxFaces");
            final int _cursorIndexOfDownloadState = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadState");
            final int _cursorIndexOfDescriptions = CursorUtil.getColumnIndexOrThrow(_cursor, "descriptions");
            final int _cursorIndexOfRootPath = CursorUtil.getColumnIndexOrThrow(_cursor, "rootPath");
            final int _cursorIndexOfIsLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "isLocal");
            final EffectBean _result;
            // moveToFirst picks the first row only; if several effects share a name, later rows
            // are ignored. The order among them is not set by this query.
            if (_cursor.moveToFirst()) {
                final int _tmpTypeId;
                _tmpTypeId = _cursor.getInt(_cursorIndexOfTypeId);
                final String _tmpTypeName;
                if (_cursor.isNull(_cursorIndexOfTypeName)) {
                    _tmpTypeName = null;
                } else {
                    _tmpTypeName = _cursor.getString(_cursorIndexOfTypeName);
                }
                final String _tmpEffectName;
                if (_cursor.isNull(_cursorIndexOfEffectName)) {
                    _tmpEffectName = null;
                } else {
                    _tmpEffectName = _cursor.getString(_cursorIndexOfEffectName);
                }
                final String _tmpIconName;
                if (_cursor.isNull(_cursorIndexOfIconName)) {
                    _tmpIconName = null;
                } else {
                    _tmpIconName = _cursor.getString(_cursorIndexOfIconName);
                }
                final int _tmpMaxFaces;
                _tmpMaxFaces = _cursor.getInt(_cursorIndexOfMaxFaces);
                final String _tmpRootPath;
                if (_cursor.isNull(_cursorIndexOfRootPath)) {
                    _tmpRootPath = null;
                } else {
                    _tmpRootPath = _cursor.getString(_cursorIndexOfRootPath);
                }
                _result = new EffectBean(_tmpTypeId,_tmpTypeName,_tmpEffectName,_tmpIconName,_tmpRootPath,_tmpMaxFaces);
                _result.setSortIndex(_cursor.getInt(_cursorIndexOfId));
                final String _tmpMusicName;
                if (_cursor.isNull(_cursorIndexOfVersionNumber)) {
                    _tmpMusicName = null;
                } else {
                    _tmpMusicName = _cursor.getString(_cursorIndexOfVersionNumber);
                }
                _result.setMusicName(_tmpMusicName);
                _result.setHot(_cursor.getInt(_cursorIndexOfIshot));
                final String _tmpFileName;
                if (_cursor.isNull(_cursorIndexOfMusicName)) {
                    _tmpFileName = null;
                } else {
                    _tmpFileName = _cursor.getString(_cursorIndexOfMusicName);
                }
                _result.setFileName(_tmpFileName);
                final boolean _tmpIsExist;
                _tmpIsExist = _cursor.getInt(_cursorIndexOfIsExist) != 0;
                _result.setExist(_tmpIsExist);
                _result.setDownloadState(_cursor.getInt(_cursorIndexOfDownloadState));
                final byte[] _tmpDescriptions;
                if (_cursor.isNull(_cursorIndexOfDescriptions)) {
                    _tmpDescriptions = null;
                } else {
                    _tmpDescriptions = _cursor.getBlob(_cursorIndexOfDescriptions);
                }
                _result.restoreDescriptions(_tmpDescriptions);
                final boolean _tmpIsLocal;
                _tmpIsLocal = _cursor.getInt(_cursorIndexOfIsLocal) != 0;
                _result.setLocal(_tmpIsLocal);
            } else {
                // No matching row yields null and not an exception, so callers must check the
                // result.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            // Both cursor and pooled query are released here, since this query object is used
            // once.
            _statement.release();
        }
    }

    // Returns LiveData of every effect set, recomputed when effectSet changes.
    @Override
    public LiveData<List<EffectSet>> getEffectSetsLive() {
        // Sorted by position ascending. Sets with positions 2, 0 and 1 come back in the order 0,
        // 1, 2.
        final String _sql = "SELECT * FROM effectSet ORDER BY position ASC ";
        // No bind arguments, so the pooled query is acquired with a count of 0.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return __db.getInvalidationTracker().createLiveData(new String[]{"effectSet"}, false, new Callable<List<EffectSet>>() {
            @Override
            public List<EffectSet> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "typeId");
                    final int _cursorIndexOfEffectSetName = CursorUtil.getColumnIndexOrThrow(_cursor, "effectSetName");
                    final int _cursorIndexOfDisplayNameMap = CursorUtil.getColumnIndexOrThrow(_cursor, "displayNameMap");
                    final int _cursorIndexOfTabReddot = CursorUtil.getColumnIndexOrThrow(_cursor, "tabReddot");
                    final int _cursorIndexOfIconTabName = CursorUtil.getColumnIndexOrThrow(_cursor, "iconTabName");
                    final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
                    final List<EffectSet> _result = new ArrayList<EffectSet>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final EffectSet _item;
                        final int _tmpTypeId;
                        _tmpTypeId = _cursor.getInt(_cursorIndexOfTypeId);
                        final String _tmpEffectSetName;
                        if (_cursor.isNull(_cursorIndexOfEffectSetName)) {
                            _tmpEffectSetName = null;
                        } else {
                            _tmpEffectSetName = _cursor.getString(_cursorIndexOfEffectSetName);
                        }
                        final int _tmpTabReddot;
                        _tmpTabReddot = _cursor.getInt(_cursorIndexOfTabReddot);
                        final int _tmpPosition;
                        _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
                        // typeId, effectSetName, tabReddot and position go through the
                        // constructor; displayNameMap and iconTabName are set afterwards.
                        _item = new EffectSet(_tmpTypeId,_tmpEffectSetName,_tmpTabReddot,_tmpPosition);
                        final byte[] _tmpDisplayNameMap;
                        if (_cursor.isNull(_cursorIndexOfDisplayNameMap)) {
                            _tmpDisplayNameMap = null;
                        } else {
                            _tmpDisplayNameMap = _cursor.getBlob(_cursorIndexOfDisplayNameMap);
                        }
                        // The blob is passed to the set as stored, or null when the column is
                        // NULL.
                        _item.setDisplayNameMap(_tmpDisplayNameMap);
                        final String _tmpIconTabName;
                        if (_cursor.isNull(_cursorIndexOfIconTabName)) {
                            _tmpIconTabName = null;
                        } else {
                            _tmpIconTabName = _cursor.getString(_cursorIndexOfIconTabName);
                        }
                        _item.setIconTabName(_tmpIconTabName);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    // Synchronous lookup of one effect set by name; returns the first matching row or null.
    @Override
    public EffectSet getEffectSetByName(String effectSetName) {
        // SQLite table names are case-insensitive, so EffectSet here names the same table as
        // effectSet in the other queries.
        final String _sql = "SELECT * FROM EffectSet where effectSetName = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // A null name binds NULL, which matches no rows, so the result is null.
        if (effectSetName == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, effectSetName);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "typeId");
            final int _cursorIndexOfEffectSetName = CursorUtil.getColumnIndexOrThrow(_cursor, "effectSetName");
            final int _cursorIndexOfDisplayNameMap = CursorUtil.getColumnIndexOrThrow(_cursor, "displayNameMap");
            final int _cursorIndexOfTabReddot = CursorUtil.getColumnIndexOrThrow(_cursor, "tabReddot");
            final int _cursorIndexOfIconTabName = CursorUtil.getColumnIndexOrThrow(_cursor, "iconTabName");
            final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
            final EffectSet _result;
            // Only the first row is mapped; duplicate names beyond it are ignored.
            if (_cursor.moveToFirst()) {
                final int _tmpTypeId;
                _tmpTypeId = _cursor.getInt(_cursorIndexOfTypeId);
                final String _tmpEffectSetName;
                if (_cursor.isNull(_cursorIndexOfEffectSetName)) {
                    _tmpEffectSetName = null;
                } else {
                    _tmpEffectSetName = _cursor.getString(_cursorIndexOfEffectSetName);
                }
                final int _tmpTabReddot;
                _tmpTabReddot = _cursor.getInt(_cursorIndexOfTabReddot);
                final int _tmpPosition;
                _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
                _result = new EffectSet(_tmpTypeId,_tmpEffectSetName,_tmpTabReddot,_tmpPosition);
                final byte[] _tmpDisplayNameMap;
                if (_cursor.isNull(_cursorIndexOfDisplayNameMap)) {
                    _tmpDisplayNameMap = null;
                } else {
                    _tmpDisplayNameMap = _cursor.getBlob(_cursorIndexOfDisplayNameMap);
                }
                _result.setDisplayNameMap(_tmpDisplayNameMap);
                final String _tmpIconTabName;
                if (_cursor.isNull(_cursorIndexOfIconTabName)) {
                    _tmpIconTabName = null;
                } else {
                    _tmpIconTabName = _cursor.getString(_cursorIndexOfIconTabName);
                }
                _result.setIconTabName(_tmpIconTabName);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Deletes every effect row whose effectName equals the given name, inside one transaction.
    @Override
    public void deleteEffectByName(String effectName) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteEffectByName.acquire();
        // The parameter is bound after acquire; a null name binds NULL and removes nothing.
        if (effectName == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, effectName);
        }
        __db.beginTransaction();
        try {
            // Deleting a name with no rows is not an error; the returned count is dropped.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // The bound statement goes back to the holder only after the transaction has ended.
            __preparedStmtOfDeleteEffectByName.release(_stmt);
        }
    }

    // Returns LiveData of effects whose ishot value is above zero, recomputed when effects
    // changes.
    @Override
    public LiveData<List<EffectBean>> getHotEffectsLive() {
        // Rows with ishot 0 or below are left out, and the rest are sorted ascending. ishot values
        // 3, 0 and 1 yield the rows with 1 and then 3.
        final String _sql = "SELECT * FROM effects WHERE ishot > 0 ORDER BY ishot ASC ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return __db.getInvalidationTracker().createLiveData(new String[]{"effects"}, false, new Callable<List<EffectBean>>() {
            @Override
            public List<EffectBean> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "typeId");
                    final int _cursorIndexOfTypeName = CursorUtil.getColumnIndexOrThrow(_cursor, "typeName");
                    final int _cursorIndexOfEffectName = CursorUtil.getColumnIndexOrThrow(_cursor, "effectName");
                    final int _cursorIndexOfIconName = CursorUtil.getColumnIndexOrThrow(_cursor, "iconName");
                    final int _cursorIndexOfVersionNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "versionNumber");
                    final int _cursorIndexOfIshot = CursorUtil.getColumnIndexOrThrow(_cursor, "ishot");
                    final int _cursorIndexOfMusicName = CursorUtil.getColumnIndexOrThrow(_cursor, "musicName");
                    final int _cursorIndexOfIsExist = CursorUtil.getColumnIndexOrThrow(_cursor, "isExist");
                    final int _cursorIndexOfMaxFaces = CursorUtil.getColumnIndexOrThrow(_cursor, "maxFaces");
                    final int _cursorIndexOfDownloadState = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadState");
                    final int _cursorIndexOfDescriptions = CursorUtil.getColumnIndexOrThrow(_cursor, "descriptions");
                    final int _cursorIndexOfRootPath = CursorUtil.getColumnIndexOrThrow(_cursor, "rootPath");
                    final int _cursorIndexOfIsLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "isLocal");
                    final List<EffectBean> _result = new ArrayList<EffectBean>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final EffectBean _item;
                        final int _tmpTypeId;
                        _tmpTypeId = _cursor.getInt(_cursorIndexOfTypeId);
                        final String _tmpTypeName;
                        if (_cursor.isNull(_cursorIndexOfTypeName)) {
                            _tmpTypeName = null;
                        } else {
                            _tmpTypeName = _cursor.getString(_cursorIndexOfTypeName);
                        }
                        final String _tmpEffectName;
                        if (_cursor.isNull(_cursorIndexOfEffectName)) {
                            _tmpEffectName = null;
                        } else {
                            _tmpEffectName = _cursor.getString(_cursorIndexOfEffectName);
                        }
                        final String _tmpIconName;
                        if (_cursor.isNull(_cursorIndexOfIconName)) {
                            _tmpIconName = null;
                        } else {
                            _tmpIconName = _cursor.getString(_cursorIndexOfIconName);
                        }
                        final int _tmpMaxFaces;
                        _tmpMaxFaces = _cursor.getInt(_cursorIndexOfMaxFaces);
                        final String _tmpRootPath;
                        if (_cursor.isNull(_cursorIndexOfRootPath)) {
                            _tmpRootPath = null;
                        } else {
                            _tmpRootPath = _cursor.getString(_cursorIndexOfRootPath);
                        }
                        _item = new EffectBean(_tmpTypeId,_tmpTypeName,_tmpEffectName,_tmpIconName,_tmpRootPath,_tmpMaxFaces);
                        _item.setSortIndex(_cursor.getInt(_cursorIndexOfId));
                        final String _tmpMusicName;
                        if (_cursor.isNull(_cursorIndexOfVersionNumber)) {
                            _tmpMusicName = null;
                        } else {
                            _tmpMusicName = _cursor.getString(_cursorIndexOfVersionNumber);
                        }
                        _item.setMusicName(_tmpMusicName);
                        // ishot is read back through setHot, the field the insert adapter wrote it
                        // from.
                        _item.setHot(_cursor.getInt(_cursorIndexOfIshot));
                        final String _tmpFileName;
                        if (_cursor.isNull(_cursorIndexOfMusicName)) {
                            _tmpFileName = null;
                        } else {
                            _tmpFileName = _cursor.getString(_cursorIndexOfMusicName);
                        }
                        _item.setFileName(_tmpFileName);
                        final boolean _tmpIsExist;
                        _tmpIsExist = _cursor.getInt(_cursorIndexOfIsExist) != 0;
                        _item.setExist(_tmpIsExist);
                        _item.setDownloadState(_cursor.getInt(_cursorIndexOfDownloadState));
                        final byte[] _tmpDescriptions;
                        if (_cursor.isNull(_cursorIndexOfDescriptions)) {
                            _tmpDescriptions = null;
                        } else {
                            _tmpDescriptions = _cursor.getBlob(_cursorIndexOfDescriptions);
                        }
                        _item.restoreDescriptions(_tmpDescriptions);
                        final boolean _tmpIsLocal;
                        _tmpIsLocal = _cursor.getInt(_cursorIndexOfIsLocal) != 0;
                        _item.setLocal(_tmpIsLocal);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    // Returns LiveData of effects whose isExist column holds exactly 1, recomputed when effects
    // changes.
    @Override
    public LiveData<List<EffectBean>> getExistingEffectsLive() {
        // The filter is = 1 rather than nonzero. A row holding 2 would read as true through the !=
        // 0 mapping below but is not selected; rows written through this class hold 1 or 0.
        final String _sql = "SELECT * FROM effects WHERE isExist = 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return __db.getInvalidationTracker().createLiveData(new String[]{"effects"}, false, new Callable<List<EffectBean>>() {
            @Override
            public List<EffectBean> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "typeId");
                    final int _cursorIndexOfTypeName = CursorUtil.getColumnIndexOrThrow(_cursor, "typeName");
                    final int _cursorIndexOfEffectName = CursorUtil.getColumnIndexOrThrow(_cursor, "effectName");
                    final int _cursorIndexOfIconName = CursorUtil.getColumnIndexOrThrow(_cursor, "iconName");
                    final int _cursorIndexOfVersionNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "versionNumber");
                    final int _cursorIndexOfIshot = CursorUtil.getColumnIndexOrThrow(_cursor, "ishot");
                    final int _cursorIndexOfMusicName = CursorUtil.getColumnIndexOrThrow(_cursor, "musicName");
                    final int _cursorIndexOfIsExist = CursorUtil.getColumnIndexOrThrow(_cursor, "isExist");
                    final int _cursorIndexOfMaxFaces = CursorUtil.getColumnIndexOrThrow(_cursor, "maxFaces");
                    final int _cursorIndexOfDownloadState = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadState");
                    final int _cursorIndexOfDescriptions = CursorUtil.getColumnIndexOrThrow(_cursor, "descriptions");
                    final int _cursorIndexOfRootPath = CursorUtil.getColumnIndexOrThrow(_cursor, "rootPath");
                    final int _cursorIndexOfIsLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "isLocal");
                    final List<EffectBean> _result = new ArrayList<EffectBean>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final EffectBean _item;
                        final int _tmpTypeId;
                        _tmpTypeId = _cursor.getInt(_cursorIndexOfTypeId);
                        final String _tmpTypeName;
                        if (_cursor.isNull(_cursorIndexOfTypeName)) {
                            _tmpTypeName = null;
                        } else {
                            _tmpTypeName = _cursor.getString(_cursorIndexOfTypeName);
                        }
                        final String _tmpEffectName;
                        if (_cursor.isNull(_cursorIndexOfEffectName)) {
                            _tmpEffectName = null;
                        } else {
                            _tmpEffectName = _cursor.getString(_cursorIndexOfEffectName);
                        }
                        final String _tmpIconName;
                        if (_cursor.isNull(_cursorIndexOfIconName)) {
                            _tmpIconName = null;
                        } else {
                            _tmpIconName = _cursor.getString(_cursorIndexOfIconName);
                        }
                        final int _tmpMaxFaces;
                        _tmpMaxFaces = _cursor.getInt(_cursorIndexOfMaxFaces);
                        final String _tmpRootPath;
                        if (_cursor.isNull(_cursorIndexOfRootPath)) {
                            _tmpRootPath = null;
                        } else {
                            _tmpRootPath = _cursor.getString(_cursorIndexOfRootPath);
                        }
                        _item = new EffectBean(_tmpTypeId,_tmpTypeName,_tmpEffectName,_tmpIconName,_tmpRootPath,_tmpMaxFaces);
                        _item.setSortIndex(_cursor.getInt(_cursorIndexOfId));
                        final String _tmpMusicName;
                        if (_cursor.isNull(_cursorIndexOfVersionNumber)) {
                            _tmpMusicName = null;
                        } else {
                            _tmpMusicName = _cursor.getString(_cursorIndexOfVersionNumber);
                        }
                        _item.setMusicName(_tmpMusicName);
                        _item.setHot(_cursor.getInt(_cursorIndexOfIshot));
                        final String _tmpFileName;
                        if (_cursor.isNull(_cursorIndexOfMusicName)) {
                            _tmpFileName = null;
                        } else {
                            _tmpFileName = _cursor.getString(_cursorIndexOfMusicName);
                        }
                        _item.setFileName(_tmpFileName);
                        final boolean _tmpIsExist;
                        // Every row here passes the filter, so setExist receives true for the rows
                        // this query returns.
                        _tmpIsExist = _cursor.getInt(_cursorIndexOfIsExist) != 0;
                        _item.setExist(_tmpIsExist);
                        _item.setDownloadState(_cursor.getInt(_cursorIndexOfDownloadState));
                        final byte[] _tmpDescriptions;
                        if (_cursor.isNull(_cursorIndexOfDescriptions)) {
                            _tmpDescriptions = null;
                        } else {
                            _tmpDescriptions = _cursor.getBlob(_cursorIndexOfDescriptions);
                        }
                        _item.restoreDescriptions(_tmpDescriptions);
                        final boolean _tmpIsLocal;
                        _tmpIsLocal = _cursor.getInt(_cursorIndexOfIsLocal) != 0;
                        _item.setLocal(_tmpIsLocal);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    // Updates the effect row whose id equals the bean's sort index. A bean with no matching row
    // changes nothing and does not throw.
    @Override
    public void updateEffect(EffectBean bean) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // handle binds the bean into the UPDATE OR ABORT statement and runs it. A constraint
            // failure throws and skips setTransactionSuccessful, which rolls the update back.
            __updateAdapterOfEffectBean.handle(bean);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // Synchronous list of effects with the given type name, built on the calling thread.
    @Override
    public List<EffectBean> getEffectsByTypeName(String typeName) {
        // No ORDER BY, so the row order is whatever SQLite returns. A null type name binds NULL
        // and yields an empty list.
        final String _sql = "SELECT * FROM effects WHERE typeName = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (typeName == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, typeName);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "typeId");
            final int _cursorIndexOfTypeName = CursorUtil.getColumnIndexOrThrow(_cursor, "typeName");
            final int _cursorIndexOfEffectName = CursorUtil.getColumnIndexOrThrow(_cursor, "effectName");
            final int _cursorIndexOfIconName = CursorUtil.getColumnIndexOrThrow(_cursor, "iconName");
            final int _cursorIndexOfVersionNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "versionNumber");
            final int _cursorIndexOfIshot = CursorUtil.getColumnIndexOrThrow(_cursor, "ishot");
            final int _cursorIndexOfMusicName = CursorUtil.getColumnIndexOrThrow(_cursor, "musicName");
            final int _cursorIndexOfIsExist = CursorUtil.getColumnIndexOrThrow(_cursor, "isExist");
            final int _cursorIndexOfMaxFaces = CursorUtil.getColumnIndexOrThrow(_cursor, "maxFaces");
            final int _cursorIndexOfDownloadState = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadState");
            final int _cursorIndexOfDescriptions = CursorUtil.getColumnIndexOrThrow(_cursor, "descriptions");
            final int _cursorIndexOfRootPath = CursorUtil.getColumnIndexOrThrow(_cursor, "rootPath");
            final int _cursorIndexOfIsLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "isLocal");
            // The list starts at the cursor's row count and is returned empty, not null, when
            // nothing matches.
            final List<EffectBean> _result = new ArrayList<EffectBean>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final EffectBean _item;
                final int _tmpTypeId;
                _tmpTypeId = _cursor.getInt(_cursorIndexOfTypeId);
                final String _tmpTypeName;
                if (_cursor.isNull(_cursorIndexOfTypeName)) {
                    _tmpTypeName = null;
                } else {
                    _tmpTypeName = _cursor.getString(_cursorIndexOfTypeName);
                }
                final String _tmpEffectName;
                if (_cursor.isNull(_cursorIndexOfEffectName)) {
                    _tmpEffectName = null;
                } else {
                    _tmpEffectName = _cursor.getString(_cursorIndexOfEffectName);
                }
                final String _tmpIconName;
                if (_cursor.isNull(_cursorIndexOfIconName)) {
                    _tmpIconName = null;
                } else {
                    _tmpIconName = _cursor.getString(_cursorIndexOfIconName);
                }
                final int _tmpMaxFaces;
                _tmpMaxFaces = _cursor.getInt(_cursorIndexOfMaxFaces);
                final String _tmpRootPath;
                if (_cursor.isNull(_cursorIndexOfRootPath)) {
                    _tmpRootPath = null;
                } else {
                    _tmpRootPath = _cursor.getString(_cursorIndexOfRootPath);
                }
                _item = new EffectBean(_tmpTypeId,_tmpTypeName,_tmpEffectName,_tmpIconName,_tmpRootPath,_tmpMaxFaces);
                _item.setSortIndex(_cursor.getInt(_cursorIndexOfId));
                final String _tmpMusicName;
                if (_cursor.isNull(_cursorIndexOfVersionNumber)) {
                    _tmpMusicName = null;
                } else {
                    _tmpMusicName = _cursor.getString(_cursorIndexOfVersionNumber);
                }
                _item.setMusicName(_tmpMusicName);
                _item.setHot(_cursor.getInt(_cursorIndexOfIshot));
                final String _tmpFileName;
                if (_cursor.isNull(_cursorIndexOfMusicName)) {
                    _tmpFileName = null;
                } else {
                    _tmpFileName = _cursor.getString(_cursorIndexOfMusicName);
                }
                _item.setFileName(_tmpFileName);
                final boolean _tmpIsExist;
                _tmpIsExist = _cursor.getInt(_cursorIndexOfIsExist) != 0;
                _item.setExist(_tmpIsExist);
                _item.setDownloadState(_cursor.getInt(_cursorIndexOfDownloadState));
                final byte[] _tmpDescriptions;
                if (_cursor.isNull(_cursorIndexOfDescriptions)) {
                    _tmpDescriptions = null;
                } else {
                    _tmpDescriptions = _cursor.getBlob(_cursorIndexOfDescriptions);
                }
                _item.restoreDescriptions(_tmpDescriptions);
                final boolean _tmpIsLocal;
                _tmpIsLocal = _cursor.getInt(_cursorIndexOfIsLocal) != 0;
                _item.setLocal(_tmpIsLocal);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            // The one-shot query is returned to the pool together with closing the cursor.
            _statement.release();
        }
    }

    // LiveData of effects stored with isLocal = 1, recomputed when effects changes.
    @Override
    public LiveData<List<EffectBean>> getLocalEffectsLive() {
        // Same filter as getLocalEffects, with no ORDER BY; rows whose isLocal is 0 are excluded.
        final String _sql = "SELECT * FROM effects where isLocal = 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return __db.getInvalidationTracker().createLiveData(new String[]{"effects"}, false, new Callable<List<EffectBean>>() {
            @Override
            public List<EffectBean> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "typeId");
                    final int _cursorIndexOfTypeName = CursorUtil.getColumnIndexOrThrow(_cursor, "typeName");
                    final int _cursorIndexOfEffectName = CursorUtil.getColumnIndexOrThrow(_cursor, "effectName");
                    final int _cursorIndexOfIconName = CursorUtil.getColumnIndexOrThrow(_cursor, "iconName");
                    final int _cursorIndexOfVersionNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "versionNumber");
                    final int _cursorIndexOfIshot = CursorUtil.getColumnIndexOrThrow(_cursor, "ishot");
                    final int _cursorIndexOfMusicName = CursorUtil.getColumnIndexOrThrow(_cursor, "musicName");
                    final int _cursorIndexOfIsExist = CursorUtil.getColumnIndexOrThrow(_cursor, "isExist");
                    final int _cursorIndexOfMaxFaces = CursorUtil.getColumnIndexOrThrow(_cursor, "maxFaces");
                    final int _cursorIndexOfDownloadState = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadState");
                    final int _cursorIndexOfDescriptions = CursorUtil.getColumnIndexOrThrow(_cursor, "descriptions");
                    final int _cursorIndexOfRootPath = CursorUtil.getColumnIndexOrThrow(_cursor, "rootPath");
                    final int _cursorIndexOfIsLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "isLocal");
                    final List<EffectBean> _result = new ArrayList<EffectBean>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final EffectBean _item;
                        final int _tmpTypeId;
                        _tmpTypeId = _cursor.getInt(_cursorIndexOfTypeId);
                        final String _tmpTypeName;
                        if (_cursor.isNull(_cursorIndexOfTypeName)) {
                            _tmpTypeName = null;
                        } else {
                            _tmpTypeName = _cursor.getString(_cursorIndexOfTypeName);
                        }
                        final String _tmpEffectName;
                        if (_cursor.isNull(_cursorIndexOfEffectName)) {
                            _tmpEffectName = null;
                        } else {
                            _tmpEffectName = _cursor.getString(_cursorIndexOfEffectName);
                        }
                        final String _tmpIconName;
                        if (_cursor.isNull(_cursorIndexOfIconName)) {
                            _tmpIconName = null;
                        } else {
                            _tmpIconName = _cursor.getString(_cursorIndexOfIconName);
                        }
                        final int _tmpMaxFaces;
                        _tmpMaxFaces = _cursor.getInt(_cursorIndexOfMaxFaces);
                        final String _tmpRootPath;
                        if (_cursor.isNull(_cursorIndexOfRootPath)) {
                            _tmpRootPath = null;
                        } else {
                            _tmpRootPath = _cursor.getString(_cursorIndexOfRootPath);
                        }
                        _item = new EffectBean(_tmpTypeId,_tmpTypeName,_tmpEffectName,_tmpIconName,_tmpRootPath,_tmpMaxFaces);
                        _item.setSortIndex(_cursor.getInt(_cursorIndexOfId));
                        final String _tmpMusicName;
                        if (_cursor.isNull(_cursorIndexOfVersionNumber)) {
                            _tmpMusicName = null;
                        } else {
                            _tmpMusicName = _cursor.getString(_cursorIndexOfVersionNumber);
                        }
                        _item.setMusicName(_tmpMusicName);
                        _item.setHot(_cursor.getInt(_cursorIndexOfIshot));
                        final String _tmpFileName;
                        if (_cursor.isNull(_cursorIndexOfMusicName)) {
                            _tmpFileName = null;
                        } else {
                            _tmpFileName = _cursor.getString(_cursorIndexOfMusicName);
                        }
                        _item.setFileName(_tmpFileName);
                        final boolean _tmpIsExist;
                        _tmpIsExist = _cursor.getInt(_cursorIndexOfIsExist) != 0;
                        _item.setExist(_tmpIsExist);
                        _item.setDownloadState(_cursor.getInt(_cursorIndexOfDownloadState));
                        final byte[] _tmpDescriptions;
                        if (_cursor.isNull(_cursorIndexOfDescriptions)) {
                            _tmpDescriptions = null;
                        } else {
                            _tmpDescriptions = _cursor.getBlob(_cursorIndexOfDescriptions);
                        }
                        _item.restoreDescriptions(_tmpDescriptions);
                        final boolean _tmpIsLocal;
                        _tmpIsLocal = _cursor.getInt(_cursorIndexOfIsLocal) != 0;
                        _item.setLocal(_tmpIsLocal);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    // Synchronous counterpart of getLocalEffectsLive: runs the same SELECT once on the calling
    // thread and returns the mapped list.
    @Override
    public List<EffectBean> getLocalEffects() {
        final String _sql = "SELECT * FROM effects where isLocal = 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Checked here because the query blocks the calling thread, unlike the LiveData form,
        // which runs on Room's executor.
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "typeId");
            final int _cursorIndexOfTypeName = CursorUtil.getColumnIndexOrThrow(_cursor, "typeName");
            final int _cursorIndexOfEffectName = CursorUtil.getColumnIndexOrThrow(_cursor, "effectName");
            final int _cursorIndexOfIconName = CursorUtil.getColumnIndexOrThrow(_cursor, "iconName");
            final int _cursorIndexOfVersionNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "versionNumber");
            final int _cursorIndexOfIshot = CursorUtil.getColumnIndexOrThrow(_cursor, "ishot");
            final int _cursorIndexOfMusicName = CursorUtil.getColumnIndexOrThrow(_cursor, "musicName");
            final int _cursorIndexOfIsExist = CursorUtil.getColumnIndexOrThrow(_cursor, "isExist");
            final int _cursorIndexOfMaxFaces = CursorUtil.getColumnIndexOrThrow(_cursor, "maxFaces");
            final int _cursorIndexOfDownloadState = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadState");
            final int _cursorIndexOfDescriptions = CursorUtil.getColumnIndexOrThrow(_cursor, "descriptions");
            final int _cursorIndexOfRootPath = CursorUtil.getColumnIndexOrThrow(_cursor, "rootPath");
            final int _cursorIndexOfIsLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "isLocal");
            final List<EffectBean> _result = new ArrayList<EffectBean>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final EffectBean _item;
                final int _tmpTypeId;
                _tmpTypeId = _cursor.getInt(_cursorIndexOfTypeId);
                final String _tmpTypeName;
                if (_cursor.isNull(_cursorIndexOfTypeName)) {
                    _tmpTypeName = null;
                } else {
                    _tmpTypeName = _cursor.getString(_cursorIndexOfTypeName);
                }
                final String _tmpEffectName;
                if (_cursor.isNull(_cursorIndexOfEffectName)) {
                    _tmpEffectName = null;
                } else {
                    _tmpEffectName = _cursor.getString(_cursorIndexOfEffectName);
                }
                final String _tmpIconName;
                if (_cursor.isNull(_cursorIndexOfIconName)) {
                    _tmpIconName = null;
                } else {
                    _tmpIconName = _cursor.getString(_cursorIndexOfIconName);
                }
                final int _tmpMaxFaces;
                _tmpMaxFaces = _cursor.getInt(_cursorIndexOfMaxFaces);
                final String _tmpRootPath;
                if (_cursor.isNull(_cursorIndexOfRootPath)) {
                    _tmpRootPath = null;
                } else {
                    _tmpRootPath = _cursor.getString(_cursorIndexOfRootPath);
                }
                _item = new EffectBean(_tmpTypeId,_tmpTypeName,_tmpEffectName,_tmpIconName,_tmpRootPath,_tmpMaxFaces);
                _item.setSortIndex(_cursor.getInt(_cursorIndexOfId));
                final String _tmpMusicName;
                if (_cursor.isNull(_cursorIndexOfVersionNumber)) {
                    _tmpMusicName = null;
                } else {
                    _tmpMusicName = _cursor.getString(_cursorIndexOfVersionNumber);
                }
                _item.setMusicName(_tmpMusicName);
                _item.setHot(_cursor.getInt(_cursorIndexOfIshot));
                final String _tmpFileName;
                if (_cursor.isNull(_cursorIndexOfMusicName)) {
                    _tmpFileName = null;
                } else {
                    _tmpFileName = _cursor.getString(_cursorIndexOfMusicName);
                }
                _item.setFileName(_tmpFileName);
                final boolean _tmpIsExist;
                _tmpIsExist = _cursor.getInt(_cursorIndexOfIsExist) != 0;
                _item.setExist(_tmpIsExist);
                _item.setDownloadState(_cursor.getInt(_cursorIndexOfDownloadState));
                final byte[] _tmpDescriptions;
                if (_cursor.isNull(_cursorIndexOfDescriptions)) {
                    _tmpDescriptions = null;
                } else {
                    _tmpDescriptions = _cursor.getBlob(_cursorIndexOfDescriptions);
                }
                _item.restoreDescriptions(_tmpDescriptions);
                final boolean _tmpIsLocal;
                _tmpIsLocal = _cursor.getInt(_cursorIndexOfIsLocal) != 0;
                _item.setLocal(_tmpIsLocal);
                _result.add(_item);
            }
            // An empty table yields an empty list, never null.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Returns Collections.emptyList, a shared immutable list; calling add or remove on it throws
    // UnsupportedOperationException.
    public static List<Class<?>> emptyClassList() {
        return Collections.emptyList();
    }
}
