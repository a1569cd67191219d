/*
 * Shows a BackgroundFragment in its own container, styled by the background type from the
 * launching intent. onCreate sets the layout, wires the close button and then calls showFragment.
 * That method reads the background type and selected position, applies the window styling and adds
 * the fragment. Back asks the fragment to finish with its result, while the close button finishes
 * the activity directly without going through the fragment.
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
import app.sticker.picker.BackgroundFragment;

public class FreeBackgroundActivity extends AppCompatActivity implements View.OnClickListener {
    private BackgroundFragment backgroundFragment;
    private AppCompatImageView closeButton;
    /**
     * 0 selects light bar colors with dark icons; any other value selects the dark colors.
     */
    private int backgroundType = 0;

    /**
     * Reads backgroundType, so it is called from showFragment only after the intent extras have
     * been loaded. The layout flags extend content under both system bars, and from Android P the
     * window also extends into short-edge cutouts.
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

    /**
     * Works in a fixed order: read the extras, style the window, then add the fragment. The
     * fragment gets backgroundType and selectPosition, which is -1 when absent. Its remaining
     * arguments are fixed at true, -1, -1, an empty string and -1.
     */
    private void showFragment() {
        int selectPosition = -1;
        Intent data = getIntent();
        if (data != null) {
            backgroundType = data.getIntExtra("key-background-type", 0);
            selectPosition = data.getIntExtra("selectPosition", -1);
        }
        applyImmersiveWindow();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        backgroundFragment = BackgroundFragment.newInstance(backgroundType,
                selectPosition, true, -1, -1, "", -1);
        // Added into backgroundContainer; the reference kept in backgroundFragment is what
        // onBackPressed calls.
        transaction.add(ShopIds.backgroundContainer, backgroundFragment);
        transaction.commit();
    }

    private void initCloseButton() {
        closeButton = findViewById(ShopIds.backgroundCloseButton);
        closeButton.setOnClickListener(this);
    }

    /**
     * Back goes only to the fragment; super is not called, so back does nothing when no fragment
     * is bound.
     */
    @Override
    public void onBackPressed() {
        if (backgroundFragment != null) {
            backgroundFragment.finishWithResult();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ShopIds.backgroundCloseButton) {
            // Ends the activity directly, skipping the fragment's finishWithResult that back uses.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ShopLayouts.activityFreeBackground);
        // Both the close-button lookup and showFragment depend on the layout set just above.
        initCloseButton();
        showFragment();
    }
}
