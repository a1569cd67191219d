/*
 * Loads one image as a Drawable through Glide, synchronously: compute submits a request scaled to
 * the configured size and blocks on its future. It returns null if the load fails or the thread is
 * interrupted. The source is the path when it is non-empty, and otherwise the uri field.
 */
package com.fenvaro.lib.photos.editor.splicing;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.fenvaro.photos.imageprocs.ResultTask;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class SyncDrawableLoader extends ResultTask<Drawable> {
    private Context context;
    private String path;
    private Uri uri;
    /**
     * The default request size is 1000 by 1000; setSize must be called before compute to have any
     * effect.
     */
    private int width = 1000;
    private int height = 1000;

    public SyncDrawableLoader(Context context, String path) {
        this.path = path;
        this.context = context;
    }

    @Override
    public Drawable compute() {
        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                .override(width, height);
        Future future;
        if (!TextUtils.isEmpty(path)) {
            future = com.bumptech.glide.Glide.with(context)
                    .asDrawable()
                    .load(path)
                    .apply( options)
                    .submit();
        } else {
            future = com.bumptech.glide.Glide.with(context)
                    .asDrawable()
                    .load(uri)
                    .apply( options)
                    .submit();


        }
        try {
            return (Drawable) future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag that was cleared when get threw, so code running above
            // this task can still see the interruption.
            Thread.currentThread().interrupt();
        }
        return null;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

}
