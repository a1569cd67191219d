/*
 * One test follows a video from the gallery viewer into SimpleVideoActivity. It writes clip.mp4
 * into the camera folder, registers it and opens GalleryDetailActivity on the returned uri. It
 * then clicks play and builds the player activity from the intent the viewer started. Inside that
 * activity it checks the loaded media item, autoplay and the title. It then checks that the speed
 * dialog sets playback speed and label, that mute drops and restores the music volume, and that
 * lock hides the speed control.
 */
package com.fenvaro.simplevideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import app.gallery.GalleryTestEnv;

import com.fenvaro.photos.gallery.common.ui.detail.GalleryDetailActivity;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SimpleVideoActivityTest {

    @After
    public void finish() {
        // Runs after the test so the environment it started does not reach later tests.
        GalleryTestEnv.INSTANCE.finish();
    }

    @Test
    public void playsAVideoOfTheViewerWithSpeedMuteAndLock() {
        GalleryTestEnv.INSTANCE.device();
        File file = new File(GalleryTestEnv.INSTANCE.getCamera(), "clip.mp4");
        // The camera folder can be absent before the first file is written, so it is created
        // first.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes 64 zero bytes. That is enough for the file to exist and be registered.
            // Nothing here checks its content.
            out.write(new byte[64]);
        } catch (IOException e) {
            // The IOException is rethrown unchecked because the test method declares no checked
            // exceptions, and it is kept as the cause.
            throw new AssertionError(e);
        }
        // add returns the uri that the viewer is opened on and that the player's item is compared
        // with.
        Uri video = GalleryTestEnv.INSTANCE.add(file, GalleryTestEnv.T0);
        GalleryTestEnv.INSTANCE.start();
        Application app = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Volume 5 gives mute a level to drop from, and unmute is later checked against that same
        // 5.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);

        // the viewer's play button hands the video to the player
        Intent open = new Intent(app, GalleryDetailActivity.class).setData(video);
        GalleryDetailActivity viewer = Robolectric.buildActivity(GalleryDetailActivity.class, open).setup().get();
        ViewPager2 pager = viewer.findViewById(R.id.detail_view_pager);
        // Play sits inside the pager's page, so the test waits until the adapter holds exactly the
        // one added video.
        GalleryTestEnv.INSTANCE.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getItemCount() == 1);
        viewer.findViewById(R.id.cgallery_detail_video_playVideo).performClick();
        // The viewer's start request is only recorded, so the test takes the intent and builds the
        // player activity itself.
        Intent intent = shadowOf(viewer).getNextStartedActivity();
        assertEquals(SimpleVideoActivity.class.getName(), intent.getComponent().getClassName());
        // Try-with-resources closes the controller at the end, even when an assertion fails.
        try (ActivityController<SimpleVideoActivity> controller = Robolectric.buildActivity(SimpleVideoActivity.class, intent).setup()) {
            StyledPlayerView playerView = controller.get().findViewById(R.id.player_view);
            Player player = playerView.getPlayer();
            // Only the last path segments are compared, so any uri form naming the same item
            // passes.
            assertEquals(video.getLastPathSegment(), player.getCurrentMediaItem().localConfiguration.uri.getLastPathSegment());
            assertTrue(player.getPlayWhenReady());
            assertEquals("clip.mp4", ((TextView) playerView.findViewById(R.id.tv_title)).getText().toString());

            playerView.findViewById(R.id.tv_speed).performClick();
            RadioGroup speeds = ShadowDialog.getLatestDialog().findViewById(R.id.speedGroup);
            // Checking the 2.0 option applies it at once, giving speed 2 and the label "2.0X".
            speeds.check(R.id.speed_2_0);
            assertEquals(2f, player.getPlaybackParameters().speed, 0f);
            assertEquals("2.0X", ((TextView) playerView.findViewById(R.id.tv_speed)).getText().toString());

            playerView.findViewById(R.id.iv_mute).performClick();
            assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
            playerView.findViewById(R.id.iv_mute).performClick();
            // The second click restores the volume of 5 set before the viewer opened.
            assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

            // When locked, the speed control is GONE and the lock icon is marked selected.
            playerView.findViewById(R.id.iv_lock).performClick();
            assertEquals(View.GONE, playerView.findViewById(R.id.tv_speed).getVisibility());
            assertTrue(playerView.findViewById(R.id.iv_lock).isSelected());
        }
    }
}
