/*
 * Shows one time category's media groups as a vertical list fed by the shared TimeItem LiveData,
 * and hands the chosen group to ViewModelHub for a detail screen. newInstance stores the category
 * in the arguments, onCreate reads it back, onCreateView inflates and tints the views, and
 * onViewCreated sets up the adapter and starts an observer that onDestroy removes. Each data
 * update refills mediaItems in place. It then either republishes the open group or clears the
 * published items and backs out when that group is gone. Tapping a row publishes its group, adds
 * TimeDetailFragment and remembers the row in selectedPosition.
 */
package com.fenvaro.photos.gallery.ui.timeline;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.ComponentActivity;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.common.lib.R;
import app.gallery.repo.GalleryLiveData;
import app.ui.listener.ViewIndexListener;
import app.ui.gallery.ViewModelHub;
import app.util.ThemeManager;
import app.ui.window.WindowHelper;

import com.fenvaro.photos.gallery.data.bean.MediaItem;
import com.fenvaro.photos.gallery.data.bean.TimeItem;
import com.google.android.material.appbar.MaterialToolbar;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Reflection;

import java.util.ArrayList;
import java.util.List;

import net.fenvaro.android.xmlparser.PromotionHelper;
import net.fenvaro.android.xmlparser.config.AppConfig;
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TimeExpandFragment extends Fragment {
    @NotNull
    public static final Companion Companion = new Companion();

    private RecyclerView mRecyclerView;
    private MaterialToolbar mToolbar;
    private GiftSwitchView mGiftSwitchView;
    private AppCompatTextView mTitle;
    /**
     * Stays -1 only until onCreate reads the argument; only 1 and 2 pick a title.
     */
    private int timeType = -1;
    private FeaturedAdapter timeExpandAdapter;
    /**
     * The adapter is given this same list, so it is always cleared and refilled in place, never
     * replaced.
     */
    private final List<List<MediaItem>> mediaItems = new ArrayList<>();
    /**
     * Row whose detail screen is open, or -1 for none; the observer uses it to republish or to
     * close the detail.
     */
    private int selectedPosition = -1;

    public static final class Companion {
        private Companion() {
        }

        @NotNull
        public final TimeExpandFragment newInstance(int timeType) {
            TimeExpandFragment timeExpandFragment = new TimeExpandFragment();
            Bundle bundle = new Bundle();
            // Key must match the one read in onCreate.
            bundle.putInt("time_type", timeType);
            timeExpandFragment.setArguments(bundle);
            return timeExpandFragment;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Without this key getInt returns 0, so a fragment built outside newInstance gets type
            // 0, not -1.
            this.timeType = arguments.getInt("time_type");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The fragment manager attaches the returned view itself, so the inflater must not attach
        // it.
        View view = inflater.inflate(R.layout.fragment_time_expand, container, false);
        boolean isNightMode = ThemeManager.factory.getOrCreate(view.getContext()).isNightMode();

        mRecyclerView = (RecyclerView) view.findViewById(R.id.rv_time_expand);

        mToolbar = (MaterialToolbar) view.findViewById(R.id.toolbar);

        mTitle = (AppCompatTextView) view.findViewById(R.id.tv_title);

        GiftSwitchView giftSwitchView = (GiftSwitchView) view.findViewById(R.id.iv_gift_cover);
        this.mGiftSwitchView = giftSwitchView;
        giftSwitchView.attach(getLifecycle());
        int backgroundRes = isNightMode ? R.color.background_night : R.color.background_day;
        view.setBackgroundResource(backgroundRes);
        this.mToolbar.setBackgroundResource(backgroundRes);
        this.mTitle.setTextColor(ContextCompat.getColor(view.getContext(), isNightMode ? R.color.title_night : R.color.title_day));
        return view;
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        boolean isNightMode = ThemeManager.factory.getOrCreate(view.getContext()).isNightMode();
        this.mToolbar.setNavigationIcon(isNightMode ? R.drawable.ic_back_night : R.drawable.ic_back_day);
        this.mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ComponentActivity activity = TimeExpandFragment.this.getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        });
        // When gifts are disabled or the helper asks to hide them, the view is GONE and never
        // bound; otherwise it is made VISIBLE and bound to the activity.
        if (!AppConfig.isGiftEnabled() || PromotionHelper.shouldHideGift()) {
            this.mGiftSwitchView.setVisibility(8);
        } else {
            this.mGiftSwitchView.setVisibility(0);
            PromotionHelper.bindGiftView(getActivity(), this.mGiftSwitchView);
        }
        // Any type other than 1 or 2 keeps the layout's own title text.
        int type = this.timeType;
        if (type != 1) {
            if (type == 2) {
                this.mTitle.setText(getString(R.string.title_time_type_two));
            }
        } else {
            this.mTitle.setText(getString(R.string.title_time_type_one));
        }
        // Starts empty; rows appear once the observer delivers data.
        this.timeExpandAdapter = new FeaturedAdapter(this.mediaItems, timeType, this.itemClickListener);
        this.mRecyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        this.mRecyclerView.setHasFixedSize(true);
        this.mRecyclerView.setAdapter(this.timeExpandAdapter);
        this.mRecyclerView.addItemDecoration(new TimeExpandItemDecoration());
        // observeForever ignores the lifecycle, so updates keep arriving while the detail screen
        // covers this one; onDestroy must remove the observer.
        TimeLiveDataHolder.INSTANCE.getTimeItemsLiveData().observeForever(this.dataObserver);
    }

    // Publishes the chosen group, plus a copy of the timeline holding only that group sorted,
    // together with the title texts shown in its row.
    private final void publishSelection(int index) {
        // Drops stale or -1 indexes, so callers can pass a position without checking.
        if (index < 0 || index >= this.mediaItems.size()) {
            return;
        }
        ViewModelHub galleryLiveData = ViewModelHub.instance;
        galleryLiveData.getMediaItems().setValue(this.mediaItems.get(index));
        TimeItem timeItem = TimeLiveDataHolder.INSTANCE.getTimeItemsLiveData().getValue();
        // Copies the current TimeItem so the shared value keeps every group while the filter holds
        // only the chosen one.
        TimeItem copy = timeItem == null ? null : TimeItem.copyWithDefaults(timeItem, 0, null, null, null, 0L, 31, null);
        if (copy != null) {
            // The filter's list becomes one entry, the group at index sorted by the descending
            // comparator; index 2 gives a list holding just group 2.
            copy.setMultipleData(CollectionsKt.mutableListOf(CollectionsKt.sortedWith(copy.getMultipleData().get(index), MediaItem.companion.getDescComparator())));
        }
        galleryLiveData.getFilter().setValue(copy);
        // The texts come from the on-screen row; if that row is not laid out, title and subtitle
        // keep their previous values.
        RecyclerView.ViewHolder viewHolder = this.mRecyclerView.findViewHolderForAdapterPosition(index);
        FeaturedAdapter.FeaturedViewHolder featuredViewHolder = viewHolder instanceof FeaturedAdapter.FeaturedViewHolder ? (FeaturedAdapter.FeaturedViewHolder) viewHolder : null;
        if (featuredViewHolder != null) {
            galleryLiveData.getTitle().setValue(featuredViewHolder.getTitleView().getText().toString());
            galleryLiveData.getSubtitle().setValue(featuredViewHolder.getSubTitleView().getText().toString());
        }
        galleryLiveData.getCount().setValue(0);
    }

    private final Observer<TimeItem> dataObserver = new Observer<TimeItem>() {
        @Override
        public final void onChanged(TimeItem timeItem) {
            // Clearing and refilling rather than reassigning keeps the adapter's list reference
            // valid.
            mediaItems.clear();
            mediaItems.addAll(timeItem.getMultipleData());
            timeExpandAdapter.notifyDataSetChanged();
            // An open detail whose group still exists is refreshed with the new data.
            if (selectedPosition >= 0 && selectedPosition < mediaItems.size()) {
                publishSelection(selectedPosition);
                return;
            }
            // With no valid selection the published items are emptied. For example, selected row 3
            // with only 3 groups left is out of range, so the selection resets and back closes the
            // detail.
            ViewModelHub.instance.getMediaItems().setValue(CollectionsKt.emptyList());
            if (selectedPosition >= 0) {
                selectedPosition = -1;
                ComponentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.onBackPressed();
            }
        }
    };

    private final ViewIndexListener itemClickListener = new ViewIndexListener() {

        @Override
        public void bindView(@NotNull View view, int position) {
            // Publishing first means the detail fragment finds its data already set when it is
            // created.
            publishSelection(position);
            FragmentActivity activity = getActivity();
            if (activity != null && (activity instanceof AppCompatActivity)) {
                WindowHelper.addFragmentInActivity((AppCompatActivity) activity, TimeDetailFragment.FACTORY.create(), R.id.fragment_container, Reflection.getOrCreateKotlinClass(TimeDetailFragment.class).getSimpleName(), true);
                // Only set once the detail was added; in other activities the group is published
                // but the selection stays unchanged.
                selectedPosition = position;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this the forever-observer would keep this destroyed fragment referenced and keep
        // publishing.
        TimeLiveDataHolder.INSTANCE.getTimeItemsLiveData().removeObserver(this.dataObserver);
    }
}
