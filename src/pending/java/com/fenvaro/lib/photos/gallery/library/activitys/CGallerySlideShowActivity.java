/*
 * Runs a full-screen automatic slideshow of media items, starting from an item passed in the
 * launch intent and handing back the item on screen when it closes. onCreate prepares the window,
 * reads the intent extras, then attaches one of two adapters to the pager. Detail actions 4, 5 and
 * 6 use a list adapter fed by LiveData, and any other action uses a paged adapter fed by an Rx
 * stream. Each delivered list moves the pager to the index reported for the initial item and
 * starts the slideshow again. Video start and completion callbacks stop and later restart
 * auto-advance, and lifecycle methods pause or resume playback on the visible holder.
 */
package com.fenvaro.lib.photos.gallery.library.activitys;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.fenvaro.lib.cgallery.datas.bean.AlbumItem;
import com.fenvaro.lib.cgallery.datas.bean.MediaItem;
import com.fenvaro.lib.cgallery.datas.bean.SlideSetting;
import com.fenvaro.lib.cgallery.datas.bean.VideoItem;
import com.fenvaro.lib.cgallery.widget.SlideShowViewPager;
import com.fenvaro.lib.cgallery.widget.pager3.ViewPager3;

import gallery.base.core.common.callback.IndexListener;
import gallery.base.core.common.callback.SlideCallback;
import gallery.base.core.common.event.MediaNotifier;
import gallery.base.core.photos.ui.library.LayoutIds;
import gallery.base.core.photos.ui.library.ViewIds;
import gallery.base.core.photos.ui.library.adapter.MediaListAdapter;
import gallery.base.core.photos.ui.library.adapter.MediaPagerAdapter;
import gallery.base.core.photos.ui.library.data.viewmodel.MediaListViewModel;
import gallery.base.core.photos.ui.library.data.viewmodel.PagedMediaViewModel;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.List;

public class CGallerySlideShowActivity extends AppCompatActivity implements SlideCallback, View.OnSystemUiVisibilityChangeListener {
    private SlideSetting slideSetting;
    private MediaItem initialItem;
    private AlbumItem album;
    /**
     * Read from the "args-detail-action" extra and 0 when absent. The values 4, 5 and 6 select the
     * list adapter and list view model, 2 selects the all-media paged source, and any other value
     * uses the album when one was passed.
     */
    private int detailAction = 0;
    /**
     * Written by the IndexListener when the view model finds the initial item, and read only when
     * a list has been submitted. It stays 0 when no initial item was passed or the listener is
     * never called.
     */
    private int currentIndex = 0;
    private int slideMode = 0;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private MediaListAdapter listAdapter;
    private MediaPagerAdapter itemAdapter;
    private SlideShowViewPager viewPager;
    /**
     * Seeded from the initial item's type, reset on each page selection, set again in
     * onVideoStarted and cleared in onVideoCompleted. isPlayingVideo requires both this flag and a
     * VideoItem on screen.
     */
    private boolean isVideo = false;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holder of the last selected page whose view was already laid out. The page listener pauses
     * it once scrolling starts, and it keeps the older holder when a selected page has no view
     * yet.
     */
    private RecyclerView.ViewHolder currentHolder;

    /**
     * onCreate has already prepared the window, and the slideshow starts when the first list
     * arrives, so the first onResume skips the resume work.
     */
    private boolean firstResume = true;
    // Set on resume/stop so the next system UI visibility change is ignored
    private boolean uiChecked = true;

    /**
     * Shared by whichever adapter is created: b matches items by media id, and a compares them
     * with equals.
     */
    private final DiffUtil.ItemCallback<MediaItem> diffCallback = new DiffUtil.ItemCallback<MediaItem>() {
        @Override
        public boolean b(MediaItem oldItem, MediaItem newItem) {
            return oldItem.getMediaId() == newItem.getMediaId();
        }

        @Override
        public boolean a(MediaItem oldItem, MediaItem newItem) {
            return oldItem.equals(newItem);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
        setContentView(LayoutIds.activity_slide_show);
        readArguments();
        setupViewPager();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Window window = getWindow();
        if (window != null) {
            // Undo the keep-screen-on and fullscreen window flags added in setupWindow.
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (viewPager != null) {
            // Unregister the listener so the pager stops calling into this activity once it is
            // destroyed.
            viewPager.unregisterOnPageChangeListener(pageListener);
        }
        if (viewPager != null) {
            viewPager.stopSlideShow();
        }
        disposables.d();
        // Drop any restart still pending from onVideoCompleted so it cannot run after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // setupWindow below re-applies the system UI flags, and this keeps the visibility change
        // that follows from being read as the user revealing the bars.
        uiChecked = true;
        if (firstResume) {
            firstResume = false;
            return;
        }
        setupWindow();
        // Resume playback on the page currently on screen; findViewByPosition gives null when that
        // page has no view, and then nothing is resumed.
        int currentPos = viewPager.getCurrentItem();
        View view = viewPager.findViewByPosition(currentPos);
        if (view != null) {
            RecyclerView.ViewHolder holder = viewPager.getViewHolder(view);
            if (holder instanceof MediaPagerAdapter.ItemHolder) {
                ((MediaPagerAdapter.ItemHolder) holder).resumePlayback();
            } else if (holder instanceof MediaListAdapter.ItemHolder) {
                ((MediaListAdapter.ItemHolder) holder).resumePlayback();
            }
        }
        if (viewPager != null) {
            viewPager.startSlideShow(true);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        uiChecked = true;
        // Cancel a pending delayed restart so the slideshow does not start again while the
        // activity is stopped.
        handler.removeCallbacksAndMessages(null);
        int currentPos = viewPager.getCurrentItem();
        View view = viewPager.findViewByPosition(currentPos);
        if (view != null) {
            RecyclerView.ViewHolder holder = viewPager.getViewHolder(view);
            if (holder instanceof MediaPagerAdapter.ItemHolder) {
                ((MediaPagerAdapter.ItemHolder) holder).pausePlayback();
            } else if (holder instanceof MediaListAdapter.ItemHolder) {
                ((MediaListAdapter.ItemHolder) holder).pausePlayback();
            }
        }
        if (viewPager != null) {
            viewPager.stopSlideShow();
        }

    }

    @Override
    public void onVideoCompleted() {
        isVideo = false;
        // Posting through the handler lets onStop and onDestroy cancel this restart, which runs
        // 1000 ms after the video ends.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (viewPager != null) {
                    viewPager.startSlideShow(false);
                }
            }
        }, 1000);
    }

    @Override
    public void onVideoStarted() {
        int currentPos = viewPager.getCurrentItem();
        // Only one adapter exists, and the same detailAction test used in setupViewPager picks it.
        // Auto-advance stops only when the current item really is a video.
        MediaItem item = (detailAction == 4 || detailAction == 5 || detailAction == 6) ?
                listAdapter.getMediaItem(currentPos) : itemAdapter.getMediaItem(currentPos);
        if (item instanceof VideoItem) {
            if (viewPager != null) {
                isVideo = true;
                viewPager.stopSlideShow();
            }
        }
    }

    @Override
    public boolean isPlayingVideo() {
        int currentPos = viewPager.getCurrentItem();
        MediaItem item = (detailAction == 4 || detailAction == 5 || detailAction == 6) ?
                listAdapter.getMediaItem(currentPos) : itemAdapter.getMediaItem(currentPos);
        // For example, once a video finishes isVideo is false, so this returns false even while
        // the video page is still showing.
        return item instanceof VideoItem && isVideo;
    }

    @Override
    public void onBackPressed() {
        if (viewPager != null) {
            viewPager.stopSlideShow();
        }
        finishWithResult();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (viewPager != null) {
            viewPager.stopSlideShow();
        }
        finishWithResult();
        return false;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // Acts only when the fullscreen bit is clear and uiChecked is false. After onResume or
        // onStop the first callback is ignored and resets the flag, so a later reveal of the bars
        // closes the activity.
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 && !uiChecked) {
            if (viewPager != null) {
                viewPager.stopSlideShow();
            }
            finishWithResult();
        }
        uiChecked = false;
    }

    private void setupWindow() {
        Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // Keep the screen on and make the window fullscreen for the whole slideshow.
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                View decorView = window.getDecorView();
                decorView.setOnSystemUiVisibilityChangeListener(this);
                // Flags are OR-ed into the current value so bits already set on the decor view are
                // kept.
                int systemUiVisibility = decorView.getSystemUiVisibility();
                systemUiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                systemUiVisibility |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                systemUiVisibility |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                decorView.setSystemUiVisibility(systemUiVisibility);
            }
            if (Build.VERSION.SDK_INT >= 28) {
                WindowManager.LayoutParams attr = window.getAttributes();
                // From API 28, let content extend into short-edge display cutouts; from API 29,
                // drop the navigation bar contrast scrim.
                attr.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(attr);
                if (Build.VERSION.SDK_INT >= 29) {
                    window.setNavigationBarContrastEnforced(false);
                }
            }
        }
    }

    private void readArguments() {
        // Must be set before setupViewPager and loadItems, which both read slideSetting.
        slideSetting = SlideSetting.getInstance();
        Bundle args = getIntent().getExtras();
        if (args != null) {
            // The class loader is set before each getParcelable so the bundle can rebuild the bean
            // classes.
            args.setClassLoader(AlbumItem.class.getClassLoader());
            album = args.getParcelable("args-album");
            args.setClassLoader(MediaItem.class.getClassLoader());
            initialItem = args.getParcelable("args-item");
            // With no item extra, initialItem is null and isVideo stays false.
            isVideo = initialItem instanceof VideoItem;
            detailAction = args.getInt("args-detail-action");
        }
    }

    private void setupViewPager() {
        viewPager = findViewById(ViewIds.slide_show_view_pager);
        viewPager.setSlideSetting(slideSetting);
        viewPager.setCallback(this);
        viewPager.registerOnPageChangeListener(pageListener);
        RequestBuilder<Drawable> builder = Glide.with(this).asDrawable();
        if (detailAction == 4 || detailAction == 5 || detailAction == 6) {
            listAdapter = new MediaListAdapter(this, builder, diffCallback);
            listAdapter.setSlideCallback(this);
        } else {
            itemAdapter = new MediaPagerAdapter(this, builder, diffCallback);
            itemAdapter.setSlideCallback(this);
        }
        // Exactly one adapter is non-null, and that one goes to the pager. loadItems runs last
        // because its callbacks use the adapter.
        viewPager.setAdapter(itemAdapter == null ? listAdapter : itemAdapter);
        loadItems();
    }

    private void loadItems() {
        // Mode 1 or 2 when only one of the two settings is on, otherwise 0
        if (slideSetting.showImages() && !slideSetting.showVideos()) {
            slideMode = 1;
        } else if (slideSetting.showVideos() && !slideSetting.showImages()) {
            slideMode = 2;
        } else {
            slideMode = 0;
        }
        // Stays null when no initial item was passed; the view models then get null and
        // currentIndex stays 0.
        Pair<MediaItem, IndexListener> args = null;
        if (initialItem != null) {
            args = new Pair<>(initialItem, new IndexListener() {
                @Override
                public void onIndexFound(int i) {
                    currentIndex = i;
                }
            });
        }
        if (detailAction == 4 || detailAction == 5 || detailAction == 6) {
            MediaListViewModel model = ViewModelProviders.of(this).get(MediaListViewModel.class);
            LiveData<List<MediaItem>> liveData = null;
            if (detailAction == 4) {
                // The enclosing branch admits only 4, 5 or 6, so one of these three calls always
                // assigns liveData.
                liveData = model.getPrimaryItems(this, slideMode, args);
            } else if (detailAction == 5) {
                liveData = model.getSecondaryItems(this, slideMode, args);
            } else if (detailAction == 6) {
                liveData = model.getTertiaryItems(this, slideMode, args);
            }
            liveData.observe(this, new Observer<List<MediaItem>>() {
                @Override
                public void onChanged(List<MediaItem> mediaItems) {
                    // The completion runnable runs after the new list is applied, so
                    // setCurrentItem targets a position that exists. Every later emission also
                    // jumps back to currentIndex and restarts the slideshow.
                    listAdapter.submitList(mediaItems, new Runnable() {
                        @Override
                        public void run() {
                            // For example, an index of 100003 becomes 3, while 42 stays 42.
                            viewPager.setCurrentItem(currentIndex % 100000, false);
                            viewPager.startSlideShow(true);
                        }
                    });
                }
            });
        } else {
            PagedMediaViewModel model = ViewModelProviders.of(this).get(PagedMediaViewModel.class);
            f.a.d_2<PagedList<MediaItem>> pagedSource = null;
            // Detail action 2 reads all media; otherwise the album is used if present, and the
            // fallback below keeps pagedSource non-null.
            if (detailAction == 2) {
                pagedSource = model.getAllMediaItems(this, args, 0, slideMode);
            } else if (album != null) {
                pagedSource = model.getAlbumMediaItems(this, slideMode, album, args);
            }
            if (pagedSource == null) {
                pagedSource = model.getAllMediaItems(this, args, 0, slideMode);
            }
            disposables.b(pagedSource.f(new Consumer<PagedList<MediaItem>>() {
                @Override
                public void accept(PagedList<MediaItem> pagedList) {
                    itemAdapter.submitList(pagedList, new Runnable() {
                        @Override
                        public void run() {
                            viewPager.setCurrentItem(currentIndex % 100000, false);
                            viewPager.startSlideShow(true);
                        }
                    });
                }
            }));
        }

    }

    @Override
    public void finishWithResult() {
        // Returns the on-screen item under the same "args-item" key the activity was launched
        // with. The back press, touch and system UI paths all end here.
        int currentPos = viewPager.getCurrentItem();
        MediaItem item = (detailAction == 4 || detailAction == 5 || detailAction == 6) ?
                listAdapter.getMediaItem(currentPos) : itemAdapter.getMediaItem(currentPos);
        Intent result = new Intent();
        result.putExtra("args-item", item);
        setResult(RESULT_OK, result);
        finish();
    }

    private final ViewPager3.OnPageChangeListener pageListener = new ViewPager3.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
            super.onPageScrollStateChanged(state);
            // On scroll states 1 and 2 the last selected holder is paused so its playback stops
            // while the pages move.
            if (1 == state || 2 == state) {
                if (currentHolder instanceof MediaPagerAdapter.ItemHolder) {
                    ((MediaPagerAdapter.ItemHolder) currentHolder).pausePlayback();
                } else if (currentHolder instanceof MediaListAdapter.ItemHolder) {
                    ((MediaListAdapter.ItemHolder) currentHolder).pausePlayback();
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            MediaItem item = (detailAction == 4 || detailAction == 5 || detailAction == 6) ?
                    listAdapter.getMediaItem(position) : itemAdapter.getMediaItem(position);
            // The flag follows the selected item's type, so a video page starts out marked as
            // playing until onVideoCompleted clears it.
            isVideo = item instanceof VideoItem;
            if (itemAdapter != null) {
                itemAdapter.J(position);
            } else if (listAdapter != null) {
                listAdapter.J(position);
            }
            // Only a page whose view already exists becomes currentHolder and has its playback
            // resumed.
            View view = viewPager.findViewByPosition(position);
            if (view != null) {
                currentHolder = viewPager.getViewHolder(view);
                if (currentHolder instanceof MediaPagerAdapter.ItemHolder) {
                    ((MediaPagerAdapter.ItemHolder) currentHolder).resumePlayback();
                } else if (currentHolder instanceof MediaListAdapter.ItemHolder) {
                    ((MediaListAdapter.ItemHolder) currentHolder).resumePlayback();
                }
            }
            // The selected item is announced on every page change, whether or not its view was
            // found.
            MediaNotifier.getInstance().notifyCurrentItem(item);
        }
    };
}
