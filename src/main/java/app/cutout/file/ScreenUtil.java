package app.cutout.file;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen facts for sizing the image the cut-out screen loads.
 */
public final class ScreenUtil {
    private ScreenUtil() {
    }

    /**
     * 1 on a screen whose longer side is at most 1280 px, so the image is capped at 1080 px;
     * 0 otherwise, so it keeps its size bucket.
     */
    public static int getSampleSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return Math.max(dm.widthPixels, dm.heightPixels) <= 1280 ? 1 : 0;
    }
}
