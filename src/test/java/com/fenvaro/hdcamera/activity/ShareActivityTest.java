/*
 * Robolectric tests of the share screen and the full-screen viewer it opens. The photo test saves
 * through the beauty editor, then checks the share screen's thumbnail, its send chooser and home
 * button, and the viewer after its enter transition runs. The video tests write a placeholder clip
 * into the camera folder. viewerIntent then shows it on the share screen and taps the thumbnail,
 * and the viewer built from the resulting intent must play after its play button is tapped.
 */
package com.fenvaro.hdcamera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.transition.Transition;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.fenvaro.hdcamera.CameraTestEnv;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import app.gallery.GalleryTestEnv;
import sweet.selfie.beauty.camera.R;

/** The share screen that a saved photo or video opens, and its full-screen viewer. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    /** The window's shared-element transition runs, as the platform runs it on a device. */
    private static void runEnterTransition(SharingCameraActivity viewer) throws ReflectiveOperationException {
        // Transition's start and end are not public, so they are called by reflection, start
        // before end, with setAccessible.
        Transition transition = viewer.getWindow().getSharedElementEnterTransition();
        for (String step : new String[]{"start", "end"}) {
            Method method = Transition.class.getDeclaredMethod(step);
            method.setAccessible(true);
            method.invoke(transition);
        }
    }

    @After
    public void finish() {
        GalleryTestEnv.INSTANCE.finish();
    }

    @Test
    public void aSavedPhotoIsSharedAndViewedFullScreen() throws ReflectiveOperationException {
        Uri photo = CameraTestEnv.device();
        GalleryTestEnv.INSTANCE.startup();
        Intent beauty = new Intent(CameraTestEnv.app(), ShowAndEditorActivity.class).setData(photo);
        ShowAndEditorActivity editor = Robolectric.buildActivity(ShowAndEditorActivity.class, beauty).setup().get();
        editor.findViewById(R.id.showEditorConfirmBtn).performClick();
        Intent saved = CameraTestEnv.started(editor, ShareActivity.class);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, saved).setup().get();

        ImageView thumbnail = share.findViewById(R.id.sharedThumbnail);
        // The check waits for a decoded bitmap wider than 100 pixels, not just any drawable.
        GalleryTestEnv.INSTANCE.waitFor(() -> thumbnail.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth() > 100);

        share.findViewById(R.id.sharedBtn).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream's authority is the package name plus ".fileprovider"; for package "a.b" that
        // is "a.b.fileprovider".
        assertEquals(share.getPackageName() + ".fileprovider", stream.getAuthority());

        share.findViewById(R.id.top_home).performClick();
        Intent home = shadowOf(share).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Home is opened with FLAG_ACTIVITY_CLEAR_TOP set.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        thumbnail.performClick();
        Intent full = shadowOf(share).getNextStartedActivity();
        SharingCameraActivity viewer = Robolectric.buildActivity(SharingCameraActivity.class, full).setup().get();
        // The transition runs before the checks; after it ends, shared_translation_img is GONE.
        runEnterTransition(viewer);
        SubsamplingScaleImageView image = viewer.findViewById(R.id.sharing_share);
        assertTrue(image.hasImage());
        assertTrue(image.isZoomEnabled());
        // The image can be zoomed up to six times its size.
        assertEquals(6f, image.getMaxScale(), 0f);
        assertEquals(View.GONE, viewer.findViewById(R.id.shared_translation_img).getVisibility());
    }

    /** A video the editor saved: the viewer waits behind its play button, then plays it. */
    @Test
    public void aSavedVideoPlaysInTheViewer() throws Exception {
        CameraTestEnv.device();
        File file = new File(GalleryTestEnv.INSTANCE.getCamera(), "clip.mp4");
        // 20000 zero bytes, not a real video. The shadow metadata retriever below reports it as
        // 320 by 240 for this path.
        Files.write(file.toPath(), new byte[20000]);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(file.getPath()),
                MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(file.getPath()),
                MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        Intent full = viewerIntent(file);
        // The viewer receives the clip's file path under the "file" extra.
        assertEquals(file.getPath(), full.getStringExtra("file"));

        SharingCameraActivity viewer = Robolectric.buildActivity(SharingCameraActivity.class, full).setup().get();
        VideoView player = viewer.findViewById(R.id.playView);
        // The player stays hidden until the play button is tapped; the tap shows and starts it and
        // hides the button.
        assertEquals(View.GONE, player.getVisibility());
        viewer.findViewById(R.id.camera_play).performClick();
        assertEquals(View.VISIBLE, player.getVisibility());
        assertTrue(player.isPlaying());
        assertEquals(View.GONE, viewer.findViewById(R.id.camera_play).getVisibility());
    }

    /** A video whose size can't be read opens in the viewer all the same and plays. */
    @Test
    public void aVideoOfUnknownSizeStillPlaysInTheViewer() throws Exception {
        CameraTestEnv.device();
        File file = new File(GalleryTestEnv.INSTANCE.getCamera(), "clip.mp4");
        // No metadata is registered here, so no width or height can be read for this file.
        Files.write(file.toPath(), new byte[20000]);
        Intent full = viewerIntent(file);

        SharingCameraActivity viewer = Robolectric.buildActivity(SharingCameraActivity.class, full).setup().get();
        viewer.findViewById(R.id.camera_play).performClick();
        assertTrue(((VideoView) viewer.findViewById(R.id.playView)).isPlaying());
    }

    /** The saved video handed to the share screen as the editor's save hands it on; a tap on its thumbnail asks for the viewer. */
    private static Intent viewerIntent(File file) {
        // Adds the file to the gallery with time GalleryTestEnv.T0, and the Uri it returns becomes
        // the share screen's data.
        Uri video = GalleryTestEnv.INSTANCE.add(file, GalleryTestEnv.T0);
        Intent saved = new Intent(CameraTestEnv.app(), ShareActivity.class).setData(video)
                .putExtra("type", 1).putExtra("height", 640).putExtra("width", 360);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, saved).setup().get();
        share.findViewById(R.id.sharedThumbnail).performClick();
        return shadowOf(share).getNextStartedActivity();
    }
}
