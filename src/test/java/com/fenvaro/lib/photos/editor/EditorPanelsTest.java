/*
 * Robolectric tests drive the photo editor with simulated finger taps on its panels, then check
 * what stays on the window and what ends up in the saved bitmap. Most tests open an editor through
 * helpers of the sibling test classes and tap a category on the bar to bring up a panel. They then
 * act inside the panel, wait until it is gone, and read pixels or view bounds. The Background
 * tests loop over MODES, so each body runs once per editor type at that mode's bar index, and the
 * static swatch helper holds the tap, confirm and wait sequence they share. A fake MediaStore
 * provider is registered before each test, and the shared test environment is finished after it.
 */
package com.fenvaro.lib.photos.editor;

import static com.fenvaro.lib.photos.editor.EditorToolsJobsTest.ADJUST;
import static com.fenvaro.lib.photos.editor.EditorToolsJobsTest.open;
import static com.fenvaro.lib.photos.editor.EditorToolsJobsTest.quadrants;
import static com.fenvaro.lib.photos.editor.EditorToolsJobsTest.save;
import static com.fenvaro.lib.photos.editor.EditorToolsJobsTest.shownPanel;
import static com.fenvaro.lib.photos.editor.EditorToolsJobsTest.tapCategory;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.gallery.FakeMediaStore;
import app.gallery.GalleryTestEnv;
import com.fenvaro.lib.photos.editor.panel.BorderSettingsFragment;
import com.fenvaro.lib.photos.editor.panel.FilterFragment;
import com.fenvaro.lib.photos.editor.panel.StorageDialog;

import java.io.File;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The editor's panels as a user works through them with a finger: what they leave on the screen and in the save. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorPanelsTest {

    @After
    public void finish() {
        GalleryTestEnv.INSTANCE.finish();
    }

    /**
     * During a test, every content call to the MediaStore authority goes to FakeMediaStore, which
     * is registered fresh before each test.
     */
    @Before
    public void mediaStore() {
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    @Test
    public void burnClosesAfterApplyAndGivesTheCategoryBarBack() throws Exception {
        PhotoEditorActivity editor = open(quadrants());
        Fragment panel = tapCategory(editor, ADJUST);
        // The Adjust category's panel must be a FilterFragment, so the test fails here at once if
        // the bar's order no longer matches ADJUST.
        assertTrue(panel instanceof FilterFragment);
        EditorContentTest.tapOnScreen(panel.requireView().findViewById(EditorIds.apply_button));
        // the panel is removed once it has slid out, and the bar slides back onto the window
        GalleryTestEnv.INSTANCE.waitFor(() -> shownPanel(editor) == null);
        View bar = editor.findViewById(EditorIds.category_main_recycler_view);
        Rect shown = new Rect();
        // getGlobalVisibleRect returns false while the bar is wholly off the window. Requiring the
        // visible height to equal the full view height waits for the slide-in to finish, not just
        // to start.
        GalleryTestEnv.INSTANCE.waitFor(() -> bar.getGlobalVisibleRect(shown) && shown.height() == bar.getHeight());
        // onWindow then asserts that the bar is shown with no less than its full height visible.
        EditorScreenTest.onWindow(bar, bar.getHeight());
    }

    /**
     * These are opaque ARGB values. EditorContentTest.box and onScreen return an empty Rect when
     * no pixel near the colour is found.
     */
    static final int ORANGE = 0xFFFB8C00, BLUE = 0xFF1E88E5;

    // editor type, the Background category's place on that mode's bar
    static final Object[][] MODES = {{null, 6}, {"Free", 4}, {"Splicing", 3}};

    /** On the Background panel at the bar's place, taps the swatch at the position, then the button, and waits until the panel is gone. */
    static void swatch(PhotoEditorActivity editor, int category, int position, int button) {
        // category is an index on the current mode's bar, taken from MODES by the callers. This
        // lets one helper serve the collage, Free and Splicing editors.
        Fragment panel = tapCategory(editor, category);
        RecyclerView swatches = panel.requireView().findViewById(EditorIds.backgroundTextureList);
        // findViewHolderForAdapterPosition returns null for items that are not laid out. The
        // scroll and the settle make the swatch at position bound before it is tapped.
        swatches.scrollToPosition(position);
        EditorToolsJobsTest.settle();
        EditorContentTest.tapOnScreen(swatches.findViewHolderForAdapterPosition(position).itemView);
        // button is either backgroundApply or backgroundCancel; both must close the panel, which
        // the wait below requires.
        EditorContentTest.tapOnScreen(panel.requireView().findViewById(button));
        GalleryTestEnv.INSTANCE.waitFor(() -> shownPanel(editor) == null);
    }

    @Test
    public void backgroundSwatchAndApplyColourTheCollageFreeAndSplicingSaves() throws Exception {
        // Each row of MODES gives the editor type (null for the plain collage) and the Background
        // category's bar index. For example, {"Splicing", 3} opens the splicing editor and taps
        // bar item 3.
        for (Object[] mode : MODES) {
            PhotoEditorActivity editor = EditorJobsTest.open(EditorJobsTest.images(2), (String) mode[0]).get();
            // the fourth swatch of the assets' colours is #FB8C00
            swatch(editor, (Integer) mode[1], 3, EditorIds.backgroundApply);
            Bitmap saved = save(editor);
            // An empty box means no pixel near orange was found anywhere in the saved bitmap.
            assertFalse("no orange in the " + mode[0] + " save", EditorContentTest.box(saved, ORANGE).isEmpty());
        }
    }

    @Test
    public void backgroundCancelBringsBackTheColourThePanelOpenedWith() throws Exception {
        for (Object[] mode : MODES) {
            PhotoEditorActivity editor = EditorJobsTest.open(EditorJobsTest.images(2), (String) mode[0]).get();
            // Orange is applied first, so the panel's second opening starts from orange rather
            // than from the editor's initial background.
            swatch(editor, (Integer) mode[1], 3, EditorIds.backgroundApply);
            // the seventh swatch, #1E88E5, then Cancel
            swatch(editor, (Integer) mode[1], 6, EditorIds.backgroundCancel);
            // Orange present and blue absent, both on screen and in the save, shows that Cancel
            // restores the colour in effect when the panel opened.
            assertFalse("no orange in the " + mode[0] + " view", EditorContentTest.onScreen(editor, ORANGE).isEmpty());
            assertTrue("blue in the " + mode[0] + " view", EditorContentTest.onScreen(editor, BLUE).isEmpty());
            Bitmap saved = save(editor);
            assertFalse("no orange in the " + mode[0] + " save", EditorContentTest.box(saved, ORANGE).isEmpty());
            assertTrue("blue in the " + mode[0] + " save", EditorContentTest.box(saved, BLUE).isEmpty());
        }
    }

    @Test
    public void backgroundApplyAfterATappedSplicingPhotoKeepsTheColourAndClosesThePanel() throws Exception {
        PhotoEditorActivity editor = EditorJobsTest.open(EditorJobsTest.images(2), "Splicing").get();
        // a finger on the red photo, with the layout panel up, and the back key closes the photo's tools;
        // then orange and Apply by finger
        CollageModesTest.tapOn(editor, Color.RED);
        editor.onBackPressed();
        // On the splicing bar, Background sits at index 3, as in the Splicing row of MODES.
        swatch(editor, 3, 3, EditorIds.backgroundApply);
        assertFalse("no orange in the save", EditorContentTest.box(save(editor), ORANGE).isEmpty());
    }

    @Test
    public void aFlipOnATappedSplicingPhotosToolsMirrorsThatPhotoInTheSave() throws Exception {
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(EditorJobsTest.halves());
        uris.add(EditorJobsTest.image("green.png", Color.GREEN));
        PhotoEditorActivity editor = EditorJobsTest.open(uris, "Splicing").get();
        // a finger on the red half brings up the photo's tools; the third flips it left to right
        CollageModesTest.tapOn(editor, Color.RED);
        // The tool row is read from whatever panel the tap on the red photo brought up. Position 2
        // is its third tool, and that tool's filterLayout child takes the tap.
        RecyclerView tools = shownPanel(editor).requireView().findViewById(EditorIds.v3);
        EditorContentTest.tapOnScreen(tools.findViewHolderForAdapterPosition(2).itemView.findViewById(EditorIds.filterLayout));
        Bitmap saved = CollageModesTest.save(editor);
        // y at a quarter of the height and x at a quarter and three quarters of the width sample
        // both halves. For a 1000-wide save, x is 250 and 750; after the flip the first must be
        // blue and the second red.
        int w = saved.getWidth(), y = saved.getHeight() / 4;
        assertTrue(Integer.toHexString(saved.getPixel(w / 4, y)) + " " + Integer.toHexString(saved.getPixel(w * 3 / 4, y)),
                EditorContentTest.near(saved.getPixel(w / 4, y), Color.BLUE) && EditorContentTest.near(saved.getPixel(w * 3 / 4, y), Color.RED));
    }

    @Test
    public void backgroundTextureDrawsTheShopsPictureInTheCollageAndSplicing() throws Exception {
        EditorContentTest.freshInstall();
        // The download below comes from the server started here, so this runs before either editor
        // opens.
        EditorContentTest.startWithServer();
        // the collage's panel takes the shop's download back
        PhotoEditorActivity collage = EditorJobsTest.open(EditorJobsTest.images(2), null).get();
        // Category 6 is Background on the plain collage's bar, matching the first row of MODES.
        EditorContentTest.downloadShopBackground(collage, tapCategory(collage, 6));
        assertBackground(collage, EditorContentTest.SERVER_BACKGROUND);
        // splicing's panel lists it in its row
        PhotoEditorActivity splicing = EditorJobsTest.open(EditorJobsTest.images(2), "Splicing").get();
        RecyclerView row = tapCategory(splicing, 3).requireView().findViewById(EditorIds.backgroundColorList);
        // the plain colour, the assets' background, the download
        GalleryTestEnv.INSTANCE.waitFor(() -> row.getAdapter().getItemCount() == 3);
        // Position 2 is the download; scrolling and settling bind its view holder before the tap.
        row.scrollToPosition(2);
        EditorToolsJobsTest.settle();
        EditorContentTest.tapOnScreen(row.findViewHolderForAdapterPosition(2).itemView);
        // The second settle lets the chosen texture draw before assertBackground reads the pixels.
        EditorToolsJobsTest.settle();
        assertBackground(splicing, EditorContentTest.SERVER_BACKGROUND);
    }

    /** The colour stands beside the photos in the editor's view, and in the save's corner. */
    static void assertBackground(PhotoEditorActivity editor, int colour) {
        assertFalse("view", EditorContentTest.onScreen(editor, colour).isEmpty());
        Bitmap saved = save(editor);
        // Pixel (2, 2) lies in the save's corner, outside the photos. near() allows for the small
        // drift of saved colours.
        assertTrue(Integer.toHexString(saved.getPixel(2, 2)), EditorContentTest.near(saved.getPixel(2, 2), colour));
    }

    @Test
    public void innerMarginOpensAGapBetweenTheCollagesCells() throws Exception {
        PhotoEditorActivity editor = EditorJobsTest.open(EditorJobsTest.images(2), null).get();
        Fragment panel = tapCategory(editor, 1);
        // Category 1 on the plain collage's bar must open the border settings, or the seek bar
        // lookup below would not find its view.
        assertTrue(panel instanceof BorderSettingsFragment);
        // a finger on the inner margin's bar
        EditorContentTest.tapOnScreen(panel.requireView().findViewById(EditorIds.innerBorderSeekBar));
        Bitmap saved = save(editor);
        // across the middle: the red photo's last pixel, then the green photo's first
        int y = saved.getHeight() / 2, red = 0, green = saved.getWidth();
        for (int x = 0; x < saved.getWidth(); x++) {
            if (EditorContentTest.near(saved.getPixel(x, y), Color.RED)) red = x;
            if (EditorContentTest.near(saved.getPixel(x, y), Color.GREEN)) green = Math.min(green, x);
        }
        // More than 20 pixels counts as a margin between the cells, not just a seam between two
        // touching photos.
        assertTrue("gap " + (green - red), green - red > 20);
    }

    @Test
    public void theFolderPickerListsTheSubfoldersOfItsFolder() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick");
        new File(dir, "Alpha").mkdirs();
        new File(dir, "Beta").mkdirs();
        // Two subfolders and one plain file: the dialog must list the folders and leave out the
        // file.
        new File(dir, "note.txt").createNewFile();
        // A bare Activity hosts the dialog, which needs no editor.
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        StorageDialog dialog = new StorageDialog(activity, dir.getPath(), path -> { });
        dialog.show();
        EditorToolsJobsTest.settle();
        ListView list = dialog.findViewById(EditorIds.Q7);
        // A TreeSet sorts the names, so the assertion holds whatever order the list shows them in.
        java.util.Set<String> shown = new java.util.TreeSet<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(((TextView) list.getChildAt(i).findViewById(EditorIds.S7)).getText().toString());
        }
        assertEquals("[Alpha, Beta]", shown.toString());
    }
}
