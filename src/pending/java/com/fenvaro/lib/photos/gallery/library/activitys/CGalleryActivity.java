package com.fenvaro.lib.photos.gallery.library.activitys;

import static android.os.Build.VERSION.SDK_INT;
import static android.os.Build.VERSION_CODES.JELLY_BEAN;
import static android.os.Build.VERSION_CODES.JELLY_BEAN_MR1;
import static android.os.Build.VERSION_CODES.KITKAT;
import static android.os.Build.VERSION_CODES.LOLLIPOP;
import static android.os.Build.VERSION_CODES.M;
import static android.os.Build.VERSION_CODES.O;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenvaro.lib.cgallery.datas.sync.SyncManager;
import com.umeng.analytics.MobclickAgent;

import gallery.core.lib.base.host.GalleryHost;
import gallery.core.lib.base.host.GalleryListener;
import gallery.core.lib.base.host.ReenterFragment;
import gallery.core.lib.base.utils.StatusBarHelper;
import gallery.core.lib.photos.library.main.ColorIds;
import gallery.core.lib.photos.library.main.LayoutIds;
import gallery.core.lib.photos.library.main.ViewIds;
import gallery.core.lib.photos.library.main.fragments.GalleryFragment;
import gallery.core.lib.photos.library.main.fragments.ReenterCapable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.fenvaro.android.xmlparser.AppListHelper;

/**
 * Hosts GalleryFragment. Listeners and reenter fragments are held through weak references, so
 * registering here does not keep them alive.
 */
public class CGalleryActivity extends AppCompatActivity implements GalleryHost {
    private FragmentManager fragmentManager;
    private boolean destroyed;
    private final List<WeakReference<GalleryListener>> listeners = new ArrayList<>();
    private final List<WeakReference<ReenterFragment>> fragmentRefs = new ArrayList<>();
    private boolean openedFromAppList = false;
    private boolean statusBarLight = true;
    private boolean navigationBarLight = true;

    @Override
    public void addListener(GalleryListener listener) {
        synchronized (listeners) {
            listeners.add(new WeakReference<>(listener));
        }
    }

    @Override
    public void h1(Fragment fragment) {
        // Only ReenterFragments are tracked. The reenter bundle is passed on only when the
        // fragment is also ReenterCapable.
        if (fragment instanceof ReenterFragment) {
            if (fragment instanceof ReenterCapable) {
                m1(((ReenterFragment) fragment).getReenterBundle());
            }
            synchronized (fragmentRefs) {
                fragmentRefs.add(new WeakReference<>((ReenterFragment) fragment));
            }
        }
    }

    @Override
    public void removeListener(GalleryListener listener) {
        synchronized (listeners) {
            // Removes only the first matching entry. Returning right after remove avoids iterating
            // a list that was modified inside the loop.
            for (WeakReference<GalleryListener> list : listeners) {
                if (list != null && list.get() == listener) {
                    listeners.remove(list);
                    return;
                }
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public boolean isDestroyed() {
        // Activity.isDestroyed exists only from API 17. Below that, the flag kept in onCreate and
        // onDestroy is used.
        if (SDK_INT >= JELLY_BEAN_MR1) {
            return super.isDestroyed();
        } else {
            return destroyed;
        }
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        synchronized (fragmentRefs) {
            List<WeakReference<ReenterFragment>> toRemove = new ArrayList<>();
            // Cleared references are pruned first, so the last remaining entry is the most
            // recently registered fragment still referenced.
            for (WeakReference<ReenterFragment> weakRef : fragmentRefs) {
                if (weakRef.get() == null) {
                    toRemove.add(weakRef);
                }
            }
            fragmentRefs.removeAll(toRemove);
            if (fragmentRefs.size() > 0) {
                fragmentRefs.get(fragmentRefs.size() - 1).get().onReenter(resultCode, data);
            }
        }

    }

    @Override
    public void onBackPressed() {
        boolean handled = false;
        synchronized (listeners) {
            // Every live listener is asked, even after one has handled the press. The default back
            // action runs only if none did.
            for (WeakReference<GalleryListener> weakRef : listeners) {
                if (weakRef != null && weakRef.get() != null) {
                    if (weakRef.get() != null && weakRef.get().handleBackPress()) {
                        handled = true;
                    }
                }
            }
        }
        if (!handled) {
            // Launches from the app list route back handling through AppListHelper.
            if (openedFromAppList) {
                AppListHelper.onBackPressed(this);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so isDestroyed on old API levels reads false during creation.
        destroyed = false;
        super.onCreate(savedInstanceState);
        SyncManager.getInstance().register(this.c());
        // When any permission is missing, this starts PermissionActivity and finishes, but the
        // rest of onCreate still runs.
        checkPermissions();
        setContentView(LayoutIds.galleryActivity);
        Intent intent = getIntent();
        Bundle args = null;
        if (intent != null)
            args = intent.getExtras();

        if (args != null) {
            // An absent key keeps the true default.
            statusBarLight = args.getBoolean("key-status-light", true);
            navigationBarLight = args.getBoolean("key-navigation-light", true);
        }
        applySystemBars();
        // This action marks a launch from the app list, enabling all the AppListHelper calls in
        // the lifecycle methods.
        if (intent != null && "cgallery.intent.action.APP".equals(intent.getAction())) {
            openedFromAppList = true;
        }
        fragmentManager = getSupportFragmentManager();
        Fragment restored = savedInstanceState != null
                ? fragmentManager.findFragmentById(ViewIds.fragmentContainer) : null;
        GalleryFragment fragment;
        if (restored instanceof GalleryFragment) {
            fragment = (GalleryFragment) restored;
        } else {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            fragment = new GalleryFragment();
            if (args != null) {
                fragment.Z2(args);
            }
            transaction.b(ViewIds.fragmentContainer, fragment);
            transaction.k();
        }
        if (openedFromAppList) {
            AppListHelper.loadAppList(this, "/PhotoAppList.xml");
            AppListHelper.attach(this, fragment);
        }
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
        SyncManager.getInstance().unregister(this.c());
        if (openedFromAppList) {
            AppListHelper.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (openedFromAppList) {
            if (AppListHelper.needsRefresh()) {
                AppListHelper.refresh(this);
            }
        }
        MobclickAgent.onResume(this);//友盟统计
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (openedFromAppList) {
            AppListHelper.onStart(this);
        }
    }

    private void checkPermissions() {
        String[] permissions = getPermissions();
        List<String> requestPermissions = new ArrayList<>();
        for (String permission : permissions) {
            // Collects only permissions not yet granted. Any entry here diverts to
            // PermissionActivity.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions.add(permission);
            }
        }
        if (requestPermissions.size() > 0) {
            Intent intent = new Intent(this, PermissionActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @SuppressLint({"InlinedApi", "ObsoleteSdkInt"})
    private void applySystemBars() {
        Window window = getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (SDK_INT >= KITKAT) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        View decorView = getWindow().getDecorView();
        int option = decorView.getSystemUiVisibility();

        // From API 23 the light-bar look comes from system UI flags (navigation bar from API 26).
        // Between 16 and 22 StatusBarHelper applies it.
        if (SDK_INT >= JELLY_BEAN) {
            if (SDK_INT >= M) {
                if (statusBarLight)
                    option |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                if (SDK_INT >= O) {
                    if (navigationBarLight) {
                        option |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                    }
                }
            } else {
                if (statusBarLight) {
                    StatusBarHelper.setStatusBarLight(this);
                } else {
                    StatusBarHelper.setStatusBarDark(this);
                }
            }

            // The layout flags let content extend under the status and navigation bars while
            // keeping insets stable.
            option |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            option |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            option |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }
        decorView.setSystemUiVisibility(option);
        if (SDK_INT >= LOLLIPOP) {
            // The status and navigation bar colors below only take effect with this flag set.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(ContextCompat.getColor(this, ColorIds.navigationBarColor));
            window.setStatusBarColor(ContextCompat.getColor(this, ColorIds.statusBarColor));
        } else if (SDK_INT >= KITKAT) {
            // On API 19-20 there is no bar color API. The status bar is made translucent only for
            // the light setting.
            if (statusBarLight) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    /**
     * Subclasses can override this to change which permissions gate the gallery.
     */
    protected String[] getPermissions() {
        return new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }
}
