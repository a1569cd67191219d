/*
 * Robolectric tests of the effect panel in the photo editor and in FUCameraActivity, and of
 * EffectDeleteActivity, with RemoteTestEnv's stub server started before each test. home() starts
 * MainActivity and waits until CameraPreferences hold EffectsXmlNumber 5 and EffectsXmlVersion
 * "1.0.0", the point at which the tests treat the config as loaded. openPanel builds on that: it
 * opens the editor on the device photo and clicks the sticker control until the bottom panel is
 * laid out. page finds the effect list inside a given fragment type of that panel, and title reads
 * the text of a tab's custom view. Downloads are checked by files under filesDir/effect, compared
 * with the stub server's files, and by EffectDao rows read through CameraTestEnv.query.
 */
package com.fenvaro.hdcamera.effect2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.hdcamera.CameraPreferences;
import com.fenvaro.hdcamera.CameraTestEnv;
import com.fenvaro.hdcamera.SelectedEffect;
import com.fenvaro.hdcamera.activity.EffectDeleteActivity;
import com.fenvaro.hdcamera.activity.FUCameraActivity;
import com.fenvaro.hdcamera.activity.MainActivity;
import com.fenvaro.hdcamera.activity.ShowAndEditorActivity;
import com.fenvaro.hdcamera.remote.entity.EffectBean;
import com.fenvaro.hdcamera.remote.entity.EffectDao;
import com.fenvaro.hdcamera.remote.entity.EffectDatabase;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import app.gallery.GalleryTestEnv;
import remote.RemoteTestEnv;
import sweet.selfie.beauty.camera.R;

/**
 * The effect panel of the photo editor: its tabs from the effect config that the app's start
 * loads (the bundled one and the server's), the downloads, and the downloaded effects' delete
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
public class EffectPanelTest {
    private Uri photo;
    /**
     * The root of the downloaded bundles, with one subfolder per set such as normal or ar.
     */
    private File effects;

    @After
    public void finish() {
        GalleryTestEnv.INSTANCE.finish();
    }

    @Before
    public void setUp() throws Exception {
        photo = CameraTestEnv.device();
        // The stub server has to be running before any activity loads the config from it.
        RemoteTestEnv.start();
        effects = new File(CameraTestEnv.app().getFilesDir(), "effect");
    }

    /** The app starts and loads the effect config. */
    public static MainActivity home() {
        MainActivity home = CameraTestEnv.home();
        CameraPreferences prefs = CameraPreferences.getInstance(CameraTestEnv.app());
        // Both preferences must match at once; waitFor polls until the background load has stored
        // the count and the version.
        GalleryTestEnv.INSTANCE.waitFor(() -> prefs.getInt("EffectsXmlNumber", 0) == 5
                && "1.0.0".equals(prefs.getString("EffectsXmlVersion", null)));
        return home;
    }

    /** The app starts, and the photo editor's panel is opened once the config is loaded. */
    private ShowAndEditorActivity openPanel() {
        home();
        ShowAndEditorActivity editor = CameraTestEnv.edit(photo, "image/jpeg");
        // The sticker control exists only once the editor has loaded the photo, so the test waits
        // before clicking it.
        GalleryTestEnv.INSTANCE.waitFor(() -> editor.findViewById(R.id.beautyControlSticker) != null);
        editor.findViewById(R.id.beautyControlSticker).performClick();
        View panel = editor.findViewById(R.id.showEditorBottomFragment);
        // A nonzero height means the panel has been laid out, so its pages have created views that
        // page() can search.
        GalleryTestEnv.INSTANCE.waitFor(() -> panel.getVisibility() == View.VISIBLE && panel.getHeight() > 0);
        return editor;
    }

    private static String title(TabLayout tabs, int index) {
        // Tabs use custom views. getCustomView() is null until a tab's view is set, so callers
        // wait for it before reading titles.
        return ((TextView) tabs.getTabAt(index).getCustomView().findViewById(R.id.effectTabTitle)).getText().toString();
    }

    public static RecyclerView page(ShowAndEditorActivity editor, Class<? extends Fragment> type) {
        // The panel fragment sits in the showEditorBottomFragment container and its pages are
        // child fragments. Only pages that already have a view count, and the first matching one
        // is returned.
        Fragment panel = editor.getSupportFragmentManager().findFragmentById(R.id.showEditorBottomFragment);
        for (Fragment page : panel.getChildFragmentManager().getFragments()) {
            if (type.isInstance(page) && page.getView() != null) {
                return page.getView().findViewById(R.id.fu_effect_recycler);
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    @Test
    public void theAppsStartLoadsTheBundledEffectsIntoThePanelsTabs() {
        ShowAndEditorActivity editor = openPanel();
        TabLayout tabs = editor.findViewById(R.id.stickerTab);
        // Waiting for the custom view of the last tab, index 6, ensures every title is in place
        // before any is read.
        GalleryTestEnv.INSTANCE.waitFor(() -> tabs.getTabCount() == 7 && tabs.getTabAt(6).getCustomView() != null);
        assertEquals("Normal", title(tabs, 2));
        assertEquals("AR", title(tabs, 3));
        assertEquals("Music", title(tabs, 4));
        // the hot tab, shown first, lists the hot effects of both configs
        assertEquals(1, tabs.getSelectedTabPosition());
        RecyclerView hot = page(editor, EffectListFragment.class);
        // Three items: the hot effects of the bundled config and of the server's config together.
        GalleryTestEnv.INSTANCE.waitFor(() -> hot.getAdapter().getItemCount() == 3);
        EffectDao dao = EffectDatabase.getInstance(editor).getEffectDao();
        // The DAO stores maxFaces per effect from the configs: 4 for bunny and 1 for glasses.
        assertEquals(4, (int) CameraTestEnv.query(() -> dao.getEffectByName("bunny.bundle").getMaxFaces()));
        assertEquals(1, (int) CameraTestEnv.query(() -> dao.getEffectByName("glasses.bundle").getMaxFaces()));
    }

    /** Taps a card of the home and returns the title of the tab the camera's panel opens on, once that is the given tab. */
    private static String cardsTab(MainActivity home, int card, int tab) {
        GalleryTestEnv.INSTANCE.camera();
        home.findViewById(card).performClick();
        // The card's click only records an intent. CameraTestEnv.started returns the intent that
        // started FUCameraActivity from home, and the test builds the activity from it.
        ActivityController<FUCameraActivity> camera = Robolectric.buildActivity(FUCameraActivity.class,
                CameraTestEnv.started(home, FUCameraActivity.class)).setup();
        TabLayout tabs = camera.get().findViewById(R.id.stickerTab);
        // All three conditions are polled together, because tabs, their views and the selection
        // arrive in separate steps.
        GalleryTestEnv.INSTANCE.waitFor(() -> tabs.getTabCount() == 7 && tabs.getTabAt(tab).getCustomView() != null
                && tabs.getSelectedTabPosition() == tab);
        String title = title(tabs, tab);
        // The camera activity is torn down before returning, so it is not left running.
        camera.pause().stop().destroy();
        return title;
    }

    /** The home's Stickers card opens the camera's panel on the tab of the sticker set "normal". */
    @Test
    public void theStickersCardOpensTheCameraOnTheStickerSetsTab() {
        assertEquals("Normal", cardsTab(home(), R.id.container_layout_sticker, 2));
    }

    /** The home's feature card turns to Background, which opens the camera's panel on the set "background". */
    @Test
    public void theBackgroundCardOpensTheCameraOnItsSetsTab() {
        MainActivity home = home();
        TextView card = home.findViewById(R.id.text_randomView);
        // The feature card changes its text over time; the test waits until it shows Background
        // before tapping its container.
        GalleryTestEnv.INSTANCE.waitFor(() -> "Background".equals(card.getText().toString()));
        assertEquals("Background", cardsTab(home, R.id.container_layout_randomView, 5));
    }

    /** Offline, a tap on an effect that isn't downloaded shows the network dialog and fetches nothing. */
    @Test
    public void offlineATappedEffectShowsTheNetworkDialog() {
        ShowAndEditorActivity editor = openPanel();
        RecyclerView hot = page(editor, EffectListFragment.class);
        // The adapter count and the child count are both awaited, because getChildAt(0) needs a
        // view that is already laid out.
        GalleryTestEnv.INSTANCE.waitFor(() -> hot.getAdapter().getItemCount() == 3 && hot.getChildCount() == 3);
        // A null active network makes the device appear offline to the app.
        shadowOf((ConnectivityManager) editor.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        hot.getChildAt(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(editor.getString(R.string.CheckTheNetwork),
                ((TextView) dialog.findViewById(R.id.text_dialog)).getText().toString());
        dialog.findViewById(R.id.negativeButton).performClick();
        assertFalse(dialog.isShowing());
        // Neither the final file nor its .temp file exists, so no fetch began.
        assertFalse(new File(effects, "normal/red_glasses.bundle").exists());
        assertFalse(new File(effects, "normal/red_glasses.bundle.temp").exists());
    }

    /** A tap on an effect that isn't downloaded downloads it, then the editor applies it. */
    @Test
    public void aTappedEffectIsDownloadedAndApplied() throws Exception {
        ShowAndEditorActivity editor = openPanel();
        RecyclerView hot = page(editor, EffectListFragment.class);
        GalleryTestEnv.INSTANCE.waitFor(() -> hot.getAdapter().getItemCount() == 3 && hot.getChildCount() == 3);
        hot.getChildAt(0).performClick();
        // SelectedEffect's current effect turning to red_glasses.bundle shows that the editor
        // applied it after the download.
        GalleryTestEnv.INSTANCE.waitFor(() -> SelectedEffect.getInstance().getCurrentEffect() != null
                && SelectedEffect.getInstance().getCurrentEffect().getEffectName().equals("red_glasses.bundle"));
        File file = new File(effects, "normal/red_glasses.bundle");
        // The path is relative to the test's working directory and points at the file the stub
        // server serves.
        assertArrayEquals(Files.readAllBytes(new File("stubs/remote/files/arCamera/effects/normal/red_glasses.bundle").toPath()),
                Files.readAllBytes(file.toPath()));
        assertFalse(new File(effects, "normal/red_glasses.bundle.temp").exists());
        EffectDao dao = EffectDatabase.getInstance(editor).getEffectDao();
        EffectBean stored = CameraTestEnv.query(() -> dao.getEffectByName("red_glasses.bundle"));
        assertTrue(stored.isExist());
        // The stored row is marked existing, with download state 3.
        assertEquals(3, stored.getDownloadState());
    }

    /** A tapped effect whose file an earlier download left behind is downloaded over that file. */
    @Test
    public void aTappedEffectIsDownloadedOverAFileLeftBehind() throws Exception {
        ShowAndEditorActivity editor = openPanel();
        RecyclerView hot = page(editor, EffectListFragment.class);
        GalleryTestEnv.INSTANCE.waitFor(() -> hot.getAdapter().getItemCount() == 3 && hot.getChildCount() == 3);
        File file = new File(effects, "normal/red_glasses.bundle");
        file.getParentFile().mkdirs();
        // A 3-byte stale file sits at the exact target path before the tap.
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        hot.getChildAt(0).performClick();
        EffectDao dao = EffectDatabase.getInstance(editor).getEffectDao();
        // The test polls until the download state passes 2, then asserts that it is exactly 3 and
        // that the stale bytes were replaced.
        GalleryTestEnv.INSTANCE.waitFor(() -> CameraTestEnv.query(() -> dao.getEffectByName("red_glasses.bundle").getDownloadState()) > 2);
        assertEquals(3, (int) CameraTestEnv.query(() -> dao.getEffectByName("red_glasses.bundle").getDownloadState()));
        assertArrayEquals(Files.readAllBytes(new File("stubs/remote/files/arCamera/effects/normal/red_glasses.bundle").toPath()),
                Files.readAllBytes(file.toPath()));
    }

    /** The panel downloads the bundled effects when it opens; the delete tile removes those of its type. */
    @Test
    public void theDeleteTileDeletesTheDownloadedEffectsOfThePanelsType() {
        ShowAndEditorActivity editor = openPanel();
        TabLayout tabs = editor.findViewById(R.id.stickerTab);
        GalleryTestEnv.INSTANCE.waitFor(() -> tabs.getTabCount() == 7);
        // Tab 0 holds the EffectTabFragment page of saved effects.
        tabs.getTabAt(0).select();
        RecyclerView saved = page(editor, EffectTabFragment.class);
        // the delete tile, then the four bundled effects
        GalleryTestEnv.INSTANCE.waitFor(() -> saved.getChildCount() == 5);
        saved.getChildAt(0).performClick();
        Intent delete = CameraTestEnv.started(editor, EffectDeleteActivity.class);
        // The delete screen is told this panel's type through the Type extra, 2 here.
        assertEquals(2, delete.getIntExtra("Type", 0));

        EffectDeleteActivity screen = Robolectric.buildActivity(EffectDeleteActivity.class, delete).setup().get();
        RecyclerView list = screen.findViewById(R.id.effectDeleteRecycler);
        // Only two of the four bundled effects are listed: the ar ones, which are deleted below
        // while normal/bunny.bundle stays.
        GalleryTestEnv.INSTANCE.waitFor(() -> list.getAdapter().getItemCount() == 2);
        screen.findViewById(R.id.effectDeleteSelectAll).performClick();
        screen.findViewById(R.id.effectDeleteButton).performClick();
        GalleryTestEnv.INSTANCE.waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertFalse(new File(effects, "ar/mask.bundle").exists());
        assertFalse(new File(effects, "ar/glasses.bundle").exists());
        assertTrue(new File(effects, "normal/bunny.bundle").exists());
        EffectDao dao = EffectDatabase.getInstance(screen).getEffectDao();
        // mask.bundle's row is kept but is no longer marked existing.
        assertFalse(CameraTestEnv.query(() -> dao.getEffectByName("mask.bundle").isExist()));
    }
}
