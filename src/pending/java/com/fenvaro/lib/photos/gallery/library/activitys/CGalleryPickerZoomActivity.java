/*
 * Shows one MediaItem enlarged in a PickerZoomFragment and, on back, returns the fragment's result
 * intent to the caller with RESULT_OK. The item and three selection flags come from intent extras,
 * and the activity finishes when there is no intent. The window lays out behind both system bars
 * and uses the zoom-specific bar colour ids.
 */
package com.fenvaro.lib.photos.gallery.library.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.fenvaro.lib.cgallery.datas.bean.MediaItem;

import gallery.kit.common.ui.photos.library.ColorIds;
import gallery.kit.common.ui.photos.library.LayoutIds;
import gallery.kit.common.ui.photos.library.ViewIds;
import gallery.kit.common.ui.photos.library.fragment.PickerZoomFragment;

public class CGalleryPickerZoomActivity extends FragmentActivity {
    /**
     * Created in onCreate and cleared once the result is sent, so the result is set at most once.
     */
    private PickerZoomFragment pickerFragment;

    /**
     * Unlike the other screens, no light-bar flags are touched, and on API 19 and 20 a translucent
     * status bar is always requested.
     */
    private void applyWindowFlags() {
        Window window = getWindow();

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        View decorView = getWindow().getDecorView();
        int uiOptions = decorView.getSystemUiVisibility();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            uiOptions = uiOptions | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }
        decorView.setSystemUiVisibility(uiOptions);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(ContextCompat.d(this, ColorIds.zoomNavigationBar));
            window.setStatusBarColor(ContextCompat.d(this, ColorIds.zoomStatusBar));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    public void onBackPressed() {
        if (pickerFragment != null) {
            Intent intent = pickerFragment.getResultIntent();
            // The caller always gets RESULT_OK; what was picked travels only in the fragment's
            // result intent.
            setResult(Activity.RESULT_OK, intent);
            pickerFragment = null;
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityPickerZoom);
        applyWindowFlags();

        Intent intent = getIntent();
        if (intent != null) {
            MediaItem item = intent.getParcelableExtra("args-item");
            // Defaults when the extras are missing: not picked, checkable and multi-select.
            boolean pickItem = intent.getBooleanExtra("key-item-picked", false);
            boolean canCheck = intent.getBooleanExtra("key-item_can_check", true);
            boolean singleSelect = intent.getBooleanExtra("key-item-single-select", false);
            if (item == null) {
                finish();
            }
            pickerFragment = PickerZoomFragment.newInstance(item, pickItem, canCheck, singleSelect);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.b(ViewIds.detailContainer, pickerFragment);
            transaction.k();
        } else {
            finish();
        }
    }
}
