/*
 * Shows watermark icons with a single highlighted row. selectPosition serves both taps and
 * callers: it stores the position, rebinds every row and passes the chosen item to the listener.
 */
package com.fenvaro.hdcamera.effect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.hdcamera.model.WatermarkItem;

import java.util.List;

import sweet.selfie.beauty.camera.R;

public class WatermarkAdapter extends RecyclerView.Adapter<WatermarkAdapter.WatermarkViewHolder> {

    private LayoutInflater inflater;
    /**
     * Held by reference; getItemCount and bindings read it directly, so a change made elsewhere
     * needs a notify.
     */
    private List<WatermarkItem> watermarks;
    private OnWatermarkSelectedListener selectionListener;

    public interface OnWatermarkSelectedListener {
        void onWatermarkSelected(WatermarkItem item);
    }

    /**
     * Index into watermarks of the highlighted item, or -1 when none is highlighted.
     */
    private int selectedPosition = -1;

    public WatermarkAdapter(Context context, List<WatermarkItem> watermarks) {
        inflater = LayoutInflater.from(context);
        this.watermarks = watermarks;
    }

    public void selectPosition(int position) {
        selectedPosition = position;
        // Any value is stored. An out-of-range value such as -1 clears every highlight without
        // calling the listener.
        notifyDataSetChanged();
        if (watermarks.size() > position && position >= 0) {
            // Called without a null check, so the listener must be set before any in-range
            // selection or tap.
            selectionListener.onWatermarkSelected(watermarks.get(position));
        }
    }

    @Override
    public void onBindViewHolder(WatermarkViewHolder holder, int position) {
        WatermarkItem item = watermarks.get(position);
        holder.icon.setImageResource(item.getIconRes());
        holder.icon.setSelected(position == selectedPosition);
    }

    @Override
    public WatermarkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = inflater.inflate(R.layout.layout_item_watermar, parent, false);
        return new WatermarkViewHolder(view);
    }

    class WatermarkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView icon;

        WatermarkViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.watermarIcon);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION during layout reaches selectPosition as -1 and clears the highlight.
            int position = getAdapterPosition();
            selectPosition(position);
        }
    }

    public void setSelectionListener(OnWatermarkSelectedListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public int getItemCount() {
        return watermarks.size();
    }
}
