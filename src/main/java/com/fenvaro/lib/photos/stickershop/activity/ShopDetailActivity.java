/*
 * Shows a ResourceDownloadFragment for one shop item and forwards matching activity results to a
 * shop callback listener. onCreate reads the intent extras, builds a collage key from the shop
 * type and collage index, styles the system bars, adds the fragment and fetches the listener from
 * ShopCallbackUtil. A result is forwarded only when it comes back with RESULT_OK, non-null data
 * and the request code given at launch. It goes to the listener together with the fragment's
 * downloaded path.
 */
package com.fenvaro.lib.photos.stickershop.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import app.photos.lib.sticker.shop.ShopColors;
import app.constants.ShopIds;
import app.constants.ShopLayouts;
import app.shop.callback.ShopCallbackHolder;
import app.shop.callback.ShopCallbackListener;
import app.shop.callback.ShopCallbackUtil;
import app.sticker.picker.ResourceDownloadFragment;
import shop.util.ShopUtils;

public class ShopDetailActivity extends AppCompatActivity implements View.OnClickListener {
    private FrameLayout container;
    private ResourceDownloadFragment detailFragment;
    /**
     * Stays null when ShopCallbackUtil.createHolder returns null, and then no results are
     * forwarded.
     */
    private ShopCallbackListener adManager;

    private String shopType = "Free";
    private String selectPath = "DEFAULT";
    private int collageIndex = 0;
    private int groupId = 0;
    /**
     * The request code taken from the intent; onActivityResult forwards only results whose code
     * equals it.
     */
    private int requestCode = -1;
    private String collageKey;
    /**
     * Not read from the intent in this class, so unless something else sets it, it stays 0 and the
     * light bar colors are used.
     */
    int backgroundType = 0;
    /**
     * Fills the fields from the intent. Missing extras give null for the strings (overwriting
     * "Free" and "DEFAULT"), 2 for collageIndex, 0 for groupId and -1 for requestCode.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        intent.getStringExtra(ShopUtils.imagePathKey);
        shopType = intent.getStringExtra(ShopUtils.editorTypeKey);
        selectPath = intent.getStringExtra(ShopUtils.styleTypeKey);
        collageIndex = intent.getIntExtra(ShopUtils.imageSizeKey, 2);
        groupId = intent.getIntExtra(ShopUtils.selectPositionKey, 0);
        requestCode = intent.getIntExtra(ShopUtils.requestCodeKey, -1);
        // Builds the key from the type and the index: "Poster" with index 3 gives
        // "posterCollage3", and "Splicing" with index 3 gives "splicingCollage3". Any other type,
        // including null, gives an empty key; calling equals on the literal keeps a null shopType
        // from throwing.
        if ("Poster".equals(shopType)) {
            collageKey = "posterCollage" + collageIndex;
        } else if ("Splicing".equals(shopType)) {
            collageKey = "splicingCollage" + collageIndex;
        } else {
            collageKey = "";
        }
    }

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
     * Applies the window styling, adds the fragment to detailContainer, then looks up the callback
     * listener. The fragment receives the collage key, group id, shop type, request code and
     * collage index.
     */
    private void showDetailFragment() {
        applyImmersiveWindow();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        detailFragment = ResourceDownloadFragment.newInstance(backgroundType, collageKey,
                groupId, shopType, requestCode, collageIndex);
        transaction.add(ShopIds.detailContainer, detailFragment);
        transaction.commit();
        ShopCallbackHolder callbackHolder = ShopCallbackUtil.createHolder();
        if (callbackHolder != null) {
            adManager = callbackHolder.getListener();
        }
    }

    private void bindContainer() {
        container = findViewById(ShopIds.detailContainer);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            // Forwards only when a listener exists, the request code equals the one from the
            // launch intent, and a fragment is present to supply getDownloadedPath.
            if (adManager != null && requestCode == this.requestCode && detailFragment != null) {
                adManager.onActivityResult(this, groupId, this.requestCode,
                        data, shopType, selectPath, detailFragment.getDownloadedPath());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ShopLayouts.activityShopDetail);
        // The extras must be read before showDetailFragment, since the fragment and the collage
        // key are built from them.
        readIntentExtras();
        bindContainer();
        showDetailFragment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

    }
}
