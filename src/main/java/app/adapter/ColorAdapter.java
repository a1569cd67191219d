/*
 * Shows a row of StickerInfo entries. Position 0 is a special tile drawn in colorView; every other
 * position shows a thumbnail loaded from the item's name, with a check mark when that item is
 * selected. The tile's image and tint depend on its selection and on the name and color stored by
 * setColorFilter. Those values only take effect at the next bind, because that setter does not
 * notify. Taps on the thumbnail or tile report onColorClick, taps on the check mark report
 * onColorDelete, and a long press on the thumbnail reports onColorLongClick, each with the current
 * adapter position.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import app.constants.ImageIds;
import app.constants.ShopIds;
import app.constants.ShopLayouts;
import app.sticker.model.StickerInfo;

import java.util.ArrayList;
import java.util.List;

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {
    private List<StickerInfo> colors = new ArrayList<>();
    private RequestBuilder requestManager;
    private LayoutInflater inflater;
    private ColorClickListener colorListener;
    /**
     * onBindViewHolder compares this against "DEFAULT" case-sensitively. The starting value
     * "Default" therefore takes the non-default branch until setColorFilter passes exactly
     * "DEFAULT".
     */
    private String colorFilterName = "Default";
    /**
     * Tint applied to the unselected tile in the non-default branch.
     */
    private int colorFilter = Color.BLACK;

    public ColorAdapter(Context context,
                        RequestManager glide) {
        this.inflater = LayoutInflater.from(context);

        RequestOptions requestOptions =
                new RequestOptions();

        // Keeps the memory cache on and disk-caches both source and decoded data; a failed load
        // shows the color placeholder.
        requestManager =
                glide
                        .asDrawable()
                        .apply(requestOptions)
                        .error(ImageIds.colorPlaceholder)
                        .skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .apply(new com.bumptech.glide.request.RequestOptions());
    }

    @Override
    public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
        StickerInfo item = colors.get(position);
        // Position 0 always uses colorView and hides the thumbnail, whatever its item holds.
        if (position == 0) {
            holder.colorView.setVisibility(View.VISIBLE);
            holder.thumb.setVisibility(View.GONE);
            if (item.isSelected()) {
                if (!"DEFAULT".equals(colorFilterName)) {
                    // The selected tile is drawn untinted, so a tint from an earlier unselected
                    // bind is removed first.
                    holder.colorView.clearColorFilter();
                    requestManager.load(ImageIds.colorSelected).into(holder.colorView);
                } else {
                    requestManager.load(ImageIds.colorSelectedDefault).into(holder.colorView);
                }
            } else {
                if (!"DEFAULT".equals(colorFilterName)) {
                    holder.colorView.setColorFilter(colorFilter);
                    // When unselected, the tile image comes from getCount() and is tinted with
                    // colorFilter unless the name is "DEFAULT".
                    requestManager.load(item.getCount()).into(holder.colorView);
                } else {
                    holder.colorView.clearColorFilter();
                    requestManager.load(item.getCount()).into(holder.colorView);
                }
            }
        } else {
            holder.thumb.setVisibility(View.VISIBLE);
            holder.colorView.setVisibility(View.GONE);
            requestManager.load(item.getName()).into(holder.thumb);
        }
        // Position 0 never shows the check mark, so its taps always report isPressed as false.
        if (item.isSelected() && position != 0) {
            holder.checkMark.setVisibility(View.VISIBLE);
        } else {
            holder.checkMark.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(ShopLayouts.colorItem, parent, false);
        return new ColorViewHolder(view);
    }

    @Override
    public int getItemCount() {
        if (colors != null && colors.size() > 0) {
            return colors.size();
        }
        return 0;
    }

    protected class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public AppCompatImageView thumb;
        private AppCompatImageView checkMark;
        private AppCompatImageView colorView;

        public ColorViewHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(ShopIds.colorThumb);
            checkMark = itemView.findViewById(ShopIds.colorCheck);
            colorView = itemView.findViewById(ShopIds.colorIcon);
            // The check mark is clickable too; onClick tells it apart by view id and reports a
            // delete instead of a selection.
            thumb.setOnClickListener(this);
            checkMark.setOnClickListener(this);
            colorView.setOnClickListener(this);
            thumb.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (colorListener != null) {
                        colorListener.onColorLongClick(getAdapterPosition(), checkMark.getVisibility() == View.VISIBLE);
                    }
                    // Returning false leaves the long press unconsumed, so the view still performs
                    // its normal click on release and onColorClick follows.
                    return false;
                }
            });
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            // The position goes to the listener as returned, so a row being removed reports
            // NO_POSITION (-1).
            int position = getAdapterPosition();
            if (id == ShopIds.colorThumb || id == ShopIds.colorIcon) {
                if (colorListener != null) {
                    colorListener.onColorClick(position, checkMark.getVisibility() == View.VISIBLE);
                }
            } else if (id == ShopIds.colorCheck) {
                if (colorListener != null) {
                    colorListener.onColorDelete(position);
                }
            }
        }
    }

    public void setColors(List<StickerInfo> colors) {
        // Unlike the pack adapters, an empty list is accepted and clears the row; only null is
        // ignored.
        if (colors != null) {
            this.colors.clear();
            this.colors.addAll(colors);
            notifyDataSetChanged();
        }
    }

    public void setColorListener(ColorClickListener listener) {
        this.colorListener = listener;
    }

    public void setColorFilter(String colorFilterName, int colorFilter) {
        // Nothing is redrawn here. The new values show at the next bind of position 0, e.g. after
        // setColors.
        this.colorFilterName = colorFilterName;
        this.colorFilter = colorFilter;
    }

    public interface ColorClickListener {
        public void onColorClick(int position, boolean isPressed);

        public void onColorLongClick(int position, boolean isPressed);

        public void onColorDelete(int position);
    }
}
