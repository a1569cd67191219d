/*
 * ViewPager that holds a slide interval of 3000 and creates a Handler when it is built; both
 * constructors go through init.
 */
package com.fenvaro.hdcamera.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class SlideShowViewPager extends ViewPager {
    private long slideInterval = 3000;
    private Handler handler;

    public SlideShowViewPager(Context context) {
        super(context);
        init();
    }

    public SlideShowViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // new Handler() binds to the Looper of the constructing thread, so the view must be built
        // on a thread that has one.
        handler = new Handler();
    }


}
