// Stand-in for the maker's promotion / ads / gift SDK (net.fenvaro.android.xmlparser), which is
// missing from the tree and not served anywhere: the gift view of the detail
// screen; the same answers as PromotionHelper.
package net.fenvaro.android.xmlparser;

import android.app.Activity;

import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView;

public class GiftHelper {

    public static boolean isGiftHidden() {
        return PromotionHelper.isGiftHidden();
    }

    public static void setupGiftSwitchView(Activity activity, GiftSwitchView view) {
        PromotionHelper.bindGiftView(activity, view);
    }
}
