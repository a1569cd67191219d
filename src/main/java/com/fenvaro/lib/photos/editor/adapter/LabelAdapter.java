/*
 * Shows StickerGroup entries as labelled cells. Each bind sets the icon from getPageIndex, the
 * text from getPageSize and the indicator's color from the color resource in getTotalCount, then
 * gives the container a selected or plain background according to selectedPosition. The list is
 * kept by reference, and the icon width is one fifth of the display width. A tap moves the
 * selection and then always calls OnLabelSelectedListener, even when the tapped cell was already
 * selected; setSelectedPosition moves the selection without calling it.
 */
package com.fenvaro.lib.photos.editor.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.EditorDrawables;
import com.fenvaro.lib.photos.editor.EditorIds;
import com.fenvaro.lib.photos.editor.EditorLayouts;
import com.fenvaro.lib.photos.editor.model.StickerGroup;

import java.util.List;

public class LabelAdapter extends RecyclerView.Adapter<LabelAdapter.LabelHolder> {
    private LayoutInflater inflater;
    private int selectedPosition = 0;
    private int previousPosition;
    /**
     * One fifth of the default display's width in pixels, fixed at construction.
     */
    private int itemWidth;
    private OnLabelSelectedListener listener;

    private Context context;
    /**
     * The caller's list itself, not a copy, so the caller must notify the adapter after changing
     * it.
     */
    private List<StickerGroup> items;

    public LabelAdapter(Context context, List<StickerGroup> items) {
        this.context = context;

        inflater = LayoutInflater.from(context);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        itemWidth = dm.widthPixels / 5;

        this.items = items;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public void onBindViewHolder(LabelHolder holder, int position) {
        if (position == -1)
            return;
        // The width is reapplied on every bind because holders are reused.
        ViewGroup.LayoutParams params = holder.icon.getLayoutParams();
        params.width = itemWidth;
        holder.icon.setLayoutParams(params);

        // getPageIndex is used as a drawable resource id, getPageSize as the text, and
        // getTotalCount as a color resource id.
        holder.icon.setImageResource(items.get(position).getPageIndex());

        holder.label.setText(items.get(position).getPageSize());
        holder.indicator.setBackgroundColor(context.getResources().getColor(items.get(position).getTotalCount()));

        if (position == selectedPosition) {
            holder.container.setBackgroundResource(EditorDrawables.label_selected_background);
        } else {
            holder.container.setBackgroundResource(EditorDrawables.label_background);
        }
    }

    @Override
    public LabelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(EditorLayouts.item_label, parent, false);
        return new LabelHolder(view);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public void setOnLabelSelectedListener(OnLabelSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Rebinds the new and old cells and does not call the listener.
     */
    public void setSelectedPosition(int position) {
        previousPosition = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(selectedPosition);
        notifyItemChanged(previousPosition);
    }

    public class LabelHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView icon;
        private TextView label;
        private View indicator;
        private RelativeLayout container;

        public LabelHolder(View itemView) {
            super(itemView);

            icon = itemView.findViewById(EditorIds.label_icon);
            label = itemView.findViewById(EditorIds.label_text);
            indicator = itemView.findViewById(EditorIds.label_indicator);
            container = itemView.findViewById(EditorIds.label_container);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position == -1)
                return;
            previousPosition = selectedPosition;
            // Only a real change rebinds cells; re-tapping the selected label leaves both indexes
            // equal.
            if (selectedPosition != position) {
                selectedPosition = position;
                LabelAdapter.this.notifyItemChanged(selectedPosition);
                LabelAdapter.this.notifyItemChanged(previousPosition);
            }
            // Sits outside the change check, so re-tapping the selected label still reports it.
            if (listener != null)
                listener.onLabelSelected(position);
        }
    }

    public interface OnLabelSelectedListener {
        void onLabelSelected(int position);
    }
}
