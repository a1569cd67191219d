/*
 * Shows image layers as rounded thumbnails with a caption, marking the selected one with a
 * background and a selected text colour. A click reports its position to the
 * OnThumbnailClickListener. The selection changes only when the caller calls setSelectedPosition,
 * which redraws the old and new cells. The colour mode from setTextStyle is read both when holders
 * are built and on every bind. setShowText(false) turns off clicks and the themed styling done at
 * bind time. Each bind loads a bitmap through Glide and swallows OutOfMemoryError.
 */
package com.fenvaro.lib.photos.editor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.fenvaro.lib.photos.editor.ColorRes;
import com.fenvaro.lib.photos.editor.EditorDimens;
import com.fenvaro.lib.photos.editor.EditorDrawables;
import com.fenvaro.lib.photos.editor.EditorIds;
import com.fenvaro.lib.photos.editor.EditorLayouts;
import com.fenvaro.lib.photos.editor.layout.EditorCallback.ColorMode;
import com.fenvaro.lib.photos.editor.model.ImageLayer;

import java.util.ArrayList;
import java.util.List;

public class ThumbnailTextAdapter extends RecyclerView.Adapter<ThumbnailTextAdapter.ThumbnailTextViewHolder> {

    /**
     * Adapter-owned copy of the layers, replaced as a whole by setItems.
     */
    private List<ImageLayer> items = new ArrayList<>();
    private LayoutInflater inflater;

    private OnThumbnailClickListener listener;
    private int imageSize;
    private int selectedPosition = 0;
    /**
     * Holds -1 until setSelectedPosition, which overwrites it with the old selection before it is
     * used.
     */
    private int previousPosition = -1;
    private Paint paint;

    private Context context;
    private RequestOptions requestOptions;

    private ColorMode mode = ColorMode.DEFAULT;
    private int textColor = Color.BLACK;

    /**
     * When false, taps are ignored, and onBindViewHolder no longer hides the indicator or
     * recolours the caption for a themed mode.
     */
    private boolean showText = true;

    public ThumbnailTextAdapter(Context context, List<ImageLayer> items, int selectedPosition) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);


        // Copies the items; there is no notify here, since the adapter is still being constructed.
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
        }

        // Reads the corner-radius dimension, which is used below as the rounding radius of each
        // thumbnail.
        this.imageSize = context.getResources().getDimensionPixelOffset(EditorDimens.thumbnailCornerRadius);

        requestOptions = new RequestOptions()
                .transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(imageSize)));


        paint = new Paint();
        paint.setStrokeWidth(1);
        paint.setAntiAlias(true);
        paint.setAlpha(230);
    }

    public void setShowText(boolean showText){
        this.showText = showText;
        notifyDataSetChanged();
    }

    public void setItems(List<ImageLayer> items) {

        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
        }

        // Redraws even when items is null, so a null call just refreshes the current list.
        notifyDataSetChanged();
    }

    public void setListener(OnThumbnailClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedPosition(int selectedPosition) {

        // Saves the old index so both it and the new one are redrawn; moving from 1 to 3 refreshes
        // cells 1 and 3.
        previousPosition = this.selectedPosition;
        this.selectedPosition = selectedPosition;

        notifyItemChanged(previousPosition);
        notifyItemChanged(this.selectedPosition);
    }

    public void setTextStyle(ColorMode mode, int textColor) {
        this.mode = mode;
        this.textColor = textColor;
    }

    @Override
    public int getItemCount() {
        if (items != null)
            return items.size();
        return 0;
    }

    @Override
    public ThumbnailTextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(EditorLayouts.itemThumbnailText, parent, false);
        return new ThumbnailTextViewHolder(view);

    }

    @Override
    public void onBindViewHolder(ThumbnailTextViewHolder holder, int position) {

        try {

            // In a themed mode each bind hides the indicator and recolours the caption, replacing
            // the styling the holder got when it was built.
            if (mode != ColorMode.DEFAULT && showText) {
                holder.indicator.setVisibility(View.GONE);
                holder.label.setTextColor(textColor);
            }

            if (position != -1) {

                holder.label.setText(items.get(position).getLabel());

                // The image view's current width is used for both dimensions, so Glide is asked
                // for a square image.
                int layoutSize = holder.image.getWidth();

                Bitmap bitmap = items.get(position).getSourceBitmap();

                if (bitmap != null) {


                    // The layer's thumbnail, when present, replaces the source bitmap; with no
                    // source bitmap nothing loads, even if a thumbnail exists.
                    Bitmap mBitmap = items.get(position).getThumbnail();
                    if (mBitmap != null) {
                        bitmap = mBitmap;
                    }

                    Glide.with(context)
                            .load(bitmap)
                            .apply(requestOptions)
                            .override(layoutSize, layoutSize)
                            .into(holder.image);
                } else {
                    // Cancels any pending load and empties the view, so a recycled cell does not
                    // show another layer's picture.
                    Glide.with(context).clear(holder.image);
                }

                    // The selected text colour wins over the themed one; unselected cells fall
                    // back to the theme colour or the normal text colour.
                    if (position == selectedPosition) {
                        holder.background.setBackgroundResource(EditorDrawables.thumbnailSelectedBackground);
                        holder.label.setTextColor(context.getResources().getColor(ColorRes.selectedText));
                    } else {
                        holder.background.setBackground(null);
                        if (this.mode != ColorMode.DEFAULT) {
                            holder.label.setTextColor(textColor);

                        } else {
                            holder.label.setTextColor(context.getResources().getColor(ColorRes.normalText));
                        }
                    }

            }

        } catch (OutOfMemoryError e) {
            // When memory runs out the bind stops, leaving the cell partly bound, and a garbage
            // collection is requested.
            System.gc();
        }
    }

    public class ThumbnailTextViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private AppCompatImageView image;
        private AppCompatImageView  background;
        private AppCompatTextView label;
        private View indicator;


        public ThumbnailTextViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(EditorIds.thumbnailTextImage);
            background = itemView.findViewById(EditorIds.thumbnailTextBackground);
            label = itemView.findViewById(EditorIds.thumbnailTextLabel);
            indicator = itemView.findViewById(EditorIds.thumbnailTextIndicator);
            itemView.setOnClickListener(this);

            // First theme styling for the holder; onBindViewHolder may override the text colour
            // later.
            if (mode != ColorMode.DEFAULT){
                label.setTextColor(context.getResources().getColor(ColorRes.themedText));

                indicator.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public void onClick(View v) {

            int position = getAdapterPosition();
            // Drops taps on detached holders and while captions are hidden.
            if (position == -1 || !showText)
                return;

            if (listener != null)
                listener.onThumbnailClick(position);
        }
    }

    public interface OnThumbnailClickListener {
        void onThumbnailClick(int position);
    }
}
