/*
 * Binds a list of time or location items to horizontal cards, each showing a cover thumbnail, a
 * title and a count. The adapter keeps the list it is given by reference and does not copy it, so
 * the owner must change that same list and then call a notify method for the cards to update. Each
 * holder picks its text colors once, from the night-mode flag, when it is created. It forwards
 * card taps, with the holder's position, to the ViewIndexListener passed in.
 */
package app.timeline.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.fenvaro.photos.gallery.data.bean.MediaItem;
import com.fenvaro.photos.gallery.data.bean.TimeLocationItem;

import app.gallery.datasync.Settings2;
import app.res.IdRes;
import app.res.LayoutRes;
import app.res.ResourceIds;
import app.res.StringRes;
import app.ui.listener.ViewIndexListener;
import app.util.ThemeManager;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TimeLocationAdapter extends RecyclerView.Adapter<TimeLocationAdapter.TimeLocationViewHolder> {
    /**
     * This is the same instance the caller passed in, and getItemCount and onBindViewHolder read
     * it directly, so its size at bind time decides which positions are valid.
     */
    private final List<TimeLocationItem> items;
    /**
     * Receives every card tap, with the tapped view and its adapter position.
     */
    private final ViewIndexListener onItemClickListener;

    public final class TimeLocationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView thumbnail;
        private final AppCompatTextView subTitleView;
        private final AppCompatTextView titleView;

        public TimeLocationViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "itemView");
            // titleView and subTitleView are checked for null just below, so the item layout must
            // contain both ids.
            this.thumbnail = (ImageView) itemView.findViewById(IdRes.iv_thumbnail);
            this.titleView = (AppCompatTextView) itemView.findViewById(IdRes.tv_title);
            this.subTitleView = (AppCompatTextView) itemView.findViewById(IdRes.tv_subtitle);
            // The holder itself is the item's click listener, so a tap anywhere on the card
            // reaches onClick.
            itemView.setOnClickListener(this);
            ThemeManager.ThemeManagerFactory themeManagerFactory = ThemeManager.factory;
            AppCompatTextView mSubTitle = this.subTitleView;
            Intrinsics.checkNotNullExpressionValue(mSubTitle, "mSubTitle");
            Context context = mSubTitle.getContext();
            Intrinsics.checkNotNullExpressionValue(context, "mSubTitle.context");
            // Night mode is read once per holder. A holder built before a theme change keeps the
            // colors chosen here, because bind does not set them.
            boolean nightMode = themeManagerFactory.getOrCreate(context).isNightMode();
            AppCompatTextView mTitle = this.titleView;
            Intrinsics.checkNotNullExpressionValue(mTitle, "mTitle");
            mTitle.setTextColor(ContextCompat.getColor(mTitle.getContext(), nightMode ? ResourceIds.title_text_night : ResourceIds.title_text_day));
            AppCompatTextView subTitle = this.subTitleView;
            Intrinsics.checkNotNullExpressionValue(subTitle, "mSubTitle");
            subTitle.setTextColor(ContextCompat.getColor(subTitle.getContext(), nightMode ? ResourceIds.subtitle_text_night : ResourceIds.subtitle_text_day));
        }

        /**
         * Fills one card from an item. With a count of zero the thumbnail request is skipped and the
         * thumbnail is cleared, so a recycled holder does not keep the previous item's image.
         */
        public final void bind(@NotNull TimeLocationItem item) {
            android.net.Uri thumbnailUri;
            Intrinsics.checkNotNullParameter(item, "item");
            int count = item.getCount();
            if (count != 0) {
                RequestManager requestManager = Glide.with(this.itemView);
                // A missing cover gives a null uri, which is still passed to load rather than
                // clearing the view.
                MediaItem mediaItem = item.getCover();
                if (mediaItem == null) {
                    thumbnailUri = null;
                } else {
                    thumbnailUri = mediaItem.getThumbnailUri();
                }
                requestManager.load(thumbnailUri).centerCrop().into(this.thumbnail);
            } else {
                Glide.with(this.itemView).clear(this.thumbnail);
            }
            AppCompatTextView mTitle = this.titleView;
            Intrinsics.checkNotNullExpressionValue(mTitle, "mTitle");
            mTitle.setText(item.getTitle());
            // The subtitle format depends on Settings2.getMaxRetries(). When it returns 4, the
            // count goes through the time_location_count string; otherwise it is shown as a bare
            // number, so a count of 12 shows "12".
            if (Settings2.getMaxRetries() == 4) {
                AppCompatTextView mSubTitle = this.subTitleView;
                Intrinsics.checkNotNullExpressionValue(mSubTitle, "mSubTitle");
                AppCompatTextView subTitle = this.subTitleView;
                Intrinsics.checkNotNullExpressionValue(subTitle, "mSubTitle");
                mSubTitle.setText(subTitle.getContext().getString(StringRes.time_location_count, Integer.valueOf(item.getCount())));
                return;
            }
            AppCompatTextView mSubTitle = this.subTitleView;
            Intrinsics.checkNotNullExpressionValue(mSubTitle, "mSubTitle");
            mSubTitle.setText(String.valueOf(item.getCount()));
        }

        @Override
        public void onClick(@Nullable View view) {
            // Null views are ignored, so the listener only ever receives a non-null view.
            if (view != null) {
                // getAdapterPosition() supplies the holder's position; the listener is expected to range-check it,
                // since it can be out of bounds during a layout change.
                TimeLocationAdapter.this.onItemClickListener.bindView(view, getAdapterPosition());
            }
        }
    }

    /**
     * Both arguments are taken by reference, and a null for either one throws from the parameter
     * checks.
     */
    public TimeLocationAdapter(@NotNull List<TimeLocationItem> items, @NotNull ViewIndexListener onItemClickListener) {
        Intrinsics.checkNotNullParameter(items, "items");
        Intrinsics.checkNotNullParameter(onItemClickListener, "onItemClickListener");
        this.items = items;
        this.onItemClickListener = onItemClickListener;
    }

    public static final ViewIndexListener access$getOnItemClickListener$p(TimeLocationAdapter adapter) {
        return adapter.onItemClickListener;
    }

    @Override
    public void onBindViewHolder(@NotNull TimeLocationViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        // position is below getItemCount, so it indexes the shared list. The list must not shrink
        // between a change and the matching notify call, or get throws IndexOutOfBoundsException.
        holder.bind(this.items.get(position));
    }

    @Override
    @NotNull
    public TimeLocationViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView adds the view itself; passing parent still
        // gives the root its layout params.
        View itemView = inflater.inflate(LayoutRes.item_time_location, parent, false);
        Intrinsics.checkNotNullExpressionValue(itemView, "itemView");
        return new TimeLocationViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }
}
