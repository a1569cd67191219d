/*
 * A timeline group built around a MediaItem that adds a counter, written to a Parcel after the
 * GroupItem fields.
 */
package com.fenvaro.lib.cgallery.datas.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.atomic.AtomicInteger;

public class TimeLineGroupItem extends GroupItem {

    public static final Parcelable.Creator<TimeLineGroupItem> CREATOR = new Parcelable.Creator<TimeLineGroupItem>() {
        @Override
        public TimeLineGroupItem createFromParcel(Parcel source) {
            return new TimeLineGroupItem(source);
        }

        @Override
        public TimeLineGroupItem[] newArray(int size) {
            return new TimeLineGroupItem[size];
        }
    };

    /**
     * The copy constructor and clone() take the same AtomicInteger object as the item they copy,
     * so every copy reads one shared counter.
     */
    private final AtomicInteger count;

    public TimeLineGroupItem(MediaItem mediaItem) {
        super(mediaItem);
        count = new AtomicInteger(0);
    }

    public TimeLineGroupItem(TimeLineGroupItem item) {
        super(item);
        count = item.count;
    }

    public TimeLineGroupItem(TimeLineGroupItem item, AtomicInteger count) {
        super(item);
        this.count = count;
    }

    public TimeLineGroupItem(Parcel dest) {
        super(dest);
        // Read back as a serialized object, so after unparceling the counter is a new instance
        // that is no longer shared with the sender's copies.
        count = (AtomicInteger) dest.readSerializable();
    }

    @Override
    public TimeLineGroupItem clone() {
        return new TimeLineGroupItem(this);
    }

    public int getCount() {
        return count.get();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeSerializable(count);
    }
}
