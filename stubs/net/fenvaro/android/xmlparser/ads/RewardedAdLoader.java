// Stand-in for the maker's promotion / ads / gift SDK (net.fenvaro.android.xmlparser), which is
// missing from the tree and not served anywhere: loads a rewarded ad. No ad ever
// loads: each load fails the way the ads SDK reports "no fill", so no reward is ever earned.
package net.fenvaro.android.xmlparser.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;

public class RewardedAdLoader {
    private final LoadCallback callback;

    public RewardedAdLoader(Context context, boolean autoShow, LoadCallback callback) {
        this.callback = callback;
    }

    /** Reports the failed load later on the main thread, as the ads SDK does. */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdFailedToLoad(new LoadAdError(3, "No fill.")));
    }

    public interface LoadCallback {
        void onAdFailedToLoad(LoadAdError error);

        void onAdLoaded(RewardedAd ad);
    }
}
