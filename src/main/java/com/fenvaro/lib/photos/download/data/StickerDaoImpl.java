/*
 * Stores and loads downloadable item records in SQLite. The SQL text is built at run time from Row
 * descriptors, not written out per method. Each public DAO method picks one Row constant and a
 * filter column, then hands them to write, delete, one, list, live or liveOne. Every write or
 * delete call runs in a single transaction, so an item that throws rolls the whole batch back.
 * Reads select the nine common columns followed by the table's own, and readRow finds values
 * purely by that position.
 */
package com.fenvaro.lib.photos.download.data;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.item.BaseItem;
import app.item.CounterItem;
import app.item.DetailedItem;
import app.item.EditableItem;
import app.item.EditableTextItem;
import app.item.ExtendedItem;
import app.item.ExtraItem;
import app.item.StepCounterItem;
import app.item.TextRecordItem;
import app.item.TimedItem;
import app.item.ToggleCounterItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The download store's DAO over the tables that DownLoadDatabase_Impl creates. Each item class is
 * one table; its fields map onto the table's columns as the row descriptions below say (every
 * table starts with id, fileName, downloadPath, downloaded, localPath, groupName, downloadType,
 * thumbPath and versionCode, held by BaseItem's fields of those names). Single items are looked
 * up by downloadPath, lists by groupName, a sticker group by its own name (fileName).
 */
@SuppressWarnings("unchecked")
public final class StickerDaoImpl implements DownloadDao {
    /**
     * Common column names, in the order that select, write and readRow assume: 0 id, 1 fileName, 2
     * downloadPath, 3 downloaded, 4 localPath, 5 groupName, 6 downloadType, 7 thumbPath, 8
     * versionCode. Reordering this array without changing readRow and write would put values in
     * the wrong fields.
     */
    private static final String[] BASE = {"id", "fileName", "downloadPath", "downloaded", "localPath",
            "groupName", "downloadType", "thumbPath", "versionCode"};

    /**
     * How the items of one class are stored: the table, its own columns after the common ones,
     * their values for an item, and an item read back from a cursor row.
     */
    private abstract static class Row<T extends BaseItem> {
        final String table;
        /**
         * The table's own columns; values must return, and read must consume, exactly one value
         * per entry, in this order.
         */
        final String[] columns;

        Row(String table, String... columns) {
            this.table = table;
            this.columns = columns;
        }

        /**
         * Builds the item from id, downloadType and fileName, which readRow takes from cursor
         * indices 0, 6 and 1.
         */
        abstract T create(long id, String downloadType, String fileName);

        /**
         * Own-column values in columns order; write binds them after the nine common values, so
         * the first own value lands at placeholder 10.
         */
        abstract Object[] values(T item);

        /**
         * Reads the own columns starting at cursor index first, which readRow passes as
         * BASE.length (9); Sticker's isSvg, for example, comes from index 9 + 4 = 13.
         */
        abstract void read(T item, Cursor c, int first);

        /**
         * Only works on a cursor produced by select(), since every index is positional rather than
         * looked up by column name.
         */
        T readRow(Cursor c) {
            T item = create(c.getLong(0), c.getString(6), c.getString(1));
            item.setDownloadPath(c.getString(2));
            item.setDownloaded(c.getInt(3) != 0);
            item.setLocalPath(c.getString(4));
            item.setGroupName(c.getString(5));
            item.setThumbPath(c.getString(7));
            item.setVersionCode(c.getString(8));
            read(item, c, BASE.length);
            return item;
        }

        /**
         * For Sticker this yields SELECT
         * `id`,`fileName`,...,`versionCode`,`type`,`position`,`lastClickTime`,`clickCount`,`isSvg`
         * FROM `Sticker`.
         */
        String select() {
            StringBuilder sb = new StringBuilder("SELECT ");
            for (String col : BASE) sb.append('`').append(col).append("`,");
            for (String col : columns) sb.append('`').append(col).append("`,");
            // Drops the comma left after the last column.
            sb.setLength(sb.length() - 1);
            return sb.append(" FROM `").append(table).append('`').toString();
        }
    }

    /**
     * Booleans are stored as integers, so any non-zero value reads back as true, matching the 1 or
     * 0 that bind writes.
     */
    private static boolean bool(Cursor c, int i) {
        return c.getInt(i) != 0;
    }

    /**
     * Sticker rows map to TimedItem; type is read as an int, while position, lastClickTime and
     * clickCount are read as longs.
     */
    private static final Row<TimedItem> STICKER = new Row<TimedItem>("Sticker", "type", "position", "lastClickTime", "clickCount", "isSvg") {
        TimedItem create(long id, String type, String name) { return new TimedItem(id, type, name); }
        Object[] values(TimedItem i) { return new Object[]{i.getType(), i.getPosition(), i.getLastClickTime(), i.getClickCount(), i.isSvg()}; }
        void read(TimedItem i, Cursor c, int f) { i.setType(c.getInt(f)); i.setPosition(c.getLong(f + 1)); i.setLastClickTime(c.getLong(f + 2)); i.setClickCount(c.getLong(f + 3)); i.setSvg(bool(c, f + 4)); }
    };

    /**
     * The needPay column holds isEnabled() and is restored through setEnabled; this is the table
     * the task lookups and live task queries read.
     */
    private static final Row<ExtraItem> STICKER_GROUP = new Row<ExtraItem>("StickerGroup", "storeImg", "needPay", "type", "position", "bgColor", "enName", "downloadTime", "shopPosition") {
        ExtraItem create(long id, String type, String name) { return new ExtraItem(id, type, name); }
        Object[] values(ExtraItem i) { return new Object[]{i.getStoreImg(), i.isEnabled(), i.getType(), i.getPosition(), i.getBgColor(), i.getEnName(), i.getDownloadTime(), i.getShopPosition()}; }
        void read(ExtraItem i, Cursor c, int f) { i.setStoreImg(c.getString(f)); i.setEnabled(bool(c, f + 1)); i.setType(c.getInt(f + 2)); i.setPosition(c.getLong(f + 3)); i.setBgColor(c.getString(f + 4)); i.setEnName(c.getString(f + 5)); i.setDownloadTime(c.getLong(f + 6)); i.setShopPosition(c.getInt(f + 7)); }
    };

    /**
     * storeImg, needPay, freeType, bgColor and enName are written from getUrl, isFlagged, getType,
     * getColor and getAuthor, and read back through the matching setters.
     */
    private static final Row<EditableItem> FREE_GROUP = new Row<EditableItem>("FreeGroup", "storeImg", "needPay", "freeType", "position", "bgColor", "enName") {
        EditableItem create(long id, String type, String name) { return new EditableItem(id, type, name); }
        Object[] values(EditableItem i) { return new Object[]{i.getUrl(), i.isFlagged(), i.getType(), i.getPosition(), i.getColor(), i.getAuthor()}; }
        void read(EditableItem i, Cursor c, int f) { i.setUrl(c.getString(f)); i.setFlagged(bool(c, f + 1)); i.setType(c.getInt(f + 2)); i.setPosition(c.getInt(f + 3)); i.setColor(c.getString(f + 4)); i.setAuthor(c.getString(f + 5)); }
    };

    /**
     * Same column layout and field mapping as FREE_GROUP, with posterType as the type column.
     */
    private static final Row<EditableTextItem> POSTER_GROUP = new Row<EditableTextItem>("PosterGroup", "storeImg", "needPay", "posterType", "position", "bgColor", "enName") {
        EditableTextItem create(long id, String type, String name) { return new EditableTextItem(id, type, name); }
        Object[] values(EditableTextItem i) { return new Object[]{i.getUrl(), i.isFlagged(), i.getType(), i.getPosition(), i.getColor(), i.getAuthor()}; }
        void read(EditableTextItem i, Cursor c, int f) { i.setUrl(c.getString(f)); i.setFlagged(bool(c, f + 1)); i.setType(c.getInt(f + 2)); i.setPosition(c.getInt(f + 3)); i.setColor(c.getString(f + 4)); i.setAuthor(c.getString(f + 5)); }
    };

    /**
     * Same column layout and field mapping as FREE_GROUP, with splicingType as the type column.
     */
    private static final Row<TextRecordItem> SPLICING_GROUP = new Row<TextRecordItem>("SplicingGroup", "storeImg", "needPay", "splicingType", "position", "bgColor", "enName") {
        TextRecordItem create(long id, String type, String name) { return new TextRecordItem(id, type, name); }
        Object[] values(TextRecordItem i) { return new Object[]{i.getUrl(), i.isFlagged(), i.getType(), i.getPosition(), i.getColor(), i.getAuthor()}; }
        void read(TextRecordItem i, Cursor c, int f) { i.setUrl(c.getString(f)); i.setFlagged(bool(c, f + 1)); i.setType(c.getInt(f + 2)); i.setPosition(c.getInt(f + 3)); i.setColor(c.getString(f + 4)); i.setAuthor(c.getString(f + 5)); }
    };

    /**
     * Here the type column comes first and there is no storeImg; needPay carries isRunning().
     */
    private static final Row<CounterItem> FREE_STICKER = new Row<CounterItem>("FreeSticker", "freeType", "position", "needPay", "progress", "downloadState", "isHot") {
        CounterItem create(long id, String type, String name) { return new CounterItem(id, type, name); }
        Object[] values(CounterItem i) { return new Object[]{i.getType(), i.getPosition(), i.isRunning(), i.getProgress(), i.getDownloadState(), i.isHot()}; }
        void read(CounterItem i, Cursor c, int f) { i.setType(c.getInt(f)); i.setPosition(c.getInt(f + 1)); i.setRunning(bool(c, f + 2)); i.setProgress(c.getInt(f + 3)); i.setDownloadState(c.getInt(f + 4)); i.setHot(bool(c, f + 5)); }
    };

    /**
     * Same layout and mapping as FREE_STICKER, with posterType as the type column.
     */
    private static final Row<StepCounterItem> POSTER_STICKER = new Row<StepCounterItem>("PosterSticker", "posterType", "position", "needPay", "progress", "downloadState", "isHot") {
        StepCounterItem create(long id, String type, String name) { return new StepCounterItem(id, type, name); }
        Object[] values(StepCounterItem i) { return new Object[]{i.getType(), i.getPosition(), i.isRunning(), i.getProgress(), i.getDownloadState(), i.isHot()}; }
        void read(StepCounterItem i, Cursor c, int f) { i.setType(c.getInt(f)); i.setPosition(c.getInt(f + 1)); i.setRunning(bool(c, f + 2)); i.setProgress(c.getInt(f + 3)); i.setDownloadState(c.getInt(f + 4)); i.setHot(bool(c, f + 5)); }
    };

    /**
     * The FREE_STICKER layout plus isSvg, which holds isEnabled().
     */
    private static final Row<ToggleCounterItem> SPLICING_STICKER = new Row<ToggleCounterItem>("SplicingSticker", "splicingType", "position", "needPay", "progress", "downloadState", "isHot", "isSvg") {
        ToggleCounterItem create(long id, String type, String name) { return new ToggleCounterItem(id, type, name); }
        Object[] values(ToggleCounterItem i) { return new Object[]{i.getType(), i.getPosition(), i.isRunning(), i.getProgress(), i.getDownloadState(), i.isHot(), i.isEnabled()}; }
        void read(ToggleCounterItem i, Cursor c, int f) { i.setType(c.getInt(f)); i.setPosition(c.getInt(f + 1)); i.setRunning(bool(c, f + 2)); i.setProgress(c.getInt(f + 3)); i.setDownloadState(c.getInt(f + 4)); i.setHot(bool(c, f + 5)); i.setEnabled(bool(c, f + 6)); }
    };

    /**
     * needPay holds isVisible(), and cutoutGroupName is the only text column among the own
     * columns.
     */
    private static final Row<DetailedItem> CUTOUT_BACKGROUND = new Row<DetailedItem>("CutoutBackground", "cutoutBackgroundType", "position", "needPay", "progress", "downloadState", "isHot", "cutoutGroupName") {
        DetailedItem create(long id, String type, String name) { return new DetailedItem(id, type, name); }
        Object[] values(DetailedItem i) { return new Object[]{i.getType(), i.getPosition(), i.isVisible(), i.getProgress(), i.getDownloadState(), i.isHot(), i.getCutoutGroupName()}; }
        void read(DetailedItem i, Cursor c, int f) { i.setType(c.getInt(f)); i.setPosition(c.getInt(f + 1)); i.setVisible(bool(c, f + 2)); i.setProgress(c.getInt(f + 3)); i.setDownloadState(c.getInt(f + 4)); i.setHot(bool(c, f + 5)); i.setCutoutGroupName(c.getString(f + 6)); }
    };

    /**
     * The widest row: 32 own columns filled positionally from 32 values. A column added here needs
     * a value at the same position in values and a read at the same offset in read; isCutoutShow,
     * the 32nd, is written from isShown() and read from index 9 + 31 = 40.
     */
    private static final Row<ExtendedItem> CUTOUT_STENCIL = new Row<ExtendedItem>("CutoutStencil", "cutoutStencilType", "position", "needPay", "progress", "downloadState", "isHot", "cutoutGroupName", "cutoutThumbPath", "cutoutThumbHigh", "cutoutCoverPath", "cutoutBackgroundPath", "cutoutX", "cutoutY", "isCutoutTransparent", "isBackgroundColor", "cutoutBackgroundColor", "cutoutWidth", "cutoutHeight", "cutoutScale", "cutoutFilterName", "cutoutStrokePosition", "cutoutCoverLocalPath", "cutoutBackgroundLocalPath", "cutoutCoverName", "cutoutBackgroundName", "cutoutThumbName", "cutoutThumbLocalPath", "isCutoutCenter", "cutoutStrokeColorPosition", "cutoutStrokeColor", "cutoutRotate", "isCutoutShow") {
        ExtendedItem create(long id, String type, String name) { return new ExtendedItem(id, type, name); }
        Object[] values(ExtendedItem i) { return new Object[]{i.getLevel(), i.getPosition(), i.isLocked(), i.getRating(), i.getDepth(), i.isDirty(), i.getGroup(), i.getHeader(), i.getFooter(), i.getTag(), i.getPrefix(), i.getSlot(), i.getSpan(), i.isHidden(), i.isArchived(), i.getSuffix(), i.getWeight(), i.getHeight(), i.getTotal(), i.getAlias(), i.getStart(), i.getCaption(), i.getSubtitle(), i.getHint(), i.getExtra(), i.getRemark(), i.getCode(), i.isEditable(), i.getEnd(), i.getComment(), i.getExtent(), i.isShown()}; }
        void read(ExtendedItem i, Cursor c, int f) { i.setLevel(c.getInt(f)); i.setPosition(c.getInt(f + 1)); i.setLocked(bool(c, f + 2)); i.setRating(c.getInt(f + 3)); i.setDepth(c.getInt(f + 4)); i.setDirty(bool(c, f + 5)); i.setGroup(c.getString(f + 6)); i.setHeader(c.getString(f + 7)); i.setFooter(c.getString(f + 8)); i.setTag(c.getString(f + 9)); i.setPrefix(c.getString(f + 10)); i.setSlot(c.getInt(f + 11)); i.setSpan(c.getInt(f + 12)); i.setHidden(bool(c, f + 13)); i.setArchived(bool(c, f + 14)); i.setSuffix(c.getString(f + 15)); i.setWeight(c.getInt(f + 16)); i.setHeight(c.getInt(f + 17)); i.setTotal(c.getInt(f + 18)); i.setAlias(c.getString(f + 19)); i.setStart(c.getInt(f + 20)); i.setCaption(c.getString(f + 21)); i.setSubtitle(c.getString(f + 22)); i.setHint(c.getString(f + 23)); i.setExtra(c.getString(f + 24)); i.setRemark(c.getString(f + 25)); i.setCode(c.getString(f + 26)); i.setEditable(bool(c, f + 27)); i.setEnd(c.getInt(f + 28)); i.setComment(c.getString(f + 29)); i.setExtent(c.getInt(f + 30)); i.setShown(bool(c, f + 31)); }
    };

    /**
     * Supplies the transactions, compiled statements and invalidation tracker that every helper
     * below uses.
     */
    private final RoomDatabase db;

    public StickerDaoImpl(RoomDatabase db) {
        this.db = db;
    }

    /**
     * Writes the items in one transaction; a row with the same id is replaced.
     */
    private <T extends BaseItem> void write(Row<T> row, List<T> items) {
        // For Sticker this becomes INSERT OR REPLACE INTO `Sticker` (`id`,...,`isSvg`) VALUES
        // (?,...,?) with 9 + 5 = 14 placeholders; columns and marks grow in the same loops, so
        // their counts always match.
        StringBuilder sql = new StringBuilder("INSERT OR REPLACE INTO `").append(row.table).append("` (");
        StringBuilder marks = new StringBuilder();
        for (String col : BASE) {
            sql.append('`').append(col).append("`,");
            marks.append("?,");
        }
        for (String col : row.columns) {
            sql.append('`').append(col).append("`,");
            marks.append("?,");
        }
        // Trims the trailing comma from both builders.
        sql.setLength(sql.length() - 1);
        marks.setLength(marks.length() - 1);
        sql.append(") VALUES (").append(marks).append(')');
        // Room's check, run before this blocking transaction is opened.
        db.assertNotSuspendingTransaction();
        SupportSQLiteStatement stmt = null;
        db.beginTransaction();
        try {
            // Compiled once and rebound for each item, so n items run n inserts on one statement;
            // an empty list commits without writing anything.
            stmt = db.compileStatement(sql.toString());
            for (T item : items) {
                // Must follow BASE's order, since values are bound purely by position.
                Object[] base = {item.getId(), item.getFileName(), item.getDownloadPath(), item.isDownloaded(), item.getLocalPath(),
                        item.getGroupName(), item.getDownloadType(), item.getThumbPath(), item.getVersionCode()};
                Object[] own = row.values(item);
                // Placeholders are 1-based: i = 0 binds index 1 (id), and i = 9 binds the first
                // own column.
                for (int i = 0; i < base.length + own.length; i++) {
                    bind(stmt, i + 1, i < base.length ? base[i] : own[i - base.length]);
                }
                stmt.executeInsert();
            }
            // Reached only when every insert succeeded; if any throws, endTransaction below rolls
            // the whole batch back.
            db.setTransactionSuccessful();
        } finally {
            // The statement is closed before the transaction ends, and stmt is still null here
            // when compileStatement itself threw.
            closeQuietly(stmt);
            db.endTransaction();
        }
    }

    /**
     * The statement is a Closeable whose close may throw IOException; that exception is swallowed
     * so that cleanup in finally never replaces an earlier exception.
     */
    private static void closeQuietly(SupportSQLiteStatement stmt) {
        if (stmt == null) return;
        try {
            stmt.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Maps Java values to SQLite types: null to NULL, a String as text, a Boolean as 1 or 0, and
     * anything else as a Number through longValue(), so an Integer 3 binds as 3L. A value of any
     * other type throws ClassCastException.
     */
    private static void bind(SupportSQLiteStatement stmt, int index, Object value) {
        if (value == null) {
            stmt.bindNull(index);
        } else if (value instanceof String) {
            stmt.bindString(index, (String) value);
        } else if (value instanceof Boolean) {
            stmt.bindLong(index, (Boolean) value ? 1 : 0);
        } else {
            stmt.bindLong(index, ((Number) value).longValue());
        }
    }

    /**
     * Deletes by id only, in one transaction; ids with no row change nothing, and the items' other
     * fields are ignored.
     */
    private <T extends BaseItem> void delete(Row<T> row, List<T> items) {
        db.assertNotSuspendingTransaction();
        SupportSQLiteStatement stmt = null;
        db.beginTransaction();
        try {
            stmt = db.compileStatement("DELETE FROM `" + row.table + "` WHERE `id` = ?");
            for (T item : items) {
                stmt.bindLong(1, item.getId());
                stmt.executeUpdateDelete();
            }
            db.setTransactionSuccessful();
        } finally {
            closeQuietly(stmt);
            db.endTransaction();
        }
    }

    /**
     * Builds a SELECT, optionally filtered by equality on one column. query(STICKER, "groupName",
     * "g") gives select() plus WHERE `groupName` = ? ORDER BY `position`, with "g" bound at 1;
     * with where null there is no WHERE and no argument.
     */
    private static RoomSQLiteQuery query(Row<?> row, String where, Object arg) {
        String sql = row.select() + (where == null ? "" : " WHERE `" + where + "` = ?")
                + (contains(row.columns, "position") ? " ORDER BY `position`" : "");
        RoomSQLiteQuery q = RoomSQLiteQuery.acquire(sql, where == null ? 0 : 1);
        // Long args (boxed ids and the downloaded flag 1L) bind as integers; any other non-null
        // arg is cast to String.
        if (arg instanceof Long) {
            q.bindLong(1, (Long) arg);
        } else if (arg != null) {
            q.bindString(1, (String) arg);
        } else if (where != null) {
            q.bindNull(1);
        }
        return q;
    }

    private static boolean contains(String[] columns, String name) {
        for (String col : columns) {
            if (col.equals(name)) return true;
        }
        return false;
    }

    /**
     * Reads every row through readRow and closes the cursor in finally; releasing the query is
     * left to the caller, which lets live run the same query again.
     */
    private <T extends BaseItem> List<T> list(Row<T> row, RoomSQLiteQuery q) {
        Cursor c = DBUtil.query(db, q, false, null);
        try {
            List<T> result = new ArrayList<>(c.getCount());
            while (c.moveToNext()) {
                result.add(row.readRow(c));
            }
            return result;
        } finally {
            c.close();
        }
    }

    /**
     * One-shot read: acquires a query, runs it, and returns it to Room's pool even when reading
     * throws.
     */
    private <T extends BaseItem> List<T> list(Row<T> row, String where, Object arg) {
        RoomSQLiteQuery q = query(row, where, arg);
        try {
            return list(row, q);
        } finally {
            q.release();
        }
    }

    /**
     * The first row in position order, or null when nothing matches; any further matching rows are
     * ignored.
     */
    private <T extends BaseItem> T one(Row<T> row, String where, Object arg) {
        List<T> items = list(row, where, arg);
        return items.isEmpty() ? null : items.get(0);
    }

    /**
     * A list that is queried again whenever the table changes.
     */
    private <T extends BaseItem> LiveData<List<T>> live(final Row<T> row, String where, Object arg) {
        // Acquired once and reused on every rerun for as long as the LiveData exists.
        final RoomSQLiteQuery q = query(row, where, arg);
        // Watches only row.table; false means a rerun is not wrapped in a transaction.
        return db.getInvalidationTracker().createLiveData(new String[]{row.table}, false, () -> list(row, q));
    }

    /**
     * Like live, but emits the first matching row in position order, or null when no row matches.
     */
    private <T extends BaseItem> LiveData<T> liveOne(final Row<T> row, String where, Object arg) {
        final RoomSQLiteQuery q = query(row, where, arg);
        return db.getInvalidationTracker().createLiveData(new String[]{row.table}, false, () -> {
            List<T> items = list(row, q);
            return items.isEmpty() ? null : items.get(0);
        });
    }

    @Override
    public DetailedItem getConfigByKey(String key) {
        // Lookups by key match the downloadPath column.
        return one(CUTOUT_BACKGROUND, "downloadPath", key);
    }

    @Override
    public void insertConfig(DetailedItem detailedItem) {
        write(CUTOUT_BACKGROUND, Collections.singletonList(detailedItem));
    }

    @Override
    public EditableTextItem getEntryById(long id) {
        // The long id is boxed to Long, so query binds it with bindLong.
        return one(POSTER_GROUP, "id", id);
    }

    @Override
    public void insertEntries(List<EditableTextItem> entries) {
        write(POSTER_GROUP, entries);
    }

    @Override
    public void updateEntries(List<EditableTextItem> entries) {
        // Updates use the same INSERT OR REPLACE as inserts, so updating an id that isn't stored
        // yet inserts it.
        write(POSTER_GROUP, entries);
    }

    @Override
    public ToggleCounterItem getSectionByKey(String key) {
        return one(SPLICING_STICKER, "downloadPath", key);
    }

    @Override
    public ToggleCounterItem getSectionById(long id) {
        return one(SPLICING_STICKER, "id", id);
    }

    @Override
    public LiveData<List<ToggleCounterItem>> getSectionsLive(String key) {
        // Emits the rows whose groupName equals key, queried again whenever SplicingSticker
        // changes.
        return live(SPLICING_STICKER, "groupName", key);
    }

    @Override
    public LiveData<List<ToggleCounterItem>> getAllSections() {
        // With no filter it emits every row of the table.
        return live(SPLICING_STICKER, null, null);
    }

    @Override
    public void insertSections(List<ToggleCounterItem> sections) {
        write(SPLICING_STICKER, sections);
    }

    @Override
    public void insertSection(ToggleCounterItem section) {
        write(SPLICING_STICKER, Collections.singletonList(section));
    }

    @Override
    public void updateSection(ToggleCounterItem section) {
        write(SPLICING_STICKER, Collections.singletonList(section));
    }

    @Override
    public void insertPhoto(TimedItem photo) {
        write(STICKER, Collections.singletonList(photo));
    }

    @Override
    public void insertPhotos(List<TimedItem> photos) {
        write(STICKER, photos);
    }

    @Override
    public void updatePhoto(TimedItem photo) {
        write(STICKER, Collections.singletonList(photo));
    }

    @Override
    public void updatePhotos(List<TimedItem> photos) {
        write(STICKER, photos);
    }

    @Override
    public void deletePhotos(List<TimedItem> photos) {
        // Removes the photos by id.
        delete(STICKER, photos);
    }

    @Override
    public TimedItem getPhotoByKey(String key) {
        return one(STICKER, "downloadPath", key);
    }

    @Override
    public List<TimedItem> getPhotosByKey(String key) {
        // A plain list by groupName, read once on the calling thread.
        return list(STICKER, "groupName", key);
    }

    @Override
    public TimedItem getPhotoById(long id) {
        return one(STICKER, "id", id);
    }

    @Override
    public LiveData<List<TimedItem>> getPhotosLive(String key) {
        return live(STICKER, "groupName", key);
    }

    @Override
    public ExtendedItem getGroupByKey(String key) {
        return one(CUTOUT_STENCIL, "downloadPath", key);
    }

    @Override
    public void insertGroup(ExtendedItem group) {
        write(CUTOUT_STENCIL, Collections.singletonList(group));
    }

    @Override
    public void insertItem(StepCounterItem item) {
        write(POSTER_STICKER, Collections.singletonList(item));
    }

    @Override
    public void insertItems(List<StepCounterItem> items) {
        write(POSTER_STICKER, items);
    }

    @Override
    public void updateItem(StepCounterItem item) {
        write(POSTER_STICKER, Collections.singletonList(item));
    }

    @Override
    public StepCounterItem getItemByKey(String key) {
        return one(POSTER_STICKER, "downloadPath", key);
    }

    @Override
    public StepCounterItem getItemById(long id) {
        return one(POSTER_STICKER, "id", id);
    }

    @Override
    public LiveData<List<StepCounterItem>> getItemsLive(String key) {
        return live(POSTER_STICKER, "groupName", key);
    }

    @Override
    public LiveData<List<StepCounterItem>> getAllItems() {
        return live(POSTER_STICKER, null, null);
    }

    @Override
    public void insertRecord(CounterItem record) {
        write(FREE_STICKER, Collections.singletonList(record));
    }

    @Override
    public void insertRecords(List<CounterItem> records) {
        write(FREE_STICKER, records);
    }

    @Override
    public void updateRecord(CounterItem record) {
        write(FREE_STICKER, Collections.singletonList(record));
    }

    @Override
    public CounterItem getRecordByKey(String key) {
        return one(FREE_STICKER, "downloadPath", key);
    }

    @Override
    public CounterItem getRecordById(long id) {
        return one(FREE_STICKER, "id", id);
    }

    @Override
    public LiveData<List<CounterItem>> getAllRecords() {
        return live(FREE_STICKER, null, null);
    }

    @Override
    public void insertFileList(List<EditableItem> fileList) {
        write(FREE_GROUP, fileList);
    }

    @Override
    public void updateFileList(List<EditableItem> fileList) {
        write(FREE_GROUP, fileList);
    }

    @Override
    public EditableItem getFileById(long id) {
        return one(FREE_GROUP, "id", id);
    }

    @Override
    public void insertTask(ExtraItem task) {
        write(STICKER_GROUP, Collections.singletonList(task));
    }

    @Override
    public void insertTasks(List<ExtraItem> task) {
        write(STICKER_GROUP, task);
    }

    @Override
    public void updateTasks(List<ExtraItem> task) {
        write(STICKER_GROUP, task);
    }

    @Override
    public void deleteTasks(List<ExtraItem> task) {
        delete(STICKER_GROUP, task);
    }

    @Override
    public ExtraItem getTaskByKey(String key) {
        // Group lookups match fileName, the group's own name, not downloadPath.
        return one(STICKER_GROUP, "fileName", key);
    }

    /** The downloaded groups, which the editor's sticker picker lists. */
    @Override
    public LiveData<List<ExtraItem>> getAllTasks() {
        // Matches rows whose downloaded column holds 1, which bind writes for true.
        return live(STICKER_GROUP, "downloaded", 1L);
    }

    @Override
    public LiveData<List<ExtraItem>> getTasksLive() {
        return live(STICKER_GROUP, null, null);
    }

    @Override
    public LiveData<ExtraItem> getTaskLive(String id) {
        // Runs the same query as getTaskLiveByKey: both match fileName.
        return liveOne(STICKER_GROUP, "fileName", id);
    }

    @Override
    public LiveData<ExtraItem> getTaskLiveByKey(String key) {
        return liveOne(STICKER_GROUP, "fileName", key);
    }

    @Override
    public ExtraItem getTaskById(long id) {
        return one(STICKER_GROUP, "id", id);
    }

    @Override
    public void insertChunks(List<TextRecordItem> files) {
        write(SPLICING_GROUP, files);
    }

    @Override
    public void updateChunks(List<TextRecordItem> files) {
        write(SPLICING_GROUP, files);
    }

    @Override
    public TextRecordItem getChunkById(long id) {
        // One SplicingGroup row by id, or null when there is none.
        return one(SPLICING_GROUP, "id", id);
    }
}
