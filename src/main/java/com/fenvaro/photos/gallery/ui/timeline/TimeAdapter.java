/*
 * Lays out timeline entries in a grid where each TimeItem's type picks its row. Type 5 gets a
 * title row, and every other type gets a RoundPlayView card whose height depends on the type. The
 * same type values drive getItemViewType, the span lookup and the holder binding, so a new type
 * must be handled in all of them. The play button and the "view more" control of a card report to
 * the OnTimeActionListener.
 */
package com.fenvaro.photos.gallery.ui.timeline;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.photos.gallery.common.widget.RoundPlayView;
import com.fenvaro.photos.gallery.data.bean.MediaItem;
import com.fenvaro.photos.gallery.data.bean.TimeItem;

import gallery.core.common.base.R;
import app.util.ThemeManager;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TimeAdapter extends RecyclerView.Adapter< TimeAdapter.TimeViewHolder> {
    /**
     * Read directly by the counts, the view types, the span lookup and bind, so all of them see
     * the same contents.
     */
    private final List< TimeItem> timeList;
    private final  OnTimeActionListener callback;

    public TimeAdapter(@NotNull List<TimeItem> list, @NotNull OnTimeActionListener callback) {
        this.timeList = list;
        this.callback = callback;
    }

    /**
     * The layout manager needs this lookup for type 3 cards to sit side by side. It returns only 1
     * or 2, which fits a grid of two spans.
     */
    @NotNull
    public final GridLayoutManager.SpanSizeLookup createSpanSizeLookup() {
        return new TimeSpanSizeLookup();
    }

    @Override
    public void onBindViewHolder(@NotNull TimeViewHolder viewHolder, final int position) {
        viewHolder.bind( timeList.get(position));
    }

    @Override
    @NotNull
    public  TimeViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        // viewType is the TimeItem item type. Only 5 gets the title layout, and every other value,
        // including unknown ones, gets the round-play layout.
        if (viewType == 5) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_time_title, parent, false);
            return new TitleViewHolder( view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_time_round_play, parent, false);
        return new RoundPlayViewHolder( view);
    }

    @Override
    public int getItemCount() {
        return timeList.size();
    }

    @Override
    public int getItemViewType(final int position) {
        if (position < 0 || position >= timeList.size()) {
            // Out-of-range positions fall back to the base adapter's type 0, which leads to the
            // round-play layout.
            return super.getItemViewType(position);
        }
        return timeList.get(position).getItemType();
    }

    public interface OnTimeActionListener {
        /**
         * mediaList is the group being shown. hasMultiple is true when the item holds more than
         * one group, and showingIndex is the RoundPlayView's current group index.
         */
        void onMediaItemClick(@NotNull TimeItem timeItem, int position, @NotNull List<? extends MediaItem> mediaList, @NotNull String title, @Nullable String subTitle, boolean isPlaying, boolean hasMultiple, int showingIndex);

        void onTimeSelected(int position);
    }

    /** Items of type 3 take one column, every other item spans both. */
    public final class TimeSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        @Override
        public int getSpanSize(final int position) {
            // For example, a type 3 item takes 1 span, so two of them share a row. A type 4 item,
            // or a position outside the list, takes 2.
            if (position >= 0 && position < timeList.size()) {
                if (timeList.get(position).getItemType() == 3) {
                    return 1;
                }
            }
            return 2;
        }
    }

    public abstract static class TimeViewHolder extends RecyclerView.ViewHolder {
        public TimeViewHolder(@NotNull View view) {
            super(view);
        }

        public abstract void bind(@NotNull TimeItem timeItem);
    }

    public final class TitleViewHolder extends TimeViewHolder {
        @NotNull
        private final TextView titleView;

        public TitleViewHolder(View view) {
            super(view);
            View findViewById = view.findViewById(R.id.time_title_txt);
            TextView textView = (TextView) findViewById;
            this.titleView = textView;
            ThemeManager.ThemeManagerFactory themeManagerFactory = ThemeManager.factory;
            Context context = textView.getContext();
            // The colour is chosen once, when the holder is created, from the current night-mode
            // setting, and later binds do not change it.
            textView.setTextColor(ContextCompat.getColor(textView.getContext(), themeManagerFactory.getOrCreate(context).isNightMode() ? R.color.title_text_color_dark : R.color.title_text_color_light));
        }

        @Override
        public void bind(@NotNull TimeItem timeItem) {
            if (timeItem.getItemType() == 5) {
                // onCreateViewHolder gives this holder only to type 5 items, so this check matches
                // every item it binds.
                titleView.setText(R.string.time_title);
            }
        }
    }

    public final class RoundPlayViewHolder extends TimeViewHolder implements View.OnClickListener {
        @NotNull
        private final RoundPlayView playView;

        public RoundPlayViewHolder(View view) {
            super(view);
            View findViewById = view.findViewById(R.id.round_play_view);
            RoundPlayView roundPlayView = (RoundPlayView) findViewById;
            this.playView = roundPlayView;
            // The RoundPlayView forwards its child clicks here, and onClick tells the play button
            // and "view more" apart by view id.
            roundPlayView.setOnClickListenerDelegate(this);
        }

        @Override
        public void bind(@NotNull TimeItem timeItem) {
            playView.bindTimeItem(timeItem);
            View view = this.itemView;
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            View findViewById = this.itemView;
            Context context = findViewById.getContext();
            Resources resources = context.getResources();
            int itemType = timeItem.getItemType();
            // Types 0 and 2 get the full height, 3 the half height and 4 the wide height. Type 1
            // and unknown types keep whatever height the params already hold, which is the
            // inflated one or the one set by a previous bind of this reused holder.
            if (itemType != 0 && itemType != 2) {
                if (itemType != 3) {
                    if (itemType == 4) {
                        layoutParams.height = resources.getDimensionPixelSize(R.dimen.time_item_wide_height);
                    }
                } else {
                    layoutParams.height = resources.getDimensionPixelSize(R.dimen.time_item_half_height);
                }
            } else {
                layoutParams.height = resources.getDimensionPixelSize(R.dimen.time_item_full_height);
            }
            // Setting the params again makes the view lay itself out with the new height.
            this.itemView.setLayoutParams(layoutParams);
        }

        @NotNull
        public final List<MediaItem> getMediaList(@NotNull TimeItem timeItem) {
            // Types 1 and 2 return one group from getMultipleData. Types 0, 3 and 4 return
            // getData, and any other type returns an empty list.
            int itemType = timeItem.getItemType();
            if (itemType != 0) {
                if (itemType == 1 || itemType == 2) {
                    if (timeItem.getMultipleData().size() > 1) {
                        // For example, with 3 groups and a showing index of 5, the index is reset
                        // to 0 and group 0 is returned, which keeps the get in range.
                        if (playView.getShowingIndex() > timeItem.getMultipleData().size() - 1) {
                            playView.setShowingIndex(0);
                        }
                        return timeItem.getMultipleData().get(playView.getShowingIndex());
                    }
                    // With exactly one group, index 0 is used whatever the showing index is.
                    return timeItem.getMultipleData().get(0);
                }
                if (itemType != 3 && itemType != 4) {
                    return CollectionsKt.emptyList();
                }
            }
            return timeItem.getData();
        }

        @NotNull
        public final RoundPlayView getPlayView() {
            return this.playView;
        }

        public final void pausePlayback() {
            playView.stopPlaying();
        }

        public final void hidePlayView() {
            playView.startPlaying(false);
        }

        @Override
        public void onClick(@Nullable View view) {
            Integer num;
            if (view != null) {
                num = Integer.valueOf(view.getId());
            } else {
                num = null;
            }
            // The play button toggles playback. While playing it stops, and otherwise it calls
            // startPlaying(false) and reports this position through onTimeSelected.
            if (num != null && num.intValue() == R.id.btn_play) {
                if (playView.isPlaying()) {
                    pausePlayback();
                } else {
                    hidePlayView();
                    callback.onTimeSelected(getBindingAdapterPosition());
                }
            } else if (num != null && num.intValue() == R.id.view_more) {
                // The state is read before pausing, so the listener learns whether playback was
                // running when "view more" was tapped.
                boolean isPlaying = playView.isPlaying();
                pausePlayback();
                // Uses the item currently held by the RoundPlayView, not the timeList entry, to
                // choose what to report.
                int itemType = playView.getCurrentItem().getItemType();
                if (itemType != 0) {
                    if (itemType == 1 || itemType == 2) {
                        if (playView.getCurrentItem().getMultipleData().size() > 1) {
                            // With several groups, the group at the showing index is sent with
                            // hasMultiple true, along with the title and subtitle as displayed.
                            callback.onMediaItemClick(playView.getCurrentItem(), getBindingAdapterPosition(), playView.getCurrentItem().getMultipleData().get(playView.getShowingIndex()), playView.getTvTitle().getText().toString(), playView.getTvSubTitle().getText().toString(), isPlaying, true, playView.getShowingIndex());
                            return;
                        } else {
                            callback.onMediaItemClick(playView.getCurrentItem(), getBindingAdapterPosition(), playView.getCurrentItem().getMultipleData().get(0), playView.getTvTitle().getText().toString(), playView.getTvSubTitle().getText().toString(), isPlaying, false, playView.getShowingIndex());
                            return;
                        }
                    } else if (itemType != 3 && itemType != 4) {
                        // Types outside 0 to 4 report nothing.
                        return;
                    }
                }
                // Types 0, 3 and 4 send the item's full data list with a null subtitle and
                // hasMultiple false.
                callback.onMediaItemClick(playView.getCurrentItem(), getBindingAdapterPosition(), playView.getCurrentItem().getData(), playView.getTvTitle().getText().toString(), (String) null, isPlaying, false, playView.getShowingIndex());
            }
        }
    }
}
