/*
 * Loads one image as a Drawable through Glide at a target size of 1000 by 1000 and returns it as
 * the result of a ResultTask. compute submits the request and blocks the calling thread on the
 * Future until the load ends. It returns null when the load fails or the thread is interrupted.
 */
package com.fenvaro.lib.photos.editor.poster;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fenvaro.photos.imageprocs.ResultTask;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class PosterImageLoader extends ResultTask<Drawable> {
    private Uri imageUri;
    private Context context;
    private String url;
    /**
     * Target size passed to Glide's override for every load.
     */
    private int width=1000,height=1000;
    public PosterImageLoader(Context context,String url) {
        this.url=url;
        this.context=context;
    }

    @Override
    public Drawable compute() {
        Future<Drawable> future = null;
        RequestOptions options = new RequestOptions().override(width, height);
        // A nonempty url takes precedence, and otherwise imageUri is loaded.
        if (!TextUtils.isEmpty(url)) {
            future = Glide.with(context).asDrawable().load(url).apply(options).submit();
        } else {
            future = Glide.with(context).asDrawable().load(imageUri).apply(options).submit();
        }
        try {
            return future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Sets the interrupt flag again, because catching InterruptedException cleared it, so
            // callers further up can still see it.
            Thread.currentThread().interrupt();
        }
        return null;
    }
}
