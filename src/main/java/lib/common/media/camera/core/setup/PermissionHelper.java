package lib.common.media.camera.core.setup;

import android.app.Application;
import android.content.Context;

import gallery.facade.CGallery;

/**
 * What the app does once the launcher's permissions have been granted.
 */
public final class PermissionHelper {
    private PermissionHelper() {
    }

    /**
     * Sets the gallery up the way CGalleryInitializer does at start, which it skips while storage
     * access is missing.
     */
    public static void onPermissionsGranted(Context context) {
        CGallery.Companion.getInstance().init((Application) context.getApplicationContext());
    }
}
