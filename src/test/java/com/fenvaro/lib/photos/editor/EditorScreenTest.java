package com.fenvaro.lib.photos.editor;

import static com.fenvaro.lib.photos.editor.EditorToolsJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.gallery.GalleryTestEnv;
import com.fenvaro.hdcamera.CameraTestEnv;
import com.fenvaro.hdcamera.activity.MainActivity;
import com.fenvaro.hdcamera.activity.MainActivityTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import sweet.selfie.beauty.camera.R;

/** The editor's screens as a user sees them: the photo, the toolbar and each panel's buttons on the window. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorScreenTest {

    /** The part of the view the window shows, at least the given height. */
    static void onWindow(View view, int minHeight) {
        Rect shown = new Rect();
        assertTrue(view.isShown() && view.getGlobalVisibleRect(shown));
        assertTrue(shown.toShortString(), shown.width() > 0 && shown.height() >= minHeight);
    }

    /** The photo keeps at least a quarter of the window's height. */
    static void photoShown(PhotoEditorActivity editor) {
        onWindow(editor.findViewById(R.id.ev_preview), editor.getWindow().getDecorView().getHeight() / 4);
    }

    @After
    public void finish() {
        GalleryTestEnv.INSTANCE.finish();
    }

    @Test
    public void theEditorOpenedFromHomeShowsThePhotoAndTheSaveAndTakesATapOnItsHistory() throws Exception {
        GalleryTestEnv.INSTANCE.device();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity home = CameraTestEnv.home();
        MainActivityTest.pickThePhotoFrom(home, R.id.container_edit, EditorJobsTest.halves());
        PhotoEditorActivity editor = start(MainActivityTest.started(home, PhotoEditorActivity.class.getName()));
        photoShown(editor);
        onWindow(editor.findViewById(R.id.editor_menu_save), 1);
        // a flip puts the history's step back on the screen; a finger on its place undoes the flip
        EditorJobsTest.flip(editor);
        assertEquals(Color.BLUE, picture(editor).getPixel(10, 10));
        EditorContentTest.tapOnScreen(editor.findViewById(EditorIds.redo));
        assertEquals(Color.RED, picture(editor).getPixel(10, 10));
    }

    // each category of the single editor's bar with its panel's confirm and cancel; the text tool's
    // bar rides over the keyboard (not raised here) and the border panel closes by its category
    static final int[][] PANELS = {
            {EFFECT, EditorIds.filterApply, EditorIds.filterCancel},
            {ADJUST, EditorIds.apply_button, EditorIds.cancel_button},
            {BACKGROUND, EditorIds.backgroundApply, EditorIds.backgroundCancel},
            {TRANSFORM, R.id.crop_confirm, R.id.crop_cancel},
            {ENHANCE, EditorIds.adjust_apply, EditorIds.adjust_cancel},
            {BLUR_BACKGROUND, EditorIds.background_confirm, EditorIds.background_cancel},
            {CUTOUT, EditorIds.cutout_reset_button, EditorIds.cutout_close_button},
            {FOCUS, R.id.iv_hold, R.id.iv_cancel},
            {SKIN, EditorIds.skin_apply, EditorIds.skin_cancel},
            {WHITE_BALANCE, EditorIds.G5, EditorIds.E5},
            {VIGNETTE, EditorIds.vignette_apply, EditorIds.vignette_cancel},
    };

    @Test
    public void eachPanelLeavesThePhotoAndItsConfirmAndCancelOnTheWindow() throws Exception {
        PhotoEditorActivity editor = open(quadrants());
        for (int[] panel : PANELS) {
            View shown = tapCategory(editor, panel[0]).requireView();
            photoShown(editor);
            onWindow(shown.findViewById(panel[1]), 1);
            // a finger on the cancel closes the panel
            EditorContentTest.tapOnScreen(shown.findViewById(panel[2]));
            Fragment after = shownPanel(editor);
            assertTrue("category " + panel[0], after == null || after.getView() != shown);
        }
    }

    @Test
    public void twoFingersMoveThePhotoOnceTheCutoutIsClosed() throws Exception {
        PhotoEditorActivity editor = open(quadrants());
        EditorContentTest.tapOnScreen(tapCategory(editor, CUTOUT).requireView().findViewById(EditorIds.cutout_close_button));
        // two fingers 200 px apart on the middle of the photo move 100 px to the right
        View photo = editor.findViewById(R.id.ev_preview);
        int[] at = new int[2];
        photo.getLocationInWindow(at);
        float x = at[0] + photo.getWidth() / 2f, y = at[1] + photo.getHeight() / 2f;
        View window = photo.getRootView();
        long t = SystemClock.uptimeMillis();
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x - 100, y, 0));
        window.dispatchTouchEvent(EditorContentTest.fingers(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | second, x, y, 200));
        for (int i = 1; i <= 5; i++) {
            window.dispatchTouchEvent(EditorContentTest.fingers(t, t + 10 + i * 20, MotionEvent.ACTION_MOVE, x + i * 20, y, 200));
        }
        window.dispatchTouchEvent(EditorContentTest.fingers(t, t + 140, MotionEvent.ACTION_POINTER_UP | second, x + 100, y, 200));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 160, MotionEvent.ACTION_UP, x, y, 0));
        settle();
        assertEquals(100f, photo.getTranslationX(), 1f);
    }
}
