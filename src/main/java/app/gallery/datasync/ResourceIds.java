/*
 * Holds a single static integer resource-id constant, placeholderImageId.
 */
package app.gallery.datasync;

public final class ResourceIds {
    public static final int placeholderImageId = 2131166121;
}
