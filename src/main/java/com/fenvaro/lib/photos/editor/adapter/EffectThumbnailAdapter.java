/*
 * Shows a row of effect thumbnails drawn from a SparseArrayCompat of LayoutConfig and reports taps
 * to a LayerItemCallback. setCallback supplies both the callback and its items. A tap goes from
 * the view holder to selectPosition, which passes the chosen LayoutConfig and its index to the
 * callback and redraws the old and new cells. Selection is an index into the array, not a layout
 * id. Thumbnails load through the RequestBuilder passed in, so its options apply to every cell.
 */
package com.fenvaro.lib.photos.editor.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.fenvaro.lib.photos.editor.EditorIds;
import com.fenvaro.lib.photos.editor.EditorLayouts;
import com.fenvaro.lib.photos.editor.layout.LayerItemCallback;
import com.fenvaro.lib.photos.editor.layout2.LayoutConfig;
import androidx.collection.SparseArrayCompat;

public class EffectThumbnailAdapter extends RecyclerView.Adapter<EffectThumbnailAdapter.EffectViewHolder> {

    /**
     * Keyed by layout id, while cells are addressed by index through keyAt, so cells follow
     * ascending layout-id order.
     */
    private SparseArrayCompat<LayoutConfig> items;
    private LayoutInflater inflater;
    private RequestBuilder requestManager;
    private int selectedPosition = 0;
    /**
     * Set in onBindViewHolder to the selection at bind time, and later used to redraw the cell
     * that held the mark.
     */
    private int previousPosition = 0;
    private LayerItemCallback callback;

    private int itemWidth;

    // The tree has no source for the switch between the two thumbnail layouts (its
    // EditorUtils.useAlternateLayout() is absent), so the usual layout is always used.
    private static final boolean USE_ALTERNATE_LAYOUT = false;

    public EffectThumbnailAdapter(Context context, RequestBuilder requestManager) {
        this.inflater = LayoutInflater.from(context);
        this.requestManager = requestManager;

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);

        // Each cell gets one fifth of the screen width, so five fit across; a 1080-pixel-wide
        // display gives 216-pixel cells.
        itemWidth = metrics.widthPixels / 5;
    }

    /**
     * Keeps the reference rather than a copy and redraws every cell; a null array gives an empty
     * list through getItemCount.
     */
    public final void setItems(SparseArrayCompat<LayoutConfig> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * The callback must be non-null, since its layer items become the adapter's data at once.
     */
    public void setCallback(LayerItemCallback callback) {
        this.callback = callback;
        setItems(callback.getLayerItems());
    }


    /**
     * Moves the mark without telling the callback; the cell at previousPosition is redrawn so its
     * mark can clear.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyItemChanged(selectedPosition);
        notifyItemChanged(previousPosition);
    }

    /**
     * Runs on every tap, even on the cell already selected, so the callback also hears repeated
     * selections.
     */
    private void selectPosition(int position) {
        selectedPosition = position;
        // Turns the index into its layout id, then looks the LayoutConfig up by that id.
        int layoutId = items.keyAt(position);
        LayoutConfig LayoutConfig = items.get(layoutId);


        if (callback != null) {
            callback.onLayerItemSelect(LayoutConfig, position);
        }
        notifyItemChanged(previousPosition);
        notifyItemChanged(selectedPosition);
    }

    @Override
    public int getItemCount() {
        if (items != null)
            return items.size();
        return 0;
    }

    @Override
    public EffectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;

        if (USE_ALTERNATE_LAYOUT) {
            view = inflater.inflate(EditorLayouts.itemEffectThumbnailAlternate, parent, false);
        } else {
            view = inflater.inflate(EditorLayouts.itemEffectThumbnail, parent, false);
        }

        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Forces the cell width here, overriding whatever width the layout declares.
        params.width = itemWidth;

        return new EffectViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EffectViewHolder holder, int position) {

        int layoutId = items.keyAt(position);
        LayoutConfig LayoutConfig = items.get(layoutId);

        // A cell whose config or URL is null gets no new image or mark state, and keeps what the
        // recycled view showed.
        if (LayoutConfig != null && LayoutConfig.getUrl() != null) {
            requestManager.load(LayoutConfig.getUrl())
                    .into(holder.thumbnail);
            if (position == selectedPosition) {
                holder.selectedMark.setVisibility(View.VISIBLE);
            } else {
                holder.selectedMark.setVisibility(View.GONE);
            }

            previousPosition = selectedPosition;
        }
    }

    class EffectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private AppCompatImageView thumbnail;
        private AppCompatImageView selectedMark;

        public EffectViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(EditorIds.effectThumbnail);
            selectedMark = itemView.findViewById(EditorIds.effectSelectedMark);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            int position = getAdapterPosition();
            // -1 means the holder no longer maps to a data position, so the tap is dropped.
            if (position != -1)
                selectPosition(position);
        }
    }
}
