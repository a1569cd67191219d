package app.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.fenvaro.photos.gallery.data.bean.MediaItem;

import java.util.ArrayList;

/**
 * Host-supplied gallery actions, obtained through CallbackProvider.
 */
public interface GalleryOperations {
    public void editItem(Context p0, MediaItem p1);
    
    void setAsLockScreen(Activity p0, Uri p1, String p2);
    
    void setAsWallpaper(Activity p0, Uri p1, String p2);
    
    void shareMedia(Activity p0, Uri p1, String p2, String p3, Bundle p4);
    
    void shareMultiple(Activity p0, ArrayList<Uri> p1);
}
