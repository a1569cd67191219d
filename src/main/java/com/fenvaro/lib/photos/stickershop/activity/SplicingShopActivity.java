/*
 * Hosts a GroupStickerFragment for a named group in the shop container and routes every exit
 * through it. onCreate reads the background type, group name and selected path from the intent,
 * wires the close button and calls showFragment. showFragment styles the system bars, then reuses
 * a GroupStickerFragment already in the container or adds a new one. Back and the close button
 * call finishWithResult with true, the DismissListener callback calls it with false, and each
 * passes selectPath.
 */
package com.fenvaro.lib.photos.stickershop.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import app.photos.lib.sticker.shop.ShopColors;
import app.constants.ShopIds;
import app.constants.ShopLayouts;
import app.shop.listener.DismissListener;
import app.sticker.picker.GroupStickerFragment;

public class SplicingShopActivity extends AppCompatActivity implements View.OnClickListener, DismissListener {
    private GroupStickerFragment splicingFragment;
    private AppCompatImageView closeButton;
    /**
     * Passed back through finishWithResult; it is null if the intent has no "selectPath" extra.
     */
    private String selectPath;
    private String groupName;
    /**
     * 0 picks light bar colors with dark icons, and any other value picks the dark colors;
     * onCreate reads it before showFragment styles the window.
     */
    private int backgroundType = 0;

    /**
     * The layout flags extend content under both system bars, and from Android P the window also
     * extends into short-edge display cutouts.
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

    private void showFragment() {
        // Runs here, after onCreate has read backgroundType, so the bar colors follow the intent.
        applyImmersiveWindow();
        // After recreation the fragment manager has already restored the fragment into the
        // container. Reusing it avoids adding a second GroupStickerFragment and rebinds the field
        // that the exit paths use.
        if (getSupportFragmentManager().findFragmentById(ShopIds.shopContainer) instanceof GroupStickerFragment) {
            splicingFragment = (GroupStickerFragment) getSupportFragmentManager().findFragmentById(ShopIds.shopContainer);
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Only backgroundType and groupName vary; the other arguments are fixed at true, -1, -1,
        // an empty string and -1.
        splicingFragment = GroupStickerFragment.newInstance(backgroundType, groupName,
                true, -1, -1, "", -1);
        transaction.add(ShopIds.shopContainer, splicingFragment);
        transaction.commit();
    }

    private void initViews() {
        closeButton = findViewById(ShopIds.shopCloseButton);
        LinearLayout parent = findViewById(ShopIds.shopLayout);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onDismiss() {
        if (splicingFragment != null) {
            // Passes false to mark a dismissal, while back and the close button pass true.
            splicingFragment.finishWithResult(selectPath, false);
        }
    }

    /**
     * Does not call super, so back acts only through the fragment and does nothing when no
     * fragment is bound.
     */
    @Override
    public void onBackPressed() {
        if (splicingFragment != null) {
            splicingFragment.finishWithResult(selectPath, true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ShopIds.shopCloseButton) {
            if (splicingFragment != null) {
                splicingFragment.finishWithResult(selectPath, true);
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
        // Must follow setContentView, because initViews finds its views in that layout.
        initViews();
        showFragment();
    }
}
