// Stand-in for the maker's promotion / ads / gift SDK (net.fenvaro.android.xmlparser), which is
// missing from the tree and not served anywhere: an obfuscated helper called by
// its short names: q() whether the app was bought free of ads, N() sets up a gift view. The same
// answers as PromotionHelper.
package net.fenvaro.android.xmlparser;

import android.app.Activity;

import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView;

public class u {

    public static boolean q() {
        return PromotionHelper.isPurchased();
    }

    public static void N(Activity activity, GiftSwitchView view) {
        PromotionHelper.bindGiftView(activity, view);
    }
}
