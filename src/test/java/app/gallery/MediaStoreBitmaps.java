package app.gallery;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;

/**
 * Test helper: MediaStore.Images.Media.getBitmap as Android runs it, decoding the Uri's stream
 * (Robolectric's own shadow answers a blank 100x100 bitmap). robolectric.properties registers it
 * for the start runner and the tests.
 */
@Implements(MediaStore.Images.Media.class)
public class MediaStoreBitmaps {
    @Implementation
    protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
        try (InputStream in = resolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }
}
