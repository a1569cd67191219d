// Stand-in for the maker's promotion / ads / gift SDK (net.fenvaro.android.xmlparser), which is
// missing from the tree and not served anywhere: whether the layout runs right to
// left, as RtlUtils answers.
package net.fenvaro.android.xmlparser.utils;

import android.content.Context;

public class ContextUtils {

    public static boolean isRtl(Context context) {
        return RtlUtils.isRtl(context);
    }
}
