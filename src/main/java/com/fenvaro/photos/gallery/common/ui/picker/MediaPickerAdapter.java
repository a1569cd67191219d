/*
 * Shows media items as thumbnail tiles, with a formatted duration label on videos, and reports
 * each tile click to a ViewIndexListener with the clicked view and adapter position. The adapter
 * works directly on the list it was given. Its add and remove methods change that list and send
 * the matching RecyclerView notifications.
 */
package com.fenvaro.photos.gallery.common.ui.picker;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.IdRes;
import app.res.LayoutRes;
import app.ui.listener.ViewIndexListener;
import app.storage.util.DateUtils;

import com.bumptech.glide.Glide;
import com.fenvaro.photos.gallery.data.bean.MediaItem;
import com.fenvaro.photos.gallery.data.bean.VideoItem;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MediaPickerAdapter extends RecyclerView.Adapter<MediaPickerAdapter.MediaViewHolder> {
    private final ViewIndexListener onItemClickListener;
    /**
     * The caller's list itself; changes made outside addMediaItem and removeMediaItem need a
     * matching notify call from the caller.
     */
    private final List<MediaItem> mediaList;

    public MediaPickerAdapter(
            @NotNull List<MediaItem> list,
            @NotNull ViewIndexListener viewIndexListener) {
        super();
        this.mediaList = list;
        this.onItemClickListener = viewIndexListener;
    }

    @Override
    @NotNull
    public MediaViewHolder onCreateViewHolder(@NotNull ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutRes.multi_picker_item, viewGroup, false);
        return new MediaViewHolder(inflate);
    }

    @Override
    public int getItemCount() {
        return mediaList.size();
    }

    @Override
    public void onBindViewHolder(@NotNull MediaViewHolder mediaViewHolder, int position) {
        View view = mediaViewHolder.itemView;
        // The tag records the position at bind time, while onClick reports the holder's own
        // position value getAdapterPosition().
        view.setTag(position);
        mediaViewHolder.itemView.setOnClickListener(mediaViewHolder);
        mediaViewHolder.bindMediaItem(mediaList.get(position));
    }

    public final void addMediaItem(@NotNull MediaItem mediaItem) {
        mediaList.add(mediaItem);
        // The new item is at the end: with three items before the call, position 3 is inserted.
        notifyItemInserted(mediaList.size() - 1);
    }

    public final void removeMediaItem(int position) {
        // Out-of-range positions, including -1, are ignored without any notification.
        if ((position >= 0) && (position < mediaList.size())) {
            mediaList.remove(position);
            notifyItemRemoved(position);
            // Rebinds from the removed position onward so shifted items get fresh position tags;
            // removing position 1 of 5 items gives start 1 and count 4.
            notifyItemRangeChanged(position, getItemCount());
        }
    }

    public final class MediaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView thumbView;
        private final TextView durationView;

        public MediaViewHolder(View view) {
            super(view);
            this.thumbView = (ImageView) view.findViewById(IdRes.multi_picker_thumb);
            this.durationView = (TextView) view.findViewById(IdRes.multi_picker_duration);
        }

        public final void bindMediaItem(@NotNull MediaItem mediaItem) {
            // The recycle bin path takes precedence over the private path, which in turn takes
            // precedence over the file path.
            Glide.with(this.thumbView).load(mediaItem.getRecycledFlag() ? mediaItem.getRecycleBinPath() : mediaItem.getPrivateFlag() ? mediaItem.getPrivatePath() : mediaItem.getFilePath()).into(this.thumbView);
            // Holders are reused across items, so the label is made visible for videos and hidden
            // again for every other item below.
            if (mediaItem instanceof VideoItem) {
                this.durationView.setVisibility(View.VISIBLE);
                this.durationView.setText(DateUtils.INSTANCE.formatDuration(((VideoItem) mediaItem).getDuration()));
                return;
            }
            this.durationView.setVisibility(View.GONE);
        }

        @Override
        public void onClick(@Nullable View view) {
            if (view != null) {
                ViewIndexListener onItemClickListener = MediaPickerAdapter.this.onItemClickListener;
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while updates are
                // pending, and that value is passed on unchanged.
                onItemClickListener.bindView(view, getAdapterPosition());
            }
        }
    }
}
