/*
 * Base type for media records that Room maps from three timestamp columns, datetaken, date_added
 * and date_modified, each with a getter and setter. The @Ignore fields are not stored; getDate,
 * getDateText, getTimeText and getDayText rebuild them from dateTaken through DateUtils on every
 * call and cache the latest result. Natural ordering compares the date taken, so a change made
 * through setDateTaken shows in the next getter call and the next sort.
 */
package com.fenvaro.photos.gallery.data.bean;

import androidx.room.ColumnInfo;
import androidx.room.Ignore;

import app.storage.util.DateUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import java.sql.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class MediaObject implements Comparable<MediaObject> {
    @NotNull
    public static final Companion Companion = new Companion(null);
    @NotNull
    private static final String typeName = "MediaObject";
    @ColumnInfo(name = "datetaken")
    private long dateTaken;
    @ColumnInfo(name = "date_added")
    private long dateAdded;
    @ColumnInfo(name = "date_modified")
    private long modifiedTime;

    //region text
    @Ignore
    @Nullable
    private String dateText;
    /**
     * These text caches are overwritten by each getter call rather than reused.
     */
    @Ignore
    @Nullable
    private String timeText;
    @Ignore
    @Nullable
    private String dayText;
    //endregion

    @Ignore
    @Nullable
    private Date date;

    public static final String accessTypeName() {
        return typeName;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (!(other instanceof MediaObject)) {
            return false;
        }
        long s = this.dateTaken;
        MediaObject mediaInfo = (MediaObject) other;
        return s == mediaInfo.dateTaken
                && this.dateAdded == mediaInfo.dateAdded
                && this.modifiedTime == mediaInfo.modifiedTime && super.equals(other);
    }

    @Override
    public int compareTo(@NotNull MediaObject mediaInfo) {
        // Builds a java.sql.Date for each side from dateTaken as epoch milliseconds, so an item
        // taken at 1000 sorts before one taken at 2000.
        Intrinsics.checkNotNullParameter(mediaInfo, "other");
        Date date = this.getDate();
        return date != null ? date.compareTo(mediaInfo.getDate()) : -1;
    }

    /**
     * Uses Object's identity hash, so the timestamps play no part in hashing.
     */
    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Nullable
    public final Date getDate() {
        // A new Date is made on every call and stored in date, so the result is never null here.
        date = new Date(dateTaken);
        return date;
    }


    public final long getDateAdded() {
        return this.dateAdded;
    }

    public final long getModifiedTime() {
        return this.modifiedTime;
    }

    public final long getDateTaken() {
        return this.dateTaken;
    }

    @Nullable
    public final String getDateText() {
        dateText = DateUtils.INSTANCE.formatMediumDate(dateTaken);
        return dateText;
    }

    @Nullable
    public final String getTimeText() {
        timeText = DateUtils.INSTANCE.formatYearMonth(dateTaken);
        return timeText;
    }

    @Nullable
    public final String getDayText() {
        dayText = DateUtils.INSTANCE.formatYear(dateTaken);
        return dayText;
    }

    public final void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }


    public final void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public final void setDateTaken(long dateTaken) {
        this.dateTaken = dateTaken;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Reaches the private typeName constant through accessTypeName.
         */
        @NotNull
        protected final String getTypeName() {
            return MediaObject.accessTypeName();
        }
    }
}
