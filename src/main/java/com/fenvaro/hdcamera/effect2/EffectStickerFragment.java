/*
 * Shows a five-column grid of downloadable effects for one category and keeps each item's download
 * progress up to date. The fragment-scoped EffectViewModel supplies the list. It is kept in
 * effectBeans and handed to the adapter. Progress callbacks from the EffectDownloader singleton
 * are posted through a Handler, matched to a list position by remote path, written into that bean,
 * and that item is refreshed. The progress listener is installed on resume and on each selection,
 * and cleared in onDestroy. Selection follows the host activity's current effect on resume and is
 * cleared by an EffectEvent with no path.
 */
package com.fenvaro.hdcamera.effect2;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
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

public class EffectStickerFragment extends Fragment {

    private RecyclerView effectRecycler;
    /**
     * Host activity, cast in onAttach; passed to the adapter as its action listener and asked for
     * the current effect on resume.
     */
    private EffectActionListener callback;
    private DownloadEffectAdapter stickerAdapter;
    /**
     * Read from "key_effect_type"; chooses which effects the view model returns and is passed to
     * the adapter constructor.
     */
    private int effectType;
    /**
     * Read from "key_type" and applied with setMode once the adapter exists.
     */
    private int type;
    /**
     * The same list object that was passed to submitList, so progress updates change the beans of
     * the list the adapter was given.
     */
    private List<EffectBean> effectBeans;
    /**
     * Bound to the Looper of the thread that constructs the fragment; progress callbacks hop onto
     * it before touching beans or the adapter.
     */
    private Handler handler=new Handler();

    /**
     * Installs this fragment's listener through setProgressListener; onDestroy passes null to the
     * same setter.
     */
    private void registerDownloadListener(){
        EffectDownloader.getInstance().setProgressListener(new EffectDownloader.ProgressListener() {
            @Override
            public void onProgress(final String remotePath, final int progress) {
                Log.e("EffecetSticker","remotePath="+remotePath+"  progress="+progress);
                // Progress that arrives before onViewCreated builds the adapter is dropped.
                if(stickerAdapter==null){
                    return;
                }
                if(effectBeans!=null){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Refresh the item only on every eighth progress step
                            if(progress%8==0){
                                // Progress for an effect that is not in the current list is
                                // ignored; otherwise the returned index is used on effectBeans.
                                int position=stickerAdapter.indexOfEffect(remotePath);
                                if(position<0){
                                    return;
                                }
                                // Example: with steps 0 to 100, values 0, 8, …, 96 are written,
                                // but 100 is not, since 100 % 8 is 4, so 96 is the last value
                                // stored.
                                effectBeans.get(position).setPosition(progress);
                                effectBeans.get(position).setVersionNumber(remotePath);
                                // Change animations are turned off in onViewCreated, so this
                                // rebind redraws the cell without a cross-fade.
                                stickerAdapter.notifyItemChanged(position);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * The first argument is stored under "key_effect_type" and ends up in effectType; the second
     * is stored under "key_type" and ends up in type.
     */
    public static EffectStickerFragment newInstance(int type, int effectType) {
        EffectStickerFragment fragment = new EffectStickerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("key_effect_type", type);
        bundle.putInt("key_type", effectType);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The framework recreates fragments through this constructor and restores the arguments
     * bundle, so setup values must travel through newInstance.
     */
    public EffectStickerFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        androidx.fragment.app.FragmentActivity activity = getActivity();
        // If the host does not implement the interface, attaching fails with the exception below.
        if (activity instanceof EffectActionListener) {
            callback = (EffectActionListener) activity;
        } else {
            throw new ClassCastException("Attached Activity must implements EffectListAdapter.OnEffectControlCallback");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // With no arguments, effectType and type both stay 0.
        if (arguments != null) {
            effectType = arguments.getInt("key_effect_type");
            type = arguments.getInt("key_type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_content, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        effectRecycler = view.findViewById(R.id.fu_effect_recycler);

        // Five cells per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 5);
        effectRecycler.setLayoutManager(gridLayoutManager);
        effectRecycler.setHasFixedSize(true);
        SimpleItemAnimator simpleItemAnimator = (SimpleItemAnimator) effectRecycler.getItemAnimator();
        simpleItemAnimator.setSupportsChangeAnimations(false);
        effectRecycler.addItemDecoration(new GridSpacingDecoration(0, 0));
        stickerAdapter = new DownloadEffectAdapter(getActivity(), effectType);
        stickerAdapter.setActionListener(callback);
        effectRecycler.getItemAnimator().setChangeDuration(0L);
        // Selecting an effect installs this fragment's progress listener again, in case another
        // listener replaced it on the singleton.
        stickerAdapter.setSelectionListener(new DownloadEffectAdapter.OnEffectSelectedListener() {
            @Override
            public void onEffectSelected(String path) {
                registerDownloadListener();
            }
        });
        effectRecycler.setAdapter(stickerAdapter);
        // Observing with the view lifecycle owner stops delivery when the view is destroyed and
        // avoids stacking observers when the view is recreated.
        new ViewModelProvider(this).get(EffectViewModel.class).getEffectsByType(effectType)
                .observe(getViewLifecycleOwner(), new Observer<List<EffectBean>>() {
                    @Override
                    public void onChanged(List<EffectBean> effectBeans) {
                        // Stored before submitting, so later progress lookups use indices into
                        // this same list.
                        EffectStickerFragment.this.effectBeans=effectBeans;
                        if (stickerAdapter != null) {
                            stickerAdapter.submitList(effectBeans);
                            stickerAdapter.notifyDataSetChanged();
                        }
                    }
                });
        if (stickerAdapter != null) {
            stickerAdapter.setMode(type);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (stickerAdapter != null) {
            stickerAdapter.clearSelection();
        }
        // Detaches the downloader from this fragment so its callbacks no longer reach it.
        EffectDownloader.getInstance().setProgressListener(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EffectEvent event) {
        // Only an event with a null path acts here, clearing the selection; events carrying a path
        // are ignored.
        String path = (String) event.get("key-effect-bean");
        if (path == null) {
            stickerAdapter.selectEffect(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Installed on every resume, so this fragment holds the downloader's listener while it is
        // in the foreground.
        registerDownloadListener();
        if (stickerAdapter != null && callback != null) {
            EffectBean effect = callback.getCurrentEffect();
            stickerAdapter.selectEffect(effect);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscribed only while started; selection missed while stopped is restored from the host
        // in onResume.
        EventBus.getDefault().register(this);
    }


    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
