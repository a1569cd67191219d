package com.fenvaro.hdcamera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera's mode strip (photo, video): a row of tabs made by an Adapter whose chosen tab is
 * told to an OnModeSelectedListener such as the shutter button. The chosen tab sits in the middle;
 * a tap on a tab, or a drag that ends nearest to it, chooses it.
 */
public class AutoCenterHorizontalScrollView extends HorizontalScrollView {
    private final LinearLayout tabs;
    private final List<RecyclerView.ViewHolder> holders = new ArrayList<>();
    private Adapter adapter;
    private OnModeSelectedListener listener;
    private int current = -1;

    public AutoCenterHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabs = new LinearLayout(context);
        tabs.setGravity(Gravity.CENTER_VERTICAL);
        addView(tabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /** Makes the adapter's tabs and chooses the first. */
    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        tabs.removeAllViews();
        holders.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            RecyclerView.ViewHolder holder = adapter.createViewHolder(i);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(position);
                }
            });
            holders.add(holder);
            tabs.addView(holder.itemView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
        current = -1;
        setCurrentItem(0);
    }

    public void setOnModeSelectedListener(OnModeSelectedListener listener) {
        this.listener = listener;
    }

    public int getCurrentItem() {
        return current;
    }

    /** Marks the tab, moves it to the middle and tells the listener when the choice changed. */
    public void setCurrentItem(int position) {
        if (position < 0 || position >= holders.size()) {
            return;
        }
        for (int i = 0; i < holders.size(); i++) {
            adapter.updateItemSelection(holders.get(i), i, i == position);
        }
        boolean changed = position != current;
        current = position;
        center();
        if (changed && listener != null) {
            listener.onModeSelected(position);
        }
    }

    private void center() {
        View tab = tabs.getChildAt(current);
        if (tab != null) {
            smoothScrollTo(tab.getLeft() + tab.getWidth() / 2 - getWidth() / 2, 0);
        }
    }

    /** Half the strip's width on each side lets the first and the last tab reach the middle. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int half = MeasureSpec.getSize(widthMeasureSpec) / 2;
        if (tabs.getPaddingLeft() != half) {
            tabs.setPadding(half, 0, half, 0);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        View tab = tabs.getChildAt(current);
        if (changed && tab != null) {
            scrollTo(tab.getLeft() + tab.getWidth() / 2 - getWidth() / 2, 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            int middle = getScrollX() + getWidth() / 2;
            int nearest = current;
            int best = Integer.MAX_VALUE;
            for (int i = 0; i < tabs.getChildCount(); i++) {
                View tab = tabs.getChildAt(i);
                int distance = Math.abs(tab.getLeft() + tab.getWidth() / 2 - middle);
                if (distance < best) {
                    best = distance;
                    nearest = i;
                }
            }
            setCurrentItem(nearest);
        }
        return handled;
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
