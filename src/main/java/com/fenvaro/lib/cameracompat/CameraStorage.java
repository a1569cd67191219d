/*
 * Saves images and registers images and videos in MediaStore, switching between two flows on
 * ANDROID_Q_OR_LATER. Without the flag, saveBitmap writes a file at a generated path, then inserts
 * a finished row carrying DATA and SIZE. With the flag, a row is inserted with IS_PENDING set, the
 * bytes go through a content file descriptor, and an update sets SIZE and clears IS_PENDING.
 * Videos use the pending flow in two steps: insertVideo creates the row, and finalizeVideo, called
 * after recording, publishes or deletes it. buildImageValues supplies the columns both image flows
 * share.
 */
package com.fenvaro.lib.cameracompat;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.location.Location;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import com.fenvaro.lib.cameracompat.util.CompatUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class CameraStorage {
    /**
     * True only above API level Q, so a device running Q itself takes the file-path branches.
     */
    public static final boolean ANDROID_Q_OR_LATER = Build.VERSION.SDK_INT > Build.VERSION_CODES.Q;
    /**
     * With the flag this is the relative name used in RELATIVE_PATH, making CAMERA_DIR
     * "DCIM/Camera"; without it, it is the absolute public DCIM path.
     */
    public static final String DCIM_DIR = ANDROID_Q_OR_LATER ?
            "DCIM" : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();
    public static final String CAMERA_DIR = DCIM_DIR + "/Camera";

    /**
     * generateFilepath uses this for every type except jpeg and png, whatever dir it was given.
     */
    public static final String RAW_DIR = DCIM_DIR + "/Camera/raw";

    static {
        // The camera directory's hash is computed but not kept.
        String.valueOf(CAMERA_DIR.toLowerCase().hashCode());
    }

    /**
     * Returns null when the insert throws, since insertMediaStore catches it, or when the resolver
     * creates no row.
     */
    public static Uri insertImageRecord(ContentResolver resolver, String title, long dateTaken, Location location,
                                        int orientation, int size, String filepath, int width, int height, String mimeType) {
        ContentValues values = buildImageValuesWithData(title, dateTaken, location, orientation,
                size, filepath, width, height, mimeType);
        return insertMediaStore(resolver, values);
    }

    /**
     * Returns the new item's Uri, or null when the path can't be made, the write fails or no row
     * is created.
     */
    public static Uri saveBitmap(ContentResolver resolver, String dir, String title,
                                 long dateTaken, Location location, int orientation,
                                 Bitmap bitmap, String mimeType) {
        if (!ANDROID_Q_OR_LATER) {
            // dir matters only on this branch; the pending branch always stores under CAMERA_DIR.
            String filepath = generateFilepath(dir, title, mimeType);
            if (filepath == null) {
                return null;
            }
            File f = new File(filepath);
            try (FileOutputStream os = new FileOutputStream(f)) {
                // "png" selects PNG; every other value, including null and "jpeg",
                // compresses as JPEG at quality 100.
                if (bitmap.compress(mimeType != null && mimeType.equalsIgnoreCase("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, os)) {
                    os.flush();
                }
            } catch (IOException e) {
                Log.e("CameraStorage", "Failed to write bitmap", e);
                return null;
            }

            // If compression failed without an IOException the record is still inserted, with the
            // file's current size.
            int size = f.exists() && f.isFile() ? (int) f.length() : 0;
            return insertImageRecord(resolver, title, dateTaken, location, orientation,
                    size, filepath, bitmap.getWidth(), bitmap.getHeight(), mimeType);
        } else {
            // The row exists, pending, before any bytes are written, so the item stays hidden from
            // other apps until the update below.
            Uri uri = insertPendingImage(resolver, CAMERA_DIR, title, dateTaken, location, orientation,
                    bitmap.getWidth(), bitmap.getHeight(), mimeType);
            if (uri != null) {

                try (ParcelFileDescriptor fileDescriptor =
                             resolver.openFileDescriptor(uri, "w", null)) {
                    // A null descriptor skips both the write and the update, and the pending row's
                    // Uri is still returned.
                    if (fileDescriptor != null) {
                        long size = 0;
                        try (FileOutputStream fos =
                                     new FileOutputStream(fileDescriptor.getFileDescriptor())) {
                            // "png" is written as PNG, like the older branch; any other type as
                            // JPEG with the date in its EXIF.
                            if ("png".equalsIgnoreCase(mimeType)) {
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                            } else {
                                ExifTools.ExifWriter exif = new ExifTools.ExifWriter();
                                exif.setDateTime(ExifTools.ExifWriter.DATE_TAG, dateTaken, TimeZone.getDefault());
                                exif.writeBitmap(bitmap, fos);
                            }
                            // Read through the channel while the stream is still open, after the
                            // image bytes have been written.
                            size = fos.getChannel().size();
                        } catch (IOException e) {
                            Log.e("CameraStorage", "Failed to write bitmap", e);
                            // Rethrown so the outer catch deletes the pending row instead of
                            // publishing it.
                            throw e;
                        }
                        ContentValues values = new ContentValues(1);
                        values.put(MediaStore.Images.Media.SIZE, size);
                        // Clearing IS_PENDING publishes the item to other apps; it runs only when
                        // the inner write succeeded.
                        values.put(MediaStore.Images.Media.IS_PENDING, 0);
                        resolver.update(uri, values, null, null);
                    }
                } catch (IOException e) {
                    Log.e("CameraStorage", "IOException by writeFile SDK_INT >= Q.");
                    // A failure to open, write or close the descriptor removes the pending row and
                    // returns null.
                    resolver.delete(uri, null, null);
                    uri = null;
                }
            }
            return uri;
        }
    }

    /**
     * Returns dir/title with .jpg for null or "jpeg" and .png for "png", or RAW_DIR/title.raw for
     * anything else. For example, ("d", "a", "png") gives "d/a.png", while ("d", "a",
     * "image/jpeg") gives RAW_DIR + "/a.raw".
     */
    public static String generateFilepath(String dir, String title, String mimeType) {
        if (dir == null) {
            dir = CAMERA_DIR;
        }
        // Directories are made only on the file-path branch, where a failed mkdirs returns null;
        // with the flag the path is built without touching the disk.
        if (!ANDROID_Q_OR_LATER) {
            File dirFile = new File(dir);
            if (!dirFile.exists()) {
                if (!dirFile.mkdirs()) {
                    Log.e("CameraStorage", "generateFilepath mkdirs(" + dir + "): fail");
                    return null;
                }
            }
        }

        String filepath;
        if (mimeType == null || mimeType.equalsIgnoreCase("jpeg")) {
            filepath = dir + "/" + title + ".jpg";
        } else if (mimeType.equalsIgnoreCase("png")) {
            filepath = dir + "/" + title + ".png";
        } else {
            filepath = RAW_DIR + "/" + title + ".raw";
        }

        return filepath;
    }

    /**
     * Uses the primary external volume. The returned row stays pending until the caller writes the
     * content and sets IS_PENDING to 0, as saveBitmap does.
     */
    public static Uri insertPendingImage(ContentResolver resolver, String relativePath, String title, long dateTaken, Location location,
                                         int orientation, int width, int height, String mimeType) {
        Uri uri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        ContentValues values = buildImageValues(title, dateTaken, location, orientation, width, height, mimeType);
        values.put(MediaStore.Images.Media.RELATIVE_PATH, relativePath);
        values.put(MediaStore.Images.Media.IS_PENDING, 1);
        return resolver.insert(uri, values);
    }

    /**
     * Returns a pending row on the primary external volume, named from the current time, to be
     * passed to finalizeVideo once recording ends.
     */
    public static Uri insertVideo(ContentResolver resolver, String relativePath, VideoProfile profile, Location location) {
        Uri uri = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        ContentValues values = new ContentValues(9);

        long current = System.currentTimeMillis();
        // The pattern gives VIDEO_, then eight date digits, an underscore and nine time digits
        // down to milliseconds, so two calls in the same millisecond get the same title.
        String title = "VIDEO_" + new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.getDefault()).format(current);
        String filename = title + ".mp4";

        values.put(MediaStore.Video.Media.TITLE, title);
        values.put(MediaStore.Video.Media.DISPLAY_NAME, filename);
        values.put(MediaStore.Video.Media.DATE_TAKEN, current);
        // DATE_TAKEN is in milliseconds and DATE_MODIFIED in seconds, hence the division.
        values.put(MediaStore.Video.Media.DATE_MODIFIED, current / 1000);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.RELATIVE_PATH, relativePath);
        // Stored as width x height text, for example "1920x1080".
        values.put(MediaStore.Video.Media.RESOLUTION, profile.getWidth() + "x" + profile.getHeight());
        if (location != null) {
            values.put(MediaStore.Video.Media.LATITUDE, location.getLatitude());
            values.put(MediaStore.Video.Media.LONGITUDE, location.getLongitude());
        }

        values.put(MediaStore.Video.Media.IS_PENDING, 1);
        return resolver.insert(uri, values);
    }

    /**
     * Builds the shared columns for an image row; a null, "jpeg" or "image/jpeg" type gets the
     * .jpg name, "png" the .png name and PNG type, everything else becomes .raw.
     */
    public static ContentValues buildImageValues(String title, long date, Location loc, int orientation,
                                                 int width, int height, String mimeType) {
        ContentValues values = new ContentValues(9);
        values.put(MediaStore.Images.Media.TITLE, title);

        String filename;
        if (mimeType == null || mimeType.equalsIgnoreCase("jpeg") || mimeType.equalsIgnoreCase("image/jpeg")) {
            filename = title + ".jpg";
        } else if (mimeType.equalsIgnoreCase("png")) {
            filename = title + ".png";
        } else {
            filename = title + ".raw";
        }
        values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);

        values.put(MediaStore.Images.Media.DATE_TAKEN, date);
        // MIME_TYPE is image/png for "png" and image/jpeg for any other mimeType.
        values.put(MediaStore.Images.Media.MIME_TYPE, "png".equalsIgnoreCase(mimeType) ? "image/png" : "image/jpeg");
        values.put(MediaStore.Images.Media.ORIENTATION, orientation);
        putDimensions(values, width, height);

        if (loc != null) {
            values.put(MediaStore.Images.Media.LATITUDE, loc.getLatitude());
            values.put(MediaStore.Images.Media.LONGITUDE, loc.getLongitude());
        }
        return values;
    }

    /**
     * Adds the absolute file path as DATA and the byte size, for rows whose file was written
     * directly; the pending flow sets SIZE later by an update instead.
     */
    public static ContentValues buildImageValuesWithData(String title, long date, Location loc, int orientation,
                                                         int size, String path, int width, int height, String mimeType) {
        ContentValues values = buildImageValues(title, date, loc, orientation, width, height, mimeType);
        values.put(MediaStore.Images.Media.DATA, path);
        values.put(MediaStore.Images.Media.SIZE, size);
        return values;
    }

    /**
     * Any Throwable from insert, not only exceptions, is logged and becomes a null Uri.
     */
    private static Uri insertMediaStore(ContentResolver resolver, ContentValues values) {
        Uri uri = null;
        try {
            // insert the image
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Throwable th) {
            Log.e("CameraStorage", "Failed to write MediaStore" + th);
        }
        return uri;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static void putDimensions(ContentValues values, int width, int height) {
        // Width and height are only written where supported.
        if (CompatUtils.SUPPORTS_DIMENSIONS) {
            values.put(MediaStore.Images.Media.WIDTH, width);
            values.put(MediaStore.Images.Media.HEIGHT, height);
        }
    }

    /**
     * Opens the video read-only to get its byte size and duration. The row is then deleted when
     * the size is 0, or published with SIZE, DURATION and IS_PENDING 0.
     */
    public static void finalizeVideo(Uri videoUri, ContentResolver resolver) {
        long size = 0;
        long duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try (ParcelFileDescriptor fileDescriptor = resolver.openFileDescriptor(videoUri, "r", null)) {
            if (fileDescriptor != null) {
                size = fileDescriptor.getStatSize();
                retriever.setDataSource(fileDescriptor.getFileDescriptor());
                // extractMetadata gives milliseconds as text. A null or bad value throws
                // NumberFormatException, an IllegalArgumentException caught below, so the row is
                // published with duration 0 if the size was already read.
                duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            }
        } catch (IOException | IllegalArgumentException e) {
            Log.e("CameraStorage", "cannot access the file");
        } finally {
            try { retriever.release(); } catch (IOException ignore) { } // release() throws IOException from API 33 on
        }

        // Size stays 0 for an empty file, a null descriptor or a failure to open it.
        if (size == 0) {
            try {
                resolver.delete(videoUri, null, null);
            } catch (Throwable ignore) {
                Log.e("CameraStorage", "Failed to delete video: " + videoUri);
            }
        } else {
            ContentValues values = new ContentValues(3);
            values.put(MediaStore.Video.Media.SIZE, size);
            values.put(MediaStore.Video.Media.DURATION, duration);
            values.put(MediaStore.Video.Media.IS_PENDING, 0);
            resolver.update(videoUri, values, null, null);
        }
    }
}
