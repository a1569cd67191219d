package com.fenvaro.simplevideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SimpleVideoActivityTest {

    @Test
    public void playsTheVideoWithSpeedMuteAndLock() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        Uri video = Uri.parse("file:///sdcard/Movies/clip.mp4");
        Intent intent = new Intent(app, SimpleVideoActivity.class).setData(video).putExtra("extra_title", "clip.mp4");
        try (ActivityController<SimpleVideoActivity> controller = Robolectric.buildActivity(SimpleVideoActivity.class, intent).setup()) {
            StyledPlayerView playerView = controller.get().findViewById(R.id.player_view);
            Player player = playerView.getPlayer();
            assertEquals(video, player.getCurrentMediaItem().localConfiguration.uri);
            assertTrue(player.getPlayWhenReady());
            assertEquals("clip.mp4", ((TextView) playerView.findViewById(R.id.tv_title)).getText().toString());

            playerView.findViewById(R.id.tv_speed).performClick();
            RadioGroup speeds = ShadowDialog.getLatestDialog().findViewById(R.id.speedGroup);
            speeds.check(R.id.speed_2_0);
            assertEquals(2f, player.getPlaybackParameters().speed, 0f);
            assertEquals("2.0X", ((TextView) playerView.findViewById(R.id.tv_speed)).getText().toString());

            playerView.findViewById(R.id.iv_mute).performClick();
            assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
            playerView.findViewById(R.id.iv_mute).performClick();
            assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

            playerView.findViewById(R.id.iv_lock).performClick();
            assertEquals(View.GONE, playerView.findViewById(R.id.tv_speed).getVisibility());
            assertTrue(playerView.findViewById(R.id.iv_lock).isSelected());
        }
    }
}
