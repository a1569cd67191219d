/*
 * Robolectric tests of PermissionActivity, which the manifest's launch intent names, and of the
 * MainActivity it starts. Permission state is set on the shadow application before or after the
 * launcher is built. nextAppActivity drains the queue of started intents and returns the first one
 * with an explicit component, skipping the system's implicit permission request. The tests cover a
 * full grant, a fresh request, a recreation while the system asks, and a lasting denial that goes
 * through the app's settings page.
 */
package com.fenvaro.hdcamera.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.gallery.GalleryTestEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import sweet.selfie.beauty.camera.R;

/**
 * The app's start: the manifest's launcher asks for what is missing and hands over to the home
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The order matters: assertArrayEquals compares this array element by element with what the
     * launcher requested, and the same array is passed to grantPermissions and
     * onRequestPermissionsResult.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    /**
     * The application shared with every activity built here, so grants and started intents
     * recorded on its shadow are seen across them.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The next activity started inside the app, skipping the system's permission screen. */
    private Intent nextAppActivity() {
        Intent intent;
        // getNextStartedActivity removes each intent it returns, so skipped intents are consumed
        // and the loop ends with null once the queue is empty.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null) {
                return intent;
            }
        }
        return null;
    }

    @After
    public void finish() {
        GalleryTestEnv.INSTANCE.finish();
    }

    /** The app's process starts: the manifest's initializers run. */
    @Before
    public void startProcess() {
        GalleryTestEnv.INSTANCE.startup();
    }

    @Test
    public void withPermissionsTheLauncherOpensTheHomeScreenWithItsCards() {
        // Everything is granted before the launcher is built, so its first check finds nothing
        // missing.
        shadowOf(app).grantPermissions(PERMISSIONS);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(PermissionActivity.class.getName(), launch.getComponent().getClassName());
        // setup() takes the launcher through create, start and resume; with all permissions
        // granted it starts the home screen during this.
        PermissionActivity launcher = Robolectric.buildActivity(PermissionActivity.class, launch).setup().get();
        Intent home = nextAppActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        // isShown is true only if the view and every ancestor are visible and attached, so each
        // card must really be on screen.
        for (int card : new int[]{R.id.container_layout_beauty, R.id.container_layout_effects,
                R.id.container_layout_sticker, R.id.container_portrait, R.id.container_edit,
                R.id.container_collage, R.id.img_photo, R.id.homeCameraBtn, R.id.homeGift}) {
            assertTrue(main.findViewById(card).isShown());
        }
        // The feature card shows the first feature and moves on every 5 seconds.
        TextView feature = main.findViewById(R.id.text_randomView);
        assertEquals(app.getString(R.string.arMask), feature.getText().toString());
        // Advancing the main looper by 5 seconds runs the posted rotation once, which moves the
        // card from arMask to music.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(app.getString(R.string.music), feature.getText().toString());
    }

    @Test
    public void withoutPermissionsTheLauncherAsksForThem() {
        // Nothing is granted, so the launcher requests all four permissions with code 1, starts no
        // activity of the app and stays open.
        PermissionActivity launcher = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(launcher).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        assertEquals(1, request.requestCode);
        assertEquals(null, nextAppActivity());
        assertFalse(launcher.isFinishing());
    }

    /** A turn of the screen while the system asks: the new screen waits for that answer, then goes on. */
    @Test
    public void aTurnWhileAskingWaitsForTheAnswer() {
        // recreate() destroys and rebuilds the activity as a configuration change does. The new
        // instance must neither start the home screen nor finish while the answer is pending.
        ActivityController<PermissionActivity> controller = Robolectric.buildActivity(PermissionActivity.class).setup();
        controller.recreate();
        PermissionActivity launcher = controller.get();
        assertEquals(null, nextAppActivity());
        assertFalse(launcher.isFinishing());

        shadowOf(app).grantPermissions(PERMISSIONS);
        // new int[n] is all zeros, which equals PERMISSION_GRANTED, so this delivers a full grant
        // to the recreated instance.
        launcher.onRequestPermissionsResult(1, PERMISSIONS, new int[PERMISSIONS.length]);
        assertEquals(MainActivity.class.getName(), nextAppActivity().getComponent().getClassName());
    }

    /** A denial that can't be asked again leads through settings; a grant there opens the home screen. */
    @Test
    public void aDenialForGoodIsGrantedInSettings() {
        ActivityController<PermissionActivity> controller = Robolectric.buildActivity(PermissionActivity.class).setup();
        PermissionActivity launcher = controller.get();
        // Discarding the permission request started for a result leaves the settings intent as the
        // next one read below.
        shadowOf(launcher).getNextStartedActivityForResult(); // the system's permission screen
        int[] denied = new int[PERMISSIONS.length];
        // PERMISSION_DENIED for every entry makes the launcher show an AlertDialog.
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        launcher.onRequestPermissionsResult(1, PERMISSIONS, denied);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button's effect goes through the main looper, so it is idled before the
        // started intent is read.
        ShadowLooper.idleMainLooper();
        Intent settings = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        shadowOf(app).grantPermissions(PERMISSIONS);
        // Pausing and resuming stands for the return from settings; on resume the launcher checks
        // again and, now that everything is granted, starts the home screen.
        controller.pause().resume();
        assertEquals(MainActivity.class.getName(), nextAppActivity().getComponent().getClassName());
    }
}
