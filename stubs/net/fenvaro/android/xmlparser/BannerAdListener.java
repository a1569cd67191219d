// Stand-in for the maker's promotion / ads / gift SDK (net.fenvaro.android.xmlparser), which is
// missing from the tree and not served anywhere: the listener of a banner. No
// banner ever loads, so onAdLoaded is never called.
package net.fenvaro.android.xmlparser;

import com.google.android.gms.ads.AdListener;

public abstract class BannerAdListener extends AdListener {
}
