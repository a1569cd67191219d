/*
 * Shows the editor's tools as rows with an icon and a label, highlights one selected tool with a
 * color bar and a matching label color, and reports taps to an OnToolSelectListener. A tap rebinds
 * the whole list, while setSelectedPosition rebinds only the old and new rows and does not call
 * the listener. setColorMode sets the label color for unselected rows when the mode isn't DEFAULT.
 * It is read at bind time, so it takes effect on the next rebind. The first row can't be selected
 * by a tap.
 */
package com.fenvaro.lib.photos.editor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.ColorRes;
import com.fenvaro.lib.photos.editor.EditorIds;
import com.fenvaro.lib.photos.editor.EditorLayouts;
import com.fenvaro.lib.photos.editor.layout.EditorCallback.ColorMode;
import com.fenvaro.lib.photos.editor.model.StickerItem;

import java.util.ArrayList;
import java.util.List;

public class ToolAdapter extends RecyclerView.Adapter<ToolAdapter.ToolViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<StickerItem> items;
    /**
     * -1 means nothing is selected, so at first no row shows the color bar.
     */
    private int selectedPosition = -1;
    private OnToolSelectListener listener;
    /**
     * Read in onBindViewHolder rather than in the holder, so a change shows up on the next rebind.
     */
    private ColorMode selectedType = ColorMode.DEFAULT;
    private int selectedColor = Color.BLACK;
    /**
     * Holds the previous selection; setSelectedPosition uses it to rebind the row that loses the
     * highlight.
     */
    private int lastSelected;

    public ToolAdapter(Context context, List<StickerItem> items) {
        this.items = new ArrayList<>();
        this.context = context;
        inflater=LayoutInflater.from(context);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);

        // A null or empty list leaves the adapter with its own empty list.
        if (items != null && items.size() > 0) {
            this.items.clear();
            this.items.addAll(items);
        }
    }

    @NonNull
    @Override
    public ToolViewHolder onCreateViewHolder(@NonNull ViewGroup parent,int viewType) {
        View view=inflater.inflate(EditorLayouts.toolItem,parent,false);
        return new ToolViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ToolViewHolder holder, int position) {
        if(position==-1){
            return;
        }
        // The item's getId supplies the icon resource and getPath the label text, with a space
        // appended.
        holder.image.setImageResource(items.get(position).getId());
        holder.label.setText(items.get(position).getPath()+" ");
        if (selectedPosition == position) {
            // The badge is shown only when the selected item is premium.
            if(items.get(position).isPremium()){
                holder.indicator.setVisibility(View.VISIBLE);
            }
            // The item's getWidth value is used as a color resource id, and that color tints both
            // the bar and the label.
            int color = context.getResources().getColor(items.get(position).getWidth());
            holder.colorBar.setBackgroundColor(color);
            holder.label.setTextColor(color);
        } else {
            holder.indicator.setVisibility(View.GONE);
            holder.colorBar.setBackgroundColor(Color.TRANSPARENT);
            // Unselected labels take the color from setColorMode unless the mode is DEFAULT, which
            // uses the toolNameDefault resource.
            if (selectedType != ColorMode.DEFAULT) {
                holder.label.setTextColor(selectedColor);
            } else {
                holder.label.setTextColor(context.getResources().getColor(ColorRes.toolNameDefault));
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


    public void setItems(List<StickerItem> items) {
        // An empty list is ignored as well as null, so setItems can't clear the tools.
        if (items != null && items.size() > 0) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public class ToolViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private AppCompatImageView image;
        private TextView label;
        private AppCompatImageView indicator;
        private View colorBar;

        public ToolViewHolder(@NonNull View itemView) {
            super(itemView);
            image=itemView.findViewById(EditorIds.toolIcon);
            label=itemView.findViewById(EditorIds.toolName);
            indicator=itemView.findViewById(EditorIds.toolBadge);
            colorBar=itemView.findViewById(EditorIds.toolIndicator);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position=getAdapterPosition();
            // Position 0 is excluded, so the first tool never becomes selected by a tap.
            if (position != RecyclerView.NO_POSITION && position != 0) {
                lastSelected = selectedPosition;
                // Tapping the tool that is already selected is not reported again.
                if (selectedPosition != position) {
                    selectedPosition = position;
                    // Every row is rebound, which clears the old highlight without needing
                    // lastSelected.
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onItemSelected(position);
                    }
                }
            }
        }
    }

    public void setOnToolSelectListener(OnToolSelectListener listener) {
        this.listener = listener;
    }


    public interface OnToolSelectListener {
        void onItemSelected(int position);
    }

    public void setColorMode(ColorMode selectedType, int selectedColor, int backgroundColor) {
        this.selectedType = selectedType;
        this.selectedColor = selectedColor;
    }

    /**
     * Only the old and new rows are rebound here, and the listener is not called. If the old value
     * is -1 it is passed to notifyItemChanged unchanged.
     */
    public void setSelectedPosition(int position) {
        if (position != selectedPosition) {
            lastSelected = selectedPosition;
            selectedPosition = position;
            notifyItemChanged(lastSelected);
            notifyItemChanged(selectedPosition);
        }
    }
}
