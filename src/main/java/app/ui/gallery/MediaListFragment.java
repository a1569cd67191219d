/*
 * Shows a gallery list fed by the shared ViewModelHub data. One observer stores the selected
 * ScanProgressItem. The other rebuilds the adapter from each new media list and puts that item
 * first as a header row when one is set. headerShown records whether the last rebuild added that
 * row, and adjustPosition uses it to map adapter positions back to media positions. setupViews
 * registers both observers with observeForever and onDestroy removes them, so those two calls must
 * stay paired.
 */
package app.ui.gallery;

import androidx.lifecycle.Observer;

import com.fenvaro.photos.gallery.common.ui.media.BaseMediaFragment;
import com.fenvaro.photos.gallery.data.bean.MediaItem;
import com.fenvaro.photos.gallery.data.bean.MediaObject;

import app.gallery.progress.ScanProgressItem;
import app.gallery.repo.GalleryLiveData;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MediaListFragment extends BaseMediaFragment<MediaObject>
{

    @NotNull
    public static final Companion Companion = new Companion();
    private ScanProgressItem selectedItem;
    private boolean headerShown;

    private final Observer<List<? extends MediaItem>> mediaItemsObserver =
            (Observer)(new Observer<List<? extends MediaItem>>() {
        @Override
        public final void onChanged(List<? extends MediaItem> it) {
            // Rebuilt on every media list emission. The header comes from the last value
            // selectedObserver stored, so a new selection on its own does not rebuild the list.
            List mediaList = new ArrayList();
            ScanProgressItem header = selectedItem;
            headerShown = header != null;
            if (header != null) {
                mediaList.add(header);
            }

            List itemList = new ArrayList();
            // Copies before sorting so the list held by the hub's LiveData is not reordered.
            itemList.addAll(it);
            CollectionsKt.sortWith(itemList, MediaItem.companion.getDescComparator());
            mediaList.addAll(itemList);
            getMediaAdapter().setItems(mediaList);
        }
    });

    private final Observer<ScanProgressItem> selectedObserver = (Observer)(new Observer<ScanProgressItem>() {
        @Override
        public final void onChanged(ScanProgressItem it) {
            selectedItem = it;
        }
    });

    public static final class Companion {
        @NotNull
        public final MediaListFragment newInstance() {
            return new MediaListFragment();
        }

        private Companion() {
        }

    }

    @Override
    public boolean isSelectAllSupported() {
        return false;
    }

    @Override
    public boolean shouldHandleBackPress() {
        return false;
    }

    @Override
    public boolean isDragSelectEnabled() {
        return false;
    }

    @Override
    public boolean isFavoriteSource() {
        return true;
    }


    @Override
    public void publishMediaList(@Nullable MediaItem item) {
        // Sorts the hub's current list in place with the same comparator the observer uses, then
        // hands that same list object to GalleryLiveData.
        List list = (List)ViewModelHub.instance.getMediaItems().getValue();
        Collections.sort(list, MediaItem.companion.getDescComparator());
        GalleryLiveData.instance.getMediaList().setValue(list);
    }

    /**
     * Shifts by one when the observer added a header row.
     */
    @Override
    public int adjustPosition(int pos) {
        // Example: with a header, adapter position 3 is media item 2; without one, positions
        // match.
        return headerShown ? pos - 1 : pos;
    }

    @Override
    public void setupViews() {
        // The selection observer is registered first: observeForever delivers a LiveData's current
        // value at once, so the first list build already sees any existing selection.
        ViewModelHub hub = ViewModelHub.instance;
        hub.getSelected().observeForever((Observer)this.selectedObserver);
        hub = ViewModelHub.instance;
        hub.getMediaItems().observeForever((Observer)this.mediaItemsObserver);
    }

    @Override
    public void refreshData() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // observeForever registrations are not tied to the lifecycle, so without these removals
        // the observers would keep updating the adapter and hold the fragment after it is
        // destroyed.
        ViewModelHub hub = ViewModelHub.instance;
        hub.getMediaItems().removeObserver((Observer)this.mediaItemsObserver);
        hub = ViewModelHub.instance;
        hub.getSelected().removeObserver((Observer)this.selectedObserver);
    }

    @Override
    public boolean isToolbarVisible() {
        return false;
    }

}
