/*
 * Shows collage layout thumbnails from a SparseArrayCompat of EditorLayout and marks one item as
 * selected. bindLayoutSource reads the data from an ItemCallback and keeps that callback. A tap
 * then goes from the view holder's onClick through selectItem to the callback's onItemSelect. The
 * selection is an adapter position in selectedPosition, and lastPosition is the position recorded
 * during a bind; whenever the selection moves, both are refreshed with notifyItemChanged. Each
 * item is one fifth of the screen wide, and thumbnails load through the Glide RequestBuilder
 * passed to the constructor.
 */
package com.fenvaro.lib.photos.editor.panel;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.EditorIds;
import com.fenvaro.lib.photos.editor.EditorLayouts;
import com.fenvaro.lib.photos.editor.layout.ItemCallback;
import com.fenvaro.lib.photos.editor.shape.EditorLayout;
import com.fenvaro.lib.photos.editor.utils.EditorUtils;
import androidx.collection.SparseArrayCompat;

public class CollageLayoutAdapter extends RecyclerView.Adapter<CollageLayoutAdapter.LayoutViewHolder> {

    private LayoutInflater inflater;
    private SparseArrayCompat<EditorLayout> dataSource;
    private int itemWidth;
    private com.bumptech.glide.RequestBuilder glide;
    /**
     * An adapter position, not a key of dataSource; keyAt maps it to an item id. It starts at 0,
     * so the first item is selected until told otherwise.
     */
    private int selectedPosition = 0;
    /**
     * The position recorded by the last bind of an item that has an asset path. Selection changes
     * rebind it so its old highlight can be cleared.
     */
    private int lastPosition = 0;
    private ItemCallback layoutListener;

    public CollageLayoutAdapter(Context context,
                                com.bumptech.glide.RequestBuilder glide) {
        inflater = LayoutInflater.from(context);
        // 计算一个item的宽度
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // Five items fill the screen width; for example, a display 1080 px wide gives 216 px per
        // item.
        itemWidth = outMetrics.widthPixels / 5;
        this.glide = glide;
    }

    // 设置数据源
    public final void setDataSource(SparseArrayCompat<EditorLayout> data) {
        dataSource = data;
        // Replacing the whole array leaves no way to know which positions changed, so every row is
        // rebound.
        notifyDataSetChanged();
    }

    /**
     * The listener is both the data source, read once here, and the target of item taps; until
     * this is called, taps only move the highlight.
     */
    public void bindLayoutSource(ItemCallback listener) {
        layoutListener = listener;
        SparseArrayCompat<EditorLayout> data = layoutListener
                .getItemState();
        setDataSource(data);
    }

    // 设置选中位置
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Both the new position and the previously recorded one are rebound, so the old highlight
        // is cleared and the new one drawn.
        notifyItemChanged(selectedPosition);
        notifyItemChanged(lastPosition);
    }

    private void selectItem(int position) {
        selectedPosition = position;
        // The position maps to a key by its order in the sparse array, and the key maps back to
        // the model; for example, keys {3, 7, 9} and position 1 give key 7.
        int itemId = dataSource.keyAt(selectedPosition);
        EditorLayout model = dataSource.get(itemId);
        // The callback gets the model and its position before the rows refresh; with no listener,
        // only the highlight moves.
        if (layoutListener != null) layoutListener.onItemSelect(model,
                selectedPosition);
        notifyItemChanged(lastPosition);
        notifyItemChanged(selectedPosition);
    }

    @Override
    public CollageLayoutAdapter.LayoutViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // Chooses one of two item layouts by platform level.
        if (EditorUtils.isLollipopOrLater()) {
            v = inflater
                    .inflate(EditorLayouts.N, parent, false);
        } else {
            v = inflater
                    .inflate(EditorLayouts.O, parent, false);
        }
        ViewGroup.LayoutParams params = v.getLayoutParams();
        // Inflating against the parent with attachToRoot false gives the view layout params, and
        // the width is then forced to the computed fifth of the screen whatever the layout file
        // says.
        params.width = itemWidth;
        return new LayoutViewHolder(v);
    }

    @Override
    public void onBindViewHolder(LayoutViewHolder holder, int position) {
        int itemId = dataSource.keyAt(position);
        EditorLayout model = dataSource.get(itemId);
        Log.d("CollageLayoutAdapter", "onBindViewHolder");
        // An item with no model or no asset path still shows its selection state but gets no
        // image.
        if (model != null && model.getAssetPath() != null) {
            glide
                    .load(model.getAssetPath())
                    .into(holder.thumbnail);
            // 选中索引处item
            if (position == selectedPosition) {
                holder.thumbnail.setSelected(true);
            } else {
                holder.thumbnail.setSelected(false);
            }
            // Updated only when a thumbnail is bound; an item with no asset path has its image
            // cleared and does not record the selection.
            lastPosition = selectedPosition;
        } else {
            // Clearing cancels any earlier load on a recycled holder, so it does not keep showing
            // another item's thumbnail.
            com.bumptech.glide.Glide.with(holder.thumbnail).clear(holder.thumbnail);
            holder.thumbnail.setSelected(position == selectedPosition);
        }
    }

    @Override
    public int getItemCount() {
        // A null source, as before setDataSource, shows zero items.
        return dataSource != null ? dataSource.size() : 0;
    }

    class LayoutViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        private ImageView thumbnail;

        public LayoutViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(EditorIds.o3);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // -1 is RecyclerView.NO_POSITION, returned when the holder is no longer tied to a
            // position, so such a tap is ignored.
            int position = getAdapterPosition();
            if (position != -1) selectItem(position);
        }
    }
}
