/*
 * Drives an automatic slideshow over a ViewPager2 whose pages follow the given media list. The
 * constructor sorts the list's positions into all, image and video index lists. start hides the
 * detail UI and posts slideRunnable on the main looper. Each tick picks the next page through
 * computeNextIndex, using the image/video filter and the random, loop and reverse settings, then
 * posts itself again. The pause flag skips moves without cancelling ticks, while stop removes
 * pending ticks and shows the detail UI again; canSlide tells callers whether the list has enough
 * matching items for a slideshow.
 */
package com.fenvaro.photos.gallery.common.ui.detail;

import android.os.Handler;
import android.os.Looper;

import androidx.viewpager2.widget.ViewPager2;

import com.fenvaro.photos.gallery.common.widget.slider.SlideShowSettings;
import com.fenvaro.photos.gallery.data.bean.ImageItem;
import com.fenvaro.photos.gallery.data.bean.MediaItem;
import com.fenvaro.photos.gallery.data.bean.VideoItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SlideshowController {
    /**
     * The caller's list itself, only cast, so rebuildIndices sees later changes to it; the index
     * lists hold page positions in this list.
     */
    private final List<MediaItem> mediaItems;
    /**
     * Ascending page positions of image items and of video items; allIndices holds every position,
     * including items of neither type.
     */
    private final List<Integer> imageIndices = new ArrayList<>();
    private final List<Integer> videoIndices = new ArrayList<>();
    private final List<Integer> allIndices = new ArrayList<>();
    private final ViewPager2 viewPager;
    private final SlideShowSettings setting;
    private final DetailVisibilityListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Read once in the constructor, so the delay between ticks stays fixed for this controller.
     */
    private final long intervalMillis;
    private boolean paused = false;
    private boolean manualMode;

    public SlideshowController(@NotNull SlideShowSettings slideShowSettings, @NotNull ViewPager2 viewPager,
                               @NotNull List<? extends MediaItem> dataList, @Nullable DetailVisibilityListener detailVisibilityListener) {
        this.viewPager = viewPager;
        this.setting = slideShowSettings;
        this.mediaItems = (List<MediaItem>) dataList;
        this.listener = detailVisibilityListener;
        rebuildIndices();
        // Interval time times 1000, so a setting of 3 gives a 3000 ms delay between ticks.
        intervalMillis = setting.getIntervalTime() * 1000L;
    }

    /**
     * Refills the three lists from scratch in one pass, so repeated calls never duplicate entries;
     * it shares this controller's lock with computeNextIndex.
     */
    private synchronized void rebuildIndices() {
        imageIndices.clear();
        videoIndices.clear();
        allIndices.clear();
        for (int i = 0, n = mediaItems.size(); i < n; i++) {
            allIndices.add(i);
            if (mediaItems.get(i) instanceof ImageItem) {
                imageIndices.add(i);
            } else if (mediaItems.get(i) instanceof VideoItem) {
                videoIndices.add(i);
            }
        }
    }

    // Returns the next page position taken from the given list, or -1 when the slideshow should stop.
    private synchronized int computeNextIndex(List<Integer> list) {
        if (list.isEmpty()) return -1;
        int currentItem = viewPager.getCurrentItem();
        // This is -1 when the current page is not in this list, e.g. a video page while only
        // images play; looping order then falls back to the first entry (forward) or the last
        // (reverse), and non-looping order returns -1.
        int pos = list.indexOf(currentItem);
        if (!setting.isRandom() && setting.isLoop()) {
            // Looping: in [1, 4, 7], forward from page 7 wraps to 1, and reverse from page 1 wraps
            // to 7.
            return setting.isReversePlayback() ?
                    (pos > 0 ? list.get(pos - 1) : list.get(list.size() - 1)) :
                    (pos >= 0 && pos < list.size() - 1 ? list.get(pos + 1) : list.get(0));
        } else if (!setting.isRandom() && !setting.isLoop()) {
            // Without looping the ends give -1: in [1, 4, 7], forward from 7 or reverse from 1
            // stops the slideshow.
            return setting.isReversePlayback() ?
                    (pos > 0 ? list.get(pos - 1) : -1) :
                    ((pos >= 0 && pos < list.size() - 1) ? list.get(pos + 1) : -1);
        } else {
            // Random order ignores the loop and reverse flags and never returns -1 for a non-empty
            // list, so it never ends on its own.
            switch (list.size()) {
                case 1:
                    // This is the list's single entry.
                    return list.get(0);
                case 2:
                    // Two entries toggle; a current page outside the list (pos -1) also gives the
                    // first entry.
                    return pos == 0 ? list.get(1) : list.get(0);
                default:
                    Random random = new Random();
                    int randomIndex;
                    // Draws again until the entry differs from the current page; entries are
                    // distinct positions, so with three or more at least two qualify.
                    do {
                        randomIndex = random.nextInt(list.size());
                    } while (list.get(randomIndex) == currentItem);
                    return list.get(randomIndex);
            }
        }
    }

    /**
     * Each call queues one more tick; the runnable calls it only after a move or while paused, so
     * once stop runs the chain ends.
     */
    private void scheduleNext() {
        handler.postDelayed(slideRunnable, intervalMillis);
    }

    private final Runnable slideRunnable = () -> {
        // While paused the tick posts itself again without moving, so resuming needs no new start
        // call; only stop removes it.
        if (isPaused()) {
            scheduleNext();
            return;
        }
        int currentItem = SlideshowController.this.viewPager.getCurrentItem();
        int nextIndex;
        // 图片和视频都播放
        if (SlideshowController.this.setting.isContainImage() && SlideshowController.this.setting.isContainVideo()) {
            nextIndex = computeNextIndex(allIndices);
        }
        // 仅播放图片
        else if (SlideshowController.this.setting.isContainImage() && !SlideshowController.this.setting.isContainVideo()) {
            // A video page while only images play jumps straight to the first image; any other
            // page steps through the image list.
            if (!(SlideshowController.this.mediaItems.get(currentItem) instanceof VideoItem)) {
                nextIndex = computeNextIndex(imageIndices);
            } else if (!imageIndices.isEmpty()) {
                nextIndex = imageIndices.get(0);
            } else {
                nextIndex = -1;
            }
            // 仅播放视频
        } else if (SlideshowController.this.setting.isContainVideo() && !SlideshowController.this.setting.isContainImage()) {
            // Mirror of the image case: an image page jumps to the first video, and other pages
            // step through the video list.
            if (!(SlideshowController.this.mediaItems.get(currentItem) instanceof ImageItem)) {
                nextIndex = computeNextIndex(videoIndices);
            } else if (!videoIndices.isEmpty()) {
                nextIndex = videoIndices.get(0);
            } else {
                nextIndex = -1;
            }
        } else {
            // Neither images nor videos selected, so the first tick stops the slideshow.
            nextIndex = -1;
        }
        if (nextIndex == -1) {
            stop();
        } else if (nextIndex >= 0 && nextIndex < SlideshowController.this.mediaItems.size()) {
            // Smooth scrolling only to an adjacent page, e.g. 3 to 4; a jump such as 3 to 9, or a
            // wrap from the last page to 0, is instant.
            boolean smoothScroll = Math.abs(nextIndex - SlideshowController.this.viewPager.getCurrentItem()) <= 1;
            SlideshowController.this.viewPager.setCurrentItem(nextIndex, smoothScroll);
            scheduleNext();
        }
    };

    public final boolean isPaused() {
        return this.paused;
    }

    /**
     * Only canSlide reads this flag.
     */
    public final void setManualMode(boolean z) {
        this.manualMode = z;
    }

    /**
     * Read by slideRunnable on each tick; it neither cancels nor posts ticks.
     */
    public final void setPaused(boolean b) {
        this.paused = b;
    }

    public final boolean canSlide() {
        // Rebuilds first so the counts match the list's current contents.
        rebuildIndices();
        if (!manualMode) {
            // Each clause covers one filter: images only needs more than one image, videos only
            // more than one video, and both needs more than one item overall; with neither flag
            // set all three hold and the result is true.
            return (!setting.isContainImage() || setting.isContainVideo() || imageIndices.size() > 1) &&
                    (setting.isContainImage() || !setting.isContainVideo() || videoIndices.size() > 1) &&
                    (!setting.isContainImage() || !setting.isContainVideo() || allIndices.size() > 1);
        } else {
            // Manual mode ignores the filters and needs any two items.
            return allIndices.size() >= 2;
        }
    }

    public final void start() {
        // Indexes again only when the last indexing found an empty list.
        if (allIndices.isEmpty()) {
            rebuildIndices();
        }
        if (listener != null) {
            listener.onHide();
        }
        // The first move happens one interval after start, not at once.
        handler.postDelayed(this.slideRunnable, this.intervalMillis);
    }

    public final void stop() {
        // Removes every pending tick of this runnable; the paused flag is left as it was.
        handler.removeCallbacks(this.slideRunnable);
        if (listener != null) {
            listener.onShow();
        }
    }
}
