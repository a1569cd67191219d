/*
 * Shows a two-page ViewPager2 home screen: page 0 is a SearchFragment built with private items
 * excluded, page 1 an AlbumFragment, both built from this fragment's arguments. onAttach reads
 * simple-main mode from the arguments and picks up the activity as a ready listener. onViewCreated
 * builds the pager, restores the last page in simple mode, tracks page changes and then signals
 * ready. onDestroy stores the tracked page in preferences. Between onStart and onStop, EventBus
 * events lock or unlock swiping, and the public selection methods act on whichever child is
 * selecting, checking photos first.
 */
package com.fenvaro.photos.gallery.ui.libhome;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.widget.ViewPager2;

import shared.photo.gallery.core.R;
import app.prefs.AppPreferences;
import app.gallery.event.SelectModeEvent;
import app.gallery.event.ViewPagerEnabledEvent;
import app.ui.window.ViewPagerHelperKt;

import com.fenvaro.photos.gallery.common.ui.media.BaseMediaFragment;
import com.fenvaro.photos.gallery.ui.GalleryPagerAdapter;
import com.fenvaro.photos.gallery.ui.album.AlbumFragment;
import com.fenvaro.photos.gallery.ui.photos.SearchFragment;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HomeFragment extends Fragment {
    /**
     * Single shared instance, assigned in the static initializer; create fragments through its
     * newInstance.
     */
    @NotNull
    public static final Factory FACTORY;

    private SearchFragment photosFragment;


    private AlbumFragment albumFragment;


    public ViewPager2 viewPager;


    /**
     * Index of the selected page: 0 for photos, 1 for albums. It is written by the page-change
     * callback and saved in onDestroy.
     */
    private int currentPage;


    /**
     * Set only in onAttach and never reset to false.
     */
    private boolean isSimpleMain;

    /**
     * Stays null when the host activity does not implement the interface, in which case onReady is
     * never sent.
     */
    private OnHomeReadyListener homeReadyListener;


    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof OnHomeReadyListener) {
            this.homeReadyListener = (OnHomeReadyListener) activity;
        }
        Bundle bundle = getArguments();
        // Comparing against the literal means a missing key still gives false; only an exact match
        // of the SimpleMain action turns simple mode on.
        if (bundle != null && "cgallery.intent.action.SimpleMain".equals(bundle.getString("args-intent-action"))) {
            this.isSimpleMain = true;
        }
    }


    @Override
    @Nullable
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }


    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Setup runs only when there is no saved state. On a restore, none of the fields below are
        // assigned here and onReady is not called.
        if (savedInstanceState == null) {
            View findViewById = view.findViewById(R.id.pager);
            this.viewPager = (ViewPager2) findViewById;
            ViewPagerHelperKt.reduceDragSensitivity(this.viewPager);
            this.photosFragment = SearchFragment.Companion.newInstance(getArguments());
            this.photosFragment.setContainPrivate(false);
            this.albumFragment = AlbumFragment.Companion.newInstance(getArguments());
            FragmentManager childFragmentManager = getChildFragmentManager();
            Lifecycle lifecycle = getLifecycle();
            // List order fixes the page index, so the number kept in preferences means 0 for
            // photos and 1 for albums.
            Object[] objArr = new Object[2];
            objArr[0] = this.photosFragment;
            objArr[1] = this.albumFragment;
            List fragments = Arrays.asList(objArr);
            GalleryPagerAdapter galleryPagerAdapter = new GalleryPagerAdapter(childFragmentManager, lifecycle, fragments);
            // With just two pages, a limit of one keeps the page that is not shown alive next to
            // the visible one.
            this.viewPager.setOffscreenPageLimit(1);
            this.viewPager.setAdapter(galleryPagerAdapter);
            if (this.isSimpleMain) {
                // Simple mode reopens on the page that was shown last time
                AppPreferences.InstanceProvider settingsManager = AppPreferences.Companion;
                Context context = view.getContext();
                Context applicationContext = context.getApplicationContext();
                int simpleCurrentUi = settingsManager.getInstance(applicationContext).getSimpleCurrentUi();
                // Set by hand because the page-change callback is registered only after this jump.
                // For example, a stored 1 opens on albums without animation.
                this.currentPage = simpleCurrentUi;
                this.viewPager.setCurrentItem(simpleCurrentUi, false);
            }
            this.viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    HomeFragment.updateCurrentPage(HomeFragment.this, position);
                }
            });
            // Fires last, once the adapter is attached, so the listener can already use
            // getViewPager.
            OnHomeReadyListener onHomeReadyListener = this.homeReadyListener;
            if (onHomeReadyListener != null) {
                onHomeReadyListener.onReady();
            }
        }
    }

    /**
     * Static helper that lets the anonymous page callback write the private field.
     */
    public static final void updateCurrentPage(HomeFragment homeFragment, int page) {
        homeFragment.currentPage = page;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // With no context the page is not saved. The page is saved in every mode, though only
        // simple mode reads it back.
        Context context = getContext();
        if (context != null) {
            // Remember the selected page for the next start
            AppPreferences.InstanceProvider settingsManager = AppPreferences.Companion;
            Context applicationContext = context.getApplicationContext();
            settingsManager.getInstance(applicationContext).setSimpleCurrentUi(this.currentPage);
        }
    }


    /**
     * Runs on the main thread because it changes the view, and arrives only while registered
     * between onStart and onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onSelectModeChangeEvent(@NotNull SelectModeEvent event) {
        // Paging is locked while items are being selected
        this.viewPager.setUserInputEnabled(!event.isInSelectMode());
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with onStop, so events reach this fragment only while it is
        // started.
        EventBus.getDefault().register(this);
    }


    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Sets swiping directly, so whichever of this event or a select-mode event arrives last
     * decides.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onViewPagerEnabled(@NotNull ViewPagerEnabledEvent event) {
        this.viewPager.setUserInputEnabled(event.isEnabled());
    }

    /**
     * Photos take precedence: if photos are in select mode, only their selection is cleared and
     * albums are not checked. This calls clearSelection, where confirmSelection calls
     * exitSelectMode.
     */
    public final void dismissSelection() {
        BaseMediaFragment baseMediaFragment = this.photosFragment;
        if (baseMediaFragment.isSelectMode()) {
            BaseMediaFragment selectingPhotos = this.photosFragment;
            selectingPhotos.clearSelection();
            return;
        }
        AlbumFragment albumFragment = this.albumFragment;
        if (albumFragment.isSelectionMode()) {
            AlbumFragment selectingAlbums = this.albumFragment;
            selectingAlbums.clearSelection();
        }
    }


    /**
     * Uses the same photos-then-albums order as dismissSelection, but leaves selection mode
     * instead of clearing it.
     */
    public final void confirmSelection() {
        BaseMediaFragment baseMediaFragment = this.photosFragment;
        if (baseMediaFragment.isSelectMode()) {
            BaseMediaFragment selectingPhotos = this.photosFragment;
            selectingPhotos.exitSelectMode();
            return;
        }
        AlbumFragment albumFragment = this.albumFragment;
        if (albumFragment.isSelectionMode()) {
            AlbumFragment selectingAlbums = this.albumFragment;
            selectingAlbums.exitSelectionMode();
        }
    }


    @NotNull
    public final ViewPager2 getViewPager() {
        return this.viewPager;
    }


    public interface OnHomeReadyListener {

        void onReady();
    }


    /**
     * Returns true when back was used up by leaving a selection mode, and false when neither child
     * was selecting, so the caller handles back itself.
     */
    public final boolean handleBackPressed() {
        BaseMediaFragment baseMediaFragment = this.photosFragment;
        if (baseMediaFragment.isSelectMode()) {
            BaseMediaFragment selectingPhotos = this.photosFragment;
            selectingPhotos.exitSelectMode();
            return true;
        }
        AlbumFragment albumFragment = this.albumFragment;
        if (albumFragment.isSelectionMode()) {
            AlbumFragment selectingAlbums = this.albumFragment;
            selectingAlbums.exitSelectionMode();
            return true;
        }
        return false;
    }

    /**
     * Selects every item in the child that is selecting, photos first, and does nothing when
     * neither child is in selection mode.
     */
    public final void performSelectionAction() {
        BaseMediaFragment baseMediaFragment = this.photosFragment;
        if (baseMediaFragment.isSelectMode()) {
            BaseMediaFragment selectingPhotos = this.photosFragment;
            selectingPhotos.selectAllItems();
            return;
        }
        AlbumFragment albumFragment = this.albumFragment;
        if (albumFragment.isSelectionMode()) {
            AlbumFragment selectingAlbums = this.albumFragment;
            selectingAlbums.selectAll();
        }
    }


    static {
        Factory factory = new Factory();
        FACTORY = factory;
    }

    public static final class Factory {
        private Factory() {
        }


        @NotNull
        public final HomeFragment newInstance(@Nullable Bundle bundle) {
            HomeFragment homeFragment = new HomeFragment();
            if (bundle != null) {
                homeFragment.setArguments(bundle);
            }
            return homeFragment;
        }
    }
}
