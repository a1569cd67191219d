/*
 * Shows a list of style drawables in a RecyclerView and keeps one selected index. A tap on a row
 * moves the selection through setSelectedIndex, which rebinds the old and new rows, and then tells
 * the listener. Calling setSelectedIndex directly changes the selection without telling the
 * listener. The selected row is tinted only after setThemeColors has set a mode other than
 * DEFAULT.
 */
package com.fenvaro.lib.photos.editor.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.EditorIds;
import com.fenvaro.lib.photos.editor.EditorLayouts;
import com.fenvaro.lib.photos.editor.layout.EditorCallback.ColorMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The text panel's row of highlight styles: one drawable per style, the selected one tinted with
 * the theme colour; a tap reports the style's index.
 */
public class StyleIndexAdapter extends RecyclerView.Adapter<StyleIndexAdapter.StyleHolder> {
    private final LayoutInflater inflater;
    private final List<Integer> drawables = new ArrayList<>();
    /**
     * -1 means no row is selected until setSelectedIndex runs.
     */
    private int selectedIndex = -1;
    private ColorMode colorMode = ColorMode.DEFAULT;
    private int themeColor;
    private OnIndexSelectedListener listener;

    public StyleIndexAdapter(Context context, List<Integer> drawables) {
        this.inflater = LayoutInflater.from(context);
        this.drawables.addAll(drawables);
    }

    /**
     * This does not notify the adapter, so rows already bound keep their old tint until they are
     * rebound.
     */
    public void setThemeColors(ColorMode colorMode, int themeColor) {
        this.colorMode = colorMode;
        this.themeColor = themeColor;
    }

    public void setOnIndexSelectedListener(OnIndexSelectedListener listener) {
        this.listener = listener;
    }

    public void setSelectedIndex(int index) {
        int last = selectedIndex;
        selectedIndex = index;
        // Both rows are notified, so the previous row loses its tint and selected state and the
        // new row gains them.
        notifyItemChanged(last);
        notifyItemChanged(index);
    }

    @NonNull
    @Override
    public StyleHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new StyleHolder(inflater.inflate(EditorLayouts.toolItem, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull StyleHolder holder, int position) {
        holder.image.setImageResource(drawables.get(position));
        // In DEFAULT mode the drawable stays untinted even when selected. SRC_ATOP keeps the
        // drawable's alpha and paints the theme colour over its visible pixels.
        if (position == selectedIndex && colorMode != ColorMode.DEFAULT) {
            holder.image.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
        } else {
            // Clearing is needed because a recycled holder can still carry the filter from an
            // earlier selected row.
            holder.image.clearColorFilter();
        }
        holder.itemView.setSelected(position == selectedIndex);
    }

    @Override
    public int getItemCount() {
        return drawables.size();
    }

    class StyleHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView image;

        StyleHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(EditorIds.toolIcon);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION comes back while a holder is being removed or its data awaits layout, so
            // such a tap is ignored.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                setSelectedIndex(position);
                if (listener != null) {
                    listener.onIndexSelected(position);
                }
            }
        }
    }

    public interface OnIndexSelectedListener {
        void onIndexSelected(int index);
    }
}
