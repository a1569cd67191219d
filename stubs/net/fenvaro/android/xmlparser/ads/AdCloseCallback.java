// Stand-in for the maker's promotion / ads / gift SDK (net.fenvaro.android.xmlparser), which is
// missing from the tree and not served anywhere: told when an interstitial ad has
// closed. No interstitial ever shows, so it is never called.
package net.fenvaro.android.xmlparser.ads;

public interface AdCloseCallback {
    void onAdClosed();
}
