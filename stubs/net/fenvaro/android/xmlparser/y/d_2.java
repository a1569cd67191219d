// Stand-in for the maker's promotion / ads / gift SDK (net.fenvaro.android.xmlparser), which is
// missing from the tree and not served anywhere: an obfuscated config class called
// by its short name: m() whether the gift entries are on, as GiftConfig answers.
package net.fenvaro.android.xmlparser.y;

import net.fenvaro.android.xmlparser.config.GiftConfig;

public class d_2 {

    public static boolean m() {
        return GiftConfig.isGiftEnabled();
    }
}
