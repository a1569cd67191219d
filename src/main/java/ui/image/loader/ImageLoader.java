package ui.image.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * Static entry point that forwards every image load to one shared delegate.
 */
public class ImageLoader {

    /**
     * Has to be assigned before the first load, or load throws a NullPointerException.
     */
    private static LoaderDelegate delegate;

    /**
     * Extra objects are passed to the delegate unchanged.
     */
    public static void load(Context context, String url, ImageView imageView, Object... objects) {
        delegate.load(context, url, imageView, objects);
    }

    public abstract static class LoaderDelegate {

        public abstract void load(Context context, String url, ImageView imageView, Object... objects);

    }

}
