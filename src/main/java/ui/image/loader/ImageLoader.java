/*
 * Routes every image load through one static delegate, which by default asks Glide to fetch the
 * URL into the given ImageView.
 */
package ui.image.loader;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageLoader {

    /**
     * Loads each image with Glide, the app's image loader.
     */
    private static LoaderDelegate delegate = new LoaderDelegate() {
        @Override
        public void load(Context context, String url, ImageView imageView, Object... objects) {
            Glide.with(context).load(url).into(imageView);
        }
    };

    public static void load(Context context, String url, ImageView imageView, Object... objects) {
        // The extra objects are passed on to the delegate, but the default delegate ignores them.
        delegate.load(context, url, imageView, objects);
    }

    public abstract static class LoaderDelegate {

        public abstract void load(Context context, String url, ImageView imageView, Object... objects);

    }

}
