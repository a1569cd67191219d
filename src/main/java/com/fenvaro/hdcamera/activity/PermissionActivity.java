/*
 * Holds the app at a permission check for storage, camera and microphone before it starts
 * MainActivity. onCreate runs requestMissingPermissions, which either asks for whatever is not yet
 * granted or opens MainActivity and finishes. The system's answer arrives in
 * onRequestPermissionsResult, which asks again, opens MainActivity, or shows a dialog that leads
 * to the app's settings page. returnedFromSettings connects openAppSettings to onResume, which
 * runs the check again when the user comes back.
 */
package com.fenvaro.hdcamera.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import lib.common.media.camera.core.setup.PermissionHelper;
import sweet.selfie.beauty.camera.R;

/**
 * 权限请求类
 */
public class PermissionActivity extends AppCompatActivity {

    /**
     * Set once the settings page has been started. Reset in onCreate and right after the check in
     * onResume.
     */
    private boolean returnedFromSettings;

    /** True while requestPermissions runs; a request still open refuses a new one from inside it. */
    private boolean requesting;

    /**
     * Asks only for the permissions from getPermissions that are not granted, under request code
     * 1, which is the code onRequestPermissionsResult answers to. With all four already granted it
     * goes straight to MainActivity.
     */
    private void requestMissingPermissions() {
        String[] permissions = getPermissions();
        List<String> permissionsMissing = new ArrayList<>();
        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                permissionsMissing.add(perm);
            }
        }
        if (permissionsMissing.size() > 0) {
            String[] remaining = new String[permissionsMissing.size()];
            permissionsMissing.toArray(remaining);
            // The flag covers only the call itself. A result delivered during the call sees it
            // true, and any later result sees it false.
            requesting = true;
            ActivityCompat.requestPermissions(this, remaining, 1);
            requesting = false;
        } else {
            // PermissionHelper is told of the grant here only after a return from the settings
            // page. A launch with nothing missing skips it.
            if (returnedFromSettings) {
                PermissionHelper.onPermissionsGranted(PermissionActivity.this.getApplicationContext());
            }
            openMainActivity();
        }
    }

    // open MainActivity
    private void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction(getIntent().getAction());
        startActivity(intent);
        // Zero resources suppress the transition animation, and finish removes this screen so that
        // Back does not return to it.
        overridePendingTransition(0, 0);
        finish();
    }

    // open App Settings Activity
    private void openAppSettings() {
        Intent openSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        openSettings.setData(Uri.fromParts("package", getPackageName(), null));
        // The flag set next makes onResume repeat the check when the user returns from the
        // settings page.
        startActivityForResult(openSettings, 2);
        returnedFromSettings = true;
    }

    // permission denied dialog
    private void showPermissionDeniedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.hint_for_permission_grant);
        // The dialog cannot be dismissed, so the user must choose. Cancel closes this screen
        // without opening MainActivity, and OK opens the settings page.
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openAppSettings();
            }
        });
        builder.create().show();
    }

    /**
     * Protected so that a subclass can change the list. Every entry is checked and requested in
     * requestMissingPermissions.
     */
    protected String[] getPermissions() {
        return new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        returnedFromSettings = false;
        requestMissingPermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Each refused permission is sorted by shouldShowRequestPermissionRationale. True means it
        // may be asked again. False, as after a refusal with "don't ask again", means only the
        // settings page can grant it.
        if (requestCode == 1) {
            List<String> permissionsRequested = new ArrayList<>();
            List<String> permissionsMissing = new ArrayList<>();
            // An empty grantResults array means the request was cancelled. One refused at once
            // because an earlier request is still open (after a turn of the screen) waits for that
            // request's answer; any other leads to the permissions being checked and asked again.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                        permissionsRequested.add(permissions[i]);
                    } else {
                        permissionsMissing.add(permissions[i]);
                    }
                }
            }
            // A permission that can no longer be asked for wins over the others. With CAMERA
            // refused for good and RECORD_AUDIO merely refused, the dialog is shown and nothing is
            // asked again.
            if (permissionsMissing.size() > 0) {
                showPermissionDeniedDialog();
            } else if (grantResults.length == 0) {
                if (!requesting) {
                    requestMissingPermissions();
                }
            } else if (permissionsRequested.size() > 0) {
                requestMissingPermissions();
            } else {
                PermissionHelper.onPermissionsGranted(PermissionActivity.this.getApplicationContext());
                openMainActivity();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared right after the check, which reads it to report a grant made in settings, so
        // that a later resume, for example after the dialog closes, does not repeat it.
        if (returnedFromSettings) {
            requestMissingPermissions();
            returnedFromSettings = false;
        }
    }
}
