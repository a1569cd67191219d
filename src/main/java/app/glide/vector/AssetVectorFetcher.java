/*
 * Renders a vector XML asset into a Bitmap for Glide, entirely inside loadData on the calling
 * thread. VectorModelLoader builds one fetcher per request from the shared weak Context reference
 * and a TimedItem. loadData opens the asset named by the item's thumb path, parses it, draws the
 * result at its own bounds and hands the bitmap to the callback. A cleared context, a non-SVG
 * item, and I/O or XML errors each end in onLoadFailed instead.
 */
package app.glide.vector;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Xml;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.sdsmdg.harjot.vectormaster.c_2;

import app.item.TimedItem;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Glide fetcher that renders a vector XML asset, named by the model's thumb path, into a bitmap
 * sized from the drawable's bounds.
 */
public class AssetVectorFetcher implements DataFetcher<Bitmap> {

    /**
     * The item whose isSvg flag gates rendering and whose thumb path names the asset to open.
     */
    private final TimedItem model;
    /**
     * Held weakly so a pending fetcher does not keep the Context alive; a cleared reference fails
     * the load rather than throwing.
     */
    private WeakReference<Context> contextRef;

    public AssetVectorFetcher(final WeakReference<Context> contextRef, final TimedItem model) {
        this.model = model;
        this.contextRef = contextRef;
    }

    /**
     * Nothing to release here, because the asset stream is opened and closed within loadData.
     */
    @Override
    public void cleanup() {

    }

    /**
     * Left empty, so a load that has entered loadData always runs to completion.
     */
    @Override
    public void cancel() {

    }

    @Override
    public Class<Bitmap> getDataClass() {
        return Bitmap.class;
    }

    @Override
    public DataSource getDataSource() {
        // LOCAL tells Glide the data came from the device rather than the network.
        return DataSource.LOCAL;
    }

    @Override
    public void loadData(Priority priority, DataFetcher.DataCallback<? super Bitmap> callback) {
        // When the context is gone or the model is not an SVG, the load fails.
        if (contextRef != null) {
            final Context context = contextRef.get();
            if (context != null) {
                AssetManager am = context.getAssets();
                // Only SVG items are rendered from assets.
                if (model.isSvg()) {
                    InputStream is = null;
                    try {
                        is = am.open(model.getThumbPath());
                        XmlPullParser parser = Xml.newPullParser();
                        // A null encoding lets the parser take the encoding from the XML itself.
                        parser.setInput(is, null);

                        final Drawable drawable = c_2.c(parser, true);
                        // The bitmap is exactly the drawable's bounds and ignores the size
                        // requested from the loader; bounds 0,0,48,48 give a 48x48 ARGB_8888
                        // bitmap of 9216 bytes. Both sides must be positive, since createBitmap
                        // rejects a zero width or height.
                        Rect bounds = drawable.copyBounds();
                        final Bitmap bitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
                        drawable.draw(new Canvas(bitmap));
                        // The input stream is closed once the load completes.
                        callback.onDataReady(bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onLoadFailed(e);
                    } catch (XmlPullParserException e) {
                        e.printStackTrace();
                        callback.onLoadFailed(e);
                    } finally {
                        // is stays null when am.open throws, so only an opened stream is closed; a
                        // failed close is ignored because the load has already been reported.
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                } else {
                    callback.onLoadFailed(new Exception("Item is not expired"));
                }

            } else {
                callback.onLoadFailed(new Exception("Context is no longer available"));
            }
        } else {
            callback.onLoadFailed(new Exception("Context is no longer available"));
        }
    }
}
