/*
 * Shows one category of effects as a five-column grid, fed by the effect list from EffectViewModel
 * through one DownloadEffectAdapter created in onCreate. The host activity must implement
 * EffectActionListener: it receives the adapter's actions and supplies the effect to select on
 * each resume. Download progress reaches the grid through a listener set on the shared
 * EffectDownloader whenever an effect is selected or the fragment resumes, and removed in
 * onDestroy. While started, the fragment listens on EventBus, and an event without an effect bean
 * clears the selection.
 */
package com.fenvaro.hdcamera.effect2;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.fenvaro.hdcamera.effect.DownloadEffectAdapter;
import com.fenvaro.hdcamera.effect.EffectActionListener;
import com.fenvaro.hdcamera.event.EffectEvent;
import com.fenvaro.hdcamera.remote.EffectDownloader;
import com.fenvaro.hdcamera.remote.EffectViewModel;
import com.fenvaro.hdcamera.remote.entity.EffectBean;
import com.fenvaro.hdcamera.ui.GridSpacingDecoration;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sweet.selfie.beauty.camera.R;

public class EffectListFragment extends Fragment {

    private RecyclerView recyclerView;
    private int effectType;
    private EffectActionListener listener;
    private DownloadEffectAdapter effectAdapter;
    /**
     * Created on the thread that builds the fragment; progress callbacks are posted through it
     * before they touch the list or the adapter.
     */
    private Handler handler = new Handler();

    /**
     * Last list delivered by the observer; progress updates write into its items by the adapter's
     * index, so it has to be the same list the adapter shows.
     */
    private List<EffectBean> effects;

    /**
     * The type travels in the arguments bundle under "key_type", so it is still there when the
     * fragment is recreated; onCreate reads it back.
     */
    public static EffectListFragment newInstance(int effectType) {
        EffectListFragment fragment = new EffectListFragment();
        Bundle args = new Bundle();
        args.putInt("key_type", effectType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity activity = getActivity();
        // The listener is required because onCreate hands it to the adapter and onResume asks it
        // for the current effect.
        if (activity instanceof EffectActionListener) {
            this.listener = (EffectActionListener) activity;
        } else {
            throw new ClassCastException("Attached Activity must implements EffectListAdapter.OnEffectClickedLListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            effectType = args.getInt("key_type");
        }
        // The adapter is built in onCreate, before the view, so the observer and the RecyclerView
        // share one instance across view recreation.
        effectAdapter = new DownloadEffectAdapter(getActivity(), 16777212);
        effectAdapter.setActionListener(listener);
        effectAdapter.setSelectionListener(new DownloadEffectAdapter.OnEffectSelectedListener() {
            @Override
            public void onEffectSelected(String effectName) {
                registerDownloadListener();
            }
        });
        // Observed with the fragment's lifecycle, not the view's, so it keeps feeding the same
        // adapter while views are rebuilt; notifyDataSetChanged then rebinds every row.
        new ViewModelProvider(this).get(EffectViewModel.class).getEffects().observe(this, new Observer<List<EffectBean>>() {

            @Override
            public void onChanged(List<EffectBean> effectBeans) {
                effects = effectBeans;
                if (effectAdapter != null) {
                    effectAdapter.submitList(effectBeans);
                    effectAdapter.notifyDataSetChanged();
                }
            }
        });

        // Without arguments effectType keeps its default of 0, and that becomes the mode.
        if (effectAdapter != null)
            effectAdapter.setMode(effectType);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_tab_content, null);
        recyclerView = root.findViewById(R.id.fu_effect_recycler);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 5);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.addItemDecoration(new GridSpacingDecoration(0, 0));
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        animator.setChangeDuration(0);
        recyclerView.setAdapter(effectAdapter);

        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (effectAdapter != null) {
            effectAdapter.clearSelection();
        }
        // The downloader is a singleton that keeps one listener, so clearing it here stops
        // progress from reaching this destroyed fragment's adapter.
        EffectDownloader downloader = EffectDownloader.getInstance();
        downloader.setProgressListener(null);
    }

    /**
     * Replaces the downloader's single listener, so only the fragment that registered last
     * receives progress. Each update is posted to the handler and applied only when progress is a
     * multiple of 8: 0, 8 and 16 redraw, 13 is dropped. The effect's position in the adapter
     * selects the list item to update; a negative index means the effect is not in this grid, and
     * the update is ignored.
     */
    private void registerDownloadListener() {
        EffectDownloader downloader = EffectDownloader.getInstance();
        downloader.setProgressListener(new EffectDownloader.ProgressListener() {
            @Override
            public void onProgress(String effectName, int progress) {
                if (effectAdapter == null) return;
                if (effects != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (progress % 8 == 0) {
                                int index = effectAdapter.indexOfEffect(effectName);
                                if (index < 0) {
                                    return;
                                }
                                effects.get(index).setPosition(progress);
                                effects.get(index).setVersionNumber(effectName);

                                effectAdapter.notifyItemChanged(index);
                            }
                        }
                    });
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EffectEvent event) {
        // Only an event whose "key-effect-bean" is null, like the one the none button in
        // StickerFragment posts, clears the selection; events with a value change nothing here.
        String effectBean = (String) event.get("key-effect-bean");

        if (effectBean == null) {
            effectAdapter.selectEffect(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered again on each resume because another fragment may have taken the downloader's
        // listener meanwhile.
        registerDownloadListener();
        if (effectAdapter != null && listener != null) {
            EffectBean bean = listener.getCurrentEffect();
            effectAdapter.selectEffect(bean);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
