package com.fenvaro.lib.photos.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.MediaStore;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.gallery.FakeMediaStore;
import app.gallery.GalleryTestEnv;
import com.fenvaro.hdcamera.activity.MainActivity;
import com.fenvaro.lib.photos.editor.adapter.ColorPickerAdapter;
import com.fenvaro.lib.photos.editor.layer.SingleImageView;
import com.fenvaro.lib.photos.editor.panel.CategoryMainFragment;
import com.fenvaro.lib.photos.editor.panel.ColorPanel;
import com.fenvaro.lib.photos.editor.panel.CropFilterFragment;
import com.fenvaro.lib.photos.editor.panel.FilterAdjustFragment;
import com.fenvaro.lib.photos.editor.panel.ImageResultFragment;
import com.fenvaro.photos.imagefilters.ImageFilter;
import com.fenvaro.photos.imagefilters.ImageFilterRegistry;
import com.fenvaro.photos.imageprocs.ProcessingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

/**
 * The editor's tool panels, opened from the category bar as a user does, and what they do to the
 * picture.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorToolsJobsTest {

    // the single-image category bar, in the order CategoryMainFragment lists it
    static final int EFFECT = 0, ADJUST = 1, TEXT = 2, BACKGROUND = 3, TRANSFORM = 4, ENHANCE = 5,
            BLUR_BACKGROUND = 6, CUTOUT = 7, BORDER = 8, FOCUS = 9, SKIN = 10, WHITE_BALANCE = 11,
            VIGNETTE = 12;

    // mid tones, so that a panel can move them either way
    static final int TL = 0xFF804020, TR = 0xFF208040, BL = 0xFF204080, BR = 0xFF808080;

    /** Four quadrants of mid tones. */
    static Uri quadrants() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "quadrants.png");
        Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 120; x++) {
            for (int y = 0; y < 90; y++) {
                bitmap.setPixel(x, y, y < 45 ? (x < 60 ? TL : TR) : (x < 60 ? BL : BR));
            }
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    static PhotoEditorActivity open(Uri... images) {
        return open(launcher -> { }, images);
    }

    /** The editor as the host opens it, with what the host sets on the launcher before it starts. */
    static PhotoEditorActivity open(java.util.function.Consumer<EditorConfig.EditorLauncher> setup, Uri... images) {
        return open(setup, Runnable::run, images);
    }

    /** As open(setup, images), the editor's settings task run by settings (held, if it keeps it). */
    static PhotoEditorActivity open(java.util.function.Consumer<EditorConfig.EditorLauncher> setup,
                                    java.util.concurrent.Executor settings, Uri... images) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EditorConfig.Builder builder = new EditorConfig.Builder(host);
        ArrayList<Uri> uris = new ArrayList<>();
        java.util.Collections.addAll(uris, images);
        builder.setImageUris(uris);
        EditorConfig.EditorLauncher launcher = builder.build();
        setup.accept(launcher);
        launcher.start();
        return start(shadowOf(host).getNextStartedActivity(), settings);
    }

    /** The editor a host's intent starts, with the processing service the system binds for it. */
    static PhotoEditorActivity start(Intent intent) {
        return start(intent, Runnable::run);
    }

    /** As start(intent), the editor's settings task run by settings (held, if it keeps it). */
    static PhotoEditorActivity start(Intent intent, java.util.concurrent.Executor settings) {
        Application app = RuntimeEnvironment.getApplication();
        ProcessingService service = Robolectric.buildService(ProcessingService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ProcessingService.class), service.onBind(new Intent(app, ProcessingService.class)));
        PhotoEditorActivity editor = setUp(intent, settings).get();
        settle();
        return editor;
    }

    /**
     * Sets the editor up. It reads its settings in a background task while its service binds; the
     * settings are read at once here, so every run starts in one order: the settings first.
     */
    static ActivityController<PhotoEditorActivity> setUp(Intent intent) {
        return setUp(intent, Runnable::run);
    }

    /** As setUp(intent), the settings task run by settings (held, if it keeps it). */
    static ActivityController<PhotoEditorActivity> setUp(Intent intent, java.util.concurrent.Executor settings) {
        ShadowPausedAsyncTask.overrideExecutor(settings);
        try {
            return Robolectric.buildActivity(PhotoEditorActivity.class, intent).setup();
        } finally {
            ShadowPausedAsyncTask.reset();
        }
    }

    static void settle() {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Taps a category of the bar and returns the panel it opened. */
    static Fragment tapCategory(PhotoEditorActivity editor, int position) {
        tapRow(editor, position);
        Fragment shown = shownPanel(editor);
        assertNotNull("category " + position + " opened no panel", shown);
        return shown;
    }

    /** Taps a category of the bar and returns its row as it is drawn afterwards. */
    static View tapRow(PhotoEditorActivity editor, int position) {
        RecyclerView bar = editor.findViewById(EditorIds.category_main_recycler_view);
        bar.scrollToPosition(position);
        settle();
        bar.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
        return bar.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The editor's panel on screen other than the category bar, or null. */
    static Fragment shownPanel(PhotoEditorActivity editor) {
        Fragment shown = null;
        for (Fragment f : editor.getSupportFragmentManager().getFragments()) {
            if (f.isAdded() && !(f instanceof CategoryMainFragment) && f.getClass().getName().startsWith("com.fenvaro")) {
                shown = f;
            }
        }
        return shown;
    }

    static void tap(Fragment panel, int id) {
        View v = panel.requireView().findViewById(id);
        assertNotNull(v);
        v.performClick();
        settle();
    }

    static Bitmap picture(PhotoEditorActivity editor) {
        return ((SingleImageView) editor.getImageList()).getBitmap();
    }

    @After
    public void finish() {
        GalleryTestEnv.INSTANCE.finish();
    }

    @Before
    public void mediaStore() {
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    /** Whether the editor's result screen shows the saved picture (its progress text gone). */
    static boolean resultShown(PhotoEditorActivity editor) {
        for (Fragment f : editor.getSupportFragmentManager().getFragments()) {
            if (f instanceof ImageResultFragment && f.getView() != null && f.requireView()
                    .findViewById(sweet.selfie.beauty.camera.R.id.progress_status_txt).getVisibility() == View.GONE) return true;
        }
        return false;
    }

    /** Saves through the toolbar and reads back the file the editor wrote. */
    static Bitmap save(PhotoEditorActivity editor) {
        return BitmapFactory.decodeFile(saveFile(editor).getPath());
    }

    /** Saves through the toolbar and returns the file the editor wrote. */
    static File saveFile(PhotoEditorActivity editor) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        File[] before = dir.listFiles();
        int count = before == null ? 0 : before.length;
        Toolbar toolbar = editor.findViewById(sweet.selfie.beauty.camera.R.id.photo_editor_toolbar);
        toolbar.getMenu().performIdentifierAction(sweet.selfie.beauty.camera.R.id.editor_menu_save, 0);
        // the file is whole once the editor closes with it, or its result screen has it
        GalleryTestEnv.INSTANCE.waitFor(() -> editor.isFinishing() || resultShown(editor));
        File[] saved = dir.listFiles();
        assertNotNull(saved);
        assertEquals(count + 1, saved.length);
        java.util.Arrays.sort(saved, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        return saved[0];
    }

    @Test
    public void transformPanelFlipsThePicture() throws Exception {
        PhotoEditorActivity editor = open(quadrants());
        assertEquals(TL, picture(editor).getPixel(5, 5));
        Fragment panel = tapCategory(editor, TRANSFORM);
        assertTrue(panel instanceof CropFilterFragment);
        tap(panel, sweet.selfie.beauty.camera.R.id.crop_flip_horizontal);
        tap(panel, sweet.selfie.beauty.camera.R.id.crop_confirm);
        Bitmap after = save(editor);
        // mirrored left to right: the top-right tile now stands top-left, the bottom row stays below
        assertEquals(Integer.toHexString(after.getPixel(2, 2)), TR, after.getPixel(2, 2));
        assertEquals(BR, after.getPixel(2, after.getHeight() - 3));
    }

    static int luma(int c) {
        return (Color.red(c) * 3 + Color.green(c) * 6 + Color.blue(c)) / 10;
    }

    @Test
    public void adjustPanelBrightensThePicture() throws Exception {
        PhotoEditorActivity editor = open(quadrants());
        FilterAdjustFragment panel = (FilterAdjustFragment) tapCategory(editor, ENHANCE);
        java.util.List<ImageFilter.FilterInfo> tools = ImageFilterRegistry.getPrimaryFilters();
        int exposure = -1;
        for (int i = 0; i < tools.size(); i++) {
            if ("EXPOSURE".equals(tools.get(i).getKey())) exposure = i;
        }
        RecyclerView list = panel.requireView().findViewById(EditorIds.adjust_list);
        list.scrollToPosition(exposure);
        settle();
        list.findViewHolderForAdapterPosition(exposure).itemView.performClick();
        settle();
        SeekBar bar = panel.requireView().findViewById(EditorIds.adjust_seek_bar);
        // the user drags the bar to its end
        bar.setProgress(bar.getMax());
        panel.onProgressChanged(bar, bar.getMax(), true);
        panel.onStopTrackingTouch(bar);
        settle();
        tap(panel, EditorIds.adjust_apply);
        Bitmap after = save(editor);
        assertTrue(luma(after.getPixel(2, 2)) > luma(TL) + 20);
        assertTrue(luma(after.getPixel(after.getWidth() - 3, after.getHeight() - 3)) > luma(BR) + 20);
    }

    @Test
    public void textToolAddsTheTypedText() throws Exception {
        PhotoEditorActivity editor = open(quadrants());
        RecyclerView layers = editor.findViewById(sweet.selfie.beauty.camera.R.id.editor_rv_tool);
        int before = layers.getAdapter().getItemCount();
        tapRow(editor, TEXT);
        // the category bar makes way for the caption bar, and comes back with the text
        assertFalse(editor.findViewById(EditorIds.category_main_recycler_view).isShown());
        ((android.widget.EditText) editor.findViewById(sweet.selfie.beauty.camera.R.id.caption_text_input)).setText("Hello");
        editor.findViewById(EditorIds.textConfirm).performClick();
        settle();
        assertTrue(editor.findViewById(EditorIds.category_main_recycler_view).isShown());
        // the text's style panel opens and the layer list gains the text layer
        assertTrue(shownPanel(editor) instanceof ColorPanel);
        assertEquals(before + 1, layers.getAdapter().getItemCount());
        Bitmap after = save(editor);
        // the text is drawn white, brighter than any tile of the picture
        int written = 0;
        for (int x = 0; x < after.getWidth(); x++) {
            for (int y = 0; y < after.getHeight(); y++) {
                if (luma(after.getPixel(x, y)) > 200) written++;
            }
        }
        assertTrue("text pixels: " + written, written > 20);
    }

    @Test
    public void theBrushEraserBringsBackThePhotoWhereItWentInTheSavedPicture() throws Exception {
        PhotoEditorActivity editor = open(quadrants());
        // no tool of the category bar has the brush's id (4), so the bar's callback for it, as
        // such a tool would call it; it opens the brush panel
        editor.getPanelController().addBrushLayer();
        settle();
        Fragment panel = shownPanel(editor);
        RecyclerView colours = panel.requireView().findViewById(EditorIds.colorRecycler);
        colours.findViewHolderForAdapterPosition(6).itemView.performClick();
        settle();
        int chosen = ((ColorPickerAdapter) colours.getAdapter()).getColor(6);
        // a stroke across the top of the photo, then the eraser over its right half (the panel's
        // style button erases; its own eraser button is hidden)
        Rect photo = EditorContentTest.onScreen(editor, TL);
        photo.union(EditorContentTest.onScreen(editor, BR));
        float y = photo.top + photo.height() / 4f;
        EditorContentTest.drag(editor, photo.left + 10, y, photo.right - 10, y);
        tap(panel, EditorIds.styleButton);
        EditorContentTest.drag(editor, photo.centerX(), y, photo.right - 10, y);
        Bitmap saved = save(editor);
        float scale = saved.getWidth() / (float) photo.width();
        int drawn = saved.getPixel((int) (photo.width() / 4f * scale), (int) ((y - photo.top) * scale));
        int erased = saved.getPixel((int) (photo.width() * 3 / 4f * scale), (int) ((y - photo.top) * scale));
        assertTrue(Integer.toHexString(drawn), EditorContentTest.near(drawn, chosen));
        // where the eraser went, the photo shows again
        assertTrue(Integer.toHexString(erased), EditorContentTest.near(erased, TR));
    }

    @Test
    public void backgroundPanelColoursWhatThePictureLeavesClear() throws Exception {
        PhotoEditorActivity editor = open(EditorJobsTest.image("clear.png", Color.TRANSPARENT));
        Fragment panel = tapCategory(editor, BLUR_BACKGROUND);
        tap(panel, EditorIds.background_color);
        RecyclerView colours = panel.requireView().findViewById(EditorIds.background_color_list);
        colours.scrollToPosition(6);
        settle();
        colours.findViewHolderForAdapterPosition(6).itemView.performClick();
        settle();
        tap(panel, EditorIds.background_confirm);
        Bitmap after = save(editor);
        int chosen = ((ColorPickerAdapter) colours.getAdapter()).getColor(6);
        assertEquals(Integer.toHexString(chosen), chosen, after.getPixel(after.getWidth() / 2, after.getHeight() / 2));
    }

    @Test
    public void splicingPanelListsTheLayoutsOfTheAssets() throws Exception {
        // the home screen has the assets' splicing covers parsed into the download database
        app.gallery.GalleryTestEnv.INSTANCE.startup();
        Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        PhotoEditorActivity editor = EditorJobsTest.open(EditorJobsTest.images(2), "Splicing").get();
        Fragment panel = tapCategory(editor, 0);
        RecyclerView layouts = panel.requireView().findViewById(sweet.selfie.beauty.camera.R.id.editor_rv_splicing);
        assertTrue(layouts.getAdapter().getItemCount() > 0);
    }

    @Test
    public void posterPanelListsThePostersOfTheAssets() throws Exception {
        // the home screen has the assets' poster covers parsed into the download database
        app.gallery.GalleryTestEnv.INSTANCE.startup();
        Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        PhotoEditorActivity editor = EditorJobsTest.open(EditorJobsTest.images(2), "Poster").get();
        settle();
        Fragment panel = editor.getSupportFragmentManager().findFragmentById(sweet.selfie.beauty.camera.R.id.poster_template_layout);
        RecyclerView posters = panel.requireView().findViewById(EditorIds.editor_poster_recycler);
        assertTrue(posters.getAdapter().getItemCount() > 0);
        posters.findViewHolderForAdapterPosition(0).itemView.performClick();
        settle();
        assertFalse(editor.isFinishing());
        // the assets' poster frames the two photos, one in each half
        Bitmap saved = save(editor);
        int top = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 4);
        int bottom = saved.getPixel(saved.getWidth() / 2, saved.getHeight() * 3 / 4);
        assertTrue(Integer.toHexString(top) + " " + Integer.toHexString(bottom),
                EditorContentTest.near(top, Color.RED) && EditorContentTest.near(bottom, Color.GREEN));
    }

    @Test
    public void freeBackgroundPanelListsTheBackgroundsOfTheAssets() throws Exception {
        // the home screen has the assets' free backgrounds parsed into the download database
        app.gallery.GalleryTestEnv.INSTANCE.startup();
        Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        PhotoEditorActivity editor = EditorJobsTest.open(EditorJobsTest.images(2), "Free").get();
        Fragment panel = tapCategory(editor, 4);
        RecyclerView backgrounds = panel.requireView().findViewById(EditorIds.backgroundColorList);
        // position 0 is the plain colour, the assets' backgrounds follow
        GalleryTestEnv.INSTANCE.waitFor(() -> backgrounds.getAdapter().getItemCount() > 1);
        backgrounds.scrollToPosition(1);
        settle();
        backgrounds.findViewHolderForAdapterPosition(1).itemView.performClick();
        settle();
        assertFalse(editor.isFinishing());
    }
}
