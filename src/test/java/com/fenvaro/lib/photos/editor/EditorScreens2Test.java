package com.fenvaro.lib.photos.editor;

import static com.fenvaro.lib.photos.editor.EditorScreenTest.onWindow;
import static com.fenvaro.lib.photos.editor.EditorToolsJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.gallery.FakeMediaStore;
import app.gallery.GalleryTestEnv;
import com.fenvaro.lib.photos.editor.activity.ZoomImageActivity;
import com.fenvaro.lib.photos.editor.panel.ImageResultFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import sweet.selfie.beauty.camera.R;

/**
 * More of the editor's screens as a user sees them: the layout lists' icons, the cut-out panel's
 * backgrounds, the border, shadow, dodge and transform controls, the layer overlay, the
 * colour picker and the zoom screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorScreens2Test {

    @After
    public void finish() {
        GalleryTestEnv.INSTANCE.finish();
    }

    @Before
    public void mediaStore() {
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    /** The window as it is drawn. */
    static Bitmap window(android.app.Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Bitmap shown = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shown));
        return shown;
    }

    /** The colour the window shows in the middle of the view. */
    static int shownAt(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return window((android.app.Activity) view.getContext()).getPixel(at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
    }

    /** A finger pressed on the bar's thumb and slid to the fraction of the bar's width. */
    static void slide(SeekBar bar, float to) {
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        int track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        float y = at[1] + bar.getHeight() / 2f;
        float x0 = at[0] + bar.getPaddingLeft() + track * bar.getProgress() / (float) bar.getMax();
        float x1 = at[0] + bar.getPaddingLeft() + track * to;
        EditorContentTest.drag(bar.getRootView(), x0, y, x1, y);
    }

    @Test
    public void theCollageAndFreeLayoutListsShowTheLayoutsIcon() throws Exception {
        // the icons of the three-photo layouts (editor_layouts/layouts_3/layout_3_1.png,
        // editor_free/layouts_3/free_3_1.png): plain purple
        int icon = 0xFFAB47BC;
        PhotoEditorActivity collage = EditorJobsTest.open(EditorJobsTest.images(3), null).get();
        RecyclerView layouts = tapCategory(collage, 0).requireView().findViewById(EditorIds.q3);
        View thumbnail = layouts.findViewHolderForAdapterPosition(0).itemView.findViewById(EditorIds.o3);
        onWindow(thumbnail, 48);
        assertEquals(Integer.toHexString(shownAt(thumbnail)), icon, shownAt(thumbnail));
        // the chosen layout's mark, an amber frame, around its icon
        int[] at = new int[2];
        thumbnail.getLocationInWindow(at);
        assertEquals(0xFFFFCA28, window(collage).getPixel(at[0] + 2, at[1] + thumbnail.getHeight() / 2));
        PhotoEditorActivity free = EditorJobsTest.open(EditorJobsTest.images(3), "Free").get();
        layouts = tapCategory(free, 0).requireView().findViewById(EditorIds.layoutList);
        thumbnail = layouts.findViewHolderForAdapterPosition(0).itemView.findViewById(EditorIds.effectThumbnail);
        onWindow(thumbnail, 48);
        assertEquals(Integer.toHexString(shownAt(thumbnail)), icon, shownAt(thumbnail));
        View mark = layouts.findViewHolderForAdapterPosition(0).itemView.findViewById(EditorIds.effectSelectedMark);
        onWindow(mark, thumbnail.getHeight());
        mark.getLocationInWindow(at);
        assertEquals(0xFFFFCA28, window(free).getPixel(at[0] + 2, at[1] + mark.getHeight() / 2));
    }

    /** The background "sand" of the assets' group "plain". */
    static final int SAND = 0xFFE6D2A0;

    @Test
    public void theCutoutPanelsBackgroundListsHaveARowAndATapPicksABackground() throws Exception {
        // a photo the background shows through
        PhotoEditorActivity editor = open(EditorJobsTest.image("clear.png", Color.TRANSPARENT));
        View panel = tapCategory(editor, CUTOUT).requireView();
        RecyclerView groups = panel.findViewById(EditorIds.cutout_color_list);
        RecyclerView backgrounds = panel.findViewById(EditorIds.cutout_mask_list);
        onWindow(groups, 96);
        onWindow(backgrounds, 96);
        int row = groups.getHeight();
        assertTrue(EditorContentTest.onScreen(editor, SAND).isEmpty());
        // the group, then its second background, each by a finger
        EditorContentTest.tapOnScreen(groups.findViewHolderForAdapterPosition(0).itemView);
        EditorContentTest.tapOnScreen(backgrounds.findViewHolderForAdapterPosition(1).itemView);
        assertFalse(EditorContentTest.onScreen(editor, SAND).isEmpty());
        // the brush (a white background) leaves the group list its row, and the picture on the window
        EditorContentTest.tapOnScreen(panel.findViewById(EditorIds.cutout_brush_toggle));
        onWindow(groups, 96);
        assertEquals(row, groups.getHeight());
        Bitmap shown = window(editor);
        assertTrue(EditorContentTest.box(shown, Color.WHITE).height() > shown.getHeight() / 4);
    }

    /** Whether the text is light, readable on the editor's dark panels. */
    static boolean light(TextView text) {
        return luma(text.getCurrentTextColor()) > 160;
    }

    @Test
    public void theImageMarginBarsTakeTheRowsWidthAndShowTheirValues() throws Exception {
        PhotoEditorActivity editor = EditorJobsTest.open(EditorJobsTest.images(3), null).get();
        View panel = tapCategory(editor, 1).requireView();
        int[][] bars = {{EditorIds.outerBorderSeekBar, EditorIds.outerBorderValue},
                {EditorIds.innerBorderSeekBar, EditorIds.innerBorderValue},
                {EditorIds.filletBorderSeekBar, EditorIds.filletBorderValue}};
        for (int[] ids : bars) {
            SeekBar bar = panel.findViewById(ids[0]);
            TextView value = panel.findViewById(ids[1]);
            onWindow(value, 1);
            assertTrue(light(value));
            // the bar spans the row; a finger slides its thumb to the end
            assertTrue(bar.getWidth() > panel.getWidth() / 2);
            slide(bar, 1f);
            assertEquals(bar.getMax(), bar.getProgress());
        }
        assertEquals("100", ((TextView) panel.findViewById(EditorIds.outerBorderValue)).getText().toString());
        assertEquals("100", ((TextView) panel.findViewById(EditorIds.filletBorderValue)).getText().toString());
        assertEquals("100", ((TextView) panel.findViewById(EditorIds.innerBorderValue)).getText().toString());
    }

    @Test
    public void theShadowBarRunsBothWaysAndItsLowEndDarkensTheCorners() throws Exception {
        int grey = 0xFF808080;
        PhotoEditorActivity editor = open(EditorJobsTest.image("grey.png", grey));
        View panel = tapCategory(editor, VIGNETTE).requireView();
        SeekBar bar = panel.findViewById(EditorIds.vignette_seek_bar);
        TextView value = panel.findViewById(EditorIds.vignette_value);
        // no vignette in the middle of the bar (0 to 200, 100 is none), one at either end
        assertEquals("0", value.getText().toString());
        assertTrue(light(value));
        slide(bar, 1f);
        assertEquals("100", value.getText().toString());
        slide(bar, 0f);
        assertEquals("-100", value.getText().toString());
        EditorContentTest.tapOnScreen(panel.findViewById(EditorIds.vignette_apply));
        Bitmap saved = save(editor);
        assertTrue(Integer.toHexString(saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2)),
                EditorContentTest.near(saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2), grey));
        assertTrue(luma(saved.getPixel(2, 2)) < luma(grey) / 2);
        assertTrue(luma(saved.getPixel(saved.getWidth() - 3, saved.getHeight() - 3)) < luma(grey) / 2);
    }

    /** The button takes a finger and shows a white word that reads on its colour; returns that colour. */
    static int wordOn(View button) {
        onWindow(button, 80);
        Rect shown = new Rect();
        button.getGlobalVisibleRect(shown);
        Bitmap window = window((android.app.Activity) button.getContext());
        int ground = window.getPixel(shown.centerX(), shown.top + 8), word = 0;
        for (int x = shown.left; x < shown.right; x++) {
            for (int y = shown.top; y < shown.bottom; y++) {
                if (window.getPixel(x, y) == Color.WHITE) word++;
            }
        }
        assertTrue("word pixels " + word, word > 100);
        assertTrue(Integer.toHexString(ground), ColorUtils.calculateContrast(Color.WHITE, ground) > 4.5);
        return ground;
    }

    @Test
    public void theShadowPanelsCancelResetAndApplyAreWordsAFingerTakes() throws Exception {
        int grey = 0xFF808080;
        PhotoEditorActivity editor = open(EditorJobsTest.image("grey.png", grey));
        View panel = tapCategory(editor, VIGNETTE).requireView();
        SeekBar bar = panel.findViewById(EditorIds.vignette_seek_bar);
        TextView value = panel.findViewById(EditorIds.vignette_value);
        View cancel = panel.findViewById(EditorIds.vignette_cancel), reset = panel.findViewById(EditorIds.vignette_reset);
        wordOn(panel.findViewById(EditorIds.vignette_apply));
        wordOn(cancel);
        // reset, disabled at no vignette, takes its colour once the bar moves, and a tap on it puts the bar back
        int off = wordOn(reset);
        slide(bar, 1f);
        assertTrue(wordOn(reset) != off);
        EditorContentTest.tapOnScreen(reset);
        assertEquals("0", value.getText().toString());
        assertEquals(off, wordOn(reset));
        // cancel closes the panel and leaves the photo without the vignette slid to
        slide(bar, 0f);
        EditorContentTest.tapOnScreen(cancel);
        assertTrue(shownPanel(editor) == null || shownPanel(editor).getView() != panel);
        Bitmap saved = save(editor);
        assertTrue(Integer.toHexString(saved.getPixel(2, 2)), EditorContentTest.near(saved.getPixel(2, 2), grey));
    }

    @Test
    public void theBackgroundPanelsApplyAndCancelAreWordsAFingerTakes() throws Exception {
        PhotoEditorActivity editor = EditorJobsTest.open(EditorJobsTest.images(3), "Free").get();
        int background = 4;
        for (int button : new int[]{EditorIds.backgroundCancel, EditorIds.backgroundApply}) {
            View panel = tapCategory(editor, background).requireView();
            wordOn(panel.findViewById(EditorIds.backgroundApply));
            wordOn(panel.findViewById(EditorIds.backgroundCancel));
            // a finger on either closes the panel
            EditorContentTest.tapOnScreen(panel.findViewById(button));
            assertTrue(shownPanel(editor) == null || shownPanel(editor).getView() != panel);
        }
    }

    @Test
    public void theDodgeButtonsTakeAFingerEach() throws Exception {
        PhotoEditorActivity editor = open(quadrants());
        Fragment panel = tapCategory(editor, WHITE_BALANCE);
        View standard = panel.requireView().findViewById(EditorIds.D5), custom = panel.requireView().findViewById(EditorIds.F5);
        for (int id : new int[]{EditorIds.D5, EditorIds.E5, EditorIds.F5, EditorIds.G5}) {
            View button = panel.requireView().findViewById(id);
            onWindow(button, 96);
            assertTrue(button.getWidth() >= 96);
        }
        // the chosen pick shows in a colour of its own
        int standardOff = shownAt(standard), customOff = shownAt(custom);
        EditorContentTest.tapOnScreen(custom);
        assertTrue(custom.isSelected() && !standard.isSelected());
        assertTrue(shownAt(custom) != customOff && shownAt(custom) != standardOff);
        EditorContentTest.tapOnScreen(standard);
        assertTrue(standard.isSelected() && !custom.isSelected());
        assertTrue(shownAt(standard) != standardOff && shownAt(custom) == customOff);
        EditorContentTest.tapOnScreen(panel.requireView().findViewById(EditorIds.G5));
        assertTrue(shownPanel(editor) != panel);
    }

    @Test
    public void theTransformPanelsAdjustAndEffectEachShowTheirOwnBars() throws Exception {
        PhotoEditorActivity editor = open(quadrants());
        View panel = tapCategory(editor, TRANSFORM).requireView();
        View straighten = panel.findViewById(R.id.strength_progress), top = panel.findViewById(R.id.first_value_progress),
                left = panel.findViewById(R.id.second_value_progress), effect = panel.findViewById(R.id.crop_effect_toggle);
        assertFalse(straighten.isShown() || top.isShown() || left.isShown());
        // Adjust: the straighten bar alone
        EditorContentTest.tapOnScreen(panel.findViewById(R.id.crop_adjust_toggle));
        onWindow(straighten, 80);
        assertFalse(top.isShown() || left.isShown());
        // Effect: the two keystone bars, in place of the straighten bar, with the photo still shown
        EditorContentTest.tapOnScreen(effect);
        onWindow(top, 80);
        onWindow(left, 80);
        assertFalse(straighten.isShown());
        EditorScreenTest.photoShown(editor);
        // Effect again puts its bars away
        EditorContentTest.tapOnScreen(effect);
        assertFalse(straighten.isShown() || top.isShown() || left.isShown());
    }

    @Test
    public void theLayerOverlaysButtonsAndNamesReadOnThePhoto() throws Exception {
        PhotoEditorActivity editor = open(quadrants());
        EditorJobsTest.flip(editor);
        // the layer list's toggle, the history's two steps and the compare: a white word each
        for (int id : new int[]{EditorIds.listToggle, EditorIds.redo, EditorIds.undo, R.id.reset_button}) {
            wordOn(editor.findViewById(id));
        }
        // each layer's name reads on its row over the photo
        RecyclerView layers = editor.findViewById(R.id.editor_rv_tool);
        Bitmap shown = window(editor);
        for (int i = 0; i < layers.getAdapter().getItemCount(); i++) {
            TextView name = layers.findViewHolderForAdapterPosition(i).itemView.findViewById(EditorIds.layer_name);
            onWindow(name, 1);
            int[] at = new int[2];
            name.getLocationInWindow(at);
            int ground = shown.getPixel(at[0] + 1, at[1] + 1);
            assertTrue(name.getText() + " " + Integer.toHexString(ground), ColorUtils.calculateContrast(name.getCurrentTextColor(), ground) > 4.5);
        }
    }

    @Test
    public void theBlurBackgroundsPickedColourShowsAndItsLabelPicksAgain() throws Exception {
        PhotoEditorActivity editor = open(quadrants());
        View panel = tapCategory(editor, BLUR_BACKGROUND).requireView();
        EditorContentTest.tapOnScreen(panel.findViewById(EditorIds.background_color));
        EditorContentTest.tapOnScreen(panel.findViewById(EditorIds.background_pick));
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // the picker as drawn: a finger on its hue bar and colour field, then its OK
        View root = picker.getContentView().getRootView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        EditorContentTest.tapOnScreen(picker.getContentView().findViewById(EditorIds.d));
        EditorContentTest.tapOnScreen(picker.getContentView().findViewById(EditorIds.c));
        EditorContentTest.tapOnScreen(picker.getContentView().findViewById(EditorIds.W5));
        assertFalse(picker.isShowing());
        // the picked colour's mark, and its label, which a finger takes to pick again
        View mark = panel.findViewById(EditorIds.background_picked_icon);
        onWindow(mark, 40);
        assertEquals(0xFFEC407A, shownAt(mark));
        View label = panel.findViewById(EditorIds.background_pick_text);
        onWindow(label, 80);
        EditorContentTest.tapOnScreen(label);
        PopupWindow again = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(again != picker && again.isShowing());
    }

    @Test
    public void theZoomScreenShowsThePictureAtTheScaleViewsSize() throws Exception {
        // Glide outlives the tests, and earlier tests' screens still show their pictures under the same MediaStore Uri
        com.bumptech.glide.Glide.tearDown();
        PhotoEditorActivity editor = open(quadrants());
        save(editor);
        Fragment result = null;
        for (Fragment f : editor.getSupportFragmentManager().getFragments()) {
            if (f instanceof ImageResultFragment) result = f;
        }
        EditorContentTest.tapOnScreen(result.requireView().findViewById(R.id.image_view));
        Intent zoom = shadowOf(editor).getNextStartedActivity();
        ZoomImageActivity screen = Robolectric.buildActivity(ZoomImageActivity.class, zoom).setup().get();
        // the transition does not end here: the preview, the shared element, shows the picture where the scale view is
        ImageView preview = screen.findViewById(EditorIds.zoomPreview);
        View scale = screen.findViewById(EditorIds.zoomScaleView);
        GalleryTestEnv.INSTANCE.waitFor(() -> preview.getDrawable() != null);
        settle();
        assertEquals("zoomImage", preview.getTransitionName());
        Rect shown = new Rect(), scaled = new Rect();
        assertTrue(preview.getGlobalVisibleRect(shown) && scale.getGlobalVisibleRect(scaled));
        assertEquals(scaled, shown);
        assertTrue(shown.height() > screen.getWindow().getDecorView().getHeight() / 2);
        // the 4:3 picture fills the width: the middles of its top-left and bottom-right quarters
        Bitmap window = window(screen);
        int w = shown.width(), y = shown.centerY();
        int topLeft = window.getPixel(shown.left + w / 4, y - w * 3 / 16), bottomRight = window.getPixel(shown.left + w * 3 / 4, y + w * 3 / 16);
        assertTrue(Integer.toHexString(topLeft) + " " + zoom.getStringExtra("savePath"), EditorContentTest.near(topLeft, TL));
        assertTrue(Integer.toHexString(bottomRight), EditorContentTest.near(bottomRight, BR));
    }
}
