/*
 * Converts dp and sp to pixels and reports the screen's pixel sides regardless of orientation.
 */
package app.storage.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import org.jetbrains.annotations.NotNull;

public final class ScreenUtils {

    public static final @NotNull ScreenUtils INSTANCE = new ScreenUtils();

    private ScreenUtils() {}

    public static int dpToPx(@NotNull Context context, int dp) {
        // The float result is truncated, so 3 dp at density 1.5 gives 4 px, not 5.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int getLongerSide() {
        // Reads the system display metrics, so no Context is needed, and it can be called before
        // any Activity exists.
        int height = Resources.getSystem().getDisplayMetrics().heightPixels;
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        // Taking the max of width and height keeps the result the same in portrait and landscape;
        // getShorterSide uses the min for the same reason.
        return Math.max(width, height);
    }

    public static int getShorterSide() {
        int height = Resources.getSystem().getDisplayMetrics().heightPixels;
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        return Math.min(width, height);
    }

    public static int spToPx(@NotNull Context context, int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }
}
