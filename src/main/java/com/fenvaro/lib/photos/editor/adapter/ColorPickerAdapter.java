/*
 * Loads a palette of color strings from the asset color.json when constructed and shows one swatch
 * per entry, marking the entry at selectedIndex with two selection views in place of the plain
 * swatch. Index 1 is special: its swatch shows the color_none drawable, and it is both the
 * starting selection and the one setSelectedColor falls back to on -1. Selection changes by tap,
 * by index through setSelectedIndex, or by ARGB value through setSelectedColor; each path records
 * previousSelected and rebinds only the old and new cells. Taps report the parsed color and index
 * to OnColorSelectedListener and can be blocked with setItemsClickable.
 */
package com.fenvaro.lib.photos.editor.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.ColorRes;
import com.fenvaro.lib.photos.editor.EditorDrawables;
import com.fenvaro.lib.photos.editor.EditorIds;
import com.fenvaro.lib.photos.editor.EditorLayouts;
import com.fenvaro.lib.photos.editor.layout.EditorCallback;
import com.fenvaro.lib.photos.editor.view.ItemOutlineProvider;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ColorPickerAdapter extends RecyclerView.Adapter<ColorPickerAdapter.ColorHolder> {
    private OnColorSelectedListener listener;
    /**
     * Starts at 1, the entry drawn with the color_none drawable.
     */
    private int selectedIndex = 1;
    private int previousSelected;
    /**
     * Hex strings exactly as read from the asset; they are parsed with Color.parseColor only when
     * a color value is needed.
     */
    private List<String> colors;
    /**
     * Last color reported to the listener from a tap.
     */
    private int selectedColor;
    private LayoutInflater inflater;
    private boolean clickable = true;

    public ColorPickerAdapter(Context context) {
        EditorCallback.ColorMode colorMode = EditorCallback.ColorMode.DEFAULT;
        inflater = LayoutInflater.from(context);
        context.getResources().getColor(ColorRes.selected_tint);
        loadColors(context);
    }

    /**
     * Looks up keys color0, color1, ... for as many indexes as the JSON object has keys, so a
     * missing key is skipped and later entries shift down. Example:
     * {"color0":"#000000","color2":"#FFFFFF"} has two keys, so only color0 and color1 are looked
     * up and the list holds just "#000000". An error part way through keeps whatever was already
     * added.
     */
    private void loadColors(Context context){
        colors = new ArrayList<>();
        AssetManager assetManager = context.getAssets();
        if (assetManager == null) {
            return;
        }
        // try-with-resources closes the asset stream on both the normal and the error path.
        try (InputStream colorStream = assetManager.open("color.json")) {
            String jsonStr = org.apache.commons.io.IOUtils.toString(colorStream, "UTF-8");
            com.alibaba.fastjson.JSONObject colorJsonObj = com.alibaba.fastjson.JSON.parseObject(jsonStr);
            if(colorJsonObj != null){
                for (int j = 0; j < colorJsonObj.size(); j++) {
                    String colorTemp = colorJsonObj.getString("color" + j);
                    if(colorTemp != null){
                        colors.add(colorTemp);
                    }
                }
            }

        } catch (Exception e) {

        }
    }

    /**
     * Returns -1 for any index outside the list.
     */
    public int getColor(int position) {
        if(colors != null && position < colors.size() && position >= 0){
            return Color.parseColor(colors.get(position));
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(ColorPickerAdapter.ColorHolder holder, int position) {
        if (position == -1) {
            return;
        }
        // Parsed for every position, including index 1, so selectedBottom gets the entry's real
        // color even where the swatch shows color_none.
        int color = Color.parseColor(colors.get(position));

        // The selected cell hides the swatch and shows both selection views; every other cell does
        // the reverse.
        if(position == selectedIndex){
            holder.selectedTop.setVisibility(View.VISIBLE);
            holder.selectedBottom.setVisibility(View.VISIBLE);
            holder.swatch.setVisibility(View.GONE);
        }else{
            holder.swatch.setVisibility(View.VISIBLE);
            holder.selectedTop.setVisibility(View.GONE);
            holder.selectedBottom.setVisibility(View.GONE);
        }
        if(position == 1){
            holder.swatch.setBackgroundResource(EditorDrawables.color_none);
        }else{
            holder.swatch.setBackgroundColor(color);
        }
        holder.selectedBottom.setBackgroundColor(color);
    }

    @Override
    public ColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(EditorLayouts.item_color, parent, false);
        return new ColorHolder(view);
    }

    @Override
    public int getItemCount() {
        return colors != null ? colors.size() : 0;
    }

    public void setItemsClickable(boolean clickable) {
        this.clickable = clickable;
    }

    /**
     * A value of -1 resets the selection to index 1. Any other value is turned into hex text such
     * as 0xFFFF0000 to "ffff0000" and then "#ff0000", and each palette entry is tested as a
     * substring of it. toHexString gives lowercase digits and contains compares exactly, so only
     * entries written in that same form match. The first match wins, and with no match the
     * selection stays as it is.
     */
    public void setSelectedColor(int color) {
        if (color == -1) {
            previousSelected = selectedIndex;
            notifyItemChanged(previousSelected);
            selectedIndex = 1;
            notifyItemChanged(selectedIndex);
            return;
        }
        String sColor = Integer.toHexString(color);
        StringBuilder stringBuilder=new StringBuilder(sColor);
        // Replace the alpha byte of the ARGB hex string with '#'
        stringBuilder.replace(0,2,"#");
        String realColor = stringBuilder.toString();
        int count = colors.size();
        for (int i = 0; i < count; i++) {
            if (!realColor.contains(colors.get(i))) {
                continue;
            }
            if (selectedIndex != i) {
                previousSelected = selectedIndex;
                notifyItemChanged(previousSelected);
                selectedIndex = i;
                notifyItemChanged(selectedIndex);
            }
            break;
        }
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Returns early only when both the current and the requested index are -1; in every other case
     * both cells are rebound.
     */
    public void setSelectedIndex(int position) {
        if (selectedIndex == -1 && position == -1) {
            return;
        }
        previousSelected = selectedIndex;
        selectedIndex = position;
        notifyItemChanged(selectedIndex);
        notifyItemChanged(previousSelected);
    }


    public class ColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private AppCompatTextView swatch;
        private AppCompatTextView selectedTop;
        private AppCompatTextView selectedBottom;

        public ColorHolder(View itemView) {
            super(itemView);
            swatch = itemView.findViewById(EditorIds.color_swatch);
            selectedTop = itemView.findViewById(EditorIds.color_selected_top);
            selectedBottom = itemView.findViewById(EditorIds.color_selected_bottom);
            itemView.setOnClickListener(this);
            // Outline providers and clipToOutline exist from API 21; below that level the three
            // views are drawn without this clipping.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                swatch.setOutlineProvider(new ItemOutlineProvider());
                swatch.setClipToOutline(true);
                selectedTop.setOutlineProvider(new ItemOutlineProvider());
                selectedTop.setClipToOutline(true);
                selectedBottom.setOutlineProvider(new ItemOutlineProvider());
                selectedBottom.setClipToOutline(true);
            }
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position == -1 ||!clickable)
                return;
            previousSelected = selectedIndex;

            // Tapping the cell that is already selected changes nothing and does not call the
            // listener.
            if (selectedIndex != position) {
                selectedIndex = position;

                ColorPickerAdapter.this.notifyItemChanged(selectedIndex);
                // previousSelected can be negative after setSelectedIndex(-1), so only a real
                // index is rebound.
                if (previousSelected >= 0)
                    ColorPickerAdapter.this.notifyItemChanged(previousSelected);

                if (listener != null) {
                    selectedColor = Color.parseColor(colors.get(selectedIndex));
                    listener.onColorSelected(selectedColor, position);
                }
            }
        }
    }

    public interface OnColorSelectedListener {
        void onColorSelected(int color, int position);
    }
}
