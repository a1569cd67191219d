/*
 * Tests start from the home screen, built in openHome once the device has its storage, camera and
 * audio permissions, two camera photos one second apart, and a gallery that has read them. Each
 * test clicks through the screens; started drains the intents the shadow recorded until one names
 * the wanted class, and the next screen is built from that intent. The gallery viewer's edit must
 * send the later photo to the editor. The collage card's picker must send both photos in the order
 * they were tapped, and the editor's third category must ask the gallery picker for one photo.
 */
package com.fenvaro.hdcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.hdcamera.activity.MainActivity;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.lib.photos.editor.EditorIds;
import com.fenvaro.photos.gallery.common.ui.detail.GalleryDetailActivity;
import com.fenvaro.photos.gallery.common.ui.picker.CGallerySelectActivity;
import com.fenvaro.photos.imageprocs.ProcessingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import app.gallery.GalleryTestEnv;
import app.res.IdRes;
import sweet.selfie.beauty.camera.R;

/**
 * The camera's answers to the gallery (EditorLauncher) and to the editor and sticker shop
 * (HdCameraNavigator), each reached from the home screen the way a user gets there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HostCallbacksTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set in openHome for each test: older dated T0, newer one second later.
     */
    private Uri older, newer;
    private MainActivity home;

    @After
    public void finish() {
        GalleryTestEnv.INSTANCE.finish();
    }

    @Before
    public void openHome() {
        GalleryTestEnv.INSTANCE.device();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        File camera = GalleryTestEnv.INSTANCE.getCamera();
        // The photos are dated 1000 ms apart, so which one is newer is fixed.
        older = GalleryTestEnv.INSTANCE.add(GalleryTestEnv.INSTANCE.jpeg(new File(camera, "a.jpg"), 0, 0), GalleryTestEnv.T0);
        newer = GalleryTestEnv.INSTANCE.add(GalleryTestEnv.INSTANCE.jpeg(new File(camera, "b.jpg"), 0, 0), GalleryTestEnv.T0 + 1000);
        // the gallery has read the device's photos: its viewer loads nothing while it reads them
        GalleryTestEnv.INSTANCE.start();
        // Built after the gallery start, so the home screen finds the photos already read.
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The next activity a screen started, waiting for the work it does off the main thread. */
    private static Intent started(Activity from, Class<?> screen) {
        // A one-element array, because the lambda may only capture effectively final locals.
        Intent[] found = new Intent[1];
        GalleryTestEnv.INSTANCE.waitFor(() -> {
            Intent intent;
            // Intents for other screens are read and dropped; when none are left, the lambda
            // returns false and waitFor tries again.
            while (found[0] == null && (intent = shadowOf(from).getNextStartedActivity()) != null) {
                if (intent.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = intent;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void theGalleryViewersEditOpensThePhotoInTheEditor() {
        View thumbnail = home.findViewById(R.id.img_photo);
        // The thumbnail stays disabled until it can be opened, so clicking earlier would do
        // nothing.
        GalleryTestEnv.INSTANCE.waitFor(thumbnail::isEnabled);
        thumbnail.performClick();
        Intent detail = started(home, GalleryDetailActivity.class);
        GalleryDetailActivity viewer = Robolectric.buildActivity(GalleryDetailActivity.class, detail).setup().get();
        GalleryTestEnv.INSTANCE.waitFor(() -> viewer.findViewById(IdRes.layout_cgallery_detail_edit) != null
                && viewer.findViewById(IdRes.layout_cgallery_detail_edit).isShown());
        viewer.findViewById(IdRes.layout_cgallery_detail_edit).performClick();
        // The editor's list must hold exactly the later photo.
        assertEquals(Arrays.asList(newer), started(viewer, PhotoEditorActivity.class).getParcelableArrayListExtra("extra-image-uris"));
    }

    /** Home's collage card: the two photos picked in the collage picker, and the editor they go to. */
    private Intent collageEditor() {
        home.findViewById(R.id.container_collage).performClick();
        // Idling runs the pending transaction, so the collage dialog can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("collage_dialog");
        dialog.requireView().findViewById(R.id.layout_collage).performClick();
        CGallerySelectActivity picker = Robolectric.buildActivity(CGallerySelectActivity.class,
                started(home, CGallerySelectActivity.class)).setup().get();
        RecyclerView list = picker.findViewById(R.id.cgallery_media_list);
        // Position 1 must also be laid out, or findViewHolderForAdapterPosition returns null.
        GalleryTestEnv.INSTANCE.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2
                && list.findViewHolderForAdapterPosition(1) != null);
        // Position 1 is tapped before position 0.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        picker.findViewById(R.id.cgallery_select_multi_next).performClick();
        return started(picker, PhotoEditorActivity.class);
    }

    @Test
    public void theCollageCardsPickedPhotosOpenInTheEditor() {
        Intent editor = collageEditor();
        ArrayList<Uri> uris = editor.getParcelableArrayListExtra("extra-image-uris");
        // Only the last path segments, the MediaStore ids, are compared: older first, then newer.
        assertEquals(Arrays.asList(older.getLastPathSegment(), newer.getLastPathSegment()),
                Arrays.asList(uris.get(0).getLastPathSegment(), uris.get(1).getLastPathSegment()));
        // No editor type is passed for a collage.
        assertNull(editor.getStringExtra("key_editor_type"));
    }

    /** In a collage, the editor's "replace photo" tool asks the camera for one photo from the gallery picker. */
    @Test
    public void theEditorsPhotoPickerIsTheGalleryPicker() {
        // The service is created here and its binder is registered with the shadow, so the
        // editor's bindService connects to this instance.
        ProcessingService service = Robolectric.buildService(ProcessingService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ProcessingService.class), service.onBind(new Intent(app, ProcessingService.class)));
        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class, collageEditor()).setup().get();
        RecyclerView bar = editor.findViewById(EditorIds.category_main_recycler_view);
        // Scrolling first lays out position 2, so its view holder exists to be clicked.
        bar.scrollToPosition(2);
        GalleryTestEnv.INSTANCE.waitFor(() -> bar.findViewHolderForAdapterPosition(2) != null);
        bar.findViewHolderForAdapterPosition(2).itemView.performClick();
        // This tool starts its screen for a result, so it is read from the for-result list rather
        // than with getNextStartedActivity.
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(CGallerySelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(1, pick.requestCode);
        // The picker is limited to one photo; the default of 0 makes the assertion fail if the
        // extra is absent.
        assertEquals(1, pick.intent.getIntExtra("key-max-picked", 0));
    }
}
