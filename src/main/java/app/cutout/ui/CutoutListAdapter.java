/*
 * Shows cutout thumbnails in a RecyclerView, each one a fifth of the shorter screen side wide,
 * with one row marked as selected. A tap goes through the holder's click handler to
 * updateSelection, which tells the listener and rebinds the old and new selected rows.
 * setSelectedPosition moves the mark from code without notifying the listener. selectedPosition
 * and previousPosition are shared by both paths and by onBindViewHolder, which shows or hides the
 * marker by comparing the row with selectedPosition and then records selectedPosition as
 * previousPosition.
 */
package app.cutout.ui;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.fenvaro.cutout.model.CutoutImage;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import java.util.ArrayList;
import java.util.List;

public class CutoutListAdapter extends RecyclerView.Adapter<CutoutListAdapter.CutoutViewHolder> {

    private int selectedPosition = 0;
    private int previousPosition = 0;

    private LayoutInflater inflater;
    private int itemSize;
    private List<CutoutImage> items = new ArrayList<>();
    private OnItemSelectedListener listener;

    public CutoutListAdapter(Context context, RequestBuilder requestManager) {
        inflater = LayoutInflater.from(context);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        int minSize = Math.min(screenWidth, screenHeight);
        // Computed once from the display at construction; for example, a 1080 x 2340 screen gives
        // 1080 / 5 = 216 px.
        itemSize = minSize / 5;
    }

    /**
     * previousPosition is not set here; it holds the selection recorded at the last bind. Example:
     * with row 2 selected and bound, previous is 2; a tap on 5 sets selected to 5 and rebinds rows
     * 2 and 5.
     */
    private void updateSelection(int position) {
        selectedPosition = position;
        if (listener != null) {
            listener.onItemSelected(selectedPosition);
        }
        notifyItemChanged(previousPosition);
        notifyItemChanged(selectedPosition);
    }

    @Override
    public void onBindViewHolder(CutoutViewHolder holder, int position) {
        // getIndex supplies a drawable resource id.
        holder.thumbnail.setImageResource(items.get(position).getIndex());
        if (position == selectedPosition) {
            holder.selectedMarker.setVisibility(View.VISIBLE);
        } else {
            holder.selectedMarker.setVisibility(View.GONE);
        }
        // Every bind stores the current selection, so the next updateSelection rebinds the row
        // that was selected when this bind ran.
        previousPosition = selectedPosition;
    }

    @Override
    public CutoutViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(LayoutIds.cutoutItem, parent, false);
        // Each inflated row is forced to the computed width; inflating with the parent but without
        // attaching gives layout params to edit.
        view.getLayoutParams().width = itemSize;
        return new CutoutViewHolder(view);
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * A null list is ignored and the current items stay. Otherwise the elements are copied into
     * the adapter's own list, and the selected position is left unchanged.
     */
    public void setItems(List<CutoutImage> items) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Unlike a tap, this records previousPosition itself and does not call the listener.
     */
    public void setSelectedPosition(int position) {
        previousPosition = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(previousPosition);
        notifyItemChanged(selectedPosition);
    }

    @Override
    public int getItemCount() {
        // items is never null, so this equals items.size().
        return (items != null && items.size() > 0) ? items.size() : 0;
    }

    /**
     * Inner rather than static, so a click can call the adapter's updateSelection.
     */
    class CutoutViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private AppCompatImageView selectedMarker;
        private AppCompatImageView thumbnail;

        public CutoutViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(ViewIds.itemImage);
            selectedMarker = itemView.findViewById(ViewIds.itemSelectedMark);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // -1 is RecyclerView.NO_POSITION, returned when the holder has no current adapter
            // position, such as while its item is being removed.
            if (position != -1) {
                updateSelection(position);
            }
        }
    }

    /**
     * Receives the new position after each tap, before the old and new rows are rebound.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }
}
