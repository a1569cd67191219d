/*
 * Shows the effect icons behind a fixed delete row at adapter position 0, so list index i appears
 * at adapter position i + 1. A custom ListUpdateCallback shifts the differ's notifications by that
 * one row and moves selectedPosition, which is kept in adapter coordinates, across inserts and
 * removals. Tapping the delete row calls the delete listener; tapping an icon highlights it and
 * applies the effect. After each committed list, selectEffect finds the listener's current effect
 * by sort index on a computation thread and sets the highlight on the main thread.
 */
package com.fenvaro.hdcamera.effect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.AsyncDifferConfig;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListUpdateCallback;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenvaro.hdcamera.remote.entity.EffectBean;
import com.fenvaro.hdcamera.ui.util.ClickUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import sweet.selfie.beauty.camera.R;

public class EffectRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private int selectedPosition = -1;
    private LayoutInflater inflater;
    private OnDeleteClickListener deleteListener;
    private EffectActionListener effectListener;
    private AsyncListDiffer<EffectBean> differ;

    public EffectRecyclerAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        AsyncDifferConfig<EffectBean> config = new AsyncDifferConfig.Builder<>(new EffectDiffCallback()).build();
        // Adapter position 0 is the delete item, so list positions are shifted by one
        differ = new AsyncListDiffer<>(new ListUpdateCallback() {
            @Override
            public void onMoved(int fromPosition, int toPosition) {
                notifyItemMoved(fromPosition + 1, toPosition + 1);
            }

            @Override
            public void onInserted(int position, int count) {
                // The differ updates its list before it sends notifications, so this size already
                // counts the inserted items.
                if (differ.getCurrentList().size() == count) {
                    // The list was empty or wholly replaced, so the delete item appears together
                    // with the effects; a full rebind is used.
                    notifyDataSetChanged();
                } else {
                    notifyItemRangeInserted(position + 1, count);
                }
                // The highlight moves down with rows inserted at or before it. With row 4
                // highlighted and 2 items inserted at list index 1 (adapter position 2), the
                // highlight moves to row 6.
                if (selectedPosition >= (position + 1)) {
                    int lastPosition = selectedPosition;
                    selectedPosition += count;
                    notifyItemChanged(lastPosition);
                    notifyItemChanged(selectedPosition);
                }
            }

            @Override
            public void onRemoved(int position, int count) {
                // When the removal empties the list, getItemCount() is 0 and the full rebind also
                // drops the delete row.
                if (getItemCount() > position) {
                    notifyItemRangeRemoved(position + 1, count);
                    // With row 5 highlighted and 1 item removed at list index 1 (adapter position
                    // 2), the highlight moves to row 4.
                    if (selectedPosition > (position + 1)) {
                        int lastPosition = selectedPosition;
                        selectedPosition -= count;
                        notifyItemChanged(lastPosition);
                        notifyItemChanged(selectedPosition);
                    }
                } else {
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onChanged(int position, int count, Object payload) {
                notifyItemRangeChanged(position + 1, count, payload);
            }
        }, config);
    }

    private EffectBean getItem(int position) {
        // Takes a list index; callers subtract 1 from the adapter position before calling it.
        return position > 0 ? differ.getCurrentList().get(position) : differ.getCurrentList().get(0);
    }

    private void onItemClicked(int position) {
        // Adapter position 0 is always the delete row, whatever the list holds.
        if (position == 0) {
            if (deleteListener != null) {
                deleteListener.onDeleteClick();
            }
        } else if (effectListener != null && position != RecyclerView.NO_POSITION) {
            EffectBean effect = getItem(position - 1);
            int lastPosition = selectedPosition;
            // The new highlight is stored before the effect is applied, so both rows are already
            // redrawn when the listener runs.
            selectedPosition = position;
            notifyItemChanged(lastPosition);
            notifyItemChanged(selectedPosition);
            effectListener.onEffectApplied(effect);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int size = getItemCount();
        if (size > 0) {
            holder.itemView.setVisibility(View.VISIBLE);
        } else {
            holder.itemView.setVisibility(View.GONE);
        }
        // The delete row needs no binding; only icon rows load an image and a highlight.
        if (position > 0) {
            EffectBean bean = getItem(position - 1);
            Glide.with(context)
                    .load(bean.getIconPath())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.mipmap.camera_ic_face_default)
                    .into(((EffectIconViewHolder) holder).icon);
            ((EffectIconViewHolder) holder).icon.setSelected(position == selectedPosition);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 0) {
            final View view = inflater.inflate(R.layout.layout_effect_recycler_delete, parent, false);
            holder = new DeleteViewHolder(view);
        } else {
            final View view = inflater.inflate(R.layout.layout_effect_recycler, parent, false);
            holder = new EffectIconViewHolder(view);
        }
        return holder;
    }

    private class EffectIconViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView icon;

        public EffectIconViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.effect_recycler_img);
            // Only the icon takes taps, not the whole row, unlike the delete row.
            icon.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.effect_recycler_img) {
                // Taps that ClickUtils.isFastClick() reports as too quick are dropped.
                if (!ClickUtils.isFastClick()) {
                    int position = getAdapterPosition();
                    onItemClicked(position);
                }
            }
        }
    }

    private class DeleteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public DeleteViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (!ClickUtils.isFastClick()) {
                int position = getAdapterPosition();
                onItemClicked(position);
            }
        }
    }

    @SuppressLint("RestrictedApi")
    public void selectEffect(EffectBean effect) {
        if (effect != null) {
            Observable.create(new ObservableOnSubscribe<Integer>() {
                @Override
                public void subscribe(ObservableEmitter<Integer> emitter) {
                    synchronized (EffectRecyclerAdapter.this) {
                        List<EffectBean> list = differ.getCurrentList();
                        int position = -1;
                        for (int i = 0; i < list.size(); i++) {
                            EffectBean bean = list.get(i);
                            if (effect.getSortIndex() == bean.getSortIndex()) {
                                position = i;
                                break;
                            }
                        }
                        // The result is converted to adapter coordinates. A miss (-1) becomes 0,
                        // the delete row, which binds no highlight, so no icon appears selected.
                        emitter.onNext(position + 1);
                    }
                    emitter.onComplete();
                }
            }).subscribeOn(Schedulers.computation()).observeOn(Schedulers.from(androidx.arch.core.executor.ArchTaskExecutor.getMainThreadExecutor())).subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer position) {
                    if (selectedPosition != position) {
                        int lastPosition = selectedPosition;
                        selectedPosition = position;
                        notifyItemChanged(lastPosition);
                        if (selectedPosition != -1) {
                            notifyItemChanged(selectedPosition);
                        }
                    }
                }
            });
        } else {
            // A null effect removes any highlight and rebinds the row that had it.
            int lastPosition = selectedPosition;
            if (lastPosition != -1) {
                selectedPosition = -1;
                notifyItemChanged(lastPosition);
            }
        }
    }

    public void submitList(List<EffectBean> list) {
        // Holds the same monitor as the scan in selectEffect. The commit callback then recomputes
        // the highlight against the new list.
        synchronized (EffectRecyclerAdapter.this) {
            differ.submitList(list, new Runnable() {
                @Override
                public void run() {
                    if (effectListener != null) {
                        EffectBean effect = effectListener.getCurrentEffect();
                        selectEffect(effect);
                    }
                }
            });
        }
    }

    public void setDeleteListener(OnDeleteClickListener listener) {
        this.deleteListener = listener;
    }

    public void setEffectListener(EffectActionListener effectListener) {
        this.effectListener = effectListener;
    }

    @Override
    public int getItemCount() {
        int size = differ.getCurrentList().size();
        // An empty list shows nothing, not even the delete row; three effects give four rows.
        return size > 0 ? size + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 makes onCreateViewHolder inflate the delete layout, and type 1 an icon layout.
        return position == 0 ? 0 : 1;
    }

    public interface OnDeleteClickListener {
        void onDeleteClick();
    }

    private class EffectDiffCallback extends DiffUtil.ItemCallback<EffectBean> {
        @Override
        public boolean areContentsTheSame(EffectBean oldItem, EffectBean newItem) {
            // Contents count as equal when the icon paths match, with two nulls counting as a
            // match; a new icon path triggers a rebind.
            return oldItem.getIconPath() == null ? newItem.getIconPath() == null
                    : oldItem.getIconPath().equals(newItem.getIconPath());
        }

        @Override
        public boolean areItemsTheSame(EffectBean oldItem, EffectBean newItem) {
            return oldItem.getSortIndex() == newItem.getSortIndex();
        }
    }
}
