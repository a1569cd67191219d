package com.fenvaro.hdcamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.app.Dialog;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.hdcamera.CameraTestEnv;
import com.fenvaro.hdcamera.effect2.StickerFragment;
import com.fenvaro.lib.cameracompat.AspectRatio;
import com.fenvaro.lib.cameracompat.CameraParams;
import com.fenvaro.lib.cameracompat.CameraProxy;
import com.fenvaro.lib.cameracompat.CooCamera;
import com.fenvaro.lib.cameracompat.MediaSaveViewModel;
import com.fenvaro.photos.gallery.common.ui.detail.GalleryDetailActivity;
import com.google.android.material.tabs.TabLayout;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.gallery.GalleryTestEnv;
import sweet.selfie.beauty.camera.R;

/**
 * The camera screen's jobs, each from a card of the home screen, on a device with one back camera
 * (the shadow camera manager's), one photo in its camera folder and a 9:16 screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity home;
    private Uri photo;

    @Before
    public void openHome() {
        photo = CameraTestEnv.device();
        GalleryTestEnv.INSTANCE.camera();
        GalleryTestEnv.INSTANCE.startup();
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The screens leave as the user leaves them: the camera is released and its thread ends. */
    @After
    public void close() {
        GalleryTestEnv.INSTANCE.finish();
    }

    /** Taps a card of the home screen and opens the camera it starts, once the camera is open. */
    private FUCameraActivity camera(int card) {
        home.findViewById(card).performClick();
        ActivityController<FUCameraActivity> screen = Robolectric.buildActivity(FUCameraActivity.class,
                MainActivityTest.started(home, FUCameraActivity.class.getName())).setup();
        // the shutter waits for the camera to open (the flash, which XML can't disable, is no sign)
        View shutter = screen.get().findViewById(R.id.cameraShutterBtn);
        GalleryTestEnv.INSTANCE.waitFor(shutter::isEnabled);
        return screen.get();
    }

    @Test
    public void eachCardOpensTheCameraInItsModeWithItsPanel() {
        FUCameraActivity plain = camera(R.id.homeCameraBtn);
        assertEquals(View.GONE, plain.findViewById(R.id.cameraBeautyBoxGroup).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.cameraStickerContainer).getVisibility());
        FUCameraActivity beauty = camera(R.id.container_layout_beauty);
        assertEquals(View.VISIBLE, beauty.findViewById(R.id.cameraBeautyBoxGroup).getVisibility());
        FUCameraActivity effects = camera(R.id.container_layout_effects);
        assertTrue(effects.getSupportFragmentManager().findFragmentById(R.id.cameraStickerContainer) instanceof StickerFragment);
        FUCameraActivity stickers = camera(R.id.container_layout_sticker);
        assertEquals(R.mipmap.home_ic_sticker, stickers.getSupportFragmentManager()
                .findFragmentById(R.id.cameraStickerContainer).getArguments().getInt("extra_sticker_image_id"));
    }

    /**
     * With the flash on and a 3 s countdown, the shutter takes the device's picture in the screen's
     * ratio and opens it in the preview screen.
     */
    @Test
    public void theShutterTakesAPhotoThatOpensInThePreview() {
        FUCameraActivity screen = camera(R.id.homeCameraBtn);
        screen.findViewById(R.id.flashBtn).performClick();
        screen.findViewById(R.id.countdownBtn).performClick();
        screen.findViewById(R.id.countdown3).performClick();
        screen.findViewById(R.id.cameraShutterBtn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(shadowOf(screen).getNextStartedActivity() == null);
        Intent preview = MainActivityTest.started(screen, PreviewActivity.class.getName());
        assertEquals("90", preview.getStringExtra("orientation"));
        assertTrue(preview.getLongExtra("time", 0) > 0);
        Bitmap photo = BitmapFactory.decodeFile(preview.getStringExtra("path"));
        assertNotNull(photo);
        // 16:9 like the screen; the flash lit the white bar
        assertEquals(640, photo.getWidth());
        assertEquals(360, photo.getHeight());
        assertTrue(Color.red(photo.getPixel(10, 350)) > 200);
        assertTrue(new File(preview.getStringExtra("path")).delete());
    }

    @Test
    public void videoModeStartsAndStopsTheRecorder() {
        FUCameraActivity screen = camera(R.id.homeCameraBtn);
        ViewGroup strip = screen.findViewById(R.id.cameraModeScrollView);
        ((ViewGroup) strip.getChildAt(0)).getChildAt(1).performClick();
        View shutter = screen.findViewById(R.id.cameraShutterBtn);
        shutter.performClick();
        assertTrue(screen.findViewById(R.id.videoIcon).isSelected());
        assertEquals(1, videos());
        shutter.performClick();
        assertFalse(screen.findViewById(R.id.videoIcon).isSelected());
        // Robolectric's recorder writes nothing, so the save tasks remove the empty video
        GalleryTestEnv.INSTANCE.waitFor(() -> videos() == 0);
    }

    private int videos() {
        try (Cursor rows = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            return rows.getCount();
        }
    }

    private int published() {
        try (Cursor rows = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.MediaColumns.IS_PENDING + " = 0", null, null)) {
            return rows.getCount();
        }
    }

    /** Opens the card's camera, takes a photo and opens the preview screen it starts. */
    private PreviewActivity preview(int card) {
        FUCameraActivity screen = camera(card);
        screen.findViewById(R.id.cameraShutterBtn).performClick();
        return Robolectric.buildActivity(PreviewActivity.class,
                MainActivityTest.started(screen, PreviewActivity.class.getName())).setup().get();
    }

    /** Opens the preview's mark panel, picks mark 3 (a 144x48 px placeholder of colour #8856D8) and closes the panel. */
    private static void pickMark(PreviewActivity preview) {
        preview.findViewById(R.id.watermarkImage).performClick();
        RecyclerView marks = preview.findViewById(R.id.watermarkRecycler);
        GalleryTestEnv.INSTANCE.waitFor(() -> marks.findViewHolderForAdapterPosition(3) != null);
        marks.findViewHolderForAdapterPosition(3).itemView.performClick();
        preview.findViewById(R.id.downImage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int tabTitle(TabLayout tabs, int index) {
        return ((TextView) tabs.getTabAt(index).getCustomView().findViewById(R.id.effectTabTitle)).getCurrentTextColor();
    }

    /**
     * The home toolbar's Gift and the effect panel's tab titles stand out from what is drawn
     * behind them, the selected tab's title from the others; a picked mark shows beside its delete
     * button, not under it.
     */
    @Test
    public void theToolbarTheEffectTabsAndAPickedMarkCanBeSeen() {
        View toolbar = home.findViewById(R.id.homeToolbar);
        ArrayList<View> gift = new ArrayList<>();
        toolbar.findViewsWithText(gift, "Gift", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(ColorUtils.calculateContrast(((TextView) gift.get(0)).getCurrentTextColor(),
                ((ColorDrawable) toolbar.getBackground()).getColor()) > 4.5);

        View panel = camera(R.id.container_layout_effects).findViewById(R.id.cameraStickerContainer);
        TabLayout tabs = panel.findViewById(R.id.stickerTab);
        GalleryTestEnv.INSTANCE.waitFor(() -> tabs.getTabCount() > 1 && tabs.getTabAt(tabs.getTabCount() - 1).getCustomView() != null);
        Bitmap drawn = Bitmap.createBitmap(panel.getWidth(), panel.getHeight(), Bitmap.Config.ARGB_8888);
        panel.draw(new Canvas(drawn));
        int[] at = new int[2], strip = new int[2];
        panel.getLocationInWindow(at);
        tabs.getLocationInWindow(strip);
        int behind = drawn.getPixel(strip[0] - at[0] + 1, strip[1] - at[1] + 1);
        int selected = tabTitle(tabs, tabs.getSelectedTabPosition());
        for (int i = 0; i < tabs.getTabCount(); i++) {
            assertTrue(ColorUtils.calculateContrast(tabTitle(tabs, i), behind) > 4.5);
            assertTrue(i == tabs.getSelectedTabPosition() || tabTitle(tabs, i) != selected);
        }

        PreviewActivity preview = preview(R.id.homeCameraBtn);
        pickMark(preview);
        View mark = preview.findViewById(R.id.watermarkImage);
        View delete = preview.findViewById(R.id.watermark_ic_delete);
        assertTrue(delete.isShown());
        assertFalse(new Rect(delete.getLeft(), delete.getTop(), delete.getRight(), delete.getBottom())
                .contains((mark.getLeft() + mark.getRight()) / 2, (mark.getTop() + mark.getBottom()) / 2));
    }

    /**
     * A picked watermark is drawn into the photo that sharing saves into the MediaStore; the
     * remove-watermark dialog's rewarded ad doesn't load (the ads stand-in has none).
     */
    @Test
    public void thePreviewMarksSharesAndOffersTheRewardedAd() throws Exception {
        PreviewActivity preview = preview(R.id.homeCameraBtn);
        pickMark(preview);

        preview.findViewById(R.id.watermark_ic_delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ad_dialog_layout_watch_ad).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(app.getString(R.string.fenvaro_fail_to_load), ShadowToast.getTextOfLatestToast());

        preview.findViewById(R.id.linear_photo_share).performClick();
        Intent[] chooser = new Intent[1];
        GalleryTestEnv.INSTANCE.waitFor(() -> (chooser[0] = shadowOf(preview).getNextStartedActivity()) != null);
        Uri shared = chooser[0].<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        Bitmap saved;
        try (InputStream in = app.getContentResolver().openInputStream(shared)) {
            saved = BitmapFactory.decodeStream(in);
        }
        // the middle of mark 3, which lies 5 dp from the left and 8 dp from the bottom
        int mark = saved.getPixel(10 + 72, saved.getHeight() - 16 - 24);
        assertEquals(0x88, Color.red(mark), 24);
        assertEquals(0xD8, Color.blue(mark), 24);
        // the camera's photo itself, its blue bar on the right
        assertEquals(640, saved.getWidth());
        assertEquals(360, saved.getHeight());
        assertTrue(Color.blue(saved.getPixel(620, 180)) > 60);
    }

    /** The kept photo replaces the earlier one as the home screen's last photo: shown and opened. */
    @Test
    public void theKeptPhotoShowsOnTheHomeScreen() throws InterruptedException {
        PreviewActivity preview = preview(R.id.container_layout_beauty);
        preview.findViewById(R.id.photo_confirm).performClick();
        // the main thread runs again once the save has published the photo: the test store lists
        // it while pending too, and the home screen could load it before it is written
        for (int i = 0; i < 3000 && published() < 2; i++) {
            Thread.sleep(10);
        }
        GalleryTestEnv.INSTANCE.waitFor(preview::isFinishing);
        LiveData<Uri> last = new ViewModelProvider(home).get(MediaSaveViewModel.class).getLatestUriLiveData();
        GalleryTestEnv.INSTANCE.waitFor(() -> last.getValue() != null && !photo.equals(last.getValue()));
        ImageView thumbnail = home.findViewById(R.id.img_photo);
        GalleryTestEnv.INSTANCE.waitFor(() -> thumbnail.getDrawable() != null);
        assertNotEquals(R.mipmap.icon_photo6, shadowOf(thumbnail.getDrawable()).getCreatedFromResId());
        thumbnail.performClick();
        Uri shown = MainActivityTest.started(home, GalleryDetailActivity.class.getName()).getData();
        assertNotEquals(photo, shown);
        try (Cursor row = app.getContentResolver().query(shown, new String[]{"_data", "orientation", "_size"}, null, null, null)) {
            assertTrue(row.moveToFirst());
            File photo = new File(row.getString(0));
            assertEquals(new File(GalleryTestEnv.INSTANCE.getCamera(), photo.getName()), photo);
            assertEquals(90, row.getInt(1));
            assertEquals(photo.length(), row.getLong(2));
        }
    }

    /** The more panel's grid option shows the 3x3 grid over the preview, and from the start next time. */
    @Test
    public void theGridOptionShowsTheGridLines() {
        FUCameraActivity screen = camera(R.id.homeCameraBtn);
        assertEquals(View.GONE, screen.findViewById(R.id.cameraGridLines).getVisibility());
        screen.findViewById(R.id.moreBtn).performClick();
        screen.findViewById(R.id.more_grid).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cameraGridLines).getVisibility());
        View grid = camera(R.id.container_layout_beauty).findViewById(R.id.cameraGridLines);
        assertEquals(View.VISIBLE, grid.getVisibility());
        Bitmap drawn = Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888);
        grid.draw(new Canvas(drawn));
        assertTrue(Color.alpha(drawn.getPixel(grid.getWidth() / 3, grid.getHeight() / 6)) > 0);
        assertTrue(Color.alpha(drawn.getPixel(grid.getWidth() / 6, grid.getHeight() * 2 / 3)) > 0);
        assertEquals(0, drawn.getPixel(grid.getWidth() / 6, grid.getHeight() / 6));
    }

    /** An option of the more row as drawn over the dark bar. */
    private static Bitmap drawn(View option) {
        Bitmap drawn = Bitmap.createBitmap(option.getWidth(), option.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(drawn);
        canvas.drawColor(Color.BLACK);
        option.draw(canvas);
        return drawn;
    }

    /** The more row's Grid, Touch and HD preview each look their own, off and on, and their word reads on them. */
    @Test
    public void theMoreOptionsLookTheirOwnOffAndOn() {
        FUCameraActivity screen = camera(R.id.homeCameraBtn);
        GalleryTestEnv.tapOnScreen(screen.findViewById(R.id.moreBtn));
        shadowOf(Looper.getMainLooper()).idle();
        List<Bitmap> looks = new ArrayList<>();
        for (int id : new int[]{R.id.more_grid, R.id.more_touch, R.id.more_hd_preview}) {
            View option = screen.findViewById(id);
            for (int tap = 0; tap < 2; tap++) {
                Bitmap look = drawn(option);
                for (Bitmap other : looks) {
                    assertFalse(look.sameAs(other));
                }
                looks.add(look);
                // the word against the option's colour at its top edge
                double word = 0;
                for (int x = 0; x < look.getWidth(); x++) {
                    for (int y = 0; y < look.getHeight(); y++) {
                        word = Math.max(word, ColorUtils.calculateContrast(look.getPixel(x, y), look.getPixel(look.getWidth() / 2, 1)));
                    }
                }
                assertTrue(word > 4.5);
                GalleryTestEnv.tapOnScreen(option);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    /**
     * The countdown button in each state the countdown row sets, and the flash button off and on,
     * each look their own: a white word on a colour it reads on.
     */
    @Test
    public void theCountdownAndFlashStatesEachShowTheirWord() {
        FUCameraActivity screen = camera(R.id.homeCameraBtn);
        View countdown = screen.findViewById(R.id.countdownBtn), flash = screen.findViewById(R.id.flashBtn);
        List<Bitmap> looks = new ArrayList<>();
        for (int state : new int[]{R.id.countdown3, R.id.countdown6, R.id.countdown9, R.id.countdownClose}) {
            for (View tap : new View[]{countdown, screen.findViewById(state)}) {
                GalleryTestEnv.tapOnScreen(tap);
                shadowOf(Looper.getMainLooper()).idle();
            }
            looks.add(drawn(countdown));
        }
        for (int tap = 0; tap < 2; tap++) {
            looks.add(drawn(flash));
            GalleryTestEnv.tapOnScreen(flash);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (Bitmap look : looks) {
            assertEquals(1, looks.stream().filter(look::sameAs).count());
            // the button's colour 14 dp above its middle, over its word
            assertTrue(ColorUtils.calculateContrast(Color.WHITE, look.getPixel(look.getWidth() / 2, look.getHeight() / 2 - 28)) > 4.5);
            int[] pixels = new int[look.getWidth() * look.getHeight()];
            look.getPixels(pixels, 0, look.getWidth(), 0, 0, look.getWidth(), look.getHeight());
            assertTrue(java.util.Arrays.stream(pixels).anyMatch(pixel -> pixel == Color.WHITE));
        }
    }

    /** The shutter takes the photo once the camera is open, and once it is open again after a switch. */
    @Test
    public void theShutterTakesAPhotoRightAfterTheCameraOpens() {
        FUCameraActivity screen = camera(R.id.container_layout_beauty);
        View shutter = screen.findViewById(R.id.cameraShutterBtn);
        shutter.performClick();
        MainActivityTest.started(screen, PreviewActivity.class.getName());
        screen.findViewById(R.id.cameraSwitchBtn).performClick();
        assertFalse(shutter.isEnabled());
        GalleryTestEnv.INSTANCE.waitFor(shutter::isEnabled);
        shutter.performClick();
        MainActivityTest.started(screen, PreviewActivity.class.getName());
    }

    /**
     * The photo size setting picks among the camera's sizes of the screen's ratio, from the
     * smallest (1) to the largest (3); a ratio the camera doesn't offer leaves all its sizes.
     */
    @Test
    public void thePictureSizeFollowsTheRatioAndThePhotoSizeSetting() {
        assertEquals(new Size(320, 180), pictureSize(AspectRatio.SixteenNine, 1));
        assertEquals(new Size(640, 360), pictureSize(AspectRatio.SixteenNine, 3));
        assertEquals(new Size(320, 240), pictureSize(AspectRatio.FourThree, 1));
        assertEquals(new Size(640, 360), pictureSize(AspectRatio.OneOne, 2));
    }

    private Size pictureSize(AspectRatio ratio, int size) {
        CameraProxy.Setting setting = new CameraProxy.Setting();
        setting.ratio = ratio;
        setting.size = size;
        CooCamera camera = new CooCamera(app, () -> 0);
        assertTrue(camera.open(CameraCharacteristics.LENS_FACING_BACK, setting, new SurfaceTexture(false), message -> true));
        Size picked = camera.getParameters().pictureSize;
        camera.release();
        return picked;
    }

    /** A picture turns by the sensor's rotation plus the device's; a (mirrored) front camera's by minus. */
    @Test
    public void aPictureTurnsWithTheSensorAndTheDevice() {
        assertEquals(180, new CameraParams(false, 90, null, null, null).rotation(90));
        assertEquals(180, new CameraParams(true, 270, null, null, null).rotation(90));
        assertEquals(90, new CameraParams(true, 270, null, null, null).rotation(180));
    }
}
