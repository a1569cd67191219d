/*
 * Models one gallery photo or video as an abstract record that Room stores, that passes between
 * components as a Parcelable, and that holds both MediaStore fields and app-side state: favorite,
 * private, recycle-bin and place data plus a click count. An item has three possible locations:
 * filePath (public), privatePath (private folder) and recycleBinPath, and the two flags decide
 * which one is live. moveToPrivate and moveToRecycleBin copy the file into a folder from
 * StoragePaths. Outside scoped storage they also set the flags, write the row through MediaDao and
 * call deleteFromMediaStore. moveToMediaStore reverses either move, inserts a new MediaStore entry
 * and re-keys the Room row when MediaStore hands out a different id. Subclasses supply the URIs,
 * content values, cache key and clone, and Companion exposes the two comparators.
 */
package com.fenvaro.photos.gallery.data.bean;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;

import app.storage.util.MediaFileFilter;
import app.storage.util.StoragePaths;

import androidx.room.ColumnInfo;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.bumptech.glide.signature.MediaStoreSignature;
import com.fenvaro.photos.gallery.data.db.MediaDao;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Comparator;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The DAO calls in this class branch on ImageItem versus VideoItem, so for any other subclass the
 * file still moves on disk but no database write is made.
 */
public abstract class MediaItem extends MediaObject implements Cloneable, ResolverCallback,
        Parcelable {

    /**
     * Only instance of Companion; its constructor is private, so the comparators are reached only
     * through this field.
     */
    @NotNull
    public static final Companion companion = new Companion();

    /**
     * Returned by getAscComparator. It orders first by click count, most-clicked first, and not by
     * the natural order alone.
     */
    @NotNull
    private static final Comparator<MediaItem> ASC_COMPARATOR = new Comparator<MediaItem>() {
        @Override
        public int compare(@Nullable MediaItem o1, @Nullable MediaItem o2) {
            // Items with the higher clickTimes come first. Ties fall back to the reversed natural
            // order, so among items clicked as often the order is the reverse of compareTo. A null item
            // sorts before a non-null one.
            if (o2 != null && o1 != null) {
                // Example: o1 clicked 5 times and o2 twice gives Integer.compare(2, 5) = -1, so o1
                // comes first; with equal counts the result is o2.compareTo(o1).
                return Integer.compare(o2.getClickTimes(), o1.getClickTimes()) != 0
                        ? Integer.compare(o2.getClickTimes(), o1.getClickTimes())
                        : o2.compareTo(o1);
            }
            if (o2 == null && o1 == null) {
                return 0;
            }
            if (o1 == null) {
                return -1;
            }
            if (o2 == null) {
                return 1;
            }
            return 0;
        }
    };

    /**
     * Returned by getDescComparator. It is the reverse of compareTo and ignores clickTimes.
     */
    @NotNull
    private static final Comparator<MediaItem> DESC_COMPARATOR = new Comparator<MediaItem>() {
        @Override
        public int compare(@Nullable MediaItem o1, @Nullable MediaItem o2) {
            if (o2 != null && o1 != null) {
                return o2.compareTo(o1);
            }
            // Any null argument yields -1, whichever side it is on.
            return -1;
        }
    };

    /**
     * Assigned only in the no-argument constructor, which every other constructor chains to, so it
     * is -1 in every instance; it is neither persisted nor parcelled.
     */
    @Ignore
    private final long mediaId;
    /**
     * Room primary key and MediaStore row id. The restore paths may replace it with the id
     * MediaStore gives a re-inserted file.
     */
    @PrimaryKey
    @ColumnInfo(name = "_id")
    private int mediaStoreId;
    /**
     * Id captured at construction. The restore paths change mediaStoreId but never this field, so
     * after a re-insert the two differ.
     */
    @Ignore
    private int originalId;
    /**
     * Room column names do not follow the field names here: cachePath is kept in title, title in
     * mime_type, position in width, width in height and height in _size, so raw queries must use
     * the column names.
     */
    @ColumnInfo(name = "title")
    @Nullable
    private String cachePath;
    @ColumnInfo(name = "_display_name")
    @Nullable
    private String displayName;
    @ColumnInfo(name = "mime_type")
    @Nullable
    private String title;
    @ColumnInfo(name = "width")
    private int position;
    @ColumnInfo(name = "height")
    private int width;
    @ColumnInfo(name = "_size")
    private int height;
    /**
     * Public location of the file. copyToMediaStore also uses it as the target path, and
     * restoreToMediaStore uses it to derive the target folder.
     */
    @ColumnInfo(name = "_data")
    @Nullable
    private String filePath;

    /**
     * Refreshed from MediaStore after either restore path inserts the file again.
     */
    @ColumnInfo(name = "bucket_id")
    private int bucketId;
    @ColumnInfo(name = "bucket_display_name")
    @Nullable
    private String bucketName;
    /**
     * With no ColumnInfo, Room names the column after the field.
     */
    private double latitude;
    private double longitude;
    private boolean favorite;
    @ColumnInfo(name = "private")
    private boolean privateFlag;
    /**
     * Set by moveToPrivate and cleared to null when the item is restored from private.
     */
    @Nullable
    private String privatePath;
    @ColumnInfo(name = "recycled")
    private boolean recycledFlag;
    /**
     * -1 from the constructor until moveToRecycleBin stores System.currentTimeMillis().
     */
    @ColumnInfo(name = "recycledDate")
    private long recycledDate;
    @ColumnInfo(name = "recycleBinPath")
    @Nullable
    private String recycleBinPath;
    @ColumnInfo(name = "address")
    @Nullable
    private String address;
    @ColumnInfo(name = "admin")
    @Nullable
    private String adminArea;
    @ColumnInfo(name = "locality")
    @Nullable
    private String locality;
    @ColumnInfo(name = "thoroughfare")
    @Nullable
    private String thoroughfare;
    @ColumnInfo(name = "countryName")
    @Nullable
    private String countryName;
    /**
     * Primary key of the ascending comparator; a higher count sorts earlier.
     */
    @ColumnInfo(name = "clickTimes")
    private int clickTimes;
    /**
     * Not persisted by Room, but copied by the copy constructor and carried in the parcel.
     */
    @Ignore
    private int orderIndex;
    @ColumnInfo(name = "label")
    @Nullable
    private String description;
    /**
     * Not persisted, not parcelled and not copied by the copy constructor, so it is null after any
     * of these.
     */
    @Ignore
    @Nullable
    private Integer sortIndex;

    @NotNull
    public abstract Uri getBaseUri();

    /**
     * Target of resolver.insert in copyToMediaStore.
     */
    @NotNull
    public abstract Uri getInsertUri();

    /**
     * Used as the insert payload in both restore paths; copyToMediaStore removes _ID and BUCKET_ID
     * from it first.
     */
    @NotNull
    public abstract ContentValues toContentValues();

    @Nullable
    public abstract Uri getThumbnailUri();

    @NotNull
    public abstract MediaStoreSignature getCacheKey();

    @Nullable
    public abstract Uri getMediaUri(@Nullable Context context);

    @Override
    @NotNull
    public abstract MediaItem clone();


    /**
     * Sentinels: mediaId, recycledDate and orderIndex start at -1. Every other constructor chains
     * here first, so they hold -1 unless set afterwards.
     */
    public MediaItem() {
        mediaId = -1L;
        recycledDate = -1L;
        orderIndex = -1;
    }

    /**
     * originalId starts equal to the given id.
     */
    public MediaItem(int mediaStoreId) {
        this();
        this.mediaStoreId = mediaStoreId;
        originalId = mediaStoreId;
    }

    /**
     * Copies field by field. mediaId stays -1 and sortIndex stays null, and originalId takes the
     * source's current mediaStoreId rather than its originalId.
     */
    public MediaItem(@NotNull MediaItem other) {
        this();
        mediaStoreId = other.mediaStoreId;
        originalId = other.mediaStoreId;
        cachePath = other.cachePath;
        displayName = other.displayName;
        title = other.title;
        // The three dates live in MediaObject, so they are copied through its accessors.
        setDateTaken(other.getDateTaken());
        setDateAdded(other.getDateAdded());
        setModifiedTime(other.getModifiedTime());

        position = other.position;
        width = other.width;
        height = other.height;
        filePath = other.filePath;
        bucketId = other.bucketId;
        bucketName = other.bucketName;
        latitude = other.latitude;
        longitude = other.longitude;
        favorite = other.favorite;
        privateFlag = other.privateFlag;
        privatePath = other.privatePath;
        recycledFlag = other.recycledFlag;
        recycledDate = other.recycledDate;
        recycleBinPath = other.recycleBinPath;

        address = other.address;
        adminArea = other.adminArea;
        locality = other.locality;
        thoroughfare = other.thoroughfare;
        countryName = other.countryName;
        clickTimes = other.clickTimes;
        orderIndex = other.orderIndex;
        description = other.description;
    }


    /**
     * Reads fields in exactly the order writeToParcel writes them, so any field added to one must
     * go in the same place in the other. The dates kept in MediaObject are not part of this
     * layout.
     */
    public MediaItem(@NotNull Parcel parcel) {
        this();
        mediaStoreId = parcel.readInt();
        originalId = parcel.readInt();
        cachePath = parcel.readString();
        displayName = parcel.readString();
        title = parcel.readString();

        position = parcel.readInt();
        width = parcel.readInt();
        height = parcel.readInt();
        filePath = parcel.readString();
        bucketId = parcel.readInt();
        bucketName = parcel.readString();
        latitude = parcel.readDouble();
        longitude = parcel.readDouble();
        // Booleans travel as one byte each; any nonzero byte reads as true.
        favorite = parcel.readByte() != (byte) 0;
        privateFlag = parcel.readByte() != (byte) 0;
        privatePath = parcel.readString();

        recycledFlag = parcel.readByte() != (byte) 0;
        recycledDate = parcel.readLong();
        recycleBinPath = parcel.readString();

        address = parcel.readString();
        adminArea = parcel.readString();
        locality = parcel.readString();

        thoroughfare = parcel.readString();
        countryName = parcel.readString();
        clickTimes = parcel.readInt();
        orderIndex = parcel.readInt();
        description = parcel.readString();
    }


    /**
     * Write order is the contract with the Parcel constructor above; mismatching it shifts every
     * later field.
     */
    @Override
    public void writeToParcel(@NotNull Parcel parcel, int flags) {
        parcel.writeInt(mediaStoreId);
        parcel.writeInt(originalId);
        parcel.writeString(cachePath);
        parcel.writeString(displayName);
        parcel.writeString(title);

        parcel.writeInt(position);
        parcel.writeInt(width);
        parcel.writeInt(height);
        parcel.writeString(filePath);
        parcel.writeInt(bucketId);
        parcel.writeString(bucketName);
        parcel.writeDouble(latitude);
        parcel.writeDouble(longitude);
        parcel.writeByte(favorite ? (byte) 1 : (byte) 0);
        parcel.writeByte(privateFlag ? (byte) 1 : (byte) 0);
        parcel.writeString(privatePath);

        parcel.writeByte(recycledFlag ? (byte) 1 : (byte) 0);
        parcel.writeLong(recycledDate);
        parcel.writeString(recycleBinPath);

        parcel.writeString(address);
        parcel.writeString(adminArea);
        parcel.writeString(locality);

        parcel.writeString(thoroughfare);
        parcel.writeString(countryName);
        parcel.writeInt(clickTimes);
        parcel.writeInt(orderIndex);
        parcel.writeString(description);
    }

    /**
     * 0 declares that the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Example: with recycledFlag false and privateFlag true, this returns privatePath, which may
     * itself be null.
     */
    @Nullable
    public final String getActivePath() {
        // The recycle bin takes precedence over private. If both flags are set, recycleBinPath is returned.
        if (!recycledFlag && !privateFlag)
            return filePath;
        else if (recycledFlag)
            return recycleBinPath;
        else
            return privatePath;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (!(other instanceof MediaItem))
            return false;

        MediaItem item = (MediaItem) other;
        if (item.mediaStoreId != mediaStoreId)
            return false;

        // The path is compared only when the argument has one; a null filePath on the argument
        // matches any path on this item.
        if (item.filePath != null && !item.filePath.equals(filePath))
            return false;

        // Equality also depends on mutable state: timestamps, date added, favorite and the private/recycled
        // flags. Toggling any of these changes the result.
        return item.getModifiedTime() == getModifiedTime() && item.getDateTaken() == getDateTaken() &&
                item.getDateAdded() == getDateAdded() && item.favorite == favorite &&
                item.privateFlag == privateFlag && item.recycledFlag == recycledFlag;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    /**
     * Falls back to the MediaStore id only when MediaObject ranks the two as equal. Example: ids
     * 10 and 7 give 3, so this item sorts after; any non-MediaItem on a tie gives 1.
     */
    @Override
    public int compareTo(@NotNull MediaObject other) {
        int cmp = super.compareTo(other);
        if (cmp == 0) {
            if (other instanceof MediaItem)
                cmp = mediaStoreId - ((MediaItem) other).mediaStoreId;
            else
                cmp = 1;
        }
        return cmp;
    }

    /**
     * The path is chosen with the same recycled-then-private precedence as getActivePath. A file that
     * is already gone counts as deleted and returns true. Only a null path or a failed delete
     * returns false.
     */
    public boolean deleteLocalFile() {
        String localPath;
        if (recycledFlag)
            localPath = recycleBinPath;
        else if (privateFlag)
            localPath = privatePath;
        else
            localPath = filePath;
        if (localPath == null)
            return false;
        File file = new File(localPath);
        // exists is checked first, so a file that is already absent returns true without calling
        // delete.
        return !file.exists() || file.delete();
    }

    /**
     * Returns false when filePath is null, the file is absent, the copy throws, or on older
     * systems the original cannot be deleted. Otherwise it returns true, including under scoped
     * storage where only privatePath changes.
     */
    public boolean moveToPrivate(
            @NotNull ContentResolver mContentResolver,
            @NotNull MediaDao mAppMediaDao
    ) {
        if (filePath == null)
            return false;

        File originFile = new File(filePath);
        // A name clash gets a counter between the base name and the extension. For example,
        // "a.jpg" becomes "a(1).jpg", then "a(2).jpg", until the name is free.
        if (originFile.exists()) {
            String destinationPath =
                    StoragePaths.INSTANCE.getPrivateDirectory() + File.separatorChar + displayName;
            File destinationFile = new File(destinationPath);
            if (destinationFile.exists()) {
                int i = 1;
                do {
                    destinationPath = StoragePaths.INSTANCE.getPrivateDirectory() +
                            File.separatorChar + FilenameUtils.getBaseName(displayName) + "(" + i + ")." +
                            FilenameUtils.getExtension(displayName);
                    destinationFile = new File(destinationPath);
                    i++;
                } while (destinationFile.exists());
            }

            try {
                // Under scoped storage and on API 30 and above, the original is only copied and
                // stays in place. Only the older branch deletes it, and that branch removes the
                // new copy again if the delete fails, so the file is never left in both places.
                if (StoragePaths.INSTANCE.isScopedStorage())
                    Files.copy(originFile.toPath(), destinationFile.toPath());
                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                    Files.copy(originFile.toPath(), destinationFile.toPath());
                else {
                    FileUtils.copyFile(originFile, destinationFile);
                    if (!FileUtils.deleteQuietly(originFile)) {
                        FileUtils.deleteQuietly(destinationFile);
                        return false;
                    }
                }
            } catch (IOException e) {
                // The log tag comes from MediaObject.Companion.getTypeName().
                Log.e(MediaObject.Companion.getTypeName(), e.getMessage());
                return false;
            } catch (NullPointerException e) {
                // String.valueOf keeps a null exception message from reaching Log.e as null.
                Log.e(MediaObject.Companion.getTypeName(), String.valueOf(e.getMessage()));
                return false;
            }

            // privatePath is recorded even under scoped storage. In that case the flag, the
            // database and the MediaStore copy are not updated here.
            privatePath = destinationPath;

            // The flag is set before the DAO update so that the stored row reflects the private
            // state. The MediaStore copy is deleted only after the database is written.
            if (!StoragePaths.INSTANCE.isScopedStorage()) {
                privateFlag = true;

                if (this instanceof ImageItem) {
                    mAppMediaDao.updateImage((ImageItem) this);
                } else if (this instanceof VideoItem) {
                    mAppMediaDao.updateVideo((VideoItem) this);
                }

                deleteFromMediaStore(mContentResolver);
            }
        } else
            return false;

        return true;
    }

    /**
     * The source is privatePath for a private item and filePath otherwise. Returns false on a null
     * or missing source or a failed copy, and an IOException here is not logged, unlike in
     * moveToPrivate.
     */
    public boolean moveToRecycleBin(
            @NotNull ContentResolver mContentResolver,
            @NotNull MediaDao mAppMediaDao
    ) {
        String originPath;
        if (privateFlag)
            originPath = privatePath;
        else
            originPath = filePath;


        if (originPath != null) {
            File originFile = new File(originPath);
            if (originFile.exists()) {
                String destinationPath =
                        StoragePaths.INSTANCE.getRecycleBinDirectory() + File.separatorChar + displayName;
                File destinationFile = new File(destinationPath);
                if (destinationFile.exists()) {
                    int i = 1;
                    do {
                        destinationPath = StoragePaths.INSTANCE.getRecycleBinDirectory() + File.separatorChar +
                                FilenameUtils.getBaseName(displayName) + "(" + i + ")." +
                                FilenameUtils.getExtension(displayName);
                        destinationFile = new File(destinationPath);
                        i++;
                    } while (destinationFile.exists());
                }

                try {
                    if (StoragePaths.INSTANCE.isScopedStorage())
                        Files.copy(originFile.toPath(), destinationFile.toPath());
                    else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                        Files.copy(originFile.toPath(), destinationFile.toPath());
                    else {
                        FileUtils.copyFile(originFile, destinationFile);
                        // Rolls back the copy when the original cannot be removed.
                        if (!FileUtils.deleteQuietly(originFile)) {
                            FileUtils.deleteQuietly(destinationFile);
                            return false;
                        }
                    }
                } catch (IOException e) {
                    return false;
                }

                // Outside scoped storage, the item leaves the private state and enters the recycle bin.
                // recycledDate records the moment it was moved. restoring from the recycle bin resets it to
                // 0.
                recycleBinPath = destinationFile.getPath();

                // Under scoped storage only recycleBinPath changes; the flags, the date, the
                // database and MediaStore are left alone.
                if (!StoragePaths.INSTANCE.isScopedStorage()) {
                    privateFlag = false;
                    recycledFlag = true;
                    recycledDate = System.currentTimeMillis();
                    if (this instanceof ImageItem) {
                        mAppMediaDao.updateImage((ImageItem) this);
                    } else if (this instanceof VideoItem) {
                        mAppMediaDao.updateVideo((VideoItem) this);
                    }
                    deleteFromMediaStore(mContentResolver);
                }
            } else
                return false;
        } else
            return false;

        return true;
    }

    /**
     * Scoped storage goes through the storage helper's insert; otherwise the file is copied back
     * to its public path and inserted directly.
     */
    public boolean moveToMediaStore(
            @NotNull ContentResolver contentResolver,
            @NotNull MediaDao mAppMediaDao
    ) {
        boolean success;
        if (StoragePaths.INSTANCE.isScopedStorage())
            success = restoreToMediaStore(contentResolver, mAppMediaDao);
        else
            success = copyToMediaStore(contentResolver, mAppMediaDao);
        return success;
    }

    // Scoped storage: hands the hidden file to the storage helper, which inserts it into MediaStore
    private boolean restoreToMediaStore(
            ContentResolver resolver,
            MediaDao mAppMediaDao
    ) {
        // The recycle bin is checked before private. If the item is in neither, originPath stays null and
        // nothing happens, returning false.
        String originPath = null;
        boolean delPrivate = false;
        boolean delRecycled = false;
        if (recycledFlag) {
            delRecycled = true;
            originPath = recycleBinPath;
        } else if (privateFlag) {
            delPrivate = true;
            originPath = privatePath;
        }

        // filePath must be set even though the file now sits elsewhere, because its old folder
        // picks where the helper writes.
        if (originPath != null && filePath != null) {
            File toDeletedItem = new File(originPath);
            MediaFileFilter mediaFileFilter = MediaFileFilter.INSTANCE;
            // Example: an old path in a camera folder yields that folder's relative path; a null
            // result falls back to the Pictures directory.
            String destinationParentPath = mediaFileFilter.getRelativePath(new File(filePath), "");
            if (destinationParentPath == null)
                destinationParentPath = Environment.DIRECTORY_PICTURES;
            // Anything that is not an ImageItem goes through insertVideo.
            boolean isImage = this instanceof ImageItem;
            Uri uri;
            if (isImage)
                uri = mediaFileFilter.insertImage(
                        resolver,
                        originPath,
                        destinationParentPath,
                        toContentValues()
                );
            else
                uri = mediaFileFilter.insertVideo(
                        resolver,
                        originPath,
                        destinationParentPath,
                        toContentValues()
                );

            // A null uri means the helper inserted nothing. The flags stay set and the hidden file
            // is kept, so the call can be retried.
            if (uri != null) {
                if (delPrivate) {
                    privateFlag = false;
                    privatePath = null;
                }

                if (delRecycled) {
                    recycledFlag = false;
                    recycleBinPath = null;
                    recycledDate = 0L;
                }

                // The hidden copy is removed only after MediaStore holds the new entry.
                FileUtils.deleteQuietly(toDeletedItem);

                // parseId reads the trailing number of the uri, so a uri ending in /42 gives 42;
                // the long is narrowed to int to fit mediaStoreId.
                int insertedId = (int) ContentUris.parseId(uri);
                // mediaStoreId is the Room primary key. A new id is applied by deleting the row
                // under the old key, changing the field and inserting under the new key, because
                // an update would look up a row by the new id.
                if (insertedId != mediaStoreId) {
                    if (isImage) {
                        ImageItem item = (ImageItem) this;
                        mAppMediaDao.deleteImage(item);
                        mediaStoreId = insertedId;
                        mAppMediaDao.insertImage(item);
                    } else if (this instanceof VideoItem) {
                        VideoItem item = (VideoItem) this;
                        mAppMediaDao.deleteVideo(item);
                        mediaStoreId = insertedId;
                        mAppMediaDao.insertVideo(item);
                    }
                }

                // The new path, bucket and date taken are read back from MediaStore, because the
                // helper chose where the file landed. The cursor is always closed afterwards.
                Cursor cursor = resolver.query(
                        uri,
                        new String[]{
                                MediaStore.Files.FileColumns.BUCKET_ID,
                                MediaStore.Files.FileColumns.DATA,
                                MediaStore.Files.FileColumns.DATE_TAKEN
                        }, null, null, null
                );
                if (cursor != null && cursor.moveToFirst()) {
                    int newBucketId =
                            cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_ID));
                    String newFilePath =
                            cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                    long newDateTaken =
                            cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_TAKEN));
                    bucketId = newBucketId;
                    filePath = newFilePath;
                    setDateTaken(newDateTaken);
                }
                if (cursor != null) {
                    cursor.close();
                }

                // Persists the cleared flags and the refreshed bucket, path and date taken.
                if (isImage) {
                    mAppMediaDao.updateImage((ImageItem) this);
                } else if (this instanceof VideoItem) {
                    mAppMediaDao.updateVideo((VideoItem) this);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Restore path outside scoped storage. It copies the hidden file back near filePath, clears
     * the flags, inserts a fresh MediaStore row from toContentValues and re-keys the Room row when
     * the id changes. Once the copy succeeds it returns true, even if the insert gives no uri.
     */
    private boolean copyToMediaStore(
            ContentResolver resolver,
            MediaDao mAppMediaDao
    ) {
        String originPath;
        boolean delPrivate = false;
        boolean delRecycled = false;

        if (recycledFlag) {
            delRecycled = true;
            originPath = recycleBinPath;
        } else if (privateFlag) {
            delPrivate = true;
            originPath = privatePath;
        } else {
            originPath = null;
        }

        // If the item is in neither the recycle bin nor private, there is nothing to restore. filePath
        // is used as the destination, so it must be non-null.
        if (originPath == null)
            return false;

        File originFile = new File(originPath);
        if (!originFile.exists())
            return false;

        File destinationFile = new File(filePath);
        //把文件复制到目标位置

        //名称重复，重新命名
        if (destinationFile.exists()) {
            // The last name.length() characters of filePath are replaced. Example: "/x/a.jpg" with
            // displayName "a.jpg" becomes "/x/a (1).jpg", with a space before the counter, unlike
            // the private and recycle-bin names.
            int i = 1;
            do {
                // Falls back to the file name in filePath when displayName is null.
                String name = displayName != null ? displayName : new File(filePath).getName();
                if (name != null) {
                    int countint = name.length();
                    String suffix =
                            FilenameUtils.getBaseName(name) + " (" + i + ")." + FilenameUtils.getExtension(
                                    name
                            );
                    String path = filePath;
                    if (path != null) {
                        int length = path.length();
                        StringBuilder pathBuilder = new StringBuilder(path);
                        pathBuilder.replace(length - countint, length, suffix);
                        destinationFile = new File(pathBuilder.toString());
                        i++;
                    }
                }
            } while (destinationFile.exists());
        }
        try {
            // On API 30 and above the hidden file is only copied. Older systems delete it quietly
            // afterwards, and a failed delete is ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Files.copy(originFile.toPath(), destinationFile.toPath());
            } else {
                FileUtils.copyFile(originFile, destinationFile);
                FileUtils.deleteQuietly(originFile);
            }
        } catch (IOException e) {
            Log.e(MediaObject.Companion.getTypeName(), e.getMessage());
            return false;
        }
        // filePath is updated only after the copy succeeds, so a failed copy keeps the old path.
        filePath = destinationFile.getPath();

        //重设参数
        if (delPrivate) {
            privateFlag = false;
            privatePath = null;
        }
        if (delRecycled) {
            recycledFlag = false;
            recycleBinPath = null;
            recycledDate = 0L;
        }

        //插入
        ContentValues values = toContentValues();
        // Dropping _ID and BUCKET_ID lets MediaStore assign both; the new id comes from the uri
        // and the bucket is read back below.
        values.remove(MediaStore.MediaColumns._ID);
        values.remove(MediaStore.Images.Media.BUCKET_ID);
        Uri uri = null;
        // An IllegalArgumentException is printed and leaves uri null. That skips the re-keying and
        // the bucket refresh, but the method still updates the row and returns true.
        try {
            uri = resolver.insert(getInsertUri(), values);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        //读取返回的uri，对比id。如果id不一样，则更新对象mediaStoreId，同属缓存的mediastoreid
        if (uri != null) {
            int insertedId = (int) ContentUris.parseId(uri);

            if (insertedId != mediaStoreId) {
                if (this instanceof ImageItem) {
                    ImageItem item = (ImageItem) this;
                    mAppMediaDao.deleteImage(item);
                    mediaStoreId = insertedId;
                    mAppMediaDao.insertImage(item);
                } else if (this instanceof VideoItem) {
                    VideoItem item = (VideoItem) this;
                    mAppMediaDao.deleteVideo(item);
                    mediaStoreId = insertedId;
                    mAppMediaDao.insertVideo(item);
                }
            }

            Cursor cursor =
                    resolver.query(
                            uri, new String[]{MediaStore.Files.FileColumns.BUCKET_ID},
                            null, null, null
                    );
            if (cursor != null && cursor.moveToFirst()) {
                bucketId = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_ID));
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        // Runs whether or not the insert produced a uri, so the cleared flags and new filePath are
        // always persisted.
        if (this instanceof ImageItem) {
            mAppMediaDao.updateImage((ImageItem) this);
        } else if (this instanceof VideoItem) {
            mAppMediaDao.updateVideo((VideoItem) this);
        }

        return true;
    }

    public final void setBucketId(int bucketId) {
        this.bucketId = bucketId;
    }

    public final int getBucketId() {
        return bucketId;
    }

    public final void setBucketName(@Nullable String bucketName) {
        this.bucketName = bucketName;
    }

    @Nullable
    public final String getBucketName() {
        return bucketName;
    }

    public final void setClickTimes(int clickTimes) {
        this.clickTimes = clickTimes;
    }

    public final int getClickTimes() {
        return clickTimes;
    }

    public final void setCountryName(@Nullable String countryName) {
        this.countryName = countryName;
    }

    @Nullable
    public final String getCountryName() {
        return countryName;
    }

    public final void setOrderIndex(int orderIndex) {
        this.orderIndex = orderIndex;
    }

    public final int getOrderIndex() {
        return orderIndex;
    }

    public final void setDisplayName(@Nullable String displayName) {
        this.displayName = displayName;
    }

    @Nullable
    public final String getDisplayName() {
        return displayName;
    }

    public final void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public final boolean isFavorite() {
        return favorite;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    public final int getHeight() {
        return height;
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    public final int getWidth() {
        return width;
    }

    /**
     * Changing the id alone does not re-key the Room row; the restore paths show the
     * delete-then-insert that is needed.
     */
    public final void setMediaStoreId(int mediaStoreId) {
        this.mediaStoreId = mediaStoreId;
    }

    public final int getMediaStoreId() {
        return mediaStoreId;
    }

    public final void setDescription(@Nullable String description) {
        this.description = description;
    }

    @Nullable
    public final String getDescription() {
        return description;
    }

    public final void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public final double getLatitude() {
        return latitude;
    }

    public final void setLocality(@Nullable String locality) {
        this.locality = locality;
    }

    @Nullable
    public final String getLocality() {
        return locality;
    }

    public final void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public final double getLongitude() {
        return longitude;
    }

    public final void setTitle(@Nullable String title) {
        this.title = title;
    }

    @Nullable
    public final String getTitle() {
        return title;
    }

    public final void setFilePath(@Nullable String filePath) {
        this.filePath = filePath;
    }

    @Nullable
    public final String getFilePath() {
        return filePath;
    }

    /**
     * Only flips the flag. getActivePath and the move methods will then read privatePath, which
     * this does not set.
     */
    public final void setPrivateFlag(boolean privateFlag) {
        this.privateFlag = privateFlag;
    }

    public final boolean getPrivateFlag() {
        return privateFlag;
    }

    public final void setPrivatePath(@Nullable String privatePath) {
        this.privatePath = privatePath;
    }

    @Nullable
    public final String getPrivatePath() {
        return privatePath;
    }

    public final void setRecycleBinPath(@Nullable String recycleBinPath) {
        this.recycleBinPath = recycleBinPath;
    }

    @Nullable
    public final String getRecycleBinPath() {
        return recycleBinPath;
    }

    /**
     * Only flips the flag. It takes precedence over privateFlag in getActivePath and
     * deleteLocalFile, and recycleBinPath is not set here.
     */
    public final void setRecycledFlag(boolean recycledFlag) {
        this.recycledFlag = recycledFlag;
    }

    public final boolean getRecycledFlag() {
        return recycledFlag;
    }

    public final void setRecycledDate(long recycledDate) {
        this.recycledDate = recycledDate;
    }

    public final long getRecycledDate() {
        return recycledDate;
    }

    public final void setThoroughfare(@Nullable String thoroughfare) {
        this.thoroughfare = thoroughfare;
    }

    @Nullable
    public final String getThoroughfare() {
        return thoroughfare;
    }

    public final void setCachePath(@Nullable String cachePath) {
        this.cachePath = cachePath;
    }

    @Nullable
    public final String getCachePath() {
        return cachePath;
    }

    public final void setPosition(int position) {
        this.position = position;
    }

    public final int getPosition() {
        return position;
    }

    /**
     * Held only in memory; see the field for when it is lost.
     */
    public final void setSortIndex(@Nullable Integer sortIndex) {
        this.sortIndex = sortIndex;
    }

    @Nullable
    public final Integer getSortIndex() {
        return sortIndex;
    }

    public final void setAddress(@Nullable String address) {
        this.address = address;
    }

    @Nullable
    public final String getAddress() {
        return address;
    }

    public final void setAdminArea(@Nullable String adminArea) {
        this.adminArea = adminArea;
    }

    @Nullable
    public final String getAdminArea() {
        return adminArea;
    }

    /**
     * Holds static accessors for the two comparators; its only instance is the companion field.
     */
    public static final class Companion {
        private Companion() {
        }

        @NotNull
        public final Comparator<MediaItem> getAscComparator() {
            return ASC_COMPARATOR;
        }

        @NotNull
        public final Comparator<MediaItem> getDescComparator() {
            return DESC_COMPARATOR;
        }
    }
}
