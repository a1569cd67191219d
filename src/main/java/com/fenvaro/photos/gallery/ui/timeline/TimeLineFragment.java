/*
 * Shows a two-column grid of time items from an activity-scoped HomeViewModel, a child location
 * list, and four create buttons that open the media picker, possibly after an interstitial ad.
 * Tapping an item publishes its data to ViewModelHub, or to TimeLiveDataHolder in select mode, and
 * adds a detail or expand page to the activity's container. timeDetailOpened, selectedIndex,
 * selectedTimeItem, keepPosition and selectMode track that open page. When the list reloads while
 * a page is open, the observer finds the item again and republishes it, or backs out if it is
 * gone. Lifecycle callbacks clear the open flag when the page is destroyed, and a back callback
 * pops the page.
 */
package com.fenvaro.photos.gallery.ui.timeline;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedDispatcher;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.photo.gallery.lib.R;
import app.gallery.event.PlaceholderEvent;
import app.gallery.event.TimeDetailResumeEvent;
import app.gallery.event.VisibilityEvent;
import app.ui.gallery.ViewModelHub;
import app.timeline.ui.TimeLocationListFragment;
import app.util.ThemeManager;
import app.gallery.picker.viewmodel.HomeViewModel;
import app.ui.window.WindowHelper;

import com.fenvaro.photos.gallery.common.ui.picker.CGallerySelectActivity;
import com.fenvaro.photos.gallery.common.widget.GridSpacingDecoration;
import com.fenvaro.photos.gallery.data.bean.TimeItem;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Reflection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.fenvaro.android.xmlparser.ads.AdHelper;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 时间排序Fragment
 * 时间，地点
 */
public final class TimeLineFragment extends Fragment implements View.OnClickListener{

    /**
     * Factory for new instances; it sets showTopLayout directly on the fragment rather than
     * through arguments.
     */
    public static final Companion Companion = new Companion();
    private TimeAdapter adapter;

    private RecyclerView timeRecyclerView;

    private LinearLayout emptyLayout;

    /**
     * Item whose detail or expand page is open; the observer matches reloaded lists against it by
     * item type, and for type 3 also by date taken.
     */
    private TimeItem selectedTimeItem;

    /**
     * Adapter position of the open item, -1 before any tap; the back callback uses it when
     * keepPosition is set.
     */
    private int selectedIndex = -1;

    /**
     * Copied from the tap; when true, a back press that closes the page also calls hidePlayView on
     * the holder at selectedIndex.
     */
    private boolean keepPosition;

    /**
     * Chooses between TimeExpandFragment and TimeDetailFragment on a tap, and decides which
     * destroyed fragment type clears timeDetailOpened.
     */
    private boolean selectMode;

    /**
     * True while a page is open: set on a tap or a TimeDetailResumeEvent, cleared by
     * fragmentCallbacks. It selects the observer branch and the back behaviour.
     */
    private boolean timeDetailOpened;

    /**
     * Set when an interstitial ad was shown; onResume then opens the picker with
     * pendingSelectArgs.
     */
    private boolean pendingSelect;
    /**
     * Picker extras chosen in onClick; held until startPendingSelect uses and clears them.
     */
    private Bundle pendingSelectArgs;

    /**
     * Scoped to the host activity's ViewModelStore, so other fragments of that activity requesting
     * HomeViewModel this way get the same instance. It is first resolved in onViewCreated, when
     * the activity is attached.
     */
    private final kotlin.Lazy viewModel =
            FragmentViewModelLazyKt.createViewModelLazy(
                    this,
                    Reflection.getOrCreateKotlinClass(HomeViewModel.class),
                    new ActivityStoreLambda(this),
                    new ActivityFactoryLambda(this));

    /**
     * The adapter holds this same list, so the observer edits it in place and then notifies the
     * adapter.
     */
    private final List<TimeItem> timeItems = new ArrayList<TimeItem>();

    private HomeViewModel getViewModel() {
        return (HomeViewModel) viewModel.getValue();
    }

    /**
     * Clears timeDetailOpened only when the destroyed fragment is the page type for the current
     * selectMode. For example, with selectMode false, destroying a TimeExpandFragment leaves the
     * flag set.
     */
    private final FragmentManager.FragmentLifecycleCallbacks fragmentCallbacks =
            new FragmentManager.FragmentLifecycleCallbacks() {
                @Override
                public void onFragmentDestroyed(@NotNull FragmentManager fm, @NotNull Fragment f) {
                    super.onFragmentDestroyed(fm, f);
                    if (selectMode && (f instanceof TimeExpandFragment)) {
                        timeDetailOpened = false;
                    } else if (!selectMode && (f instanceof TimeDetailFragment)) {
                        timeDetailOpened = false;
                    }
                }
            };

    /**
     * Copies each emitted list into timeItems. An empty list only clears the grid and leaves
     * emptyLayout's visibility unchanged.
     */
    private final androidx.lifecycle.Observer<List<TimeItem>> timeItemsObserver =
            new androidx.lifecycle.Observer<List<TimeItem>>() {
                @Override
                public final void onChanged(List<TimeItem> list) {
                    timeItems.clear();
                    timeItems.addAll(list);
                    adapter.notifyDataSetChanged();
                    if (!list.isEmpty()) {
                        emptyLayout.setVisibility(View.GONE);
                        if (!timeDetailOpened) {
                            // Posted so it runs after the adapter change has been laid out and
                            // holders exist. It then pauses every visible item except the first
                            // and hides the first item's play view.
                            timeRecyclerView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    TimeLineFragment.this.unhighlightExcept(0);
                                    RecyclerView.ViewHolder viewHolder = timeRecyclerView.findViewHolderForAdapterPosition(0);
                                    if (viewHolder instanceof TimeAdapter.RoundPlayViewHolder) {
                                        ((TimeAdapter.RoundPlayViewHolder)viewHolder).hidePlayView();
                                    }

                                }
                            });
                        } else {
                            // Find the item the open detail page shows; close the page if it is gone
                            boolean tag = false;
                            // Scans the new list for the item the open page shows. The first match
                            // stops the scan.
                            Iterator<TimeItem> iterator = list.iterator();

                            while(iterator.hasNext()) {
                                TimeItem timeItem = iterator.next();
                                // Matching is by item type. Type 3 also needs the same date taken:
                                // with selected type 3 at date D1 and a list of type 3 at D2 then
                                // D1, the first resets tag to false and the scan goes on to match
                                // the second. With a null selectedTimeItem nothing matches.
                                if (selectedTimeItem != null && timeItem.getItemType() == selectedTimeItem.getItemType()) {
                                    tag = true;
                                    if (timeItem.getItemType() == 3) {
                                        long localDate = timeItem.getDateTaken();
                                        if (localDate != selectedTimeItem.getDateTaken()) {
                                            tag = false;
                                        }
                                    }

                                    if (tag) {
                                        // In select mode the matched item is pushed back to the
                                        // expand page. Otherwise selectedIndex moves to the item's
                                        // new position and the detail data is republished from its
                                        // holder. If that holder is not laid out, nothing is
                                        // published.
                                        if (selectMode) {
                                            TimeLiveDataHolder.INSTANCE.getTimeItemsLiveData().setValue(timeItem);
                                        } else {
                                            int index = list.indexOf(timeItem);
                                            selectedIndex = index;
                                            RecyclerView.ViewHolder gotViewHolder = timeRecyclerView.findViewHolderForAdapterPosition(index);
                                            if (gotViewHolder instanceof TimeAdapter.RoundPlayViewHolder) {
                                                ViewModelHub.instance.getMediaItems().setValue(((TimeAdapter.RoundPlayViewHolder)gotViewHolder).getMediaList(timeItem));
                                                ViewModelHub.instance.getTitle().setValue(((TimeAdapter.RoundPlayViewHolder)gotViewHolder).getPlayView().getTvTitle().getText().toString());
                                                ViewModelHub.instance.getCount().setValue(((TimeAdapter.RoundPlayViewHolder)gotViewHolder).getPlayView().getShowingIndex());
                                                ViewModelHub.instance.getFilter().setValue(timeItem);
                                                // Type 0 items publish no subtitle, so the previous
                                                // subtitle value stays.
                                                if (timeItem.getItemType() != 0) {
                                                    ViewModelHub.instance.getSubtitle().setValue(((TimeAdapter.RoundPlayViewHolder)gotViewHolder).getPlayView().getTvSubTitle().getText().toString());
                                                }
                                            }
                                        }
                                        break;
                                    }
                                }
                            }

                            // The shown item is gone, so the media list is emptied and a back
                            // press is dispatched. While timeDetailOpened is true, the callback
                            // added in onResume handles it by popping the page.
                            if (!tag) {
                                ViewModelHub.instance.getMediaItems().setValue(CollectionsKt.emptyList());
                                ComponentActivity currentActivity = getActivity();
                                if (currentActivity != null) {
                                    currentActivity.onBackPressed();
                                }
                            }
                        }
                    }

                }
            };
    /**
     * Defaults to true, is set by Companion.newInstance and is restored from saved state in
     * onCreateView.
     */
    private boolean showTopLayout = true;

    /**
     * Inflates the layout and applies night or light colours chosen once from ThemeManager.
     */
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_timeline, container, false);
        ThemeManager.ThemeManagerFactory factory = ThemeManager.factory;
        Context context = view.getContext();
        boolean isNightMode = factory.getOrCreate(context).isNightMode();
        // Holds a colour resource id, which setBackgroundResource resolves.
        int backgroundColor = isNightMode ? R.color.gallery_map_list_bottom_bg : R.color.gallery_map_list_bottom_bg_light;
        view.setBackgroundResource(backgroundColor);
        View findViewById = view.findViewById(R.id.rv_time_list);
        timeRecyclerView = (RecyclerView)findViewById;
        View emptyView = view.findViewById(R.id.empty_layout);
        emptyLayout = (LinearLayout)emptyView;
        ((LinearLayout)view.findViewById(R.id.create_collage_layout)).setOnClickListener(this);
        ((LinearLayout)view.findViewById(R.id.create_free_layout)).setOnClickListener(this);
        ((LinearLayout)view.findViewById(R.id.create_poster_layout)).setOnClickListener(this);
        ((LinearLayout)view.findViewById(R.id.create_photos_layout)).setOnClickListener(this);
        int textColor = androidx.core.content.ContextCompat.getColor(view.getContext(), isNightMode ? R.color.gallery_personal_centre_item_title_text : R.color.gallery_personal_centre_item_title_text_light);
        ((AppCompatTextView)view.findViewById(R.id.tv_create_collage_title)).setTextColor(textColor);
        ((AppCompatTextView)view.findViewById(R.id.tv_create_collage_desc)).setTextColor(textColor);
        ((AppCompatTextView)view.findViewById(R.id.tv_create_free_title)).setTextColor(textColor);
        ((AppCompatTextView)view.findViewById(R.id.tv_create_poster_title)).setTextColor(textColor);
        ((AppCompatTextView)view.findViewById(R.id.tv_create_photos_title)).setTextColor(androidx.core.content.ContextCompat.getColor(view.getContext(), isNightMode ? R.color.gallery_banner_poster_desc_text : R.color.gallery_banner_poster_desc_text_light));
        ((AppCompatImageView)view.findViewById(R.id.iv_creat_photos)).setImageResource(isNightMode ? R.drawable.gallery_create_photos_icon : R.drawable.gallery_create_photos_icon_light);
        // Runs before the top-layout check, so a saved false hides the button row again after
        // recreation.
        restoreState(savedInstanceState);
        if (!showTopLayout) {
            LinearLayout topLayout = view.findViewById(R.id.top_button_layout);
            topLayout.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters from the event bus here, matching the registration in onViewCreated, so no events reach
        // a fragment without a view.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);

    }

    /**
     * Wires the grid to the adapter, starts observing the time list, registers on the event bus,
     * triggers the first load and adds the location list.
     */
    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter reports taps through this listener. An item tap both opens a page and
        // records which item is open.
        TimeAdapter.OnTimeActionListener listener = new TimeAdapter.OnTimeActionListener() {
            @Override
            public void onTimeSelected(int index) {
                TimeLineFragment.this.unhighlightExcept(index);
            }

            @Override
            public void onMediaItemClick(@NotNull TimeItem timeItem, int index, @NotNull List mediaList, @NotNull String title, @Nullable String subTitle, boolean keepPosition, boolean selectMode, int count) {
                // Stored before branching so fragmentCallbacks later compares destroyed fragments
                // against the page type opened here.
                TimeLineFragment.this.selectMode = selectMode;
                androidx.fragment.app.FragmentActivity activity = TimeLineFragment.this.getActivity();
                if (activity != null) {
                    if (activity instanceof androidx.appcompat.app.AppCompatActivity) {
                        // Select mode pushes the item to TimeLiveDataHolder and adds an expand
                        // page built from its item type, tagged with the class's simple name.
                        if (selectMode) {
                            TimeLiveDataHolder.INSTANCE.getTimeItemsLiveData().setValue(timeItem);
                            Fragment expandFragment = TimeExpandFragment.Companion.newInstance(timeItem.getItemType());
                            int containerId = R.id.setting_fragment_container;
                            String tag = Reflection.getOrCreateKotlinClass(TimeExpandFragment.class).getSimpleName();
                            WindowHelper.addFragmentInActivity((androidx.appcompat.app.AppCompatActivity)activity, expandFragment, containerId, tag, false, 8, null);
                        } else {
                            // The detail page's data is published to ViewModelHub before the page
                            // is added. A null subtitle leaves the previous subtitle value in
                            // place.
                            ViewModelHub.instance.getCount().setValue(count);
                            ViewModelHub.instance.getMediaItems().setValue(mediaList);
                            ViewModelHub.instance.getTitle().setValue(title);
                            ViewModelHub.instance.getFilter().setValue(timeItem);
                            if (subTitle != null) {
                                ViewModelHub.instance.getSubtitle().setValue(subTitle);
                            }

                            Fragment detailFragment = TimeDetailFragment.FACTORY.create();
                            int containerId = R.id.setting_fragment_container;
                            String tag = Reflection.getOrCreateKotlinClass(TimeDetailFragment.class).getSimpleName();
                            WindowHelper.addFragmentInActivity((androidx.appcompat.app.AppCompatActivity)activity, detailFragment, containerId, tag, false, 8, null);
                        }

                        // Only reached when the activity is an AppCompatActivity; otherwise the
                        // tap opens nothing and records nothing.
                        TimeLineFragment.this.keepPosition = keepPosition;
                        TimeLineFragment.this.timeDetailOpened = true;
                        TimeLineFragment.this.selectedIndex = index;
                        TimeLineFragment.this.selectedTimeItem = timeItem;
                    }

                }
            }
        };
        // The adapter gets timeItems by reference, so later in-place changes show after
        // notifyDataSetChanged.
        this.adapter = new TimeAdapter(this.timeItems, listener);
        Context context = this.requireContext();
        // Two spans per row; the adapter's span-size lookup decides which items take one span or
        // both.
        GridLayoutManager manager = new GridLayoutManager(context, 2);
        manager.setSpanSizeLookup(adapter.createSpanSizeLookup());
        timeRecyclerView.setHasFixedSize(true);
        timeRecyclerView.setLayoutManager(manager);
        timeRecyclerView.setAdapter(adapter);
        Context decorationContext = this.requireContext();
        // These are dimension resource ids; GridSpacingDecoration receives the ids together with
        // the context.
        int horizontalSpacing = R.dimen.time_grid_horizontal_spacing;
        int verticalSpacing = R.dimen.time_grid_vertical_spacing;
        int edgeSpacing = R.dimen.time_grid_edge_spacing;
        timeRecyclerView.addItemDecoration(new GridSpacingDecoration(decorationContext, horizontalSpacing, verticalSpacing, edgeSpacing));
        // observeForever is not tied to any lifecycle, so the observer stays until onDestroy
        // removes it.
        this.getViewModel().getTimeDataList().observeForever(timeItemsObserver);
        // Registered before loadTimeData so a PlaceholderEvent posted during loading is not
        // missed.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        // Results arrive through timeItemsObserver; checkOnce runs after the load is started.
        this.getViewModel().loadTimeData();
        this.getViewModel().checkOnce();
        // Passes getArguments() as showTopLayout with mask 2, so the mask-1 default of true does not apply.
        TimeLocationListFragment timeLocationListFragment = TimeLocationListFragment.Companion.newInstance$default(TimeLocationListFragment.Companion, this.getArguments(), false, 2, null);
        // replace swaps whatever is in fl_location for the new location list.
        FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_location, timeLocationListFragment);
        transaction.commit();
    }

    /**
     * Maps the four create buttons to picker extras, all with media type 1 and at most 9 picks.
     * Collage, Free and Splicing (the photos button) need at least 2 picks, Poster needs 1. A null
     * view or any other id does nothing.
     */
    @Override
    public void onClick(@Nullable View v) {
        // Boxed so a null view becomes a null id and skips every branch.
        Integer integer = v != null ? v.getId() : null;
        int targetId = R.id.create_collage_layout;
        Bundle bundle;
        if (integer == null || integer != targetId) {
            targetId = R.id.create_free_layout;
            if (integer == null || integer != targetId) {
                targetId = R.id.create_poster_layout;
                if (integer == null || integer != targetId) {
                    targetId = R.id.create_photos_layout;
                    if (integer != null && integer == targetId) {
                        bundle = new Bundle();
                        bundle.putInt("key-media-type", 1);
                        bundle.putString("key-editor-type", "Splicing");
                        bundle.putInt("key-min-picked", 2);
                        bundle.putInt("key-max-picked", 9);
                        pendingSelectArgs = bundle;
                        showAdThenSelect();
                    }
                } else {
                    bundle = new Bundle();
                    bundle.putInt("key-media-type", 1);
                    bundle.putString("key-editor-type", "Poster");
                    bundle.putInt("key-min-picked", 1);
                    bundle.putInt("key-max-picked", 9);
                    pendingSelectArgs = bundle;
                    showAdThenSelect();
                }
            } else {
                bundle = new Bundle();
                bundle.putInt("key-media-type", 1);
                bundle.putString("key-editor-type", "Free");
                bundle.putInt("key-min-picked", 2);
                bundle.putInt("key-max-picked", 9);
                pendingSelectArgs = bundle;
                showAdThenSelect();
            }
        } else {
            bundle = new Bundle();
            bundle.putInt("key-media-type", 1);
            bundle.putString("key-editor-type", "Collage");
            bundle.putInt("key-min-picked", 2);
            bundle.putInt("key-max-picked", 9);
            pendingSelectArgs = bundle;
            showAdThenSelect();
        }
    }

    /**
     * Removes the observer and the activity-level lifecycle callbacks. Both outlive the view, so
     * they are removed here rather than in onDestroyView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the observe call in onViewCreated; the Fragment is not the owner, so the observer would
        // otherwise outlive it.
        this.getViewModel().getTimeDataList().removeObserver(timeItemsObserver);
        androidx.fragment.app.FragmentActivity activity = this.getActivity();
        if (activity != null) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            if (fragmentManager != null) {
                fragmentManager.unregisterFragmentLifecycleCallbacks(fragmentCallbacks);
            }
        }

    }

    /**
     * Reloads the time list; the observer then refreshes the grid and any open page.
     */
    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public final void onMemoryUpdatedEvent(@NotNull PlaceholderEvent event) {
        this.getViewModel().loadTimeData();
    }

    /**
     * Each resume adds a fresh back callback with this fragment as its lifecycle owner, so the
     * callback is removed when the fragment is destroyed.
     */
    @Override
    public void onResume() {
        super.onResume();
        ComponentActivity activity = getActivity();
        if (activity != null) {
            OnBackPressedDispatcher onBackPressedDispatcher = activity.getOnBackPressedDispatcher();
            if (onBackPressedDispatcher != null) {
                onBackPressedDispatcher.addCallback(this, new androidx.activity.OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        // Closing an open page pops the activity's back stack. timeDetailOpened is
                        // cleared later by fragmentCallbacks when the page is destroyed, not here.
                        if (timeDetailOpened) {
                            androidx.fragment.app.FragmentActivity fragmentActivity = TimeLineFragment.this.getActivity();
                            FragmentManager fragmentManager;
                            if (fragmentActivity != null) {
                                fragmentManager = fragmentActivity.getSupportFragmentManager();
                                if (fragmentManager != null) {
                                    fragmentManager.popBackStack();
                                }
                            }

                            if (keepPosition) {
                                RecyclerView.ViewHolder viewHolder = timeRecyclerView.findViewHolderForAdapterPosition(selectedIndex);
                                if (viewHolder instanceof TimeAdapter.RoundPlayViewHolder) {
                                    ((TimeAdapter.RoundPlayViewHolder)viewHolder).hidePlayView();
                                }
                            }
                        } else {
                            // Disabling this callback before re-dispatching stops it from catching
                            // the same back press again, so the press goes to the next handler.
                            this.setEnabled(false);
                            ComponentActivity currentActivity = TimeLineFragment.this.getActivity();
                            if (currentActivity != null) {
                                currentActivity.onBackPressed();
                            }
                        }

                    }
                });
            }
        }

        // Unregistering first keeps repeated resumes from adding duplicate registrations.
        // Recursive registration also reports fragments nested inside others.
        androidx.fragment.app.FragmentActivity fragmentActivity = this.getActivity();
        if (fragmentActivity != null) {
            FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
            if (fragmentManager != null) {
                // Registered recursively on each resume, replacing any earlier registration, and
                // removed in onDestroy.
                fragmentManager.unregisterFragmentLifecycleCallbacks(this.fragmentCallbacks);
                fragmentManager.registerFragmentLifecycleCallbacks(this.fragmentCallbacks, true);
            }
        }

        // Opens the picker after an interstitial shown from onClick has returned the fragment to
        // the resumed state.
        if (pendingSelect) {
            pendingSelect = false;
            startPendingSelect();
        }

    }

    /**
     * Only showTopLayout is saved; the open-page state and pending picker extras are not kept
     * across recreation.
     */
    @Override
    public void onSaveInstanceState(@NotNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("key-time-show-top-layout", showTopLayout);
    }

    /**
     * Marks a page as open for the event's item and reloads, so the observer can match that item
     * and republish it or back out. The event is ignored while a page is already marked open.
     */
    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public final void onTimeDetailResume(@NotNull TimeDetailResumeEvent event) {
        if (!timeDetailOpened) {
            timeDetailOpened = true;
            selectedTimeItem = event.getCurrentTime();
            getViewModel().loadTimeData();
        }

    }

    /**
     * Shows emptyLayout when the event is visible and hides it otherwise, separately from the
     * observer, which only hides it.
     */
    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public final void onTimeLocationUpdate(@NotNull VisibilityEvent event) {
        if (event.isVisible()) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Starts the picker with the stored extras and then always clears them, so a second call opens
     * nothing.
     */
    private final void startPendingSelect() {
        Bundle args = pendingSelectArgs;
        if (args != null) {
            Intent intent = new Intent(getActivity(), CGallerySelectActivity.class);
            intent.setAction("cgallery.intent.action.SELECT");
            intent.putExtras(args);
            startActivity(intent);
        }
        pendingSelectArgs = null;
    }

    /**
     * Pauses playback on every laid-out RoundPlayViewHolder except the one at position; positions
     * without a holder are skipped. For example, with 5 items and position 0, the attached holders
     * at 1 to 4 are paused.
     */
    private final void unhighlightExcept(int position) {
        int size = timeItems.size();
        for (int i = 0; i < size; i++) {
            RecyclerView.ViewHolder viewHolder = timeRecyclerView.findViewHolderForAdapterPosition(i);
            if ((viewHolder instanceof TimeAdapter.RoundPlayViewHolder) && i != position) {
                ((TimeAdapter.RoundPlayViewHolder) viewHolder).pausePlayback();
            }
        }
    }

    /**
     * A null bundle, as on first creation, keeps the current value. A saved bundle without the key
     * gives false.
     */
    private final void restoreState(Bundle bundle) {
        if (bundle != null) {
            showTopLayout = bundle.getBoolean("key-time-show-top-layout", false);
        }
    }

    // Opens the picker right away, or in onResume once the ad that was shown is closed
    private final void showAdThenSelect() {
        // The ad call's result is stored in pendingSelect. If it is false the picker opens now; if
        // it is true, onResume opens it. With no activity, nothing happens and the extras stay
        // pending.
        androidx.fragment.app.FragmentActivity activity = getActivity();
        if (activity != null && !(pendingSelect = AdHelper.getInstance().showInterstitialAd(activity))) {
            startPendingSelect();
        }
    }

    public static final class Companion {
        private Companion() {}

        /**
         * Bit 1 of mask forces showTopLayout to true, ignoring the argument: mask 1 with false
         * still yields true, while mask 0 keeps the passed value.
         */
        public static TimeLineFragment newInstance$default(Companion companion, boolean showTopLayout, int mask, Object marker) {
            if ((mask & 1) != 0) {
                showTopLayout = true;
            }

            return companion.newInstance(showTopLayout);
        }

        @NotNull
        public final TimeLineFragment newInstance(boolean showTopLayout) {
            TimeLineFragment fragment = new TimeLineFragment();
            fragment.showTopLayout = showTopLayout;
            return fragment;
        }
    }

}
