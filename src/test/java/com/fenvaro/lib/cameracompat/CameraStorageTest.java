/*
 * Checks that CameraStorage.saveBitmap, asked for "png", inserts a MediaStore row with PNG name
 * and type whose stored bytes really decode as PNG. The FakeMediaStore provider is registered
 * under the MediaStore authority before the save, so the resolver's insert, query and
 * openInputStream all go to it; the gallery test environment is finished after each test.
 */
package com.fenvaro.lib.cameracompat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;

import app.gallery.FakeMediaStore;
import app.gallery.GalleryTestEnv;

/** How the camera's saves record a picture in the MediaStore. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraStorageTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void finish() {
        GalleryTestEnv.INSTANCE.finish();
    }

    @Test
    public void aPngIsRecordedUnderAPngNameAndTypeAndHoldsAPng() throws Exception {
        // Registering must come before the save, or the resolver has no provider for the
        // MediaStore authority to insert the row into.
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.TRANSPARENT);
        // The base name "shot" and the format "png" are what the row must turn into "shot.png" and
        // "image/png".
        Uri uri = CameraStorage.saveBitmap(app.getContentResolver(), null, "shot", 1_700_000_000_000L, null, 0, bitmap, "png");
        assertNotNull(uri);
        try (Cursor row = app.getContentResolver().query(uri, null, null, null, null)) {
            row.moveToFirst();
            assertEquals("shot.png", row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)));
            assertEquals("image/png", row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)));
        }
        // the file holds a PNG, as the name and type say
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Reading only the header fills outMimeType from the bytes themselves, so the encoding
            // is checked apart from what the row claims.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
            assertEquals("image/png", options.outMimeType);
        }
    }
}
