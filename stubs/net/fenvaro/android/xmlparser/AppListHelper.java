// Stand-in for the maker's promotion / ads / gift SDK (net.fenvaro.android.xmlparser), which is
// missing from the tree and not served anywhere: the promoted-app list of a
// screen opened from that list. Without its server the list is empty and never changes.
package net.fenvaro.android.xmlparser;

import android.app.Activity;

import androidx.fragment.app.Fragment;

public class AppListHelper {

    public static void loadAppList(Activity activity, String appListPath) {
    }

    public static void attach(Activity activity, Fragment fragment) {
    }

    public static boolean needsRefresh() {
        return false;
    }

    public static void refresh(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    /** No exit prompt with promoted apps to show: back leaves the screen. */
    public static void onBackPressed(Activity activity) {
        activity.finish();
    }

    public static void release() {
    }
}
