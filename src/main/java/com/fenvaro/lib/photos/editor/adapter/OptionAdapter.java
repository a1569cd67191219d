/*
 * Shows DrawablePack entries as image options one fifth of the screen wide. Each option gets a
 * background marking whether it is selected, a level badge for counts 1 and 2, and, once
 * setColorMode sets a mode other than DEFAULT, a tinted background and a color filter on the first
 * three options. A tap changes selectedPosition, rebinds the old and new cells and calls
 * OnOptionSelectedListener only when the selection actually moves; setItemsClickable can block
 * taps. setSelectedPosition and setColorMode change state without calling the listener, and
 * setColorMode does not rebind, so its effect shows on the next bind.
 */
package com.fenvaro.lib.photos.editor.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.DrawableRes;
import com.fenvaro.lib.photos.editor.EditorDrawables;
import com.fenvaro.lib.photos.editor.EditorIds;
import com.fenvaro.lib.photos.editor.EditorLayouts;
import com.fenvaro.lib.photos.editor.layout.EditorCallback;
import com.fenvaro.lib.photos.editor.model.DrawablePack;

import java.util.List;

public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.OptionHolder> {
    private OnOptionSelectedListener listener;
    private LayoutInflater inflater;
    private int selectedPosition = 0;
    private int previousSelected;
    private int itemWidth;
    private boolean clickable = true;

    private List<DrawablePack> items;
    private EditorCallback.ColorMode colorMode = EditorCallback.ColorMode.DEFAULT;
    private int filterColor;

    public OptionAdapter(Context context, List<DrawablePack> items) {
        inflater = LayoutInflater.from(context);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        itemWidth = dm.widthPixels / 5;

        this.items = items;
    }

    @Override
    public void onBindViewHolder(OptionHolder holder, int position) {
        if(position == -1)
            return;
        // getIndex is used as the drawable resource id of the option image.
        holder.image.setImageResource(items.get(position).getIndex());
        // The selected background takes priority over the tinted one used in a non-DEFAULT color
        // mode.
        if(position == selectedPosition){
            holder.image.setBackgroundResource(EditorDrawables.option_selected_background);
        }else if(colorMode != EditorCallback.ColorMode.DEFAULT){
            holder.image.setBackgroundResource(EditorDrawables.option_tinted_background);
        }else{
            holder.image.setBackgroundResource(EditorDrawables.option_background);
        }

        // Only counts 0, 1 and 2 are handled; any other count leaves the badge's visibility and
        // image as the holder's last bind left them.
        int count = items.get(position).getCount();
        if(count == 0){
            holder.badge.setVisibility(View.GONE);
        }else if(count == 1){
            holder.badge.setVisibility(View.VISIBLE);
            holder.badge.setImageResource(DrawableRes.badge_level_one);
        }else if(count == 2){
            holder.badge.setVisibility(View.VISIBLE);
            holder.badge.setImageResource(DrawableRes.badge_level_two);
        }

        // In DEFAULT mode the color filter is neither set nor cleared here.
        if (colorMode != EditorCallback.ColorMode.DEFAULT) {
            // Positions 0 to 2 get filterColor; the filter is cleared from position 3 onward.
            if (position < 3) {
                holder.image.setColorFilter(filterColor);
            } else {
                holder.image.clearColorFilter();
            }
        }
    }

    @Override
    public OptionAdapter.OptionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(EditorLayouts.item_option, parent, false);
        return new OptionHolder(view);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public void setItemsClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setOnOptionSelectedListener(OnOptionSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Rebinds every cell and does not call the listener.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        previousSelected = selectedPosition;
        notifyDataSetChanged();
    }

    /**
     * Stores only the mode and the filter color, with no rebind; the change appears when cells are
     * next bound.
     */
    public void setColorMode(EditorCallback.ColorMode color, int intColor, int checkedId) {
        colorMode = color;
        filterColor = intColor;
    }

    public class OptionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView image;
        private ImageView badge;

        public OptionHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(EditorIds.option_image);
            badge = itemView.findViewById(EditorIds.option_badge);

            itemView.setOnClickListener(this);

            // The width is set once per holder, when it is created.
            ViewGroup.LayoutParams params = image.getLayoutParams();
            params.width = itemWidth;
            image.setLayoutParams(params);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position == -1 || !clickable)
                return;
            previousSelected = selectedPosition;
            // The listener is called only when the tapped option differs from the current one.
            if (selectedPosition != position) {
                selectedPosition = position;
                OptionAdapter.this.notifyItemChanged(selectedPosition);
                OptionAdapter.this.notifyItemChanged(previousSelected);
                if (listener != null)
                    listener.onOptionSelected(position);
            }
        }
    }

    public interface OnOptionSelectedListener {
        void onOptionSelected(int position);
    }
}
