/*
 * Produces a sticker Drawable in one of two ways, chosen by the sticker's svg flag. SVG stickers
 * are read from the app's assets as XML and passed through a pull parser to a converter. Other
 * stickers are loaded by Glide from their local path at a fixed 450 by 450 size, blocking until
 * the load completes. Any caught I/O, parse or load failure is printed and compute returns null.
 */
package com.fenvaro.lib.photos.editor.sticker2;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.util.Xml;

import com.bumptech.glide.request.RequestOptions;
import com.fenvaro.photos.imageprocs.ResultTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VectorDrawableTask extends ResultTask<Drawable> {
    private Context context;
    private final EditorSticker sticker;
    private AssetManager assetManager;

    public VectorDrawableTask(Context context, EditorSticker sticker) {
        this.sticker = sticker;
        this.context = context;
        // The asset manager is taken once here and is used only by the SVG branch.
        this.assetManager = context.getAssets();
    }

    @Override
    public Drawable compute() {
        Drawable drawable = null;
        // An SVG sticker's local path is an asset path to a vector XML file.
        if (sticker.isSvg()) {
            try (InputStream inputStream = assetManager.open(sticker.getLocalPath())) {
                // The stream is closed when this block exits.
                XmlPullParser p = Xml.newPullParser();
                // A null encoding lets the parser detect it from the XML itself.
                p.setInput(inputStream, null);
                drawable = com.sdsmdg.harjot.vectormaster.c_2.c(p, true);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
        } else {
            // The size is fixed here and cannot be changed by callers.
            RequestOptions options = new RequestOptions().override(450, 450);
            Future<Drawable> d = com.bumptech.glide.Glide.with(context)
                    .asDrawable()
                    .load(sticker.getLocalPath())
                    .apply(options)
                    .submit();
            try {
                drawable = d.get();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Re-sets the interrupt status that the catch cleared.
                Thread.currentThread().interrupt();
            }
        }
        return drawable;
    }
}
