/*
 * Hosts a MultiPickerFragment for choosing several media items, passing it a new album name from
 * the key-new-album-name extra when an intent is present. onCreate registers with
 * MediaSyncManager, sets light status and navigation bar flags, and adds the fragment only on a
 * fresh launch. Back presses go to weakly held BackListeners in order and stop at the first one
 * that handles them. Storage permissions are checked again on every resume.
 */
package com.fenvaro.lib.photos.gallery.library.activitys;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenvaro.lib.cgallery.datas.sync.MediaSyncManager;

import gallery.kit.common.base.listener.BackListener;
import gallery.kit.common.base.listener.BackListenerHost;
import gallery.kit.common.ui.photos.library.ColorIds;
import gallery.kit.common.ui.photos.library.LayoutIds;
import gallery.kit.common.ui.photos.library.ViewIds;
import gallery.kit.common.ui.photos.library.fragment.MultiPickerFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CGalleryMultiPickerActivity extends AppCompatActivity implements BackListenerHost {
    private FragmentManager fragmentManager;
    /**
     * Back listeners held weakly and guarded by synchronizing on the list; cleared references are
     * skipped but never pruned.
     */
    private final List<WeakReference<BackListener>> listeners = new ArrayList<>();

    /**
     * Runs from onResume, so coming back from PermissionActivity with a permission still denied
     * opens it again.
     */
    private void checkStoragePermissions() {
        String[] permissions = getRequiredPermissions();
        List<String> denyList = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                denyList.add(permission);
            }
        }
        if (denyList.size() > 0) {
            Intent intent = new Intent(CGalleryMultiPickerActivity.this, PermissionActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Unlike the detail screen, the light status and navigation flags are always added, and the
     * status bar uses its own colour id.
     */
    private void applyWindowFlags() {
        Window window = getWindow();

        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        View decorView = getWindow().getDecorView();
        int uiOptions = decorView.getSystemUiVisibility();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                uiOptions = uiOptions | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    uiOptions = uiOptions | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                }
            }
            uiOptions = uiOptions | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }
        decorView.setSystemUiVisibility(uiOptions);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(ContextCompat.d(this, ColorIds.windowBackground));
            window.setStatusBarColor(ContextCompat.d(this, ColorIds.statusBar));
        }
    }

    @Override
    public void addBackListener(BackListener listener) {
        synchronized (listeners) {
            listeners.add(new WeakReference<>(listener));
        }
    }

    /**
     * Removes only the first entry whose referent is this listener by identity, so duplicates stay
     * registered.
     */
    @Override
    public void removeBackListener(BackListener listener) {
        synchronized (listeners) {
            int position = -1;
            int i = 0;
            int size = listeners.size();
            while (i < size) {
                WeakReference<BackListener> item = listeners.get(i);
                if (item != null && item.get() == listener) {
                    position = i;
                    break;
                }
                i++;
            }
            if (position != -1) {
                listeners.remove(position);
            }
        }
    }

    /**
     * Unlike the detail screen, the walk stops at the first listener that returns true, so later
     * listeners are not asked and the activity does not go back.
     */
    @Override
    public void onBackPressed() {
        synchronized (listeners) {
            for (WeakReference<BackListener> item : listeners) {
                BackListener listener = item.get();
                if (listener == null) {
                    continue;
                }
                if (listener.handleBack()) {
                    return;
                }
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaSyncManager.getInstance().register(c());

        setContentView(LayoutIds.activityMultiPicker);
        applyWindowFlags();
        fragmentManager = getSupportFragmentManager();

        // Only a fresh launch adds the fragment; after recreation the fragment manager restores
        // the existing one.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Intent intent = getIntent();
            String newAlbumName = null;
            MultiPickerFragment fragment;
            // Without an intent the no-argument constructor is used; with one, newInstance is
            // called even when the album name extra is null.
            if(intent!=null){
                newAlbumName = intent.getStringExtra("key-new-album-name");
                fragment = MultiPickerFragment.newInstance(newAlbumName);
            }else {
                fragment = new MultiPickerFragment();
            }
            transaction.b(ViewIds.multiPickContainer, fragment);
            transaction.k();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkStoragePermissions();
    }

    protected String[] getRequiredPermissions() {
        return new String[]{
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE"
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MediaSyncManager.getInstance().unregister(c());
    }

}
