/*
 * Lists font previews, each row drawing a sample label in the typeface it offers, and reports the
 * tapped font's asset path to an OnFontSelectedListener. setFontPaths fills the list, and
 * onBindViewHolder loads each typeface from the AssetManager. A tap in the holder passes on the
 * path at its position. The colour from setStyle is read when a holder is created, so setStyle has
 * to come before the list first lays out.
 */
package com.fenvaro.lib.photos.editor.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.EditorIds;
import com.fenvaro.lib.photos.editor.EditorLayouts;
import com.fenvaro.lib.photos.editor.EditorStrings;
import com.fenvaro.lib.photos.editor.layout.EditorCallback.ColorMode;

import java.util.ArrayList;
import java.util.List;

public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {

    private LayoutInflater inflater;
    /**
     * Adapter-owned list; setFontPaths copies into it, so later changes to the caller's list do
     * not show here.
     */
    private List<String> fontPaths = new ArrayList<>();
    private OnFontSelectedListener listener;
    private AssetManager assetManager;
    private ColorMode mode = ColorMode.DEFAULT;
    private int textColor;

    /**
     * Holds the sample label for each row, indexed by the same position as fontPaths, so row i
     * shows label i in font i.
     */
    private int[] labelResIds = {
            EditorStrings.fontSample0,
            EditorStrings.fontSample1,
            EditorStrings.fontSample2,
            EditorStrings.fontSample3,
            EditorStrings.fontSample4,
            EditorStrings.fontSample5,
            EditorStrings.fontSample6,
            EditorStrings.fontSample7,
            EditorStrings.fontSample8,
            EditorStrings.fontSample9
    };

    public interface OnFontSelectedListener {
        void onFontSelected(String fontPath);
    }

    protected class FontViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView label;

        public FontViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(EditorIds.fontLabel);
            label.setOnClickListener(this);

            // Applied once per holder, so a holder built before setStyle keeps its default colour.
            if (mode != ColorMode.DEFAULT)
                label.setTextColor(textColor);
        }

        @Override
        public void onClick(View v) {

            int position = getAdapterPosition();
            // Drops the tap if the holder is detached or no listener is set.
            if (position == -1 || listener == null)
                return;
            listener.onFontSelected(fontPaths.get(position));
        }
    }

    public FontAdapter(Context context, AssetManager assetManager) {
        inflater = LayoutInflater.from(context);
        this.assetManager = assetManager;


    }

    public void setListener(OnFontSelectedListener listener) {
        this.listener = listener;
    }

    public void setFontPaths(List<String> fontPaths) {
        // A null list is ignored and the current fonts stay.
        if (fontPaths != null) {
            this.fontPaths.clear();
            this.fontPaths.addAll(fontPaths);
            notifyDataSetChanged();
        }

    }

    public void setStyle(ColorMode mode, int textColor, int imageSize) {
        this.mode = mode;
        this.textColor = textColor;
    }

    @Override
    public int getItemCount() {
        if (fontPaths != null)
            return fontPaths.size();
        return 0;
    }

    @Override
    public FontAdapter.FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(EditorLayouts.itemFont, parent, false);
        return new FontViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FontViewHolder holder, int position) {

        if (position == -1)
            return;

        // Without an AssetManager the row is left unbound, since no typeface could be loaded.
        if (assetManager != null) {
            holder.label.setText(labelResIds[position]);
            // The first entry previews the system default typeface
            if (position != 0){
                // createFromAsset reads the font again on every bind, and it treats each fontPaths
                // entry as a path inside the app's assets.
                holder.label.setTypeface(Typeface.createFromAsset(assetManager, fontPaths.get(position)));
            }else {
                holder.label.setTypeface(Typeface.DEFAULT);
            }
        }
    }
}
