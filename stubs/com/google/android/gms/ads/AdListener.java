// Stand-in for play-services-ads (com.google.android.gms.ads.AdListener), which is not served: the
// banner listener; no ad loads, so it is never called.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
