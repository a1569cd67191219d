package com.fenvaro.lib.photos.editor;

import static com.fenvaro.lib.photos.editor.EditorToolsJobsTest.ENHANCE;
import static com.fenvaro.lib.photos.editor.EditorToolsJobsTest.EFFECT;
import static com.fenvaro.lib.photos.editor.EditorToolsJobsTest.FOCUS;
import static com.fenvaro.lib.photos.editor.EditorToolsJobsTest.SKIN;
import static com.fenvaro.lib.photos.editor.EditorToolsJobsTest.TL;
import static com.fenvaro.lib.photos.editor.EditorToolsJobsTest.WHITE_BALANCE;
import static com.fenvaro.lib.photos.editor.EditorToolsJobsTest.luma;
import static com.fenvaro.lib.photos.editor.EditorToolsJobsTest.open;
import static com.fenvaro.lib.photos.editor.EditorToolsJobsTest.picture;
import static com.fenvaro.lib.photos.editor.EditorToolsJobsTest.quadrants;
import static com.fenvaro.lib.photos.editor.EditorToolsJobsTest.save;
import static com.fenvaro.lib.photos.editor.EditorToolsJobsTest.settle;
import static com.fenvaro.lib.photos.editor.EditorToolsJobsTest.tap;
import static com.fenvaro.lib.photos.editor.EditorToolsJobsTest.tapCategory;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.gallery.FakeMediaStore;
import com.fenvaro.lib.photos.editor.panel.FilterAdjustFragment;
import com.fenvaro.photos.imagefilters.ImageFilter;
import com.fenvaro.photos.imagefilters.ImageFilterRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import app.gallery.GalleryTestEnv;

/**
 * The editor panels whose filters run in the native library image-procs, opened from the category
 * bar as a user does, and what they do to the saved picture.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NativeFilterPanelsTest {

    @After
    public void finish() {
        GalleryTestEnv.INSTANCE.finish();
    }

    @Before
    public void mediaStore() {
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    /** Spread of the colour channels of a pixel: 0 for grey. */
    static int spread(int c) {
        int max = Math.max(Color.red(c), Math.max(Color.green(c), Color.blue(c)));
        return max - Math.min(Color.red(c), Math.min(Color.green(c), Color.blue(c)));
    }

    /** Settles until the editor shows another picture than before (a filter's result), for a while at most. */
    static void settleUntilShown(PhotoEditorActivity editor, Bitmap before) {
        for (int i = 0; i < 20 && picture(editor) == before; i++) {
            settle();
        }
    }

    static void clickRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        settle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    @Test
    public void enhancePanelTakesTheColourOut() throws Exception {
        PhotoEditorActivity editor = open(quadrants());
        blackAndWhite(editor);
        Bitmap after = save(editor);
        assertTrue(spread(after.getPixel(2, 2)) <= 2);
        assertTrue(spread(after.getPixel(2, after.getHeight() - 3)) <= 2);
    }

    /** Takes the colour out on the enhance panel, its saturation at -100, and applies it. */
    static void blackAndWhite(PhotoEditorActivity editor) {
        FilterAdjustFragment panel = (FilterAdjustFragment) tapCategory(editor, ENHANCE);
        List<ImageFilter.FilterInfo> tools = ImageFilterRegistry.getPrimaryFilters();
        int saturation = -1;
        for (int i = 0; i < tools.size(); i++) {
            if ("SATURATED".equals(tools.get(i).getKey())) saturation = i;
        }
        clickRow(panel.requireView().findViewById(EditorIds.adjust_list), saturation);
        SeekBar bar = panel.requireView().findViewById(EditorIds.adjust_seek_bar);
        // the user drags the bar to its start, -100
        bar.setProgress(0);
        panel.onProgressChanged(bar, 0, true);
        panel.onStopTrackingTouch(bar);
        settle();
        tap(panel, EditorIds.adjust_apply);
    }

    @Test
    public void effectPanelDrawsTheSketch() throws Exception {
        PhotoEditorActivity editor = open(quadrants());
        Fragment panel = tapCategory(editor, EFFECT);
        int art = -1;
        for (int i = 0; i < ImageFilterRegistry.secondaryIds.length; i++) {
            if (ImageFilterRegistry.secondaryIds[i] == EditorStrings.filterArt) art = i;
        }
        clickRow(panel.requireView().findViewById(EditorIds.filterList), art);
        // the art group lists the original first, then ART_1 to ART_5; ART_2 is the grey sketch
        Bitmap before = picture(editor);
        clickRow(panel.requireView().findViewById(EditorIds.filterCategoryList), 2);
        settleUntilShown(editor, before);
        tap(panel, EditorIds.filterApply);
        Bitmap after = save(editor);
        // inside a tile the picture turns to blank grey paper, lighter than the tile was
        int c = after.getPixel(30, 22);
        assertTrue(Integer.toHexString(c), spread(c) <= 2 && luma(c) > luma(TL) + 60);
    }

    @Test
    public void blurPanelBlursWhereTheBrushWent() throws Exception {
        assertBlurred(blurStroke(open(quadrants())));
    }

    @Test
    public void settingsReadAfterTheServiceConnectedLeaveTheBrushAndThePngToThePhoto() throws Exception {
        // the settings task is held until the service has connected and its message has run
        List<Runnable> held = new ArrayList<>();
        PhotoEditorActivity editor = EditorToolsJobsTest.open(launcher -> { }, held::add, quadrants());
        held.forEach(Runnable::run);
        settle();
        File saved = blurStroke(editor);
        assertBlurred(saved);
        assertTrue(saved.getName(), saved.getName().endsWith(".png"));
    }

    /** Draws a blur brush stroke along the middle of the photo and saves it. */
    static File blurStroke(PhotoEditorActivity editor) {
        Fragment panel = tapCategory(editor, FOCUS);
        tap(panel, R.id.iv_blur_option);
        SeekBar strength = panel.requireView().findViewById(R.id.sb_blur_strength);
        strength.setProgress(strength.getMax());
        ((SeekBar.OnSeekBarChangeListener) panel).onStopTrackingTouch(strength);
        settle();
        // a stroke along the middle, across the line between the top and bottom tiles
        CutoutPanelTest.drag(editor.findViewById(sweet.selfie.beauty.camera.R.id.ev_preview),
                new float[]{0.2f, 0.5f}, new float[]{0.8f, 0.5f});
        tap(panel, R.id.iv_hold);
        settle();
        return EditorToolsJobsTest.saveFile(editor);
    }

    static void assertBlurred(File saved) {
        Bitmap after = BitmapFactory.decodeFile(saved.getPath());
        // the tiles run into each other under the stroke (the top tile's red fades toward the blue
        // tile below, more than a JPEG's noise would), far from it they are as they were
        int under = after.getPixel(after.getWidth() / 4, after.getHeight() / 2 - after.getHeight() / 50);
        assertTrue(Integer.toHexString(under), Color.red(under) < Color.red(TL) - 20);
        assertEquals(TL, after.getPixel(5, 5));
    }

    /** Skin of two close tones, changing from pixel to pixel. */
    static Uri skin() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "skin.png");
        Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 120; x++) {
            for (int y = 0; y < 90; y++) {
                bitmap.setPixel(x, y, (x + y) % 2 == 0 ? 0xFFA07060 : 0xFF906050);
            }
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void skinPanelWhitensAndSmooths() throws Exception {
        PhotoEditorActivity editor = open(skin());
        Fragment panel = tapCategory(editor, SKIN);
        SeekBar white = panel.requireView().findViewById(EditorIds.skin_white_seekbar);
        Bitmap before = picture(editor);
        white.setProgress(white.getMax());
        settleUntilShown(editor, before);
        // the smoothing tab smooths the whole picture
        before = picture(editor);
        tap(panel, EditorIds.skin_blur_switch);
        settleUntilShown(editor, before);
        tap(panel, EditorIds.skin_apply);
        // the edit joins the history a second after its last preview
        settle();
        Bitmap after = save(editor);
        int a = after.getPixel(60, 45), b = after.getPixel(61, 45);
        // whiter: the skin's brightest channel rises above both tones
        assertTrue(Integer.toHexString(a), Color.red(a) > 0xA0 + 5);
        assertTrue(Integer.toHexString(a) + " " + Integer.toHexString(b), Math.abs(Color.red(a) - Color.red(b)) < 8);
    }

    @Test
    public void skinPanelsRosyBarReddensTheMidTones() throws Exception {
        PhotoEditorActivity editor = open(EditorJobsTest.image("grey.png", 0xFF808080));
        Fragment panel = tapCategory(editor, SKIN);
        SeekBar rosy = panel.requireView().findViewById(EditorIds.skin_rosy_seekbar);
        Bitmap before = picture(editor);
        rosy.setProgress(rosy.getMax());
        settleUntilShown(editor, before);
        tap(panel, EditorIds.skin_apply);
        settle();
        int c = save(editor).getPixel(60, 45);
        assertTrue(Integer.toHexString(c), Color.red(c) > 0x80 + 15 && Math.abs(Color.green(c) - 0x80) <= 1);
    }

    @Test
    public void whiteBalancePanelTurnsTheCastGrey() throws Exception {
        PhotoEditorActivity editor = open(EditorJobsTest.image("cast.png", Color.rgb(90, 110, 170)));
        Fragment panel = tapCategory(editor, WHITE_BALANCE);
        // the standard white balance, then confirm
        tap(panel, EditorIds.D5);
        tap(panel, EditorIds.G5);
        Bitmap after = save(editor);
        assertTrue(Integer.toHexString(after.getPixel(60, 45)), spread(after.getPixel(60, 45)) <= 3);
    }
}
