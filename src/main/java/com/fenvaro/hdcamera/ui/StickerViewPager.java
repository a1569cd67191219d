/*
 * ViewPager that, when asked to move more than one page, first jumps to the page next to the
 * target and then makes the last one-page move.
 */
package com.fenvaro.hdcamera.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class StickerViewPager extends ViewPager {
    public StickerViewPager(Context context) {
        super(context);
    }

    public StickerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // A positive delta means the target is to the left. Example: current 5 and item 1 give a
        // delta of 4, so it jumps to 2 and then moves to 1.
        int deltaPosition = getCurrentItem() - item;
        if (Math.abs(deltaPosition) > 1){
            if (deltaPosition > 0) {
                // move to left
                super.setCurrentItem(item + 1, !smoothScroll);
                super.setCurrentItem(item, smoothScroll);
            } else {
                // move to right
                super.setCurrentItem(item - 1, !smoothScroll);
                super.setCurrentItem(item, smoothScroll);
            }
        } else {
            super.setCurrentItem(item, smoothScroll);
        }
    }
}
