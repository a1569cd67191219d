/*
 * Room entity that extends VideoItem with one nullable featured label, read and written through
 * its getter and setter.
 */
package com.fenvaro.photos.gallery.data.bean;

import androidx.room.ColumnInfo;
import androidx.room.Entity;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Entity
public final class FeaturedVideoItem extends VideoItem {
    /**
     * Stored in the column named featuredYear; the copy constructor does not carry it over, so a
     * copied item starts with a null label.
     */
    @ColumnInfo(name = "featuredYear")
    @Nullable
    private String featuredLabel;

    public FeaturedVideoItem(int mediaStoreId) {
        super(mediaStoreId);
    }

    public FeaturedVideoItem(@NotNull VideoItem videoItem) {
        super(videoItem);
        Intrinsics.checkNotNullParameter(videoItem, "other");
    }

    @Nullable
    public final String getFeaturedLabel() {
        return this.featuredLabel;
    }

    public final void setFeaturedLabel(@Nullable String label) {
        this.featuredLabel = label;
    }
}
