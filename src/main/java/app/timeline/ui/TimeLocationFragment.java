/*
 * Shows a grid of time and location groups whose data comes from a HomeViewModel shared with the
 * hosting activity. In onViewCreated the fragment restores its type, registers with EventBus,
 * styles the toolbar for the current theme and builds the grid with its adapter. It then observes
 * the view model's list and asks it to load data for the type. Tapping a cell stores that item in
 * the view model and adds a TimeMediaFragment on top. A PlaceholderEvent triggers a reload. The
 * EventBus registration made in onViewCreated is undone in onDestroyView, so the two must stay
 * paired.
 */
package app.timeline.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.ComponentActivity;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.photos.gallery.common.widget.GridSpacingDecoration;
import com.fenvaro.photos.gallery.data.bean.TimeLocationItem;

import app.res.ColorRes;
import app.res.DimenRes;
import app.res.DrawableRes;
import app.res.IdRes;
import app.res.LayoutRes;
import app.gallery.event.PlaceholderEvent;
import app.ui.window.WindowHelper;
import app.ui.listener.ViewIndexListener;
import app.util.ThemeManager;
import app.gallery.picker.viewmodel.HomeViewModel;

import kotlin.Lazy;
import kotlin.jvm.internal.Reflection;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TimeLocationFragment extends Fragment {
    /**
     * The adapter receives this same list instance. The observer refills it in place, so the
     * adapter sees new data without being handed a new list.
     */
    private final List<TimeLocationItem> items = new ArrayList<>();

    /**
     * Resolved lazily through the activity's store and factory, so this is the same HomeViewModel
     * instance the activity and its other fragments get. The first getValue must happen while the
     * fragment is attached.
     */
    private final Lazy viewModel = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(HomeViewModel.class), new ActivityStoreSupplier(this), new ActivityFactorySupplier(this));

    /**
     * Passed to every load request. The Factory sets it before the fragment is attached, and
     * onSaveInstanceState keeps it across recreation.
     */
    private int timeLocationType;

    @NotNull
    public static final Factory factory = new Factory();

    /**
     * Bound to the view lifecycle owner, so the observer stops when the view is destroyed and is
     * added again with each new view. clear plus addAll keeps the adapter's list reference valid.
     */
    private final void observeItems(TimeLocationAdapter adapter) {
        getViewModel().getTimeLocationList().observe(getViewLifecycleOwner(), new Observer<List<TimeLocationItem>>() {
            @Override
            public final void onChanged(List<TimeLocationItem> list) {
                items.clear();
                items.addAll(list);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private final HomeViewModel getViewModel() {
        return (HomeViewModel) viewModel.getValue();
    }

    /**
     * Opens the media screen only when the host is an AppCompatActivity, and hands this fragment's
     * own arguments to the new fragment. The new fragment is tagged with its simple class name,
     * and the trailing arguments are passed as given.
     */
    private final void launchPickerFromClick() {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof AppCompatActivity) {
            WindowHelper.addFragmentInActivity((AppCompatActivity) activity, TimeMediaFragment.Companion.newInstance(getArguments()),
                    IdRes.fragmentContainer, Reflection.getOrCreateKotlinClass(TimeMediaFragment.class).getSimpleName(), false, 8, null);
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        View inflate = inflater.inflate(LayoutRes.fragmentTimeLocation, viewGroup, false);
        // Setting any click listener makes the root clickable, so touches on its empty areas stop
        // here instead of reaching views beneath the fragment.
        inflate.setOnClickListener(NoOpClickListener.INSTANCE);
        ThemeManager.ThemeManagerFactory themeManagerFactory = ThemeManager.factory;
        Context context = inflate.getContext();
        boolean nightMode = themeManagerFactory.getOrCreate(context).isNightMode();
        // Night mode comes from the shared ThemeManager, so the background follows the app's
        // stored theme choice as well as the system setting.
        inflate.setBackgroundResource(nightMode ? ColorRes.darkBackground : ColorRes.lightBackground);
        return inflate;
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The bundle is non-null only on recreation, when the field is reset and the Factory
        // setter does not run again. A missing key falls back to 0.
        if (bundle != null) {
            timeLocationType = bundle.getInt("key-time-location-type", 0);
        }
        // EventBus rejects a second registration of the same subscriber, so this call must stay
        // balanced with the unregister in onDestroyView.
        EventBus.getDefault().register(this);
        ThemeManager.ThemeManagerFactory themeManagerFactory = ThemeManager.factory;
        Context context = view.getContext();
        boolean nightMode = themeManagerFactory.getOrCreate(context).isNightMode();
        Toolbar toolbar = view.findViewById(IdRes.timeLocationToolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The activity can be null once the fragment is detached. In that case the
                // navigation tap does nothing.
                ComponentActivity activity = TimeLocationFragment.this.getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        });
        toolbar.setBackgroundResource(nightMode ? ColorRes.darkToolbarBackground : ColorRes.lightToolbarBackground);
        toolbar.setNavigationIcon(nightMode ? DrawableRes.icBackDark : DrawableRes.icBackLight);
        RecyclerView recyclerView = view.findViewById(IdRes.timeLocationRecyclerView);
        GridLayoutManager gridLayoutManager;
        Context gridContext = view.getContext();
        Resources resources = gridContext.getResources();
        // Landscape gets 6 columns, and any other orientation gets 3.
        if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            gridContext = view.getContext();
            gridLayoutManager = new GridLayoutManager(gridContext, 6);
        } else {
            gridContext = view.getContext();
            gridLayoutManager = new GridLayoutManager(gridContext, 3);
        }
        recyclerView.setLayoutManager(gridLayoutManager);
        TimeLocationAdapter adapter = new TimeLocationAdapter(items, new ViewIndexListener() {
            @Override
            public void bindView(@NotNull View view, int i) {
                // Positions can be stale or -1 while the list is changing, so any index outside
                // the current items is ignored.
                if (i >= 0 && i < items.size()) {
                    final TimeLocationItem item = items.get(i);
                    // Set before the launch, so the chosen item is already in the shared view
                    // model when TimeMediaFragment is added.
                    getViewModel().getTimeLocationClickItem().setValue(item);
                    launchPickerFromClick();
                }
            }
        });
        recyclerView.setHasFixedSize(true);
        // Spacing values are resource ids that GridSpacingDecoration resolves against the
        // RecyclerView's context.
        recyclerView.addItemDecoration(new GridSpacingDecoration(recyclerView.getContext(), DimenRes.spanCount, DimenRes.spacing, DimenRes.edgeSpacing));
        recyclerView.setAdapter(adapter);
        // The observer is registered before the load is requested. LiveData delivers its latest
        // value to a new observer, so an earlier result is still shown.
        observeItems(adapter);
        getViewModel().loadTimeLocationMoreData(timeLocationType);
    }


    /**
     * Delivered on the main thread, and only between onViewCreated and onDestroyView. It repeats
     * the load for the same type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onMemoryUpdatedEvent(@NotNull PlaceholderEvent event) {
        getViewModel().loadTimeLocationMoreData(timeLocationType);
    }

    @Override
    public void onDestroyView() {
        // Unregistering here means events are not delivered to a fragment whose view and adapter
        // are gone.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(@NotNull Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Written after super so the type sits beside the framework state; onViewCreated reads it
        // back under the same key.
        bundle.putInt("key-time-location-type", timeLocationType);
    }

    /**
     * Used by Factory.newInstance before the fragment is attached.
     */
    public final void setTimeLocationType(int timeLocationType) {
        this.timeLocationType = timeLocationType;
    }
    
    public static final class Factory {
        private Factory() {
        }

        @NotNull
        public final TimeLocationFragment newInstance(@Nullable Bundle bundle, int i) {
            final TimeLocationFragment fragment = new TimeLocationFragment();
            fragment.setArguments(bundle);
            fragment.setTimeLocationType(i);
            return fragment;
        }
    }
}
