// Stand-in for the maker's promotion / ads / gift SDK (net.fenvaro.android.xmlparser), which is
// missing from the tree and not served anywhere: the gift list (promoted apps),
// the exit prompt and the rate prompt. Without its server the gift list is empty and no prompt
// is pending.
package net.fenvaro.android.xmlparser;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import net.fenvaro.android.xmlparser.promotion.RateHelper;

public class PromotionManager {
    private static ArrayList<GiftEntity> giftList = new ArrayList<>();

    public static void init(Activity activity, String appListPath) {
    }

    /** Reports the gift list, which is empty without the server, as a load would. */
    public static void requestGiftData(Activity activity, GiftDataCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onGiftDataUpdated(new ArrayList<>()));
    }

    public static void setGiftList(ArrayList<GiftEntity> list) {
        giftList = list != null ? list : new ArrayList<>();
    }

    public static boolean hasGiftApps(Context context) {
        return !giftList.isEmpty();
    }

    public static void refreshGifts(Activity activity) {
    }

    /** No promoted app to offer on exit: the screen is left at once. */
    public static void showExitDialog(Activity activity) {
        activity.finish();
    }

    public static void showRateDialog(Activity activity) {
        RateHelper.showRateDialog(activity);
    }

    public static boolean hasPendingDialog() {
        return false;
    }

    public static void showPendingDialog(Activity activity) {
    }

    public static void onActivityStart(Activity activity) {
    }

    public static void release() {
    }
}
