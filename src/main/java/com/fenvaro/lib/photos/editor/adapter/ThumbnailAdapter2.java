/*
 * Shows poster element thumbnails through Glide with a selection mark on one row, and passes taps
 * that move the mark to an OnThumbnailSelectedListener. The constructor copies the list and
 * prepares one shared Glide request with placeholder, error image, size override, center crop and
 * rounded corners, which every bind reuses with a new source. selectedPosition picks the marked
 * row and lastPosition remembers the one before, so a change rebinds just those two rows. setItems
 * and selectPosition replace both values and rebind all rows; setSelectedPosition moves the mark
 * without notifying the listener.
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
import com.fenvaro.lib.photos.editor.poster.PosterElement;

import shared.common.base.ui.res.CommonDrawables;

import java.util.ArrayList;
import java.util.List;

public class ThumbnailAdapter2 extends RecyclerView.Adapter<ThumbnailAdapter2.ThumbnailViewHolder> {

    private OnThumbnailSelectedListener listener;
    private List<PosterElement> items;
    private LayoutInflater inflater;
    /**
     * Row 0 is marked before any selection is set.
     */
    private int selectedPosition = 0;
    /**
     * Cleared through setClickable to make taps do nothing at all.
     */
    private boolean clickable = true;

    private int thumbWidth = 0;
    private int thumbHeight = 0;
    private RequestOptions options;
    private RequestBuilder drawable;
    private int spacing=0;
    /**
     * Defaults to 0, so the first setSelectedPosition call rebinds row 0 as the old row unless
     * setItems or selectPosition ran first.
     */
    private int lastPosition;

    public ThumbnailAdapter2(Context context, List<PosterElement> items) {
        this.items = new ArrayList<>();
        this.inflater = LayoutInflater.from(context);
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        int cornerRadius = context.getResources().getDimensionPixelOffset(EditorDimens.thumbnailCorner);
        thumbWidth=context.getResources().getDimensionPixelOffset(EditorDimens.thumbnailWidth);
        thumbHeight=context.getResources().getDimensionPixelOffset(EditorDimens.thumbnailHeight);
        // Cropping runs first, then corner rounding with the radius from the thumbnail corner
        // dimension.
        options=new RequestOptions().transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(cornerRadius)));
        // Built once and reused for every row; each bind supplies only the source to load.
        drawable=Glide.with(context).asDrawable().error(CommonDrawables.thumbnailPlaceholder).placeholder(CommonDrawables.thumbnailPlaceholder).override(thumbHeight,thumbWidth).apply(options);

    }

    @NonNull
    @Override
    public ThumbnailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view=inflater.inflate(EditorLayouts.thumbnailItem,parent,false);
        return new ThumbnailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ThumbnailViewHolder holder, int position) {
        if (items != null) {
            // Glide's into replaces any pending request on this view, so a holder recycled during
            // fast scrolling ends up with the image for its current row.
            drawable.load(items.get(position).getName()).into(holder.image);
            // Both branches set visibility, because a reused holder may still show the mark from
            // its previous row.
            if(position==selectedPosition){
                holder.indicator.setVisibility(View.VISIBLE);
            }else {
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

    public void setItems(List<PosterElement> items, int position) {
        if (items != null) {
            // A null list is ignored entirely, leaving the old items and selection in place;
            // otherwise the given position becomes the marked row with no range check.
            this.selectedPosition=position;
            this.lastPosition=position;
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void setOnThumbnailSelectedListener(OnThumbnailSelectedListener listener) {
        this.listener = listener;
    }

    public class ThumbnailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private AppCompatImageView image;
        private AppCompatImageView indicator;

        public ThumbnailViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(EditorIds.thumbnailImage);
            indicator = itemView.findViewById(EditorIds.thumbnailSelectedMark);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position=getAdapterPosition();
            if (position != RecyclerView.NO_POSITION && clickable) {
                // Example: with row 1 marked, a tap on row 3 gives lastPosition 1 and
                // selectedPosition 3, rows 3 and 1 are rebound and the listener gets 3. Tapping
                // row 1 again does nothing.
                lastPosition = selectedPosition;
                if (selectedPosition != position) {
                    selectedPosition = position;
                    // The payload goes unused because the payload form of onBindViewHolder isn't
                    // overridden, so each notified row is fully rebound and its image reloaded.
                    notifyItemChanged(selectedPosition, EditorIds.itemSelectedMark);
                    // A negative previous selection, such as -1 passed to setItems, has no row to
                    // rebind.
                    if (lastPosition >= 0) {
                        notifyItemChanged(lastPosition, EditorIds.itemSelectedMark);
                    }
                    if (listener != null) {
                        listener.onThumbnailSelected(position);
                    }
                }
            }
        }
    }


    public interface OnThumbnailSelectedListener {
        void onThumbnailSelected(int position);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // The old and new rows are both rebound, then lastPosition follows; no listener call is
        // made.
        notifyItemChanged(selectedPosition, EditorIds.itemSelectedMark);
        notifyItemChanged(lastPosition, EditorIds.itemSelectedMark);
        lastPosition = selectedPosition;
    }

    public void selectPosition(int position) {
        // Rebinds all rows, so no stale mark can remain even when lastPosition is out of date.
        selectedPosition = position;
        lastPosition = position;
        notifyDataSetChanged();
    }
}
