// Stand-in for the maker's promotion / ads / gift SDK (net.fenvaro.android.xmlparser), which is
// missing from the tree and not served anywhere: the promotion of the maker's other
// apps, the gift views and the "ads removed" state. Without its server the promoted-app list is
// empty, nothing is ever bought (every "ads free" question answers no) and no prompt is pending.
package net.fenvaro.android.xmlparser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;

import java.util.ArrayList;

import net.fenvaro.android.xmlparser.gift.GiftWithGameActivity;
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView;

public class PromotionHelper {
    private static ArrayList<AppItem> appList = new ArrayList<>();

    public static void init(Activity activity, String appListPath) {
    }

    /** Reports the promoted-app list, which is empty without the server, as a load would. */
    public static void loadAppList(Activity activity, AppListCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAppListLoaded(new ArrayList<>()));
    }

    public static void requestAppList(Activity activity, OnAppListLoadedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onAppListLoaded(new ArrayList<>()));
    }

    public static void setAppList(ArrayList<AppItem> list) {
        appList = list != null ? list : new ArrayList<>();
    }

    public static int getNewAppCount() {
        return appList.size();
    }

    /** Nothing is ever bought: the billing stand-in answers unpaid. */
    public static boolean isPurchased() {
        return false;
    }

    public static boolean isAdFree(Context context) {
        return isPurchased();
    }

    public static boolean isAdsFree() {
        return isPurchased();
    }

    public static boolean isAdsRemoved(Context context) {
        return isPurchased();
    }

    /** The gift entries are hidden only for those who bought the app free of ads. */
    public static boolean isGiftHidden() {
        return isPurchased();
    }

    public static boolean shouldHideGift() {
        return isPurchased();
    }

    public static boolean isBadgeHidden() {
        return isPurchased();
    }

    /** The gift views would show the promoted apps; the list is empty, so they stay as they are. */
    public static void bindGiftView(Activity activity, GiftSwitchView view) {
    }

    public static void showGift(Activity activity, GiftSwitchView view) {
        bindGiftView(activity, view);
    }

    public static void setupGiftView(Activity activity, GiftSwitchView view) {
        bindGiftView(activity, view);
    }

    /** A tap on the menu's gift entry opens the gift page, as the other gift entries do. */
    public static void setupGiftMenu(Activity activity, MenuItem item, GiftSwitchView view) {
        bindGiftView(activity, view);
        item.setOnMenuItemClickListener(menuItem -> {
            activity.startActivity(new Intent(activity, GiftWithGameActivity.class));
            return true;
        });
    }

    public static void refreshGifts(Activity activity) {
    }

    /** No promoted app to show. */
    public static void showPromotion(Activity activity) {
    }

    public static boolean hasPendingPrompt() {
        return false;
    }

    public static void showPendingPrompt(Activity activity) {
    }

    /** No exit prompt with promoted apps to show: back leaves the screen. */
    public static void onBackPressed(Activity activity) {
        activity.finish();
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode) {
    }

    public static void onStart(Activity activity) {
    }

    public static void release() {
    }

    /** Without the update server, the store page of this app tells whether an update exists. */
    public static void checkUpdates(Activity activity) {
        MarketUtils.Companion.openMarket(activity, activity.getPackageName(), null);
    }

    public static void checkUpdate(Activity activity) {
        checkUpdates(activity);
    }
}
