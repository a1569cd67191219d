// Stand-in for the maker's promotion / ads / gift SDK (net.fenvaro.android.xmlparser), which is
// missing from the tree and not served anywhere: the gift icon with a badge that
// counts new promoted apps. It shows the icon it is given; there are no new apps to count.
package net.fenvaro.android.xmlparser.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GiftBadgeActionView extends ImageView {

    /** Menus make their action views with this one. */
    public GiftBadgeActionView(Context context) {
        this(context, null);
    }

    public GiftBadgeActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGiftImage(int resId) {
        setImageResource(resId);
    }

    public void setGiftColor(int color) {
        setColorFilter(color);
    }

    /** The promoted-app list is empty, so the badge has no new app to count. */
    public void updateBadge() {
    }

    public void refreshBadge() {
        updateBadge();
    }
}
