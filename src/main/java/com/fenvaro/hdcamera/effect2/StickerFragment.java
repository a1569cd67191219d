/*
 * Hosts the sticker browser: a ViewPager with a scrollable tab strip whose tab 0 shows downloaded
 * effects, tab 1 hot ones, and later tabs one EffectSet each. Tabs get their views only when
 * EffectListViewModel delivers exactly the number of sets stored as "EffectsXmlNumber"; that
 * observer sends message 1 to FragmentHandler, which builds the tab views and selects
 * selectedPosition. A thread started in onCreate may point selectedPosition at a set named by the
 * launch argument and sends message 2 to reselect. EventBus events set the effect type and enable
 * the none button, whose click posts an event that clears the selection.
 */
package com.fenvaro.hdcamera.effect2;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.fenvaro.hdcamera.CameraPreferences;
import com.fenvaro.hdcamera.GlideHelper;
import com.fenvaro.hdcamera.SelectedEffect;
import com.fenvaro.hdcamera.activity.FUCameraActivity;
import com.fenvaro.hdcamera.effect.EffectActionListener;
import com.fenvaro.hdcamera.effect.EffectPagerAdapter;
import com.fenvaro.hdcamera.event.EffectEvent;
import com.fenvaro.hdcamera.remote.EffectDownloader;
import com.fenvaro.hdcamera.remote.EffectListViewModel;
import com.fenvaro.hdcamera.remote.EffectViewModel;
import com.fenvaro.hdcamera.remote.entity.EffectBean;
import com.fenvaro.hdcamera.remote.entity.EffectDao;
import com.fenvaro.hdcamera.remote.entity.EffectDatabase;
import com.fenvaro.hdcamera.remote.entity.EffectSet;
import com.fenvaro.hdcamera.ui.StickerViewPager;
import com.google.android.material.tabs.TabLayout;

import androidx.core.view.ViewCompat;

import io.reactivex.Single;
import io.reactivex.SingleObserver;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sweet.selfie.beauty.camera.R;

public class StickerFragment extends Fragment implements TabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener {

    /**
     * Set in onViewCreated; the observers, onTabSelected and createTabView all read it later.
     */
    private CameraPreferences prefs;
    private StickerViewPager stickerViewPager;
    private TabLayout tabLayout;
    /**
     * Defaults to tab 1, the hot tab. A set chosen at startup replaces it with that set's tab.
     */
    private volatile int selectedPosition = 1;
    private ImageButton noneStickerButton;
    private EffectActionListener listener;
    private EffectPagerAdapter pagerAdapter;
    private TextView downloadFailedView;
    /**
     * Same list given to pagerAdapter; createTabView reads it at tab position minus 2.
     */
    private List<EffectSet> effectSets;
    /**
     * volatile because the thread started in onCreate reads it while onViewCreated assigns it on
     * the main thread.
     */
    private volatile Handler handler;
    /**
     * Reset to 0 in onViewCreated, so a new view builds its tabs even when the number of sets has
     * not changed.
     */
    private int lastSetCount = 0; //Set 之前的数量
    /**
     * Taken from the latest event carrying "key-effect-type-id"; it stays 0 until such an event,
     * and is passed to the pager adapter with the sets.
     */
    private int effectTypeId;
    /**
     * Set after the first delivery of unfinished effects and never reset, so their local handling
     * runs at most once per fragment instance.
     */
    private boolean localLoaded;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity activity = getActivity();
        if (activity instanceof EffectActionListener) {
            this.listener = (EffectActionListener) activity;
        } else {
            throw new ClassCastException("Attached Activity must implements EffectListAdapter.OnEffectControlCallback");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The database is queried on a separate thread. The argument "extra_sticker_image_id"
        // holds the id of a home-screen image, mapped here to the name of the set whose tab should
        // open first; an unknown id, or a name with no set in the database, leaves
        // selectedPosition at 1.
        new Thread(new Runnable() {
            @Override
            public void run() {
                EffectDatabase db = EffectDatabase.getInstance(getContext());
                EffectDao effectDao = db.getEffectDao();
                if (effectDao != null) {
                    int id = -1;
                    EffectSet effectSet = null;
                    Bundle args = getArguments();
                    if (args != null) {
                        id = args.getInt("extra_sticker_image_id", -1);
                        if (id != -1) {
                            if (id == R.mipmap.home_ic_armesh) {
                                effectSet = effectDao.getEffectSetByName("ar");
                            } else if (id == R.mipmap.home_ic_background) {
                                effectSet = effectDao.getEffectSetByName("background");
                            } else if (id == R.mipmap.home_banner_expression) {
                                effectSet = effectDao.getEffectSetByName("expression");
                            } else if (id == R.mipmap.home_banner_funnyface) {
                                effectSet = effectDao.getEffectSetByName("change");
                            } else if (id == R.mipmap.home_ic_gesture) {
                                effectSet = effectDao.getEffectSetByName("gesture_new");
                            } else if (id == R.mipmap.home_ic_music) {
                                effectSet = effectDao.getEffectSetByName("musicfilter");
                            } else if (id == R.mipmap.home_ic_sticker) {
                                effectSet = effectDao.getEffectSetByName("normal");
                            }
                            if (effectSet != null) {
                                // The sets' positions count from 0 and their tabs start at 2,
                                // so the set at position 3 is on tab 5.
                                selectedPosition = effectSet.getIndex() + 2;
                            }
                            // handler is only created in onViewCreated. If this thread finishes
                            // before the view exists, no message is sent and the tab is not
                            // reselected from here.
                            if (handler != null) {
                                handler.obtainMessage(2).sendToTarget();
                            }
                        }
                    }
                }
            }
        }).start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sticker, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Views are built only on a fresh start. When saved state exists, the activity is finished
        // and FUCameraActivity started again rather than restoring this screen.
        if (savedInstanceState == null) {
            stickerViewPager = view.findViewById(R.id.stickerViewPager);
            // The pager adapter is kept across view rebuilds of the same instance and made only
            // when missing.
            if (pagerAdapter == null)
                pagerAdapter = new EffectPagerAdapter(getChildFragmentManager(), 1);
            stickerViewPager.setAdapter(pagerAdapter);
            stickerViewPager.addOnPageChangeListener(this);
            tabLayout = view.findViewById(R.id.stickerTab);
            tabLayout.setSelectedTabIndicator(null);
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            ViewCompat.setElevation(tabLayout, 10);
            // setupWithViewPager makes one tab per adapter page; initTabViews later gives each tab
            // its custom view.
            tabLayout.setupWithViewPager(stickerViewPager);
            tabLayout.addOnTabSelectedListener(this);
            downloadFailedView = view.findViewById(R.id.stickerDownloadFailed);
            noneStickerButton = view.findViewById(R.id.noneStickerBtn);
            // Stays disabled until onMessageEvent finds a selected sticker or effect, or a bean,
            // for the current type.
            noneStickerButton.setEnabled(false);
            noneStickerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tells the host to refresh, then posts an event whose "key-effect-bean" is
                    // null; EffectListFragment clears its selection on it, and onMessageEvent here
                    // sets the button state again.
                    if (listener != null) {
                        listener.onEffectsUpdated();
                        EffectEvent.EffectEventBuilder builder = new EffectEvent.EffectEventBuilder();
                        builder.put("key-effect-bean", null);
                        EffectEvent event = builder.build();
                        EventBus.getDefault().post(event);
                    }
                }
            });
            prefs = CameraPreferences.getInstance(getActivity());
            // Created only now because its messages work on tabLayout, which exists from this
            // point.
            handler = new FragmentHandler(this);
            lastSetCount = 0;
            // Tabs are built only when the list holds exactly the expected number of sets. With 7
            // expected, a delivery of 5 is ignored, the first delivery of 7 builds the tabs, and a
            // later delivery of 7 is skipped because lastSetCount already is 7; when no count is
            // stored (0), nothing is built.
            new ViewModelProvider(this).get(EffectListViewModel.class).getEffects().observe(getViewLifecycleOwner(), new Observer<List<EffectSet>>() {
                @Override
                public void onChanged(List<EffectSet> list) {
                    int xmlNumber = prefs.getInt("EffectsXmlNumber", 0);
                    Log.e("Sticker", "effectSetViewModel  onChange  number=" + xmlNumber + " effectSets.size=" + list.size());
                    if (xmlNumber > 0 && list.size() == xmlNumber) {
                        if (lastSetCount == list.size())
                            return;
                        lastSetCount = list.size();
                        effectSets = list;
                        pagerAdapter.setData(list, effectTypeId);
                        // Sent after setData, so the tab views are built from the pages of the new
                        // list.
                        Message msg = handler.obtainMessage(1);
                        msg.sendToTarget();
                        downloadFailedView.setVisibility(View.INVISIBLE);
                    }
                }
            });
            // For effects whose download did not finish, and only on the first delivery with
            // "key_load_local_sticker_file" set, each name joins the downloader's cancelled names,
            // saved under "MapCancel", and the effect gets download state 2. It is then written to
            // the database on an io thread and reported to the host as downloaded.
            new ViewModelProvider(this).get(EffectViewModel.class).getUnfinishedEffects().observe(getViewLifecycleOwner(), new Observer<List<EffectBean>>() {
                @Override
                public void onChanged(List<EffectBean> effectBeans) {
                    Log.e("DownLoaded", "EffectConfigureSyncLocalWorker effectBeans.size=" + effectBeans.size() +"  mIsLoadLocalFinish="+localLoaded);
                    if (effectBeans.size() > 0 && !localLoaded) {
                        boolean load = CameraPreferences.getInstance(getContext()).getBoolean("key_load_local_sticker_file",false);
                        if (load) {
                            for (int i = 0; i < effectBeans.size(); i++) {
                                EffectBean effectBean = effectBeans.get(i);
                                EffectDownloader.getInstance().cancelledNames.add(effectBean.getEffectName());
                                CameraPreferences.getInstance(getActivity().getApplicationContext())
                                        .putStringList("MapCancel", EffectDownloader.getInstance().cancelledNames);
                                effectBean.setDownloadState(2);
                                // No observeOn is used, so onSuccess, the database update and the
                                // host's onEffectDownloaded all run on the io scheduler's thread.
                                Single.just(effectBean).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new SingleObserver<EffectBean>() {
                                    @Override
                                    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {

                                    }

                                    @Override
                                    public void onSuccess(EffectBean effectBean) {
                                        if (listener != null) {
                                            EffectDatabase db = EffectDatabase.getInstance(getContext());
                                            db.getEffectDao().updateEffect(effectBean);
                                            listener.onEffectDownloaded(effectBean);
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {

                                    }
                                });
                            }
                        }
                    }
                    // Set after every delivery, empty or not, so later deliveries skip the local
                    // handling.
                    localLoaded = true;
                }
            });
        } else {
            getActivity().finish();
            Intent fuCameraActivity = new Intent(getActivity(), FUCameraActivity.class);
            startActivity(fuCameraActivity);
        }
    }

    @Override
    public void onPageSelected(int position) {
        Log.e("EffectPagerad", "onPageSelected  position=" + position);
        // Remembers the page reached by swiping, so a later selectCurrentTab, after the sets are
        // delivered again, returns to it.
        selectedPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        Log.e("EffectPagerad", "onPageScrolled  position=" + position);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Keeps the pager on the chosen tab and clears the tab's dot if it shows. On tab 1 the
        // "pref_new_hotspot_key" flag is turned off; on a set tab of type 2, that set's key in the
        // "pref_dot_key" map is set to true, which createTabView reads to hide the dot next time.
        // On any other tab the dot is only hidden.
        stickerViewPager.setCurrentItem(tab.getPosition(), true);
        Log.e("EffectPagerad", "onTabSelected  tab.getPosition()=" + tab.getPosition());
        View tabView = tab.getCustomView();
        if (tabView != null) {
            ImageView dots = tabView.findViewById(R.id.effectTabHotSpot);
            if (dots.getVisibility() == View.VISIBLE) {
                if(tab.getPosition() == 1){
                    CameraPreferences.getInstance(getContext()).putBoolean("pref_new_hotspot_key",false);
                }else {
                    if (pagerAdapter != null) {
                        List<EffectSet> effectSets = pagerAdapter.getEffectGroups();
                        if (effectSets != null) {
                            int position = tab.getPosition() - 2;
                            if (position >= 0 && position < effectSets.size()) {
                                EffectSet effectSet = effectSets.get(position);
                                if (effectSet.getType() == 2) {
                                    if (prefs.getBooleanMap("pref_dot_key") != null) {
                                        ConcurrentHashMap<String, Boolean> map = prefs.getBooleanMap("pref_dot_key");
                                        // Only a key that is already present is set to true;
                                        // createTabView adds keys, as false.
                                        if (map.size() > 0 && map.containsKey(effectSet.getKey())) {
                                            map.remove(effectSet.getKey());
                                            map.put(effectSet.getKey(), true);
                                        }
                                        prefs.putBooleanMap("pref_dot_key", map);
                                    }
                                }
                            }
                        }
                    }
                }
                // Hidden in the view even when no stored flag was changed.
                dots.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }


    /**
     * Fills only tabs that lack a custom view, so a second call leaves existing tab views in
     * place.
     */
    private void initTabViews() {
        Log.e("effectSetViewModel", "  mTabTl.getTabCount=" + tabLayout.getTabCount());
        if (tabLayout.getTabCount() > 0) {
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                if (tabLayout.getTabAt(i) != null && tabLayout.getTabAt(i).getCustomView() == null) {
                    tabLayout.getTabAt(i).setCustomView(createTabView(this, i));
                }
            }
        }
    }


    /**
     * Does nothing when no tab exists at selectedPosition, for example before the tabs are built
     * or when a set's index reaches past the tab count.
     */
    private void selectCurrentTab() {
        if (tabLayout.getTabAt(selectedPosition) != null) {
            tabLayout.getTabAt(selectedPosition).select();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Guarded because EventBus throws when the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EffectEvent event) {
        // The type id is stored even without a view, since the set observer reads it;
        // String.valueOf lets an Integer 2 and a String "2" both give 2. For type 1 the button is
        // enabled when a sticker is selected, for type 2 when an effect is; otherwise it follows
        // whether the event carries a bean, and other types leave it as it is.
        Object effectObj = event.get("key-effect-type-id");
        if (effectObj != null) {
            effectTypeId = Integer.parseInt(String.valueOf(effectObj));
        }
        if (noneStickerButton == null) return;
        Object bean = event.get("key-effect-bean");
        if (effectTypeId == 1) {
            if (SelectedEffect.getInstance().getSelectedSticker() != null) {
                noneStickerButton.setEnabled(true);
            } else {
                noneStickerButton.setEnabled(bean != null);
            }
        } else if (effectTypeId == 2) {
            if (SelectedEffect.getInstance().getSelectedEffect() != null) {
                noneStickerButton.setEnabled(true);
            } else {
                noneStickerButton.setEnabled(bean != null);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (tabLayout != null) {
            tabLayout.clearOnTabSelectedListeners();
            tabLayout = null;
        }
    }

    /**
     * Holds the fragment through a WeakReference. Message 1 builds tab views and selects the tab,
     * skipped when the activity is gone or finishing; message 2 only selects the tab.
     */
    private class FragmentHandler extends Handler {
        final WeakReference<StickerFragment> fragmentRef;

        public FragmentHandler(StickerFragment frag) {
            super();
            this.fragmentRef = new WeakReference<StickerFragment>(frag);

        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            StickerFragment frag = fragmentRef.get();
            switch (msg.what) {
                case 1:
                    if (frag.getActivity() == null || frag.getActivity().isFinishing())
                        return;
                    frag.initTabViews();
                    frag.selectCurrentTab();
                    break;
                case 2:
                    frag.selectCurrentTab();
                    break;
            }
        }
    }

    /**
     * Position 0 is the downloaded tab and 1 the hot tab; from 2 on a tab shows effectSets at
     * position minus 2, so tab 4 shows the set at index 2. A set's title is set at once, while
     * Glide loads its icon later into the tab's icon view.
     */
    public View createTabView(StickerFragment fragment, int position) {
        View tabView = LayoutInflater.from(fragment.getContext()).
                inflate(R.layout.layout_effect_tab_item, null);
        TextView tabTitle = tabView.findViewById(R.id.effectTabTitle);
        ImageView tabIcon = tabView.findViewById(R.id.effectTabIcon);
        ImageView hotSpot = tabView.findViewById(R.id.effectTabHotSpot);
        if (position == 0) {
            tabTitle.setText(R.string.effectTabDownloaded);
            tabIcon.setImageResource(R.mipmap.collection);
        } else if (position == 1) {
            tabTitle.setText(R.string.effectTabHot);
            tabIcon.setImageResource(R.mipmap.hotfire);
            // The hot tab's dot follows "pref_new_hotspot_key", which onTabSelected turns off.
            boolean hasDot = CameraPreferences.getInstance(getContext()).getBoolean("pref_new_hotspot_key",false);
            hotSpot.setVisibility(hasDot ? View.VISIBLE : View.INVISIBLE);
        } else {
            EffectSet set = effectSets.get(position - 2);
            GlideHelper.getManagerForFragment(this).
                    asDrawable().diskCacheStrategy(DiskCacheStrategy.ALL).
                    load(set.getIcon()).
                    into(new CustomTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            tabIcon.setImageDrawable(resource);
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
            tabTitle.setText(set.getTitle());
            // For type 2 sets a missing key is added to "pref_dot_key" as false; the dot shows
            // while the value is false and hides once onTabSelected has set it true, and the map
            // is saved back each time.
            if (set.getType() == 2) {
                if (prefs.getBooleanMap("pref_dot_key") != null) {
                    ConcurrentHashMap<String, Boolean> hotMap = prefs.getBooleanMap("pref_dot_key");
                    if (!hotMap.containsKey(set.getKey())) {
                        hotMap.put(set.getKey(), false);
                    }
                    if (hotMap.size() > 0) {
                        if (!hotMap.get(set.getKey())) {
                            hotSpot.setVisibility(View.VISIBLE);
                        } else {
                            hotSpot.setVisibility(View.INVISIBLE);
                        }
                    }
                    prefs.putBooleanMap("pref_dot_key", hotMap);
                }
            }
        }
        return tabView;
    }
}
