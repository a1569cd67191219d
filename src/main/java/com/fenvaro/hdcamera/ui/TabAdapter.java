/*
 * Supplies tab views for AutoCenterHorizontalScrollView from a list of tab names. createViewHolder
 * builds one label per position in the fixed unselected color. updateItemSelection switches that
 * label between the white color resource when selected and the fixed color otherwise. The list is
 * held by reference, and getCount reads its current size.
 */
package com.fenvaro.hdcamera.ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import sweet.selfie.beauty.camera.R;

public class TabAdapter implements AutoCenterHorizontalScrollView.Adapter {
    private Context context;
    private List<String> tabNames;
    private Resources resources;

    public TabAdapter(Context context, List<String> tabNames) {
        this.tabNames = tabNames;
        this.context = context;
        resources = this.context.getResources();
    }

    public static class TabViewHolder extends RecyclerView.ViewHolder {
        final TextView label;

        TabViewHolder(View view) {
            super(view);
            label = view.findViewById(R.id.tv_tab_name);
        }
    }

    /**
     * Each call inflates a new item for that position with no parent, so the item root's layout
     * attributes are not taken from a container here.
     */
    @Override
    public RecyclerView.ViewHolder createViewHolder(final int position) {
        // 创建 item view
        final View itemView = LayoutInflater.from(context).inflate(R.layout.item_warp2, null, false);
        TabViewHolder holder = new TabViewHolder(itemView);
        holder.label.setTextColor(0x80ffffff);
        holder.label.setText(tabNames.get(position));

        return holder;
    }

    @Override
    public void updateItemSelection(final RecyclerView.ViewHolder viewHolder,
                                    final int position,
                                    final boolean isTabSelected) {
        // The cast requires that the holder passed in was built by createViewHolder.
        if (isTabSelected) {
            ((TabViewHolder) viewHolder).label.setTextColor(resources.getColor(R.color.white));
        } else {
            ((TabViewHolder) viewHolder).label.setTextColor(0x80ffffff);
        }
    }

    @Override
    public int getCount() {
        return tabNames.size();
    }
}
