package com.fenvaro.lib.photos.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.gallery.FakeMediaStore;
import com.fenvaro.lib.photos.editor.panel.CutoutEditorFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The editor's cut-out, opened from the category bar: a lasso drawn over the picture is cut out of
 * it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutoutPanelTest {

    @Before
    public void mediaStore() {
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    /** Drags one finger through the points (fractions of the view's size). */
    static void drag(View view, float[]... points) {
        long t = SystemClock.uptimeMillis();
        float w = view.getWidth(), h = view.getHeight();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, points[0][0] * w, points[0][1] * h, 0));
        for (float[] p : points) {
            for (int i = 0; i < 4; i++) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t += 16, MotionEvent.ACTION_MOVE, p[0] * w, p[1] * h, 0));
            }
        }
        float[] last = points[points.length - 1];
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_UP, last[0] * w, last[1] * h, 0));
        EditorToolsJobsTest.settle();
    }

    static int alpha(Bitmap b, float x, float y) {
        return b.getPixel((int) (x * b.getWidth()), (int) (y * b.getHeight())) >>> 24;
    }

    @Test
    public void lassoCutsTheAreaOutOfThePicture() throws Exception {
        PhotoEditorActivity editor = EditorToolsJobsTest.open(EditorToolsJobsTest.quadrants());
        EditorToolsJobsTest.tapCategory(editor, EditorToolsJobsTest.CUTOUT);
        Fragment panel = null;
        for (Fragment f : editor.getSupportFragmentManager().getFragments()) {
            if (f instanceof CutoutEditorFragment) panel = f;
        }
        assertNotNull("the cut-out category opened no cut-out panel", panel);
        EditorToolsJobsTest.tap(panel, EditorIds.cutout_tab);
        drag(editor.findViewById(sweet.selfie.beauty.camera.R.id.ev_preview),
                new float[]{0.1f, 0.1f}, new float[]{0.45f, 0.1f}, new float[]{0.45f, 0.45f}, new float[]{0.1f, 0.45f});
        EditorToolsJobsTest.tap(panel, EditorIds.cutout_reset_button);
        Bitmap picture = EditorToolsJobsTest.picture(editor);
        // inside the lasso the picture is gone, outside it is as it was
        assertEquals(0, alpha(picture, 0.25f, 0.25f));
        assertEquals(EditorToolsJobsTest.TL, picture.getPixel(5, 5));
        assertEquals(EditorToolsJobsTest.BR, picture.getPixel(picture.getWidth() - 5, picture.getHeight() - 5));
    }
}
