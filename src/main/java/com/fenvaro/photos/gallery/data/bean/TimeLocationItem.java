/*
 * Summarizes a group of media under a title: a total count, separate image and video counts, a
 * type, an optional cover item and the media list. Counts are set on their own and nothing here
 * derives them from the list. Parceling writes the title, the four ints, a cover-present flag and
 * the cover when present; the media list is not written and comes back as a new empty list. equals
 * and hashCode cover all seven fields.
 */
package com.fenvaro.photos.gallery.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TimeLocationItem implements Parcelable {
    private String title;
    /**
     * Not computed from imageCount, videoCount or mediaList; callers keep it in step through
     * setCount.
     */
    private int count;
    private int imageCount;
    private int videoCount;

    public void setCount(int count) {
        this.count = count;
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }

    public int getCount() {
        return count;
    }

    /**
     * Null when no cover was set or the parcel carried none.
     */
    @Nullable
    public MediaItem getCover() {
        return cover;
    }

    public int getImageCount() {
        return imageCount;
    }

    /**
     * Returns the stored list itself, so changes by callers also change equals and hashCode.
     */
    @NotNull
    public List<MediaItem> getMediaList() {
        return mediaList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Set only through the constructors or a parcel; no setter exists.
     */
    private int type;

    private MediaItem cover;

    @Nullable
    public String getTitle() {
        return title;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) return true;
        // Every field counts, with cover and mediaList compared through their own equals and two
        // nulls treated as equal by areEqual.
        if (!(other instanceof TimeLocationItem)) return false;

        TimeLocationItem that = (TimeLocationItem) other;

        if (!Intrinsics.areEqual(title, that.title)) return false;
        if (count != that.count) return false;
        if (imageCount != that.imageCount) return false;
        if (videoCount != that.videoCount) return false;
        if (type != that.type) return false;
        if (!Intrinsics.areEqual(cover, that.cover)) return false;
        if (!Intrinsics.areEqual(mediaList, that.mediaList)) return false;
        return true;
    }

    public int getType() {
        return type;
    }

    public int getVideoCount() {
        return videoCount;
    }

    @Override
    public int hashCode() {
        // Mirrors equals over the same seven fields, null counting as 0.
        int result = title != null ? title.hashCode() : 0;
        result = 31 * result + count;
        result = 31 * result + imageCount;
        result = 31 * result + videoCount;
        result = 31 * result + type;
        result = 31 * result + (cover != null ? cover.hashCode() : 0);
        result = 31 * result + (mediaList != null ? mediaList.hashCode() : 0);
        return result;
    }

    @NotNull
    private List<MediaItem> mediaList;

    @Override
    @NotNull
    public String toString() {
        return "TimeLocationItem(title=" + title
                + ", count=" + count
                + ", imageCount=" + imageCount
                + ", videoCount=" + videoCount
                + ", type=" + type
                + ", cover=" + cover
                + ", mediaList=" + mediaList
                + ")";
    }

    @Override
    public void writeToParcel(@NotNull Parcel dest, int flags) {
        // This order must match the reads in the Parcel constructor exactly.
        dest.writeString(title);
        dest.writeInt(count);
        dest.writeInt(imageCount);
        dest.writeInt(videoCount);
        dest.writeInt(type);
        // Writes 1 before a cover and 0 without one, so the reader knows whether a Parcelable
        // follows.
        dest.writeInt(cover == null ? 0 : 1);
        if (cover != null) {
            dest.writeParcelable(cover, flags);
        }
    }

    /**
     * Static CREATOR that Android requires to rebuild instances from a Parcel.
     */
    @NotNull
    public static final TimeLocationItemCreator CREATOR = new TimeLocationItemCreator(null);

    public TimeLocationItem() {
        // Mask 127 is 0x7F, all seven bits, so every field defaults: null title and cover, zero
        // counts and type, and a new empty list.
        this(null, 0, 0, 0, 0, null, null, 127, null);
    }

    public TimeLocationItem(@Nullable String title, int count, int imageCount, int videoCount, int type, @Nullable MediaItem cover, @NotNull List<MediaItem> mediaList) {
        Intrinsics.checkNotNullParameter(mediaList, "mediaList");
        this.title = title;
        this.count = count;
        this.imageCount = imageCount;
        this.videoCount = videoCount;
        this.type = type;
        this.cover = cover;
        this.mediaList = mediaList;
    }

    // Each bit set in mask replaces the matching argument with its default value.
    public TimeLocationItem(String title, int count, int imageCount, int videoCount, int type, MediaItem cover, List mediaList, int mask, DefaultConstructorMarker marker) {
        // For example mask 0x60 clears the cover and uses a new list while keeping the other
        // arguments; the type and cover tests are written inverted but behave the same.
        this((mask & 1) != 0 ? null : title, (mask & 2) != 0 ? 0 : count, (mask & 4) != 0 ? 0 : imageCount,
                (mask & 8) != 0 ? 0 : videoCount, (mask & 0x10) == 0 ? type : 0, (mask & 0x20) == 0 ? cover : null,
                (mask & 0x40) != 0 ? new ArrayList() : mediaList);
    }

    public TimeLocationItem(@NotNull Parcel dest) {
        // Begins from all defaults so mediaList is non-null, then reads fields in writeToParcel's
        // order.
        this(null, 0, 0, 0, 0, null, null, 127, null);
        this.title = dest.readString();
        this.count = dest.readInt();
        this.imageCount = dest.readInt();
        this.videoCount = dest.readInt();
        this.type = dest.readInt();
        boolean needCover = dest.readInt() == 1;
        if (needCover) {
            // Uses MediaItem's class loader so the cover's class can be resolved when unparceled.
            this.cover = (MediaItem) dest.readParcelable(MediaItem.class.getClassLoader());
        }
    }

    public static final class TimeLocationItemCreator implements Parcelable.Creator<TimeLocationItem> {

        private TimeLocationItemCreator() {
        }

        public TimeLocationItemCreator(DefaultConstructorMarker marker) {
            this();
        }

        @Override
        @NotNull
        public TimeLocationItem createFromParcel(@NotNull Parcel source) {
            return new TimeLocationItem(source);
        }

        @Override
        @NotNull
        public TimeLocationItem[] newArray(int size) {
            return new TimeLocationItem[size];
        }
    }
}
