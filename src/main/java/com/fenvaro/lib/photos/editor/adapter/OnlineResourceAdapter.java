/*
 * Shows downloadable resources as rounded thumbnails, with index 0 as a fixed empty entry and a
 * mark on the selected index. A tap moves the selection, redraws the old and new cells and
 * notifies the OnResourceSelectedListener, unless setClickable(false) blocks taps.
 * setSelectedPosition sets the selection without calling the listener and redraws every cell. All
 * images load through one Glide request built in the constructor. Each image's source depends on
 * the item's type and, for type 2, on whether the network is available.
 */
package com.fenvaro.lib.photos.editor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.fenvaro.hdcamera.remote.UrlBuilder;
import com.fenvaro.lib.photos.editor.ColorRes;
import com.fenvaro.lib.photos.editor.EditorDimens;
import com.fenvaro.lib.photos.editor.EditorDrawables;
import com.fenvaro.lib.photos.editor.EditorIds;
import com.fenvaro.lib.photos.editor.EditorLayouts;
import com.fenvaro.lib.photos.editor.EditorStrings;
import com.fenvaro.lib.photos.editor.layout.EditorCallback.ColorMode;
import app.item.CounterItem;
import com.photos.lib.common.shop.ShopDrawables;
import shop.util.ShopUtils;

import java.util.ArrayList;
import java.util.List;

public class OnlineResourceAdapter extends RecyclerView.Adapter<OnlineResourceAdapter.OnlineResourceViewHolder> {
    private Context context;
    /**
     * Item 0 sits in the empty entry's slot, and its own data is never shown.
     */
    private List<CounterItem> items = new ArrayList<>();

    private LayoutInflater inflater;
    private OnResourceSelectedListener listener;
    private int selectedPosition = 0;
    /**
     * Stays at its default until the first tap or setSelectedPosition call.
     */
    private int previousPosition;

    private RequestBuilder requestBuilder;
    private RequestOptions requestOptions;

    private int cornerRadius;
    /**
     * When false, taps are ignored completely, with no selection change and no listener call.
     */
    private boolean clickable = true;

    private int thumbnailHeight = 0;
    private int thumbnailWidth = 0;

    private ColorMode mode = ColorMode.DEFAULT;
    private int textColor = Color.BLACK;

    public class OnlineResourceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private AppCompatImageView thumbnail;
        private AppCompatTextView titleText;
        private AppCompatImageView selectedIndicator;
        private AppCompatImageView iconView;
        private LinearLayout emptyContainer;


        public OnlineResourceViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(EditorIds.resourceThumbnail);
            titleText = itemView.findViewById(EditorIds.resourceTitle);
            selectedIndicator = itemView.findViewById(EditorIds.resourceSelectedIndicator);
            iconView = itemView.findViewById(EditorIds.resourceIcon);
            emptyContainer = itemView.findViewById(EditorIds.resourceEmptyContainer);
            itemView.setOnClickListener(this);

            // Theme colours are applied only when a holder is built, so setTextStyle must be
            // called before cells are created.
            if (mode != ColorMode.DEFAULT) {
                titleText.setTextColor(textColor);
                emptyContainer.setBackground(context.getResources().getDrawable(EditorDrawables.emptyContainerThemedBackground));
                iconView.setColorFilter(context.getResources().getColor(ColorRes.themedIconTint));
            }
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position == -1 || !clickable)
                return;

            // Recorded before the comparison, so a tap on the current cell leaves both values
            // equal and changes nothing.
            previousPosition = selectedPosition;

            if (selectedPosition != position) {
                selectedPosition = position;

                notifyItemChanged(selectedPosition);

                // Guards against a negative previous index, which names no cell.
                if (previousPosition >= 0)
                    notifyItemChanged(previousPosition);
                if (listener != null) {
                    listener.onResourceSelected(position);
                }

            }
        }
    }

    public interface OnResourceSelectedListener {
        void onResourceSelected(int position);
    }

    public OnlineResourceAdapter(Context ctx, List<CounterItem> items) {
        this.context = ctx;
        this.inflater = LayoutInflater.from(context);

        // The list is copied, so the caller can keep changing its own.
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
        cornerRadius = context.getResources().getDimensionPixelOffset(EditorDimens.thumbnailCornerRadius);

        thumbnailHeight = context.getResources().getDimensionPixelOffset(EditorDimens.resourceThumbnailHeight);
        thumbnailWidth = context.getResources().getDimensionPixelOffset(EditorDimens.resourceThumbnailWidth);

        // Crops to fill first, then rounds the corners by the thumbnailCornerRadius dimension.
        requestOptions = new RequestOptions()
                .transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(cornerRadius)));

        // Shared base request: every load shows the default thumbnail while loading and on
        // failure, and decodes at the fixed thumbnail width and height.
        requestBuilder = Glide.with(context).asDrawable()
                .error(ShopDrawables.defaultThumbnail)
                .placeholder(ShopDrawables.defaultThumbnail)
                .override(thumbnailWidth, thumbnailHeight)
                .apply(requestOptions);
    }

    public void setTextStyle(ColorMode mode, int textColor) {
        this.mode = mode;
        this.textColor = textColor;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setItems(List<CounterItem> items) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

    }

    public void setListener(OnResourceSelectedListener listener) {
        this.listener = listener;
    }

    public void setSelectedPosition(int selectedPosition) {
        // Both indices are set equal and every cell is redrawn, since the cell marked before is
        // not tracked here; the listener is not called.
        this.selectedPosition = selectedPosition;
        this.previousPosition = selectedPosition;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        if (items != null)
            return items.size();
        return 0;
    }

    @Override
    public OnlineResourceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(EditorLayouts.itemOnlineResource, parent, false);
        return new OnlineResourceViewHolder(view);
    }


    @Override
    public void onBindViewHolder(OnlineResourceViewHolder holder, int position) {
        if (position == -1)
            return;

        // Position 0 is the empty entry shown with an icon instead of a thumbnail
        if (position == 0) {
            holder.titleText.setText(context.getResources().getString(EditorStrings.emptyItemLabel));


            // The empty entry shows an icon in its container and hides the thumbnail view; other
            // positions do the reverse below.
            Glide.with(context).load(EditorDrawables.emptyItemIcon)
                    .into(holder.iconView);
            holder.emptyContainer.setVisibility(View.VISIBLE);
            holder.thumbnail.setVisibility(View.GONE);
        } else {
            // Entries after the first show no title.
            holder.titleText.setText("");

            CounterItem item = items.get(position);

            // Type 0 loads its download path as given. Type 2 builds a storage URL from the
            // download path through UrlBuilder when the network is up, and falls back to the local
            // copy when it is not. Any other type starts no load.
            if (item.getType() == 0) {
                requestBuilder.load(item.getDownloadPath())
                        .into(holder.thumbnail);
            }
            else if (item.getType() == 2) {
                    if (ShopUtils.isNetworkAvailable(context)){
                        String url = UrlBuilder.map("https://storage.example/images/"+ item.getDownloadPath());
                        requestBuilder.load(url)
                                .into(holder.thumbnail);
                    }else {
                        requestBuilder.load(item.getLocalPath())
                                .into(holder.thumbnail);
                    }
            }


            holder.emptyContainer.setVisibility(View.GONE);
            holder.thumbnail.setVisibility(View.VISIBLE);

        }

        // Runs for every position, including 0, so the empty entry can show the selection mark
        // too.
        if (position == selectedPosition) {
            holder.selectedIndicator.setVisibility(View.VISIBLE);
        } else {
            holder.selectedIndicator.setVisibility(View.GONE);
        }
    }
}
