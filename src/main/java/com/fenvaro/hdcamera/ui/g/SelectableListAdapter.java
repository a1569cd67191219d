/*
 * Base RecyclerView adapter that inflates one layout per row, lets subclasses fill rows through
 * bindItem and bindItemState, and tracks which rows are selected in single or multiple mode.
 * onCreateViewHolder gives each row a click listener and a long-click listener. A click updates
 * selectedPosition and the selectedItems map, asks RecyclerView to rebind the affected rows, then
 * forwards to the registered OnItemClickListener. onBindViewHolder reads that same state to tell
 * bindItemState whether a row is selected. ViewHolder caches child view lookups and offers
 * chainable setters.
 */
package com.fenvaro.hdcamera.ui.g;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.hdcamera.ui.DebouncedClickListener;

import java.util.List;

public abstract class SelectableListAdapter<T> extends RecyclerView.Adapter<SelectableListAdapter.ViewHolder> {
    protected List<T> items;
    protected int layoutId;
    /**
     * Position of the single-mode selection. Integer.MIN_VALUE marks that nothing has been picked
     * yet, and isValidPosition rejects it.
     */
    protected int selectedPosition = Integer.MIN_VALUE;
    /**
     * Selected items keyed by adapter position, used in both modes. getSelectedItems hands out
     * this same map, not a copy.
     */
    private SparseArray<T> selectedItems;
    private OnItemClickListener<T> itemClickListener;
    private OnItemLongClickListener<T> itemLongClickListener;


    public SelectableListAdapter(List<T> items, int layoutId) {
        this.items = items;
        this.layoutId = layoutId;
        this.selectedItems = new SparseArray<>();
    }

    private boolean isValidPosition(int position) {
        return position >= 0 && position < items.size();
    }


    protected abstract void bindItem(ViewHolder holder, T item);

    /**
     * 1: 单选模式, 2: 多选模式
     */
    protected int getSelectionMode() {
        // 单选模式
        return 1;
    }

    /**
     * Returns null for positions outside 0..size-1 instead of throwing.
     */
    public T getItem(int position) {
        if (isValidPosition(position)) {
            return items.get(position);
        }
        return null;
    }

    public SparseArray<T> getSelectedItems() {
        return selectedItems;
    }

    @Override
    public SelectableListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ViewHolder holder = ViewHolder.create(parent, layoutId);
        View itemView = holder.getItemView();
        itemView.setOnClickListener(new ItemClickListener(holder));
        itemView.setOnLongClickListener(new ItemLongClickListener(holder));
        return holder;
    }

    @Override
    public void onBindViewHolder(SelectableListAdapter.ViewHolder holder, int position) {
        // Unlike getItem, this indexes the list directly, relying on RecyclerView to pass only
        // positions below getItemCount.
        T item = items.get(position);
        bindItem(holder, item);

        // Modes other than 1 and 2 skip bindItemState, so a reused row keeps whatever selection
        // look it had before.
        switch (getSelectionMode()) {
            case 1: {
                bindItemState(holder, item, position == selectedPosition, position);
                break;
            }
            case 2: {
                bindItemState(holder, item, selectedItems.get(position) != null, position);
                break;
            }
        }

    }

    protected abstract void bindItemState(ViewHolder holder, T item, boolean selected, int position);

    public void setItemClickListener(OnItemClickListener<T> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItemLongClickListener(OnItemLongClickListener<T> itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private SparseArray<View> views;

        private ViewHolder(View itemView) {
            super(itemView);
            views = new SparseArray<>();
        }

        public static ViewHolder create(ViewGroup parent, int layoutId) {
            View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            return new ViewHolder(view);
        }

        public View getItemView() {
            return itemView;
        }

        /**
         * Caches each id lookup per holder. A missing view is stored as null and looked up again
         * on the next call. The cast is unchecked, so asking for the wrong view type fails where
         * the result is used.
         */
        public <T extends View> T findView(int viewId) {
            View view = views.get(viewId);
            if (null == view) {
                view = itemView.findViewById(viewId);
                views.put(viewId, view);
            }
            return (T) view;
        }

        public ViewHolder setItemBackground(int id, int res) {
            View view = findView(id);
            view.setBackgroundResource(res);
            return this;
        }

        public ViewHolder setItemImage(int id, int res) {
            View view = findView(id);
            // Ids that are missing or not an ImageView are silently skipped. Each setter returns
            // this so calls can be chained.
            if (null != view && view instanceof ImageView) {
                ((ImageView) view).setImageResource(res);
            }
            return this;
        }

        public ViewHolder setItemText(int id, String text) {
            View view = findView(id);
            if (null != view && view instanceof TextView) {
                ((TextView) view).setText(text);
            }
            return this;
        }
    }

    public class ItemClickListener extends DebouncedClickListener {
        private ViewHolder holder;

        public ItemClickListener(ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        protected void onDebouncedClick(View v) {
            // Read at click time because holders are reused for different rows. A negative value
            // means the holder has no current position, and the click is dropped.
            int position = holder.getAdapterPosition();
            if (position < 0) {
                return;
            }
            int selectionMode = getSelectionMode();
            T item = getItem(position);
            switch (selectionMode) {
                case 1: {
                    // Example: with row 2 selected, a click on row 5 stores 5, removes 2, and asks
                    // for rows 2 and 5 to be rebound. The rebind runs on a later layout pass,
                    // after selectedPosition has become 5, so row 2 draws unselected and row 5
                    // draws selected.
                    selectedItems.put(position, item);
                    // 删除上一个已经被选中的item
                    if (isValidPosition(selectedPosition) && selectedPosition != position) {
                        selectedItems.remove(selectedPosition);
                    }
                    notifyItemChanged(selectedPosition);
                    notifyItemChanged(position);
                    selectedPosition = position;
                    break;
                }
                case 2: {
                    // 如果没有被选中,则添加,否则删除
                    if (!v.isSelected()) {
                        selectedItems.put(position, item);
                    } else {
                        selectedItems.remove(position);
                    }
                    notifyItemChanged(position);
                    break;
                }

                default:
                    break;
            }

            // The outer listener fires after the selection state has been updated, whatever the
            // mode.
            if (null != itemClickListener) {
                itemClickListener.onItemClick(SelectableListAdapter.this, v, position);
            }

        }

    }

    public class ItemLongClickListener implements View.OnLongClickListener {
        private ViewHolder holder;

        public ItemLongClickListener(ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public boolean onLongClick(View v) {
            if (null != itemLongClickListener) {
                // Unlike clicks, the position is passed here without a range check. Returning
                // false when no listener is set leaves the long press unconsumed.
                return itemLongClickListener.onItemLongClick(SelectableListAdapter.this, v, holder.getAdapterPosition());
            }
            return false;
        }
    }

    public interface OnItemClickListener<T> {
        void onItemClick(SelectableListAdapter<T> adapter, View v, int position);
    }


    public interface OnItemLongClickListener<T> {
        boolean onItemLongClick(SelectableListAdapter<T> adapter, View v, int position);
    }

}
