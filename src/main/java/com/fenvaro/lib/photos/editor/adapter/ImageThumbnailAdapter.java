/*
 * Shows background-group icons as thumbnails and draws a border on the selected one. A click only
 * reports its position to the OnImageClickListener. The selection moves when the caller then calls
 * setSelectedPosition, which redraws the old and new cells so the border follows. Icons load
 * through the RequestBuilder passed in.
 */
package com.fenvaro.lib.photos.editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.fenvaro.lib.photos.editor.EditorIds;
import com.fenvaro.lib.photos.editor.EditorLayouts;
import com.fenvaro.lib.photos.editor.background.BackgroundGroup;
import com.fenvaro.lib.photos.editor.widget.BorderImageView;

import java.util.ArrayList;
import java.util.List;

public class ImageThumbnailAdapter extends RecyclerView.Adapter<ImageThumbnailAdapter.ImageViewHolder> {

    /**
     * Adapter-owned list, refilled by copying in setItems.
     */
    private List<BackgroundGroup> items = new ArrayList<>();
    private LayoutInflater inflater;
    private int selectedPosition = 0;
    private OnImageClickListener listener;

    private int previousPosition = 0;
    private RequestBuilder requestManager;

    public interface OnImageClickListener {
        void onImageClick(int position);
    }

    class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private AppCompatImageView image;
        private BorderImageView borderImage;

        public ImageViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(EditorIds.thumbnailImage);
            borderImage = itemView.findViewById(EditorIds.thumbnailBorder);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // The position is forwarded only when it is valid, so a listener
            // never receives -1 for a holder being removed.
            int position = getAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION)
                listener.onImageClick(position);
        }
    }

    public ImageThumbnailAdapter(Context context, RequestBuilder requestManager) {
        inflater = LayoutInflater.from(context);
        this.requestManager = requestManager;
    }

    public void setListener(OnImageClickListener listener) {
        this.listener = listener;
    }

    public void setItems(List<BackgroundGroup> items) {

        // Null or empty input is ignored, so the previous groups stay shown and the list cannot be
        // cleared this way.
        if (items != null && items.size() > 0) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

    }

    public void setSelectedPosition(int selectedPosition) {

        // Saves the old index before overwriting it so both cells are redrawn; moving from 2 to 5
        // refreshes cells 5 and 2.
        this.previousPosition = this.selectedPosition;
        this.selectedPosition = selectedPosition;
        notifyItemChanged(this.selectedPosition);
        notifyItemChanged(this.previousPosition);
    }

    @Override
    public int getItemCount() {
        if (items != null)
            return  items.size();
        return 0;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(EditorLayouts.itemImageThumbnail, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {

        BackgroundGroup item = items.get(position);

        // An entry with no icon URI starts no load and keeps whatever the recycled view showed,
        // border included.
        if (item != null && item.getIconUri() != null) {

            requestManager.load(item.getIconUri())
                    .into(holder.image);

            // The border is on only at selectedPosition, so after setSelectedPosition redraws both
            // cells exactly one cell shows it.
            if (position == selectedPosition)
                holder.borderImage.setShowBorder(true);
            else
                holder.borderImage.setShowBorder(false);

            previousPosition = selectedPosition;
        }
    }
}
