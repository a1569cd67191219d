package app.storage;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * Storage path helpers.
 */
public class StorageUtils {
    /**
     * Get the app's pictures directory path, or its internal files path when the removable
     * external storage is not mounted
     *
     * @param context Context
     * @return directory path, or null if none is available
     */
    public static String getStoragePath(Context context) {
        // Without a context no directory can be resolved, so null is returned straight away.
        if (context == null) return null;
        String out = null;
        try {
            // External storage is used when it is mounted, or when it is built in and cannot be
            // removed; only removable, unmounted storage falls back to internal files.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
                final File path = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                // A missing or non-existent external directory leaves the result null; it does not
                // fall back to internal storage.
                if (path != null && path.exists()) {
                    // Application spec path Android/data/com.my.app/files/Pictures/
                    out = path.getPath();
                }
            } else {
                // Application spec path /data/data/com.my.app/files/
                out = context.getFilesDir().getPath();
            }
        } catch (NullPointerException ex){
            // A NullPointerException from the storage calls is logged and swallowed, so callers
            // must still handle a null result.
            Log.e("Utils","NullPointerException "+ex.getMessage());
        }
        return out;
    }
}
