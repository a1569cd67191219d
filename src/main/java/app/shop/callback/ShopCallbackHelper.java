/*
 * Static entry points that take a ShopCallbackListener alongside Android arguments. As written
 * each method ignores all its arguments: the void ones return at once, and getType returns -1
 * without consulting the listener.
 */
package app.shop.callback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public final class ShopCallbackHelper {
    public static void handleIntent(ShopCallbackListener callback, Activity context, Intent intent, String action) {
    }

    public static int getType(ShopCallbackListener callback) {
        return -1;
    }

    public static void initialize(ShopCallbackListener callback, Context context) {
    }

    public static void openActivity(ShopCallbackListener callback, Activity context, String url, int requestCode, int notification) {
    }

    public static void onActivityResult(ShopCallbackListener callback, Activity context, int requestCode, int cls, Intent intent, String extra, String payload, String sender) {
    }
}
