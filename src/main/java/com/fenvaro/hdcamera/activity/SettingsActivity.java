/*
 * Shows the settings screen by putting a SettingsFragment in the window's content area, under a
 * title taken from a string resource.
 */
package com.fenvaro.hdcamera.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvaro.hdcamera.effect2.SettingsFragment;

import sweet.selfie.beauty.camera.R;

/**
 * Hosts the camera's settings screen.
 */
public class SettingsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings_title);
        // This runs only on a fresh start; after recreation the fragment manager restores the
        // fragment it already holds, so replacing it here would build a new one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }
}
