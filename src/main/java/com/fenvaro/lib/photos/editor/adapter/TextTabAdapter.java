/*
 * Shows text tabs as a row of fixed-width labels and highlights the selected one. A tap in the
 * view holder moves the selection, redraws the old and new tabs and calls the
 * OnTabSelectedListener. setSelectedPosition sets the selection without calling the listener. The
 * theme name picks the colours: holders get custom colours unless it is "DEFAULT", and "WHITE"
 * also changes the background of unselected tabs.
 */
package com.fenvaro.lib.photos.editor.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.ColorRes;
import com.fenvaro.lib.photos.editor.EditorDrawables;
import com.fenvaro.lib.photos.editor.EditorIds;
import com.fenvaro.lib.photos.editor.EditorLayouts;
import com.fenvaro.lib.photos.editor.model.OptionItem;

import java.util.List;

public class TextTabAdapter extends RecyclerView.Adapter<TextTabAdapter.TextTabViewHolder> {

    /**
     * Kept by reference, so the tabs show the caller's own list.
     */
    private List<OptionItem> tabs;
    private int selectedPosition = 0;
    private int previousPosition;
    private LayoutInflater inflater;
    private OnTabSelectedListener listener;
    private String themeName;
    private int itemWidth;
    /**
     * Loaded only for the "WHITE" theme, and 0 otherwise.
     */
    private int textColor, backgroundColor;

    public class TextTabViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private AppCompatTextView label;
        private RelativeLayout container;

        public TextTabViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(EditorIds.tabLabel);
            container = itemView.findViewById(EditorIds.tabContainer);
            itemView.setOnClickListener(this);

            // Forces each label to a quarter of the screen width, whatever the layout file says.
            ViewGroup.LayoutParams params = label.getLayoutParams();
            params.width = itemWidth;
            label.setLayoutParams(params);

            // Applied once per holder at creation; themeName is fixed in the constructor, so every
            // holder gets the same treatment.
            if (!"DEFAULT".equals(themeName)) {
                container.setBackgroundColor(backgroundColor);
                label.setTextColor(textColor);
            }

        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position == -1)
                return;

            // Saved before the check, so a tap on the current tab changes nothing and fires no
            // callback.
            previousPosition = selectedPosition;


            if (selectedPosition != position) {
                selectedPosition = position;
                notifyItemChanged(selectedPosition);
                notifyItemChanged(previousPosition);

                if (listener != null) {
                    listener.onTabSelected(position);
                }
            }


        }


    }

    public interface OnTabSelectedListener {
        void onTabSelected(int position);
    }

    public TextTabAdapter(Context context, List<OptionItem> tabs, String themeName) {

        this.themeName = themeName;
        this.inflater = LayoutInflater.from(context);

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // Each tab gets a quarter of the screen width, so four fit across; a 1080-pixel display
        // gives 270-pixel tabs.
        itemWidth = metrics.widthPixels / 4;

        this.tabs = tabs;

        if ("WHITE".equals(this.themeName)){
            textColor = context.getResources().getColor(ColorRes.whiteThemeText);
            backgroundColor = context.getResources().getColor(ColorRes.normalText);
        }
    }

    public void setListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        previousPosition = selectedPosition;
        // Redraws every tab, because the tab that held the highlight before is not tracked once
        // both indices are overwritten.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (tabs != null)
            return tabs.size();
        return 0;
    }

    @Override
    public TextTabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(EditorLayouts.itemTextTab, parent, false);
        return new TextTabViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TextTabViewHolder holder, int position) {

        holder.label.setText(tabs.get(position).getLabel());


        // The selected background wins over the theme; only unselected tabs depend on whether the
        // theme is "WHITE".
        if (position == selectedPosition) {
            holder.label.setBackgroundResource(EditorDrawables.tabSelectedBackground);

        } else {
            if ("WHITE".equals(themeName)) {
                holder.label.setBackgroundResource(EditorDrawables.tabWhiteBackground);
            } else {
                holder.label.setBackgroundResource(EditorDrawables.tabNormalBackground);
            }

        }
    }
}
