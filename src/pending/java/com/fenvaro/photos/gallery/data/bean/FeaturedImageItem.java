package com.fenvaro.photos.gallery.data.bean;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Image item with an optional label for featured display; the label is not set by either
 * constructor.
 */
public final class FeaturedImageItem extends ImageItem {
    @Nullable
    private String featuredLabel;

    public FeaturedImageItem(int dataVersion) {
        super(dataVersion);
    }

    /**
     * The label is not copied and starts null.
     */
    public FeaturedImageItem(@NotNull ImageItem imageItem) {
        super(imageItem);
        Intrinsics.checkNotNullParameter(imageItem, "other");
    }

    @Nullable
    public final String getFeaturedLabel() {
        return this.featuredLabel;
    }

    public final void setFeaturedLabel(@Nullable String label) {
        this.featuredLabel = label;
    }
}
