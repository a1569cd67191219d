/*
 * Robolectric tests that drive the photo editor end to end. Each test writes small coloured images
 * into the app's cache directory and binds a live ProcessingService. It then starts
 * PhotoEditorActivity through EditorConfig's builder and taps panels, toolbar menu items and
 * dialogs, checking the pixels shown, the files saved under DCIM/Camera, the stored preferences
 * and the intents started. Background work is only trusted after settle(), so nearly every UI
 * action is followed by one or more settle() calls. mediaStore() registers FakeMediaStore before
 * each test and finish() resets GalleryTestEnv after it; helpers from EditorToolsJobsTest and
 * NativeFilterPanelsTest are shared with other test classes.
 */
package com.fenvaro.lib.photos.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.fenvaro.lib.photos.editor.EditorToolsJobsTest.luma;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.MediaStore;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.fenvaro.lib.photos.editor.layer.CollageLayer;
import com.fenvaro.lib.photos.editor.panel.CategoryMainFragment;
import com.fenvaro.lib.photos.editor.layer.FreeEffectSplicingLayer;
import com.fenvaro.lib.photos.editor.layer.PosterLayer2;
import com.fenvaro.lib.photos.editor.layer.SingleImageView;
import com.fenvaro.lib.photos.editor.layer.SplicingLayer;
import com.fenvaro.lib.photos.editor.layout.EditorCallback.LayoutType;
import com.fenvaro.lib.photos.editor.layout.ImageListProvider;
import app.gallery.FakeMediaStore;
import com.fenvaro.lib.photos.editor.activity.EditorSettingActivity;
import com.fenvaro.lib.photos.editor.activity.StorageActivity;
import com.fenvaro.lib.photos.editor.utils.EditorUtils;
import com.fenvaro.lib.photos.editor.activity.ZoomImageActivity;
import com.fenvaro.lib.photos.editor.panel.ImageResultFragment;
import com.fenvaro.photos.imageprocs.ProcessingService;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import app.gallery.GalleryTestEnv;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorJobsTest {

    /**
     * Writes a 120x90 bitmap filled with one colour to the cache directory under the given name
     * and returns its file Uri; calling it again with the same name overwrites the earlier file.
     */
    static Uri image(String name, int color) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The extension picks the encoding: a name ending in ".jpg" is written as JPEG, any
            // other as PNG, both at quality 100.
            bitmap.compress(name.endsWith(".jpg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Starts the editor the way the app does, through EditorConfig's builder, and returns it. */
    static ProcessingService lastService;

    /**
     * Same as the three-argument open with a transparent background.
     */
    static ActivityController<PhotoEditorActivity> open(ArrayList<Uri> uris, String type) {
        return open(uris, type, true);
    }

    /**
     * A null type leaves the builder's default editor type: the tests below expect it to give a
     * Single layout for one image and a Collage for two.
     */
    static ActivityController<PhotoEditorActivity> open(ArrayList<Uri> uris, String type, boolean transparent) {
        // The system binds the local service for the editor, as Android would.
        Application app = RuntimeEnvironment.getApplication();
        // Each call creates a fresh service instance and records it in lastService, replacing the
        // previous one.
        ProcessingService service = Robolectric.buildService(ProcessingService.class).create().get();
        lastService = service;
        // Registers the service's binder for its component, so when the editor calls bindService
        // it connects to this instance instead of getting nothing.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ProcessingService.class), service.onBind(new Intent(app, ProcessingService.class)));
        // The builder needs a running activity to start from; the started intent is only recorded
        // on the host's shadow, not launched.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EditorConfig.Builder builder = new EditorConfig.Builder(host);
        builder.setImageUris(uris);
        if (type != null) builder.setEditorType(type);
        builder.setTransparentBackground(transparent);
        builder.build().start();
        // The intent recorded by builder.build().start() is read back here and handed to
        // EditorToolsJobsTest.setUp, which creates the editor from it.
        Intent intent = shadowOf(host).getNextStartedActivity();
        ActivityController<PhotoEditorActivity> c = EditorToolsJobsTest.setUp(intent);
        settle();
        return c;
    }

    /** Lets the background work (image loading, rendering) finish and its results reach the screen. */
    static void settle() {
        // Forty rounds of idling the main looper and sleeping 25 ms give background threads about
        // one second of wall time to post their results.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of swallowing it, then keeps looping.
                Thread.currentThread().interrupt();
            }
        }
        // One more idle delivers anything posted during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Colours cycle red, green, blue by index, e.g. count 4 gives photo0 red, photo1 green, photo2
     * blue, photo3 red, all as PNG.
     */
    static ArrayList<Uri> images(int count) throws Exception {
        ArrayList<Uri> uris = new ArrayList<>();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < count; i++) {
            uris.add(image("photo" + i + ".png", colors[i % colors.length]));
        }
        return uris;
    }

    @After
    public void finish() {
        // Runs after every test so shared gallery state does not carry into the next one.
        GalleryTestEnv.INSTANCE.finish();
    }

    @Test
    public void opensOneImage() throws Exception {
        // With one image and no type the editor must pick the Single layout and show the red input
        // unchanged at (10,10).
        PhotoEditorActivity editor = open(images(1), null).get();
        assertEquals(LayoutType.Single, editor.getLayoutType());
        SingleImageView single = (SingleImageView) editor.getImageList();
        assertEquals(Color.RED, single.getBitmap().getPixel(10, 10));
    }

    @Test
    public void opensCollageFreePosterAndSplicing() throws Exception {
        ArrayList<Uri> uris = images(2);
        // Each row holds the type string passed to the builder, the layout expected and the layer
        // class expected; the same two images are reused for every row.
        Object[][] modes = {{null, LayoutType.Collage, CollageLayer.class}, {"Free", LayoutType.Free, FreeEffectSplicingLayer.class},
                {"Poster", LayoutType.Poster, PosterLayer2.class}, {"Splicing", LayoutType.Splicing, SplicingLayer.class}};
        for (Object[] mode : modes) {
            PhotoEditorActivity editor = open(uris, (String) mode[0]).get();
            assertEquals(mode[1], editor.getLayoutType());
            ImageListProvider layer = editor.getImageList();
            assertEquals(mode[2], layer.getClass());
            // The layer must hand back exactly the input Uris, in the same order.
            assertEquals(uris, layer.getUris());
        }
    }

    /** Flips the single image on the transform panel and confirms it. */
    static void flip(PhotoEditorActivity editor) {
        // Opens the transform panel, flips horizontally and confirms; settle() lets the flipped
        // bitmap reach the view before the caller reads pixels.
        Fragment panel = EditorToolsJobsTest.tapCategory(editor, EditorToolsJobsTest.TRANSFORM);
        EditorToolsJobsTest.tap(panel, R.id.crop_flip_horizontal);
        EditorToolsJobsTest.tap(panel, R.id.crop_confirm);
        settle();
    }

    /**
     * Builds an image whose left half (x 0 to 59) is red and right half (x 60 to 119) blue, so a
     * horizontal flip is visible at any single pixel.
     */
    static Uri halves() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "halves.png");
        Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        new android.graphics.Canvas(bitmap).clipRect(60, 0, 120, 90);
        // The blue half is set pixel by pixel over all 60x90 positions.
        for (int x = 60; x < 120; x++) for (int y = 0; y < 90; y++) bitmap.setPixel(x, y, Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void historyStepsCompareAndLayerList() throws Exception {
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(halves());
        PhotoEditorActivity editor = open(uris, null).get();
        SingleImageView single = (SingleImageView) editor.getImageList();
        assertEquals(Color.RED, single.getBitmap().getPixel(10, 10));
        // two edits on the panels: the halves swap sides, then turn grey
        flip(editor);
        // After the flip the left side is blue, so after black and white it is the darker grey:
        // red gives the brighter grey on the right.
        NativeFilterPanelsTest.blackAndWhite(editor);
        Bitmap edited = single.getBitmap();
        int left = edited.getPixel(10, 10);
        // spread() at most 2 means the channels are nearly equal, i.e. grey.
        assertTrue(NativeFilterPanelsTest.spread(left) <= 2 && luma(left) < luma(edited.getPixel(edited.getWidth() - 10, 10)));
        // the history's buttons step back to the flip alone, to the original, and forward again
        tapShown(editor, EditorIds.redo);
        assertEquals(Color.BLUE, single.getBitmap().getPixel(10, 10));
        tapShown(editor, EditorIds.redo);
        assertEquals(Color.RED, single.getBitmap().getPixel(10, 10));
        // The button with id EditorIds.undo steps forward again: first to the flip (blue), then to
        // the full edit, whose pixel must equal the one read before.
        tapShown(editor, EditorIds.undo);
        assertEquals(Color.BLUE, single.getBitmap().getPixel(10, 10));
        tapShown(editor, EditorIds.undo);
        assertEquals(left, single.getBitmap().getPixel(10, 10));
        // holding the compare button shows the original, letting go the edit
        View compare = editor.findViewById(R.id.reset_button);
        // The touch goes to the view directly at (5,5), with no click, so only the held state
        // matters.
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(Color.RED, single.getBitmap().getPixel(10, 10));
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(left, single.getBitmap().getPixel(10, 10));
        // the layer list shows one row per layer
        RecyclerView list = editor.findViewById(R.id.editor_rv_tool);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Two rows are expected here for one image after two edits.
        assertEquals(2, list.getAdapter().getItemCount());
        // Each click on the list toggle flips the list between GONE and VISIBLE.
        editor.findViewById(EditorIds.listToggle).performClick();
        assertEquals(View.GONE, list.getVisibility());
        editor.findViewById(EditorIds.listToggle).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void saveRendersTheHistoryAndLeavesThePhotoAsItWas() throws Exception {
        // quadrants() and the one-argument open() come from EditorToolsJobsTest;
        // EditorToolsJobsTest.save() returns the bitmap that was saved.
        Uri photo = EditorToolsJobsTest.quadrants();
        PhotoEditorActivity editor = EditorToolsJobsTest.open(photo);
        // black and white first: its native filter draws into the picture it is given, the flip returns a new one
        NativeFilterPanelsTest.blackAndWhite(editor);
        flip(editor);
        Bitmap out = EditorToolsJobsTest.save(editor);
        // grey and mirrored: the bottom-right tile (0x808080) stands bottom-left, lighter than the grey bottom-left tile
        int left = out.getPixel(2, out.getHeight() - 3), right = out.getPixel(out.getWidth() - 3, out.getHeight() - 3);
        // The hex strings of both sampled pixels form the failure message; the 20-unit luma gap
        // keeps the lighter tile clearly apart from the darker one.
        assertTrue(Integer.toHexString(left) + " " + Integer.toHexString(right), NativeFilterPanelsTest.spread(out.getPixel(2, 2)) <= 2
                && NativeFilterPanelsTest.spread(right) <= 2 && luma(left) > luma(right) + 20);
        // the same photo opened again and saved with no edit has its own colours (in the next second: the file's name counts seconds)
        Thread.sleep(1000 - System.currentTimeMillis() % 1000);
        out = EditorToolsJobsTest.save(EditorToolsJobsTest.open(photo));
        // With no edit the corners must keep their exact colours, TL top-left and BR bottom-right.
        assertEquals(EditorToolsJobsTest.TL, out.getPixel(2, 2));
        assertEquals(EditorToolsJobsTest.BR, out.getPixel(out.getWidth() - 3, out.getHeight() - 3));
    }

    /** Taps a button a user can tap: shown and enabled. */
    static void tapShown(PhotoEditorActivity editor, int id) {
        View button = editor.findViewById(id);
        // Fails the test if the button is hidden or disabled, instead of clicking a view a user
        // could not reach.
        assertTrue(button.isShown() && button.isEnabled());
        button.performClick();
        settle();
    }

    static Toolbar toolbar(PhotoEditorActivity editor) {
        return editor.findViewById(R.id.photo_editor_toolbar);
    }

    @Before
    public void mediaStore() {
        // Runs before every test so inserts into MediaStore.AUTHORITY go to FakeMediaStore.
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    @Test
    public void savesWhereSettingsSayAndShowsTheResult() throws Exception {
        ActivityController<PhotoEditorActivity> c = open(images(1), null);
        PhotoEditorActivity editor = c.get();
        // Triggers the save item directly through the toolbar menu, as a tap on it would.
        toolbar(editor).getMenu().performIdentifierAction(R.id.editor_menu_save, 0);
        settle();
        // Two settle() calls give the save and the result screen about two seconds in all.
        settle();
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        File[] saved = dir.listFiles();
        assertNotNull(saved);
        // Exactly one file must exist in DCIM/Camera, decoded as the red input at its centre.
        assertEquals(1, saved.length);
        Bitmap out = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(Color.RED, out.getPixel(out.getWidth() / 2, out.getHeight() / 2));
        ImageResultFragment result = null;
        // If several ImageResultFragment instances were present, the last one in the list would be
        // checked.
        for (Fragment f : editor.getSupportFragmentManager().getFragments()) {
            if (f instanceof ImageResultFragment) result = (ImageResultFragment) f;
        }
        assertNotNull(result);
        result.getView().findViewById(R.id.image_view).performClick();
        Intent zoom = shadowOf(editor).getNextStartedActivity();
        assertEquals(ZoomImageActivity.class.getName(), zoom.getComponent().getClassName());
        // The savePath extra holds a Uri string that EditorUtils must resolve back to the saved
        // file's path.
        assertEquals(saved[0].getPath(), EditorUtils.getMediaPathFromUri(editor, Uri.parse(zoom.getStringExtra("savePath"))));
        // Creating ZoomImageActivity from that intent checks that it sets up without throwing.
        Robolectric.buildActivity(ZoomImageActivity.class, zoom).setup();
    }

    @Test
    public void settingsPersistAndAreUsedBySave() throws Exception {
        ArrayList<Uri> photo = new ArrayList<>();
        photo.add(image("photo.jpg", Color.RED));
        // A JPEG input and an opaque background, so the saved format comes from the setting.
        PhotoEditorActivity editor = open(photo, null, false).get();
        toolbar(editor).getMenu().performIdentifierAction(R.id.editor_menu_setting, 0);
        Intent settingsIntent = shadowOf(editor).getNextStartedActivity();
        assertEquals(EditorSettingActivity.class.getName(), settingsIntent.getComponent().getClassName());
        ActivityController<EditorSettingActivity> sc = Robolectric.buildActivity(EditorSettingActivity.class, settingsIntent).setup();
        EditorSettingActivity settings = sc.get();
        RecyclerView formats = settings.findViewById(EditorIds.setting_format_list);
        // Position 1 of the format list is the row that the assertion below expects to store
        // "PNG".
        formats.findViewHolderForAdapterPosition(1).itemView.performClick();
        settle();
        // Back leaves the settings screen; the preference is read only afterwards.
        settings.onBackPressed();
        settle();
        assertEquals("PNG", PreferenceManager.getDefaultSharedPreferences(settings).getString("save_image_format", null));
        // a new editor reads the setting and saves its collage as PNG (a single image keeps its own format)
        photo.add(image("photo2.jpg", Color.GREEN));
        PhotoEditorActivity again = open(photo, null, false).get();
        toolbar(again).getMenu().performIdentifierAction(R.id.editor_menu_save, 0);
        settle();
        settle();
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        // The first file listed in DCIM/Camera must end in .png even though both inputs were JPEG.
        assertTrue(dir.listFiles()[0].getName().endsWith(".png"));
    }

    @Test
    public void storagePickerBackGoesUpAFolderBeforeAskingToSave() throws Exception {
        // Creates a Pictures folder so the picker's root listing has a row at position 0.
        new File(Environment.getExternalStorageDirectory(), "Pictures").mkdirs();
        // opened as the settings screen opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StorageActivity.class);
        // The same extra the settings screen passes when opening the picker.
        intent.putExtra("key_style_type", "DEFAULT");
        StorageActivity storage = Robolectric.buildActivity(StorageActivity.class, intent).setup().get();
        settle();
        RecyclerView folders = storage.findViewById(EditorIds.storageFolderList);
        folders.findViewHolderForAdapterPosition(0).itemView.performClick();
        settle();
        TextView path = storage.findViewById(EditorIds.storagePath);
        // Clicking row 0 enters Pictures; the path label shows /sdcard-based paths.
        assertEquals("/sdcard/Pictures", path.getText().toString());
        // back walks up to the root; only there does it ask where to save
        storage.onBackPressed();
        settle();
        assertEquals("/sdcard", path.getText().toString());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // After the first back the dialog was either never created or is not showing.
        assertTrue(dialog == null || !dialog.isShowing());
        storage.onBackPressed();
        settle();
        // The second back, at the root, is the one that shows a dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void exitsThroughTheExitDialog() throws Exception {
        ActivityController<PhotoEditorActivity> c = open(images(1), null);
        PhotoEditorActivity editor = c.get();
        // The flip leaves an edit behind before the detail item is triggered and back is pressed.
        flip(editor);
        toolbar(editor).getMenu().performIdentifierAction(R.id.editor_menu_detail, 0);
        settle();
        editor.onBackPressed();
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(EditorIds.actionConfirm).performClick();
        settle();
        assertTrue(editor.isFinishing());
        // The default of true makes the assertion fail if the extra is missing; it must be present
        // and false.
        assertFalse(shadowOf(editor).getResultIntent().getBooleanExtra("key_go_home", true));
    }

    @Test
    public void editorLeftWithTheBackgroundPanelOpenEndsQuietly() throws Exception {
        ArrayList<Uri> photo = new ArrayList<>();
        photo.add(EditorToolsJobsTest.quadrants());
        ActivityController<PhotoEditorActivity> c = open(photo, null);
        // Opens the background panel and leaves it open while the lifecycle runs below.
        EditorToolsJobsTest.tapCategory(c.get(), EditorToolsJobsTest.BACKGROUND);
        // the home button, then the system ends the stopped editor: the panel closes after its state was saved
        c.pause().saveInstanceState(new android.os.Bundle()).stop();
        settle();
        // The test passes if destroy finishes without an exception and the activity reports itself
        // destroyed.
        c.destroy();
        settle();
        assertTrue(c.get().isDestroyed());
    }

    @Test
    public void companionAppPromotionOpensTheMarket() throws Exception {
        // Builds the intent by hand rather than through open(), because it also sets a function
        // type and an intent-from value; lastService is not updated.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EditorConfig.Builder builder = new EditorConfig.Builder(host);
        builder.setImageUris(images(1));
        builder.setFunctionType("collage");
        // The intent-from value is a store link that contains EditorConfig.defaultPackage.
        builder.setIntentFrom("https://play.google.com/store/apps/details?id=" + EditorConfig.defaultPackage);
        builder.build().start();
        Intent intent = shadowOf(host).getNextStartedActivity();
        Application app = RuntimeEnvironment.getApplication();
        ProcessingService service = Robolectric.buildService(ProcessingService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ProcessingService.class),
                service.onBind(new Intent(app, ProcessingService.class)));
        // Launched directly with Robolectric rather than through EditorToolsJobsTest.setUp, after
        // the service binding is registered.
        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class, intent).setup().get();
        settle();
        // Adding text is the action that brings up the promotion dialog in this setup.
        editor.getPanelController().addText();
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Confirming must start an ACTION_VIEW intent whose data names the default package.
        dialog.findViewById(R.id.tv_confirm).performClick();
        Intent market = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertTrue(market.getDataString().contains(EditorConfig.defaultPackage));
    }
}
