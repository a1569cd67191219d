/*
 * Robolectric tests work the editor's panels with simulated taps and drags, then save and check
 * pixels of the written bitmap, and in some tests the window too. Local helpers build an input
 * picture (checker), read back what was drawn (drawn, boxNear) and compute an expected blend
 * (screen). They also drive the Burn panel through its second-photo picker and then apply it
 * (burnPanel, then applyBurn), a sequence two tests share. Expected colours come from the TL, TR,
 * BL and BR tile colours of the quadrants() photo. A fake MediaStore is registered before each
 * test, and the shared environment is finished after it.
 */
package com.fenvaro.lib.photos.editor;

import static com.fenvaro.lib.photos.editor.EditorToolsJobsTest.ADJUST;
import static com.fenvaro.lib.photos.editor.EditorToolsJobsTest.BL;
import static com.fenvaro.lib.photos.editor.EditorToolsJobsTest.BR;
import static com.fenvaro.lib.photos.editor.EditorToolsJobsTest.FOCUS;
import static com.fenvaro.lib.photos.editor.EditorToolsJobsTest.TL;
import static com.fenvaro.lib.photos.editor.EditorToolsJobsTest.TR;
import static com.fenvaro.lib.photos.editor.EditorToolsJobsTest.TRANSFORM;
import static com.fenvaro.lib.photos.editor.EditorToolsJobsTest.luma;
import static com.fenvaro.lib.photos.editor.EditorToolsJobsTest.open;
import static com.fenvaro.lib.photos.editor.EditorToolsJobsTest.quadrants;
import static com.fenvaro.lib.photos.editor.EditorToolsJobsTest.save;
import static com.fenvaro.lib.photos.editor.EditorToolsJobsTest.settle;
import static com.fenvaro.lib.photos.editor.EditorToolsJobsTest.tapCategory;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.gallery.FakeMediaStore;
import app.gallery.GalleryTestEnv;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import sweet.selfie.beauty.camera.R;

/**
 * What the editor's panels leave on the picture, as the toolbar's Save writes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorSaveTest {

    @After
    public void finish() {
        GalleryTestEnv.INSTANCE.finish();
    }

    @Before
    public void mediaStore() {
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    static void tapOnScreen(View view) {
        // The settle after the tap lets posted work run, so the caller's next lookup sees the
        // panel's new state.
        GalleryTestEnv.INSTANCE.tapOnScreen(view);
        settle();
    }

    static Bitmap drawn(View window) {
        // The bitmap takes the view's own size and gets only what the view draws. A view with zero
        // width or height makes createBitmap throw.
        Bitmap shown = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shown));
        return shown;
    }

    @Test
    public void theTransformPanelsRatioCropsTheSavedPicture() throws Exception {
        // a 4:3 photo of four tiles, cut square and the square moved to the photo's left edge
        PhotoEditorActivity editor = open(quadrants());
        Fragment panel = tapCategory(editor, TRANSFORM);
        tapOnScreen(panel.requireView().findViewById(R.id.crop_ratio_toggle));
        RecyclerView ratios = panel.requireView().findViewById(R.id.ratio_list);
        // free, original, then 1:1
        tapOnScreen(ratios.findViewHolderForAdapterPosition(2).itemView);
        View window = editor.getWindow().getDecorView();
        int[] photo = new int[2];
        // drag works in window coordinates, so the photo view's location in the window is added to
        // every point.
        editor.editorView.getLocationInWindow(photo);
        int width = editor.editorView.getWidth(), height = editor.editorView.getHeight();
        // The drag goes from the photo's centre leftward by half its width. With a 400 by 300
        // photo, the 300-wide square frame ends up spanning x 0 to 300.
        EditorContentTest.drag(window, photo[0] + width / 2f, photo[1] + height / 2f, photo[0], photo[1] + height / 2f);
        // the frame stands on the photo: its left side on the photo's left edge
        assertEquals(Color.WHITE, drawn(window).getPixel(photo[0] + 1, photo[1] + height / 4));
        tapOnScreen(panel.requireView().findViewById(R.id.crop_confirm));
        Bitmap saved = save(editor);
        // The result must be square to within 2 pixels of rounding.
        assertEquals(saved.getWidth(), saved.getHeight(), 2);
        // the left three quarters of the square are the top-left tile, its last quarter the next
        assertEquals(TL, saved.getPixel(2, 2));
        // The tiles meet at half the photo's width, which is two thirds of a square as wide as the
        // 4:3 photo is tall. So 6/10 of the square's width still lies on the top-left tile.
        assertEquals(Integer.toHexString(saved.getPixel(saved.getWidth() * 6 / 10, 2)), TL, saved.getPixel(saved.getWidth() * 6 / 10, 2));
        // The square runs past the tiles' split on both axes, so its bottom-right corner lies on
        // the bottom-right tile.
        assertEquals(BR, saved.getPixel(saved.getWidth() - 3, saved.getHeight() - 3));
    }

    @Test
    public void aPhotoGoneBeforeTheSaveIsReportedAsNotSaved() throws Exception {
        Uri photo = quadrants();
        PhotoEditorActivity editor = open(photo);
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        // The DCIM/Camera entries are counted before the save to show that nothing new is written.
        // A null from listFiles, as for a missing folder, counts as zero.
        File[] before = dir.listFiles();
        // The source file is deleted after the editor has opened, so the save has no photo to
        // read.
        assertTrue(new File(photo.getPath()).delete());
        ((Toolbar) editor.findViewById(R.id.photo_editor_toolbar)).getMenu().performIdentifierAction(R.id.editor_menu_save, 0);
        // The failure toast is the only report the user gets; the file count below then confirms
        // nothing was written.
        GalleryTestEnv.INSTANCE.waitFor(() -> "Saved Image failed.".equals(ShadowToast.getTextOfLatestToast()));
        File[] after = dir.listFiles();
        assertEquals(before == null ? 0 : before.length, after == null ? 0 : after.length);
    }

    /** The box of the pixels near the colour (a saved JPEG's colours stray a little). */
    static Rect boxNear(Bitmap bitmap, int colour) {
        int width = bitmap.getWidth();
        int[] pixels = new int[width * bitmap.getHeight()];
        // One getPixels call reads all pixels in row-major order, so index i maps to x = i % width
        // and y = i / width. With width 100, i = 250 is (50, 2).
        bitmap.getPixels(pixels, 0, width, 0, 0, width, bitmap.getHeight());
        Rect box = new Rect();
        for (int i = 0; i < pixels.length; i++) {
            // Each matching pixel's 1 by 1 box is unioned in. With no match, the empty Rect comes
            // back.
            if (EditorContentTest.near(pixels[i], colour)) box.union(i % width, i / width, i % width + 1, i / width + 1);
        }
        return box;
    }

    @Test
    public void theFreeLayoutSavesItsPhotosWhereTheEditorShowsThem() throws Exception {
        PhotoEditorActivity editor = EditorJobsTest.open(EditorJobsTest.images(3), "Free").get();
        View view = editor.editorView;
        // The save is taken once and compared against each colour in turn.
        Bitmap saved = save(editor);
        for (int colour : new int[]{Color.RED, Color.GREEN, Color.BLUE}) {
            Rect shown = EditorContentTest.onScreen(editor, colour);
            Rect written = boxNear(saved, colour);
            assertFalse(Integer.toHexString(colour) + " is shown", shown.isEmpty());
            // the same place, in the file's size
            assertEquals(shown.left / (float) view.getWidth(), written.left / (float) saved.getWidth(), 0.02f);
            assertEquals(shown.right / (float) view.getWidth(), written.right / (float) saved.getWidth(), 0.02f);
            assertEquals(shown.top / (float) view.getHeight(), written.top / (float) saved.getHeight(), 0.02f);
            assertEquals(shown.bottom / (float) view.getHeight(), written.bottom / (float) saved.getHeight(), 0.02f);
        }
    }

    /** Black and white squares of six pixels, 20 by 15 of them. */
    static Uri checker() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "checker.png");
        // The picture is 120 by 90, so 4:3 like quadrants(). (x / 6 + y / 6) % 2 alternates the
        // squares: (0, 0) gives 0, black, and (7, 0) gives 1, white.
        Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 120; x++) {
            for (int y = 0; y < 90; y++) {
                bitmap.setPixel(x, y, (x / 6 + y / 6) % 2 == 0 ? Color.BLACK : Color.WHITE);
            }
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG at full quality keeps exact black and white, so the only grey in the save comes
            // from the blur.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void theBlurPanelsFocusBlursTheSavedPictureAroundIt() throws Exception {
        PhotoEditorActivity editor = open(checker());
        Fragment panel = tapCategory(editor, FOCUS);
        tapOnScreen(panel.requireView().findViewById(R.id.iv_blur_option1));
        // iv_hold is the panel's confirm, as in the FOCUS row of EditorScreenTest's PANELS table.
        tapOnScreen(panel.requireView().findViewById(R.id.iv_hold));
        // the panel commits its edit a second after the tap
        settle();
        Bitmap saved = save(editor);
        // the corner squares run into grey, a square in the middle stays black
        int corner = saved.getPixel(saved.getWidth() / 40, saved.getHeight() / 30);
        // Luma between 60 and 200 excludes both pure black and pure white, so the corner's squares
        // have run together.
        assertTrue(Integer.toHexString(corner), NativeFilterPanelsTest.spread(corner) <= 2 && luma(corner) > 60 && luma(corner) < 200);
        // 63 / 120 and 51 / 90 map to pixel (63, 51), inside square (10, 8). 10 + 8 is even, so
        // the square is black, and luma under 10 means the focus kept it sharp.
        int middle = saved.getPixel(saved.getWidth() * 63 / 120, saved.getHeight() * 51 / 90);
        assertTrue(Integer.toHexString(middle), luma(middle) < 10);
    }

    /** The picture's channel seen through a channel of the second image in screen mode. */
    static int screen(int picture, int overlay) {
        // This is a screen blend on 0..255 channels with integer division. For 128 and 64: 127 *
        // 191 / 255 = 95, so the result is 255 - 95 = 160.
        return 255 - (255 - picture) * (255 - overlay) / 255;
    }

    /** The Burn panel with a second photo of one colour picked through its picker. */
    static View burnPanel(PhotoEditorActivity editor, int colour) throws Exception {
        // Both storage permissions are granted before the tap that starts the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        View panel = tapCategory(editor, ADJUST).requireView();
        tapOnScreen(panel.findViewById(EditorIds.preview_image));
        // Robolectric records the started activity without running it; the assert checks that it
        // is the gallery picker.
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(CGallerySelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<>();
        paths.add(EditorJobsTest.image("second.png", colour).getPath());
        // The picked path goes back as RESULT_OK under key-select-paths, as the picker's result to
        // the editor.
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("key-select-paths", paths));
        settle();
        return panel;
    }

    /** Taps the Burn panel's Apply and waits for the blend, worked out before the panel commits it a second later. */
    static void applyBurn(View panel) throws Exception {
        GalleryTestEnv.INSTANCE.tapOnScreen(panel.findViewById(EditorIds.apply_button));
        // Thread.sleep lets real time pass, which the tap alone does not. The two settle calls
        // then run work queued by the tap and by whatever that work queues in turn.
        Thread.sleep(500);
        settle();
        settle();
    }

    @Test
    public void theBurnPanelBlendsTheSecondPhotoByItsMode() throws Exception {
        PhotoEditorActivity editor = open(quadrants());
        // A 0x404040 second photo means each channel is screened with 0x40.
        View panel = burnPanel(editor, 0xFF404040);
        // the panel takes the photo: it says so and its intensity bar can be moved
        assertEquals(editor.getString(EditorStrings.edit_title), ((TextView) panel.findViewById(EditorIds.status_text)).getText().toString());
        SeekBar intensity = panel.findViewById(EditorIds.mode_seek);
        assertTrue(intensity.isEnabled());
        // mode row 1 (screen), the bar dragged to its end, apply
        RecyclerView modes = panel.findViewById(EditorIds.recycler_view);
        tapOnScreen(modes.findViewHolderForAdapterPosition(1).itemView);
        int[] bar = new int[2];
        intensity.getLocationInWindow(bar);
        // The drag ends 40 pixels past the bar's right end, so the thumb reaches its maximum
        // whatever the bar's padding.
        EditorContentTest.drag(editor.getWindow().getDecorView(), bar[0] + intensity.getWidth() / 2f, bar[1] + intensity.getHeight() / 2f,
                bar[0] + intensity.getWidth() + 40, bar[1] + intensity.getHeight() / 2f);
        assertEquals(intensity.getMax(), intensity.getProgress());
        applyBurn(panel);
        Bitmap shown = drawn(editor.editorView);
        Bitmap saved = save(editor);
        int[] tiles = {TL, TR, BL, BR};
        for (int i = 0; i < 4; i++) {
            // At full intensity each tile channel is screened with 0x40. A 0x80 channel expects
            // 160, that is 0xA0.
            int expected = Color.rgb(screen(Color.red(tiles[i]), 0x40), screen(Color.green(tiles[i]), 0x40), screen(Color.blue(tiles[i]), 0x40));
            // i walks the tiles left to right, then top to bottom: even i is the left column and i
            // < 2 the top row. The quarter points are each tile's centre.
            float x = (i % 2 == 0 ? 0.25f : 0.75f), y = (i < 2 ? 0.25f : 0.75f);
            int inFile = saved.getPixel((int) (x * saved.getWidth()), (int) (y * saved.getHeight()));
            int onScreen = shown.getPixel((int) (x * shown.getWidth()), (int) (y * shown.getHeight()));
            assertTrue(Integer.toHexString(inFile) + " " + Integer.toHexString(expected), EditorContentTest.near(inFile, expected));
            assertTrue(Integer.toHexString(onScreen) + " " + Integer.toHexString(expected), EditorContentTest.near(onScreen, expected));
        }
    }

    @Test
    public void theBurnPanelsMultiplyRowKeepsThePictureOpaque() throws Exception {
        PhotoEditorActivity editor = open(EditorJobsTest.image("orange.png", 0xFFE08020));
        View panel = burnPanel(editor, Color.RED);
        // the last row, multiply, takes the intensity bar (left at 80) away
        RecyclerView modes = panel.findViewById(EditorIds.recycler_view);
        // The last adapter item is the multiply row; the scroll and the settle bind it before the
        // tap.
        int multiply = modes.getAdapter().getItemCount() - 1;
        modes.scrollToPosition(multiply);
        settle();
        tapOnScreen(modes.findViewHolderForAdapterPosition(multiply).itemView);
        assertFalse(((SeekBar) panel.findViewById(EditorIds.mode_seek)).isShown());
        // before Apply the window shows the blend down to the photo's bottom
        int[] photo = new int[2];
        editor.editorView.getLocationInWindow(photo);
        // The sample is centred, 20 pixels above the photo's bottom. Multiplying 0xE08020 by red
        // keeps red at 0xE0 * 0xFF / 0xFF = 0xE0 and zeroes green and blue, giving 0xFFE00000.
        int preview = drawn(editor.getWindow().getDecorView()).getPixel(photo[0] + editor.editorView.getWidth() / 2, photo[1] + editor.editorView.getHeight() - 20);
        assertTrue(Integer.toHexString(preview), EditorContentTest.near(preview, 0xFFE00000));
        applyBurn(panel);
        Bitmap shown = drawn(editor.editorView);
        Bitmap saved = save(editor);
        // orange times red, opaque
        for (int pixel : new int[]{saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2), shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)}) {
            // Alpha must be exactly 255 in both the saved and the drawn pixel.
            assertEquals(Integer.toHexString(pixel), 255, Color.alpha(pixel));
            assertTrue(Integer.toHexString(pixel), EditorContentTest.near(pixel, 0xFFE00000));
        }
    }
}
