/*
 * Filters repeated clicks. A click on the same view id within 500 ms of the last accepted one is
 * dropped. A click on a different id always passes and restarts the timer. Accepted clicks reach
 * subclasses through onDebouncedClick.
 */
package com.fenvaro.hdcamera.ui;

import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener {
    private int lastViewId = -1;
    private long lastClickTime;
    @Override
    public void onClick(View v) {
        long currentTimeMillis = System.currentTimeMillis();
        int viewId = v.getId();
        if (lastViewId == viewId) {
            if (currentTimeMillis-lastClickTime >= 500) {
                lastClickTime = currentTimeMillis;
                onDebouncedClick(v);
            }
        } else {
            lastViewId = viewId;
            lastClickTime = currentTimeMillis;
            onDebouncedClick(v);
        }
    }
    protected abstract void onDebouncedClick(View v);
}
