/*
 * Shows a detail screen that hosts MediaListFragment beneath a toolbar, with colours and back icon
 * chosen by the night-mode setting and a gift view shown only when promotion settings allow. A
 * single ScanProgressItem header is kept. Each change of the title, subtitle, media list or filter
 * in ViewModelHub updates one field of it and republishes it through getSelected. The count is
 * observed with the view lifecycle. The other four observers are added forever in onViewCreated
 * and removed in onDestroy. onResume posts a TimeDetailResumeEvent carrying the header's date
 * info.
 */
package com.fenvaro.photos.gallery.ui.timeline;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.ComponentActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;

import com.fenvaro.photos.gallery.data.bean.ImageItem;
import com.fenvaro.photos.gallery.data.bean.MediaItem;
import com.fenvaro.photos.gallery.data.bean.TimeItem;
import com.fenvaro.photos.gallery.data.bean.VideoItem;
import com.google.android.material.appbar.MaterialToolbar;

import gallery.core.common.base.R;
import app.gallery.event.TimeDetailResumeEvent;
import app.gallery.progress.ScanProgressItem;
import app.util.ThemeManager;
import app.ui.gallery.MediaListFragment;
import app.ui.gallery.ViewModelHub;

import java.util.List;

import net.fenvaro.android.xmlparser.PromotionHelper;
import net.fenvaro.android.xmlparser.config.GiftConfig;
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TimeDetailFragment extends Fragment {
    @NotNull
    public static final Factory FACTORY = new Factory();
    private MaterialToolbar toolbar;
    private GiftSwitchView giftSwitchView;
    /**
     * Created in onViewCreated before any observer is registered, then changed by every observer.
     * The same object is republished each time rather than copied.
     */
    private ScanProgressItem headerData;

    private final Observer< String> titleObserver = new Observer<String>() {
        @Override
        public final void onChanged(String title) {
            headerData.setName(title);
            // setValue delivers on the main thread, where LiveData observers already run.
            ViewModelHub.instance.getSelected().setValue(headerData);
        }
    };
    private final Observer< String> subTitleObserver = new Observer<String>() {
        @Override
        public final void onChanged(String subTitle) {
            headerData.setPath(subTitle);
            ViewModelHub.instance.getSelected().setValue(headerData);
        }
    };
    private final Observer< TimeItem> timeItemObserver = new Observer<TimeItem>() {
        @Override
        public final void onChanged(TimeItem timeItem) {
            headerData.setDateInfo(timeItem);
            ViewModelHub.instance.getSelected().setValue(headerData);
        }
    };
    private final Observer< List<MediaItem>> mediaObserver = new Observer<List<MediaItem>>() {
        @Override
        public final void onChanged(List<MediaItem> list) {
            int imageCount = 0;
            int videoCount = 0;
            // Items that are neither ImageItem nor VideoItem add to neither count.
            for (MediaItem item : list) {
                if (item instanceof ImageItem) {
                    imageCount++;
                    continue;
                }
                if (item instanceof VideoItem) {
                    videoCount++;
                }
            }
            // Only images, only videos, or a mix of both
            if (imageCount != 0 && videoCount == 0) {
                headerData.setUri(TimeDetailFragment.this.getString(R.string.image_count, imageCount));
            } else if (imageCount == 0 && videoCount != 0) {
                headerData.setUri(TimeDetailFragment.this.getString(R.string.video_count, videoCount));
            } else {
                headerData.setUri(TimeDetailFragment.this.getString(R.string.image_video_count, imageCount, videoCount));
            }
            ViewModelHub.instance.getSelected().setValue(headerData);
        }
    };

    public static final class Factory {
        private Factory() {
        }

        @NotNull
        public final TimeDetailFragment create() {
            return new TimeDetailFragment();
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NotNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_time_detail, viewGroup, false);
        ThemeManager.ThemeManagerFactory themeManagerFactory = ThemeManager.factory;
        Context context = inflate.getContext();
        int backgroundRes = R.color.background_light;
        // The background is chosen once, when the view is created, and applied to both the toolbar
        // and the root view.
        if (themeManagerFactory.getOrCreate(context).isNightMode()) {
            backgroundRes = R.color.background_dark;
        }
        View findViewById = inflate.findViewById(R.id.toolbar);
        MaterialToolbar materialToolbar = (MaterialToolbar) findViewById;
        this.toolbar = materialToolbar;
        materialToolbar.setBackgroundResource(backgroundRes);
        inflate.setBackgroundResource(backgroundRes);
        View findViewById2 = inflate.findViewById(R.id.iv_gift_cover);
        GiftSwitchView giftSwitchView2 = (GiftSwitchView) findViewById2;
        this.giftSwitchView = giftSwitchView2;
        // The gift view is given the fragment's lifecycle, not the view lifecycle.
        giftSwitchView2.attach(getLifecycle());
        return inflate;
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        ThemeManager.ThemeManagerFactory themeManagerFactory = ThemeManager.factory;
        Context context = view.getContext();
        boolean isNightMode = themeManagerFactory.getOrCreate(context).isNightMode();
        Toolbar toolbar2 = this.toolbar;
        toolbar2.setNavigationIcon(isNightMode ? R.drawable.ic_back_dark : R.drawable.ic_back_light);
        Toolbar toolbar3 = this.toolbar;
        toolbar3.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View clickedView) {
                ComponentActivity activity = getActivity();
                if (activity != null) {
                    // Back navigation goes to the activity. Nothing happens if the fragment is no
                    // longer attached.
                    activity.onBackPressed();
                }
            }
        });
        // The gift is shown only when the config is available and not hidden. Otherwise the view
        // is set to GONE (8).
        if (GiftConfig.isAvailable() && !PromotionHelper.isGiftHidden()) {
            GiftSwitchView giftSwitchView2 = this.giftSwitchView;
            giftSwitchView2.setVisibility(View.VISIBLE);
            FragmentActivity activity = getActivity();
            GiftSwitchView giftSwitchView3 = this.giftSwitchView;
            PromotionHelper.showGift(activity, giftSwitchView3);
        } else {
            GiftSwitchView giftSwitchView4 = this.giftSwitchView;
            giftSwitchView4.setVisibility(8);
        }
        // An existing header is reused when the view is created again, so fields set earlier are
        // kept.
        if (this.headerData == null) {
            this.headerData = new ScanProgressItem();
        }
        ViewModelHub viewModelHub = ViewModelHub.instance;
        // The count only sets the header position and does not republish, so it appears with the
        // next update from another observer.
        viewModelHub.getCount().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public final void onChanged( Integer num) {
                ScanProgressItem header = headerData;
                header.setPosition(num.intValue());
            }
        });
        // observeForever keeps these observers active even while the fragment is stopped. LiveData
        // ignores adding the same observer again when the view is recreated, and they are removed
        // only in onDestroy.
        viewModelHub.getTitle().observeForever(this.titleObserver);
        viewModelHub.getSubtitle().observeForever(this.subTitleObserver);
        viewModelHub.getMediaItems().observeForever(this.mediaObserver);
        viewModelHub.getFilter().observeForever(this.timeItemObserver);
        // The child list is added only on first creation. After a state restore the child fragment
        // manager brings it back itself, so no second copy is added.
        if (bundle == null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, MediaListFragment.Companion.newInstance());
            transaction.commit();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ViewModelHub viewModelHub = ViewModelHub.instance;
        viewModelHub.getTitle().removeObserver(this.titleObserver);
        viewModelHub.getSubtitle().removeObserver(this.subTitleObserver);
        viewModelHub.getMediaItems().removeObserver(this.mediaObserver);
        viewModelHub.getFilter().removeObserver(this.timeItemObserver);
    }

    @Override
    public void onResume() {
        super.onResume();
        ScanProgressItem scanProgressItem = this.headerData;
        TimeItem dateInfo = scanProgressItem.getDateInfo();
        if (dateInfo != null) {
            // Posts only once the filter observer has stored a TimeItem in the header.
            EventBus.getDefault().post(new TimeDetailResumeEvent(false, dateInfo, 1, null));
        }
    }
}
