/*
 * Robolectric tests that tap each card or toolbar item on the home screen and check which screen
 * it starts, on a device whose camera folder holds one photo. Before each test, openHome stores
 * that photo's Uri and the home screen. started drains the started-activity queue until it finds
 * an intent naming a given class. pickThePhotoFrom answers the gallery picker with the photo. The
 * Portrait tests build the beauty editor from the captured intent, run its first two seconds,
 * clear the hints, and then check layout, contrast drawn into bitmaps, and the saved file read
 * back through the content resolver.
 */
package com.fenvaro.hdcamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.hdcamera.CameraTestEnv;
import com.fenvaro.hdcamera.SelectedEffect;
import com.fenvaro.hdcamera.effect2.EffectListFragment;
import com.fenvaro.hdcamera.effect2.EffectPanelTest;
import com.fenvaro.hdcamera.ui.HintView;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.photos.gallery.common.ui.detail.GalleryDetailActivity;
import com.fenvaro.photos.gallery.common.ui.picker.CGallerySelectActivity;

import net.fenvaro.android.xmlparser.gift.GiftWithGameActivity;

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
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import app.gallery.GalleryTestEnv;
import remote.RemoteTestEnv;
import sweet.selfie.beauty.camera.R;

/**
 * The home screen's jobs, each from a tap on its card, on a device whose camera folder holds one
 * photo.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The Robolectric application, used for content-resolver reads and string lookups.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The Uri that CameraTestEnv.device returns, set before each test; intents' data and extras
     * are compared against it.
     */
    private Uri photo;
    /**
     * Set before each test, but the sticker test replaces it with EffectPanelTest's home screen so
     * portrait() picks from that one.
     */
    private MainActivity home;

    /**
     * Runs after each test, including a failed one, so GalleryTestEnv is finished before the next
     * test sets up.
     */
    @After
    public void finish() {
        GalleryTestEnv.INSTANCE.finish();
    }

    @Before
    public void openHome() {
        // The device is set up first, and then the home screen is opened on it.
        photo = CameraTestEnv.device();
        home = CameraTestEnv.home();
    }

    /** The activity a screen started, waiting for the work it does off the main thread. */
    public static Intent started(Activity from, String screen) {
        // A one-element array, because the lambda can only capture effectively final locals; the
        // condition writes the match into it.
        Intent[] found = new Intent[1];
        GalleryTestEnv.INSTANCE.waitFor(() -> {
            Intent intent;
            // Each getNextStartedActivity call removes one intent from the queue, so intents for
            // other screens that come before the target are consumed and dropped. Once the queue
            // is empty the condition returns false and waitFor keeps waiting.
            while (found[0] == null && (intent = shadowOf(from).getNextStartedActivity()) != null) {
                // Intents with no explicit component are skipped rather than compared.
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen)) {
                    found[0] = intent;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void theLastPhotoOpensInTheGalleryViewer() {
        View thumbnail = home.findViewById(R.id.img_photo);
        // The thumbnail is tapped only after it becomes enabled.
        GalleryTestEnv.INSTANCE.waitFor(thumbnail::isEnabled);
        thumbnail.performClick();
        // The viewer's data must be exactly the Uri of the device's one photo.
        assertEquals(photo, started(home, GalleryDetailActivity.class.getName()).getData());
    }

    /** Taps a card that picks one photo in the gallery picker, and picks the photo. */
    public static void pickThePhotoFrom(MainActivity home, int card, Uri photo) {
        home.findViewById(card).performClick();
        // The card must start the picker for a result, and it must be the very next such start.
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(CGallerySelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        // Delivers the picker's reply to home as RESULT_OK, with a one-item list holding only the
        // photo. The extra takes an ArrayList, so the singleton list is copied into one.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("key-select-uris", new ArrayList<>(Collections.singletonList(photo))));
    }

    @Test
    public void editPicksAPhotoAndOpensItInTheEditor() {
        pickThePhotoFrom(home, R.id.container_edit, photo);
        Intent editor = started(home, PhotoEditorActivity.class.getName());
        // The editor receives the picked list under "extra-image-uris", equal to a list of just
        // the photo.
        assertEquals(Collections.singletonList(photo), editor.getParcelableArrayListExtra("extra-image-uris"));
    }

    /** Portrait opens the photo in the beauty editor, whose save goes to the share screen. */
    @Test
    public void portraitSavesThePhotoThroughTheBeautyEditor() {
        pickThePhotoFrom(home, R.id.container_portrait, photo);
        Intent beauty = started(home, ShowAndEditorActivity.class.getName());
        assertEquals(photo, beauty.getData());
        // Robolectric does not launch started activities, so the editor is built by hand from the
        // captured intent.
        ShowAndEditorActivity editor = Robolectric.buildActivity(ShowAndEditorActivity.class, beauty).setup().get();
        editor.findViewById(R.id.showEditorConfirmBtn).performClick();
        Uri saved = started(editor, ShareActivity.class.getName()).getData();
        // A saved Uri different from the original shows the save wrote a new item; the query below
        // checks that item has a row.
        assertTrue(!photo.equals(saved));
        try (Cursor row = app.getContentResolver().query(saved, null, null, null, null)) {
            assertTrue(row.moveToFirst());
        }
    }

    /** Portrait's screen on the photo picked from the home screen, past its first second. */
    private ActivityController<ShowAndEditorActivity> portrait() {
        pickThePhotoFrom(home, R.id.container_portrait, photo);
        // setup takes the screen through create, start and resume.
        ActivityController<ShowAndEditorActivity> screen = Robolectric.buildActivity(ShowAndEditorActivity.class,
                started(home, ShowAndEditorActivity.class.getName())).setup();
        // Advances the main looper's clock by two seconds and runs the tasks posted for that span,
        // so work the screen schedules at opening has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return screen;
    }

    /** The one-time hint on top of the screen's window, or null. */
    private static HintView hint(Activity screen) {
        // The hint is looked for as the last, topmost child of the decor view; any other view
        // there yields null.
        ViewGroup window = (ViewGroup) screen.getWindow().getDecorView();
        View top = window.getChildAt(window.getChildCount() - 1);
        return top instanceof HintView ? (HintView) top : null;
    }

    /** Past the screen's first second, Portrait's panel still offers Stickers, which opens the sticker panel. */
    @Test
    public void portraitsStickersOpenTheStickerPanelAfterTheFirstSecond() {
        ShowAndEditorActivity editor = portrait().get();
        // the one-time hints go away on a tap
        while (hint(editor) != null) {
            hint(editor).performClick();
        }
        View stickers = editor.findViewById(R.id.beautyControlSticker);
        assertTrue(stickers.isShown());
        stickers.performClick();
        View panel = editor.findViewById(R.id.showEditorBottomFragment);
        // Shown alone is not enough; the height check waits until the panel has been laid out.
        GalleryTestEnv.INSTANCE.waitFor(() -> panel.isShown() && panel.getHeight() > 0);
    }

    /** The hint's text stands right beside the button, within the window. */
    private static void assertBeside(HintView hint, View button) {
        // The hint's first child is the text that must line up with the button.
        View text = hint.getChildAt(0);
        int[] at = new int[2], of = new int[2];
        text.getLocationInWindow(at);
        button.getLocationInWindow(of);
        // The text starts at the button's right edge, with its top level with the button's top.
        // For example, a button at x=40 with width 120 puts the text at x=160. The text's right
        // edge must also stay inside the hint.
        assertEquals(of[0] + button.getWidth(), at[0]);
        assertEquals(of[1], at[1]);
        assertTrue(at[0] + text.getWidth() <= hint.getWidth());
    }

    /** On Portrait's first opening the Stickers hint, then after a tap the Edit hint, stands beside its button. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void portraitsHintsStandBesideTheirButtons() {
        ShowAndEditorActivity editor = portrait().get();
        assertBeside(hint(editor), editor.findViewById(R.id.beautyControlSticker));
        GalleryTestEnv.tapOnScreen(hint(editor));
        // Runs the main-thread work posted by the tap so the next hint is in place.
        shadowOf(Looper.getMainLooper()).idle();
        View edit = editor.findViewById(R.id.beautyControlEdit);
        assertTrue(edit.isShown());
        assertBeside(hint(editor), edit);
    }

    /** Portrait's Cancel and Save each have a size and their word reads on them; a tap on Cancel closes the screen. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void portraitsCancelAndSaveReadOnTheirButtons() {
        ShowAndEditorActivity editor = portrait().get();
        while (hint(editor) != null) {
            hint(editor).performClick();
        }
        View cancel = editor.findViewById(R.id.showEditorCancelBtn);
        for (View button : new View[]{cancel, editor.findViewById(R.id.showEditorConfirmBtn)}) {
            // At xhdpi, 96 pixels is 48dp.
            assertTrue(button.isShown() && button.getHeight() >= 96);
            Bitmap drawn = Bitmap.createBitmap(button.getWidth(), button.getHeight(), Bitmap.Config.ARGB_8888);
            button.draw(new Canvas(drawn));
            // the word against the button's colour at its corner
            double word = 0;
            for (int x = 0; x < drawn.getWidth(); x++) {
                for (int y = 0; y < drawn.getHeight(); y++) {
                    word = Math.max(word, ColorUtils.calculateContrast(drawn.getPixel(x, y), drawn.getPixel(0, 0)));
                }
            }
            // 4.5 to 1 is the WCAG minimum contrast for normal text.
            assertTrue(word > 4.5);
        }
        GalleryTestEnv.tapOnScreen(cancel);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());
    }

    /**
     * Decodes the whole image the Uri points to through the content resolver.
     */
    private Bitmap picture(Uri uri) throws Exception {
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /**
     * With a sticker chosen on Portrait, Edit opens the rendered photo in the photo editor; back
     * from it, Save saves the photo and opens the share screen.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void portraitSavesThePhotoAfterEditWithASticker() throws Exception {
        RemoteTestEnv.start();
        // Replaces the home opened in openHome, before portrait() picks from it.
        home = EffectPanelTest.home();
        ActivityController<ShowAndEditorActivity> screen = portrait();
        ShowAndEditorActivity editor = screen.get();
        while (hint(editor) != null) {
            hint(editor).performClick();
        }
        GalleryTestEnv.tapOnScreen(editor.findViewById(R.id.beautyControlSticker));
        View panel = editor.findViewById(R.id.showEditorBottomFragment);
        GalleryTestEnv.INSTANCE.waitFor(() -> panel.isShown() && panel.getHeight() > 0);
        RecyclerView hot = EffectPanelTest.page(editor, EffectListFragment.class);
        // Waits for exactly three items, both in the adapter and laid out as children, so child 0
        // exists to be tapped.
        GalleryTestEnv.INSTANCE.waitFor(() -> hot.getAdapter().getItemCount() == 3 && hot.getChildCount() == 3);
        GalleryTestEnv.tapOnScreen(hot.getChildAt(0));
        // The sticker counts as chosen once the SelectedEffect singleton holds a current effect.
        GalleryTestEnv.INSTANCE.waitFor(() -> SelectedEffect.getInstance().getCurrentEffect() != null);

        // back closes the sticker panel
        editor.onBackPressed();
        View edit = editor.findViewById(R.id.beautyControlEdit);
        // Edit is tapped only after the panel is GONE and Edit is shown with a height.
        GalleryTestEnv.INSTANCE.waitFor(() -> panel.getVisibility() == View.GONE && edit.isShown() && edit.getHeight() > 0);
        GalleryTestEnv.tapOnScreen(edit);
        Intent photoEditor = started(editor, PhotoEditorActivity.class.getName());
        // The editor receives a different Uri than the picked photo: the rendered picture, not the
        // original.
        assertNotEquals(photo, photoEditor.<Uri>getParcelableArrayListExtra("extra-image-uris").get(0));
        // the photo editor opens over the screen, and back from it the screen shows again
        screen.pause().stop().restart().resume();

        GalleryTestEnv.tapOnScreen(editor.findViewById(R.id.showEditorConfirmBtn));
        Uri saved = started(editor, ShareActivity.class.getName()).getData();
        assertNotEquals(photo, saved);
        Bitmap original = picture(photo), shared = picture(saved);
        // The shared picture keeps the original's width and height, and its pixel at (4,3).
        assertEquals(original.getWidth(), shared.getWidth());
        assertEquals(original.getHeight(), shared.getHeight());
        assertEquals(original.getPixel(4, 3), shared.getPixel(4, 3));
    }

    @Test
    public void theGiftOpensThePromotionScreen() {
        home.findViewById(R.id.homeGift).performClick();
        started(home, GiftWithGameActivity.class.getName());
    }

    /** The toolbar's dots read on the bar and open its menu, whose Settings reads on the menu. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theToolbarsMenuReadsOnItsPopup() {
        View toolbar = home.findViewById(R.id.homeToolbar);
        ArrayList<View> dots = new ArrayList<>();
        // The overflow button is found by its content description, not by an id.
        toolbar.findViewsWithText(dots, "More options", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        View more = dots.get(0);
        Bitmap drawn = Bitmap.createBitmap(more.getWidth(), more.getHeight(), Bitmap.Config.ARGB_8888);
        more.draw(new Canvas(drawn));
        // The toolbar's background must be a ColorDrawable; the dots' drawn pixels are compared
        // against its colour.
        int bar = ((ColorDrawable) toolbar.getBackground()).getColor();
        double dotsOnBar = 0;
        for (int x = 0; x < drawn.getWidth(); x++) {
            for (int y = 0; y < drawn.getHeight(); y++) {
                dotsOnBar = Math.max(dotsOnBar, ColorUtils.calculateContrast(drawn.getPixel(x, y), bar));
            }
        }
        assertTrue(dotsOnBar > 4.5);

        GalleryTestEnv.tapOnScreen(more);
        shadowOf(Looper.getMainLooper()).idle();
        // The popup is taken from the application's shadow, and its content view's root is the
        // whole menu as drawn.
        View menu = shadowOf(app).getLatestPopupWindow().getContentView().getRootView();
        ArrayList<View> settings = new ArrayList<>();
        menu.findViewsWithText(settings, app.getString(R.string.settings_title), View.FIND_VIEWS_WITH_TEXT);
        assertTrue(settings.get(0).isShown());
        drawn = Bitmap.createBitmap(menu.getWidth(), menu.getHeight(), Bitmap.Config.ARGB_8888);
        menu.draw(new Canvas(drawn));
        // the menu beside the entry's name
        int behind = drawn.getPixel(menu.getWidth() * 7 / 8, menu.getHeight() / 2);
        assertTrue(ColorUtils.calculateContrast(((TextView) settings.get(0)).getCurrentTextColor(), behind) > 4.5);
    }

    @Test
    public void theToolbarGiftOpensThePromotionScreen() {
        ArrayList<View> gift = new ArrayList<>();
        // The toolbar's Gift is found by its visible text "Gift".
        home.findViewById(R.id.homeToolbar).findViewsWithText(gift, "Gift", View.FIND_VIEWS_WITH_TEXT);
        gift.get(0).performClick();
        started(home, GiftWithGameActivity.class.getName());
    }
}
