/*
 * Shows a single sticker group full screen. onCreate styles the system bars, reads the background
 * type and group name from the launching intent, and places that group's fragment in the show
 * container. With no group name the activity finishes at once. onDismiss from the fragment also
 * finishes it, since that fragment is its only content.
 */
package com.fenvaro.lib.photos.stickershop.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import editor.collage.lib.modules.shop.ShopColors;
import app.constants.ShopIds;
import app.constants.ShopLayouts;
import app.shop.listener.DismissListener;
import app.sticker.picker.StickerGroupFragment;

public class StickerShowActivity extends AppCompatActivity implements DismissListener {

    /**
     * Styling mode from the key-background-type extra, passed to the group fragment; 0 is the
     * default.
     */
    private int backgroundType = 0;

    /**
     * Name of the group to show, read from key-group-name. It stays null when the extra or the
     * intent is absent.
     */
    private String groupName;

    /**
     * Same bar styling as the store screen: content is drawn behind the status and navigation
     * bars, with light icons and default colors for type 0 and alternate colors otherwise. On P
     * and later it also uses short-edge cutout layout.
     */
    private void applyImmersiveWindow() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        View decorView = getWindow().getDecorView();
        int option = decorView.getSystemUiVisibility();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && backgroundType == 0) {
                option |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    option |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                }
            }
            option |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        decorView.setSystemUiVisibility(option);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(ContextCompat.getColor(this, backgroundType == 0 ? ShopColors.navigationBarDefault : ShopColors.navigationBarAlt));
            window.setStatusBarColor(ContextCompat.getColor(this, backgroundType == 0 ? ShopColors.statusBarDefault : ShopColors.statusBarAlt));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(params);
        }
    }

    @Override
    public void onDismiss() {
        // Finishes rather than popping, because the group fragment was added without a back-stack
        // entry.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ShopLayouts.showLayout);
        applyImmersiveWindow();
        Intent intent = getIntent();
        if (intent != null) {
            backgroundType = intent.getIntExtra("key-background-type", 0);
            groupName = intent.getStringExtra("key-group-name");
        }
        // A missing group name leaves nothing to show, so the activity closes instead of opening
        // empty.
        if (groupName != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            StickerGroupFragment pickerFragment = StickerGroupFragment.newInstance(backgroundType, groupName);
            transaction.add(ShopIds.showContainer, pickerFragment);
            transaction.commit();
        } else {
            finish();
        }
    }
}
