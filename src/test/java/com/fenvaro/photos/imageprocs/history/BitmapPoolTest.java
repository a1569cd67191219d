package com.fenvaro.photos.imageprocs.history;

import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The edit history's pool, which hands the bitmaps of released states to the next edits.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapPoolTest {

    @Test
    public void aBitmapReleasedTwiceStaysWholeForTheNextEdit() {
        BitmapPool pool = new BitmapPool();
        Bitmap shared = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // two history states over one picture, both released
        for (int i = 0; i < 2; i++) {
            EditState state = new EditState(null, null);
            state.setPool(pool);
            state.setBitmap(shared);
            state.release();
        }
        assertFalse(pool.obtain(4, 4).isRecycled());
    }
}
