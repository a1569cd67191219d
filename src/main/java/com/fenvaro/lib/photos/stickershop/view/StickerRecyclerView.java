package com.fenvaro.lib.photos.stickershop.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The sticker grids of the shop and picker.
 */
public class StickerRecyclerView extends RecyclerView {
    public StickerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
