/*
 * Extends GroupItem with a mutable item count that the copy constructor and clone carry over,
 * while building from a Parcel leaves the count at its default.
 */
package com.fenvaro.photos.gallery.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import org.jetbrains.annotations.NotNull;

/**
 * Timeline group that adds its item count; parcel and copy handling come from GroupItem.
 */
public final class TimeLineGroupItem extends GroupItem {
    /**
     * Number of items in the group.
     */
    private int itemCount;

    public final int getItemCount() {
        return itemCount;
    }

    public final void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public TimeLineGroupItem() {
    }

    public TimeLineGroupItem(@NotNull MediaItem cover) {
        super(cover);
    }

    public TimeLineGroupItem(@NotNull TimeLineGroupItem item) {
        super(item);
        // Copied after the GroupItem part so a copy keeps the same count.
        this.itemCount = item.itemCount;
    }

    public TimeLineGroupItem(@NotNull Parcel in) {
        // Reads nothing of its own from the parcel, so itemCount stays 0 after rebuilding.
        super(in);
    }

    /**
     * Lets Android rebuild this subclass from a Parcel through its own constructor.
     */
    @NotNull
    public static final TimeLineGroupItemCreator CREATOR = new TimeLineGroupItemCreator(null);

    @Override
    @NotNull
    public Object clone() {
        // Copies through the copy constructor instead of Object.clone, so the result is a
        // TimeLineGroupItem with the same count.
        return new TimeLineGroupItem(this);
    }

    public static final class TimeLineGroupItemCreator implements Parcelable.Creator<TimeLineGroupItem> {

        private TimeLineGroupItemCreator() {
        }

        public TimeLineGroupItemCreator(DefaultConstructorMarker marker) {
            this();
        }

        @Override
        @NotNull
        public TimeLineGroupItem createFromParcel(@NotNull Parcel source) {
            return new TimeLineGroupItem(source);
        }

        @Override
        @NotNull
        public TimeLineGroupItem[] newArray(int size) {
            return new TimeLineGroupItem[size];
        }
    }
}
