/*
 * Lets the user pick an album or a media item and returns it to the caller as an activity result.
 * onCreate reads the light-bar flags and media type from the intent extras, styles the window, and
 * on a fresh start places a PickerFragment carrying the media type in the main container. Taps
 * come back through onItemClick, which either finishes with a result or opens an
 * AlbumChildrenFragment for the tapped album, passing on the same intent and media type. Storage
 * permissions are checked on every resume.
 */
package com.fenvaro.lib.photos.gallery.library.activitys;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenvaro.lib.cgallery.datas.bean.AlbumItem;
import com.fenvaro.lib.cgallery.datas.bean.GalleryItem;
import com.fenvaro.lib.cgallery.datas.bean.MediaItem;

import gallery.kit.common.base.listener.PickerListener;
import gallery.kit.common.base.util.WindowStyles;
import gallery.kit.common.ui.photos.library.ColorIds;
import gallery.kit.common.ui.photos.library.LayoutIds;
import gallery.kit.common.ui.photos.library.ViewIds;
import gallery.kit.common.ui.photos.library.fragment.AlbumChildrenFragment;
import gallery.kit.common.ui.photos.library.fragment.PickerFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Album/media picker. An album tap either returns that album or opens its children. A media tap
 * returns the item and finishes.
 */
public class CGalleryPickerActivity extends AppCompatActivity implements PickerListener {
    /**
     * Assigned in onCreate right after setContentView, and used again by onItemClick when an
     * album's children are opened.
     */
    private FragmentManager fragmentManager;
    private boolean statusLightEnabled = true;
    private boolean navigationLightEnabled = true;
    /**
     * Read once in onCreate and reused later, so the album children get the same type as the first
     * picker screen.
     */
    private int mediaType;

    /**
     * If any permission is denied, PermissionActivity starts without waiting for a result. For
     * example, with read granted and write denied, denyList holds one entry and the activity is
     * launched.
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
            Intent intent = new Intent(CGalleryPickerActivity.this, PermissionActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Called once, from onCreate, after the extras have set the light flags.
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
                // A false flag leaves the bit as it was read from the decor view, because it is
                // only added here and never cleared.
                uiOptions = statusLightEnabled ? uiOptions | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : uiOptions;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    uiOptions = navigationLightEnabled ? uiOptions | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR : uiOptions;
                }
            } else {
                if (statusLightEnabled) {
                    WindowStyles.setLightStatusBar(this);
                } else {
                    WindowStyles.setDarkStatusBar(this);
                }
            }
            // These layout flags let content draw behind the status and navigation bars.
            uiOptions = uiOptions | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }
        decorView.setSystemUiVisibility(uiOptions);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(ContextCompat.d(this, ColorIds.windowBackground));
            // The status bar takes the statusBar colour, while the navigation bar takes
            // windowBackground.
            window.setStatusBarColor(ContextCompat.d(this, ColorIds.statusBar));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Between KitKat and Lollipop the status bar is made translucent only when light mode
            // is on.
            if (statusLightEnabled) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    /**
     * Only the first item is used. A null or empty array does nothing.
     */
    @Override
    public void onItemClick(View clickedView, GalleryItem... items) {
        if (items == null || items.length <= 0) {
            return;
        }
        Intent intent = getIntent();
        // The type of the first item decides the path. Any other GalleryItem subtype matches
        // neither branch, so nothing happens.
        if (items[0] instanceof AlbumItem) {
            // With the ALBUM-PICK action, the album is returned as a parcelable extra. Otherwise
            // its contents open on the back stack under "main2AlbumChildren", so back returns to
            // the picker.
            if (intent != null && "cgallery.intent.action.ALBUM-PICK".equals(intent.getAction())) {
                Intent data = new Intent();
                data.putExtra("key-result-pick-album", (AlbumItem) items[0]);
                setResult(Activity.RESULT_OK, data);
                finish();
            } else {
                // Each album tap starts a new transaction, so tapping several albums stacks one
                // entry per tap under the same name.
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.b(ViewIds.mainContainer, AlbumChildrenFragment.newInstance(1, (AlbumItem) items[0], 1, getIntent(), mediaType));
                transaction.h("main2AlbumChildren");
                transaction.k();
            }
        } else if (items[0] instanceof MediaItem) {
            Intent data = new Intent();
            // MEDIA-PICK returns the whole MediaItem. Any other action returns only its Uri as the
            // intent data, in the style of ACTION_PICK callers.
            if (intent != null && "cgallery.intent.action.MEDIA-PICK".equals(intent.getAction())) {
                data.putExtra("key-result-pick-media", (MediaItem) items[0]);
            } else {
                // getUri's value becomes the result data as is.
                data.setData(((MediaItem) items[0]).getUri());
            }
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onItemChanged(GalleryItem item, int select) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The extras have to be read before applyWindowFlags, because it uses the light flags. The
     * call comes before setContentView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                statusLightEnabled = bundle.getBoolean("key-status-light", true);
                navigationLightEnabled = bundle.getBoolean("key-navigation-light", true);
            }
            // The media type defaults to 0 when no extra is given. It is forwarded both to
            // PickerFragment and to the album children.
            mediaType = intent.getIntExtra("key-media-type", 0);
        }
        applyWindowFlags();

        setContentView(LayoutIds.activityPicker);
        fragmentManager = getSupportFragmentManager();

        // After recreation the restored fragment stack is kept, and no second PickerFragment is
        // added.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment fragment = new PickerFragment();
            // The fragment gets arguments only when there is an intent. Otherwise PickerFragment
            // runs with no arguments.
            if (intent != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("key-media-type", mediaType);
                // Only the media type is passed on; the rest of the intent's extras do not reach
                // the fragment.
                fragment.Z2(bundle);
            }
            transaction.b(ViewIds.mainContainer, fragment);
            transaction.k();
        }
    }

    /**
     * The check runs on every resume, so while a permission is still denied, PermissionActivity
     * opens again each time this activity comes back to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        checkStoragePermissions();
    }

    /**
     * A subclass can override this to change which permissions checkStoragePermissions tests.
     */
    protected String[] getRequiredPermissions() {
        return new String[]{
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE"
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
