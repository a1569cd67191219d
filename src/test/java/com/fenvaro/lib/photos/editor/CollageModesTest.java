package com.fenvaro.lib.photos.editor;

import static com.fenvaro.lib.photos.editor.EditorContentTest.near;
import static com.fenvaro.lib.photos.editor.EditorContentTest.onScreen;
import static com.fenvaro.lib.photos.editor.EditorToolsJobsTest.BR;
import static com.fenvaro.lib.photos.editor.EditorToolsJobsTest.TL;
import static com.fenvaro.lib.photos.editor.EditorToolsJobsTest.TR;
import static com.fenvaro.lib.photos.editor.EditorToolsJobsTest.settle;
import static com.fenvaro.lib.photos.editor.EditorToolsJobsTest.shownPanel;
import static com.fenvaro.lib.photos.editor.EditorToolsJobsTest.tapCategory;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.gallery.GalleryTestEnv;
import com.fenvaro.hdcamera.CameraTestEnv;
import com.fenvaro.hdcamera.activity.MainActivity;
import com.fenvaro.hdcamera.activity.MainActivityTest;
import com.fenvaro.lib.photos.editor.crop.PhotoElement;
import com.fenvaro.lib.photos.editor.layer.CollageLayer;
import com.fenvaro.lib.photos.editor.layer.FreeEffectSplicingLayer;
import com.fenvaro.lib.photos.editor.layer.PosterLayer2;
import com.fenvaro.lib.photos.editor.panel.EffectFragment;
import com.fenvaro.lib.photos.editor.panel.ToolListFragment;
import com.fenvaro.lib.photos.editor.panel.ToolListFragment2;
import com.fenvaro.photos.gallery.common.ui.picker.CGallerySelectActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The layouts of several photos (collage, free, poster, splicing): a finger on a photo, the
 * Transform and Sticker mask layout panels, the shops' layouts, a poster of one photo and a
 * poster's retyped caption, each read back from the saved file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageModesTest {

    static final int GOLD = 0xFFFFC107, BLUE = 0xFF1E88E5, ORANGE = 0xFFFB8C00;
    /** The outline of a selected cell (editor_selected_border). */
    static final int OUTLINE = 0xFF56BF57;

    @After
    public void finish() {
        GalleryTestEnv.INSTANCE.finish();
    }

    @Before
    public void freshInstall() throws Exception {
        new EditorContentTest().mediaStore();
    }

    /** A gold photo, the four-tile photo and a blue photo. */
    static ArrayList<Uri> photos() throws Exception {
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(EditorJobsTest.image("gold.png", GOLD));
        uris.add(EditorToolsJobsTest.quadrants());
        uris.add(EditorJobsTest.image("blue.png", BLUE));
        return uris;
    }

    /** A finger's tap on the middle of where the colour is drawn in the editor's picture. */
    static void tapOn(PhotoEditorActivity editor, int colour) {
        Rect box = onScreen(editor, colour);
        assertFalse(Integer.toHexString(colour) + " not on the picture", box.isEmpty());
        int[] at = new int[2];
        editor.editorView.getLocationInWindow(at);
        View window = editor.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + box.exactCenterX(), at[1] + box.exactCenterY(), 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0] + box.exactCenterX(), at[1] + box.exactCenterY(), 0));
        settle();
    }

    /** Saves through the toolbar once the editor takes its Save again (it drops one within half a second of a tap). */
    static Bitmap save(PhotoEditorActivity editor) throws Exception {
        Thread.sleep(600);
        return EditorToolsJobsTest.save(editor);
    }

    /** The screen the editor started last of the kind, for its result. */
    static ShadowActivity.IntentForResult started(Activity from, Class<?> screen) {
        ShadowActivity.IntentForResult request;
        do {
            request = shadowOf(from).getNextStartedActivityForResult();
            assertTrue("no " + screen.getSimpleName() + " started", request != null);
        } while (request.intent.getComponent() == null || !request.intent.getComponent().getClassName().equals(screen.getName()));
        return request;
    }

    @Test
    public void aFingerOnAPhotoSelectsItAndOpensItsPanel() throws Exception {
        // collage: the four-tile cell is selected, and its panel's flip mirrors that cell in the save
        PhotoEditorActivity collage = EditorJobsTest.open(photos(), null).get();
        tapOn(collage, TL);
        assertTrue(((CollageLayer) collage.getImageList()).hasActiveLayer());
        Fragment panel = shownPanel(collage);
        assertTrue(String.valueOf(panel), panel instanceof EffectFragment);
        RecyclerView tools = panel.requireView().findViewById(EditorIds.effect_recycler_view);
        EditorContentTest.tapOnScreen(tools.findViewHolderForAdapterPosition(2).itemView.findViewById(EditorIds.filterLayout));
        Bitmap saved = save(collage);
        int w = saved.getWidth(), h = saved.getHeight();
        assertTrue(Integer.toHexString(saved.getPixel(w * 5 / 12, h / 4)) + " " + Integer.toHexString(saved.getPixel(w * 7 / 12, h / 4)), near(saved.getPixel(w * 5 / 12, h / 4), TR) && near(saved.getPixel(w * 7 / 12, h / 4), TL));
        assertTrue(Integer.toHexString(saved.getPixel(w / 6, h / 2)), near(saved.getPixel(w / 6, h / 2), GOLD));
        // poster: the lowest photo lies above the open poster panel; under the finger it is selected,
        // outlined, and its tool list opens
        PhotoEditorActivity poster = EditorJobsTest.open(photos(), "Poster").get();
        tapOn(poster, BLUE);
        assertTrue(((PosterLayer2) poster.getImageList()).hasSelectedElement());
        assertTrue(String.valueOf(shownPanel(poster)), shownPanel(poster) instanceof ToolListFragment2);
        assertFalse("no outline", onScreen(poster, OUTLINE).isEmpty());
        // free: after a category's panel (Effect) was opened and cancelled, the photo under the
        // finger is selected and its tool list opens
        PhotoEditorActivity free = EditorJobsTest.open(photos(), "Free").get();
        RecyclerView bar = free.findViewById(EditorIds.category_main_recycler_view);
        EditorContentTest.tapOnScreen(bar.findViewHolderForAdapterPosition(2).itemView);
        EditorContentTest.tapOnScreen(shownPanel(free).requireView().findViewById(EditorIds.filterCancel));
        Thread.sleep(600);
        tapOn(free, BLUE);
        assertTrue(((FreeEffectSplicingLayer) free.getImageList()).getSelected() instanceof PhotoElement);
        panel = shownPanel(free);
        assertTrue(String.valueOf(panel), panel instanceof ToolListFragment);
        EditorScreenTest.onWindow(((RecyclerView) panel.requireView().findViewById(EditorIds.toolList))
                .findViewHolderForAdapterPosition(0).itemView.findViewById(EditorIds.filterLayout), 1);
    }

    @Test
    public void theCollagesTransformFlipReachesTheSave() throws Exception {
        PhotoEditorActivity editor = EditorJobsTest.open(photos(), null).get();
        // the bar's Transform: Sticker, Image margin, Sticker mask layout, Effect, Burn, Image scale, Background, Transform
        Fragment panel = tapCategory(editor, 7);
        EditorContentTest.tapOnScreen(panel.requireView().findViewById(sweet.selfie.beauty.camera.R.id.crop_flip_horizontal));
        EditorContentTest.tapOnScreen(panel.requireView().findViewById(sweet.selfie.beauty.camera.R.id.crop_confirm));
        Bitmap saved = save(editor);
        int w = saved.getWidth(), h = saved.getHeight();
        // the four-tile photo's cell shows its right half on the left, its bottom row still below
        assertTrue(Integer.toHexString(saved.getPixel(w * 5 / 12, h / 4)), near(saved.getPixel(w * 5 / 12, h / 4), TR));
        assertTrue(near(saved.getPixel(w * 7 / 12, h / 4), TL) && near(saved.getPixel(w * 5 / 12, h * 3 / 4), BR));
    }

    /** Taps the layout bar's Sticker mask layout and picks the photo in the gallery picker it opens. */
    static void maskPhoto(PhotoEditorActivity editor, int position, Uri photo) {
        EditorToolsJobsTest.tapRow(editor, position);
        ShadowActivity.IntentForResult pick = started(editor, CGallerySelectActivity.class);
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("key-select-uris", new ArrayList<>(Collections.singletonList(photo))));
        settle();
    }

    @Test
    public void aStickerMaskPhotoLiesOverTheLayoutAndInTheSave() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        GalleryTestEnv.INSTANCE.startup();
        Robolectric.buildActivity(MainActivity.class).setup();
        Uri red = EditorJobsTest.image("red.png", Color.RED);
        // collage (third on its bar) and free layout (second on its bar)
        Object[][] modes = {{null, 2}, {"Free", 1}};
        for (Object[] mode : modes) {
            PhotoEditorActivity editor = EditorJobsTest.open(photos(), (String) mode[0]).get();
            maskPhoto(editor, (Integer) mode[1], red);
            // the layout keeps its three photos, and the picked one is drawn over them
            assertEquals(3, editor.getImageList().getUris().size());
            assertFalse(onScreen(editor, Color.RED).isEmpty());
            assertFalse(onScreen(editor, BLUE).isEmpty());
            Bitmap saved = save(editor);
            int reds = 0;
            for (int x = 0; x < saved.getWidth(); x += 4) {
                for (int y = 0; y < saved.getHeight(); y += 4) {
                    if (near(saved.getPixel(x, y), Color.RED)) reds++;
                }
            }
            assertTrue(mode[0] + " save: " + reds, reds > 1000);
        }
    }

    /** Where the colour runs down the middle of the picture: its first and last row. */
    static int[] rows(Bitmap picture, int colour) {
        int first = -1, last = -1;
        for (int y = 0; y < picture.getHeight(); y++) {
            if (near(picture.getPixel(picture.getWidth() / 2, y), colour)) {
                if (first < 0) first = y;
                last = y;
            }
        }
        return new int[]{first, last};
    }

    /** The photos stand in the save where the view shows them, at the save's scale, on the view's frame colour. */
    static void assertSavedAsShown(PhotoEditorActivity editor, int frame) throws Exception {
        View view = editor.editorView;
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        Bitmap saved = save(editor);
        float scale = saved.getWidth() / (float) shown.getWidth();
        assertEquals(shown.getHeight() * scale, saved.getHeight(), 2);
        for (int colour : new int[]{GOLD, BLUE, frame}) {
            int[] inView = rows(shown, colour), inSave = rows(saved, colour);
            assertTrue(Integer.toHexString(colour) + " not shown", inView[0] >= 0);
            assertEquals(inView[0] * scale, inSave[0], 3);
            assertEquals(inView[1] * scale, inSave[1], 3);
        }
        // the frame runs above the first photo and below the last
        assertTrue(near(saved.getPixel(saved.getWidth() / 2, 2), frame) && near(saved.getPixel(saved.getWidth() / 2, saved.getHeight() - 3), frame));
    }

    @Test
    public void eachSplicingLayoutReachesTheSaveAsTheViewShowsIt() throws Exception {
        EditorContentTest.startWithServer();
        // the assets' layout: a white frame
        assertSavedAsShown(EditorJobsTest.open(photos(), "Splicing").get(), Color.WHITE);
        // the shop's layout, downloaded and applied from the splicing panel: an orange frame
        PhotoEditorActivity editor = EditorJobsTest.open(photos(), "Splicing").get();
        EditorContentTest.applyShopSplicingLayout(editor);
        assertSavedAsShown(editor, ORANGE);
    }

    @Test
    public void aTappedSplicingPhotoIsOutlinedInTheViewNotInTheSave() throws Exception {
        GalleryTestEnv.INSTANCE.startup();
        Robolectric.buildActivity(MainActivity.class).setup();
        PhotoEditorActivity editor = EditorJobsTest.open(photos(), "Splicing").get();
        // the gold photo, first in the stack, lies in the window
        tapOn(editor, GOLD);
        assertFalse("no outline", onScreen(editor, OUTLINE).isEmpty());
        Bitmap saved = save(editor);
        for (int x = 0; x < saved.getWidth(); x++) {
            for (int y = 0; y < saved.getHeight(); y++) {
                assertFalse(x + "," + y, near(saved.getPixel(x, y), OUTLINE));
            }
        }
    }

    @Test
    public void theToolbarsBackLeavesASplicingEditorAsTheBackKeyDoes() throws Exception {
        PhotoEditorActivity editor = EditorJobsTest.open(photos(), "Splicing").get();
        // the first Back closes the layout panel, the second asks, and its confirm leaves
        View back = editor.findViewById(R.id.photo_editor_back_btn);
        EditorContentTest.tapOnScreen(back);
        assertEquals(null, shownPanel(editor));
        EditorContentTest.tapOnScreen(back);
        EditorContentTest.tapOnScreen(ShadowDialog.getLatestDialog().findViewById(EditorIds.actionConfirm));
        assertTrue(editor.isFinishing());
        assertFalse(shadowOf(editor).getResultIntent().getBooleanExtra("key_go_home", true));
    }

    @Test
    public void aPostersExitDialogReadsAndItsCancelStays() throws Exception {
        PhotoEditorActivity editor = EditorJobsTest.open(photos(), "Poster").get();
        View back = editor.findViewById(R.id.photo_editor_back_btn);
        EditorContentTest.tapOnScreen(back);
        EditorContentTest.tapOnScreen(back);
        // both words read on what is drawn behind them, each a finger's height
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        View window = dialog.getWindow().getDecorView();
        Bitmap shown = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shown));
        for (int id : new int[]{EditorIds.actionConfirm, EditorIds.actionCancel}) {
            TextView button = dialog.findViewById(id);
            String word = button.getText().toString();
            assertFalse(word, word.isEmpty() || word.equals(button.getResources().getResourceEntryName(id)));
            assertTrue(word + " " + button.getHeight(), button.getHeight() >= 48 * button.getResources().getDisplayMetrics().density);
            int[] at = new int[2];
            button.getLocationInWindow(at);
            int ground = shown.getPixel(at[0] + button.getWidth() / 10, at[1] + button.getHeight() / 2);
            assertEquals(word, 0xFF, Color.alpha(ground));
            assertTrue(word, ColorUtils.calculateContrast(button.getCurrentTextColor(), ground) > 4.5);
        }
        // cancel keeps the editor; Back asks again, and confirm leaves
        EditorContentTest.tapOnScreen(dialog.findViewById(EditorIds.actionCancel));
        assertFalse(dialog.isShowing() || editor.isFinishing());
        EditorContentTest.tapOnScreen(back);
        EditorContentTest.tapOnScreen(ShadowDialog.getLatestDialog().findViewById(EditorIds.actionConfirm));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void aOnePhotoPosterFromTheHomesPosterCardSavesThePhoto() throws Exception {
        GalleryTestEnv.INSTANCE.device();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity home = CameraTestEnv.home();
        // the Collage card's Poster: its picker takes one photo
        home.findViewById(sweet.selfie.beauty.camera.R.id.container_collage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("collage_dialog");
        dialog.requireView().findViewById(sweet.selfie.beauty.camera.R.id.layout_poster).performClick();
        ShadowActivity.IntentForResult pick = started(home, CGallerySelectActivity.class);
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("key-select-uris",
                new ArrayList<>(Collections.singletonList(EditorJobsTest.image("gold.png", GOLD)))));
        PhotoEditorActivity editor = EditorToolsJobsTest.start(MainActivityTest.started(home, PhotoEditorActivity.class.getName()));
        Bitmap saved = save(editor);
        int middle = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
        assertTrue(Integer.toHexString(middle), near(middle, GOLD));
    }

    @Test
    public void aPostersRetypedCaptionStandsInTheSavedPoster() throws Exception {
        PhotoEditorActivity editor = EditorJobsTest.open(photos(), "Poster").get();
        // a finger on the template's white caption opens the caption bar; the keyboard's Done puts the words in
        tapOn(editor, Color.WHITE);
        EditText input = editor.findViewById(sweet.selfie.beauty.camera.R.id.caption_text_input);
        input.setText("Summer 2026");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle();
        Bitmap saved = save(editor);
        Rect caption = EditorSaveTest.boxNear(saved, Color.WHITE);
        assertTrue(caption.toShortString(), caption.left > 0 && caption.top > 0 && caption.right < saved.getWidth()
                && caption.bottom < saved.getHeight() && caption.width() > saved.getWidth() / 2 && caption.height() > 30);
    }
}
