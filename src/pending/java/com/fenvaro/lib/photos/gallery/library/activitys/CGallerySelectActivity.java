/*
 * Runs a media picker screen. It reads the launch intent for mode, theme, limits and media type,
 * and sends the user to PermissionActivity if storage access is missing. It then shows either a
 * gallery grid fragment or a per-album media fragment in one container, with a collapsible album
 * list above it. Fragments and adapters report taps and selection changes back to this activity.
 * The activity keeps the selected-items adapter, the current album, the media type and the current
 * fragment in step. Confirming hands the picked uris to a registered picker callback, sets a
 * single-uri result, or sets a result with parallel uri, path and mime-type lists, depending on
 * the intent action.
 */
package com.fenvaro.lib.photos.gallery.library.activitys;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.fenvaro.lib.cgallery.datas.bean.AlbumItem;
import com.fenvaro.lib.cgallery.datas.bean.BaseItem;
import com.fenvaro.lib.cgallery.datas.bean.MediaItem;
import com.fenvaro.lib.cgallery.widget.FlyAnimator;
import com.google.android.gms.ads.AdView;

import gallery.lib.core.media.adapter.AlbumAdapter;
import gallery.lib.core.media.adapter.MediaAdapter;
import gallery.lib.core.media.listener.ItemChangeListener;
import gallery.lib.core.media.listener.MediaChangeListener;
import gallery.lib.core.media.listener.MediaController;
import gallery.lib.core.media.listener.PositionScroller;
import gallery.lib.core.media.listener.SelectionListener;
import gallery.lib.core.media.picker.PickerCallback;
import gallery.lib.core.media.picker.PickerProvider;
import gallery.lib.core.media.picker.PickerRegistry;
import gallery.lib.core.ui.select.library.ColorIds;
import gallery.lib.core.ui.select.library.LayoutIds;
import gallery.lib.core.ui.select.library.StringIds;
import gallery.lib.core.ui.select.library.ViewIds;
import gallery.lib.core.ui.select.library.data.viewmodel.MediaViewModel;
import gallery.lib.core.ui.select.library.fragment.GalleryFragment;
import gallery.lib.core.ui.select.library.fragment.MediaFragment;
import gallery.lib.core.ui.select.library.fragment.PickerFragment;
import gallery.lib.core.ui.select.library.util.ScreenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fenvaro.android.xmlparser.ads.AdHelper;

/**
 * The click, selection, adapter and change listener interfaces are all implemented here, so the
 * views, adapters and fragments built by this activity call back into one object that owns the
 * shared selection state.
 */
public class CGallerySelectActivity extends AppCompatActivity implements View.OnClickListener, SelectionListener, MediaAdapter.Listener, MediaChangeListener, ItemChangeListener {

    /**
     * The fragment now shown in the main container. showMediaFragment and showPickerFragment
     * replace it, and onPickerRequested checks its class to choose mode argument 0 or 1 for the
     * picker.
     */
    private Fragment currentFragment;
    private FrameLayout pickerContainer;
    private View dimView;
    private CardView albumPanel;
    private RecyclerView albumRecyclerView, selectedRecyclerView;
    private AppCompatTextView hintText, selectionBar;
    private ConstraintLayout albumTabLayout, selectionBarLayout;
    private AppCompatTextView tabPhotos, tabAll, albumSwitcherView, albumSwitcherBar;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Built over the window's decor view, so the animated thumbnail can travel from a grid cell to
     * the selected strip across any layout boundary.
     */
    private FlyAnimator flyAnimator;

    /**
     * 0 selects the light style, 1 the dark one.
     */
    private int backgroundColorType = 1;

    /**
     * The single record of picked items. The hint count, the confirm label, the duplicate checks
     * and the returned lists all read from it.
     */
    private MediaAdapter selectedAdapter;
    private MediaViewModel mediaViewModel;
    /**
     * Created on the first non-empty album list in loadAlbums with the media type of that moment.
     * onClick sets it to null when that type no longer matches, which forces a rebuild.
     */
    private AlbumAdapter albumAdapter;
    /**
     * The maximum number of items that can be picked.
     */
    private int maxPicked = 9, minPicked = 0;
    /**
     * firstLoad lets loadAlbums hide the album panel only on the first delivery. animationFinished
     * is cleared on each frame of the panel slide and set again at its end value, and onClick
     * ignores tab, switcher and dim taps while it is false.
     */
    private boolean video4k = true, albumExpanded = false, firstLoad = true, animationFinished = true;
    /**
     * Stays null until an album is tapped. An album of type 6 is shown with the gallery fragment;
     * any other type is shown with the media fragment.
     */
    private AlbumItem currentAlbum;
    private FragmentManager fragmentManager;
    /**
     * Points at whichever fragment is in the container, so selection changes made elsewhere can be
     * pushed into that grid. It is reassigned on every fragment swap.
     */
    private MediaController currentMediaCallback;
    /**
     * The media type passed in the intent extras; 0 lets the user switch between types.
     */
    private int initialMediaType;
    /**
     * The currently selected media type.
     */
    private int currentMediaType = 2;
    /**
     * When true the picked uris go to the registered picker callback instead of the activity result.
     */
    private boolean selectOnly = true;
    /**
     * Set for the URI-PICK action; only the first picked uri is returned.
     */
    private boolean uriPickMode;
    private FrameLayout adContainer;
    private AdView adView;
    /**
     * The same fragment as currentMediaCallback. onSelectionChanged asks it to scroll to the
     * position returned by addMedia or removeMedia.
     */
    private PositionScroller pickerListener;
    /**
     * Holds the album subscription made in loadAlbums. onDestroy and the clicks that close the
     * album panel call its d method.
     */
    private final f.a.r.a disposables = new f.a.r.a();

    /**
     * When the fragment manager reports this event for a PickerFragment, the picker container is
     * hidden and fullscreen is turned off, undoing the two steps onPickerRequested takes when it
     * opens the picker.
     */
    private final FragmentManager.FragmentLifecycleCallbacks fragmentCallback = new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void d(@NonNull FragmentManager fm, @NonNull Fragment f) {
            super.d(fm, f);
            if (f instanceof PickerFragment) {
                pickerContainer.setVisibility(View.GONE);
                ScreenHelper.setFullscreen(CGallerySelectActivity.this, false);
            }
        }
    };

    /**
     * Given to AlbumAdapter for list diffing. One check compares two albums with equals, the other
     * only compares their types.
     */
    private final DiffUtil.ItemCallback<AlbumItem> albumDiffCallback = new DiffUtil.ItemCallback<AlbumItem>() {
        @Override
        public boolean a(@NonNull AlbumItem oldItem, @NonNull AlbumItem newItem) {
            return oldItem.equals(newItem);
        }

        @Override
        public boolean b(@NonNull AlbumItem oldItem, @NonNull AlbumItem newItem) {
            return oldItem.getType() == newItem.getType();
        }
    };

    /**
     * Called with an item whose selection changed outside the fragment. The hint and confirm bar
     * are refreshed first, then the current fragment is told to drop the item so its marks match
     * the strip.
     */
    @Override
    public void onMediaChanged(MediaItem mediaItem) {
        updateSelectionState();
        if (currentMediaCallback != null) {
            currentMediaCallback.removeMedia(mediaItem);
        }
    }

    @Override
    public void onItemChanged(BaseItem baseItem, int msgWhar) {

    }

    /**
     * Lets the user reorder the horizontal strip of picked items by dragging. onSwiped is empty,
     * so a swipe never changes the list.
     */
    private final ItemTouchHelper dragHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
        private int fromPosition, toPosition;
        private ArrayList<MediaItem> list;

        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            // Left and right are the only directions given, which matches the horizontal strip.
            return t(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
            if (recyclerView.getAdapter() == null) {
                return false;
            }
            // Positions are read from both holders on every move event. Nothing changes when they
            // are equal. For [a,b,c], dragging from 2 onto 0 swaps the selected list to [c,b,a],
            // then tells the adapter to move the row.
            fromPosition = viewHolder.k();
            toPosition = target.k();
            if (fromPosition != toPosition) {
                list = selectedAdapter.getSelectedItems();
                if (list != null && list.size() > 0) {
                    Collections.swap(list, fromPosition, toPosition);
                }
                selectedAdapter.moveItem(fromPosition, toPosition);
            }
            // true is returned whenever an adapter is attached, including when the positions are
            // equal, so the helper treats each move as accepted.
            return true;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters in onCreate. Intent arguments must be read before applySystemBars and
        // setContentView, because both depend on backgroundColorType. Views must exist before
        // loadAlbums, whose subscriber uses refreshLayout and albumRecyclerView. fragmentManager
        // must be set before showPickerFragment uses it.
        super.onCreate(savedInstanceState);
        // If a permission is missing, this starts PermissionActivity and finishes, and onCreate
        // stops there.
        checkPermissionsOrRedirect();
        // If the permission check started PermissionActivity and called finish, nothing below
        // runs. Fields such as fragmentManager and adView stay null.
        if (isFinishing()) {
            return;
        }
        readIntentArguments();
        applySystemBars();
        // The layout is chosen by theme. 1 gives the dark layout and 0 the light one, matching the
        // bar colours that applySystemBars has just set.
        if (backgroundColorType == 1) {
            setContentView(LayoutIds.activity_select_dark);
        } else if (backgroundColorType == 0) {
            setContentView(LayoutIds.activity_select_light);
        }
        initViews();
        // create is called on the application factory directly, so each onCreate gets a new
        // MediaViewModel instance.
        mediaViewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication()).create(MediaViewModel.class);
        loadAlbums();
        fragmentManager = getSupportFragmentManager();
        fragmentManager.registerFragmentLifecycleCallbacks(fragmentCallback, false);
        // The screen opens on the gallery fragment with currentAlbum still null. The first album
        // tap switches to the media fragment unless that album has type 6.
        showPickerFragment();
    }

    /**
     * Rebuilds the hint line and the confirm bar from the selected count, so it must run after
     * every add or remove. For example, with maxPicked 9 and three picks, the hint is the themed
     * count string formatted with 3 and 9, and the bar reads the confirm text followed by " (3)".
     */
    private void updateSelectionState() {
        int count = selectedAdapter.getSelectedCount();
        if (count > 0) {
            String hintTitle = null;
            if (backgroundColorType == 0) {
                hintTitle = getString(StringIds.select_count_light, count, maxPicked) + " " + getString(StringIds.select_count_suffix);
            } else if (backgroundColorType == 1) {
                hintTitle = getString(StringIds.select_count_dark, count, maxPicked) + " " + getString(StringIds.select_count_suffix);
            }
            // The formatted string is parsed as HTML, so markup in the themed count resource is
            // rendered rather than shown as text.
            Spanned spanned = Html.fromHtml(hintTitle);
            hintText.setText(spanned);
        } else {
            // With nothing picked, the hint depends on the media type from the intent. Values
            // other than 0, 1 and 2 leave the previous hint text in place.
            if (initialMediaType == 0) {
                hintText.setText(StringIds.select_hint_type_0);
            } else if (initialMediaType == 1) {
                if (selectOnly)
                    hintText.setText(StringIds.select_hint_type_1);
                else
                    hintText.setText(StringIds.select_hint_type_1);
            } else if (initialMediaType == 2) {
                hintText.setText(StringIds.select_hint_type_2);
            }
        }
        // Enabling rule: for SELECT or URI-PICK launches, the bar needs at least minPicked items;
        // with the default minPicked of 0 it is enabled even when empty. In select-only mode it
        // needs at least 2, so a single pick leaves it disabled.
        if ((!selectOnly && count >= minPicked) || (selectOnly && count >= 2)) {
            selectionBar.setSelected(true);
            selectionBar.setEnabled(true);
        } else {
            selectionBar.setSelected(false);
            selectionBar.setEnabled(false);
        }
        if (count > 0) {
            selectionBar.setText(getString(StringIds.select_confirm) + " (" + count + ")");
        } else {
            selectionBar.setText(getString(StringIds.select_confirm));
        }
    }

    /**
     * Collects every permission from requiredPermissions that is not granted. If any are missing,
     * it forwards this intent's action and extras to PermissionActivity so the same arguments
     * reach it, then finishes this activity.
     */
    private void checkPermissionsOrRedirect() {
        String[] permissions = requiredPermissions();
        List<String> permissionsRequests = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(CGallerySelectActivity.this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsRequests.add(permission);
            }
        }
        if (permissionsRequests.size() > 0) {
            Intent intent = new Intent(CGallerySelectActivity.this, PermissionActivity.class);
            Intent arguments = getIntent();
            if (arguments != null) {
                String action = arguments.getAction();
                intent.setAction(action);
                Bundle extras = arguments.getExtras();
                if (extras != null) {
                    intent.putExtras(extras);
                }
            }
            startActivity(intent);
            CGallerySelectActivity.this.finish();
        }
    }

    /**
     * @return required permission.
     */
    protected String[] requiredPermissions() {
        return new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
    }

    private void readIntentArguments() {
        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                // Matching uses contains, so any action holding either substring selects that
                // mode. SELECT is tested first. An action matching neither leaves selectOnly true,
                // and picks go to the registered callback.
                if (action.contains("cgallery.intent.action.SELECT")) {
                    selectOnly = false;
                } else if (action.contains("cgallery.intent.action.URI-PICK")) {
                    uriPickMode = true;
                    selectOnly = false;
                }
            }

            Bundle extras = intent.getExtras();
            // Defaults apply in two ways. Without an extras bundle, the field initialisers stay,
            // so the theme remains 1 (dark). With a bundle that lacks the key, getInt returns 0,
            // so the theme becomes light.
            if (extras != null) {
                backgroundColorType = extras.getInt("key-background-color-type", 0);
                maxPicked = extras.getInt("key-max-picked", 9);
                minPicked = extras.getInt("key-min-picked", 0);
                initialMediaType = extras.getInt("key-media-type", 0);
                // A media type of 0 keeps currentMediaType at its initial 2 and leaves the photo
                // and all tabs active. Any other value fixes the type for the whole session.
                if (initialMediaType != 0)
                    currentMediaType = initialMediaType;
                video4k = extras.getBoolean("key-video-4k", true);
            }
        }
    }

    /**
     * Removes fullscreen and translucent-navigation flags and asks for layout behind the system
     * bars. On Marshmallow and Oreo and later, it darkens the bar icons for the light theme. It
     * then sets themed bar colours on Lollipop and later, or a translucent status bar on KitKat.
     */
    private void applySystemBars() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        View decorView = getWindow().getDecorView();
        int uiVisibility = decorView.getSystemUiVisibility();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (backgroundColorType == 0) {
                    uiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        uiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                    }
                }
            }
            uiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        decorView.setSystemUiVisibility(uiVisibility);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(ContextCompat.getColor(CGallerySelectActivity.this, backgroundColorType == 0 ? ColorIds.navigation_bar_light : ColorIds.navigation_bar_dark));
            window.setStatusBarColor(ContextCompat.getColor(CGallerySelectActivity.this, backgroundColorType == 0 ? ColorIds.status_bar_light : ColorIds.status_bar_dark));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Subscribes to the view model's album list for the current media type. Empty lists are
     * ignored, so the refresh spinner started in initViews keeps turning until a non-empty list
     * arrives. The adapter is built once with the media type of that moment; later lists only go
     * through setAlbums.
     */
    private void loadAlbums() {
        disposables.b(mediaViewModel.getAlbums(3, currentMediaType, true).f(new f.a.t.d_2<c.s.g_2<AlbumItem>>() {
            @Override
            public void accept(c.s.g_2<AlbumItem> albumItems) {
                if (albumItems.size() == 0) {
                    return;
                }
                refreshLayout.setRefreshing(false);
                if (albumAdapter == null) {
                    RequestBuilder<Drawable> requestBuilder = Glide.with(CGallerySelectActivity.this).asDrawable();
                    albumAdapter = new AlbumAdapter(CGallerySelectActivity.this, requestBuilder, albumDiffCallback, backgroundColorType, currentMediaType);
                    albumRecyclerView.setAdapter(albumAdapter);
                    albumAdapter.setListener(CGallerySelectActivity.this);
                }
                albumAdapter.setAlbums(albumItems);
                if (firstLoad) {
                    // Only the first delivery hides the panel, and it does so through post rather
                    // than inside the callback. Later deliveries leave panel visibility to
                    // animateAlbumPanel.
                    albumPanel.post(new Runnable() {
                        @Override
                        public void run() {
                            albumPanel.setVisibility(View.GONE);
                        }
                    });
                }
                firstLoad = false;
            }
        }));
    }

    private void initViews() {
        findViewById(ViewIds.select_back).setOnClickListener(this);
        pickerContainer = findViewById(ViewIds.select_picker_container);
        albumTabLayout = findViewById(ViewIds.select_media_tabs);
        tabPhotos = findViewById(ViewIds.select_tab_photos);
        tabAll = findViewById(ViewIds.select_tab_all);
        albumSwitcherView = findViewById(ViewIds.select_album_switcher);
        albumSwitcherView.setOnClickListener(this);
        albumSwitcherBar = findViewById(ViewIds.select_album_switcher_bar);
        albumSwitcherBar.setOnClickListener(this);
        selectionBarLayout = findViewById(ViewIds.select_selection_layout);
        refreshLayout = findViewById(ViewIds.select_refresh);
        // Pull-to-refresh is disabled, but the spinner is shown at once as a loading sign until
        // loadAlbums receives albums.
        refreshLayout.setEnabled(false);
        refreshLayout.setRefreshing(true);

        // The selection bar stays in its layout state unless more than one item may be picked. In
        // single-pick mode a tap returns at once, so no confirm step is needed.
        if (maxPicked > 1) {
            selectionBarLayout.setVisibility(View.VISIBLE);
        }
        // Media type 0 shows the photo and all tabs with photos preselected. A fixed type hides
        // the tabs and shows the switcher bar in their place.
        if (initialMediaType == 0) {
            tabPhotos.setSelected(true);
            tabPhotos.setOnClickListener(this);
            tabAll.setOnClickListener(this);
        } else {
            albumTabLayout.setVisibility(View.GONE);
            albumSwitcherBar.setVisibility(View.VISIBLE);
        }
        dimView = findViewById(ViewIds.select_dim);
        dimView.setOnClickListener(this);
        albumPanel = findViewById(ViewIds.select_album_panel);

        albumRecyclerView = findViewById(ViewIds.select_album_list);
        LinearLayoutManager manager = new LinearLayoutManager(CGallerySelectActivity.this, RecyclerView.VERTICAL, false);
        albumRecyclerView.setLayoutManager(manager);

        selectionBar = findViewById(ViewIds.select_confirm);
        selectionBar.setOnClickListener(this);

        hintText = findViewById(ViewIds.select_hint);
        hintText.setSelected(true);

        selectedRecyclerView = findViewById(ViewIds.select_selected_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(CGallerySelectActivity.this);
        layoutManager.F2(RecyclerView.HORIZONTAL);
        selectedRecyclerView.setLayoutManager(layoutManager);
        // Drag handling is attached before the adapter is set. The helper reads the adapter from
        // the RecyclerView only when a move happens.
        dragHelper.attachToRecyclerView(selectedRecyclerView);
        RequestBuilder<Drawable> requestBuilder = Glide.with(CGallerySelectActivity.this).asDrawable();
        selectedAdapter = new MediaAdapter(CGallerySelectActivity.this, requestBuilder);
        selectedAdapter.setListener(this);

        flyAnimator = new FlyAnimator((ViewGroup) getWindow().getDecorView());
        selectedRecyclerView.setAdapter(selectedAdapter);

        // This call needs selectedAdapter, hintText and selectionBar, all assigned above, so it
        // must stay after them.
        updateSelectionState();

        adContainer = findViewById(ViewIds.select_ad_container);
        // The banner view is kept so onDestroy can call destroy on it and empty its container.
        adView = AdHelper.getInstance().loadBannerAd(CGallerySelectActivity.this, adContainer);
    }

    /**
     * Builds three parallel lists from the selected items, so index i of the uris, paths and mime
     * types describes the same item. Which one is delivered depends on the mode from
     * readIntentArguments. The activity finishes in every mode.
     */
    private void returnSelectedMedia() {
        ArrayList<MediaItem> selectedItems = selectedAdapter.getSelectedItems();
        ArrayList<Uri> uris = new ArrayList<>();
        ArrayList<String> paths = new ArrayList<>();
        ArrayList<String> mimeTypes = new ArrayList<>();
        for (MediaItem mediaItem : selectedItems) {
            uris.add(mediaItem.getUri());
            paths.add(mediaItem.getPath());
            mimeTypes.add(mediaItem.getMimeType());
        }
        if (selectOnly) {
            PickerProvider pickerProvider = PickerRegistry.getProvider();
            if (pickerProvider != null) {
                PickerCallback pickerCallback = pickerProvider.getCallback();
                if (pickerCallback != null) {
                    // In select-only mode, nothing is delivered unless both a provider and its
                    // callback are registered. The activity still finishes.
                    pickerCallback.onPicked(this, uris);
                }
            }
        } else if (uriPickMode) {
            if (uris.size() > 0) {
                Intent intent = new Intent();
                // URI-PICK returns only the first uri, which is the head of the strip after any
                // drag reordering.
                intent.setData(uris.get(0));
                setResult(Activity.RESULT_OK, intent);
            }
        } else {
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("key-select-uris", uris);
            intent.putStringArrayListExtra("key-select-paths", paths);
            intent.putStringArrayListExtra("key-select-media-types", mimeTypes);
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        // Tab, switcher and dim taps are ignored while animationFinished is false, so a tap during
        // the 500 ms slide cannot start a second animation against a panel that is half way.
        int id = v.getId();
        if (id == ViewIds.select_back) {
            finish();
        } else if (id == ViewIds.select_tab_photos) {
            if (animationFinished) {
                tabPhotos.setSelected(true);
                tabAll.setSelected(false);
                // The fragment is rebuilt only when the type really changes. With photos already
                // shown (type 2), tapping the photo tab again just collapses an open panel. With
                // no album, or an album of type 6, the gallery fragment is used.
                if (currentMediaType != 2) {
                    currentMediaType = 2;
                    if (currentAlbum == null || currentAlbum.getType() == 6) {
                        showPickerFragment();
                    } else {
                        showMediaFragment();
                    }
                }
                if (albumExpanded) {
                    animateAlbumPanel(false);
                    albumSwitcherView.setSelected(false);
                    albumExpanded = false;
                }
            }
        } else if (id == ViewIds.select_tab_all) {
            if (animationFinished) {
                tabAll.setSelected(true);
                tabPhotos.setSelected(false);
                // The all tab uses type 1, mirroring the photo tab's type 2 branch above.
                if (currentMediaType != 1) {
                    currentMediaType = 1;
                    if (currentAlbum == null || currentAlbum.getType() == 6) {
                        showPickerFragment();
                    } else {
                        showMediaFragment();
                    }
                }
                if (albumExpanded) {
                    animateAlbumPanel(false);
                    albumSwitcherView.setSelected(false);
                    albumExpanded = false;
                }
            }
        } else if (id == ViewIds.select_album_switcher) {
            if (animationFinished) {
                // If the album list was built for another media type, the adapter is dropped and
                // the albums are loaded again, so the list matches the active tab before the panel
                // opens.
                if (albumAdapter != null && currentMediaType != albumAdapter.getMediaType()) {
                    albumAdapter = null;
                    loadAlbums();
                }
                if (albumExpanded) {
                    albumSwitcherView.setSelected(false);
                    if (albumAdapter != null) {
                        disposables.d();
                    }
                    animateAlbumPanel(false);
                } else {
                    albumSwitcherView.setSelected(true);
                    animateAlbumPanel(true);
                }
                albumExpanded = !albumExpanded;
            }
        } else if (id == ViewIds.select_album_switcher_bar) {
            if (animationFinished) {
                if (albumExpanded) {
                    albumSwitcherBar.setSelected(false);
                    animateAlbumPanel(false);
                } else {
                    albumSwitcherBar.setSelected(true);
                    animateAlbumPanel(true);
                }
                albumExpanded = !albumExpanded;
            }
        } else if (id == ViewIds.select_dim) {
            if (animationFinished) {
                // Only the switcher that is visible gets its selected state reset, because media
                // type 0 shows the tab switcher while a fixed type shows the bar.
                if (albumSwitcherBar.getVisibility() == View.VISIBLE) {
                    albumSwitcherBar.setSelected(false);
                } else {
                    albumSwitcherView.setSelected(false);
                    if (albumAdapter != null) {
                        disposables.d();
                    }
                }
                albumExpanded = false;
                animateAlbumPanel(false);
            }
        } else if (id == ViewIds.select_confirm) {
            returnSelectedMedia();
        }
    }

    /**
     * Starts three 500 ms animators together: the panel slides between -height and 0, the panel
     * alpha runs between 0 and 1, and the dim alpha runs between 0 and 0.9. Visibility changes
     * when a value hits an endpoint. For a 600 px panel closing, the frame at -600 sets GONE and
     * restores animationFinished. When opening, the frame at -600 sets VISIBLE.
     */
    private void animateAlbumPanel(boolean isShow) {
        // The height is read when the animation starts, so the panel must have been laid out once
        // for the slide distance to be non-zero.
        int height = albumPanel.getHeight();
        ValueAnimator valueAnimator1 = ValueAnimator.ofFloat(isShow ? -height : 0f, isShow ? 0f : -height);
        valueAnimator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // Cleared on every frame and set true only at the target value, so onClick stays
                // blocked for the whole slide.
                animationFinished = false;
                albumPanel.setTranslationY((float) value);
                if (value == -height) {
                    if (isShow) {
                        albumPanel.setVisibility(View.VISIBLE);
                    } else {
                        albumPanel.setVisibility(View.GONE);
                    }
                }
                if ((isShow && value == 0f) || (!isShow && value == -height)) {
                    animationFinished = true;
                }
            }
        });
        ValueAnimator valueAnimator2 = ValueAnimator.ofFloat(isShow ? 0f : 1f, isShow ? 1f : 0f);
        valueAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                albumPanel.setAlpha(value);
            }
        });

        ValueAnimator valueAnimator3 = ValueAnimator.ofFloat(isShow ? 0f : 0.9f, isShow ? 0.9f : 0f);
        valueAnimator3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                dimView.setAlpha(value);
                // At an alpha of exactly 0, the dim view is shown at the start of opening and
                // hidden at the end of closing. Between those frames it keeps its current
                // visibility.
                if (value == 0f) {
                    if (isShow) {
                        dimView.setVisibility(View.VISIBLE);
                    } else {
                        dimView.setVisibility(View.GONE);
                    }
                }
            }
        });
        valueAnimator1.setDuration(500);
        valueAnimator2.setDuration(500);
        valueAnimator3.setDuration(500);
        valueAnimator1.start();
        valueAnimator2.start();
        valueAnimator3.start();
    }


    @Override
    public void onPickerRequested(View sharedView, MediaItem item, boolean pick) {
        PickerFragment pickerFragment = null;
        if (currentFragment instanceof GalleryFragment) {
            pickerFragment = PickerFragment.newInstance(this, currentMediaType, currentAlbum, item, 0, maxPicked == 1, maxPicked);
        } else if (currentFragment instanceof MediaFragment) {
            pickerFragment = PickerFragment.newInstance(this, currentMediaType, currentAlbum, item, 1, maxPicked == 1, maxPicked);
        }
        if (pickerFragment != null) {
            // The container is shown and fullscreen turned on before the commit. fragmentCallback
            // reverses both when the picker fragment reports its lifecycle event.
            pickerContainer.setVisibility(View.VISIBLE);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.b(ViewIds.select_picker_container, pickerFragment);
            fragmentTransaction.h("select2Picker");
            fragmentTransaction.addSharedElement(sharedView, String.valueOf(item.getId()));
            fragmentTransaction.k();
            ScreenHelper.setFullscreen(this, true);
        }
    }

    @Override
    public int getSelectedCount() {
        return selectedAdapter.getSelectedCount();
    }

    @Override
    public void onItemClick(View view, BaseItem... items) {
        BaseItem item = items[0];
        if (item instanceof AlbumItem) {
            AlbumItem albumItem = (AlbumItem) item;
            // The fragment is rebuilt when the album type or folder changes. Picking the album
            // already shown only updates the labels and closes the panel.
            if (currentAlbum == null && albumItem.getType() != 6) {
                currentAlbum = albumItem;
                showMediaFragment();
            } else if (currentAlbum != null && (currentAlbum.getType() != albumItem.getType()
                    || !TextUtils.equals(currentAlbum.getPath(), albumItem.getPath()))) {
                currentAlbum = albumItem;
                if (albumItem.getType() == 6) {
                    showPickerFragment();
                } else {
                    showMediaFragment();
                }
            }
            albumSwitcherView.setSelected(false);
            albumSwitcherView.setText(albumItem.getDisplayName(this));
            albumSwitcherBar.setText(albumItem.getDisplayName(this));
            albumSwitcherBar.setSelected(false);
            albumExpanded = false;
            animateAlbumPanel(false);
        } else if (item instanceof MediaItem) {
            MediaItem mediaItem = (MediaItem) item;
            // Single-pick mode adds the item and finishes right away, without the fly animation.
            if (maxPicked == 1) {
                selectedAdapter.addSelected(mediaItem);
                returnSelectedMedia();
            } else {
                List<MediaItem> selectedList = selectedAdapter.getSelectedItems();
                if (selectedList != null && selectedList.size() > 0) {
                    boolean isRemove = false;
                    // Items are matched by id, so a second tap on an already picked item removes
                    // it instead of adding a duplicate.
                    for (MediaItem mediaItem2 : selectedList) {
                        if (mediaItem.getId() == mediaItem2.getId()) {
                            selectedAdapter.removeSelected(mediaItem);
                            isRemove = true;
                            break;
                        }
                    }
                    if (isRemove) {
                        return;
                    }
                }
                // A full strip ignores further new taps. The tapped view must be an ImageView,
                // because it is cast for the flight.
                if (selectedList != null && selectedList.size() >= maxPicked) {
                    return;
                }
                flyAnimator.fly((ImageView) view, selectedRecyclerView, new FlyAnimator.Callback() {
                    @Override
                    public void onAnimationEnd(Object data) {
                        MediaItem flyItem = (MediaItem) data;
                        // The limit is checked again when the flight ends, because several flights
                        // can be under way at once. For example, with maxPicked 3 and two items
                        // picked, two quick taps on new items both start flights. The first to
                        // land adds the third item, and the second finds the count at 3 and is
                        // dropped.
                        if (selectedAdapter.getSelectedCount() < maxPicked) {
                            selectedAdapter.addSelected(flyItem);
                            updateSelectionState();
                            if (selectedRecyclerView != null) {
                                selectedRecyclerView.l1(selectedAdapter.getSelectedCount() - 1);
                            }
                        }
                    }
                }, mediaItem);
            }
        }
    }

    @Override
    public void onSelectionChanged(MediaItem item, boolean isSelect) {
        int position;
        if (isSelect) {
            position = currentMediaCallback.addMedia(item);
            selectedAdapter.addSelected(item);
        } else {
            position = currentMediaCallback.removeMedia(item);
            selectedAdapter.removeSelected(item);
        }
        updateSelectionState();
        if (maxPicked == 1) {
            returnSelectedMedia();
        }
        if (pickerListener != null && position >= 0) {
            pickerListener.scrollTo(position);
        }
    }

    /**
     * A linear scan matching by id, so a different MediaItem instance with the same id counts as
     * picked.
     */
    @Override
    public boolean isPicked(MediaItem item) {
        List<MediaItem> selectedItems = selectedAdapter.getSelectedItems();
        for (int i = 0; i < selectedItems.size(); i++) {
            MediaItem mediaItem = selectedItems.get(i);
            if (item.getId() == mediaItem.getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a new MediaFragment for currentAlbum with the current count and selected list, so the
     * new grid can show existing picks. Both callback fields are pointed at it before the commit,
     * and currentFragment is updated after. It needs fragmentManager and selectedAdapter to be
     * set.
     */
    private void showMediaFragment() {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        int selectedCount = selectedAdapter.getSelectedCount();
        ArrayList<MediaItem> mediaItems = selectedAdapter.getSelectedItems();
        MediaFragment mediaFragment = MediaFragment.newInstance(currentAlbum, currentMediaType, maxPicked, selectedCount, mediaItems, video4k);
        if (currentFragment != null) {
            fragmentTransaction.q(currentFragment);
        }
        currentMediaCallback = mediaFragment;
        pickerListener = mediaFragment;
        fragmentTransaction.b(ViewIds.select_fragment_container, mediaFragment);
        fragmentTransaction.k();
        currentFragment = mediaFragment;
    }

    /**
     * Same steps as showMediaFragment, but the GalleryFragment takes no album. This fragment is
     * used at start-up, when no album is chosen, and for albums of type 6.
     */
    private void showPickerFragment() {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        int selectedCount = selectedAdapter.getSelectedCount();
        ArrayList<MediaItem> mediaItems = selectedAdapter.getSelectedItems();
        GalleryFragment galleryFragment = GalleryFragment.newInstance(currentMediaType, maxPicked, selectedCount, mediaItems, video4k);
        if (currentFragment != null) {
            fragmentTransaction.q(currentFragment);
        }
        currentMediaCallback = galleryFragment;
        pickerListener = galleryFragment;
        fragmentTransaction.b(ViewIds.select_fragment_container, galleryFragment);
        fragmentTransaction.k();
        currentFragment = galleryFragment;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (disposables != null) {
            disposables.d();
        }
        if (fragmentManager != null) {
            fragmentManager.unregisterFragmentLifecycleCallbacks(fragmentCallback);
        }
        if (adView != null) {
            adView.destroy();
        }
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
    }
}
