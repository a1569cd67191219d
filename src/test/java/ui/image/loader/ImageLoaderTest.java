/*
 * Checks that ImageLoader.load puts an image file, given by its path, into an ImageView. The test
 * writes a solid red PNG, hands the loader its path and reads one pixel back once the view shows a
 * bitmap. Native graphics mode lets the real pixels survive encoding and decoding.
 */
package ui.image.loader;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.gallery.GalleryTestEnv;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The dialogs' icons, which they load from an address.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {

    @After
    public void finish() {
        GalleryTestEnv.INSTANCE.finish();
    }

    @Test
    public void anIconsAddressIsLoadedIntoItsView() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File file = new File(activity.getCacheDir(), "icon.png");
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so every decoded pixel stays exactly Color.RED.
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView icon = new ImageView(activity);
        activity.setContentView(icon, new ViewGroup.LayoutParams(8, 8));
        ImageLoader.load(activity, file.getPath(), icon);
        // The test polls here because the view may get its bitmap after load returns.
        GalleryTestEnv.INSTANCE.waitFor(() -> icon.getDrawable() instanceof BitmapDrawable);
        // Pixel (4, 4) is inside the solid red image, so any scaling still reads Color.RED.
        assertEquals(Color.RED, ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(4, 4));
    }
}
