/*
 * Binds a list of Background items to thumbnail cells, loading each icon URI through the injected
 * Glide request builder and drawing a frame around the cell whose position equals
 * selectedPosition. Selection moves from outside through setItems or setSelectedPosition, or from
 * a tap in a holder, which moves the frame and then reports the index to the
 * OnBorderSelectedListener and the Background to the BackgroundSelectListener. Binding and click
 * handling share the two selection fields, and rebinding the old and new positions is what moves
 * the frame.
 */
package com.fenvaro.lib.photos.editor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.EditorIds;
import com.fenvaro.lib.photos.editor.EditorLayouts;
import com.fenvaro.lib.photos.editor.background.Background;
import com.fenvaro.lib.photos.editor.background.BackgroundSelectListener;
import com.fenvaro.lib.photos.editor.widget.BorderImageView;

import java.util.ArrayList;
import java.util.List;

public class BorderThumbnailAdapter extends RecyclerView.Adapter<BorderThumbnailAdapter.BorderThumbnailHolder> {
    /**
     * Gates tap handling: until this is set, taps neither change the selection nor call either
     * listener.
     */
    private OnBorderSelectedListener selectionListener;
    private LayoutInflater inflater;
    /**
     * The adapter owns this list; setItems copies the caller's elements into it rather than
     * keeping the caller's list.
     */
    private List<Background> items = new ArrayList<>();
    /**
     * Starts at 0, so the first item is framed before any selection is made.
     */
    private int selectedPosition = 0;
    private int previousSelected = 0;
    private BackgroundSelectListener listener;

    /**
     * One shared Glide request builder; each bind calls load on it with that cell's icon URI.
     */
    private com.bumptech.glide.RequestBuilder requestManager;

    public BorderThumbnailAdapter(Context context, com.bumptech.glide.RequestBuilder requestManager) {
        inflater = LayoutInflater.from(context);
        this.requestManager = requestManager;
    }

    @Override
    public void onBindViewHolder(BorderThumbnailHolder holder, int position) {

        Background background = items.get(position);
        // Items with no icon URI get an empty image and only the frame state.
        if(background == null || TextUtils.isEmpty(background.getIconUri())){
            // Clearing the Glide request first stops an earlier load for this recycled holder from
            // filling the image after it has been emptied.
            com.bumptech.glide.Glide.with(holder.image).clear(holder.image);
            holder.image.setImageDrawable(null);
            holder.borderImage.setShowBorder(position == selectedPosition);
            return;
        }

        requestManager.load(background.getIconUri()).into(holder.image);

        if (position == selectedPosition) {
            holder.borderImage.setShowBorder(true);
        } else {
            holder.borderImage.setShowBorder(false);
        }
        previousSelected = selectedPosition;
    }

    @Override
    public BorderThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(EditorLayouts.item_border_thumbnail, parent, false);
        return new BorderThumbnailHolder(view);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public void setOnBorderSelectedListener(OnBorderSelectedListener listener) {
        this.selectionListener = listener;
    }

    /**
     * Replaces the items only when borderList has at least one entry; null or empty input leaves
     * both the old items and the selection untouched. The `previous` argument becomes the new
     * selected position, and a full rebind follows because any cell may have changed.
     */
    public void  setItems(List<Background> borderList, int previous){
        if (borderList != null && borderList.size() > 0) {
            this.items.clear();
            this.items.addAll(borderList);
            previousSelected = selectedPosition;
            selectedPosition = previous;
            notifyDataSetChanged();
        }
    }

    public void setItemListener(BackgroundSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Rebinds only the old and new cells so just those two frames change; passing the current
     * position rebinds that one cell twice. No listener is called here.
     */
    public void setSelectedPosition(int position) {
        previousSelected = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(selectedPosition);
        notifyItemChanged(previousSelected);
    }

    class BorderThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private AppCompatImageView image;
        private BorderImageView borderImage;

        public BorderThumbnailHolder(View itemView) {
            super(itemView);
            image = (AppCompatImageView) itemView
                    .findViewById(EditorIds.border_image);
            borderImage = (BorderImageView) itemView
                    .findViewById(EditorIds.border_frame);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps while the position is unknown are ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }

            // The BackgroundSelectListener set through setItemListener is called after the index
            // listener, with the item at the tapped index.
            if (selectionListener != null) {
                setSelectedPosition(position);
                selectionListener.onBorderSelected(position);
                Background background = items.get(position);
                listener.onBackgroundSelected(background);
            }
        }
    }

    public interface OnBorderSelectedListener {
        public void onBorderSelected(int position);
    }
}
