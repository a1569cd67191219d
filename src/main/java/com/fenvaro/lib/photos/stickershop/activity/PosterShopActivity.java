/*
 * Hosts a PosterPickerFragment for a named poster group and routes every exit through it. onCreate
 * reads the background type, group name and selected path from the intent and styles the system
 * bars. It then adds a StickerStoreFragment to the shop container and calls showFragment, whose
 * replace swaps that fragment for the poster picker. Back and the close button call
 * finishWithResult with true, the DismissListener callback calls it with false, and each passes
 * selectPath.
 */
package com.fenvaro.lib.photos.stickershop.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import app.photos.lib.sticker.shop.ShopColors;
import app.constants.ShopIds;
import app.constants.ShopLayouts;
import app.shop.listener.DismissListener;
import app.sticker.picker.PosterPickerFragment;
import app.sticker.picker.StickerStoreFragment;

public class PosterShopActivity extends AppCompatActivity implements View.OnClickListener, DismissListener {
    private PosterPickerFragment posterFragment;
    private AppCompatImageView closeButton;
    /**
     * Passed back through finishWithResult; it is null if the intent has no "selectPath" extra.
     */
    private String selectPath;
    /**
     * Read from the "groupName" extra and handed to the poster fragment.
     */
    private String groupName;
    private int backgroundType = 0;

    /**
     * Depends on backgroundType, so onCreate calls it only after reading the intent. The layout
     * flags extend content under the status and navigation bars, and from Android P into
     * short-edge cutouts.
     */
    private void applyImmersiveWindow() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        int flags;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Translucent navigation bar
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        View decorView = getWindow().getDecorView();
        flags = decorView.getSystemUiVisibility();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Only background type 0 requests dark icons on light bars; the status-bar flag
                // needs M and the navigation-bar flag needs O.
                if (backgroundType == 0) {
                    flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                    }
                }
            }
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }

        decorView.setSystemUiVisibility(flags);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Draw the system bar backgrounds in the chosen colors
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(ContextCompat.getColor(this,
                    backgroundType == 0 ? ShopColors.navigationBarLight : ShopColors.navigationBarDark));
            window.setStatusBarColor(ContextCompat.getColor(this,
                    backgroundType == 0 ? ShopColors.statusBarLight : ShopColors.statusBarDark));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }

    /**
     * The replace removes the store fragment added in onCreate. Apart from backgroundType and
     * groupName, the arguments are fixed at true, -1, -1, an empty string and -1.
     */
    private void showFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        posterFragment = PosterPickerFragment.newInstance(backgroundType, groupName,
                true, -1, -1, "", -1);
        transaction.replace(ShopIds.shopContainer, posterFragment);
        transaction.commit();
    }

    private void initCloseButton() {
        closeButton = findViewById(ShopIds.shopCloseButton);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onDismiss() {
        // Passes false to mark a dismissal; back and the close button pass true.
        if (posterFragment != null) {
            posterFragment.finishWithResult(selectPath, false);
        }
    }

    /**
     * Does not call super, so back never closes the activity on its own; it does nothing while
     * posterFragment is null.
     */
    @Override
    public void onBackPressed() {
        if (posterFragment != null) {
            posterFragment.finishWithResult(selectPath, true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ShopIds.shopCloseButton) {
            if (posterFragment != null) {
                posterFragment.finishWithResult(selectPath, true);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ShopLayouts.activityShop);
        Intent data = getIntent();
        if (data != null) {
            backgroundType = data.getIntExtra(
                    "key-background-type", 0);
            data.getIntExtra(
                    "selectPosition", -1);
            groupName = data.getStringExtra("groupName");
            selectPath = data.getStringExtra("selectPath");
        }
        applyImmersiveWindow();
        // The store fragment is committed first and the replace in showFragment second, so the
        // container ends up holding only the poster picker.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        StickerStoreFragment splicingFragment = StickerStoreFragment.newInstance(backgroundType, true);
        transaction.add(ShopIds.shopContainer, splicingFragment);
        transaction.commit();
        // Needs the setContentView call above, because the close button is found in that layout.
        initCloseButton();
        showFragment();
    }
}
