/*
 * Checks the storage read and write permissions before opening a gallery screen, then forwards the
 * launch intent to a screen chosen by its action and finishes. onCreate requests only the
 * permissions still missing, using request code 1, and routes at once when none are missing. The
 * result handler asks again while the system still allows a rationale, and after a permanent
 * denial it offers a dialog that opens the app's settings page. permissionRequested marks that
 * settings visit so onResume checks again on return.
 */
package com.fenvaro.lib.photos.gallery.library.activitys;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import gallery.base.core.photos.ui.library.AppUtils;
import gallery.base.core.photos.ui.library.StringIds;

import java.util.ArrayList;
import java.util.List;

public class PermissionActivity extends AppCompatActivity {
    private boolean permissionRequested;

    /**
     * Protected and overridable; requestPermissions reads it again on every check.
     */
    protected String[] getPermissions() {
        return new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionRequested = false;
        requestPermissions();
    }

    private void requestPermissions() {
        String[] permissions = getPermissions();
        List<String> requestPermissions = new ArrayList<>();
        for (String permission : permissions) {
            // For example, with read granted and write denied, only write is requested.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions.add(permission);
            }
        }
        if (requestPermissions.size() > 0) {
            String[] reqs = new String[requestPermissions.size()];
            requestPermissions.toArray(reqs);
            ActivityCompat.requestPermissions(this, reqs, 1);
        } else {
            // The grant is reported only when returning from settings; a first launch with every
            // permission already held routes without calling AppUtils.
            if (permissionRequested) {
                AppUtils.onPermissionsGranted(getApplicationContext());
            }
            openRequestedScreen();
            finish();
        }
    }

    private void openRequestedScreen() {
        // Passing 0 for both animations switches off the transition.
        overridePendingTransition(0, 0);
        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                // View and quick-view reuse the incoming intent, with its data and extras,
                // retargeted to the detail screen. The app action starts the main gallery with a
                // fresh intent, and the three select-style actions match by substring and copy the
                // extras. Any other action opens nothing, and the activity still finishes.
                if (Intent.ACTION_VIEW.equals(action) || "android.intent.action.QUICK_VIEW".equals(action)) {
                    intent.setClass(this, CGalleryDetailActivity.class);
                    startActivity(intent);
                } else if ("cgallery.intent.action.APP".equals(action)) {
                    Intent launch = new Intent(this, CGalleryActivity.class);
                    launch.setAction("cgallery.intent.action.APP");
                    startActivity(launch);
                } else if (action.contains("cgallery.intent.action.COLLAGE")
                        || action.contains("cgallery.intent.action.SELECT")
                        || action.contains("cgallery.intent.action.URI-PICK")) {
                    Intent launch = new Intent(this, CGallerySelectActivity.class);
                    launch.setAction(action);
                    launch.putExtras(intent);
                    startActivity(launch);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1) {
            List<String> showRationale = new ArrayList<>();
            List<String> disabledPermissions = new ArrayList<>();
            // Results are matched by index with the permissions array. An empty result array
            // leaves both lists empty and takes the granted branch.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                        showRationale.add(permissions[i]);
                    } else {
                        disabledPermissions.add(permissions[i]);
                    }
                }
            }
            // Permanent denials outrank the ones that can still show a rationale, so the settings
            // dialog wins when both occur.
            if (disabledPermissions.size() > 0) {
                showPermissionDialog();
            } else if (showRationale.size() > 0) {
                requestPermissions();
            } else {
                AppUtils.onPermissionsGranted(getApplicationContext());
                openRequestedScreen();
                finish();
            }
        }
    }

    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 2);
        // The return from settings is caught in onResume through this flag rather than by request
        // code 2.
        permissionRequested = true;
    }

    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.g(StringIds.permission_required_message);
        builder.b(false);
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling closes the activity without opening any screen.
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

    @Override
    protected void onResume() {
        super.onResume();
        if (permissionRequested) {
            // requestPermissions reads the flag before it is cleared, so a grant made in settings
            // is reported through AppUtils.
            requestPermissions();
            permissionRequested = false;
        }
    }
}
