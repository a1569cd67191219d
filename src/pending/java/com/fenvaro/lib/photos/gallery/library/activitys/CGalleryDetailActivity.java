/*
 * Hosts one media detail screen and sets it up from the launching intent. onCreate registers with
 * MediaSyncManager, builds a URI matcher for external media and styles the system bars. It then
 * picks a detail action and an argument bundle from the intent action and data URI. With a data
 * URI, a DetailViewModel loads the MediaItem asynchronously: a loaded item goes to the fragment,
 * while a null one falls back to a sync through MediaSyncManager. Back presses go first to weakly
 * held BackListeners and then to the attached DetailFragment. Key events go first to any attached
 * fragment that implements KeyEventListener.
 */
package com.fenvaro.lib.photos.gallery.library.activitys;

import android.content.Intent;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.fenvaro.lib.cgallery.datas.bean.AlbumItem;
import com.fenvaro.lib.cgallery.datas.bean.MediaItem;
import com.fenvaro.lib.cgallery.datas.sync.MediaSyncCallback;
import com.fenvaro.lib.cgallery.datas.sync.MediaSyncManager;

import gallery.kit.common.base.listener.BackListener;
import gallery.kit.common.base.listener.BackListenerHost;
import gallery.kit.common.base.listener.DetailFragment;
import gallery.kit.common.base.util.WindowStyles;
import gallery.kit.common.ui.photos.library.ColorIds;
import gallery.kit.common.ui.photos.library.LayoutIds;
import gallery.kit.common.ui.photos.library.ViewIds;
import gallery.kit.common.ui.photos.library.fragment.MediaDetailFragment;
import gallery.kit.common.ui.photos.library.model.detail.DetailViewModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CGalleryDetailActivity extends AppCompatActivity implements MediaSyncCallback, BackListenerHost {
    /**
     * Intent action captured on a fresh launch; some paths copy it into the fragment arguments
     * under intent-package-action.
     */
    private String action;
    /**
     * Data URI of the launching intent; when null there is no single item to load and reloadMedia
     * does nothing.
     */
    private Uri mediaUri;
    /**
     * Launching intent, kept so observers can build argument bundles from its extras after the
     * load finishes; stays null when the activity is recreated from saved state.
     */
    private Intent intent;
    /**
     * Light-bar choices read from the intent extras; with both true on API 26 and up, the status
     * and navigation bars get the light flags, which ask for dark icons.
     */
    private boolean statusLightEnabled = true;
    private boolean navigationLightEnabled = true;
    /**
     * Back listeners held weakly so registering does not keep a listener alive; cleared references
     * stay in the list and are skipped, and every access synchronizes on the list itself.
     */
    private final List<WeakReference<BackListener>> listeners = new ArrayList<>();
    /**
     * Set when a fragment implementing DetailFragment attaches; it is told about a back press just
     * before the default back handling runs.
     */
    private DetailFragment detailFragment;

    /**
     * Maps media URIs to the sync codes 0, 1 and 2 that openMediaByUri switches on; it is built in
     * onCreate before any load can finish.
     */
    private UriMatcher uriMatcher;

    /**
     * Lets a fragment see hardware key events before the activity; returning true consumes the
     * event and skips the default handling.
     */
    public interface KeyEventListener {
        boolean onKeyDown(int keyCode, KeyEvent keyEvent);

        boolean onKeyUp(int keyCode, KeyEvent keyEvent);
    }

    /**
     * Only the most recently attached fragment implementing KeyEventListener is kept.
     */
    private KeyEventListener keyListener;

    /**
     * Collects each permission from getRequiredPermissions that is not granted and opens
     * PermissionActivity if any are missing; it does not wait for a result, and since it runs only
     * from onCreate a permission revoked later is not rechecked here.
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
            Intent intent = new Intent(CGalleryDetailActivity.this, PermissionActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Runs twice in onCreate, once with the default light flags and again after the intent extras
     * set them. Light-bar flags are set or cleared here, so the second run replaces the light
     * flags set by the first.
     */
    private void applyWindowFlags() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        View decorView = getWindow().getDecorView();
        // Starts from the decor view's current flags so bits set elsewhere survive; only the
        // light-bar bits are explicitly set or cleared.
        int uiOptions = decorView.getSystemUiVisibility();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Example: if the extras set statusLightEnabled to false on API 23, the second
                // call masks out the light-status bit that the first call added.
                uiOptions = statusLightEnabled ? uiOptions | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : uiOptions & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    uiOptions = navigationLightEnabled ? uiOptions | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR : uiOptions & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                }
            } else {
                // Before API 23 there is no light-status flag, so the choice is passed to
                // WindowStyles instead.
                if (statusLightEnabled) {
                    WindowStyles.setLightStatusBar(this);
                } else {
                    WindowStyles.setDarkStatusBar(this);
                }
            }
            // Lays content out behind the status and navigation bars; the stable flag keeps the
            // insets fixed while the bars show or hide.
            uiOptions = uiOptions | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // From API 28, lets the window extend into display cutouts on the short edges.
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                getWindow().setAttributes(lp);
            }
        }
        decorView.setSystemUiVisibility(uiOptions);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Bar colours only take effect when the window draws the system bar backgrounds.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(ContextCompat.d(this, ColorIds.windowBackground));
            window.setStatusBarColor(ContextCompat.d(this, ColorIds.windowBackground));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On API 19 and 20, a translucent status bar is requested only when the light status
            // setting is on.
            if (statusLightEnabled) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    /**
     * Builds a new MediaDetailFragment on every call and hands it the bundle only when it is
     * non-null; each observer emission that reaches here creates another fragment.
     */
    private void showFragment(Bundle bundle) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = MediaDetailFragment.newInstance();
        if (bundle != null) {
            fragment.Z2(bundle);
        }
        transaction.s(ViewIds.detailContainer, fragment);
        transaction.k();
    }

    /**
     * Runs as each fragment attaches, including one restored after recreation, which is how
     * detailFragment and keyListener get set; a later matching fragment overwrites the earlier
     * one.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        if (fragment instanceof DetailFragment) {
            detailFragment = (DetailFragment) fragment;
            l1(detailFragment.getToolbar());
        }
        if (fragment instanceof KeyEventListener) {
            this.keyListener = (KeyEventListener) fragment;
        }
    }

    /**
     * Adding the same listener twice stores two references, and each removeBackListener call drops
     * only one of them.
     */
    @Override
    public void addBackListener(BackListener listener) {
        synchronized (listeners) {
            listeners.add(new WeakReference<>(listener));
        }
    }

    /**
     * Compares referents by identity and removes at most the first match; a listener that was
     * never added leaves the list unchanged.
     */
    @Override
    public void removeBackListener(BackListener listener) {
        synchronized (listeners) {
            int position = -1;
            int i = 0;
            for (WeakReference<BackListener> item : listeners) {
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
     * Every live listener is asked, even after one reports it handled the event. The activity only
     * goes back when no listener returned true, including when none are registered.
     */
    @Override
    public void onBackPressed() {
        boolean handled = false;
        synchronized (listeners) {
            for (WeakReference<BackListener> item : listeners) {
                if (item != null && item.get() != null && item.get().handleBack()) {
                    handled = true;
                }
            }
        }
        if (!handled) {
            // The detail fragment is told before the default back handling, which may finish the
            // activity.
            if (detailFragment != null) {
                detailFragment.handleActivityBack(this);
            }
            super.onBackPressed();
        }
    }

    private void openMediaByUri() {
        switch (uriMatcher.match(mediaUri)) {
            case 0:
                MediaSyncManager.getInstance().syncAll(this);
                break;
            case 1:
                MediaSyncManager.getInstance().syncImage(mediaUri, this);
                break;
            case 2:
                MediaSyncManager.getInstance().syncVideo(mediaUri, this);
                break;
            default:
                MediaSyncManager.getInstance().syncAll(this);
                break;
        }
    }

    /**
     * Handles VIEW, QUICK_VIEW and Detail actions with detail action 7. With a data URI the
     * fragment appears only once the load emits; without one it is shown at once from the extras
     * plus the intent action.
     */
    private void openDetailItem(final Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }
        if (mediaUri != null) {
            // Calling the factory directly builds a new DetailViewModel each time, and it is not
            // stored in this activity's ViewModelStore.
            DetailViewModel viewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication()).create(DetailViewModel.class);
            // The observer is bound to this activity's lifecycle, so results arrive only while it
            // is at least started, and observation ends on destroy.
            viewModel.loadMediaItem(this, getContentResolver(), mediaUri).observe(this, new Observer<MediaItem>() {
                @Override
                public void onChanged(MediaItem item) {
                    if (item == null) {
                        openMediaByUri();
                    } else {
                        // Reads the extras again rather than reusing the outer bundle, and creates
                        // a fresh Bundle when the intent has none.
                        Bundle bundle = intent.getExtras();
                        if (bundle == null) {
                            bundle = new Bundle();
                        }
                        bundle.putParcelable("args-item", item);
                        bundle.putInt("args-detail-action", 7);
                        showFragment(bundle);
                    }
                }
            });
            // Returns early so no fragment is shown until the load reports a result.
            return;
        } else {
            bundle.putInt("args-detail-action", 7);
        }
        bundle.putString("intent-package-action", action);
        showFragment(bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Set before super.onCreate unparcels the saved state, so parcelable classes in the
            // saved bundle resolve through this class loader.
            savedInstanceState.setClassLoader(AlbumItem.class.getClassLoader());
        }
        super.onCreate(savedInstanceState);
        MediaSyncManager.getInstance().register(c());

        setContentView(LayoutIds.activityDetailLayout);

        // NO_MATCH is the root code, so any URI outside the added patterns returns -1 and takes
        // the default branch in openMediaByUri.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        // 0: all external media, 1: images, 2: videos
        uriMatcher.addURI("media", "/external", 0);
        uriMatcher.addURI("media", "/external/images/media/#", 1);
        uriMatcher.addURI("media", "/external/images/media", 1);
        uriMatcher.addURI("media", "/external/video/media/#", 2);
        uriMatcher.addURI("media", "/external/video/media", 2);

        applyWindowFlags();
        checkStoragePermissions();
        // Only a fresh launch reads the intent and creates a fragment; on recreation action,
        // mediaUri and intent remain null.
        if (savedInstanceState == null) {
            intent = getIntent();
            if (intent == null) {
                return;
            }
            action = intent.getAction();
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // If a key is missing, getBoolean returns true, so the light bars stay on.
                statusLightEnabled = bundle.getBoolean("key-status-light", true);
                navigationLightEnabled = bundle.getBoolean("key-navigation-light", true);
            } else {
                bundle = new Bundle();
            }
            applyWindowFlags();
            mediaUri = intent.getData();
            // The camera detail action uses detail action 1; because of contains, any action
            // string that includes this text also matches.
            if (action != null && (action.contains("cgallery.intent.action.Camera2Detail"))) {
                DetailViewModel viewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication()).create(DetailViewModel.class);
                if (mediaUri != null) {
                    viewModel.loadMediaItem(this, getContentResolver(), mediaUri).observe(this, new Observer<MediaItem>() {
                        @Override
                        public void onChanged(MediaItem item) {
                            if (item == null) {
                                openMediaByUri();
                            } else {
                                Bundle bundle = intent.getExtras();
                                if (bundle == null) {
                                    bundle = new Bundle();
                                }
                                bundle.putParcelable("args-item", item);
                                bundle.putInt("args-detail-action", 1);
                                showFragment(bundle);
                            }
                        }
                    });
                } else {
                    bundle.putInt("args-detail-action", 1);
                    bundle.putString("intent-package-action", action);
                    showFragment(bundle);
                }
            } else if (Intent.ACTION_VIEW.equals(action) || Intent.ACTION_QUICK_VIEW.equals(action) || (action != null && (action.contains("cgallery.intent.action.Detail")))) {
                openDetailItem(intent);
            } else {
                // Any other action, including null, shows the fragment with the intent extras plus
                // the action and no detail action.
                bundle.putString("intent-package-action", action);
                showFragment(bundle);
            }
        }
    }

    /**
     * Posts the load to the UI thread because LiveData observers must be added on the main thread.
     * Unlike the other load paths, a null item is put into the bundle rather than starting a sync,
     * and each emission shows a new fragment with detail action 1.
     */
    @Override
    public void reloadMedia() {
        if (mediaUri != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DetailViewModel viewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication()).create(DetailViewModel.class);
                    viewModel.loadMediaItem(CGalleryDetailActivity.this, getContentResolver(), mediaUri).observe(CGalleryDetailActivity.this, new Observer<MediaItem>() {
                        @Override
                        public void onChanged(MediaItem item) {
                            Bundle bundle = intent.getExtras();
                            if (bundle == null) {
                                bundle = new Bundle();
                            }
                            bundle.putParcelable("args-item", item);
                            bundle.putInt("args-detail-action", 1);
                            showFragment(bundle);
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Protected so a subclass can change the list that checkStoragePermissions checks.
     */
    protected String[] getRequiredPermissions() {
        return new String[]{
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE"
        };
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration made in onCreate.
        super.onDestroy();
        MediaSyncManager.getInstance().unregister(c());
    }

    /**
     * The key listener gets the event first; the default handling runs only when it returns false
     * or no listener is attached.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyListener != null && keyListener.onKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyListener != null && keyListener.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
