/*
 * Binds CounterItem entries to sticker cells. Each image loads through one Glide request builder
 * that the constructor fixes to a size derived from the screen width, with a placeholder, an error
 * image, a center crop and rounded corners. onBindViewHolder uses the item's type to choose
 * between its local path and a remote URL built from its download path. It uses the download state
 * to show or hide the progress ring and percent. updateItem copies progress into the stored item
 * and asks for a rebind of that cell. Taps on the cell and on its select button go, with the
 * current adapter position, to the StickerClickListener set through setItemListener.
 */
package app.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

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
import app.item.CounterItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows sticker thumbnails with a download state taken from each item's type: 0 and 2 load the
 * item's local path, 1 loads the remote URL with progress.
 */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {
    /**
     * Owned copy of the entries. Item objects are shared with the caller, and updateItem changes
     * them in place.
     */
    private List<CounterItem> items = new ArrayList<>();
    private LayoutInflater inflater;
    private RequestOptions requestOptions;
    private RequestBuilder requestManager;
    private StickerClickListener itemListener;
    /**
     * Half the screen width in pixels, computed once in the constructor from the default display.
     */
    private int imageWidth;

    public StickerAdapter(Context context,
                          RequestManager glide,
                          List<CounterItem> items) {
        this.inflater = LayoutInflater.from(context);
        if (items != null && items.size() > 0) {
            this.items.clear();
            this.items.addAll(items);
        }

        //Thumbnail setup
        int thumbnailRadius = context.getResources().getDimensionPixelOffset(DimenIds.dimenThumbOffset);
        requestOptions = new RequestOptions()
                .transform(new MultiTransformation<>(new CenterCrop(),
                        new RoundedCorners(thumbnailRadius)));
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        // For example, a 1080-pixel-wide display gives 540, so every image is requested at 540 by
        // 702 (540 × 1.3, truncated to int).
        imageWidth = dm.widthPixels / 2;
        // override makes Glide decode and transform every image at this fixed size instead of the
        // view's measured size.
        requestManager = glide.asDrawable().error(ImageIds.thumbPlaceholder).placeholder(ImageIds.thumbPlaceholder).override(imageWidth, (int) (imageWidth * 1.3f)).apply(requestOptions);
    }

    @Override
    public void onBindViewHolder(@NonNull StickerViewHolder holder, int position) {
        CounterItem item = items.get(position);
        if (item != null) {
            int type = item.getType();
            // Built from the download path and used only by type 1; types 0 and 2 read
            // getLocalPath instead.
            String url = UrlBuilder.map("https://assets.example/library/" + item.getDownloadPath());
            // Type 2 and type 0 show the same thing: the local path as the image source with no
            // label, button or progress.
            if (type == 2) {
                // Each branch sets all three overlay views, since a rebound holder may still show
                // them from its previous item.
                holder.label.setVisibility(View.GONE);
                holder.selectButton.setVisibility(View.GONE);
                holder.progressView.setVisibility(View.GONE);
                requestManager.load(item.getLocalPath()).into(holder.image);
            } else if (type == 0) {
                holder.label.setVisibility(View.GONE);
                holder.selectButton.setVisibility(View.GONE);
                holder.progressView.setVisibility(View.GONE);
                requestManager.load(item.getLocalPath()).into(holder.image);
            } else if (type == 1) {
                // State 1 means a download is running; progress is the percent, e.g. 45 shows
                // "45%".
                if (item.getDownloadState() == 1) {
                    int progress = item.getProgress();
                    holder.progressView.setProgress(progress);
                    holder.label.setText(String.valueOf(progress) + "%");
                    holder.progressView.setVisibility(View.VISIBLE);
                    holder.label.setVisibility(View.VISIBLE);
                } else {
                    holder.label.setVisibility(View.GONE);
                    holder.progressView.setVisibility(View.GONE);
                }
                // The select button shows for type 1 in both download states, next to the progress
                // while downloading.
                holder.selectButton.setVisibility(View.VISIBLE);
                // Other type values change nothing, so the holder keeps its previous image and
                // overlay.
                requestManager.load(url).into(holder.image);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position, so a holder is only ever reused at the position it was
        // created for.
        return position;
    }

    @NonNull
    @Override
    public StickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is ignored; all cells inflate the sticker layout.
        View view = inflater.inflate(ShopLayouts.stickerItem, parent, false);
        return new StickerViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Holds one sticker cell's views. There is no overlay container, so visibility is set view by
     * view.
     */
    protected class StickerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private AppCompatTextView label;
        public AppCompatImageView image;
        private AppCompatImageView selectButton;
        private CircleProgressView progressView;

        public StickerViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(ShopIds.stickerImage);
            selectButton = itemView.findViewById(ShopIds.stickerButton);
            progressView = itemView.findViewById(ShopIds.progress);
            label = itemView.findViewById(ShopIds.stickerPercent);
            itemView.setOnClickListener(this);
            selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // NO_POSITION covers clicks that arrive while
                    // the row is being removed or rebound.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        if (itemListener != null) {
                            CounterItem item = items.get(position);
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
                    CounterItem item = items.get(position);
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
     * Null or empty input is ignored, so the adapter cannot be emptied through this method.
     */
    public void setItems(List<CounterItem> items) {
        if (items != null && items.size() > 0) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void setItemListener(StickerClickListener listener) {
        itemListener = listener;
    }

    /**
     * Both callbacks receive the item and the position it had when tapped.
     */
    public interface StickerClickListener {
        void onItemClick(CounterItem item, int position);

        void onItemButtonClick(CounterItem item, int position);
    }

    /**
     * Only progress and download state are copied into the stored item; a position past the end is
     * ignored and a negative one is not checked.
     */
    public void updateItem(CounterItem item, int position) {
        if (item != null) {
            if (items != null) {
                if (position < items.size()) {
                    // Mutates the stored item so the following rebind reads the new progress.
                    items.get(position).setProgress(item.getProgress());
                    items.get(position).setDownloadState(item.getDownloadState());
                    // The payload is not read by the two-argument onBindViewHolder, so the cell's
                    // full bind runs and reloads its image as well.
                    notifyItemChanged(position, ShopIds.progress);
                }
            }
        }
    }
}
