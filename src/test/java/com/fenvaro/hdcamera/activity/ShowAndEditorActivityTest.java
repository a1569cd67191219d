/*
 * Robolectric tests open ShowAndEditorActivity through CameraTestEnv.edit with a content Uri and a
 * MIME type, click its buttons, and check what it returns in its result intent. Each test runs
 * between GalleryTestEnv's startup and finish. The video tests first use editVideo to write a clip
 * into the camera folder, register it, and give ShadowMediaPlayer its duration. They then click
 * Apply, which records the clip again, and treat the confirm button turning enabled as the end of
 * that recording. The helpers read the outcome from the finishing activity, from its shown dialogs
 * and from the MediaStore.
 */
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

import org.junit.After;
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
    /**
     * photo is set before every test, but video is set only by editVideo, so only tests that call
     * it may compare against video.
     */
    private Uri photo, video;

    @After
    public void finish() {
        GalleryTestEnv.INSTANCE.finish();
    }

    @Before
    public void setUp() {
        photo = CameraTestEnv.device();
        GalleryTestEnv.INSTANCE.startup();
    }

    private static Uri result(Activity editor) {
        // waitFor polls until the editor has called finish, so the result is read only after the
        // editor has set it. Asserting RESULT_OK first makes a cancelled edit fail here, before
        // the data Uri is taken.
        GalleryTestEnv.INSTANCE.waitFor(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        return shadowOf(editor).getResultIntent().getData();
    }

    /** The text of the dialog builders' view of that name. */
    private static String text(Dialog dialog, String view) {
        // getIdentifier looks the id up by name in the app's package at run time. When the dialog
        // has no such view, this returns null instead of throwing, so callers can probe any shown
        // dialog.
        TextView text = dialog.findViewById(CameraTestEnv.app().getResources()
                .getIdentifier(view, "id", CameraTestEnv.app().getPackageName()));
        return text == null ? null : text.getText().toString();
    }

    /** The dialog shown while the recording is finished. */
    private static Dialog generatingDialog() {
        // getShownDialogs also keeps dialogs that were already dismissed, so a closed generating
        // dialog is still found, which lets callers assert that it no longer shows.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if ("Generating video".equals(text(dialog, "loadingView"))) {
                return dialog;
            }
        }
        throw new AssertionError("no generating dialog");
    }

    private static byte[] read(Uri uri) throws IOException {
        // try-with-resources closes the stream even if readAllBytes fails, and readAllBytes reads
        // to the end of the stream.
        try (InputStream in = CameraTestEnv.app().getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void anEditedPhotoGoesBackToTheCallerAsANewPicture() {
        // No edit is made: the confirm button alone must still save a copy.
        ShowAndEditorActivity editor = CameraTestEnv.edit(photo, "image/jpeg");
        editor.findViewById(R.id.showEditorConfirmBtn).performClick();
        Uri saved = result(editor);
        assertNotEquals(photo, saved);
        // A null projection just checks that the resolver holds a row for the new Uri; moveToFirst
        // is false if it holds none.
        try (Cursor row = CameraTestEnv.app().getContentResolver().query(saved, null, null, null, null)) {
            assertTrue(row.moveToFirst());
        }
    }

    /** A one-second clip in the camera folder, as another app hands it to the editor. */
    private ShowAndEditorActivity editVideo(byte[] clip) throws IOException {
        // The file has to exist on disk before add registers it in the gallery with the timestamp
        // T0.
        File file = new File(GalleryTestEnv.INSTANCE.getCamera(), "clip.mp4");
        Files.write(file.toPath(), clip);
        video = GalleryTestEnv.INSTANCE.add(file, GalleryTestEnv.T0);
        // ShadowMediaPlayer needs media info for the data source before a player on it can
        // prepare. MediaInfo(1000, 0) means a 1000 ms duration with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CameraTestEnv.app(), video),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShowAndEditorActivity editor = CameraTestEnv.edit(video, "video/mp4");
        // The Apply control appears only once the editor has loaded the video, so clicking it
        // earlier would fail on a null view.
        GalleryTestEnv.INSTANCE.waitFor(() -> editor.findViewById(R.id.beautyControlApply) != null);
        return editor;
    }

    private static int videos() {
        // This counts every row the resolver returns for external videos. The failure test reads 2
        // here while the pending item sits beside the clip.
        try (Cursor rows = CameraTestEnv.app().getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            return rows.getCount();
        }
    }

    /** Applying to a video records it again into a pending MediaStore item that the end finishes. */
    @Test
    public void anEditedVideoIsRecordedIntoANewVideoForTheCaller() throws IOException {
        // One nonzero byte, at index 7, lets the final byte comparison tell the clip apart from a
        // zero-filled file of the same length.
        byte[] clip = new byte[20000];
        clip[7] = 42;
        ShowAndEditorActivity editor = editVideo(clip);
        editor.findViewById(R.id.beautyControlApply).performClick();
        // The wait ends when recording does; by then the generating dialog must already be closed.
        GalleryTestEnv.INSTANCE.waitFor(() -> editor.findViewById(R.id.showEditorConfirmBtn).isEnabled());
        assertFalse(generatingDialog().isShowing());

        editor.findViewById(R.id.showEditorConfirmBtn).performClick();
        Uri saved = result(editor);
        // IS_PENDING 0 shows that confirming published the pending item, not just returned it.
        assertNotEquals(video, saved);
        try (Cursor row = CameraTestEnv.app().getContentResolver().query(saved,
                new String[]{MediaStore.MediaColumns.IS_PENDING}, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(0, row.getInt(0));
        }
        assertArrayEquals(clip, read(saved));
    }

    /** A recording that fails closes the generating dialog for the encoder error; cancelling drops its pending item. */
    @Test
    public void aFailedRecordingShowsTheEncoderErrorAndCancelDropsItsItem() throws IOException {
        // The content does not matter here, because the file is deleted before it is recorded.
        ShowAndEditorActivity editor = editVideo(new byte[20000]);
        editor.findViewById(R.id.beautyControlApply).performClick();
        // Right after Apply, two video rows exist: the clip and the new pending item.
        assertEquals(2, videos());
        // the clip goes away while it is recorded again
        new File(GalleryTestEnv.INSTANCE.getCamera(), "clip.mp4").delete();
        // The confirm button turns enabled on failure too, so the same wait marks the end of the
        // recording.
        GalleryTestEnv.INSTANCE.waitFor(() -> editor.findViewById(R.id.showEditorConfirmBtn).isEnabled());
        assertEquals("encoder Error", text(ShadowDialog.getLatestDialog(), "titleView"));
        assertFalse(generatingDialog().isShowing());
        editor.findViewById(R.id.showEditorCancelBtn).performClick();
        // Removing the pending item can lag the click, so the test polls until only the clip is
        // left.
        GalleryTestEnv.INSTANCE.waitFor(() -> videos() == 1);
    }
}
