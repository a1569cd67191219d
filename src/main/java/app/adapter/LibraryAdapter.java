/*
 * Binds ToggleCounterItem entries to pack rows through one Glide request builder set up in the
 * constructor with a placeholder, an error image, a center crop and rounded corners.
 * onBindViewHolder picks the image source and overlay from type and download state, then shows or
 * hides a badge from isHot. updateItem copies progress and download state into the stored item and
 * requests a rebind, so the change is drawn by the same bind path. Row and select-button taps
 * resolve the current adapter position and reach the LibraryClickListener given to
 * setItemListener; before that, taps do nothing.
 */
package app.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.fenvaro.hdcamera.remote.UrlBuilder;
import com.fenvaro.lib.photos.stickershop.view.CircleProgressView;

import app.constants.DimenIds;
import app.constants.ImageIds;
import app.constants.ShopIds;
import app.constants.ShopLayouts;
import app.item.ToggleCounterItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Same pack layout as the category list, plus a badge shown for hot items.
 */
public class LibraryAdapter extends RecyclerView.Adapter<LibraryAdapter.LibraryViewHolder> {

    /**
     * Owned copy of the entries. The constructor and setItems add the caller's items into it, so
     * the caller's list can change without affecting the adapter. The item objects are shared, and
     * updateItem mutates them.
     */
    private List<ToggleCounterItem> items = new ArrayList<>();
    private LayoutInflater inflater;
    private RequestOptions requestOptions;
    /**
     * One configured request reused by every bind; only the source changes per row.
     */
    private RequestBuilder requestManager;
    /**
     * Null until setItemListener; every click path checks it before calling.
     */
    private LibraryClickListener itemListener;

    public LibraryAdapter(Context context,
                          RequestManager glide,
                          List<ToggleCounterItem> items) {
        this.inflater = LayoutInflater.from(context);
        // Null or empty input leaves the list empty.
        if (items != null && items.size() > 0) {
            this.items.clear();
            this.items.addAll(items);
        }

        //Thumbnail setup
        int thumbnailRadius = context.getResources().getDimensionPixelOffset(DimenIds.dimenThumbOffset);
        // Crop first, then round the corners of the cropped image, using a pixel radius read from
        // a dimension resource.
        requestOptions = new RequestOptions()
                .transform(new MultiTransformation<>(new CenterCrop(),
                        new RoundedCorners(thumbnailRadius)));
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        int imageWidth = dm.widthPixels / 2;
        requestManager = glide.asDrawable().error(ImageIds.thumbPlaceholder).placeholder(ImageIds.thumbPlaceholder).apply(requestOptions);
    }

    @Override
    public void onBindViewHolder(@NonNull LibraryViewHolder holder, int position) {
        ToggleCounterItem item = items.get(position);
        if (item != null) {
            int type = item.getType();
            // Computed for every item, though type 0 ignores it. The thumb path is appended to the
            // fixed base, and the result passes through UrlBuilder.map.
            String url = UrlBuilder.map("https://assets.example/library/" + item.getThumbPath());
            // Type 2 loads the remote URL built from the thumb path; type 0 loads the
            // thumb path directly.
            if (type == 2) {
                // Hiding the overlay container hides progress, label and button together for types
                // 0 and 2.
                holder.container.setVisibility(View.GONE);
                requestManager.load(url).into(holder.image);
            } else if (type == 0) {
                holder.container.setVisibility(View.GONE);
                requestManager.load(item.getThumbPath()).into(holder.image);
            } else if (type == 1) {
                holder.container.setVisibility(View.VISIBLE);
                int progress = item.getProgress();
                // State 1 (downloading) shows the percent and hides the button; else the button.
                if (item.getDownloadState() == 1) {
                    holder.progressView.setProgress(progress);
                    // e.g. progress 80 shows "80%".
                    holder.label.setText(String.valueOf(progress) + "%");
                    holder.progressView.setVisibility(View.VISIBLE);
                    holder.label.setVisibility(View.VISIBLE);
                    holder.selectButton.setVisibility(View.GONE);
                } else {
                    holder.label.setVisibility(View.GONE);
                    holder.progressView.setVisibility(View.GONE);
                    holder.selectButton.setVisibility(View.VISIBLE);
                }
                // Type 1 always loads the remote URL. Other type values leave image and overlay as
                // the holder last showed them, though the badge below is still set.
                requestManager.load(url).into(holder.image);
            }
            // The badge is shown for hot items and hidden otherwise, since a holder can be
            // rebound with a different item at the same position.
            if (item.isHot()) {
                holder.badge.setVisibility(View.VISIBLE);
            } else {
                holder.badge.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is only reused at the position it was
        // built for.
        return position;
    }

    @NonNull
    @Override
    public LibraryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // All positions inflate the same pack layout whatever viewType is.
        View view = inflater.inflate(ShopLayouts.packItem, parent, false);
        return new LibraryViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Same row views as the category list plus the badge; row taps go to onItemClick and
     * select-button taps go to onItemButtonClick.
     */
    protected class LibraryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private AppCompatTextView label;
        public AppCompatImageView image;
        private AppCompatImageView selectButton;
        private CircleProgressView progressView;
        private RelativeLayout container;
        private AppCompatImageView badge;

        public LibraryViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(ShopIds.packImage);
            selectButton = itemView.findViewById(ShopIds.packButton);
            progressView = itemView.findViewById(ShopIds.progress);
            label = itemView.findViewById(ShopIds.packPercent);
            container = itemView.findViewById(ShopIds.packOverlay);
            badge = itemView.findViewById(ShopIds.packBadge);
            itemView.setOnClickListener(this);
            selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // NO_POSITION covers clicks on a row that is no
                    // longer bound.
                    int position = getAdapterPosition();
                    // Checked before indexing, since items.get(-1) would throw.
                    if (position != RecyclerView.NO_POSITION) {
                        if (itemListener != null) {
                            ToggleCounterItem item = items.get(position);
                            if (item != null) {
                                if (itemListener != null) {
                                    if (itemListener != null) {
                                        itemListener.onItemButtonClick(item, position);
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                if (itemListener != null) {
                    ToggleCounterItem item = items.get(position);
                    if (item != null) {
                        if (itemListener != null) {
                            itemListener.onItemClick(item, position);
                        }
                    }
                }
            }
        }
    }

    /**
     * Ignores null or empty input, so the adapter cannot be emptied this way.
     */
    public void setItems(List<ToggleCounterItem> items) {
        if (items != null && items.size() > 0) {
            this.items.clear();
            this.items.addAll(items);
            // Full refresh, since any row may have changed.
            notifyDataSetChanged();
        }
    }

    public void setItemListener(LibraryClickListener listener) {
        itemListener = listener;
    }

    /**
     * Both callbacks receive the item and the position it had when tapped.
     */
    public interface LibraryClickListener {
        void onItemClick(ToggleCounterItem item, int position);

        void onItemButtonClick(ToggleCounterItem item, int position);
    }

    /**
     * Only progress and download state are copied; a position past the end is ignored and a
     * negative one is not checked.
     */
    public void updateItem(ToggleCounterItem item, int position) {
        if (item != null) {
            if (items != null) {
                if (position < items.size()) {
                    int progress = item.getProgress();
                    // Mutates the stored item so the following rebind reads the new progress and
                    // state.
                    items.get(position).setProgress(progress);
                    items.get(position).setDownloadState(item.getDownloadState());
                    // The payload is not read by the two-argument onBindViewHolder, so the full
                    // bind runs, re-evaluating the badge and reloading the image.
                    notifyItemChanged(position, ShopIds.progress);
                }
            }
        }
    }
}
