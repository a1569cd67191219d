/*
 * Lists image filters as fixed-width cells, each holding a label and a ProgressView icon. One
 * selected position is highlighted; a tap moves it, passes that row's FilterInfo to the listener,
 * and rebinds every row. Params supplied through setFilterParams are matched to rows by filter
 * class, and rows without a match use the filter's own defaults. Holders read the color style only
 * in their constructor, so setStyle has to be called before rows are created.
 */
package com.fenvaro.lib.photos.editor.panel;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.ColorRes;
import com.fenvaro.lib.photos.editor.EditorLayouts;
import com.fenvaro.lib.photos.editor.R;
import com.fenvaro.lib.photos.editor.layout.EditorCallback.ColorMode;
import com.fenvaro.lib.photos.editor.widget.ProgressView;
import com.fenvaro.photos.imagefilters.ImageFilter;
import com.fenvaro.photos.imagefilters.params.BaseParams;
import com.fenvaro.photos.imagefilters.params.SharpenParams;

import java.util.ArrayList;
import java.util.List;

import androidx.core.util.Pair;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {

    public interface FilterSelectedListener{
        void onFilterSelected(ImageFilter.FilterInfo info);
    }

    /**
     * May be null, in which case getItemCount reports no rows.
     */
    private List<ImageFilter.FilterInfo> filters;
    /**
     * The adapter's own list, refilled by setFilterParams; bindFilter searches it for each row.
     */
    private List<Pair<Class<? extends ImageFilter>, ? extends BaseParams>> filterParams;
    private LayoutInflater inflater;
    /**
     * Starts at 0, so the first row is highlighted before any tap.
     */
    private int selectedPosition;
    private int itemWidth;
    private FilterSelectedListener listener;

    private Context context;

    private ColorMode style = ColorMode.DEFAULT;
    private int styleIconColor;

    public FilterAdapter(Context context, List<ImageFilter.FilterInfo> filters) {
        this.selectedPosition = 0;
        this.context = context;
        this.filterParams = new ArrayList<>();
        this.filters = filters;
        this.inflater = LayoutInflater.from(context);
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // each item takes a fifth of the screen width
        itemWidth = outMetrics.widthPixels / 5;
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position) {
        holder.bindFilter(filters.get(position), position);
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(EditorLayouts.itemFilter, parent, false);
        // Overrides the width from the item layout, so exactly five cells span the screen.
        view.getLayoutParams().width = itemWidth;
        return new FilterViewHolder(view);
    }

    /**
     * The position must be a valid index into filters; this only informs the listener and changes
     * neither the selection nor the highlight.
     */
    public void notifyFilterSelected(int position) {
        ImageFilter.FilterInfo info = filters.get(position);
        if (listener != null) {
            listener.onFilterSelected(info);
        }
    }

    public void setFilterSelectedListener(FilterSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Holders that already exist keep their old style, because the style is applied only when a
     * holder is constructed.
     */
    public void setStyle(ColorMode colorMode, int iconColorRes){
        this.style = colorMode;
        this.styleIconColor = iconColorRes;
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list do not
     * reach binding. Only the selected row is refreshed; other visible rows show new params once
     * they are rebound.
     */
    public void setFilterParams(List<Pair<Class<? extends ImageFilter>, ? extends BaseParams>> filterParams) {
        this.filterParams.clear();
        this.filterParams.addAll(filterParams);
        notifyItemChanged(selectedPosition);
    }

    @Override
    public int getItemCount() {
        return filters != null ? filters.size() : 0;
    }

    private int lastPosition;

    class FilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private TextView label;
        private ProgressView progressView;

        public FilterViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.label);
            progressView = itemView.findViewById(R.id.progress_view);
            itemView.setOnClickListener(this);

            // In DEFAULT mode the ProgressView keeps its own colors.
            if (style != ColorMode.DEFAULT) {
                progressView.setCircleBgColor(context.getResources().getColor(ColorRes.progressCircleBg));
                progressView.setReverseProgressColor(context.getResources().getColor(ColorRes.progressReverse));
                progressView.setTypeStyle(style);
                progressView.setStyleIconColor(styleIconColor);
            }
        }

        private void bindFilter(ImageFilter.FilterInfo info, int position) {
            label.setText(info.getNameResId());
            // A row is highlighted only when its position equals selectedPosition.
            if (position == selectedPosition) {
                progressView.setSelect(true);
                label.setTextColor(context.getResources().getColor(ColorRes.textSelected));
            } else {
                progressView.setSelect(false);
                label.setTextColor(context.getResources().getColor(ColorRes.textNormal));
            }
            progressView.setResource(info.getIconResId());

            // prefer the externally supplied params for this filter, else its defaults
            BaseParams params = null;
            Class filterClass = info.getFilterClass();
            for (int i = 0; i < filterParams.size(); i++) {
                Pair<Class<? extends ImageFilter>, ? extends BaseParams> entry = filterParams.get(i);
                // Matching uses class identity and the first matching entry wins, so an entry for
                // a subclass or superclass does not match.
                if (entry.first == filterClass) {
                    params = entry.second;
                    break;
                }
            }
            if (params == null) {
                params = info.createParams();
            }
            // The HUE filter uses a 0–180 scale and every other filter uses 0–100.
            if ("HUE".equals(info.getKey())) {
                progressView.setMaxValue(180);
            } else {
                progressView.setMaxValue(100);
            }
            // Only sharpen params set the progress value; other param types leave it untouched
            // here.
            if (params instanceof SharpenParams) {
                progressView.setProgressValue(((SharpenParams) params).getProgress());
            }
        }

        @Override
        public void onClick(View view) {
            // selectedPosition takes even NO_POSITION, for example when the row is gone
            // mid-layout, and then no row is highlighted; the listener hears only about real
            // positions. notifyDataSetChanged rebinds every row, which clears the old highlight.
            int position = getAdapterPosition();
            selectedPosition = position;
            if (position != RecyclerView.NO_POSITION) {
                notifyFilterSelected(position);
            }
            notifyDataSetChanged();
            lastPosition = position;
        }
    }

}
