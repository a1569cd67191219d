package com.fenvaro.photos.gallery.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base for grouped media: the MediaObject date, date added and modified time plus an optional cover
 * item, all carried through Parcel.
 */
public abstract class GroupItem extends MediaObject implements Parcelable, Cloneable {
    @Nullable
    private MediaItem cover;

    public GroupItem() {
    }

    /**
     * Date taken and date added are each preceded by a presence flag; modified time has none. The order
     * must match writeToParcel.
     */
    public GroupItem(@NotNull Parcel parcel) {
        this();
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        if (parcel.readInt() > 0) {
            setDateTaken(parcel.readLong());
        }
        if (parcel.readInt() > 0) {
            setDateAdded(parcel.readLong());
        }
        setModifiedTime(parcel.readLong());
        if (parcel.readInt() > 0) {
            this.cover = (MediaItem) parcel.readParcelable(MediaItem.class.getClassLoader());
        }
    }

    /**
     * The cover is shared with the source rather than copied.
     */
    public GroupItem(@NotNull GroupItem groupItem) {
        this();
        Intrinsics.checkNotNullParameter(groupItem, "other");
        setDateTaken(groupItem.getDateTaken());
        setDateAdded(groupItem.getDateAdded());
        setModifiedTime(groupItem.getModifiedTime());
        this.cover = groupItem.cover;
    }

    public GroupItem(@NotNull MediaItem mediaItem) {
        this();
        Intrinsics.checkNotNullParameter(mediaItem, "cover");
        this.cover = mediaItem;
    }

    @Nullable
    public final MediaItem getCover() {
        return this.cover;
    }

    public final void setCover(@Nullable MediaItem mediaItem) {
        this.cover = mediaItem;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NotNull Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        // Presence flags are always 1 here, so the reader always reads date and date added.
        parcel.writeInt(1);
        parcel.writeLong(getDateTaken());
        parcel.writeInt(1);
        parcel.writeLong(getDateAdded());
        parcel.writeLong(getModifiedTime());
        // Flag 0 means no cover follows; the reader skips readParcelable and leaves the cover
        // null.
        parcel.writeInt(this.cover == null ? 0 : 1);
        MediaItem mediaItem = this.cover;
        if (mediaItem != null) {
            parcel.writeParcelable(mediaItem, flags);
        }
    }

    @Override
    @NotNull
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
