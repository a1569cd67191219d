/*
 * Shows layout thumbnails loaded through Glide, marks one row as selected, and reports taps that
 * change the selection to an OnStyleSelectedListener. The constructor builds one RequestBuilder
 * with placeholder, error image, fixed size, center crop and rounded corners, and every bind
 * reuses it with a new source. selectedPosition decides which row shows its mark, and lastPosition
 * keeps the previous one so that a change rebinds the old and new rows. setItems and
 * selectPosition reset both values and rebind every row, while setSelectedPosition moves the mark
 * like a tap but does not call the listener.
 */
package com.fenvaro.lib.photos.editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.fenvaro.lib.photos.editor.EditorDimens;
import com.fenvaro.lib.photos.editor.EditorIds;
import com.fenvaro.lib.photos.editor.EditorLayouts;
import com.fenvaro.lib.photos.editor.splicing.LayoutInfo;

import shared.common.base.ui.res.CommonDrawables;

import java.util.ArrayList;
import java.util.List;

public class StyleAdapter extends RecyclerView.Adapter<StyleAdapter.StyleViewHolder> {

    private OnStyleSelectedListener listener;
    private List<LayoutInfo> items;
    private LayoutInflater inflater;
    /**
     * Starts at row 0, so the first thumbnail is marked before any selection is made.
     */
    private int selectedPosition = 0;
    /**
     * When false, taps are ignored entirely, including the listener call.
     */
    private boolean clickable = true;

    private int thumbWidth = 0;
    private int thumbHeight = 0;
    private RequestOptions options;
    private RequestBuilder drawable;
    private int spacing = 0;
    /**
     * Starts at 0 by Java's default, so a setSelectedPosition call before any other update also
     * rebinds row 0.
     */
    private int lastPosition;
    private int cornerRadius;

    public StyleAdapter(Context context, List<LayoutInfo> items) {
        this.items = new ArrayList<>();
        this.inflater = LayoutInflater.from(context);
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
        cornerRadius = context.getResources().getDimensionPixelOffset(EditorDimens.thumbnailCorner);
        thumbWidth = context.getResources().getDimensionPixelOffset(EditorDimens.thumbnailWidth);
        thumbHeight = context.getResources().getDimensionPixelOffset(EditorDimens.thumbnailHeight);
        // CenterCrop runs before RoundedCorners, so the corners are rounded on the already cropped
        // image.
        options = new RequestOptions().transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(cornerRadius)));
        // override fixes the decoded size to the thumbnail dimensions, whatever the ImageView's
        // size.
        drawable = Glide.with(context).asDrawable().error(CommonDrawables.thumbnailPlaceholder).placeholder(CommonDrawables.thumbnailPlaceholder).override(thumbWidth, thumbHeight).apply(options);
    }

    @NonNull
    @Override
    public StyleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(EditorLayouts.styleItem, parent, false);
        return new StyleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StyleViewHolder holder, int position) {
        if (items != null) {
            // Glide loads the item's name as its source, and loading into a recycled view replaces
            // any earlier request on it.
            drawable.load(items.get(position).getName()).into(holder.image);
            // Both branches set visibility, so a recycled holder can't carry an old mark.
            if (position == selectedPosition) {
                holder.indicator.setVisibility(View.VISIBLE);
            } else {
                holder.indicator.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setItems(List<LayoutInfo> items, int position) {
        if (items != null) {
            // The given position becomes the selection without a range check; a null list leaves
            // items and selection unchanged.
            this.selectedPosition = position;
            this.lastPosition = position;
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void setOnStyleSelectedListener(OnStyleSelectedListener listener) {
        this.listener = listener;
    }

    public class StyleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private AppCompatImageView image;
        private AppCompatImageView indicator;

        public StyleViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(EditorIds.styleImage);
            indicator = itemView.findViewById(EditorIds.itemSelectedMark);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION && clickable) {
                // Example: with row 2 marked, a tap on row 5 sets lastPosition to 2 and
                // selectedPosition to 5, rebinds rows 5 and 2 and reports 5. A tap on the row that
                // is already marked changes nothing and is not reported.
                lastPosition = selectedPosition;
                if (selectedPosition != position) {
                    selectedPosition = position;
                    // The payload is never read because only the two-argument onBindViewHolder is
                    // overridden, so RecyclerView does a full bind and Glide reloads the image
                    // too.
                    notifyItemChanged(selectedPosition, EditorIds.itemSelectedMark);
                    // Skips the rebind when the previous selection is negative, as after setItems
                    // or selectPosition with -1.
                    if (lastPosition >= 0) {
                        notifyItemChanged(lastPosition, EditorIds.itemSelectedMark);
                    }
                    if (listener != null) {
                        listener.onStyleSelected(position, true);
                    }
                }
            }
        }
    }


    public interface OnStyleSelectedListener {
        void onStyleSelected(int position, boolean isMostSelected);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Both rows are rebound before lastPosition moves on, so the old mark is cleared; no
        // listener is called here.
        notifyItemChanged(selectedPosition, EditorIds.itemSelectedMark);
        notifyItemChanged(lastPosition, EditorIds.itemSelectedMark);
        lastPosition = selectedPosition;
    }

    public void selectPosition(int position) {
        // Rebinds every row, so the old mark is cleared even when lastPosition no longer points at
        // it.
        selectedPosition = position;
        lastPosition = position;
        notifyDataSetChanged();
    }
}
