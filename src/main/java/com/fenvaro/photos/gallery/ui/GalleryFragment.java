/*
 * Shows three child pages in a ViewPager2: SearchFragment, AlbumFragment and TimeLineFragment, in
 * that order. Page changes go to the host activity when it implements PagerCallback. Swiping is
 * switched on and off by two EventBus events, which arrive only between onStart and onStop.
 * Cancel, delete, select all and back go to the photos page first and reach the album page only
 * when photos is not selecting; the timeline page gets none of them. The three fragment fields and
 * the adapter are set only in onViewCreated on a fresh start, and the action methods depend on
 * those fields.
 */
package com.fenvaro.photos.gallery.ui;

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

import com.fenvaro.photos.gallery.common.ui.media.BaseMediaFragment;
import com.fenvaro.photos.gallery.ui.album.AlbumFragment;
import com.fenvaro.photos.gallery.ui.photos.SearchFragment;
import com.fenvaro.photos.gallery.ui.timeline.TimeLineFragment;

import app.gallery.event.SelectModeEvent;
import app.gallery.event.ViewPagerEnabledEvent;
import app.ui.window.ViewPagerHelperKt;
import lib.gallery.core.common.res.R;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GalleryFragment extends Fragment {

    /**
     * Companion.create() builds an instance with no arguments; all setup happens in the lifecycle
     * callbacks below.
     */
    @NotNull
    public static final Factory Companion = new Factory(null);
    /**
     * Holds the same instance the pager shows so the action methods can reach it; null until
     * onViewCreated runs without saved state.
     */
    private SearchFragment photosFragment;
    private AlbumFragment albumFragment;
    private TimeLineFragment timeFragment;
    public ViewPager2 viewPager;

    /**
     * Set in onAttach and left null when the host activity does not implement PagerCallback; every
     * use checks for null first.
     */
    private PagerCallback listener;

    public interface PagerCallback {
        void onPageSelected(int position);
        void onViewPagerReady();
    }

    @Override
    public void onAttach(@NotNull Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        super.onAttach(context);
        FragmentActivity host = getActivity();
        if (host instanceof PagerCallback) {
            listener = (PagerCallback) host;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // container itself.
        View view = inflater.inflate(R.layout.gallery_activity_ui, container, false);
        View findViewById = view.findViewById(R.id.pager);
        Intrinsics.checkNotNullExpressionValue(findViewById, "view.findViewById(R.id.pager)");
        viewPager = (ViewPager2) findViewById;
        ViewPager2 viewPager = this.viewPager;
        if (viewPager != null) {
            ViewPagerHelperKt.reduceDragSensitivity(viewPager);
            return view;
        }
        throw null;
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);

        // Only a fresh start builds the pages. When restoring from saved state this block is
        // skipped, so no adapter or page callback is set here and the three fragment fields stay
        // null.
        if (savedInstanceState == null) {
            // 各参数均取默认值
            this.photosFragment = SearchFragment.Companion.newInstanceWithFlags(false, false, false, false);
            this.albumFragment = AlbumFragment.Companion.newInstance();
            this.timeFragment = TimeLineFragment.Companion.newInstance$default(TimeLineFragment.Companion, false, 1, null);
            FragmentManager childFragmentManager = getChildFragmentManager();
            Intrinsics.checkNotNullExpressionValue(childFragmentManager, "childFragmentManager");
            Lifecycle lifecycle = getLifecycle();
            Intrinsics.checkNotNullExpressionValue(lifecycle, "lifecycle");
            // List order is page order, so 0 is search, 1 is album and 2 is timeline; these are
            // the positions PagerCallback.onPageSelected reports.
            List<Fragment> fragments = CollectionsKt.listOf(photosFragment, albumFragment, timeFragment);
            GalleryPagerAdapter pagerAdapter = new GalleryPagerAdapter(childFragmentManager, lifecycle, fragments);

            ViewPager2 viewPager = this.viewPager;
            if (viewPager != null) {
                // With three pages, a limit of 2 keeps the other two pages within range from any
                // position, so no page is dropped while swiping between them.
                viewPager.setOffscreenPageLimit(2);
                viewPager.setAdapter(pagerAdapter);

                viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                    @Override
                    public void onPageSelected(int position) {
                        super.onPageSelected(position);
                        if (listener != null) {
                            listener.onPageSelected(position);
                        }
                    }
                });

                // Called after the adapter and page callback are in place, so a host that changes
                // page during this call already gets onPageSelected.
                if (listener != null) {
                    listener.onViewPagerReady();
                }
            } else {
                throw null;
            }
        }
    }

    /**
     * Swiping is off while in select mode and back on when select mode ends. This handler and
     * onViewPagerEnabled set the same flag, so whichever event arrives last decides.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onSelectModeChangeEvent(@NotNull SelectModeEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        ViewPager2 viewPager = this.viewPager;
        if (viewPager != null) {
            viewPager.setUserInputEnabled(!event.isInSelectMode());
        } else {
            throw null;
        }
    }

    /**
     * Registration lasts from onStart to onStop, so events posted while the fragment is stopped
     * are not received here.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onViewPagerEnabled(@NotNull ViewPagerEnabledEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        ViewPager2 viewPager = this.viewPager;
        if (viewPager != null) {
            viewPager.setUserInputEnabled(event.isEnabled());
        } else {
            throw null;
        }
    }

    /**
     * Clears the photos selection when photos is selecting, and otherwise the album selection when
     * album is selecting. When neither is selecting, nothing happens. If both are selecting, only
     * photos is handled by this call.
     */
    public final void cancelEdit() {
        BaseMediaFragment baseMediaFragment = this.photosFragment;
        if (baseMediaFragment != null) {
            if (baseMediaFragment.isSelectMode()) {
                BaseMediaFragment selectingPhotos = this.photosFragment;
                if (selectingPhotos != null) {
                    selectingPhotos.clearSelection();
                    return;
                } else {
                    throw null;
                }
            }
            AlbumFragment albumFragment = this.albumFragment;
            if (albumFragment != null) {
                if (albumFragment.isSelectionMode()) {
                    AlbumFragment selectingAlbums = this.albumFragment;
                    if (selectingAlbums != null) {
                        selectingAlbums.clearSelection();
                        return;
                    } else {
                        throw null;
                    }
                }
                return;
            }
            throw null;
        }
        throw null;
    }

    /**
     * Uses the same routing as cancelEdit: photos wins when both are selecting, and nothing is
     * deleted when neither is.
     */
    public final void deleteSelected() {
        BaseMediaFragment baseMediaFragment = this.photosFragment;
        if (baseMediaFragment != null) {
            if (baseMediaFragment.isSelectMode()) {
                BaseMediaFragment selectingPhotos = this.photosFragment;
                if (selectingPhotos != null) {
                    selectingPhotos.onDelete();
                    return;
                } else {
                    throw null;
                }
            }
            AlbumFragment albumFragment = this.albumFragment;
            if (albumFragment != null) {
                if (albumFragment.isSelectionMode()) {
                    AlbumFragment selectingAlbums = this.albumFragment;
                    if (selectingAlbums != null) {
                        selectingAlbums.onDelete();
                        return;
                    } else {
                        throw null;
                    }
                }
                return;
            }
            throw null;
        }
        throw null;
    }

    /**
     * Applies the same margin to both the photos and album controllers, whichever of them is
     * selecting.
     */
    public final void setSelectedControllerMargin(int margin) {
        BaseMediaFragment baseMediaFragment = this.photosFragment;
        if (baseMediaFragment != null) {
            baseMediaFragment.setSelectedControllerMargin(margin);
            AlbumFragment albumFragment = this.albumFragment;
            if (albumFragment != null) {
                albumFragment.updateControllerBottomMargin(margin);
            } else {
                throw null;
            }
        } else {
            throw null;
        }
    }

    /**
     * Before onCreateView assigns the field it is null, and this throws NullPointerException.
     */
    @NotNull
    public final ViewPager2 getViewPager() {
        ViewPager2 viewPager = this.viewPager;
        if (viewPager != null) {
            return viewPager;
        }
        throw null;
    }

    /**
     * Returns true when the back press was used to leave a select mode, trying photos first and
     * then album. Returns false when neither is selecting, which tells the caller to handle back
     * itself.
     */
    public final boolean handleBackPressed() {
        // 1) 优先退出“照片/视频”的选择态
        BaseMediaFragment photos = this.photosFragment;
        if (photos != null) {
            if (photos.isSelectMode()) {
                photos.exitSelectMode();
                return true;
            }

            // 2) 再退出“相册”的选择态
            AlbumFragment album = this.albumFragment;
            if (album != null) {
                if (album.isSelectionMode()) {
                    album.exitSelectionMode();
                    return true;
                }
                return false; // 无可处理
            } else {
                throw null;
            }
        } else {
            throw null;
        }
    }

    /**
     * Selects all on whichever page is selecting, photos before album, and does nothing when
     * neither is.
     */
    public final void selectAll() {
        BaseMediaFragment baseMediaFragment = this.photosFragment;
        if (baseMediaFragment != null) {
            if (baseMediaFragment.isSelectMode()) {
                BaseMediaFragment selectingPhotos = this.photosFragment;
                if (selectingPhotos != null) {
                    selectingPhotos.selectAllItems();
                    return;
                } else {
                    throw null;
                }
            }
            AlbumFragment albumFragment = this.albumFragment;
            if (albumFragment != null) {
                if (albumFragment.isSelectionMode()) {
                    AlbumFragment selectingAlbums = this.albumFragment;
                    if (selectingAlbums != null) {
                        selectingAlbums.selectAll();
                        return;
                    } else {
                        throw null;
                    }
                }
                return;
            }
            throw null;
        }
        throw null;
    }

    public static final class Factory {
        private Factory() {
        }

        public /* synthetic */ Factory(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        @NotNull
        public final GalleryFragment create() {
            return new GalleryFragment();
        }
    }
}
