/*
 * Models one media file from the device media store, with its metadata and in-app state:
 * favourite, in the app's trash, or in private storage. Files change place by copying to a new
 * location and then deleting the source. moveToTrash and moveToPrivate fill in trashPath or
 * privatePath and leave path as the original location. restore copies the file back to path and
 * clears those flags. writeToParcel and the Parcel constructor must list the same fields in the
 * same order, and subclasses append their own fields after these.
 */
package com.fenvaro.lib.cgallery.datas.bean;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.bumptech.glide.signature.MediaStoreSignature;

import java.io.File;
import java.io.IOException;

import app.core.lib.gallery.util.PathUtils;

public abstract class MediaItem extends TimeItem implements Parcelable, Cloneable, Deletable {
    /**
     * Media store row id; equals checks it first, compareTo uses it to break ties, and it is
     * inserted into the file name when a trash or private destination name is already taken.
     */
    private int mediaId;
    private String title;// Title
    private String displayName;// Name
    private String mimeType;// The type of content
    private int width;
    private int height;
    private int size;
    /**
     * Original location on shared storage; it stays unchanged while the item is in trash or
     * private, so restore knows where to copy the file back.
     */
    private String path;
    private int bucketId;
    private String bucketDisplayName;

    protected MediaItem(int mediaId) {
        this.mediaId = mediaId;
    }

    private double latitude;
    private double longitude;
    private boolean favorite;

    /**
     * inTrash with trashPath and inPrivate with privatePath each pair a flag with the current
     * location of the copy held in the app's trash or private folder.
     */
    private boolean inTrash;
    private String trashPath;
    private boolean inPrivate;
    private String privatePath;
    /**
     * Separate from the inherited modifiedDate: -1 until set, moveToPrivate stores the current
     * time here, and restore out of private resets it to 0.
     */
    private long dateModified = -1;


    /**
     * Copy constructor behind clone(); it copies every field, including the three dates held by
     * TimeItem, and shares the String references.
     */
    protected MediaItem(MediaItem item) {
        this.mediaId = item.mediaId;
        this.title = item.title;
        this.displayName = item.displayName;
        this.mimeType = item.mimeType;
        this.takenDate = item.getTakenDate();
        this.addedDate = item.getAddedDate();
        this.modifiedDate = item.getModifiedDate();
        this.width = item.width;
        this.height = item.height;
        this.size = item.size;
        this.path = item.path;
        this.bucketId = item.bucketId;
        this.bucketDisplayName = item.bucketDisplayName;
        this.latitude = item.latitude;
        this.longitude = item.longitude;

        this.favorite = item.favorite;
        this.inTrash = item.inTrash;
        this.trashPath = item.trashPath;
        this.inPrivate = item.inPrivate;
        this.dateModified = item.dateModified;
        this.privatePath = item.privatePath;

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, with booleans stored as ints
     * where any non-zero value means true; changing one side without the other shifts every later
     * field.
     */
    protected MediaItem(Parcel dest) {
        this.mediaId = dest.readInt();
        this.title = dest.readString();
        this.displayName = dest.readString();
        this.mimeType = dest.readString();
        this.takenDate = dest.readLong();
        this.addedDate = dest.readLong();
        this.modifiedDate = dest.readLong();
        this.width = dest.readInt();
        this.height = dest.readInt();
        this.size = dest.readInt();
        this.path = dest.readString();
        this.bucketId = dest.readInt();
        this.bucketDisplayName = dest.readString();
        this.latitude = dest.readDouble();
        this.longitude = dest.readDouble();

        this.favorite = dest.readInt() != 0;
        this.inTrash = dest.readInt() != 0;
        this.trashPath = dest.readString();
        this.inPrivate = dest.readInt() != 0;
        this.dateModified = dest.readLong();
        this.privatePath = dest.readString();
    }

    @Override
    public int compareTo(TimeItem other) {
        // TimeItem's ordering decides first, and only equal times fall through to the id. For
        // example, equal times with ids 7 and 3 give 4, so in ascending order id 3 comes first. A
        // non-MediaItem with an equal time yields 1, placing this item after it.
        int cp = super.compareTo(other);
        if (cp == 0) {
            if (other instanceof MediaItem) {
                return this.mediaId - (((MediaItem) other).getMediaId());
            }
            return 1;
        }
        return cp;
    }

    public int getMediaId() {
        return mediaId;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public String getTrashPath() {
        return trashPath;
    }

    public String getPrivatePath() {
        return privatePath;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public boolean isInTrash() {
        return inTrash;
    }

    public boolean isInPrivate() {
        return inPrivate;
    }

    public int getBucketId() {
        return bucketId;
    }

    public String getBucketDisplayName() {
        return bucketDisplayName;
    }

    public void setInTrash(boolean inTrash) {
        this.inTrash = inTrash;
    }

    public void setTrashPath(String trashPath) {
        this.trashPath = trashPath;
    }

    public void setBucketId(int bucketId) {
        this.bucketId = bucketId;
    }

    public void setBucketDisplayName(String bucketDisplayName) {
        this.bucketDisplayName = bucketDisplayName;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setPrivatePath(String privatePath) {
        this.privatePath = privatePath;
    }

    public long getDateModified() {
        return dateModified;
    }

    public int getSize() {
        return size;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setInPrivate(boolean inPrivate) {
        this.inPrivate = inPrivate;
    }

    public int getHeight() {
        return height;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setMediaId(int mediaId) {
        this.mediaId = mediaId;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mediaId);
        dest.writeString(this.title);
        dest.writeString(this.displayName);
        dest.writeString(this.mimeType);
        dest.writeLong(this.takenDate);
        dest.writeLong(this.addedDate);
        dest.writeLong(this.modifiedDate);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeInt(this.size);
        dest.writeString(this.path);
        dest.writeInt(this.bucketId);
        dest.writeString(this.bucketDisplayName);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        // Booleans go out as 1 or 0, matching the != 0 reads in the Parcel constructor.
        dest.writeInt(this.favorite ? 1 : 0);
        dest.writeInt(this.inTrash ? 1 : 0);
        dest.writeString(this.trashPath);
        dest.writeInt(this.inPrivate ? 1 : 0);
        dest.writeLong(this.dateModified);
        dest.writeString(this.privatePath);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof MediaItem)) {
            return false;
        }

        MediaItem item = (MediaItem) obj;

        // Equality covers the id, the path, the three TimeItem dates and the favorite, trash and
        // private flags; title, size, dimensions, bucket and location are not compared.
        if (item.getMediaId() != mediaId) return false;

        // The path check is skipped when obj has a null path, so such an item is compared on the
        // remaining fields alone.
        if (item.getPath() != null && !item.getPath().equals(path)) return false;

        if (item.getModifiedDate() != modifiedDate) {
            return false;
        }

        if (item.getTakenDate() != takenDate) {
            return false;
        }

        if (item.getAddedDate() != addedDate) {
            return false;
        }
        if (item.isFavorite() != favorite) {
            return false;
        }
        if (item.isInTrash() != isInTrash()) {
            return false;
        }
        if (item.isInPrivate() != isInPrivate()) {
            return false;
        }
        return true;
    }

    /**
     * 删除文件
     *
     * @return `true` 删除成功 | `false` 删除失败
     */
    public boolean deleteFile() {
        // Deletes whichever copy the item currently points at: private first, then trash, then the
        // original path. A file that is already gone counts as success.
        String s;
        if (isInPrivate()) {
            s = getPrivatePath();
        } else if (isInTrash()) {
            s = getTrashPath();
        } else {
            s = getPath();
        }

        File file = new File(s);
        if (file.exists()) {
            return file.delete();
        }
        return true;
    }

    /**
     * 移动到应用回收站
     *
     * @return `true` 移动成功 | `false` 移动失败
     */
    public boolean moveToTrash() {
        // Only the original path is used as the source, so the method returns false unless a file
        // still exists at path.
        File objFile = new File(path);
        if (objFile.exists()) {
            // The first choice keeps displayName; if that name is taken in the trash directory,
            // the name is rebuilt with mediaId placed between PathUtils.removeSuffix and
            // PathUtils.getSuffix of displayName.
            String trashPath = PathUtils.trashDir + File.separatorChar + displayName;
            File objDest = new File(trashPath);
            if (objDest.exists()) {
                trashPath = PathUtils.trashDir + File.separatorChar + PathUtils.removeSuffix(displayName) + mediaId + PathUtils.getSuffix(displayName);
                objDest = new File(trashPath);
            }
            try {
                // The file is copied first and the source removed second. If either step fails,
                // the flags stay unchanged and false is returned.
                org.apache.commons.io.FileUtils.copyFile(objFile, objDest);
                if (!org.apache.commons.io.FileUtils.deleteQuietly(objFile)) {
                    // Deleting the new copy when the source cannot be removed keeps the file from
                    // existing in both places.
                    org.apache.commons.io.FileUtils.deleteQuietly(objDest);
                    return false;
                }
            } catch (IOException | NullPointerException e) {
                Log.e("MediaItem", e.getMessage());
                return false;
            }
            setInTrash(true);
            setTrashPath(trashPath);

            return true;
        } else {
            return false;
        }
    }

    /**
     * 从回收站或私密中恢复
     *
     * @return `true` 恢复成功 | `false` 恢复失败
     */
    public boolean restore() {
        String sourcePath = null;
        boolean isTrash = false;
        boolean isPrivate = false;
        // 优先恢复私密文件
        if (this.isInPrivate()) {
            sourcePath = privatePath;
            isPrivate = true;
        } else if (this.isInTrash()) {
            sourcePath = trashPath;
            isTrash = true;
        }

        // Returns false when neither flag is set or when the stored source file no longer exists.
        if (null != sourcePath) {
            File objSource = new File(sourcePath);
            if (objSource.exists()) {
                File objDest = new File(path);
                if (objDest.exists()) {
                    // 目标文件已存在时，在文件名后追加 " (n)"
                    int i = 1;
                    do {
                        // Rewrites the last displayName.length() characters of path, so it relies
                        // on path ending with displayName. For example, /m/clip.mp4 with
                        // displayName clip.mp4 tries /m/clip (1).mp4, then /m/clip (2).mp4, until
                        // a free name is found.
                        int nameLength = displayName.length();
                        int pathLength = path.length();
                        String newFileName = org.apache.commons.io.FilenameUtils.getBaseName(displayName) + " (" + i + ")." + org.apache.commons.io.FilenameUtils.getExtension(displayName);
                        StringBuilder stringBuilder = new StringBuilder(path);
                        stringBuilder.replace(pathLength - nameLength, pathLength, newFileName);
                        String sPath = stringBuilder.toString();
                        objDest = new File(sPath);
                        i++;
                    } while (objDest.exists());
                }
                // path is updated only after the copy succeeds, so a failed move keeps the
                // original location.
                try {
                    org.apache.commons.io.FileUtils.copyFile(objSource, objDest);
                    org.apache.commons.io.FileUtils.deleteQuietly(objSource);
                } catch (IOException e) {
                    Log.e("MediaItem", e.getMessage());
                    return false;
                }
                // From here on, path points at the restored file, which may carry the " (n)"
                // suffix rather than the original name.
                path = objDest.getPath();
                if (isTrash) {
                    setInTrash(false);
                    setTrashPath(null);
                }
                if (isPrivate) {
                    setInPrivate(false);
                    setPrivatePath(null);
                    // Resetting dateModified to 0 clears the time recorded by moveToPrivate.
                    setDateModified(0);
                }
                return true;
            }
        }

        return false;
    }

    /**
     * 移动到私密
     *
     * @return `true` 移动成功 | `false` 移动失败
     */
    public boolean moveToPrivate() {
        String resultPath;
        // The source is the trash copy when the item is in trash, otherwise the original path;
        // privatePath is not read here, and path itself is kept for a later restore.
        String sourcePath = isInTrash() ? getTrashPath() : getPath();
        File objSource = new File(sourcePath);
        if (objSource.exists()) {
            resultPath = PathUtils.privateDir + File.separatorChar + displayName;
            File objDest = new File(resultPath);
            if (objDest.exists()) {
                resultPath = PathUtils.privateDir + File.separatorChar + PathUtils.removeSuffix(displayName) + mediaId + PathUtils.getSuffix(displayName);
                objDest = new File(resultPath);
            }
            try {
                org.apache.commons.io.FileUtils.copyFile(objSource, objDest);
                if (!org.apache.commons.io.FileUtils.deleteQuietly(objSource)) {
                    org.apache.commons.io.FileUtils.deleteQuietly(objDest);
                    return false;
                }
            } catch (IOException e) {
                return false;
            }
            // Leaving trash clears inTrash but keeps trashPath as it was; the current time records
            // when the item entered private storage.
            setInTrash(false);
            setInPrivate(true);
            setDateModified(System.currentTimeMillis());
            setPrivatePath(resultPath);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Each media type supplies its own Glide cache key, info maps, store URIs and store row
     * values; VideoItem is one such implementation.
     */
    public abstract MediaStoreSignature getCacheKey();

    public abstract InfoProvider getInfoProvider();

    public abstract Uri getContentUri();

    public abstract Uri getUri();

    public abstract Uri getSharableUri(Context context);

    public abstract ContentValues toContentValues();

    @Override
    public abstract MediaItem clone();
}
