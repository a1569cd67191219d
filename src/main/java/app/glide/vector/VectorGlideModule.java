/*
 * Glide library module that registers VectorModelLoaderFactory so TimedItem models can be loaded
 * as Bitmaps.
 */
package app.glide.vector;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.LibraryGlideModule;

import app.item.TimedItem;

public class VectorGlideModule extends LibraryGlideModule {

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        super.registerComponents(context, glide, registry);
        // append places this loader after any already registered for TimedItem, so those are tried
        // first.
        registry.append(TimedItem.class, Bitmap.class, new VectorModelLoaderFactory(context));
    }
}
