/*
 * Shows each group of media items as one card with a cover image and text, in a RecyclerView.
 * onCreateViewHolder inflates the card layout, and onBindViewHolder hands the group at that
 * position to the holder's bind. The holder picks its text from the mediaType given at
 * construction and loads the cover from the group's first item. A tap anywhere on a card is passed
 * to the ViewIndexListener with that card's current adapter position.
 */
package com.fenvaro.photos.gallery.ui.timeline;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.fenvaro.photos.gallery.data.bean.FeaturedImageItem;
import com.fenvaro.photos.gallery.data.bean.FeaturedVideoItem;
import com.fenvaro.photos.gallery.data.bean.MediaItem;

import gallery.core.common.base.R;
import app.ui.listener.ViewIndexListener;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FeaturedAdapter extends RecyclerView.Adapter< FeaturedAdapter.FeaturedViewHolder> {
    private final ViewIndexListener clickListener;
    /**
     * Each inner list is one card. bind reads its first element, and for type 1 also its last, so
     * every inner list must hold at least one item.
     */
    private final List<List<MediaItem>> mediaCollection;
    /**
     * Chooses the card text in bind: 1 gives a locality and date range, 2 gives the featured
     * label, and any other value sets no text.
     */
    private final int mediaType;

    public FeaturedAdapter(@NotNull List<? extends List<? extends MediaItem>> list, int mediaType, @NotNull ViewIndexListener viewIndexListener) {
        super();
        // Keeps the caller's list itself through an unchecked cast, so getItemCount and bind see
        // whatever that list holds when the RecyclerView asks.
        this.mediaCollection = (List<List<MediaItem>>) (List) list;
        this.mediaType = mediaType;
        this.clickListener = viewIndexListener;
    }

    @Override
    public void onBindViewHolder(@NotNull FeaturedViewHolder featuredViewHolder, int position) {
        featuredViewHolder.bind(this.mediaCollection.get(position));
    }

    @Override
    @NotNull
    public FeaturedViewHolder onCreateViewHolder(@NotNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_featured, viewGroup, false);
        return new FeaturedViewHolder( view);
    }

    @Override
    public int getItemCount() {
        return this.mediaCollection.size();
    }

    public final class FeaturedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final AppCompatImageView coverView;
        @NotNull
        private final AppCompatTextView subTitleView;
        @NotNull
        private final AppCompatTextView titleView;

        public FeaturedViewHolder( View view) {
            super(view);
            this.coverView = (AppCompatImageView) view.findViewById(R.id.image_cover);
            this.titleView = (AppCompatTextView) view.findViewById(R.id.tv_title);
            this.subTitleView = (AppCompatTextView) view.findViewById(R.id.tv_sub_title);
            // The holder is the click listener for the whole card, so onClick receives taps on any
            // part of it.
            view.setOnClickListener( this);
        }

        public final void bind(@NotNull List<? extends MediaItem> list) {
            // Type 1 shows the locality and a date range; type 2 shows the featured label; other
            // types set no text and only load the cover.
            int type = mediaType;
            if (type != 1) {
                if (type == 2) {
                    MediaItem mediaItem = list.get(0);
                    if (mediaItem instanceof FeaturedImageItem) {
                        this.subTitleView.setText(((FeaturedImageItem) mediaItem).getFeaturedLabel());
                    } else if (mediaItem instanceof FeaturedVideoItem) {
                        this.subTitleView.setText(((FeaturedVideoItem) mediaItem).getFeaturedLabel());
                    }
                }
            } else {
                this.titleView.setText(list.get(0).getLocality());
                String startDate = list.get(0).getDateText();
                // For example, a first date "A" and a last date "B" become "A~B". A one-item
                // group, or a group whose ends share a date, shows just that date.
                // Intrinsics.areEqual also compares null values without throwing.
                String endDate = list.get(list.size() - 1).getDateText();
                AppCompatTextView appCompatTextView = this.subTitleView;
                // Show a date range only when first and last item differ
                if (!Intrinsics.areEqual(startDate, endDate)) {
                    startDate = startDate + "~" + endDate;
                }
                appCompatTextView.setText(startDate);
            }
            // Glide ties the request to the host of the item view, and loading into the same
            // ImageView replaces the earlier request when the holder is reused.
            RequestManager requestManager = Glide.with(this.itemView);
            requestManager.load(list.get(0).getFilePath()).into(this.coverView);
        }

        @NotNull
        public final AppCompatTextView getSubTitleView() {
            return this.subTitleView;
        }

        @NotNull
        public final AppCompatTextView getTitleView() {
            return this.titleView;
        }

        @Override
        public void onClick(@Nullable View view) {
            if (view != null) {
                // getBindingAdapterPosition can be RecyclerView.NO_POSITION (-1) while the item is
                // being removed, and that value is passed on as is.
                FeaturedAdapter.this.clickListener.bindView(view, getBindingAdapterPosition());
            }
        }
    }
}
