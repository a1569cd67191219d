// Stand-in for the maker's promotion / ads / gift SDK (net.fenvaro.android.xmlparser), which is
// missing from the tree and not served anywhere: analytics events. Their server
// can't be had, so events are accepted and dropped.
package net.fenvaro.android.xmlparser;

import android.content.Context;

import androidx.core.util.Pair;

public class EventTracker {

    public static void trackEvent(Context context, String event, Pair<String, String> param) {
    }
}
