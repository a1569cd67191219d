package com.fenvaro.hdcamera.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.fenvaro.hdcamera.CameraTestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import app.gallery.GalleryTestEnv;
import sweet.selfie.beauty.camera.R;

/** The photo and video editor as another app's EDIT intent opens it. */
@RunWith(RobolectricTestRunner.class)
public class ShowAndEditorActivityTest {
    private Uri photo;

    @Before
    public void setUp() {
        photo = CameraTestEnv.device();
        GalleryTestEnv.INSTANCE.startup();
    }

    private static Uri result(Activity editor) {
        GalleryTestEnv.INSTANCE.waitFor(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        return shadowOf(editor).getResultIntent().getData();
    }

    private static byte[] read(Uri uri) throws IOException {
        try (InputStream in = CameraTestEnv.app().getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void anEditedPhotoGoesBackToTheCallerAsANewPicture() {
        ShowAndEditorActivity editor = CameraTestEnv.edit(photo, "image/jpeg");
        editor.findViewById(R.id.showEditorConfirmBtn).performClick();
        Uri saved = result(editor);
        assertNotEquals(photo, saved);
        try (Cursor row = CameraTestEnv.app().getContentResolver().query(saved, null, null, null, null)) {
            assertTrue(row.moveToFirst());
        }
    }

    /** Applying to a video records it again into a pending MediaStore item that the end finishes. */
    @Test
    public void anEditedVideoIsRecordedIntoANewVideoForTheCaller() throws IOException {
        File file = new File(GalleryTestEnv.INSTANCE.getCamera(), "clip.mp4");
        byte[] clip = new byte[20000];
        clip[7] = 42;
        Files.write(file.toPath(), clip);
        Uri video = GalleryTestEnv.INSTANCE.add(file, GalleryTestEnv.T0);
        // the device plays the clip for one second
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CameraTestEnv.app(), video),
                new ShadowMediaPlayer.MediaInfo(1000, 0));

        ShowAndEditorActivity editor = CameraTestEnv.edit(video, "video/mp4");
        GalleryTestEnv.INSTANCE.waitFor(() -> editor.findViewById(R.id.beautyControlApply) != null);
        editor.findViewById(R.id.beautyControlApply).performClick();
        GalleryTestEnv.INSTANCE.waitFor(() -> editor.findViewById(R.id.showEditorConfirmBtn).isEnabled());
        Dialog generating = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(CameraTestEnv.app().getResources()
                    .getIdentifier("loadingView", "id", CameraTestEnv.app().getPackageName()));
            if (message != null && message.getText().toString().equals("Generating video")) {
                generating = dialog;
            }
        }
        assertFalse(generating.isShowing());

        editor.findViewById(R.id.showEditorConfirmBtn).performClick();
        Uri saved = result(editor);
        assertNotEquals(video, saved);
        try (Cursor row = CameraTestEnv.app().getContentResolver().query(saved,
                new String[]{MediaStore.MediaColumns.IS_PENDING}, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(0, row.getInt(0));
        }
        assertArrayEquals(clip, read(saved));
    }
}
