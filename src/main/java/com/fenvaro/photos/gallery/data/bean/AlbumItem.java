/*
 * Holds one gallery album tile as a parcelable GroupItem: its type code, title, folder path and
 * separate image and video counters. An album is built from explicit fields, a Parcel, a copy of
 * another album, or a cover MediaItem whose bucket and parent folder seed the fields. Callers bump
 * the counters through the increment methods and read them one at a time or as getTotalCount. The
 * Parcel constructor must read fields in the order writeToParcel writes them, after GroupItem's
 * own fields.
 */
package com.fenvaro.photos.gallery.data.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.gallery.core.media.data.StringIds;
import app.storage.util.StoragePaths;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AlbumItem extends GroupItem {
    @NotNull
    public static final Creator CREATOR = new Creator(null);
    /**
     *  0 - invalid album
     *  1 - all photos
     *  2 - videos
     *  3 - favourites
     *  4 - recycle bin
     *  5 - the other albums, folded into one tile (opens the album list)
     *  6 - recent, all items (the picker's)
     *  8 - private folder
     */
    private int albumType;

    @Nullable
    private String title;

    @Nullable
    private String folderPath;

    /**
     * Kept as AtomicInteger so increments use incrementAndGet and concurrent calls are not lost;
     * both counters must be non-null before any count is read, copied or parcelled.
     */
    private AtomicInteger imageCount;
    private AtomicInteger videoCount;

    /**
     * Leaves both counters null, so the count getters, getTotalCount, the copy constructor, clone
     * and writeToParcel fail their not-null checks on such an item.
     */
    public AlbumItem() {
    }

    public AlbumItem(int albumType, @Nullable String title, @Nullable String folderPath, @NotNull AtomicInteger imageCount, @NotNull AtomicInteger videoCount) {
        this();
        Intrinsics.checkNotNullParameter(imageCount, "imageCount");
        Intrinsics.checkNotNullParameter(videoCount, "videoCount");
        this.albumType = albumType;
        this.title = title;
        this.folderPath = folderPath;
        this.imageCount = imageCount;
        this.videoCount = videoCount;
    }

    /**
     * Reads GroupItem's fields first through super, then type, title, folder path, image count and
     * video count, which is the order writeToParcel writes them.
     */
    public AlbumItem(@NotNull Parcel parcel) {
        super(parcel);
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        int type = parcel.readInt();
        this.albumType = type;
        this.title = parcel.readString();
        this.folderPath = parcel.readString();
        this.imageCount = new AtomicInteger(parcel.readInt());
        this.videoCount = new AtomicInteger(parcel.readInt());
    }

    /**
     * Gives the copy fresh counters holding the same values, so incrementing a clone leaves the
     * source unchanged; the title and folder path strings and the GroupItem cover reference are
     * shared.
     */
    public AlbumItem(@NotNull AlbumItem albumItem) {
        super(albumItem);
        Intrinsics.checkNotNullParameter(albumItem, "other");
        this.albumType = albumItem.albumType;
        this.title = albumItem.title;
        this.folderPath = albumItem.folderPath;
        AtomicInteger imageCounter = albumItem.imageCount;
        Intrinsics.checkNotNull(imageCounter);
        int count = imageCounter.get();
        this.imageCount = new AtomicInteger(count);
        AtomicInteger videoCounter = albumItem.videoCount;
        Intrinsics.checkNotNull(videoCounter);
        this.videoCount = new AtomicInteger(videoCounter.get());
    }

    /**
     * Takes the album type from the cover's bucket id and the folder path from the parent of its
     * file path, e.g. /a/b/c.jpg gives /a/b; a null file path leaves folderPath null, and both
     * counters start at zero.
     */
    public AlbumItem(@NotNull MediaItem mediaItem) {
        super(mediaItem);
        Intrinsics.checkNotNullParameter(mediaItem, "cover");
        this.albumType = mediaItem.getBucketId();
        this.title = mediaItem.getBucketName();
        this.folderPath = mediaItem.getFilePath() != null ? new File(mediaItem.getFilePath()).getParent() : null;
        this.imageCount = new AtomicInteger(0);
        this.videoCount = new AtomicInteger(0);
    }

    public final int getAlbumType() {
        return this.albumType;
    }

    @Nullable
    public final String getTitle() {
        return this.title;
    }

    public final int getVideoCount() {
        AtomicInteger atomicInteger = this.videoCount;
        Intrinsics.checkNotNull(atomicInteger);
        return atomicInteger.get();
    }

    public final int getImageCount() {
        AtomicInteger atomicInteger = this.imageCount;
        Intrinsics.checkNotNull(atomicInteger);
        return atomicInteger.get();
    }

    public final void incrementVideoCount() {
        AtomicInteger atomicInteger = this.videoCount;
        Intrinsics.checkNotNull(atomicInteger);
        atomicInteger.incrementAndGet();
    }

    @Nullable
    public final String getFolderPath() {
        return this.folderPath;
    }

    public final void incrementImageCount() {
        AtomicInteger atomicInteger = this.imageCount;
        Intrinsics.checkNotNull(atomicInteger);
        atomicInteger.incrementAndGet();
    }

    @Nullable
    public String getBaseTitle() {
        return this.title;
    }

    /** Built-in albums and the screenshots/camera folders get a localized name; others keep their title. */
    @Nullable
    public final String getLocalizedName(@NotNull Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Types 1, 2, 4 and 5 are resolved first; after that the screenshots and camera folders
        // take priority over types 3, 6 and 8, so a favourites album whose folder is the camera
        // directory shows the camera name. Type 6 reuses the all-photos string, and any other
        // type, such as 0, falls back to the title, which may be null.
        int type = this.albumType;
        if (type == 1) {
            return context.getResources().getString(StringIds.albumAll);
        } else if (type == 2) {
            return context.getResources().getString(StringIds.albumVideos);
        } else if (type == 4) {
            return context.getResources().getString(StringIds.albumRecycleBin);
        } else if (type == 5) {
            return context.getResources().getString(StringIds.albumList);
        } else {
            if (!Intrinsics.areEqual(this.folderPath, StoragePaths.INSTANCE.getScreenshotsDirectory())) {
                if (!Intrinsics.areEqual(this.folderPath, StoragePaths.INSTANCE.getCameraDirectory())) {
                    if (type != 3) {
                        if (type != 6) {
                            if (type == 8) {
                                return context.getResources().getString(StringIds.albumPrivate);
                            }
                            return this.title;
                        }
                        return context.getResources().getString(StringIds.albumAll);
                    } else {
                        return context.getResources().getString(StringIds.albumFavorite);
                    }
                }
                return context.getResources().getString(StringIds.folderCamera);
            }
            return context.getResources().getString(StringIds.folderScreenshots);
        }
    }

    @Nullable
    public final String getCoverPath() {
        // Returns the album's folder path, not a path taken from the cover item.
        return this.folderPath;
    }

    @Override
    @NotNull
    public AlbumItem clone() {
        // Goes through the copy constructor, so the clone gets its own counters instead of the
        // shallow copy that Object.clone would make.
        return new AlbumItem(this);
    }

    public int getTotalCount() {
        // Reads the two counters separately and adds them, e.g. 12 images and 3 videos give 15.
        AtomicInteger imageCounter = this.imageCount;
        Intrinsics.checkNotNull(imageCounter);
        int imageTotal = imageCounter.get();
        AtomicInteger videoCounter = this.videoCount;
        Intrinsics.checkNotNull(videoCounter);
        return imageTotal + videoCounter.get();
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (!(obj instanceof AlbumItem)) {
            return false;
        }
        AlbumItem albumItem = (AlbumItem) obj;
        // Only the type and the combined count are compared, so two type 1 albums with 10 items
        // each are equal whatever their titles or folders; an argument of type 5 is never equal to
        // anything.
        if (((AlbumItem) obj).albumType == 5 || albumItem.albumType != this.albumType || albumItem.getTotalCount() != getTotalCount()) {
            return false;
        }
        return true;
    }

    @Override
    public int compareTo(@NotNull MediaObject mediaObject) {
        Intrinsics.checkNotNullParameter(mediaObject, "other");
        // A non-zero result from MediaObject's ordering decides; on a tie, albums order by type
        // difference, e.g. type 2 against type 5 gives -3, and any other MediaObject kind makes
        // this item sort after it.
        int compareTo = super.compareTo(mediaObject);
        if (compareTo != 0) {
            return compareTo;
        }
        return (mediaObject instanceof AlbumItem) ? this.albumType - ((AlbumItem) mediaObject).albumType : 1;
    }

    @Override
    public int hashCode() {
        // Folds the parent hash, type, title, folder path and both counter objects together with
        // the usual 31 multiplier, counting each null field as 0.
        int hashCode = ((super.hashCode() * 31) + this.albumType) * 31;
        String str = this.title;
        int i = 0;
        int hashCode2 = (hashCode + (str == null ? 0 : str.hashCode())) * 31;
        String str2 = this.folderPath;
        int hashCode3 = (hashCode2 + (str2 == null ? 0 : str2.hashCode())) * 31;
        AtomicInteger imageCounter = this.imageCount;
        int hashCode4 = (hashCode3 + (imageCounter == null ? 0 : imageCounter.hashCode())) * 31;
        AtomicInteger videoCounter = this.videoCount;
        if (videoCounter != null) {
            i = videoCounter.hashCode();
        }
        return hashCode4 + i;
    }

    @Override
    public void writeToParcel(@NotNull Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        // GroupItem's fields go first and the counters are written as plain ints, matching the
        // Parcel constructor's read order.
        super.writeToParcel(parcel, flags);
        parcel.writeInt(this.albumType);
        parcel.writeString(this.title);
        parcel.writeString(this.folderPath);
        AtomicInteger imageCounter = this.imageCount;
        Intrinsics.checkNotNull(imageCounter);
        parcel.writeInt(imageCounter.get());
        AtomicInteger videoCounter = this.videoCount;
        Intrinsics.checkNotNull(videoCounter);
        parcel.writeInt(videoCounter.get());
    }

    public static final class Creator implements Parcelable.Creator<AlbumItem> {
        private Creator() {
        }

        public Creator(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        @Override
        @NotNull
        public AlbumItem createFromParcel(@NotNull Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            // Delegates to the Parcel constructor, which reads the GroupItem part before the album
            // fields.
            return new AlbumItem(parcel);
        }

        @Override
        @NotNull
        public AlbumItem[] newArray(int size) {
            return new AlbumItem[size];
        }
    }
}
