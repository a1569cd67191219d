/*
 * Describes one gallery album, both for display and for passing between components as a
 * Parcelable: its type, name, folder path and two counters. The counts live in AtomicInteger
 * objects that the increment and decrement methods change, and getTotalCount adds the two
 * together. getDisplayName turns the type or folder into a localized title. compareTo and equals
 * decide order and sameness from the type and the counts.
 */
package com.fenvaro.lib.cgallery.datas.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import org.apache.commons.io.FilenameUtils;
import lib.common.media.gallery.GalleryStrings;
import lib.common.media.gallery.util.GalleryPaths;

import java.util.concurrent.atomic.AtomicInteger;

/*
 * 相册对象
 */
public class AlbumItem extends GroupItem implements Album {

    private final int type;
    private final String name;
    private final String path;
    /**
     * Held by reference. The five-argument constructor keeps the caller's counters, so a change
     * made through either side is seen by both.
     */
    private final AtomicInteger count;
    private final AtomicInteger extraCount;

    public AlbumItem(int type, String name, String path, AtomicInteger count, AtomicInteger extraCount) {
        super(type, name, path, count, extraCount);
        this.type = type;
        this.name = name;
        this.path = path;
        this.count = count;
        this.extraCount = extraCount;
    }

    @Override
    public AlbumItem clone() {
        // Copies through the copy constructor, which gives the clone its own counters.
        return new AlbumItem(this);
    }

    public int getType() {
        return type;
    }

    public int getCount() {
        return count.get();
    }

    public String getName() {
        return name;
    }

    /**
     * The order of the tests matters. Types 1, 2, 4 and 5 win over the folder, the two known
     * folders win over types 3 and 6, and any other album shows its own name. A type 3 album whose
     * path equals GalleryPaths.primaryFolder therefore shows primaryFolderName.
     */
    public String getDisplayName(Context context) {
        if (type == 1) {
            return context.getResources().getString(GalleryStrings.albumTypeOneName);
        } else if (type == 2) {
            return context.getResources().getString(GalleryStrings.albumTypeTwoName);
        } else if (type == 4) {
            return context.getResources().getString(GalleryStrings.favoritesAlbumName);
        } else if (type == 5) {
            return context.getResources().getString(GalleryStrings.collageAlbumName);
        } else if (path != null && path.equals(GalleryPaths.primaryFolder)) {
            return context.getResources().getString(GalleryStrings.primaryFolderName);
        } else if (path != null && path.equals(GalleryPaths.secondaryFolder)) {
            return context.getResources().getString(GalleryStrings.secondaryFolderName);
        } else if (type == 3) {
            return context.getResources().getString(GalleryStrings.albumTypeThreeName);
        } else if (type == 6) {
            return context.getResources().getString(GalleryStrings.docScanAlbumName);
        } else {
            return name;
        }
    }

    public String getPath() {
        return path;
    }

    public int getTotalCount() {
        return count.get() + extraCount.get();
    }

    public int getExtraCount() {
        return extraCount.get();
    }

    public void decrementCount() {
        count.decrementAndGet();
    }

    public void incrementCount() {
        count.incrementAndGet();
    }

    public void decrementExtraCount() {
        extraCount.decrementAndGet();
    }

    public void incrementExtraCount() {
        extraCount.incrementAndGet();
    }

    /**
     * Sorts by the base order first and breaks ties by ascending type. With equal base order, type
     * 2 comes before type 5 because 2 - 5 = -3. A tie with an item that is not an album places
     * this one after it.
     */
    @Override
    public int compareTo(BaseItem another) {
        int ret = super.compareTo(another);
        if (ret == 0) {
            if (another instanceof AlbumItem) {
                return type - ((AlbumItem) another).getType();
            } else {
                return 1;
            }
        } else {
            return ret;
        }
    }

    /**
     * Sameness rests only on type and total count, not on name or path. Two type 3 albums with
     * counts 3 + 1 and 2 + 2 are equal, and an argument of type 5 is never equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof AlbumItem)) {
            return false;
        } else {
            AlbumItem other = (AlbumItem) obj;
            if (other.getType() == 5) {
                return false;
            } else if (other.getType() != getType()) {
                return false;
            } else {
                return other.getTotalCount() == getTotalCount();
            }
        }
    }

    public AlbumItem(MediaItem media) {
        super(media);
        this.type = media.getBucketId();
        this.name = media.getBucketDisplayName();
        // Keeps the folder part of the media path with its trailing separator, so /a/b/c.jpg gives
        // /a/b/.
        this.path = FilenameUtils.getFullPath(media.getPath());
        count = new AtomicInteger(0);
        extraCount = new AtomicInteger(0);
    }

    public AlbumItem(MediaItem media, int count, int extraCount) {
        super(media);
        this.type = media.getBucketId();
        this.name = media.getBucketDisplayName();
        this.path = FilenameUtils.getFullPath(media.getPath());
        this.count = new AtomicInteger(count);
        this.extraCount = new AtomicInteger(extraCount);
    }

    /**
     * New counters seeded with the current values keep the copy's counts separate from the
     * source's.
     */
    public AlbumItem(AlbumItem item) {
        super(item);
        type = item.type;
        name = item.name;
        path = item.getPath();
        count = new AtomicInteger(item.count.intValue());
        extraCount = new AtomicInteger(item.extraCount.intValue());
    }


    /**
     * Reads its fields after the base-class part in exactly the order writeToParcel writes them.
     * Changing one side without the other misreads every later value.
     */
    public AlbumItem(Parcel in) {
        super(in);
        type = in.readInt();
        name = in.readString();
        path = in.readString();
        count = new AtomicInteger(in.readInt());
        extraCount = new AtomicInteger(in.readInt());
    }

    public static final Parcelable.Creator<AlbumItem> CREATOR = new Parcelable.Creator<AlbumItem>() {
        public AlbumItem createFromParcel(Parcel in) {
            return new AlbumItem(in);
        }

        public AlbumItem[] newArray(int size) {
            return (new AlbumItem[size]);
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeInt(type);
        parcel.writeString(name);
        parcel.writeString(path);
        parcel.writeInt(count.intValue());
        parcel.writeInt(extraCount.intValue());
    }
}
