/*
 * Abstract base that adds one MediaItem to the dates kept by BaseItem, with a copy constructor and
 * Parcel support for subclasses.
 */
package com.fenvaro.lib.cgallery.datas.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class GroupItem extends BaseItem implements Cloneable, Parcelable {

    private MediaItem mediaItem;

    @Override
    public abstract GroupItem clone();

    public GroupItem(int albumId, String name, String path, AtomicInteger count, AtomicInteger extraCount) {
    }

    public MediaItem getMediaItem() {
        return mediaItem;
    }

    public void setMediaItem(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }

    public GroupItem(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }

    /**
     * The MediaItem reference is shared with the source, not copied.
     */
    public GroupItem(GroupItem item) {
        this.dateTaken = item.dateTaken;
        this.dateAdded = item.dateAdded;
        this.dateModified = item.dateModified;
        this.mediaItem = item.mediaItem;
    }

    /**
     * Reads three longs, then an int flag, then the MediaItem only when the flag is positive,
     * matching writeToParcel. Subclasses read their own fields after this.
     */
    public GroupItem(Parcel in) {
        this.dateTaken = in.readLong();
        this.dateAdded = in.readLong();
        this.dateModified = in.readLong();
        boolean bl = in.readInt() > 0;
        if (bl) {
            this.mediaItem = (MediaItem) in.readParcelable(MediaItem.class.getClassLoader());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.dateTaken);
        dest.writeLong(this.dateAdded);
        dest.writeLong(this.dateModified);
        // A 1 or 0 marks whether a MediaItem follows, so a null item writes nothing further.
        dest.writeInt(this.mediaItem != null ? 1 : 0);
        if (this.mediaItem != null) {
            dest.writeParcelable(this.mediaItem, flags);
        }
    }
}
