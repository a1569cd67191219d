/*
 * Shows two horizontal strips of TimeLocationItem cards, one for time groups and one for
 * locations, fed by an activity-scoped HomeViewModel. Each strip's adapter shares a list field of
 * this fragment, and the LiveData observers refill that list in place, notify the adapter, show or
 * hide the strip's header, and post a VisibilityEvent on EventBus that is true only when both
 * lists are empty. Tapping a card stores the item in the view model's click-item LiveData and then
 * opens TimeMediaFragment. The optional "more" buttons open TimeLocationFragment with a second
 * argument of 0 for time or 1 for location. A PlaceholderEvent reloads both lists, and view setup
 * relies on onCreateView storing the headers before onViewCreated attaches the observers.
 */
package app.timeline.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.photos.gallery.common.ui.search.SpacingItemDecoration;
import com.fenvaro.photos.gallery.data.bean.TimeLocationItem;

import app.gallery.event.PlaceholderEvent;
import app.gallery.event.VisibilityEvent;
import app.gallery.picker.viewmodel.HomeViewModel;
import app.res.DrawableRes;
import app.res.IdRes;
import app.res.LayoutRes;
import app.res.ResourceIds;
import app.ui.listener.ViewIndexListener;
import app.ui.window.WindowHelper;
import app.util.ThemeManager;

import kotlin.Lazy;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TimeLocationListFragment extends Fragment implements View.OnClickListener {
    @NotNull
    public static final Companion Companion = new Companion(null);
    /**
     * A lazy view model built from the activity's store and factory, so it is created on the first
     * getValue and shared with other users of that activity's store.
     */
    private final Lazy viewModel$delegate;
    /**
     * These two lists are handed by reference to the adapters in onViewCreated, so they are only
     * cleared and refilled, never replaced.
     */
    private final List<TimeLocationItem> mTimeItems;
    private final List<TimeLocationItem> mLocationItems;
    /**
     * Starts true and is set by newInstance directly on the field rather than through the
     * arguments. It is saved in onSaveInstanceState and read back from the saved state in
     * onViewCreated, with true as the default.
     */
    private boolean mShowMoreBtn;
    /**
     * The header rows are set in onCreateView, and their accessors throw
     * UninitializedPropertyAccessException if read before that.
     */
    private RelativeLayout mTimeTitle;
    private RelativeLayout mLocationTitle;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * For example, newInstance(args, false) gives a fragment whose view hides both "more"
         * buttons. The flag is not put in the bundle, so it persists only through the saved-state
         * key.
         */
        @NotNull
        public final TimeLocationListFragment newInstance(@Nullable Bundle bundle, boolean showMoreBtn) {
            TimeLocationListFragment fragment = new TimeLocationListFragment();
            fragment.setArguments(bundle);
            TimeLocationListFragment.access$setMShowMoreBtn$p(fragment, showMoreBtn);
            return fragment;
        }

        /**
         * Mask bit 1 replaces the bundle with null, and bit 2 replaces showMoreBtn with true. So
         * mask 3 yields newInstance(null, true) whatever was passed, and mask 0 passes both
         * through unchanged.
         */
        public static TimeLocationListFragment newInstance$default(Companion companion, Bundle bundle, boolean showMoreBtn, int mask, Object marker) {
            if ((mask & 1) != 0) {
                bundle = null;
            }
            if ((mask & 2) != 0) {
                showMoreBtn = true;
            }
            return companion.newInstance(bundle, showMoreBtn);
        }
    }

    public TimeLocationListFragment() {
        // The store and factory providers both call requireActivity, so the view model can only be
        // read while the fragment is attached.
        this.viewModel$delegate = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(HomeViewModel.class), new ActivityViewModelStoreProvider(this), new ActivityViewModelFactoryProvider(this));
        this.mTimeItems = new ArrayList<>();
        this.mLocationItems = new ArrayList<>();
        this.mShowMoreBtn = true;
    }

    public static final List access$getMLocationItems$p(TimeLocationListFragment fragment) {
        return fragment.mLocationItems;
    }

    public static final HomeViewModel access$getViewModel(TimeLocationListFragment fragment) {
        return fragment.getViewModel();
    }

    public static final RelativeLayout access$getMLocationTitle$p(TimeLocationListFragment fragment) {
        RelativeLayout locationTitle = fragment.mLocationTitle;
        if (locationTitle == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mLocationTitle");
            throw null;
        }
        return locationTitle;
    }

    public static final RelativeLayout access$getMTimeTitle$p(TimeLocationListFragment fragment) {
        RelativeLayout timeTitle = fragment.mTimeTitle;
        if (timeTitle == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mTimeTitle");
            throw null;
        }
        return timeTitle;
    }

    public static final List access$getMTimeItems$p(TimeLocationListFragment fragment) {
        return fragment.mTimeItems;
    }

    public static final void access$setMShowMoreBtn$p(TimeLocationListFragment fragment, boolean showMoreBtn) {
        fragment.mShowMoreBtn = showMoreBtn;
    }

    public static final void access$openMediaPicker(TimeLocationListFragment fragment) {
        fragment.openMediaPicker();
    }

    private final HomeViewModel getViewModel() {
        // The first read creates or fetches the view model through the activity providers; after
        // that the lazy returns the same instance.
        return (HomeViewModel) this.viewModel$delegate.getValue();
    }

    private final void observeLocationList(final TimeLocationAdapter locationAdapter) {
        // The observer uses the view's lifecycle owner, so it stops when the view is destroyed,
        // and a new one is added on the next onViewCreated.
        getViewModel().getLocalityList().observe(getViewLifecycleOwner(), new Observer() {
            public final void onChanged(List<TimeLocationItem> list) {
                // Clearing and adding into the adapter's own list keeps the adapter and the
                // fragment on the same data. The list must be refilled before notifyDataSetChanged
                // so the adapter reads the new size.
                TimeLocationListFragment.this.mLocationItems.clear();
                List<TimeLocationItem> locationItems = TimeLocationListFragment.this.mLocationItems;
                Intrinsics.checkNotNullExpressionValue(list, "it");
                locationItems.addAll(list);
                // This is true only when both lists are empty; for example, three time items and
                // no locations posts false.
                EventBus.getDefault().post(new VisibilityEvent(TimeLocationListFragment.this.mTimeItems.isEmpty() && TimeLocationListFragment.this.mLocationItems.isEmpty()));
                // An empty list hides the header and still notifies the adapter, so the strip
                // drops cards for items already removed.
                if (list.isEmpty()) {
                    locationAdapter.notifyDataSetChanged();
                    TimeLocationListFragment.access$getMLocationTitle$p(TimeLocationListFragment.this).setVisibility(View.GONE);
                    return;
                }
                TimeLocationListFragment.access$getMLocationTitle$p(TimeLocationListFragment.this).setVisibility(View.VISIBLE);
                locationAdapter.notifyDataSetChanged();
            }

            // The raw Observer delivers an Object, so this bridge casts it to the item list; a
            // value of any other type would throw ClassCastException.
            @Override
            public void onChanged(Object value) {
                onChanged((List<TimeLocationItem>) value);
            }
        });
    }

    private final void observeTimeList(final TimeLocationAdapter timeAdapter) {
        // Follows the same flow as observeLocationList, for the time list and its header.
        getViewModel().getTimeLineList().observe(getViewLifecycleOwner(), new Observer() {
            public final void onChanged(List<TimeLocationItem> list) {
                TimeLocationListFragment.this.mTimeItems.clear();
                List<TimeLocationItem> timeItems = TimeLocationListFragment.this.mTimeItems;
                Intrinsics.checkNotNullExpressionValue(list, "it");
                timeItems.addAll(list);
                // Reads the location list as its own observer last filled it, so the event
                // combines the list that just changed with the other list's current contents.
                EventBus.getDefault().post(new VisibilityEvent(TimeLocationListFragment.this.mTimeItems.isEmpty() && TimeLocationListFragment.this.mLocationItems.isEmpty()));
                if (list.isEmpty()) {
                    timeAdapter.notifyDataSetChanged();
                    TimeLocationListFragment.access$getMTimeTitle$p(TimeLocationListFragment.this).setVisibility(View.GONE);
                    return;
                }
                TimeLocationListFragment.access$getMTimeTitle$p(TimeLocationListFragment.this).setVisibility(View.VISIBLE);
                timeAdapter.notifyDataSetChanged();
            }

            @Override
            public void onChanged(Object value) {
                onChanged((List<TimeLocationItem>) value);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with register in onViewCreated, so a PlaceholderEvent is only received while the
        // view exists.
        EventBus.getDefault().unregister(this);
    }

    private final void openMediaPicker() {
        FragmentActivity activity = getActivity();
        // Does nothing when the fragment is detached or the host is not an AppCompatActivity. The
        // fragment's own arguments are passed on to TimeMediaFragment, and the class's simple name
        // goes along as a name argument.
        if (activity != null && activity instanceof AppCompatActivity) {
            WindowHelper.addFragmentInActivity((AppCompatActivity) activity, TimeMediaFragment.Companion.newInstance(getArguments()), IdRes.fragment_container, Reflection.getOrCreateKotlinClass(TimeMediaFragment.class).getSimpleName(), false, 8, null);
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View view = inflater.inflate(LayoutRes.fragment_time_location, viewGroup, false);
        // Makes the root clickable, so taps on its blank areas are consumed here instead of being
        // passed on.
        view.setOnClickListener(NoOpClickListener.INSTANCE);
        ThemeManager.ThemeManagerFactory themeManagerFactory = ThemeManager.factory;
        Intrinsics.checkNotNullExpressionValue(view, "view");
        Context context = view.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "view.context");
        boolean nightMode = themeManagerFactory.getOrCreate(context).isNightMode();
        // One color is used for both section titles: night mode selects header_text_night and day
        // mode selects title_text_day.
        int textColor = ContextCompat.getColor(view.getContext(), nightMode ? ResourceIds.header_text_night : ResourceIds.title_text_day);
        ((AppCompatTextView) view.findViewById(IdRes.tv_title_time)).setTextColor(textColor);
        ((AppCompatTextView) view.findViewById(IdRes.tv_title_location)).setTextColor(textColor);
        View timeTitle = view.findViewById(IdRes.tv_title_time_layout);
        Intrinsics.checkNotNullExpressionValue(timeTitle, "view.findViewById(R.id.tv_title_time_layout)");
        // The headers must be stored here, before onViewCreated attaches the observers that toggle
        // their visibility.
        this.mTimeTitle = (RelativeLayout) timeTitle;
        View locationTitle = view.findViewById(IdRes.tv_title_location_layout);
        Intrinsics.checkNotNullExpressionValue(locationTitle, "view.findViewById(R.id.tv_title_location_layout)");
        this.mLocationTitle = (RelativeLayout) locationTitle;
        return view;
    }

    /**
     * Runs on the main thread, so the view model calls happen there. It asks for both data sets
     * again, the same requests onViewCreated makes after attaching its observers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onMemoryUpdatedEvent(@NotNull PlaceholderEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        getViewModel().getLocalityData();
        getViewModel().loadTimeYearData();
    }

    @Override
    public void onSaveInstanceState(@NotNull Bundle outState) {
        Intrinsics.checkNotNullParameter(outState, "outState");
        super.onSaveInstanceState(outState);
        // Saved so that the "more" button choice from newInstance survives recreation, since it is
        // not in the arguments.
        outState.putBoolean("key-time-location-show-more-btn", this.mShowMoreBtn);
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        // Registering here and unregistering in onDestroyView ties the subscription to the view; registering
        // twice without onDestroyView would throw in EventBus.
        EventBus.getDefault().register(this);
        // Only a saved state overrides the flag; on first creation the value set by newInstance is
        // kept.
        if (bundle != null) {
            this.mShowMoreBtn = bundle.getBoolean("key-time-location-show-more-btn", true);
        }
        ThemeManager.ThemeManagerFactory themeManagerFactory = ThemeManager.factory;
        Context context = view.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "view.context");
        boolean nightMode = themeManagerFactory.getOrCreate(context).isNightMode();
        View timeMoreView = view.findViewById(IdRes.time_more);
        Intrinsics.checkNotNullExpressionValue(timeMoreView, "view.findViewById(R.id.time_more)");
        AppCompatTextView timeMore = (AppCompatTextView) timeMoreView;
        View locationMoreView = view.findViewById(IdRes.location_more);
        Intrinsics.checkNotNullExpressionValue(locationMoreView, "view.findViewById(R.id.location_more)");
        AppCompatTextView locationMore = (AppCompatTextView) locationMoreView;
        // The fragment is set as the buttons' click listener only in this branch, so hidden
        // buttons are never wired to onClick.
        if (this.mShowMoreBtn) {
            timeMore.setOnClickListener(this);
            locationMore.setOnClickListener(this);
            int textColor = ContextCompat.getColor(timeMore.getContext(), nightMode ? ResourceIds.subtitle_text_night : ResourceIds.subtitle_text_day);
            timeMore.setTextColor(textColor);
            locationMore.setTextColor(textColor);
            // One drawable instance is shared by both buttons. setCompoundDrawables draws nothing
            // unless bounds are set, hence the setBounds call to the minimum size. A null drawable
            // leaves both buttons without an end icon.
            Drawable drawable = ContextCompat.getDrawable(view.getContext(), nightMode ? DrawableRes.ic_more_arrow_night : DrawableRes.ic_more_arrow_day);
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            }
            timeMore.setCompoundDrawables(null, null, drawable, null);
            locationMore.setCompoundDrawables(null, null, drawable, null);
        } else {
            timeMore.setVisibility(View.GONE);
            locationMore.setVisibility(View.GONE);
        }
        RecyclerView timeList = (RecyclerView) view.findViewById(IdRes.rv_time);
        Intrinsics.checkNotNullExpressionValue(timeList, "timeList");
        timeList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // A fixed size tells RecyclerView that adapter changes do not alter the strip's own size,
        // so it can skip a full relayout.
        timeList.setHasFixedSize(true);
        timeList.addItemDecoration(new SpacingItemDecoration());
        // The adapter reads mTimeItems directly. The listener range-checks the position against
        // the same list, then publishes the item before opening TimeMediaFragment, so an observer
        // of the click item attached later receives it as the current LiveData value.
        TimeLocationAdapter timeAdapter = new TimeLocationAdapter(this.mTimeItems, new ViewIndexListener() {
            @Override
            public void bindView(@NotNull View view, int parentPosition) {
                Intrinsics.checkNotNullParameter(view, "view");
                if (parentPosition >= 0 && parentPosition < TimeLocationListFragment.this.mTimeItems.size()) {
                    ((MutableLiveData) TimeLocationListFragment.this.getViewModel().getTimeLocationClickItem()).setValue(TimeLocationListFragment.this.mTimeItems.get(parentPosition));
                    TimeLocationListFragment.this.openMediaPicker();
                }
            }
        });
        timeList.setAdapter(timeAdapter);
        // The observer is attached before the load is requested, so a result published by the load
        // reaches it; LiveData also delivers any value it already holds when an observer attaches.
        observeTimeList(timeAdapter);
        getViewModel().loadTimeYearData();
        RecyclerView locationList = (RecyclerView) view.findViewById(IdRes.rv_location);
        Intrinsics.checkNotNullExpressionValue(locationList, "locationList");
        locationList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        locationList.setHasFixedSize(true);
        locationList.addItemDecoration(new SpacingItemDecoration());
        // Uses the same wiring as the time strip, with mLocationItems and the locality data.
        TimeLocationAdapter locationAdapter = new TimeLocationAdapter(this.mLocationItems, new ViewIndexListener() {
            @Override
            public void bindView(@NotNull View view, int parentPosition) {
                Intrinsics.checkNotNullParameter(view, "view");
                if (parentPosition >= 0 && parentPosition < TimeLocationListFragment.this.mLocationItems.size()) {
                    ((MutableLiveData) TimeLocationListFragment.this.getViewModel().getTimeLocationClickItem()).setValue(TimeLocationListFragment.this.mLocationItems.get(parentPosition));
                    TimeLocationListFragment.this.openMediaPicker();
                }
            }
        });
        locationList.setAdapter(locationAdapter);
        observeLocationList(locationAdapter);
        getViewModel().getLocalityData();
    }

    @Override
    public void onClick(@Nullable View view) {
        // A null view maps to a null id, which matches neither button, so nothing happens.
        Integer viewId;
        if (view != null) {
            viewId = Integer.valueOf(view.getId());
        } else {
            viewId = null;
        }
        int allTimeId = IdRes.time_more;
        if (viewId != null && viewId.intValue() == allTimeId) {
            FragmentActivity activity = getActivity();
            if (activity != null && activity instanceof AppCompatActivity) {
                // The second argument is 0 for the time "more" button and 1 for the location one;
                // nothing happens when the host is not an AppCompatActivity.
                WindowHelper.addFragmentInActivity((AppCompatActivity) activity, TimeLocationFragment.factory.newInstance(getArguments(), 0), IdRes.fragment_container, Reflection.getOrCreateKotlinClass(TimeLocationFragment.class).getSimpleName(), false, 8, null);
            }
        } else {
            int allLocationId = IdRes.location_more;
            if (viewId != null && viewId.intValue() == allLocationId) {
                FragmentActivity activity = getActivity();
                if (activity != null && activity instanceof AppCompatActivity) {
                    WindowHelper.addFragmentInActivity((AppCompatActivity) activity, TimeLocationFragment.factory.newInstance(getArguments(), 1), IdRes.fragment_container, Reflection.getOrCreateKotlinClass(TimeLocationFragment.class).getSimpleName(), false, 8, null);
                }
            }
        }
    }
}
