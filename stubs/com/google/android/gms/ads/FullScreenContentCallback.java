// Stand-in for play-services-ads (com.google.android.gms.ads.FullScreenContentCallback), which is
// not served: callbacks of a full-screen ad; no ad ever shows, so they are never called.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }
}
