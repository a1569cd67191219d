/*
 * Holds shared string keys and two static helpers. One resolves a writable directory path,
 * preferring app-specific external storage and otherwise falling back to internal storage. The
 * other reports whether an active network is available. With a null context they return null and
 * false.
 */
package shop.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class ShopUtils {



    public static String imagePathKey = "shop_image_path";
    public static String editorTypeKey = "shop_editor_type";
    public static String styleTypeKey = "shop_style_type";
    public static String imageSizeKey = "shop_image_size";
    public static String selectPositionKey = "shop_select_position";

    public static String requestCodeKey = "shop_request_code";

    public static String recycleSetLocationKey = "isRecycleSetLocation";

    public static String hotPosterKey = "isHotPoster";



    /**
     * Returns the app-specific external directory for type and creates it if it is missing. If
     * storage is unusable, mkdirs fails, or a NullPointerException is caught, it returns the
     * internal files directory path instead.
     */
    public static String getStoragePath(Context context, String type) {
        String cacheDir = null;
        if(context == null){
            return null;
        }
        try{
            // External storage is tried when it is mounted, or when it is built in and not
            // removable.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
                // getExternalFilesDir can return null when storage is unavailable, and the check
                // below leaves cacheDir null in that case.
                File file = context.getExternalFilesDir(type);

                if (file != null) {
                    if(file.exists()){
                        cacheDir = file.getPath();
                    }else{
                        try {
                            // mkdirs creates the missing directory and any missing parents.
                            if(file.mkdirs()){
                                // When mkdirs returns false, cacheDir stays null, so the
                                // internal-storage fallback below applies.
                                cacheDir = file.getPath();
                            }
                        } catch (SecurityException e) {
                            Log.e("ShopUtils", "SecurityException  "+e.getMessage());
                        }
                    }
                }
            }
        }catch (NullPointerException e){
            Log.e("ShopUtils", "NullPointerException "+e.getMessage());
        }

        // fall back to internal storage when external storage is unavailable
        if(cacheDir == null){
            cacheDir = context.getFilesDir().getPath();
        }


        return cacheDir;

    }


    /**
     * Returns true only when active network info exists and reports itself available. A null
     * context, a missing ConnectivityManager or no active network all give false.
     */
    public static boolean isNetworkAvailable(Context context) {
        if(context == null){
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        } else {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable()) {
                return true;
            }
        }
        return false;
    }


}
