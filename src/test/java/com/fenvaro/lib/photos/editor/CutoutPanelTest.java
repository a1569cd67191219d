/*
 * Drives the editor's cut-out panel with simulated touches on the four-quadrant test picture. A
 * square lasso inside the top-left quarter is applied by the panel's tick, and a second tick saves
 * a PNG into DCIM/Camera whose hole is then found by scanning pixels. Other tests check that the
 * brush-size bar reopens at the same value and that the back key returns from the edit step to the
 * cut-out tab. Touches are given as fractions of the view's size and pixels are read back in the
 * same way.
 */
package com.fenvaro.lib.photos.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import app.gallery.FakeMediaStore;
import com.fenvaro.lib.photos.editor.panel.CutoutEditorFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import app.gallery.GalleryTestEnv;

/**
 * The editor's cut-out, opened from the category bar: a lasso drawn over the picture is cut out of
 * it, and the saved picture keeps the hole.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CutoutPanelTest {

    @After
    public void finish() {
        GalleryTestEnv.INSTANCE.finish();
    }

    /**
     * Registered before each test, so the editor's resolver calls to the MediaStore authority
     * reach the fake provider.
     */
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
            // Each point gets four MOVE events, each 16 ms after the last; the four-point lasso
            // makes 16 moves, the last at 256 ms, and the UP comes 16 ms later.
            for (int i = 0; i < 4; i++) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t += 16, MotionEvent.ACTION_MOVE, p[0] * w, p[1] * h, 0));
            }
        }
        float[] last = points[points.length - 1];
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_UP, last[0] * w, last[1] * h, 0));
        EditorToolsJobsTest.settle();
    }

    static int alpha(Bitmap b, float x, float y) {
        // The unsigned shift leaves the alpha byte as 0 to 255: an opaque 0xFF336699 gives 255,
        // where a signed shift would give -1. Fractions scale to pixel indices, so 0.25 of a
        // 400-pixel-wide bitmap reads column 100.
        return b.getPixel((int) (x * b.getWidth()), (int) (y * b.getHeight())) >>> 24;
    }

    @Test
    public void lassoCutsAHoleThatTheSavedPictureKeeps() throws Exception {
        PhotoEditorActivity editor = EditorToolsJobsTest.open(EditorToolsJobsTest.quadrants());
        EditorToolsJobsTest.tapCategory(editor, EditorToolsJobsTest.CUTOUT);
        Fragment panel = null;
        for (Fragment f : editor.getSupportFragmentManager().getFragments()) {
            if (f instanceof CutoutEditorFragment) panel = f;
        }
        assertNotNull("the cut-out category opened no cut-out panel", panel);
        EditorToolsJobsTest.tap(panel, EditorIds.cutout_tab);
        // The lasso is a square from 10% to 45% of the preview's size in each direction.
        drag(editor.findViewById(sweet.selfie.beauty.camera.R.id.ev_preview),
                new float[]{0.1f, 0.1f}, new float[]{0.45f, 0.1f}, new float[]{0.45f, 0.45f}, new float[]{0.1f, 0.45f});
        // The first tick applies the lasso and opens the edit step; the picture read next already
        // carries the hole.
        EditorToolsJobsTest.tap(panel, EditorIds.cutout_reset_button);
        Bitmap picture = EditorToolsJobsTest.picture(editor);
        // inside the lasso the picture is gone, outside it is as it was
        assertEquals(0, alpha(picture, 0.25f, 0.25f));
        assertEquals(EditorToolsJobsTest.TL, picture.getPixel(5, 5));
        assertEquals(EditorToolsJobsTest.BR, picture.getPixel(picture.getWidth() - 5, picture.getHeight() - 5));
        // the second tick puts the cut-out on its background and saves it (PNG, with its holes)
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        EditorToolsJobsTest.tap(panel, EditorIds.cutout_reset_button);
        EditorToolsJobsTest.settle();
        File[] saved = dir.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));
        // The hole must be walled on all four sides by the exact top-left colour, which a cut
        // inside that quadrant leaves.
        assertTrue("no hole in the saved picture", holeInside(BitmapFactory.decodeFile(saved[0].getPath()), EditorToolsJobsTest.TL));
    }

    @Test
    public void theBrushSizeOpensAsSetAndStaysSoWhenTheCutOutOpensAgain() throws Exception {
        PhotoEditorActivity editor = EditorToolsJobsTest.open(EditorToolsJobsTest.quadrants());
        Fragment panel = EditorToolsJobsTest.tapCategory(editor, EditorToolsJobsTest.CUTOUT);
        // the bar's 0 is a brush of 10, so the default brush of 30 sits at 20
        assertEquals(20, ((SeekBar) panel.requireView().findViewById(EditorIds.cutout_size_seek_bar)).getProgress());
        EditorToolsJobsTest.tap(panel, EditorIds.cutout_close_button);
        // Waiting until no panel is shown makes the next tap open a new panel instead of finding
        // the one that is still closing.
        GalleryTestEnv.INSTANCE.waitFor(() -> EditorToolsJobsTest.shownPanel(editor) == null);
        Fragment again = EditorToolsJobsTest.tapCategory(editor, EditorToolsJobsTest.CUTOUT);
        assertEquals(20, ((SeekBar) again.requireView().findViewById(EditorIds.cutout_size_seek_bar)).getProgress());
    }

    @Test
    public void leavingTheCutOutsEditStepBringsBackItsUndoBar() throws Exception {
        PhotoEditorActivity editor = EditorToolsJobsTest.open(EditorToolsJobsTest.quadrants());
        Fragment panel = EditorToolsJobsTest.tapCategory(editor, EditorToolsJobsTest.CUTOUT);
        EditorToolsJobsTest.tap(panel, EditorIds.cutout_tab);
        View bar = panel.requireView().findViewById(EditorIds.cutout_bottom_bar_layout);
        // The undo bar shows on the cut-out tab, and the edit step hides it.
        assertEquals(View.VISIBLE, bar.getVisibility());
        drag(editor.findViewById(sweet.selfie.beauty.camera.R.id.ev_preview),
                new float[]{0.1f, 0.1f}, new float[]{0.45f, 0.1f}, new float[]{0.45f, 0.45f}, new float[]{0.1f, 0.45f});
        // the tick opens the edit step, the back key leaves it for the cut-out tab again
        EditorToolsJobsTest.tap(panel, EditorIds.cutout_reset_button);
        assertEquals(View.GONE, bar.getVisibility());
        editor.onBackPressed();
        EditorToolsJobsTest.settle();
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Leaving the edit step also leaves the filter panel hidden.
        assertEquals(View.GONE, panel.requireView().findViewById(EditorIds.cutout_filter_panel).getVisibility());
    }

    /** Whether a transparent pixel has pixels of the colour on both sides, in its row and its column. */
    static boolean holeInside(Bitmap b, int color) {
        // Every fourth row and column is sampled, a sixteenth of the pixels, so a hole narrower
        // than four pixels can be missed.
        for (int y = 0; y < b.getHeight(); y += 4) {
            for (int x = 0; x < b.getWidth(); x += 4) {
                // A pixel counts when it is fully transparent and each of the four rays from it
                // meets the colour; for example, a transparent (40, 40) counts when top-left
                // pixels lie at (0, 40), (90, 40), (40, 0) and (40, 90).
                if (b.getPixel(x, y) >>> 24 == 0 && has(b, color, x, y, -1, 0) && has(b, color, x, y, 1, 0)
                        && has(b, color, x, y, 0, -1) && has(b, color, x, y, 0, 1)) {
                    return true;
                }
            }
        }
        return false;
    }

    static boolean has(Bitmap b, int color, int x, int y, int dx, int dy) {
        // The walk starts one step away from (x, y) and stops at the bitmap's edge; the match is
        // exact equality, with no tolerance for blended pixels.
        for (x += dx, y += dy; x >= 0 && y >= 0 && x < b.getWidth() && y < b.getHeight(); x += dx, y += dy) {
            if (b.getPixel(x, y) == color) return true;
        }
        return false;
    }
}
