/*
 * Shows a horizontal row of share targets, each an icon on a colored background with a label, and
 * reports taps on an icon to an OnColorSelectListener. The constructor sets each item's width to a
 * quarter of the screen width, and onCreateViewHolder applies that width to every inflated row, so
 * four items span the display. The themed label color is chosen once in each holder's constructor,
 * so setSelectedType only affects rows created after it is called. Holders read the adapter's list
 * and listener directly, so a listener set later is still used by the next tap.
 */
package com.fenvaro.lib.photos.editor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.ColorRes;
import com.fenvaro.lib.photos.editor.EditorIds;
import com.fenvaro.lib.photos.editor.EditorLayouts;
import com.fenvaro.lib.photos.editor.layout.EditorCallback.ColorMode;
import com.fenvaro.lib.photos.editor.panel.ImageResultFragment.ShareTarget;

import java.util.List;

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {

    /**
     * Only the reference is kept, so later changes to the caller's list show up here; getItemCount
     * reports 0 while it is null.
     */
    private List<ShareTarget> colors;
    private LayoutInflater inflater;
    private OnColorSelectListener listener;
    private ColorMode selectedType = ColorMode.DEFAULT;
    private Context context;
    private int itemWidth;


    public ColorAdapter(Context context, List<ShareTarget> colors) {
        this.inflater = LayoutInflater.from(context);
        this.colors = colors;
        this.context=context;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics=new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        // Integer division by 4, so a 1080-pixel-wide display gives 270-pixel items and any
        // remainder is dropped.
        itemWidth=displayMetrics.widthPixels /4;

    }

    @NonNull
    @Override
    public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(EditorLayouts.shareTargetItem, parent, false);
        ViewGroup.LayoutParams layoutParams=view.getLayoutParams();
        // Replaces the width from the layout file and keeps the layout's height.
        layoutParams.width=itemWidth;
        view.setLayoutParams(layoutParams);
        return new ColorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
        if (position == -1) {
            return;
        }
        ShareTarget target = colors.get(position);
        // A null entry leaves a recycled row showing the icon, color and label it was last bound
        // to.
        if (target != null) {
            holder.image.setImageResource(target.getIconRes());
            // Color.parseColor accepts strings such as "#RRGGBB" or "#AARRGGBB" and throws
            // IllegalArgumentException for a string it can't parse, so every target's color must
            // be in a form it accepts.
            holder.image.setBackgroundColor(Color.parseColor(target.getColor()));
            holder.label.setText(target.getLabelRes());
        }
    }

    @Override
    public int getItemCount() {
        if (colors != null) {
            return colors.size();
        } else {
            return 0;
        }
    }

    class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView image;
        private TextView label;

        ColorViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(EditorIds.shareTargetIcon);
            label = itemView.findViewById(EditorIds.shareTargetName);

            // Only the icon reacts to taps; the label and the rest of the row do not.
            image.setOnClickListener(this);
            // Checked once per holder, so changing the mode later only affects holders created
            // afterwards.
            if (selectedType != ColorMode.DEFAULT) {
                label.setTextColor(context.getResources().getColor(ColorRes.shareTargetNameThemed));
            }
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION occurs when the row was removed or the data changed before the next
            // layout pass; such taps are dropped.
            if (position != RecyclerView.NO_POSITION) {
                if (listener != null) {
                    ShareTarget target = (ShareTarget) colors.get(position);
                    listener.onColorSelected(target);
                }
            }
        }
    }

    public void setOnColorSelectListener(OnColorSelectListener listener) {
        this.listener = listener;
    }

    public interface OnColorSelectListener {
        void onColorSelected(ShareTarget target);
    }

    public void setSelectedType(ColorMode selectedType) {
        this.selectedType = selectedType;
    }
}
