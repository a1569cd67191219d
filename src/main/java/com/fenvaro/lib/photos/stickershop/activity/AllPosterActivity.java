/*
 * Hosts a poster picker in the shop container and routes every way of closing through it. onCreate
 * reads the background type, selected path, group name and selected position from the launching
 * intent, then styles the system bars from the background type. On a fresh start it adds a
 * StickerStoreFragment and then replaces it with a PosterPickerFragment built from those values.
 * Back, the close button and the DismissListener callback all hand selectPath to the poster
 * fragment's finishWithResult; the activity never calls finish itself.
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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.photos.lib.sticker.shop.ShopColors;
import app.constants.ShopIds;
import app.constants.ShopLayouts;
import app.shop.listener.DismissListener;
import app.sticker.picker.PosterPickerFragment;
import app.sticker.picker.StickerStoreFragment;
import shop.util.ShopUtils;

public class AllPosterActivity extends AppCompatActivity implements View.OnClickListener, DismissListener {
    private PosterPickerFragment posterFragment;
    private AppCompatImageView closeButton;
    /**
     * Passed back through finishWithResult; it is null when the intent has no "selectPath" extra.
     */
    private String selectPath;
    /**
     * 0 selects light system-bar colors with dark icons, and any other value selects the dark
     * colors; the same value is passed to both fragments.
     */
    private int backgroundType = 0;

    private String groupName = "DEFAULT";
    /**
     * Filled from the ShopUtils.requestCodeKey extra and handed to the poster fragment; it is -1
     * when that extra is absent.
     */
    private int selectPosition = -1;

    /**
     * Styles the window from backgroundType, so it must run after the intent has been read. The
     * layout flags let content extend under the status and navigation bars, and from Android P the
     * window also extends into short-edge display cutouts.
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
                // The light-icon flags exist only from M for the status bar and from O for the
                // navigation bar, so older devices keep their default icons.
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
     * Uses replace, so the store fragment added earlier in onCreate is removed and the poster
     * picker is left as the container's only fragment.
     */
    private void showFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        posterFragment = PosterPickerFragment.newShopInstance(backgroundType, false, -1,
                groupName, selectPosition, false, true);
        transaction.replace(ShopIds.shopContainer, posterFragment);
        transaction.commit();
    }


    private void initCloseButton() {
        closeButton = findViewById(ShopIds.shopCloseButton);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onDismiss() {
        if (posterFragment != null) {
            // Passes false here, while back and the close button pass true; this flag is the only
            // difference between the three exit paths.
            posterFragment.finishWithResult(selectPath, false);
        }
    }

    /**
     * Does not call super, so back acts only through the fragment and does nothing when no poster
     * fragment is bound.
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
            selectPath = data.getStringExtra("selectPath");
            // getStringExtra returns null when the extra is missing, and that null overwrites the
            // "DEFAULT" initial value.
            groupName = data.getStringExtra(ShopUtils.styleTypeKey);
            this.selectPosition = data.getIntExtra(ShopUtils.requestCodeKey, -1);
        }
        applyImmersiveWindow();
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            StickerStoreFragment splicingFragment = StickerStoreFragment.newInstance(backgroundType, true);
            transaction.add(ShopIds.shopContainer, splicingFragment);
            transaction.commit();
        }
        initCloseButton();
        // The poster fragment then replaces the store fragment in the same container.
        if (savedInstanceState == null) {
            showFragment();
        } else {
            // After recreation the fragment manager restores the container's fragment. Rebinding
            // it here keeps back, close and dismiss working. posterFragment stays null if the
            // restored fragment is not a PosterPickerFragment.
            Fragment restored = getSupportFragmentManager().findFragmentById(ShopIds.shopContainer);
            if (restored instanceof PosterPickerFragment) {
                posterFragment = (PosterPickerFragment) restored;
            }
        }
    }
}
