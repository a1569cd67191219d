/*
 * Video kind of MediaItem that builds itself from a media store cursor and converts back to
 * ContentValues. It also supplies the URIs, Glide cache key and info maps the gallery uses.
 * fromCursor reads columns by position in PROJECTION order and, when the store reports no
 * duration, probes the file with MediaMetadataRetriever. URI and info methods pick the private,
 * trash or original path from MediaItem's flags, while delete removes the store row and the file
 * at path. The two extra fields, duration and resolution, follow MediaItem's fields in the parcel
 * and are copied by the clone constructor.
 */
package com.fenvaro.lib.cgallery.datas.bean;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.bumptech.glide.signature.MediaStoreSignature;

import app.core.lib.gallery.util.TimeFormatter;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class VideoItem extends MediaItem {
    /**
     * Column order is a contract with fromCursor, which reads by index: _ID is 0, DURATION 14,
     * SIZE 15 and DATA 16, so inserting or reordering a column here shifts every read.
     */
    public static final String[] PROJECTION = new String[]{
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.BUCKET_ID,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.DATE_TAKEN,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.DATE_MODIFIED,
            MediaStore.Video.Media.WIDTH,
            MediaStore.Video.Media.HEIGHT,
            MediaStore.Video.Media.RESOLUTION,
            MediaStore.Video.Media.LATITUDE,
            MediaStore.Video.Media.LONGITUDE,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DATA,
    };

    /**
     * Declared with MediaItem as its type parameter, but each call builds a VideoItem or a
     * VideoItem array.
     */
    public static final Parcelable.Creator<MediaItem> CREATOR = new Parcelable.Creator<MediaItem>() {

        @Override
        public MediaItem createFromParcel(Parcel source) {
            return new VideoItem(source);
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new VideoItem[size];
        }
    };

    /**
     * Milliseconds, taken from the store or from the file's own metadata.
     */
    private long duration;// 视频时长
    private String resolution;// 分辨率

    private MediaStoreSignature cacheKey;

    public VideoItem(int mediaId) {
        super(mediaId);
    }

    protected VideoItem(VideoItem item) {
        super(item);
        this.duration = item.duration;
        this.resolution = item.resolution;
    }

    VideoItem(Parcel dest) {
        super(dest);
        this.duration = dest.readLong();
        this.resolution = dest.readString();
    }

    @Override
    public MediaStoreSignature getCacheKey() {
        if (null != cacheKey) {
            cacheKey = null;
        }
        // Builds a new signature on each call from the mime type and modifiedDate with orientation
        // 0, so the Glide cache key changes whenever modifiedDate changes.
        cacheKey = new MediaStoreSignature(getMimeType(), getModifiedDate(), 0);
        return cacheKey;
    }

    @Override
    public InfoProvider getInfoProvider() {
        return new InfoProvider() {
            @Override
            public Map<String, Object> getSummaryInfo() {
                Map<String, Object> videoInfoMap = new HashMap<>();
                String path;
                // Checks private before trash, as deleteFile does; getDateInfo below checks trash
                // first.
                if (isInPrivate()) {
                    path = getPrivatePath();
                } else if (isInTrash()) {
                    path = getTrashPath();
                } else {
                    path = getPath();
                }
                // 替换path的前缀，截取更少字符
                String displayPath = path.replace("/storage/emulated/0", "/sdcard");
                StringBuilder sb = new StringBuilder();

                StringBuilder stringBuilder = new StringBuilder();
                // Works in whole seconds. For example, 90 s gives "1m30" and 3725 s gives "1h2m5",
                // with no unit after the seconds once minutes are shown.
                int duration = (int) (getDuration() / 1000);
                if (duration < 60) {
                    stringBuilder.append(duration).append("s");
                } else if (duration / 60 < 60) {
                    stringBuilder.append(duration / 60).append("m").append(duration % 60);
                } else {
                    stringBuilder.append(duration / 60 / 60).append("h").append((duration / 60) % 60).append("m").append(duration % 60);
                }
                sb.append(stringBuilder.toString()).append("  ");

                // Size in KiB. Below 1024 it prints with k, otherwise as megabytes with two
                // decimals. For example, 3,500,000 bytes is 3417 KiB and prints 3.34m, which is 3
                // plus 345/1024 rounded to 0.34.
                long size = getSize() / 1024;
                if (size < 1024) {
                    sb.append(size).append("k");
                } else {
                    sb.append((float) (size / 1024) + Math.round((size % 1024) / 1024F * 100) / 100F).append("m");
                }

                videoInfoMap.put("title", displayPath);
                // The key is spelled "summery", the same as in getDateInfo, so readers of either
                // map must use that spelling.
                videoInfoMap.put("summery", sb.toString());
                return videoInfoMap;
            }


            @Override
            public Map<String, Object> getDateInfo() {
                Map<String, Object> videoDateMap = new HashMap<>();
                String path;
                if (isInTrash()) {
                    path = getTrashPath();
                } else if (isInPrivate()) {
                    path = getPrivatePath();
                } else {
                    path = getPath();
                }
                File file = new File(path);
                // Dates come from the file's own last-modified time rather than the store; if the
                // file is missing, the map comes back empty.
                if (file.exists()) {
                    videoDateMap.put("title", TimeFormatter.formatDate(file.lastModified()));

                    videoDateMap.put("summery", TimeFormatter.formatTime(file.lastModified()));
                }
                return videoDateMap;
            }

            @Override
            public Map<String, Object> getDetailInfo(Context view) {
                // Returns null instead of a map, so callers must handle a missing detail map for
                // videos.
                return null;
            }
        };
    }

    @Override
    public VideoItem clone() {
        return new VideoItem(this);
    }

    public long getDuration() {
        return duration;
    }

    public String getResolution() {
        return resolution;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    @Override
    public Uri getContentUri() {
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    public void delete(ContentResolver resolver) {
        // The store row is removed by _ID; any exception becomes -1 and is only logged, and the
        // file is deleted afterwards whatever the store result was.
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        int r;
        try {
            r = resolver.delete(uri, MediaStore.Video.Media._ID + "=?", new String[]{String.valueOf(getMediaId())});
        } catch (Exception e) {
            r = -1;
            Log.e("VideoItem", "An unknown exception occurred while deleting the video.");
            Log.e("VideoItem", String.valueOf(e.getMessage()));
        }
        if (r == -1) {
            Log.e("VideoItem", "RemoteException 2 delete : " + getPath());
        }
        // Only the original path is deleted here, not trashPath or privatePath, unlike
        // MediaItem.deleteFile, which chooses by the flags.
        File file = new File(getPath());
        if (file.exists()) {
            boolean b = file.delete();
            if (!b) {
                Log.e("VideoItem", "File.delete failed : " + getPath());
            }
        }
    }

    public static VideoItem fromCursor(Cursor cursor) {

        long duration;
        String path, title, displayName, mimeType, bucketDisplayName, resolution;
        int bucketId, width, height;
        double latitude, longitude;
        long dateTaken, dateAdded, date_modified, rawDuration;
        // Returns null when the cursor throws IllegalStateException or
        // CursorIndexOutOfBoundsException, for example when it is not on a row, so callers must
        // check for null.
        try {
            int id = cursor.getInt(0);
            path = cursor.getString(16);
            title = cursor.getString(1);
            displayName = cursor.getString(2);
            mimeType = cursor.getString(3);
            bucketId = cursor.getInt(4);
            bucketDisplayName = cursor.getString(5);
            dateTaken = cursor.getLong(6);
            dateAdded = cursor.getLong(7);
            date_modified = cursor.getLong(8);
            // DATE_MODIFIED is in seconds while DATE_TAKEN is in milliseconds, hence the factor: a
            // modified time of 1600 s becomes a taken time of 1,600,000 ms.
            if (0 == dateTaken) {
                dateTaken = 1000 * date_modified;
            }
            width = cursor.getInt(9);
            height = cursor.getInt(10);
            resolution = cursor.getString(11);
            latitude = cursor.getDouble(12);
            longitude = cursor.getDouble(13);
            rawDuration = cursor.getLong(14);
            // A zero duration from the store triggers a read of the file's metadata; if that fails
            // or reports no duration, the value stays 0, and release runs in every case.
            if (rawDuration == 0) {
                // 媒体库中没有时长时，从文件中读取
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                try {
                    mmr.setDataSource(path);
                    String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    if (durationStr != null) {
                        rawDuration = Long.decode(durationStr);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        mmr.release();
                    } catch (Exception ignored) {
                    }
                }
            }
            duration = rawDuration;
            int size = cursor.getInt(15);
            VideoItem videoItem = new VideoItem(id);
            videoItem.setTitle(title);
            videoItem.setDisplayName(displayName);
            videoItem.setMimeType(mimeType);

            videoItem.setBucketId(bucketId);
            videoItem.setBucketDisplayName(bucketDisplayName);
            videoItem.setTakenDate(dateTaken);
            videoItem.setAddedDate(dateAdded);
            // The taken date may be the converted fallback, but modifiedDate keeps the store's raw
            // seconds value.
            videoItem.setModifiedDate(date_modified);
            videoItem.setWidth(width);
            videoItem.setHeight(height);
            videoItem.setResolution(resolution);
            videoItem.setLatitude(latitude);
            videoItem.setLongitude(longitude);
            videoItem.setDuration(duration);
            videoItem.setSize(size);

            videoItem.setPath(path);

            return videoItem;
        } catch (IllegalStateException e) {
            Log.e("VideoItem", "IllegalStateException " + e.getMessage());
            return null;
        } catch (CursorIndexOutOfBoundsException e) {
            Log.e("VideoItem", "CursorIndexOutOfBoundsException  " + e.getMessage());
            return null;
        }
    }

    @Override
    public Uri getUri() {
        // Items in their original place get a media store content URI with the id appended; trash
        // and private copies sit outside the store and get a file URI to the current copy.
        if (!isInPrivate() && !isInTrash()) {
            return Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, String.valueOf(getMediaId()));
        } else {
            File file;
            if (isInPrivate()) {
                file = new File(getPrivatePath());
            } else {
                file = new File(getTrashPath());
            }
            return Uri.fromFile(file);
        }
    }

    @Override
    public Uri getSharableUri(Context context) {
        // Same choice as getUri, but trash and private files go through FileProvider with
        // authority packageName + ".fileprovider". The manifest needs a matching provider whose
        // paths cover those directories, otherwise getUriForFile throws IllegalArgumentException.
        if (!isInPrivate() && !isInTrash()) {
            return Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, String.valueOf(getMediaId()));
        } else {
            File file;
            if (isInPrivate()) {
                file = new File(getPrivatePath());
            } else {
                file = new File(getTrashPath());
            }
            return FileProvider.getUriForFile(context,
                    context.getPackageName() + ".fileprovider", file);
        }
    }

    @Override
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // Keys mirror the PROJECTION columns, and DATA carries the original path even while the
        // item is in trash or private.
        values.put(MediaStore.Video.Media._ID, getMediaId());
        values.put(MediaStore.Video.Media.TITLE, getTitle());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, getDisplayName());
        values.put(MediaStore.Video.Media.MIME_TYPE, getMimeType());
        // BUCKET_ID is put in only when it is non-zero.
        if(Math.abs(getBucketId()) > 0)
            values.put(MediaStore.Video.Media.BUCKET_ID, getBucketId());
        else
            values.remove(MediaStore.Video.Media.BUCKET_ID);
        values.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, getBucketDisplayName());
        values.put(MediaStore.Video.Media.DATE_TAKEN, getTakenDate());
        values.put(MediaStore.Video.Media.DATE_ADDED, getAddedDate());
        values.put(MediaStore.Video.Media.DATE_MODIFIED, getModifiedDate());
        values.put(MediaStore.Video.Media.WIDTH, getWidth());
        values.put(MediaStore.Video.Media.HEIGHT, getHeight());
        values.put(MediaStore.Video.Media.RESOLUTION, getResolution());
        values.put(MediaStore.Video.Media.LATITUDE, getLatitude());
        values.put(MediaStore.Video.Media.LONGITUDE, getLongitude());

        values.put(MediaStore.Video.Media.DURATION, getDuration());// 毫秒

        values.put(MediaStore.Video.Media.SIZE, getSize());

        values.put(MediaStore.Video.Media.DATA, getPath());

        return values;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // MediaItem's fields go first, then duration and resolution, in the order the Parcel
        // constructor reads them.
        super.writeToParcel(dest, flags);
        dest.writeLong(this.duration);
        dest.writeString(this.resolution);
    }
}
