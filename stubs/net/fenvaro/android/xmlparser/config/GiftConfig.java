// Stand-in for the maker's promotion / ads / gift SDK (net.fenvaro.android.xmlparser), which is
// missing from the tree and not served anywhere: whether the gift entries (the
// way to the maker's other apps and games) are on. No server switches them, so they stay on; they
// lead to the stand-in GiftWithGameActivity.
package net.fenvaro.android.xmlparser.config;

import android.content.Context;

public class GiftConfig {

    public static boolean isGiftEnabled() {
        return true;
    }

    public static boolean isGiftEnabled(Context context) {
        return isGiftEnabled();
    }

    public static boolean isAvailable() {
        return isGiftEnabled();
    }
}
