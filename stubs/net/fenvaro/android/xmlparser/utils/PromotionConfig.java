// Stand-in for the maker's promotion / ads / gift SDK (net.fenvaro.android.xmlparser), which is
// missing from the tree and not served anywhere: whether the gift entries are on,
// as GiftConfig answers.
package net.fenvaro.android.xmlparser.utils;

import net.fenvaro.android.xmlparser.config.GiftConfig;

public class PromotionConfig {

    public static boolean isGiftSwitchEnabled() {
        return GiftConfig.isGiftEnabled();
    }
}
