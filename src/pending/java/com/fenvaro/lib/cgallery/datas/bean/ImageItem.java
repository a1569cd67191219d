/*
 * Represents one image from the device's MediaStore. fromCursor builds it from a query row read
 * with the projection, and toContentValues writes the same columns back. getUri, getSharableUri
 * and delete reach the image through the store's content URI or, for relocated or trashed items,
 * through the file itself. getInfoProvider gives three maps of display text, each with a title and
 * a summery entry, built from EXIF tags, stored fields and file times. getCacheKey gives Glide a
 * signature tied to the mime type, modified date and orientation.
 */
package com.fenvaro.lib.cgallery.datas.bean;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.bumptech.glide.signature.MediaStoreSignature;

import lib.common.media.gallery.GalleryStrings;
import lib.common.media.gallery.util.TimeFormatUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * An image.
 */
public class ImageItem extends MediaItem {

    /**
     * fromCursor reads columns by position, so a cursor must be queried with this array in this
     * order. Index 15, for example, must stay DATA, the file path.
     */
    public static final String[] projection = new String[]{
            Images.Media._ID,
            Images.Media.TITLE,
            Images.Media.DISPLAY_NAME,
            Images.Media.MIME_TYPE,
            Images.Media.BUCKET_ID,
            Images.Media.BUCKET_DISPLAY_NAME,
            Images.Media.DATE_TAKEN,
            Images.Media.DATE_ADDED,
            Images.Media.DATE_MODIFIED,
            Images.Media.WIDTH,
            Images.Media.HEIGHT,
            Images.Media.LATITUDE,
            Images.Media.LONGITUDE,
            MediaStore.Images.Media.ORIENTATION,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.DATA
    };

    /**
     * Logs and returns null when reading the row throws IllegalStateException or
     * CursorIndexOutOfBoundsException, or when the path is null, since new File(null) throws
     * NullPointerException. Callers must check for null.
     */
    public static ImageItem fromCursor(Cursor cursor) {
        try {
            final int mediaId = cursor.getInt(0);
            final String title = cursor.getString(1);
            final String displayName = cursor.getString(2);
            final String mimeType = cursor.getString(3);
            final String path = cursor.getString(15);
            final int bucketId = cursor.getInt(4);
            final String bucketDisplayName = cursor.getString(5);
            long dateTaken = cursor.getLong(6);
            long dateAdded = cursor.getLong(7);
            long dateModified = cursor.getLong(8);
            final File file = new File(path);
            // When the store has no capture date, the file time is used for the taken date
            // (milliseconds) and the modified date (seconds, as the store keeps it).
            if (dateTaken == 0 && file.exists()) {
                dateTaken = file.lastModified();
                // A file time of 5,500 ms gives a taken date of 5,500 and a modified date of 5.
                dateModified = dateTaken / 1000;
            }
            final int width = cursor.getInt(9);
            final int height = cursor.getInt(10);
            final double latitude = cursor.getDouble(11);
            final double longitude = cursor.getDouble(12);
            final int orientation = cursor.getInt(13);
            final int size = cursor.getInt(14);
            final ImageItem mediaItem = new ImageItem(mediaId);
            mediaItem.setTitle(title);
            mediaItem.setDisplayName(displayName);
            mediaItem.setMimeType(mimeType);
            mediaItem.setBucketId(bucketId);
            mediaItem.setBucketDisplayName(bucketDisplayName);
            mediaItem.setDateTaken(dateTaken);
            mediaItem.setDateAdded(dateAdded);
            mediaItem.setDateModified(dateModified);
            mediaItem.setWidth(width);
            mediaItem.setHeight(height);
            mediaItem.setLatitude(latitude);
            mediaItem.setLongitude(longitude);
            mediaItem.setOrientation(orientation);
            mediaItem.setSize(size);
            mediaItem.setPath(path);
            return mediaItem;
        } catch (IllegalStateException e) {
            Log.e("ImageItem", "IllegalStateException " + e.getMessage());
        } catch (CursorIndexOutOfBoundsException e) {
            Log.e("ImageItem", "CursorIndexOutOfBoundsException  " + e.getMessage());
        } catch (NullPointerException e) {
            Log.e("ImageItem", "NullPointerException " + e.getMessage());
        }

        return null;
    }

    /**
     * Filled by fromCursor from column 13, and part of the Glide signature.
     */
    private int orientation;
    private MediaStoreSignature signature;

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public ImageItem(int mediaId) {
        super(mediaId);
    }

    /**
     * Writes back every column of the projection under its MediaStore name.
     */
    @Override
    public ContentValues toContentValues() {
        final ContentValues vals = new ContentValues();
        vals.put(Images.Media._ID, getMediaId());
        vals.put(Images.Media.TITLE, getTitle());
        vals.put(Images.Media.DISPLAY_NAME, getDisplayName());
        vals.put(Images.Media.MIME_TYPE, getMimeType());
        // A bucket id of zero is left out.
        if (Math.abs(getBucketId()) > 0) {
            vals.put(Images.Media.BUCKET_ID, getBucketId());
        } else {
            vals.remove(Images.Media.BUCKET_ID);
        }
        vals.put(Images.Media.BUCKET_DISPLAY_NAME, getBucketDisplayName());
        vals.put(Images.Media.DATE_TAKEN, getDateTaken());
        vals.put(Images.Media.DATE_ADDED, getDateAdded());
        vals.put(Images.Media.DATE_MODIFIED, getDateModified());
        vals.put(Images.Media.WIDTH, getWidth());
        vals.put(Images.Media.HEIGHT, getHeight());
        vals.put(Images.Media.LATITUDE, getLatitude());
        vals.put(Images.Media.LONGITUDE, getLongitude());
        vals.put(Images.Media.ORIENTATION, getOrientation());
        vals.put(Images.Media.SIZE, getSize());
        vals.put(Images.Media.DATA, getPath());
        return vals;
    }

    @Override
    public MediaStoreSignature getCacheKey() {
        if (signature != null) {
            signature = null;
        }
        // A fresh signature on each call means that any change in mime type, modified date or
        // orientation gives a new key, so Glide does not reuse an older cached image.
        signature = new MediaStoreSignature(getMimeType(), getDateModified(), getOrientation());
        return signature;
    }

    @Override
    public InfoProvider getInfoProvider() {
        // Each method builds a new map with text under title and summery. On an IOException or a
        // missing file the map comes back empty.
        return new InfoProvider() {

            @Override
            public Map<String, Object> getDeviceInfo(Context context) {
                Map<String, Object> deviceInfo = new HashMap<>();
                String path;
                // The relocated file is tried first, then the trash copy, then the stored path.
                // getDateInfo checks the trash first instead.
                try {
                    if (isRelocated()) {
                        path = getRelocatedPath();
                    } else if (isInTrash()) {
                        path = getTrashPath();
                    } else {
                        path = getPath();
                    }
                    ExifInterface exif = new ExifInterface(path);
                    String value = exif.getAttribute(ExifInterface.TAG_MAKE);
                    String title = exif.getAttribute(ExifInterface.TAG_MODEL);
                    // Make and model are joined by two spaces. With only a model the title starts
                    // with those spaces, and with neither the noDeviceInfo string is used.
                    StringBuilder titleBuilder = new StringBuilder();
                    if (value != null && !value.equals("")) {
                        titleBuilder.append(value);
                    }
                    if (title != null && !title.equals("")) {
                        titleBuilder.append("  ").append(title);
                    }
                    if (titleBuilder.length() <= 0) {
                        titleBuilder.append(context.getString(GalleryStrings.noDeviceInfo));
                    }
                    StringBuilder subTitle = new StringBuilder();
                    value = exif.getAttribute(ExifInterface.TAG_F_NUMBER);
                    if (value != null && !value.equals("")) {
                        subTitle.append("f/").append(value).append("  ");
                    }

                    // Always appended, so with no focal length tag it reads 0.0mm.
                    double focalLength = exif.getAttributeDouble(ExifInterface.TAG_FOCAL_LENGTH, 0.0);
                    subTitle.append(focalLength).append("mm").append("  ");
                    value = exif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME);
                    if (value != null && !value.equals("")) {
                        subTitle.append(value).append("s").append("  ");
                    }

                    value = exif.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS);
                    if (value != null && !value.equals("")) {
                        subTitle.append("ISO").append(value);
                    }
                    // Both entries are put only after every EXIF read has succeeded, so an
                    // IOException from ExifInterface leaves the map empty. The subtitle builder
                    // itself is stored, while getPhotoInfo stores a String.
                    deviceInfo.put("title", titleBuilder.toString());
                    deviceInfo.put("summery", subTitle);
                } catch (IOException e) {
                    Log.e("ImageItem", "getDeviceInfo path = " + getPath() + " AlbumId = " + getBucketId());
                }
                return deviceInfo;
            }

            @Override
            public Map<String, Object> getPhotoInfo() {
                Map<String, Object> photoInfo = new HashMap<>();
                String path;
                try {
                    if (isRelocated()) {
                        path = getRelocatedPath();
                    } else if (isInTrash()) {
                        path = getTrashPath();
                    } else {
                        path = getPath();
                    }
                    StringBuilder subTitle = new StringBuilder();
                    // Only the display text is shortened; the real path is still used for EXIF
                    // below.
                    String displayPath = path.replace("/storage/emulated/0", "/sdcard");

                    String resolution;
                    // Stored dimensions are preferred. EXIF width and length are read only when
                    // either stored value is zero.
                    if (getWidth() != 0 && getHeight() != 0) {
                        resolution = getWidth() + " x " + getHeight();
                    } else {
                        ExifInterface exif = new ExifInterface(path);
                        resolution = exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH) + " x " + exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
                    }
                    subTitle.append(resolution).append("  ");

                    // Integer division drops leftover bytes, so 1,500 bytes shows as 1k.
                    long kb = getSize() / 1024;
                    if (kb < 1024) {
                        subTitle.append(kb).append("k");
                    } else {
                        // Whole megabytes come from integer division and the rest is rounded to
                        // hundredths. 2560 KB gives 2 + round(512 / 1024 * 100) / 100 = 2.5, shown
                        // as 2.5m.
                        subTitle.append((float) (kb / 1024) + Math.round((float) (kb % 1024) / 1024.0F * 100.0F) / 100.0F).append("m");
                    }
                    photoInfo.put("title", displayPath);
                    photoInfo.put("summery", subTitle.toString());
                } catch (IOException e) {
                    Log.e("ImageItem", "getPhotoInfo path = " + getPath() + " AlbumId = " + getBucketId());
                }
                return photoInfo;
            }

            @Override
            public Map<String, Object> getDateInfo() {
                Map<String, Object> fileInfo = new HashMap<>();
                String path;
                if (isInTrash()) {
                    path = getTrashPath();
                } else if (isRelocated()) {
                    path = getRelocatedPath();
                } else {
                    path = getPath();
                }
                // Date and time come from the file's own modification time, not the stored taken
                // date. A missing file gives an empty map.
                File file = new File(path);
                if (file.exists()) {
                    String title = TimeFormatUtils.formatDate(file.lastModified());
                    String subTitle = TimeFormatUtils.formatTime(file.lastModified());
                    fileInfo.put("title", title);
                    fileInfo.put("summery", subTitle);
                }
                return fileInfo;
            }
        };
    }

    @Override
    public ImageItem clone() {
        return new ImageItem(this);
    }

    @Override
    public Uri getContentUri() {
        return Images.Media.EXTERNAL_CONTENT_URI;
    }


    @Override
    public void delete(ContentResolver resolver) {
        // Stays -1 only if delete threw, because a completed delete returns a row count of zero or
        // more.
        int deleted = -1;
        final Uri contentUri = Images.Media.EXTERNAL_CONTENT_URI;
        try {
            deleted = resolver.delete(contentUri,
                    Images.Media._ID + "=?", new String[]{String.valueOf(getMediaId())});
        } catch (Exception ex) {
            Log.e("ImageItem", "An unknown exception occurred while deleting the image.");
            Log.e("ImageItem", String.valueOf(ex.getMessage()));
        }
        if (deleted == -1) {
            Log.e("ImageItem", "RemoteException 2 delete : " + getPath());
        }
        // The file on disk is deleted whether or not the store delete succeeded.
        final File image = new File(getPath());
        if (image.exists()) {
            if (!image.delete()) {
                Log.e("ImageItem", "File.delete failed : " + getPath());
            }
        }
    }

    @Override
    public Uri getUri() {
        if (isRelocated() || isInTrash()) {
            String path;
            if (isRelocated()) {
                path = getRelocatedPath();
            } else {
                path = getTrashPath();
            }
            return Uri.fromFile(new File(path));
        }
        return Uri.withAppendedPath(Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(getMediaId()));
    }

    @Override
    public Uri getSharableUri(Context context) {
        if (isRelocated() || isInTrash()) {
            String path;
            if (isRelocated()) {
                path = getRelocatedPath();
            } else {
                path = getTrashPath();
            }
            File file = new File(path);
            // The authority is the package name plus .fileprovider. FileProvider throws
            // IllegalArgumentException when the file lies outside the paths configured for that
            // provider.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.withAppendedPath(Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(getMediaId()));
    }

    /**
     * Copies the orientation on top of the MediaItem fields copied by the base constructor.
     */
    public ImageItem(ImageItem item) {
        super(item);
        orientation = item.orientation;
    }

    public ImageItem(Parcel in) {
        super(in);
    }

    /**
     * Typed as a creator of MediaItem, but every object and array it makes is an ImageItem.
     */
    public static final Parcelable.Creator<MediaItem> CREATOR = new Parcelable.Creator<MediaItem>() {
        public MediaItem createFromParcel(Parcel in) {
            return new ImageItem(in);
        }

        public MediaItem[] newArray(int size) {
            return (new ImageItem[size]);
        }
    };
}
