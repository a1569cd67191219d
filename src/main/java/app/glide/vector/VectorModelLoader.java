/*
 * Turns a TimedItem into Glide load data made of an id-based cache key and a new
 * AssetVectorFetcher sharing this loader's weak Context reference.
 */
package app.glide.vector;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.signature.ObjectKey;

import app.item.TimedItem;

import java.lang.ref.WeakReference;

/**
 * Accepts every TimedItem and caches results by its id.
 */
public class VectorModelLoader implements ModelLoader<TimedItem, Bitmap> {

    private WeakReference<Context> contextRef;

    public VectorModelLoader(final WeakReference<Context> contextRef) {
        this.contextRef = contextRef;
    }

    @Override
    public ModelLoader.LoadData<Bitmap> buildLoadData(TimedItem model, int width, int height, Options options) {
        // Only the id feeds the key, so items with equal ids share one cached bitmap whatever
        // their thumb paths or requested sizes.
        return new ModelLoader.LoadData<>(new ObjectKey(Long.valueOf(model.getId())), new AssetVectorFetcher(contextRef, model));
    }

    @Override
    public boolean handles(TimedItem model) {
        // Every TimedItem is routed here, including non-SVG ones, which the fetcher then fails.
        return true;
    }

}
