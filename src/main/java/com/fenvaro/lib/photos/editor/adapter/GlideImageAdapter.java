/*
 * Shows PathItem thumbnails in cells one fifth of the screen wide, loading each item's getType
 * value through the shared Glide request builder, and shows an indicator on the cell at
 * selectedPosition. A tap goes through selectPosition, which calls the OnImagePickedListener
 * before rebinding; setSelectedPosition moves the selection without calling the listener. Binding
 * and both selection paths share previousSelected.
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

import com.fenvaro.lib.photos.editor.EditorIds;
import com.fenvaro.lib.photos.editor.EditorLayouts;
import com.fenvaro.lib.photos.editor.model.PathItem;

import java.util.ArrayList;
import java.util.List;

public class GlideImageAdapter extends RecyclerView.Adapter<GlideImageAdapter.GlideImageHolder> {
    private List<PathItem> items = new ArrayList<>();
    private LayoutInflater inflater;
    private OnImagePickedListener listener;
    private int selectedPosition = 0;
    private int previousSelected = 0;
    /**
     * One fifth of the default display's width in pixels, fixed at construction.
     */
    private int itemWidth;

    private com.bumptech.glide.RequestBuilder requestManager;

    public GlideImageAdapter(Context context, com.bumptech.glide.RequestBuilder requestManager) {
        inflater = LayoutInflater.from(context);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        // For example, a display 1080 px wide gives cells 216 px wide.
        itemWidth = dm.widthPixels / 5;

        this.requestManager = requestManager;
    }

    /**
     * Does not set previousSelected itself; it uses the value left by the last bind or
     * setSelectedPosition to find the cell to clear. The listener is called before the rebind, and
     * it is called again when the selected cell is tapped.
     */
    private void selectPosition(int position) {
        selectedPosition = position;
        if (listener != null)
            listener.onImagePicked(selectedPosition);
        notifyItemChanged(previousSelected);
        notifyItemChanged(selectedPosition);
    }

    @Override
    public void onBindViewHolder(GlideImageHolder holder, int position) {
        // The thumbnail is the shape's drawable, held in the item's type; its Path is what the
        // cut-out tool uses.
        requestManager.load(items.get(position).getType()).into(holder.image);
        if (position == selectedPosition)
            holder.selectedIndicator.setVisibility(View.VISIBLE);
        else
            holder.selectedIndicator.setVisibility(View.GONE);
        // Keeps previousSelected equal to the selection at the last bind, which selectPosition
        // relies on.
        previousSelected = selectedPosition;
    }

    @Override
    public GlideImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(EditorLayouts.item_image, parent, false);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Because the view is inflated against its parent, it already has layout params, and the
        // width is set on them before the holder is built.
        params.width = itemWidth;
        return new GlideImageHolder(view);
    }

    @Override
    public int getItemCount() {
        if (items != null && items.size() > 0)
            return items.size();
        else
            return 0;
    }

    public void setOnImagePickedListener(OnImagePickedListener listener) {
        this.listener = listener;
    }

    /**
     * null is ignored, while an empty list clears all items. selectedPosition is not reset when
     * the items are replaced.
     */
    public void  setItems(List<PathItem> items){
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Rebinds the old and new cells without calling the listener.
     */
    public void setSelectedPosition(int position) {
        previousSelected = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(previousSelected);
        notifyItemChanged(selectedPosition);
    }

    class GlideImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private AppCompatImageView image;
        private AppCompatImageView selectedIndicator;

        public GlideImageHolder(View itemView) {
            super(itemView);
            image = (AppCompatImageView) itemView
                    .findViewById(EditorIds.image_thumbnail);
            selectedIndicator = (AppCompatImageView) itemView
                    .findViewById(EditorIds.image_selected);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position == -1) {
                return;
            }
            selectPosition(position);
        }
    }

    public interface OnImagePickedListener {
        void onImagePicked(int pathIndex);
    }
}
