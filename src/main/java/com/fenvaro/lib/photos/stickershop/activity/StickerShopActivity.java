/*
 * Hosts the sticker store screen. onCreate reads a background type from the launching intent,
 * styles the system bars with it, and on a fresh start puts the store fragment into the shop
 * container. When a pack is picked, onPackSelected stacks that pack's group fragment on top under
 * a back-stack entry, and onDismiss pops that entry to return to the store. backgroundType is
 * shared by the window styling and both fragments, so it is set before either is used.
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

import app.item.ExtraItem;
import editor.collage.lib.modules.shop.ShopColors;
import app.constants.ShopIds;
import app.constants.ShopLayouts;
import app.shop.listener.DismissListener;
import app.sticker.picker.StickerGroupFragment;
import app.sticker.picker.StickerStoreFragment;
import app.adapter.PackSelectListener;

public class StickerShopActivity extends AppCompatActivity implements PackSelectListener, DismissListener {

    /**
     * Styling mode from the key-background-type extra: 0 selects light bar icons and the default
     * bar colors, and any other value selects the alternate colors. It is passed on to both
     * fragments.
     */
    private int backgroundType = 0;

    /**
     * Lets content draw behind the status and navigation bars while those bars keep solid colors.
     * The current visibility flags are read and ORed, so flags already set are kept. The
     * light-icon flags are added only for type 0, and only on M or O and newer, where those flags
     * exist.
     */
    private void applyImmersiveWindow() {
        Window window = getWindow();
        // Clearing the fullscreen and translucent-navigation flags is what lets the bar colors set
        // below take effect.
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
            // On P and later, the window extends into a display cutout on the short edges instead
            // of being laid out below it.
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(params);
        }
    }

    @Override
    public void onPackSelected(ExtraItem item) {
        // Replaces whatever is in the shop container with the group page for the chosen pack's
        // file name.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        StickerGroupFragment pickerFragment = StickerGroupFragment.newInstance(backgroundType, item.getFileName());
        // add keeps the store fragment underneath the group page, and the named back-stack entry
        // is what onDismiss later pops to return to it.
        transaction.add(ShopIds.shopContainer, pickerFragment);
        transaction.addToBackStack("shop2detail");
        transaction.commit();
    }

    @Override
    public void onDismiss() {
        // Undoes the transaction pushed by onPackSelected. With an empty back stack nothing is
        // popped and the activity stays open.
        getSupportFragmentManager().popBackStack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ShopLayouts.shopLayout);
        Intent intent = getIntent();
        if (intent != null) {
            // Read before applyImmersiveWindow and the store fragment, since both depend on it; a
            // missing extra leaves 0.
            backgroundType = intent.getIntExtra("key-background-type", 0);
        }
        applyImmersiveWindow();
        // Runs only on a fresh start, because after recreation the fragment manager restores the
        // store fragment itself and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            StickerStoreFragment shopFragment = StickerStoreFragment.newInstance(backgroundType, true);
            transaction.add(ShopIds.shopContainer, shopFragment);
            transaction.commit();
        }
    }
}
