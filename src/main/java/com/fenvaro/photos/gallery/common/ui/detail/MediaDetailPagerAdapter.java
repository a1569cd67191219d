/*
 * Adapts a list of media items to ViewPager2, creating one MediaPageFragment per item. Each page's
 * stable id is the item's MediaStore id. The ids are kept in a separate list so containsItem can
 * tell ViewPager2 which existing fragments are still valid after items change. The showDetail,
 * locked and readOnly flags are copied into each fragment only when it is created, so changing
 * them later affects only pages built afterwards.
 */
package com.fenvaro.photos.gallery.common.ui.detail;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.fenvaro.photos.gallery.common.widget.DismissFrameLayout;
import com.fenvaro.photos.gallery.data.bean.MediaItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

public final class MediaDetailPagerAdapter extends FragmentStateAdapter {
    /**
     * The caller's list is stored as given, so removeItem also removes from that list, and outside
     * changes show up here.
     */
    private final List<MediaItem> mediaItems;
    private final MediaDetailPagerAdapter.DetailPagerCallback pagerCallback;
    private final DismissFrameLayout.DismissListener onDismissListener;
    /**
     * Mirrors mediaItems as MediaStore ids. It must be rebuilt with refreshItemIds after any
     * outside change to the list, or containsItem goes stale.
     */
    private List<Long> itemIds;
    private boolean showDetail;
    private boolean locked;
    private boolean readOnly;

    public MediaDetailPagerAdapter(@NotNull FragmentManager fragmentManager, @NotNull Lifecycle lifecycle, @NotNull List<MediaItem> detailList,
                                   @NotNull MediaDetailPagerAdapter.DetailPagerCallback pagerCallback, @NotNull DismissFrameLayout.DismissListener onDismissListener,
                                   boolean readOnly) {
        super(fragmentManager, lifecycle);
        this.pagerCallback = pagerCallback;
        this.onDismissListener = onDismissListener;
        this.readOnly = readOnly;
        this.itemIds = (List<Long>) (new ArrayList());
        this.mediaItems = detailList;
        // Fills itemIds from the list once at construction.
        this.refreshItemIds();
    }

    /**
     * FragmentStateAdapter needs this to match the stable ids from getItemId. An id not in the
     * list marks its saved fragment for removal.
     */
    @Override
    public boolean containsItem(long itemId) {
        return this.itemIds.contains(itemId);
    }

    @Override
    @NotNull
    public Fragment createFragment(int position) {
        // The callback, dismiss listener and current flag values are handed to the new page at
        // creation time.
        MediaPageFragment fragment = MediaPageFragment.Companion.newInstance(this.mediaItems.get(position),
                this.pagerCallback, this.onDismissListener, this.showDetail, this.locked, readOnly);
        return fragment;
    }

    public final boolean getShowDetail() {
        return this.showDetail;
    }

    /**
     * Clears and rebuilds the ids in list order, widening each MediaStore id to long so they
     * compare equal with the values from getItemId.
     */
    public final void refreshItemIds() {
        this.itemIds.clear();
        List itemIds = this.itemIds;
        List items = this.mediaItems;
        Iterable iterable = items;
        Collection ids = new ArrayList(CollectionsKt.collectionSizeOrDefault(items, 10));

        Iterator iterator;
        for (iterator = iterable.iterator(); iterator.hasNext(); ids.add(Long.valueOf((long) ((MediaItem) iterator.next()).getMediaStoreId()))) {
            ;
        }
        itemIds.addAll((Collection) ids);
    }

    public final void removeItem(@NotNull MediaItem mediaItem) {
        // Boxing to Long selects List.remove(Object), so the id value is removed rather than the
        // element at that index.
        itemIds.remove(Long.valueOf(mediaItem.getMediaStoreId()));
        // The item is removed by equals from the shared list before the adapter is told to reload.
        mediaItems.remove(mediaItem);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.mediaItems.size();
    }

    public final void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Out-of-range positions return -1, the RecyclerView value for no id. Valid positions return
     * the item's MediaStore id, matching the values kept in itemIds.
     */
    @Override
    public long getItemId(int position) {
        return position >= 0 && position < this.mediaItems.size() ?
                (long) ((MediaItem) this.mediaItems.get(position)).getMediaStoreId() : -1L;
    }

    public final void setShowDetail(boolean showDetail) {
        this.showDetail = showDetail;
    }

    /**
     * Hooks the pages use to report selection, moves, removal, back presses, dismissal and zoom
     * state, and to ask whether detail is shown, the page is zoomed or dismissing is allowed.
     */
    public interface DetailPagerCallback {
        boolean isDetailShown();

        void onItemSelected(long id);

        void onItemMoved(long first, long second);

        void onItemRemoved(@NotNull MediaItem mediaItem);

        void onBackPressed();

        void onDismissed();

        boolean isZoomed();

        boolean canDismiss();

        void onZoomChanged(boolean isZoom);


        /**
         * Gives onZoomChanged an empty body that implementations can delegate to when they do not
         * track zoom.
         */
        final class DefaultImpls {
            public static void onZoomChanged(@NotNull MediaDetailPagerAdapter.DetailPagerCallback callback, boolean isZoom) {
            }
        }
    }
}
