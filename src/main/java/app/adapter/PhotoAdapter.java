/*
 * Shows a list of TimedItem thumbnails in a RecyclerView and reports a tap on a non-null item to a
 * StickerShopListener. setPhotos supplies the list and refreshes every row. onBindViewHolder picks
 * a remote, local or empty image source for each item through one Glide request builder that is
 * shared by all binds. With fixedSize true, cells come from a separate layout and are forced
 * square to getItemSize(), so setItemSize must be called before the first cells are created.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.fenvaro.hdcamera.remote.UrlBuilder;

import app.item.TimedItem;
import app.photo.lib.shop.sticker.ShopDrawables;
import app.constants.ShopIds;
import app.constants.ShopLayouts;
import app.shop.listener.StickerShopListener;

import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoHolder> {
    private List<TimedItem> photos;

    private StickerShopListener listener;

    private LayoutInflater inflater;

    private RequestBuilder requestManager;

    /**
     * Side length in pixels for fixed-size cells. It stays 0 until setItemSize is called.
     */
    private int itemSize;

    private boolean fixedSize;

    public PhotoAdapter(Context context, RequestManager glide, boolean fixedSize) {
        inflater = LayoutInflater.from(context);
        RequestOptions options = new com.bumptech.glide.request.RequestOptions();

        // Every load made through this builder falls back to the photo placeholder on error and
        // may use both the memory cache and all disk cache strategies.
        requestManager = glide.asDrawable().apply(options).skipMemoryCache(false)
                .error(ShopDrawables.PHOTO_PLACEHOLDER)
                .diskCacheStrategy(DiskCacheStrategy.ALL).apply(new com.bumptech.glide.request.RequestOptions());

        this.fixedSize = fixedSize;
    }

    /**
     * onCreateViewHolder reads the size through this method, so an override in a subclass changes
     * the fixed cell size without setItemSize.
     */
    protected int getItemSize() {
        return itemSize;
    }

    @Override
    public void onBindViewHolder(PhotoHolder holder, int position) {
        // This is reached only when getItemCount is above 0, which needs setPhotos to have
        // supplied a non-null list.
        TimedItem item = photos.get(position);
        if (item != null) {
            // The type picks the image source. 1 loads the remote photolib path built from
            // the thumb path, and 0 loads locally. Any other value clears the holder, so a
            // recycled holder does not keep its previous image.
            if (item.getType() == 1) {
                requestManager.load(UrlBuilder.map("https://assets.example/photolib/" + item.getThumbPath())).into(holder.image);
            } else if (item.getType() == 0) {
                // SVG items go to the loader as the item object itself; others go by their
                // thumb path string.
                if (item.isSvg())
                    requestManager.load(item).into(holder.image);
                else
                    requestManager.load(item.getThumbPath()).into(holder.image);
            } else {
                requestManager.load((Object) null).into(holder.image);
            }
        }
    }

    @Override
    public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        if (fixedSize) {
            view = inflater.inflate(ShopLayouts.PHOTO_ITEM_FIXED, parent, false);
            // Both width and height are overwritten whatever the layout file declares. For
            // example, an itemSize of 240 gives a 240 by 240 cell, and a 0 by 0 cell results if
            // setItemSize was never called.
            view.getLayoutParams().width = getItemSize();
            view.getLayoutParams().height = getItemSize();
        } else {
            view = inflater.inflate(ShopLayouts.PHOTO_ITEM, parent, false);
        }
        return new PhotoHolder(view);
    }

    public void setItemSize(int itemSize) {
        this.itemSize = itemSize;
    }

    public void setListener(StickerShopListener listener) {
        this.listener = listener;
    }

    /**
     * The list is held by reference, not copied, and notifyDataSetChanged rebinds every visible
     * row. Passing null empties the view through getItemCount.
     */
    public void setPhotos(List<TimedItem> items) {
        this.photos = items;

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (photos != null) {
            return photos.size();
        }

        return 0;
    }

    protected class PhotoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public AppCompatImageView image;

        public PhotoHolder(View view) {
            super(view);

            image = (AppCompatImageView) view.findViewById(ShopIds.PHOTO_IMAGE);

            view.setOnClickListener(this);
        }

        // When recyclerView item on clicked
        @Override
        public void onClick(View view) {
            // Get the clicked item's position
            int position = getAdapterPosition();

            // getAdapterPosition returns NO_POSITION while the holder is being removed or after
            // the data changed but before the next layout, so such taps are dropped.
            if (position != RecyclerView.NO_POSITION) {
                if (listener != null) {
                    TimedItem item = photos.get(position);
                    // Only non-null entries are reported, and with no listener set a tap does
                    // nothing.
                    if (item != null)
                        listener.onItemSelected(photos.get(position));
                }
            }
        }
    }
}
