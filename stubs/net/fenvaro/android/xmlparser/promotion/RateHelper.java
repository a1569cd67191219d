// Stand-in for the maker's promotion / ads / gift SDK (net.fenvaro.android.xmlparser), which is
// missing from the tree and not served anywhere: the "rate this app" prompt. The
// rating is given on the app's store page, which it opens.
package net.fenvaro.android.xmlparser.promotion;

import android.app.Activity;

import net.fenvaro.android.xmlparser.MarketUtils;

public class RateHelper {

    public static void showRateDialog(Activity activity) {
        MarketUtils.Companion.openMarket(activity, activity.getPackageName(), null);
    }
}
