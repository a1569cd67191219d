// Stand-in for the maker's promotion / ads / gift SDK (net.fenvaro.android.xmlparser), which is
// missing from the tree and not served anywhere: the ads: interstitials, banners,
// the "remove ads" purchase and the consent form. No ad ever shows: an interstitial is never
// shown (false, so the caller goes on at once), a banner is an empty AdView in its container,
// nothing is ever bought and no consent is needed.
package net.fenvaro.android.xmlparser.ads;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import net.fenvaro.android.xmlparser.AdRemovedCallback;
import net.fenvaro.android.xmlparser.BannerAdListener;

public class AdHelper {
    private static final AdHelper INSTANCE = new AdHelper();

    public static AdHelper getInstance() {
        return INSTANCE;
    }

    /** Returns whether an interstitial now covers the screen: never. */
    public boolean showInterstitialAd(Activity activity) {
        return false;
    }

    public boolean showInterstitialAd(Activity activity, InterstitialCallback callback) {
        return false;
    }

    public boolean showInterstitialAd(Activity activity, AdCloseListener listener) {
        return false;
    }

    public boolean showInterstitialAd(Activity activity, AdCloseCallback callback) {
        return false;
    }

    /** Puts a banner view into the container; no ad ever loads into it. */
    public AdView loadBannerAd(Context context, ViewGroup container, BannerAdListener listener) {
        AdView adView = new AdView(context);
        adView.setAdListener(listener);
        container.addView(adView);
        return adView;
    }

    public AdView loadBannerAd(Context context, ViewGroup container) {
        return loadBannerAd(context, container, null);
    }

    public AdView createBanner(Context context, ViewGroup container) {
        return loadBannerAd(context, container, null);
    }

    public AdView createBannerAdView(Context context, ViewGroup container) {
        return loadBannerAd(context, container, null);
    }

    public AdView addBannerAd(Context context, ViewGroup container) {
        return loadBannerAd(context, container, null);
    }

    /** No ad is ever loaded, so the container stays empty. */
    public void loadAdvert(Activity activity, ViewGroup container, int type) {
    }

    /** The purchase can't be made without the store: nothing is bought, the callback never runs. */
    public void removeAds(Activity activity, AdRemovedCallback callback) {
    }

    /** No ad is ever shown, so there is no consent to ask: done at once. */
    public void showConsentForm(Activity activity, Runnable onDone) {
        if (onDone != null) {
            onDone.run();
        }
    }
}
