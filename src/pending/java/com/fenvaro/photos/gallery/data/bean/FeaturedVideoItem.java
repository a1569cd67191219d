package com.fenvaro.photos.gallery.data.bean;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Video item with an optional label for featured display; the label is not set by either
 * constructor.
 */
public final class FeaturedVideoItem extends VideoItem {
    @Nullable
    private String featuredLabel;

    public FeaturedVideoItem(int dataVersion) {
        super(dataVersion);
    }

    /**
     * The label is not copied and starts null.
     */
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
