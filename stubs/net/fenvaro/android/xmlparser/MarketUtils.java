// Stand-in for the maker's promotion / ads / gift SDK (net.fenvaro.android.xmlparser), which is
// missing from the tree and not served anywhere: opens an app's page in the app
// store (companion-app promotion). Callers use it as a Kotlin companion (MarketUtils.Companion).
package net.fenvaro.android.xmlparser;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

public class MarketUtils {
    public static final Companion Companion = new Companion();

    public static final class Companion {

        /**
         * Opens the store app on the package's page; without a store app, the web page: the
         * store link when it is one, else the store's page for the package.
         */
        public void openMarket(Activity activity, String packageName, String storeLink) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException e) {
                String page = storeLink != null && storeLink.startsWith("http") ? storeLink
                        : "https://play.google.com/store/apps/details?id=" + packageName;
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(page)));
            }
        }
    }
}
