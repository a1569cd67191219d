package com.fenvaro.lib.photos.editor;

import static com.fenvaro.lib.photos.editor.EditorToolsJobsTest.open;
import static com.fenvaro.lib.photos.editor.EditorToolsJobsTest.quadrants;
import static com.fenvaro.lib.photos.editor.EditorToolsJobsTest.save;
import static com.fenvaro.lib.photos.editor.EditorToolsJobsTest.settle;
import static com.fenvaro.lib.photos.editor.EditorToolsJobsTest.shownPanel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.constants.ShopIds;
import app.cutout.CutoutFragment;
import app.gallery.FakeMediaStore;
import app.gallery.GalleryTestEnv;
import app.item.ExtraItem;
import app.sticker.picker.CustomStickerFragment;
import app.sticker.picker.GroupStickerFragment;
import app.sticker.picker.PosterPickerFragment;
import app.sticker.picker.StickerGroupFragment;
import app.sticker.picker.StickerListFragment;
import app.sticker.picker.StickerPickerFragment;
import com.fenvaro.hdcamera.activity.MainActivity;
import com.fenvaro.lib.photos.download.data.DownloadDao;
import com.fenvaro.lib.photos.download.data.DownloadDatabaseHolder;
import com.fenvaro.lib.photos.editor.adapter.ColorPickerAdapter;
import com.fenvaro.lib.photos.editor.panel.ColorPanel;
import com.fenvaro.lib.photos.stickershop.activity.AllPosterActivity;
import com.fenvaro.lib.photos.stickershop.activity.FreeBackgroundActivity;
import com.fenvaro.lib.photos.stickershop.activity.PosterShopActivity;
import com.fenvaro.lib.photos.stickershop.activity.SplicingShopActivity;
import com.fenvaro.lib.photos.stickershop.activity.StickerShopActivity;
import com.fenvaro.lib.photos.stickershop.prepare.ConfigDownloadManager;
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
import remote.RemoteTestEnv;

import java.io.File;
import java.util.ArrayList;

/**
 * What the editor puts on a picture besides its own tools: fonts, stickers, cut-outs and the
 * shops' downloads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorContentTest {

    @After
    public void finish() {
        GalleryTestEnv.INSTANCE.finish();
    }

    @Before
    public void mediaStore() throws Exception {
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        freshInstall();
    }

    /** A fresh install: the download database is opened anew in the test's own files. */
    public static void freshInstall() throws Exception {
        ConfigDownloadManager.instance = null;
        java.lang.reflect.Field holder = DownloadDatabaseHolder.class.getDeclaredField("instance");
        holder.setAccessible(true);
        holder.set(null, null);
    }

    /** Types a text with the text tool and returns the text's style panel. */
    static Fragment typed(PhotoEditorActivity editor) {
        EditorToolsJobsTest.tapRow(editor, EditorToolsJobsTest.TEXT);
        ((android.widget.EditText) editor.findViewById(sweet.selfie.beauty.camera.R.id.caption_text_input)).setText("Hello");
        editor.findViewById(EditorIds.textConfirm).performClick();
        settle();
        Fragment panel = shownPanel(editor);
        assertTrue(panel instanceof ColorPanel);
        return panel;
    }

    /** Types a text, picks the font at the position of the text panel's font list and saves. */
    static Bitmap textInFont(int font) throws Exception {
        PhotoEditorActivity editor = open(quadrants());
        Fragment panel = typed(editor);
        EditorToolsJobsTest.tap(panel, EditorIds.fontRadio);
        RecyclerView fonts = panel.requireView().findViewById(EditorIds.fontList);
        // the system's font, then the fonts of the assets' font list
        assertEquals(2, fonts.getAdapter().getItemCount());
        fonts.findViewHolderForAdapterPosition(font).itemView.findViewById(EditorIds.fontLabel).performClick();
        settle();
        return save(editor);
    }

    @Test
    public void aFontOfTheListChangesTheSavedText() throws Exception {
        Bitmap system = textInFont(0);
        Bitmap listed = textInFont(1);
        assertFalse(system.sameAs(listed));
    }

    /** A finger's tap on the middle of the view, given to the window where the view is laid out. */
    static void tapOnScreen(View view) {
        GalleryTestEnv.tapOnScreen(view);
        settle();
    }

    /** Taps the fourth colour of the text panel's colour tab and returns that colour. */
    static int tapColour(View panel) {
        tapOnScreen(panel.findViewById(EditorIds.colorRadio));
        RecyclerView colours = panel.findViewById(EditorIds.colorList);
        tapOnScreen(colours.findViewHolderForAdapterPosition(3).itemView);
        return ((ColorPickerAdapter) colours.getAdapter()).getColor(3);
    }

    /** Taps the second font (the assets' first) of the text panel's font tab. */
    static void tapFont(View panel) {
        tapOnScreen(panel.findViewById(EditorIds.fontRadio));
        RecyclerView fonts = panel.findViewById(EditorIds.fontList);
        tapOnScreen(fonts.findViewHolderForAdapterPosition(1).itemView.findViewById(EditorIds.fontLabel));
    }

    @Test
    public void aTappedColourOfTheTextPanelColoursTheSavedText() throws Exception {
        PhotoEditorActivity editor = open(quadrants());
        View panel = typed(editor).requireView();
        int chosen = tapColour(panel);
        Bitmap saved = save(editor);
        int written = 0;
        for (int x = 0; x < saved.getWidth(); x++) {
            for (int y = 0; y < saved.getHeight(); y++) {
                if (near(saved.getPixel(x, y), chosen)) written++;
            }
        }
        assertTrue("text pixels: " + written, written > 20);
    }

    @Test
    public void aNewCaptionStandsWholeInTheMiddleOfTheSavedPicture() throws Exception {
        PhotoEditorActivity editor = open(quadrants());
        typed(editor);
        Bitmap saved = save(editor);
        // the white text, at its text size, inside the picture and centred on it
        Rect caption = EditorSaveTest.boxNear(saved, Color.WHITE);
        assertTrue(caption.toShortString(), caption.left > 0 && caption.right < saved.getWidth() && caption.height() > 30);
        assertEquals(saved.getWidth() / 2f, caption.exactCenterX(), 8);
        assertEquals(saved.getHeight() / 2f, caption.exactCenterY(), 8);
    }

    @Test
    public void aFontPickedForAMovedColouredCaptionRestylesThatCaption() throws Exception {
        PhotoEditorActivity editor = open(quadrants());
        View panel = typed(editor).requireView();
        Rect typed = onScreen(editor, Color.WHITE);
        drag(editor, typed.centerX(), typed.centerY(), typed.centerX() - 60, typed.centerY() + 40);
        int chosen = tapColour(panel);
        // a tenth of a letter's width between the letters, which the font pick keeps
        tapOnScreen(panel.findViewById(EditorIds.spacingAddRadio));
        EditorScreens2Test.slide(panel.findViewById(EditorIds.letterSpacingSeek), 0.1f);
        tapFont(panel);
        Rect shown = onScreen(editor, chosen);
        assertTrue(shown.toShortString(), shown.width() > typed.width() && shown.width() < typed.width() * 1.5f);
        Bitmap saved = save(editor);
        // one caption in its colour, left and down of the middle as far as the drag moved it on
        // the screen, as wide as shown (its spacing saved too), with no box behind it
        float scale = saved.getWidth() / (float) editor.editorView.getWidth();
        Rect caption = EditorSaveTest.boxNear(saved, chosen);
        assertEquals(saved.getWidth() / 2f - 60 * scale, caption.exactCenterX(), 8);
        assertEquals(saved.getHeight() / 2f + 40 * scale, caption.exactCenterY(), 8);
        assertEquals(shown.width() * scale, caption.width(), 12);
        assertTrue(EditorSaveTest.boxNear(saved, Color.BLACK).isEmpty());
    }

    @Test
    public void aFontPickedForACaptionSelectedAgainKeepsItsColour() throws Exception {
        PhotoEditorActivity editor = open(quadrants());
        View panel = typed(editor).requireView();
        int chosen = tapColour(panel);
        // a tap on the dark ground between the picture and the panel closes the panel
        int[] at = new int[2];
        editor.editorView.getLocationInWindow(at);
        int below = at[1] + editor.editorView.getHeight();
        panel.getLocationInWindow(at);
        drag(editor.getWindow().getDecorView(), 360, (below + at[1]) / 2f, 360, (below + at[1]) / 2f);
        assertFalse(panel.isShown());
        // two taps on the caption, the second one apart from a double tap: its text panel again
        CollageModesTest.tapOn(editor, chosen);
        Thread.sleep(350);
        CollageModesTest.tapOn(editor, chosen);
        View again = shownPanel(editor).requireView();
        tapFont(again);
        assertFalse(EditorSaveTest.boxNear(save(editor), chosen).isEmpty());
    }

    /**
     * The editor opened on a photo to use a sticker group, as the host callback of the shop and of
     * the sticker group screen opens it.
     */
    static PhotoEditorActivity openForGroup(Uri photo, String group) {
        return open(launcher -> launcher.setStickerGroupName(group), photo);
    }

    static <T extends Fragment> T find(java.util.List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The box of the pixels of the colour on the editor's screen, empty when there are none. */
    static Rect onScreen(PhotoEditorActivity editor, int colour) {
        View view = editor.editorView;
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        return box(shown, colour);
    }

    static Rect box(Bitmap bitmap, int colour) {
        Rect box = new Rect();
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == colour) box.union(x, y, x + 1, y + 1);
            }
        }
        return box;
    }

    /** A one-finger drag on the editor's screen. */
    static void drag(PhotoEditorActivity editor, float x0, float y0, float x1, float y1) {
        drag(editor.editorView, x0, y0, x1, y1);
    }

    /** A one-finger drag from one place to another, given to the view (the window: at window places). */
    static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y1, 0));
        settle();
    }

    static final int RED_CIRCLE = 0xFFE53935;

    /** The sticker list of the picker the editor opened on. */
    static RecyclerView stickerList(PhotoEditorActivity editor) {
        StickerPickerFragment picker = find(editor.getSupportFragmentManager().getFragments(), StickerPickerFragment.class);
        settle();
        StickerListFragment page = find(picker.getChildFragmentManager().getFragments(), StickerListFragment.class);
        return page.requireView().findViewById(ShopIds.STICKER_LIST);
    }

    @Test
    public void aStickerOfTheAssetsIsPlacedMovedScaledSavedAndDeleted() throws Exception {
        // the home screen has the assets' sticker group parsed into the download database
        GalleryTestEnv.INSTANCE.startup();
        Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        PhotoEditorActivity editor = openForGroup(quadrants(), "shapes");
        RecyclerView stickers = stickerList(editor);
        assertEquals(3, stickers.getAdapter().getItemCount());
        stickers.findViewHolderForAdapterPosition(0).itemView.performClick();
        settle();
        Rect placed = onScreen(editor, RED_CIRCLE);
        assertFalse("the sticker shows", placed.isEmpty());

        drag(editor, placed.centerX(), placed.centerY(), placed.centerX() - 20, placed.centerY() + 30);
        Rect moved = onScreen(editor, RED_CIRCLE);
        assertEquals(placed.width(), moved.width(), 2);
        assertEquals(placed.top + 30, moved.top, 3);

        // the resize handle sits on the corner of the sticker's frame, which has the circle's
        // picture a twentieth of its size around the circle
        int corner = moved.width() / 18;
        drag(editor, moved.right + corner, moved.bottom + corner, moved.right + corner + 40, moved.bottom + corner + 40);
        Rect scaled = onScreen(editor, RED_CIRCLE);
        assertTrue(scaled.width() > moved.width() + 20);

        Bitmap saved = save(editor);
        assertFalse("the sticker is in the saved picture", box(saved, RED_CIRCLE).isEmpty());

        // the delete handle sits on the frame's top left corner
        corner = scaled.width() / 18;
        drag(editor, scaled.left - corner, scaled.top - corner, scaled.left - corner, scaled.top - corner);
        assertTrue(onScreen(editor, RED_CIRCLE).isEmpty());
    }

    /** Two fingers on the editor's screen, level about a place, moving apart from one span to another. */
    static void pinch(View view, float x, float y, float from, float to) {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x - from / 2, y, 0));
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        view.dispatchTouchEvent(fingers(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | second, x, y, from));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(fingers(t, t + 10 + i * 20, MotionEvent.ACTION_MOVE, x, y, from + (to - from) * i / 10));
        }
        view.dispatchTouchEvent(fingers(t, t + 240, MotionEvent.ACTION_POINTER_UP | second, x, y, to));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 260, MotionEvent.ACTION_UP, x - to / 2, y, 0));
        settle();
    }

    static MotionEvent fingers(long down, long at, int action, float x, float y, float span) {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] places = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            ids[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            places[i] = new MotionEvent.PointerCoords();
            places[i].x = x + (i == 0 ? -span / 2 : span / 2);
            places[i].y = y;
            places[i].pressure = 1;
            places[i].size = 1;
        }
        return MotionEvent.obtain(down, at, action, 2, ids, places, 0, 0, 1, 1, 0, 0,
                android.view.InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    @Test
    public void aPlacedStickerGrowsWithTheSpreadOfTwoFingers() throws Exception {
        GalleryTestEnv.INSTANCE.startup();
        Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        PhotoEditorActivity editor = openForGroup(quadrants(), "shapes");
        stickerList(editor).findViewHolderForAdapterPosition(0).itemView.performClick();
        settle();
        // with the picker closed, two fingers over the sticker move from 400 to 560 px apart; the
        // pinch starts once they have moved apart a little, so the sticker grows by a little less
        editor.onBackPressed();
        settle();
        Rect placed = onScreen(editor, RED_CIRCLE);
        assertFalse("the sticker shows", placed.isEmpty());
        pinch(editor.editorView, placed.centerX(), placed.centerY(), 400, 560);
        Rect pinched = onScreen(editor, RED_CIRCLE);
        assertTrue(placed + " -> " + pinched, pinched.width() > placed.width() * 1.1f);
    }

    /** The one file in the custom stickers' folder. */
    static String savedCutout() {
        File[] files = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "stickerCustom").listFiles();
        assertEquals(1, files.length);
        return files[0].getPath();
    }

    @Test
    public void aCutOutOfAPhotoBecomesACustomSticker() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        GalleryTestEnv.INSTANCE.startup();
        Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        Uri photo = quadrants();
        PhotoEditorActivity editor = openForGroup(photo, "shapes");
        StickerPickerFragment picker = find(editor.getSupportFragmentManager().getFragments(), StickerPickerFragment.class);
        RecyclerView groups = picker.requireView().findViewById(ShopIds.GROUP_RECYCLER);
        // the strip's first entry is the page of custom stickers, which starts with the add tile
        groups.findViewHolderForAdapterPosition(0).itemView.performClick();
        settle();
        CustomStickerFragment custom = find(picker.getChildFragmentManager().getFragments(), CustomStickerFragment.class);
        RecyclerView tiles = custom.requireView().findViewById(ShopIds.custom_sticker_rv);
        assertEquals(1, tiles.getAdapter().getItemCount());
        tiles.findViewHolderForAdapterPosition(0).itemView.findViewById(ShopIds.colorIcon).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(CGallerySelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo.getPath());
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("key-select-paths", paths));
        settle();

        CutoutFragment cutout = find(picker.getChildFragmentManager().getFragments(), CutoutFragment.class);
        View screen = cutout.requireView();
        // a shape of the list is placed on the photo, then kept when the tool changes
        screen.findViewById(com.cutout.resources.R.id.iv_tab_shape).performClick();
        RecyclerView shapes = screen.findViewById(com.cutout.resources.R.id.shape_list);
        assertEquals(6, shapes.getAdapter().getItemCount());
        screen.findViewById(com.cutout.resources.R.id.iv_tab_original).performClick();
        int layers = editor.<RecyclerView>findViewById(sweet.selfie.beauty.camera.R.id.editor_rv_tool).getAdapter().getItemCount();
        screen.findViewById(com.cutout.resources.R.id.iv_save).performClick();
        GalleryTestEnv.INSTANCE.waitFor(() -> !cutout.isAdded());

        // the cut-out is placed on the picture and listed after the add tile
        assertEquals(layers + 1, editor.<RecyclerView>findViewById(sweet.selfie.beauty.camera.R.id.editor_rv_tool).getAdapter().getItemCount());
        assertEquals(2, tiles.getAdapter().getItemCount());
        Bitmap sticker = BitmapFactory.decodeFile(savedCutout());
        // the shape's corner is cut away, its middle keeps the photo
        assertEquals(0, Color.alpha(sticker.getPixel(0, 0)));
        assertEquals(255, Color.alpha(sticker.getPixel(sticker.getWidth() / 2, sticker.getHeight() / 2)));
    }

    @Test
    public void aStrokeOnTheLoadedPhotoOfTheCutOutBecomesTheCustomSticker() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        GalleryTestEnv.INSTANCE.startup();
        Uri photo = quadrants();
        PhotoEditorActivity editor = openForGroup(photo, "shapes");
        StickerPickerFragment picker = find(editor.getSupportFragmentManager().getFragments(), StickerPickerFragment.class);
        RecyclerView groups = picker.requireView().findViewById(ShopIds.GROUP_RECYCLER);
        groups.findViewHolderForAdapterPosition(0).itemView.performClick();
        settle();
        CustomStickerFragment custom = find(picker.getChildFragmentManager().getFragments(), CustomStickerFragment.class);
        RecyclerView tiles = custom.requireView().findViewById(ShopIds.custom_sticker_rv);
        tiles.findViewHolderForAdapterPosition(0).itemView.findViewById(ShopIds.colorIcon).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo.getPath());
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("key-select-paths", paths));
        settle();

        // the photo arrives after the screen is laid out; a brush stroke across its middle keeps that band
        CutoutFragment cutout = find(picker.getChildFragmentManager().getFragments(), CutoutFragment.class);
        View screen = cutout.requireView();
        View canvas = screen.findViewById(com.cutout.resources.R.id.cutout_view);
        screen.findViewById(com.cutout.resources.R.id.iv_tab_eraser).performClick();
        drag(canvas, canvas.getWidth() / 4f, canvas.getHeight() / 2f, canvas.getWidth() * 3 / 4f, canvas.getHeight() / 2f);
        screen.findViewById(com.cutout.resources.R.id.iv_save).performClick();
        GalleryTestEnv.INSTANCE.waitFor(() -> !cutout.isAdded());
        Bitmap sticker = BitmapFactory.decodeFile(savedCutout());
        assertEquals(0, Color.alpha(sticker.getPixel(0, 0)));
        assertEquals(255, Color.alpha(sticker.getPixel(sticker.getWidth() / 2, sticker.getHeight() / 2)));
    }

    /** Reads the database off the main thread, as the app reads it. */
    static <T> T read(java.util.concurrent.Callable<T> query) {
        try {
            return java.util.concurrent.Executors.newSingleThreadExecutor().submit(query).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aPackOfTheShopIsDownloadedIntoThePicker() throws Exception {
        // the home screen syncs the server's sticker config next to the assets' group
        startWithServer();
        PhotoEditorActivity editor = openForGroup(quadrants(), "shapes");
        StickerPickerFragment picker = find(editor.getSupportFragmentManager().getFragments(), StickerPickerFragment.class);
        RecyclerView groups = picker.requireView().findViewById(ShopIds.GROUP_RECYCLER);
        // the custom page and the assets' group; the server's pack is not downloaded yet
        assertEquals(2, groups.getAdapter().getItemCount());
        picker.requireView().findViewById(ShopIds.SHOP_BUTTON).performClick();
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        StickerShopActivity shop = Robolectric.buildActivity(StickerShopActivity.class, request.intent).setup().get();
        RecyclerView packs = shop.findViewById(ShopIds.STORE_RECYCLER);
        GalleryTestEnv.INSTANCE.waitFor(() -> packs.getAdapter().getItemCount() == 2);
        // the packs in shop order, each under its name in the server's strings
        View pack = packs.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Hearts", ((TextView) pack.findViewById(ShopIds.STICKER_TITLE)).getText().toString());
        pack.performClick();
        settle();
        StickerGroupFragment page = find(shop.getSupportFragmentManager().getFragments(), StickerGroupFragment.class);
        View done = page.requireView().findViewById(ShopIds.completedText);
        page.requireView().findViewById(ShopIds.downloadButton).performClick();
        assertTrue(page.requireView().findViewById(ShopIds.downloadProgress).isShown());
        GalleryTestEnv.INSTANCE.waitFor(done::isShown);
        done.performClick();
        assertTrue(shop.isFinishing());
        shadowOf(editor).receiveResult(request.intent, shadowOf(shop).getResultCode(), shadowOf(shop).getResultIntent());
        // the picker lists the pack and shows its downloaded stickers
        GalleryTestEnv.INSTANCE.waitFor(() -> groups.getAdapter().getItemCount() == 3);
        settle();
        StickerListFragment stickers = null;
        for (Fragment f : picker.getChildFragmentManager().getFragments()) {
            if (f instanceof StickerListFragment && "summary".equals(f.requireArguments().getString("groupName"))) {
                stickers = (StickerListFragment) f;
            }
        }
        RecyclerView list = stickers.requireView().findViewById(ShopIds.STICKER_LIST);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void aPackWithAStickerTheServerLacksFailsItsDownloadAndCanBeTappedAgain() throws Exception {
        startWithServer();
        DownloadDao dao = DownloadDatabaseHolder.getInstance(RuntimeEnvironment.getApplication()).getDao();
        GalleryTestEnv.INSTANCE.waitFor(() -> read(() -> dao.getPhotosByKey("summary")).size() == 2
                && "Hearts".equals(ConfigDownloadManager.getInstance(null).getValue("summary")));
        // the server answers 404 for the pack's second sticker
        app.item.TimedItem gone = read(() -> dao.getPhotosByKey("summary")).get(1);
        gone.setDownloadPath("STICKER/summary/gone.png");
        read(() -> {
            dao.insertPhotos(java.util.Collections.singletonList(gone));
            return null;
        });
        PhotoEditorActivity editor = openForGroup(quadrants(), "shapes");
        StickerPickerFragment picker = find(editor.getSupportFragmentManager().getFragments(), StickerPickerFragment.class);
        picker.requireView().findViewById(ShopIds.SHOP_BUTTON).performClick();
        StickerShopActivity shop = Robolectric.buildActivity(StickerShopActivity.class,
                shadowOf(editor).getNextStartedActivityForResult().intent).setup().get();
        RecyclerView packs = shop.findViewById(ShopIds.STORE_RECYCLER);
        GalleryTestEnv.INSTANCE.waitFor(() -> packs.getAdapter().getItemCount() == 2);
        packs.findViewHolderForAdapterPosition(1).itemView.performClick();
        settle();
        StickerGroupFragment page = find(shop.getSupportFragmentManager().getFragments(), StickerGroupFragment.class);
        View button = page.requireView().findViewById(ShopIds.downloadButton);
        button.performClick();
        GalleryTestEnv.INSTANCE.waitFor(button::isShown);
        assertFalse(page.requireView().findViewById(ShopIds.completedText).isShown());
        assertFalse(read(() -> dao.getTaskByKey("summary")).isDownloaded());
    }

    @Test
    public void aStringsCopyThatFailsIsFetchedAgainOnTheNextStart() throws Exception {
        RemoteTestEnv.start();
        android.content.Context context = RuntimeEnvironment.getApplication();
        File copy = new File(app.storage.StorageUtils.getStoragePath(context), "string/US/strings.xml");
        // a folder stands where the copy goes, so writing it fails
        assertTrue(copy.mkdirs());
        String url = "https://assets.photo-cdn.example/photolib/string/US/strings.xml";
        new app.sticker.download.StringDownloadTask(context, url, "US").run();
        assertTrue(copy.delete());
        ConfigDownloadManager.instance = null;
        new app.sticker.download.StringDownloadTask(context, url, "US").run();
        assertEquals("Hearts", ConfigDownloadManager.getInstance(context).getValue("summary"));
    }

    @Test
    public void theHomeScreenSyncsTheServersPacksAndNamesNextToTheAssets() throws Exception {
        startWithServer();
        DownloadDao dao = DownloadDatabaseHolder.getInstance(RuntimeEnvironment.getApplication()).getDao();
        // the sync writes the pack's row first and its two stickers after it
        GalleryTestEnv.INSTANCE.waitFor(() -> read(() -> dao.getPhotosByKey("summary")).size() == 2
                && "Hearts".equals(ConfigDownloadManager.getInstance(null).getValue("summary")));
        ExtraItem server = read(() -> dao.getTaskByKey("summary"));
        // the server's pack, with its shop picture and stickers to download from the server
        assertEquals("STICKER/summary/store.png", server.getStoreImg());
        assertEquals(1, server.getType());
        // the assets' group is kept, as downloaded
        assertTrue(read(() -> dao.getTaskByKey("shapes")).isDownloaded());
        assertEquals(3, read(() -> dao.getPhotosByKey("shapes")).size());
    }

    /** Whether the colours differ by a few steps at most in each channel (the saved picture is compressed). */
    static boolean near(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) < 6 && Math.abs(Color.green(a) - Color.green(b)) < 6
                && Math.abs(Color.blue(a) - Color.blue(b)) < 6;
    }

    /** The server's poster for three photos: a plain teal frame around its three columns of photos. */
    static final int SERVER_POSTER = 0xFF00897B;

    static Fragment posterPanel(PhotoEditorActivity editor) {
        return editor.getSupportFragmentManager().findFragmentById(sweet.selfie.beauty.camera.R.id.poster_template_layout);
    }

    /** The editor on three photos in poster mode, with the servers running, after its shop button was tapped. */
    static PhotoEditorActivity openPosterShop() throws Exception {
        startWithServer();
        PhotoEditorActivity editor = EditorJobsTest.open(EditorJobsTest.images(3), "Poster").get();
        settle();
        posterPanel(editor).requireView().findViewById(EditorIds.editor_poster_shop).performClick();
        return editor;
    }

    /** Saves the editor's picture, which has to be the server's poster: its frame, and each photo in its column. */
    static void assertSavedPosterIsTheServers(PhotoEditorActivity editor) throws Exception {
        Bitmap saved = save(editor);
        int w = saved.getWidth(), y = saved.getHeight() / 2;
        assertTrue(Integer.toHexString(saved.getPixel(2, y)), near(saved.getPixel(2, y), SERVER_POSTER));
        int[] photos = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            int cell = saved.getPixel(w * (2 * i + 1) / 6, y);
            assertTrue(i + ": " + Integer.toHexString(cell), near(cell, photos[i]));
        }
    }

    @Test
    public void aPosterOfTheShopIsDownloadedAndApplied() throws Exception {
        PhotoEditorActivity editor = openPosterShop();
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        PosterShopActivity shop = Robolectric.buildActivity(PosterShopActivity.class, request.intent).setup().get();
        PosterPickerFragment picker = find(shop.getSupportFragmentManager().getFragments(), PosterPickerFragment.class);
        RecyclerView posters = picker.requireView().findViewById(ShopIds.posterRecyclerView);
        // the assets' poster, then the server's, which waits for its download
        GalleryTestEnv.INSTANCE.waitFor(() -> posters.getAdapter().getItemCount() == 2);
        settle();
        download(posters, 1, ShopIds.packButton, ShopIds.packOverlay);
        posters.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(shop.isFinishing());
        // the editor's poster panel hands the downloaded poster to the editor, which draws it
        shadowOf(editor).receiveResult(request.intent, shadowOf(shop).getResultCode(), shadowOf(shop).getResultIntent());
        settle();
        // the view: the three photos side by side, each over most of the picture's height
        Rect red = onScreen(editor, Color.RED), green = onScreen(editor, Color.GREEN), blue = onScreen(editor, Color.BLUE);
        int height = editor.editorView.getHeight();
        assertTrue(red + " " + green + " " + blue, red.right <= green.left && green.right <= blue.left);
        for (Rect photo : new Rect[]{red, green, blue}) {
            assertTrue(photo.toShortString(), photo.height() > height * 3 / 4);
        }
        Thread.sleep(600);
        assertSavedPosterIsTheServers(editor);
    }

    @Test
    public void allPostersListsEveryPosterAndHandsTheDownloadedOneToTheEditor() throws Exception {
        PhotoEditorActivity editor = openPosterShop();
        Fragment panel = posterPanel(editor);
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        // nothing in the app starts it: the host does, as the manifest declares it
        AllPosterActivity shop = Robolectric.buildActivity(AllPosterActivity.class).setup().get();
        PosterPickerFragment picker = find(shop.getSupportFragmentManager().getFragments(), PosterPickerFragment.class);
        RecyclerView posters = picker.requireView().findViewById(ShopIds.posterRecyclerView);
        // the assets' items, then the server's poster, which waits for its download
        GalleryTestEnv.INSTANCE.waitFor(() -> serverPoster(posters) >= 0);
        int position = serverPoster(posters);
        download(posters, position, ShopIds.packButton, ShopIds.packOverlay);
        shop.findViewById(ShopIds.shopCloseButton).performClick();
        assertTrue(shop.isFinishing());
        shadowOf(editor).receiveResult(request.intent, shadowOf(shop).getResultCode(), shadowOf(shop).getResultIntent());
        settle();
        // the editor's poster panel lists the downloaded poster; picked there, it is drawn
        RecyclerView panelPosters = panel.requireView().findViewById(EditorIds.editor_poster_recycler);
        assertEquals(2, panelPosters.getAdapter().getItemCount());
        panelPosters.scrollToPosition(1);
        settle();
        panelPosters.findViewHolderForAdapterPosition(1).itemView.performClick();
        settle();
        assertSavedPosterIsTheServers(editor);
    }

    /** The app started as the process starts it, with the servers' replacement running. */
    static void startWithServer() throws Exception {
        RemoteTestEnv.start();
        GalleryTestEnv.INSTANCE.startup();
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Taps the download button of the shop list's item and waits until its overlay is gone. */
    static void download(RecyclerView list, int position, int button, int overlay) {
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(button).performClick();
        GalleryTestEnv.INSTANCE.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null
                && !list.findViewHolderForAdapterPosition(position).itemView.findViewById(overlay).isShown());
    }

    /** The position of the first item that shows its download button, or -1. */
    static int serverPoster(RecyclerView posters) {
        for (int i = 0; i < posters.getAdapter().getItemCount(); i++) {
            posters.scrollToPosition(i);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = posters.findViewHolderForAdapterPosition(i);
            if (holder != null && holder.itemView.findViewById(ShopIds.packOverlay).isShown()) return i;
        }
        return -1;
    }

    /** Opens the splicing panel's shop, downloads the server's layout and hands it to the editor; returns the panel. */
    static Fragment applyShopSplicingLayout(PhotoEditorActivity editor) {
        Fragment panel = EditorToolsJobsTest.tapCategory(editor, 0);
        panel.requireView().findViewById(sweet.selfie.beauty.camera.R.id.editor_iv_store).performClick();
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        SplicingShopActivity shop = Robolectric.buildActivity(SplicingShopActivity.class, request.intent).setup().get();
        GroupStickerFragment picker = find(shop.getSupportFragmentManager().getFragments(), GroupStickerFragment.class);
        RecyclerView layouts = picker.requireView().findViewById(ShopIds.sticker_rv);
        // the assets' layout, then the server's, which waits for its download
        GalleryTestEnv.INSTANCE.waitFor(() -> layouts.getAdapter().getItemCount() == 2);
        settle();
        download(layouts, 1, ShopIds.packButton, ShopIds.packOverlay);
        layouts.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(shop.isFinishing());
        shadowOf(editor).receiveResult(request.intent, shadowOf(shop).getResultCode(), shadowOf(shop).getResultIntent());
        settle();
        return panel;
    }

    @Test
    public void aSplicingLayoutOfTheShopIsDownloadedAndApplied() throws Exception {
        startWithServer();
        PhotoEditorActivity editor = EditorJobsTest.open(EditorJobsTest.images(3), "Splicing").get();
        Fragment panel = applyShopSplicingLayout(editor);
        // the editor's splicing panel lists the downloaded layout and applies it
        RecyclerView panelLayouts = panel.requireView().findViewById(sweet.selfie.beauty.camera.R.id.editor_rv_splicing);
        assertEquals(2, panelLayouts.getAdapter().getItemCount());
        assertTrue(panelLayouts.findViewHolderForAdapterPosition(1).itemView.findViewById(EditorIds.itemSelectedMark).isShown());
        assertFalse(panelLayouts.findViewHolderForAdapterPosition(0).itemView.findViewById(EditorIds.itemSelectedMark).isShown());
    }

    /** The server's free-layout background: a plain purple picture. */
    static final int SERVER_BACKGROUND = 0xFF5E35B1;

    @Test
    public void aBackgroundOfTheShopIsDownloadedAndApplied() throws Exception {
        startWithServer();
        PhotoEditorActivity editor = EditorJobsTest.open(EditorJobsTest.images(2), "Free").get();
        downloadShopBackground(editor, EditorToolsJobsTest.tapCategory(editor, 4));
        Bitmap saved = save(editor);
        assertTrue(Integer.toHexString(saved.getPixel(2, 2)), near(saved.getPixel(2, 2), SERVER_BACKGROUND));
    }

    /** From the Background panel, downloads the shop's background and hands it back to the panel. */
    static void downloadShopBackground(PhotoEditorActivity editor, Fragment panel) {
        panel.requireView().findViewById(EditorIds.backgroundGallery).performClick();
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        FreeBackgroundActivity shop = Robolectric.buildActivity(FreeBackgroundActivity.class, request.intent).setup().get();
        app.sticker.picker.BackgroundFragment picker = find(shop.getSupportFragmentManager().getFragments(), app.sticker.picker.BackgroundFragment.class);
        RecyclerView backgrounds = picker.requireView().findViewById(ShopIds.RECYCLER_VIEW);
        // the assets' background, then the server's, which waits for its download
        GalleryTestEnv.INSTANCE.waitFor(() -> backgrounds.getAdapter().getItemCount() == 2);
        settle();
        download(backgrounds, 1, ShopIds.stickerButton, ShopIds.stickerButton);
        backgrounds.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(shop.isFinishing());
        shadowOf(editor).receiveResult(request.intent, shadowOf(shop).getResultCode(), shadowOf(shop).getResultIntent());
        settle();
    }
}
