package com.fenvaro.hdcamera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The camera's mode strip (photo, video): a row of tabs made by an Adapter whose chosen tab is
 * told to an OnModeSelectedListener such as the shutter button.
 */
public class AutoCenterHorizontalScrollView extends HorizontalScrollView {
    public AutoCenterHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Makes the tabs and marks the chosen one. */
    public interface Adapter {
        RecyclerView.ViewHolder createViewHolder(int position);

        void updateItemSelection(RecyclerView.ViewHolder viewHolder, int position, boolean isTabSelected);

        int getCount();
    }

    public interface OnModeSelectedListener {
        void onModeSelected(int position);
    }
}
