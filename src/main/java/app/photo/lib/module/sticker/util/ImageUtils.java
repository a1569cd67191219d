package app.photo.lib.module.sticker.util;

import android.graphics.BitmapFactory;

/**
 * Image checks of the custom-sticker list.
 */
public final class ImageUtils {
    private ImageUtils() {
    }

    /**
     * True when the file decodes as an image of a known type and a non-empty size.
     */
    public static boolean isSupportedImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outMimeType != null && options.outWidth > 0 && options.outHeight > 0;
    }
}
