/*
 * Checks whether the app holds the storage permissions it needs. The set of permissions depends on
 * whether scoped storage is in use: read-only under scoped storage, otherwise read and write. Both
 * methods are reached through the INSTANCE singleton.
 */
package app.util;

import android.content.Context;
import android.os.Build;

import androidx.core.content.ContextCompat;

import app.storage.util.StoragePaths;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public final class StoragePermissionHelper {
    @NotNull
    public static final StoragePermissionHelper INSTANCE = new StoragePermissionHelper();

    private StoragePermissionHelper() {
    }

    public final boolean hasStoragePermissions(@NotNull final Context context) {
        // Before API 23, permissions are granted at install time, so the check short-circuits to
        // true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        final String[] storagePermissions = this.getStoragePermissions();
        final ArrayList<String> deniedPermissions = new ArrayList<String>();
        for (int length = storagePermissions.length, i = 0; i < length; ++i) {
            final String s = storagePermissions[i];
            // checkSelfPermission returns 0 for PERMISSION_GRANTED. Any other result counts as
            // denied, and a single denial makes the method return false.
            if (ContextCompat.checkSelfPermission(context, s) != 0) {
                deniedPermissions.add(s);
            }
        }
        return deniedPermissions.size() == 0;
    }
    
    @NotNull
    public final String[] getStoragePermissions() {
        // A new array is built on every call, so callers may modify the result freely.
        return StoragePaths.INSTANCE.isScopedStorage() ? new String[] { "android.permission.READ_EXTERNAL_STORAGE" } : new String[] { "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE" };
    }
}
