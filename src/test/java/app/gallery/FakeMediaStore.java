/*
 * Backs MediaStore's image and video collections in Robolectric tests with an in-memory SQLite
 * database, picking one of two tables with the same columns from each content URI's path. Inserts
 * derive the file path and bucket columns. Ordinary queries hide trashed rows, while updates and
 * deletes reach trashed and untrashed rows alike. An update that gives one item a display name
 * without _data also renames its file, and deletes remove files before their rows. Every insert,
 * update and delete ends in notifyChange, so observers hear of each change under the volume URI
 * and under "external".
 */
package app.gallery;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

/**
 * Test helper: the device's MediaStore for Robolectric, one SQLite table per collection
 * (content://media/external/images/media and .../video/media). Rows point at real files; like
 * MediaStore it fills _data and the bucket from RELATIVE_PATH, hides trashed rows unless a query
 * asks for them, renames the file with a new display name, deletes the file with its row and tells
 * observers of every change.
 */
public class FakeMediaStore extends ContentProvider {
    /**
     * Both tables share this schema. is_trashed and is_pending default to 0, so a freshly inserted
     * row is visible to ordinary queries. date_expires is stored as given, which is in seconds in
     * the tests that set it.
     */
    private static final String COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, _display_name TEXT,"
            + " mime_type TEXT, bucket_id INTEGER, bucket_display_name TEXT, datetaken INTEGER, date_added INTEGER,"
            + " date_modified INTEGER, width INTEGER, height INTEGER, orientation INTEGER, _size INTEGER, _data TEXT,"
            + " relative_path TEXT, duration INTEGER, resolution TEXT, latitude REAL, longitude REAL,"
            + " is_trashed INTEGER DEFAULT 0, date_expires INTEGER, is_pending INTEGER DEFAULT 0";
    /**
     * Created in onCreate and held only by this provider instance, so each registration starts
     * with empty tables.
     */
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // create(null) opens an in-memory database with no cursor factory, so nothing is written
        // to disk.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (" + COLUMNS + ")");
        db.execSQL("CREATE TABLE video (" + COLUMNS + ")");
        return true;
    }

    /** Adds a row for an existing file, the way the media scanner would. */
    public static Uri add(ContentResolver resolver, File file, long dateTaken) {
        ContentValues values = new ContentValues();
        // The collection is chosen by suffix alone: a name ending in .mp4 goes to video as
        // video/mp4, and any other file goes to images as image/jpeg.
        boolean video = file.getName().endsWith(".mp4");
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, video ? "video/mp4" : "image/jpeg");
        values.put(MediaStore.MediaColumns.DATE_TAKEN, dateTaken);
        // date_modified is kept in seconds and date_taken in milliseconds, so T0 =
        // 1_700_000_000_000 stores 1_700_000_000 here.
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, dateTaken / 1000);
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        if (!video) {
            // the scanner reads the image's size
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // Reads only the image header, filling outWidth and outHeight without allocating
            // pixels. Videos get no width or height.
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), bounds);
            values.put(MediaStore.MediaColumns.WIDTH, bounds.outWidth);
            values.put(MediaStore.MediaColumns.HEIGHT, bounds.outHeight);
        }
        // Goes through the resolver rather than the database, so insert adds the bucket columns
        // and notifies observers as for any other insert.
        return resolver.insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().contains("video") ? "video" : "images";
    }

    /**
     * A URI names one row when its last segment is all digits: .../images/media/7 is an item,
     * while .../images/media is the collection.
     */
    private static boolean isItem(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+");
    }

    /**
     * The caller's selection is parenthesised and ANDed with the trash filter. For an item URI,
     * its _id replaces that filter, so the row is reached whether trashed or not. For example,
     * "mime_type = ?" on .../media/7 becomes "(mime_type = ?) AND _id = 7".
     */
    private static String where(Uri uri, String selection, boolean trashed) {
        String w = trashed ? "is_trashed = 1" : "is_trashed = 0";
        if (isItem(uri)) w = "_id = " + ContentUris.parseId(uri);
        return selection == null ? w : "(" + selection + ") AND " + w;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // as from Android 10 on, thumbnails are made when asked for: the old thumbnail tables list none
        if (uri.getPathSegments().contains("thumbnails")) return new MatrixCursor(projection);
        // The classic query never returns trashed rows of a collection.
        return db.query(table(uri), projection, where(uri, selection, false), args, null, null, sortOrder);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, Bundle queryArgs, CancellationSignal signal) {
        // A null Bundle or a thumbnails URI falls back to the classic query, with no selection and
        // no sort.
        if (queryArgs == null || uri.getPathSegments().contains("thumbnails")) return query(uri, projection, null, null, null);
        // Only MATCH_ONLY switches to trashed rows. Any other value, or an absent key, keeps the
        // untrashed ones.
        boolean trashed = queryArgs.getInt(MediaStore.QUERY_ARG_MATCH_TRASHED) == MediaStore.MATCH_ONLY;
        // Selection and its arguments come from the Bundle's SQL keys, and no sort order is
        // passed.
        return db.query(table(uri), projection, where(uri, queryArgs.getString(ContentResolver.QUERY_ARG_SQL_SELECTION), trashed),
                queryArgs.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS), null, null, null);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Works on a copy, so the caller's ContentValues stay as passed.
        ContentValues v = new ContentValues(values);
        String relative = v.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
        // An explicit _data is kept. Otherwise RELATIVE_PATH "DCIM/Camera/" with display name
        // "a.jpg" becomes the external storage directory followed by DCIM/Camera/a.jpg. One of the
        // two must be present, because the parent of _data is read next.
        if (!v.containsKey(MediaStore.MediaColumns.DATA) && relative != null) {
            File dir = new File(Environment.getExternalStorageDirectory(), relative);
            v.put(MediaStore.MediaColumns.DATA, new File(dir, v.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)).getPath());
        }
        File parent = new File(v.getAsString(MediaStore.MediaColumns.DATA)).getParentFile();
        // The bucket id is the hash of the lower-cased folder path, so folders differing only in
        // letter case share one. The bucket name is the folder's last component, such as Camera.
        v.put(MediaStore.MediaColumns.BUCKET_ID, parent.getPath().toLowerCase(Locale.ROOT).hashCode());
        v.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, parent.getName());
        long id = db.insert(table(uri), null, v);
        // The row already exists when observers are told, so a query they make finds it.
        notifyChange(uri);
        // The collection URI with the new row id appended, e.g. .../images/media/3.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        String name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        // Renaming applies only to an item URI carrying a display name and no _data. A caller that
        // sets _data itself moves no file.
        if (name != null && !values.containsKey(MediaStore.MediaColumns.DATA) && isItem(uri)) {
            // like MediaProvider, a new display name renames the item's file
            try (Cursor c = db.query(table(uri), new String[]{"_data"}, "_id = ?",
                    new String[]{String.valueOf(ContentUris.parseId(uri))}, null, null, null)) {
                if (c.moveToFirst()) {
                    // The new name stays in the same folder, so bucket_id and bucket_display_name
                    // remain right without being recomputed.
                    File file = new File(c.getString(0)), renamed = new File(file.getParentFile(), name);
                    file.renameTo(renamed);
                    // Copies before adding _data so the caller's values are untouched. If no row
                    // matches, the update goes on with the values as given.
                    values = new ContentValues(values);
                    values.put(MediaStore.MediaColumns.DATA, renamed.getPath());
                }
            }
        }
        // ORing both trash filters lets an update reach trashed rows too, which is how setting
        // is_trashed back to 0 restores a row. With no selection on a collection URI, the clause
        // is "is_trashed = 0 OR (is_trashed = 1)".
        int n = db.update(table(uri), values, where(uri, selection, false) + " OR (" + where(uri, selection, true) + ")", args);
        notifyChange(uri);
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Uses the same both-states clause as update, so trashed rows are deleted too.
        String w = where(uri, selection, false) + " OR (" + where(uri, selection, true) + ")";
        // Paths are read before the rows go, since afterwards nothing records where the files
        // were.
        try (Cursor c = db.query(table(uri), new String[]{"_data"}, w, args, null, null, null)) {
            while (c.moveToNext()) new File(c.getString(0)).delete();
        }
        int n = db.delete(table(uri), w, args);
        notifyChange(uri);
        return n;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Only item URIs can be opened, and the path comes from the row's _data.
        try (Cursor c = db.query(table(uri), new String[]{"_data"}, "_id = " + ContentUris.parseId(uri), null, null, null, null)) {
            if (!c.moveToFirst()) throw new FileNotFoundException(uri.toString());
            File file = new File(c.getString(0));
            // Missing folders are made, so a row inserted by RELATIVE_PATH can be written before
            // its file exists. Any mode other than "r" also creates the file if absent.
            file.getParentFile().mkdirs();
            if (!mode.equals("r")) file.createNewFile();
            // as on the device, "w" writes over the file without truncating it
            return ParcelFileDescriptor.open(file, mode.equals("w")
                    ? ParcelFileDescriptor.MODE_WRITE_ONLY : ParcelFileDescriptor.parseMode(mode));
        } catch (IOException e) {
            // openFile may only throw FileNotFoundException, so an IOException from createNewFile
            // is rethrown as one with the same message.
            throw new FileNotFoundException(e.getMessage());
        }
    }

    @Override
    public String getType(Uri uri) {
        // Reports no MIME type for any URI.
        return null;
    }

    /** Like MediaProvider, a change on a volume (external_primary) is told under "external" too. */
    private void notifyChange(Uri uri) {
        // The URI as passed is always notified. A second notification follows only when its first
        // segment names another volume.
        getContext().getContentResolver().notifyChange(uri, null);
        String volume = uri.getPathSegments().get(0);
        if (!volume.equals(MediaStore.VOLUME_EXTERNAL)) {
            getContext().getContentResolver().notifyChange(Uri.parse(uri.toString()
                    .replaceFirst("/" + volume + "/", "/" + MediaStore.VOLUME_EXTERNAL + "/")), null);
        }
    }
}
