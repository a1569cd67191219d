/*
 * Static helpers taking a ResultCallback; as shown, both getters return null and setResultUri
 * leaves the callback unchanged.
 */
package com.fenvaro.photos.imageprocs;

import android.net.Uri;

public final class TaskUtils {

    public static Uri getResultUri(ResultCallback callback) {
        return null;
    }

    public static Object getResult(ResultCallback callback) {
        return null;
    }

    public static void setResultUri(ResultCallback callback, Uri outputUri) {
    }
}
