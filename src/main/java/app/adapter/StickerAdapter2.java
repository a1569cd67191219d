/*
 * Shows ExtraItem packs in a RecyclerView, each with a remote store image and a title, and passes
 * a tapped non-null pack to a PackSelectListener. setStickers supplies the list and rebinds every
 * row, and setLayoutType chooses between two item layouts. One Glide request builder made in the
 * constructor serves all binds. The title text comes from the download config when it has an entry
 * for the pack's file name.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.fenvaro.hdcamera.remote.UrlBuilder;
import com.fenvaro.lib.photos.stickershop.prepare.ConfigDownloadManager;

import app.item.ExtraItem;
import app.photo.lib.shop.sticker.ShopDrawables;
import app.constants.ShopIds;
import app.constants.ShopLayouts;

import java.util.List;

public class StickerAdapter2 extends RecyclerView.Adapter<StickerAdapter2.StickerHolder> {


    private LayoutInflater inflater;
    private List<ExtraItem> stickers;

    private RequestBuilder requestManager;


    private PackSelectListener listener;
    /**
     * 0 selects the first item layout and 1 the second. The value is read only in
     * onCreateViewHolder.
     */
    private int layoutType = 0;

    public StickerAdapter2(Context context, RequestManager glide) {
        inflater = LayoutInflater.from(context);

        RequestOptions headerOptions = new com.bumptech.glide.request.RequestOptions();

        // Loads fall back to the sticker placeholder on error and may use the memory cache and
        // every disk cache strategy.
        requestManager = glide.asDrawable()
                .apply(headerOptions).error(ShopDrawables.STICKER_PLACEHOLDER).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL)
                .apply(new com.bumptech.glide.request.RequestOptions());

    }

    @Override
    public StickerHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = null;
        if (layoutType == 0) {
            view = inflater.inflate(ShopLayouts.STICKER_ITEM_LAYOUT_ONE, parent, false);
        } else if (layoutType == 1) {
            view = inflater.inflate(ShopLayouts.STICKER_ITEM_LAYOUT_TWO, parent, false);
        }


        return new StickerHolder(view);
    }

    /**
     * This affects only holders created after the call. Views the RecyclerView already holds keep
     * their old layout until it inflates new ones.
     */
    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }

    public void setListener(PackSelectListener listener) {
        this.listener = listener;
    }

    /**
     * The list is held by reference. Null makes getItemCount return 0, so onBindViewHolder never
     * reads a null list.
     */
    public void setStickers(List<ExtraItem> items) {
        this.stickers = items;

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(StickerHolder holder, int position) {
        ExtraItem item = stickers.get(position);
        if (item != null) {
            // The image always comes from the remote photolib path plus the item's store image.
            requestManager.load(UrlBuilder.map("https://assets.example/photolib/" + item.getStoreImg())).into(holder.image);

            // The title is looked up in the download config by file name. When none is found, the
            // item's English name is shown instead.
            String title = ConfigDownloadManager.getInstance(ConfigDownloadManager.appContext).getValue(item.getFileName());
            if (title != null) {
                holder.title.setText(title);
            } else {
                holder.title.setText(item.getEnName());
            }
        }
    }

    @Override
    public int getItemCount() {
        if (stickers != null) {
            return stickers.size();
        }

        return 0;
    }

    protected class StickerHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public AppCompatImageView image;
        AppCompatTextView title;

        public StickerHolder(View view) {
            super(view);

            image = (AppCompatImageView) view.findViewById(ShopIds.STICKER_IMAGE);
            title = (AppCompatTextView) view.findViewById(ShopIds.STICKER_TITLE);
            // The root view and the separate click area share this listener, so a tap on either
            // one reports the same pack.
            view.setOnClickListener(this);
            View clickArea = view.findViewById(ShopIds.STICKER_CLICK_AREA);
            clickArea.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Get the clicked item's position
            int position = getAdapterPosition();

            // NO_POSITION comes while the holder is leaving or after the data changed but before
            // layout. Such taps are ignored, as are taps with no listener set or on a null entry.
            if (position != RecyclerView.NO_POSITION) {
                if (listener != null) {
                    ExtraItem item = stickers.get(position);
                    if (item != null)
                        listener.onPackSelected(item);
                }
            }
        }
    }
}
