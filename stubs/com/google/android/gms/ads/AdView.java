// Stand-in for play-services-ads (com.google.android.gms.ads.AdView), which is not served: a plain
// banner container in which no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    /** No ad ever loads, so the listener is never called. */
    public void setAdListener(AdListener listener) {
    }

    /** Nothing was loaded, so there is nothing to free. */
    public void destroy() {
    }
}
