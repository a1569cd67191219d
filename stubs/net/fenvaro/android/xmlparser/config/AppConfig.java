// Stand-in for the maker's promotion / ads / gift SDK (net.fenvaro.android.xmlparser), which is
// missing from the tree and not served anywhere: whether the gift entries are on,
// as GiftConfig answers.
package net.fenvaro.android.xmlparser.config;

public class AppConfig {

    public static boolean isGiftEnabled() {
        return GiftConfig.isGiftEnabled();
    }

    /** The home layout the remote config picks; without it, style 3 (the five-column albums). */
    public static int getHomeStyle() {
        return 3;
    }
}
