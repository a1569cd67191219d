/*
 * Displays filter entries as an icon with a name and forwards taps on an entry's container to an
 * OnFilterClickListener, together with the row's adapter position. The constructor copies the
 * given list into the adapter's own ArrayList, and no method replaces or edits it, so the set of
 * filters stays fixed for the adapter's lifetime and changing it takes a new adapter.
 */
package com.fenvaro.lib.photos.editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.EditorIds;
import com.fenvaro.lib.photos.editor.EditorLayouts;
import com.fenvaro.photos.imageprocs.OperateData;

import java.util.ArrayList;
import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {

    private LayoutInflater inflater;
    private List<OperateData> items;
    private OnFilterClickListener listener;

    public FilterAdapter(Context context, List<OperateData> items) {
        this.items = new ArrayList<>();
        inflater = LayoutInflater.from(context);
        this.items.clear();
        this.items.addAll(items);
    }

    @NonNull
    @Override
    public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int position) {
        View view = inflater.inflate(EditorLayouts.filterItem, parent, false);
        return new FilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FilterViewHolder holder, int position) {
        // Name and icon are set again on every bind, so a recycled holder shows only its current
        // entry.
        holder.label.setText(items.get(position).getName());
        holder.image.setImageResource(items.get(position).getIcon());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    protected class FilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView image;
        private TextView label;
        private LinearLayout container;

        public FilterViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(EditorIds.filterIcon);
            label = itemView.findViewById(EditorIds.filterName);
            container = itemView.findViewById(EditorIds.filterLayout);
            // The click listener sits on the container rather than on the item view, so taps
            // outside the container do nothing.
            container.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The container itself, rather than the view that was clicked, is handed to the
            // listener along with the row's position.
            if (v.getId() == EditorIds.filterLayout && listener != null) {
                listener.onFilterClick(container, getAdapterPosition());
            }
        }
    }

    public void setOnFilterClickListener(OnFilterClickListener listener) {
        this.listener = listener;
    }


    public interface OnFilterClickListener {
        void onFilterClick(View view, int position);
    }
}
