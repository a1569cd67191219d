/*
 * Resolves the app's private and recycle-bin directories, plus the public media folders, into
 * static paths. initDirectories must run before the nullable getters return anything. It picks
 * app-internal storage on Android 11 and above and external storage below that, creating the
 * folders as needed. The public Pictures, DCIM and Movies paths are fixed at class load.
 */
package app.storage.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;

import app.storage.api.AppIdProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 存储目录与作用域判断。
 * Scoped Storage 适配：
 *  - Android 11（API 30）及以上一律采用 private 作用域目录。
 */
public final class StoragePaths {

    private static final String TAG = "CommonUtils";
    /**
     * These stay null until initDirectories succeeds for them, and remain null if a folder is
     * missing or cannot be created.
     */
    private static @Nullable String cameraDirectory;
    private static @Nullable String privateDirectory;
    private static @Nullable String recycleBinDirectory;
    private static @Nullable String screenshotsDirectory;
    public static final @NotNull StoragePaths INSTANCE;
    private static final @NotNull String picturesDirectory;
    private static final @NotNull String dcimDirectory;
    private static final @NotNull String moviesDirectory;

    static {
        INSTANCE = new StoragePaths();
        picturesDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
        dcimDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();
        moviesDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).toString();
    }

    private StoragePaths() {}

    public static @NotNull String getDcimDirectory() { return dcimDirectory; }
    public static @NotNull String getMoviesDirectory() { return moviesDirectory; }
    public static @NotNull String getPicturesDirectory() { return picturesDirectory; }

    public static @Nullable String getCameraDirectory() { return cameraDirectory; }
    public static @Nullable String getPrivateDirectory() { return privateDirectory; }
    public static @Nullable String getRecycleBinDirectory() { return recycleBinDirectory; }
    public static @Nullable String getScreenshotsDirectory() { return screenshotsDirectory; }

    /**
     * 初始化目录路径；空标识时退回包名。
     */
    public static void initDirectories(@NotNull Context context, @Nullable AppIdProvider appIdProvider) {
        File sd = Environment.getExternalStorageDirectory();
        String appId = null;
        if (appIdProvider != null) {
            appId = appIdProvider.getAppId();
            // An empty identifier is treated like a missing one, so both fall back to the package
            // name.
            if ("".equals(appId)) {
                appId = null;
            }
        }
        if (appId == null) {
            appId = context.getPackageName();
        }
        // The leading dot makes the folder hidden on file systems that treat dot-names as hidden,
        // e.g. app.demo becomes .app.demo.
        if (!appId.startsWith(".")) {
            appId = "." + appId;
        }

        // Scoped Storage：统一使用私有目录
        String privatePath = isScopedStorage()
                ? (appId + "/private")
                : (sd + "/" + appId + "/.nomedia/private");
        // From API 30 the paths are relative to the app's own (private) files directory.
        String recycleBinPath = isScopedStorage()
                ? (appId + "/recycleBin")
                : (sd + "/" + appId + "/.nomedia/recycleBin");

        // On scoped storage the relative path is resolved under getFilesDir, e.g.
        // files/.app.demo/private; otherwise the absolute external path is used as is.
        File file = isScopedStorage() ? new File(context.getFilesDir(), privatePath) : new File(privatePath);
        File recycleBinFile = isScopedStorage() ? new File(context.getFilesDir(), recycleBinPath) : new File(recycleBinPath);
        if (!file.exists()) {
            // A mkdirs failure is only logged; the exists check below then leaves the field null
            // instead of storing a path that does not exist.
            if (!file.mkdirs()) Log.e(TAG, "mkdirs failed");
        }
        if (!recycleBinFile.exists()) {
            if (!recycleBinFile.mkdirs()) Log.e(TAG, "mkdirs failed");
        }
        if (file.exists()) privateDirectory = file.getAbsolutePath();
        if (recycleBinFile.exists()) recycleBinDirectory = recycleBinFile.getAbsolutePath();

        // The screenshot and camera folders are never created; they are recorded only if something
        // else already made them.
        file = new File(sd, "/DCIM/Screenshots");
        if (file.exists()) screenshotsDirectory = file.getAbsolutePath();

        file = new File(sd, "/DCIM/Camera");
        if (file.exists()) cameraDirectory = file.getAbsolutePath();
    }

    public static boolean isScopedStorage() {
        // Build.VERSION_CODES.R is API 30, Android 11.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }
}
