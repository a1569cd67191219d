/*
 * Shows the media of the TimeLocationItem published on the view model's click-item LiveData, with
 * a title, a count subtitle and an empty view. Each new item is remembered as currentItem, and its
 * media list is sorted with the ascending comparator and passed to the adapter. The current
 * selection is then rebuilt from the stored indices against the new list. refreshData asks the
 * view model to reload the remembered item, so it does nothing until an item has arrived.
 */
package app.timeline.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.lifecycle.Observer;

import com.fenvaro.photos.gallery.common.ui.media.BaseMediaFragment;
import com.fenvaro.photos.gallery.common.ui.media.MediaAdapter;
import com.fenvaro.photos.gallery.common.widget.SelectedControllerView;
import com.fenvaro.photos.gallery.data.bean.MediaItem;
import com.fenvaro.photos.gallery.data.bean.TimeLocationItem;

import app.res.StringRes;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TimeMediaFragment extends BaseMediaFragment<MediaItem> {
    @NotNull
    public static final Companion Companion = new Companion(null);
    /**
     * Set only by the observer through access$setCurrentItem$p and read by refreshData.
     */
    private TimeLocationItem currentItem;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Arguments go through setArguments so they survive fragment recreation.
         */
        @NotNull
        public final TimeMediaFragment newInstance(@Nullable Bundle bundle) {
            TimeMediaFragment fragment = new TimeMediaFragment();
            fragment.setArguments(bundle);
            return fragment;
        }
    }

    @Override
    public void setupViews() {
        // The observer uses the view's lifecycle owner, so it is removed along with the view. A
        // value the LiveData already holds is delivered on attach, which is how an item set just
        // before this fragment opened gets shown.
        getViewModel().getTimeLocationClickItem().observe(getViewLifecycleOwner(), new Observer<TimeLocationItem>() {
            @Override
            public final void onChanged(TimeLocationItem timeLocationItem) {
                // A null value leaves the current content as it is, including currentItem.
                if (timeLocationItem == null) {
                    return;
                }
                TimeMediaFragment.access$setCurrentItem$p(TimeMediaFragment.this, timeLocationItem);
                List<MediaItem> mediaList = timeLocationItem.getMediaList();
                RelativeLayout emptyView = TimeMediaFragment.this.getNoPhotosLayout();
                if (!mediaList.isEmpty()) {
                    // Sorts the list in place before the adapter and the selection mapping see it,
                    // so the selected indices refer to sorted positions.
                    Collections.sort(mediaList, MediaItem.companion.getAscComparator());
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
                // The list is passed to the adapter even when it is empty.
                TimeMediaFragment.this.getMediaAdapter().setItems(mediaList);
                String title = timeLocationItem.getTitle();
                // A null title keeps whatever title was set before.
                if (title != null) {
                    TimeMediaFragment.access$setTitle(TimeMediaFragment.this, title);
                }
                int imageCount = timeLocationItem.getImageCount();
                int videoCount = timeLocationItem.getVideoCount();
                TimeMediaFragment.this.getMediaAdapter().setImageCount(imageCount);
                TimeMediaFragment.this.getMediaAdapter().setVideoCount(videoCount);
                // An images-only pair such as 5 and 0 uses tips_images with 5, and a videos-only
                // pair such as 0 and 3 uses tips_videos with 3. Any other pair, including 0 and 0
                // or 5 and 3, uses tips_images_videos with both counts.
                if (imageCount != 0 && videoCount == 0) {
                    TimeMediaFragment timeMediaFragment = TimeMediaFragment.this;
                    String subTitle = timeMediaFragment.getString(StringRes.tips_images, Integer.valueOf(imageCount));
                    Intrinsics.checkNotNullExpressionValue(subTitle, "getString(R.string.cgall…m_tips_images, imageSize)");
                    TimeMediaFragment.access$setSubTitle(timeMediaFragment, subTitle);
                } else if (imageCount == 0 && videoCount != 0) {
                    TimeMediaFragment timeMediaFragment = TimeMediaFragment.this;
                    String subTitle = timeMediaFragment.getString(StringRes.tips_videos, Integer.valueOf(videoCount));
                    Intrinsics.checkNotNullExpressionValue(subTitle, "getString(R.string.cgall…m_tips_videos, videoSize)");
                    TimeMediaFragment.access$setSubTitle(timeMediaFragment, subTitle);
                } else {
                    TimeMediaFragment timeMediaFragment = TimeMediaFragment.this;
                    String subTitle = timeMediaFragment.getString(StringRes.tips_images_videos, Integer.valueOf(imageCount), Integer.valueOf(videoCount));
                    Intrinsics.checkNotNullExpressionValue(subTitle, "getString(\n             …ize\n                    )");
                    TimeMediaFragment.access$setSubTitle(timeMediaFragment, subTitle);
                }
                // The selected items are cleared first, then rebuilt from the selected indices
                // against the new list. An index outside the list is dropped, so indices [0, 7]
                // over five items keep only the first item.
                TimeMediaFragment.this.getSelectedItems().clear();
                if (!TimeMediaFragment.this.getSelectedIndices().isEmpty()) {
                    for (Number number : (List<Number>) TimeMediaFragment.access$getSelectedPositions(TimeMediaFragment.this)) {
                        int index = number.intValue();
                        if (index >= 0 && index < mediaList.size()) {
                            TimeMediaFragment.this.getSelectedItems().add(mediaList.get(index));
                        }
                    }
                    // The controller is updated only when some indices exist; with none, the
                    // cleared item list is not pushed to it here.
                    SelectedControllerView selectedController = TimeMediaFragment.this.getSelectedController();
                    if (selectedController != null) {
                        selectedController.updateForSelection(TimeMediaFragment.this.getSelectedItems());
                    }
                }
            }
        });
    }

    @Override
    public void refreshData() {
        TimeLocationItem timeLocationItem = this.currentItem;
        if (timeLocationItem != null) {
            // Reloads through the view model using the remembered item; nothing is requested
            // before the first item arrives.
            getViewModel().getLocalityItem(timeLocationItem);
        }
    }

    @Override
    public boolean isFavoriteSource() {
        // Fixed true, like the next three flags.
        return true;
    }

    @Override
    public boolean isSelectAllSupported() {
        return true;
    }

    @Override
    public boolean isToolbarVisible() {
        return true;
    }

    @Override
    public boolean shouldHandleBackPress() {
        return true;
    }

    public static final MediaAdapter access$getMediaAdapter(TimeMediaFragment timeMediaFragment) {
        return timeMediaFragment.getMediaAdapter();
    }

    public static final RelativeLayout access$getEmptyView(TimeMediaFragment timeMediaFragment) {
        return timeMediaFragment.getNoPhotosLayout();
    }

    public static final SelectedControllerView access$getSelectedController(TimeMediaFragment timeMediaFragment) {
        return timeMediaFragment.getSelectedController();
    }

    /**
     * Returns the base class's selected indices, which the observer casts to a list of Number.
     */
    public static final List access$getSelectedPositions(TimeMediaFragment timeMediaFragment) {
        return timeMediaFragment.getSelectedIndices();
    }

    public static final List access$getSelectedItems(TimeMediaFragment timeMediaFragment) {
        return timeMediaFragment.getSelectedItems();
    }

    /**
     * Lets the anonymous observer set the private currentItem field.
     */
    public static final void access$setCurrentItem$p(TimeMediaFragment timeMediaFragment, TimeLocationItem timeLocationItem) {
        timeMediaFragment.currentItem = timeLocationItem;
    }

    public static final void access$setSubTitle(TimeMediaFragment timeMediaFragment, String str) {
        timeMediaFragment.setSubTitle(str);
    }

    public static final void access$setTitle(TimeMediaFragment timeMediaFragment, String str) {
        timeMediaFragment.setTitle(str);
    }
}
