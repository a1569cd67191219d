/*
 * Sets an image as the device wallpaper, choosing the route by vendor. On Huawei the path is
 * parsed as a URI and sent to a gallery wallpaper activity. On MIUI a FileProvider URI is sent to
 * the theme manager's wallpaper screen. On vivo, and on other devices below KitKat, the wallpaper
 * is applied directly. Other devices from KitKat on use the system crop-and-set intent. Starting
 * an activity uses request code 1001 on the fragment. A launch failure falls back to
 * applyWallpaperAsync, which does the work on a background thread and reports nothing back.
 */
package app.util;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class WallpaperHelper {
    static {
        new Handler(Looper.getMainLooper());
    }

    public WallpaperHelper() {
    }

    /**
     * Looks up this app's own package through the package manager. On any failure it prints the
     * stack trace and returns null, which then becomes the start of the FileProvider authority.
     */
    public synchronized static String getCurrentPackageName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.packageName;
        } catch(Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Runs the getprop shell command and returns the first line it prints. It returns null on
     * IOException or when there is no output.
     */
    private static String getSystemProperty(String key) {
        BufferedReader bufferedReader = null;
        try {
            Process p = Runtime.getRuntime().exec("getprop " + key);
            bufferedReader = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            String ret = bufferedReader.readLine();
            bufferedReader.close();
            return ret;
        } catch (IOException e) {
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e1) {
                }
            }
        }
        return null;
    }

    public static Uri getFileUri(Context context, String path, String authority) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context.getApplicationContext(), authority, new File(path));
        } else {
            uri = Uri.fromFile(new File(path));
        }

        return uri;
    }

    /**
     * A true result means the wallpaper was handed to the background setter. A false result means
     * an external activity was started, or a direct attempt failed. wallpaperId is a resource id
     * used only when isAsync is true; -1 skips it.
     */
    public static boolean setWallpaper(Fragment fragment, final String filePath, final int wallpaperId, boolean isAsync) {
        int apiLevel = Build.VERSION.SDK_INT;
        String currentPackageName = WallpaperHelper.getCurrentPackageName(fragment.getContext());
        final WallpaperManager wm =
                WallpaperManager.getInstance(fragment.getContext());
        String manufacturer = android.os.Build.MANUFACTURER;
        // Lowercased so the later comparison with "vivo" matches regardless of the reported case.
        manufacturer = manufacturer.toLowerCase();
        if (WallpaperHelper.isHuawei()) {
            try {
                // Unlike the other branches, this one does not return, so an empty path on Huawei
                // starts the background setter and then reaches the final return false.
                if (TextUtils.isEmpty(filePath)) {
                    WallpaperHelper.applyWallpaperAsync(fragment.getContext(),
                            wallpaperId, isAsync, filePath, wm);
                } else {
                    // Uri.parse is used without FileProvider, so filePath must already be a URI
                    // string here.
                    Uri wallpaperUri = Uri.parse(filePath);
                    ComponentName componentName = new ComponentName("com.android.gallery3d",
                            "com.android.gallery3d.app.Wallpaper");
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setDataAndType(wallpaperUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    intent.setComponent(componentName);
                    if (apiLevel >= Build.VERSION_CODES.N) {
                        // Needed for the receiver to read the content URI.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }

                    fragment.startActivityForResult(intent, 1001);
                    return false;
                }
            } catch (Exception e_huawei_setwallpaper) {
                e_huawei_setwallpaper.printStackTrace();
                WallpaperHelper.applyWallpaperAsync(fragment.getContext(), wallpaperId, isAsync, filePath, wm);
                return true;
            }
        } else if (WallpaperHelper.isMiui()) {
            try {
                if (TextUtils.isEmpty(filePath)) {
                    WallpaperHelper.applyWallpaperAsync(fragment.getContext(),
                            wallpaperId, isAsync, filePath, wm);
                    return true;
                } else {
                    // The authority is the package name plus ".fileprovider". If
                    // getCurrentPackageName failed it becomes "null.fileprovider", and that
                    // failure lands in the fallback.
                    Uri wallpaperUri = WallpaperHelper.getFileUri(fragment.getContext(),
                            filePath, currentPackageName + ".fileprovider");
                    ComponentName componentName = new ComponentName("com.android.thememanager",
                            "com.android.thememanager.activity.WallpaperDetailActivity");
                    Intent intent = new Intent("miui.intent.action.START_WALLPAPER_DETAIL");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(wallpaperUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    intent.setComponent(componentName);
                    // After a successful start the MIUI branch leaves the try block and reaches
                    // the final return false.
                    fragment.startActivityForResult(intent, 1001);
                }
            } catch (ActivityNotFoundException e_miui_null) {
                WallpaperHelper.applyWallpaperAsync(fragment.getContext(),
                        wallpaperId, isAsync, filePath, wm);
                return true;
            } catch (Exception e_miui_setwallpaper) {
                WallpaperHelper.applyWallpaperAsync(fragment.getContext(),
                        wallpaperId, isAsync, filePath, wm);
                return true;
            }
        } else if (manufacturer.equals("vivo")) {
            try {
                WallpaperHelper.applyWallpaperAsync(fragment.getContext(),
                        wallpaperId, isAsync, filePath, wm);
                return true;
            } catch (Exception e_vivo) {
                e_vivo.printStackTrace();
                return false;
            }
        } else {
            if (apiLevel >= Build.VERSION_CODES.KITKAT) {
                try {
                    // Empty path applies directly and returns true.
                    if (TextUtils.isEmpty(filePath)) {
                        WallpaperHelper.applyWallpaperAsync(fragment.getContext(),
                                wallpaperId, isAsync, filePath, wm);
                        return true;
                    } else {
                        Uri wallpaperUri = WallpaperHelper.getFileUri(fragment.getContext(),
                                filePath, currentPackageName + ".fileprovider");
                        Intent intent = WallpaperManager.getInstance(
                                fragment.getContext().getApplicationContext()).
                                getCropAndSetWallpaperIntent(wallpaperUri);
                        if (apiLevel >= Build.VERSION_CODES.N) {
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }

                        fragment.startActivityForResult(intent, 1001);
                        return false;
                    }
                } catch (Exception e) {
                    WallpaperHelper.applyWallpaperAsync(fragment.getContext(),
                            wallpaperId, isAsync, filePath, wm);
                    return true;
                }
            } else {
                try {
                    WallpaperHelper.applyWallpaperAsync(fragment.getContext(),
                            wallpaperId, isAsync, filePath, wm);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Matches only the exact uppercase string, in either the brand or the manufacturer.
     */
    public static boolean isHuawei() {
        String BRAND = android.os.Build.BRAND;
        String MANUFACTURER = android.os.Build.MANUFACTURER;
        return "HUAWEI".equals(BRAND) || "HUAWEI".equals(MANUFACTURER);
    }

    /**
     * getprop prints an empty line for an unset property, so readLine gives "" and the result is
     * false. A null from an I/O failure is also false.
     */
    public static boolean isMiui() {
        String value = WallpaperHelper.getSystemProperty("ro.miui.ui.version.name");
        if (TextUtils.isEmpty(value)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * The work runs on a new thread, so the caller is never blocked and never learns the outcome.
     * With isAsync true, wallId is applied as a resource. With isAsync false, the file at
     * bitmapPath is decoded and set as a bitmap.
     */
    private static void applyWallpaperAsync(Context context, int wallId, boolean isAsync, String bitmapPath, final WallpaperManager wm) {
        new Thread(new Runnable(){
            @Override
            public void run() {
                try {
                    if (isAsync) {
                        if (wallId != -1) {
                            wm.setResource(wallId);
                        }
                    } else {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // ARGB_8888 keeps full 32-bit colour, using 4 bytes per pixel, which is
                        // why large images can run out of memory here.
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        Bitmap bitmap = BitmapFactory.decodeFile(bitmapPath, options);
                        wm.setBitmap(bitmap);
                    }
                } catch (Exception e) {
                } catch (OutOfMemoryError e) {
                    // An OutOfMemoryError only triggers a collection request. The wallpaper is
                    // left unchanged and no retry is made.
                    System.gc();
                }
            }
        }).start();
    }
}
