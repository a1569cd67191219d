/*
 * Adds fixed pixel width and height and a hidden flag to the date fields inherited from
 * MediaObject; the three values are set only through the constructors and exposed through getters.
 */
package com.fenvaro.photos.gallery.data.bean;

import kotlin.jvm.internal.DefaultConstructorMarker;
public final class MediaInfo extends MediaObject {
    private final int width;
    private final int height;
    private final boolean hidden;

    /**
     * Mask 7 sets bits 1, 2 and 4, so width and height become 0 and hidden becomes false.
     */
    public MediaInfo() {
        this(0, 0, false, 7, (DefaultConstructorMarker) null);
    }

    public MediaInfo(int width, int height, boolean hidden) {
        this.width = width;
        this.height = height;
        this.hidden = hidden;
    }

    // Each bit set in mask replaces the matching argument with its default value.
    public MediaInfo(int width, int height, boolean hidden, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? 0 : width, (mask & 2) != 0 ? 0 : height, (mask & 4) != 0 ? false : hidden);
    }

    public final boolean isHidden() {
        return this.hidden;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }
}
