/*
 * Holds one timeline entry: an item type, a flat list of MediaItems, an optional title, a list of
 * MediaItem lists and a date taken. The shared comparator orders entries newest first by
 * dateTaken. copy and copyWithDefaults build new entries from an existing one, and equals and
 * hashCode cover all five fields, including itemType and multipleData, which setters can change
 * after construction.
 */
package com.fenvaro.photos.gallery.data.bean;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TimeItem {
    /**
     * Mutable yet part of equals and hashCode, so changing it while the item sits in a hash-based
     * set or map leaves it under its old hash.
     */
    private int itemType;
    @NotNull
    private final List<MediaItem> data;
    @Nullable
    private final String title;
    @NotNull
    private List<? extends List<? extends MediaItem>> multipleData;
    private long dateTaken;
    @NotNull
    public static final Companion Companion = new Companion(null);
    @NotNull
    private static final Comparator<TimeItem> comparator = new Comparator<TimeItem>() {
        @Override
        public int compare(@Nullable TimeItem o1, @Nullable TimeItem o2) {
            // A null on either side counts as equal instead of throwing.
            if (o1 == null || o2 == null) return 0;
            long secondTaken = o2.getDateTaken();
            long firstTaken = o1.getDateTaken();
            return secondTaken < firstTaken ? -1 : (secondTaken == firstTaken ? 0 : 1);
        }
    };

    public TimeItem(int itemType, @NotNull List<? extends MediaItem> list, @Nullable String title, @NotNull List<? extends List<? extends MediaItem>> multipleData, long dateTaken) {
        Intrinsics.checkNotNullParameter(list, "data");
        Intrinsics.checkNotNullParameter(multipleData, "multipleData");
        this.itemType = itemType;
        // Unchecked cast; the caller's list is stored without a copy, so later changes to it show
        // through getData.
        this.data = (List<MediaItem>) list;
        this.title = title;
        this.multipleData = multipleData;
        this.dateTaken = dateTaken;
    }

    // Each bit set in n replaces the matching argument with its default value.
    public TimeItem(int autoItemType, List autoList, String autoTitle, List autoMultipleData, long autoDateTaken, int n, DefaultConstructorMarker marker) {
        // itemType always comes from the argument because bit 1 is never tested; n of 0x1E gives
        // an empty data list, a null title, an empty multipleData and dateTaken 0.
        this(autoItemType, (n & 2) != 0 ? CollectionsKt.emptyList() : autoList, (n & 4) != 0 ? null : autoTitle,
                (n & 8) != 0 ? CollectionsKt.emptyList() : autoMultipleData, (n & 16) != 0 ? 0L : autoDateTaken);
    }

    public final int getItemType() {
        return this.itemType;
    }

    public final void setItemType(int i) {
        this.itemType = i;
    }

    @NotNull
    public final List<MediaItem> getData() {
        return this.data;
    }

    @NotNull
    public final List<List<MediaItem>> getMultipleData() {
        // Unchecked cast through a raw List to match the declared element type; the stored list
        // itself is returned.
        return (List<List<MediaItem>>) (List) this.multipleData;
    }

    public final void setMultipleData(@NotNull List<? extends List<? extends MediaItem>> multipleData) {
        Intrinsics.checkNotNullParameter(multipleData, "<set-?>");
        this.multipleData = multipleData;
    }

    public final long getDateTaken() {
        return this.dateTaken;
    }

    public static final Comparator<TimeItem> getComparator() {
        return comparator;
    }

    // Each bit set in mask keeps the matching value of item instead of the argument.
    public static TimeItem copyWithDefaults(TimeItem item, int itemType, List data, String title, List multipleData, long dateTaken, int mask, Object marker) {
        // For example mask 0x10 keeps item.dateTaken and takes the other four values from the
        // arguments.
        return item.copy((mask & 1) != 0 ? item.itemType : itemType, (mask & 2) != 0 ? item.data : data,
                (mask & 4) != 0 ? item.title : title, (mask & 8) != 0 ? item.multipleData : multipleData,
                (mask & 0x10) != 0 ? item.dateTaken : dateTaken);
    }

    @NotNull
    public final TimeItem copy(int itemType, @NotNull List<? extends MediaItem> data, @Nullable String title, @NotNull List<? extends List<? extends MediaItem>> multipleData, long dateTaken) {
        Intrinsics.checkNotNullParameter(data, "data");
        Intrinsics.checkNotNullParameter(multipleData, "multipleData");
        // The new entry shares the given lists rather than copying them.
        return new TimeItem(itemType, data, title, multipleData, dateTaken);
    }

    @Override
    @NotNull
    public String toString() {
        return "TimeItem(itemType=" + this.itemType + ", data=" + this.data + ", title=" + this.title + ", multipleData=" + this.multipleData + ", dateTaken=" + this.dateTaken + ")";
    }

    @Override
    public int hashCode() {
        int result = this.itemType;
        List<MediaItem> localList = this.data;
        result = result * 31 + (localList != null ? localList.hashCode() : 0);
        String localTitle = this.title;
        result = result * 31 + (localTitle != null ? localTitle.hashCode() : 0);
        List<? extends List<? extends MediaItem>> localMultipleData = this.multipleData;
        result = result * 31 + (localMultipleData != null ? localMultipleData.hashCode() : 0);
        // Long.hashCode folds the 64-bit dateTaken into 32 bits as the last term.
        return result * 31 + Long.hashCode(this.dateTaken);
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // The same instance is equal at once; otherwise every field must match, with lists
        // compared by List equality.
        if (this != other) {
            if (other instanceof TimeItem) {
                TimeItem that = (TimeItem) other;
                if (this.itemType == that.itemType && Intrinsics.areEqual(this.data, that.data) && Intrinsics.areEqual(this.title, that.title) && Intrinsics.areEqual(this.multipleData, that.multipleData) && this.dateTaken == that.dateTaken) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Static access point for the shared comparator.
         */
        @NotNull
        public final Comparator<TimeItem> getComparator() {
            return TimeItem.getComparator();
        }
    }
}
