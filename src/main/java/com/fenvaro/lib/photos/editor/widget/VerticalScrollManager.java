/*
 * Grid layout manager that answers vertical scroll queries with scrollEnabled ANDed with the
 * grid's own answer; the flag starts true and nothing in this class changes it.
 */
package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;

public class VerticalScrollManager extends GridLayoutManager {
    private boolean scrollEnabled = true;

    public VerticalScrollManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();
    }
}
