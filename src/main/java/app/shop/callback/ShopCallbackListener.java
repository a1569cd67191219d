/*
 * Callbacks a shop host implements: showing a fragment, opening an activity with a request code,
 * opening a Uri directly or via the web, reporting a type, relaying activity results and intents,
 * and initializing with a Context.
 */
package app.shop.callback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

public interface ShopCallbackListener {
    void showFragment(Activity context, Fragment fragment, int flags, int type);

    void openActivity(Activity context, String cls, int requestCode, int action);

    void openUri(final Context context, final Uri uri, final boolean viaWeb);

    int getType();

    void onActivityResult(Activity context, int fragment, final int type, final Intent langOfThis, final String lang, final String transParam, final String destLang);

    void handleIntent(Activity context, Intent intent, final String item);

    void initialize(final Context context);
}
