/*
 * Loads a sticker image from its local path through Glide, sized to a bounding box, and returns
 * the resulting Drawable from compute.
 */
package com.fenvaro.lib.photos.editor.sticker2;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.RequestOptions;
import com.fenvaro.photos.imageprocs.ResultTask;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class GlideDrawableTask extends ResultTask<Drawable> {
    private final EditorSticker sticker;
    /**
     * Default request size; setSize affects only compute calls made after it.
     */
    private int width = 1000, height = 1000;
    private Context context;
    public GlideDrawableTask(Context context, EditorSticker sticker){
        this.sticker=sticker;
        this.context = context;
    }
    @Override
    public Drawable compute() {
        RequestOptions options = new RequestOptions().override(width, height);
        Future<Drawable> d = com.bumptech.glide.Glide.with(context)
                .asDrawable()
                .load(sticker.getLocalPath())
                .apply(options)
                .submit();
        Drawable drawable = null;
        try {
            // Blocks the calling thread until Glide finishes; on failure, drawable stays null.
            drawable=d.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag that catching the exception cleared, so callers can
            // still see it.
            Thread.currentThread().interrupt();
        }
        return drawable;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
