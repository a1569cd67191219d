/*
 * Loads a background image as a Drawable through Glide, optionally blurred, and blocks until it is
 * ready. The two constructors supply either a Uri or a file path. compute picks the path when it
 * is non-empty and the Uri otherwise, builds the request options, submits the load and waits on
 * its Future. A failed or interrupted load yields null instead of an exception.
 */
package com.fenvaro.lib.photos.editor.layout2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fenvaro.photos.imageprocs.ResultTask;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * compute waits on Glide's Future, so it must not run on the main thread.
 */
public class FreeBackgroundItem extends ResultTask<Drawable> {
    private Uri uri;
    private String path;
    private Context context;
    private int overrideWidth = 1440;
    private int overrideHeight = 2160;
    private int blurRadius = 5;
    private boolean blur = false;

    public FreeBackgroundItem(Context context, Uri uri, int blurRadius, boolean blur) {
        this.uri = uri;
        this.context = context;
        this.blurRadius = blurRadius;
        this.blur = blur;
    }

    public FreeBackgroundItem(Context context, String path, int blurRadius, boolean blur) {
        this.path = path;
        this.context = context;
        this.blurRadius = blurRadius;
        this.blur = blur;
    }

    @Override
    public Drawable compute() {
        RequestOptions options;
        // Blur is applied only when the flag is set and the radius is nonzero; a radius of 0 with
        // blur true takes the plain branch.
        if (blurRadius != 0 && blur) {
            options = new RequestOptions().override(overrideWidth, overrideHeight);
            options = RequestOptions.bitmapTransform(new jp.wasabeef.glide.transformations.BlurTransformation(blurRadius, 3));
        } else {
            options = new RequestOptions().override(overrideWidth, overrideHeight);
        }
        // The path wins over the Uri: the String constructor leaves uri null, and the Uri
        // constructor leaves path null, which TextUtils.isEmpty treats as empty.
        Future<Drawable> submit = TextUtils.isEmpty(path) ?
                Glide.with(context)
                        .asDrawable()
                        .load(uri)
                        .apply(options)
                        .submit() :
                Glide.with(context)
                        .asDrawable()
                        .load(path)
                        .apply(options)
                        .submit();
        try {
            return submit.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt status that get() cleared, so callers up the stack can still
            // see the interruption; execution then falls through to return null.
            Thread.currentThread().interrupt();
        }
        return null;
    }
}
