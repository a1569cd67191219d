/*
 * Declares the media actions exposed through CallbackProvider.getCallback: editing an item,
 * setting an image URI as lock screen or wallpaper, and sharing one or several items.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.fenvaro.photos.gallery.data.bean.MediaItem;

import java.util.ArrayList;

public interface GalleryOperations {
    public void editItem(Context context, MediaItem item);
    
    void setAsLockScreen(Activity activity, Uri uri, String title);
    
    void setAsWallpaper(Activity activity, Uri uri, String title);
    
    /**
     * The extras bundle travels with the single-item share call.
     */
    void shareMedia(Activity activity, Uri uri, String path, String mimeType, Bundle extras);
    
    void shareMultiple(Activity activity, ArrayList<Uri> uris);
}
