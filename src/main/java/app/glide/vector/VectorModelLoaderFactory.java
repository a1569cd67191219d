/*
 * Wraps the Context given by the module in one weak reference and passes that same reference to
 * every VectorModelLoader it builds, so no loader keeps the Context alive.
 */
package app.glide.vector;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import app.item.TimedItem;

import java.lang.ref.WeakReference;

public class VectorModelLoaderFactory implements ModelLoaderFactory<TimedItem, Bitmap> {

    private WeakReference<Context> contextRef;

    public VectorModelLoaderFactory(final Context context) {
        contextRef = new WeakReference<Context>(context);
    }

    @Override
    public ModelLoader<TimedItem, Bitmap> build(MultiModelLoaderFactory multiFactory) {
        return new VectorModelLoader(contextRef);
    }

    /**
     * Nothing to release, since the factory holds only the weak reference.
     */
    @Override
    public void teardown() {
    }

}
