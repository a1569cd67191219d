/*
 * Robolectric test that opens settings from the home toolbar's menu, changes the photo size and
 * the camera mode, and checks the stored values. It then checks that a freshly built settings
 * screen shows the new size, and that a new home screen starts FUCameraActivity. settings builds
 * the settings activity from the captured intent and returns the fragment in android.R.id.content.
 */
package com.fenvaro.hdcamera.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.ListPreference;
import androidx.preference.SwitchPreferenceCompat;

import com.fenvaro.hdcamera.CameraPreferences;
import com.fenvaro.hdcamera.CameraTestEnv;
import com.fenvaro.hdcamera.effect2.SettingsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sweet.selfie.beauty.camera.R;
import app.gallery.GalleryTestEnv;

/** The settings that the home screen's menu opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Each call builds a new SettingsActivity, so its summaries are read again from what was
     * stored.
     */
    private static SettingsFragment settings(Intent open) {
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        return (SettingsFragment) screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @After
    public void finish() {
        GalleryTestEnv.INSTANCE.finish();
    }

    @Test
    public void aChangedSettingIsKeptAndReadWhereTheAppReadsIt() {
        CameraTestEnv.device();
        MainActivity home = CameraTestEnv.home();
        Toolbar toolbar = home.findViewById(R.id.homeToolbar);
        // Runs the Settings menu item as if it were tapped, without opening the overflow popup.
        toolbar.getMenu().performIdentifierAction(R.id.ml_menu_settings, 0);
        Intent open = CameraTestEnv.started(home, SettingsActivity.class);
        SettingsFragment fragment = settings(open);

        // the user picks "Large" in the photo size's list, as its dialog hands the choice on
        ListPreference size = fragment.findPreference("Photosize");
        assertEquals("Medium", size.getSummary());
        // Mirrors the list dialog: the value is stored only if the preference's change listener
        // accepts "3".
        if (size.callChangeListener("3")) {
            size.setValue("3");
        }
        CameraPreferences prefs = CameraPreferences.getInstance(home);
        assertEquals("3", prefs.getString("Photosize", null));
        // The same choice is also stored as the int 3 under "pref_video_ouration".
        assertEquals(3, prefs.getInt("pref_video_ouration", 0));
        SwitchPreferenceCompat cameraMode = fragment.findPreference("pref_camera_mode");
        cameraMode.performClick();

        // A new settings screen shows "Large", so the choice was kept and read back, not only held
        // by the first fragment.
        assertEquals("Large", settings(open).findPreference("Photosize").getSummary());
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        // After the camera-mode switch, a newly opened home screen starts FUCameraActivity.
        CameraTestEnv.started(next, FUCameraActivity.class);
    }
}
