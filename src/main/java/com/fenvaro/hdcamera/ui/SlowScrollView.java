/*
 * ScrollView whose flings travel less far because it cuts the fling velocity before scrolling.
 */
package com.fenvaro.hdcamera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A scroll view with slower scrolling capability
 */
public class SlowScrollView extends ScrollView {
    public SlowScrollView(Context context) {
        super(context);
    }

    public SlowScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlowScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void fling(int velocityY) {
        // Integer division by 20, so 4000 px/s becomes 200 and any velocity from -19 to 19 becomes
        // 0.
        super.fling(velocityY / 20);
    }
}
