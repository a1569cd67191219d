/*
 * Loads a background image through Glide at 500x500, blurred on request, and returns the Drawable
 * as the task result. compute blocks until Glide finishes. It yields null when loading fails or
 * the thread is interrupted.
 */
package com.fenvaro.lib.photos.editor.background;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fenvaro.photos.imageprocs.ResultTask;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class BackgroundImageTask extends ResultTask<Drawable> {
    private Context context;
    private String url;
    private String type;
    private int radius = 5;
    private boolean blur = false;

    public BackgroundImageTask(Context context, String type, String url, int intensity, boolean blur) {
        this.url = url;
        this.type = type;
        this.context = context;
        this.radius = intensity;
        this.blur = blur;
    }

    @Override
    public Drawable compute() {
        RequestOptions options;
        // A radius of 0 or blur switched off both skip the blur transformation. For example,
        // intensity 0 with blur true still gives an unblurred image.
        if (radius == 0 || !blur) {
            options = new RequestOptions().override(500, 500);
        } else {
            options = new RequestOptions().override(500, 500);
            // This adds the blur to the sized options, keeping the 500x500 override; the
            // second BlurTransformation argument is the sampling factor.
            options = options.transform(new BlurTransformation(radius, 3));
        }
        Future<Drawable> future = "photo".equals(type) ? Glide.with(context).asDrawable().load(url).apply(options).submit() : Glide.with(context).asDrawable().load(url).apply(options).submit();
        try {
            // get blocks the calling thread until the Glide request completes or fails.
            return future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag that was cleared when the exception was thrown, so
            // callers further up can still see the interruption.
            Thread.currentThread().interrupt();
        }
        return null;
    }
}
