/*
 * Shows effects as a multi-select list and reports the total and selected counts to a listener
 * after every change. Selection is stored by sort index rather than by position, so it survives
 * list updates coming through the AsyncListDiffer. getSelectedEffects returns the selected effects
 * and also empties the selection, while selectAll fills or clears it in one step.
 */
package com.fenvaro.hdcamera.effect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenvaro.hdcamera.remote.entity.EffectBean;

import androidx.collection.SparseArrayCompat;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import sweet.selfie.beauty.camera.R;

public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.EffectViewHolder> {

    private final Object lock = new Object();
    private final Context context;
    private OnSelectionChangedListener selectionListener;
    private final LayoutInflater inflater;
    // Selected effects, keyed by sort index
    private final SparseArrayCompat<EffectBean> selectedEffects = new SparseArrayCompat<>();
    private final AsyncListDiffer<EffectBean> differ;

    public interface OnSelectionChangedListener {
        void onSelectionChanged(int totalCount, int selectedCount);
    }

    public EffectAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        differ = new AsyncListDiffer<>(this, new EffectItemCallback());
    }

    private EffectBean getItem(int position) {
        // No bounds check; onClick filters out NO_POSITION before calling toggleSelection.
        return differ.getCurrentList().get(position);
    }

    private void toggleSelection(int position) {
        EffectBean item = getItem(position);
        // A tap flips membership. Tapping the same row twice leaves the selection as it was, and
        // the listener sees the count go up and back down.
        if (selectedEffects.containsKey(item.getSortIndex())) {
            selectedEffects.remove(item.getSortIndex());
        } else {
            selectedEffects.put(item.getSortIndex(), item);
        }
        notifyItemChanged(position);
        if (null != selectionListener) {
            selectionListener.onSelectionChanged(getItemCount(), selectedEffects.size());
        }
    }

    public List<EffectBean> getSelectedEffects() {
        final List<EffectBean> result = new ArrayList<>();
        for (int i = 0; i < selectedEffects.size(); i++) {
            // Because the array is keyed by sort index, selected indices 9, 2 and 5 come back in
            // the order 2, 5, 9.
            result.add(selectedEffects.get(selectedEffects.keyAt(i)));
        }
        // Reading the selection drains it. The listener then gets a selected count of 0 and every
        // row is rebound without a highlight.
        selectedEffects.clear();
        if (null != selectionListener) {
            selectionListener.onSelectionChanged(getItemCount(), selectedEffects.size());
        }
        notifyDataSetChanged();
        return result;
    }

    @Override
    public void onBindViewHolder(EffectViewHolder holder, int position) {
        EffectBean item = getItem(position);
        Glide.with(context)
                .load(item.getIconPath())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.mipmap.camera_ic_face_default)
                .into(holder.icon);
        // The highlight is worked out from the sort index at each bind, so recycled holders never
        // keep a stale highlight.
        holder.icon.setSelected(selectedEffects.containsKey(item.getSortIndex()));
    }

    @Override
    public EffectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = inflater.inflate(R.layout.layout_item_effect_delete, parent, false);
        return new EffectViewHolder(view);
    }

    class EffectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CircleImageView icon;

        EffectViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.effectIcon);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            toggleSelection(position);
        }
    }

    public void selectAll(boolean selected) {
        if (selected) {
            for (EffectBean item : differ.getCurrentList()) {
                // Rows already selected are skipped, so calling this twice with true does not
                // change the count.
                if (!selectedEffects.containsKey(item.getSortIndex())) {
                    selectedEffects.put(item.getSortIndex(), item);
                }
            }
        } else {
            selectedEffects.clear();
        }
        if (null != selectionListener) {
            selectionListener.onSelectionChanged(getItemCount(), selectedEffects.size());
        }
        notifyDataSetChanged();
    }

    public void submitList(List<EffectBean> list) {
        // Only serialises callers of this method; the differ still computes the diff in the
        // background.
        synchronized (lock) {
            differ.submitList(list);
        }
    }

    public void setSelectionListener(OnSelectionChangedListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public int getItemCount() {
        return differ.getCurrentList().size();
    }

    private final class EffectItemCallback extends DiffUtil.ItemCallback<EffectBean> {
        @Override
        public boolean areContentsTheSame(EffectBean oldItem, EffectBean newItem) {
            // Contents always count as equal, so a diff only inserts, removes or moves rows and
            // never rebinds a row that stays.
            return true;
        }

        @Override
        public boolean areItemsTheSame(EffectBean oldItem, EffectBean newItem) {
            return oldItem.getSortIndex() == newItem.getSortIndex();
        }
    }
}
