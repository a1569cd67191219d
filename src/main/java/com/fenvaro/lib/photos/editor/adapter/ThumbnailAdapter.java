/*
 * Shows TextEditorFragment.ToolItem entries as image cells one sixth of the display wide, in one
 * of two modes: mode 0 draws each item's getIconRes drawable, and any other mode draws its
 * getTitleRes drawable. Each mode remembers its own selected index, with defaultSelection starting
 * at 0 and alternateSelection at 2, and setMode copies the matching one into selectedPosition
 * before a full rebind. A tap updates selectedPosition and the current mode's remembered index,
 * rebinds the old and new cells, and calls OnItemSelectedListener only on a real change. In a
 * non-DEFAULT color mode the selected cell gets the selected_tint filter and every other cell gets
 * filterColor.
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

import com.fenvaro.lib.photos.editor.ColorRes;
import com.fenvaro.lib.photos.editor.EditorIds;
import com.fenvaro.lib.photos.editor.EditorLayouts;
import com.fenvaro.lib.photos.editor.layout.EditorCallback;
import com.fenvaro.lib.photos.editor.panel.TextEditorFragment;

import java.util.List;

public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbnailHolder> {
    private Context context;
    private OnItemSelectedListener listener;
    private LayoutInflater inflater;
    private int selectedPosition = 0;
    private int previousPosition;
    /**
     * Remembered selection for mode 0; it starts at 0.
     */
    private int defaultSelection = 0;
    /**
     * Remembered selection for every mode other than 0; it starts at 2.
     */
    private int alternateSelection = 2;
    private int itemWidth;
    private int mode;
    private boolean clickable = true;

    private List<TextEditorFragment.ToolItem> items;
    private EditorCallback.ColorMode colorMode = EditorCallback.ColorMode.DEFAULT;
    private int filterColor;

    public ThumbnailAdapter(Context context, List<TextEditorFragment.ToolItem> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        // For example, a display 1080 px wide gives cells 180 px wide.
        itemWidth = dm.widthPixels / 6;
        mode = 0;
        this.items = items;
    }

    public void setMode(int mode) {
        this.mode = mode;
        // Each mode keeps its own remembered selection
        if (mode == 0) {
            selectedPosition = defaultSelection;
        } else {
            selectedPosition = alternateSelection;
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ThumbnailHolder holder, int position) {
        if (position == -1) {
            return;
        }

        ViewGroup.LayoutParams params = holder.image.getLayoutParams();
        params.width = itemWidth;
        holder.image.setLayoutParams(params);

        TextEditorFragment.ToolItem item = items.get(position);
        if (mode == 0) {
            holder.image.setImageResource(item.getIconRes());
        } else {
            holder.image.setImageResource(item.getTitleRes());
        }
        // setSelected updates the view's selected state, which its drawables can use to show the
        // selection.
        if (position == selectedPosition) {
            holder.image.setSelected(true);
            // In DEFAULT mode no filter is set here, so the image keeps whatever filter it already
            // has.
            if (colorMode != EditorCallback.ColorMode.DEFAULT) {
                holder.image.setColorFilter(context.getResources().getColor(ColorRes.selected_tint));
            }
        } else {
            holder.image.setSelected(false);
            if (colorMode != EditorCallback.ColorMode.DEFAULT) {
                holder.image.setColorFilter(filterColor);
            }
        }
    }

    @Override
    public ThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(EditorLayouts.item_thumbnail, parent, false);
        return new ThumbnailHolder(view);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public void setItemsClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the selection directly without updating defaultSelection or alternateSelection, so a
     * later setMode replaces it with the remembered index. The listener is not called.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        previousPosition = selectedPosition;
        notifyDataSetChanged();
    }

    /**
     * Stores only the mode and the filter color, with no rebind; the change appears when cells are
     * next bound.
     */
    public void setColorMode(EditorCallback.ColorMode color, int intColor, int checkedColor) {
        colorMode = color;
        filterColor = intColor;
    }

    public class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView image;

        public ThumbnailHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(EditorIds.thumbnail_image);

            itemView.setOnClickListener(this);

            // colorMode is read once, when the holder is created; in DEFAULT mode nothing happens
            // here.
            if (colorMode != EditorCallback.ColorMode.DEFAULT) {
                image.clearColorFilter();
            }
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position == -1 || !clickable)
                return;

            previousPosition = selectedPosition;

            if (selectedPosition != position) {
                selectedPosition = position;
                // Saves the selection under the current mode so setMode can restore it later.
                if (mode == 0) {
                    defaultSelection = selectedPosition;
                } else {
                    alternateSelection = selectedPosition;
                }
                ThumbnailAdapter.this.notifyItemChanged(selectedPosition);
                // Skips the rebind when the previous index is negative.
                if (previousPosition >= 0)
                    ThumbnailAdapter.this.notifyItemChanged(previousPosition);
                if (listener != null)
                    listener.onItemSelected(position);
            }
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }
}
