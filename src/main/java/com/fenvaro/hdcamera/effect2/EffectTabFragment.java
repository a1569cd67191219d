/*
 * Lists the user's downloaded effects in a five-column grid, with a placeholder text while none
 * exist and a delete action that opens EffectDeleteActivity. The adapter is built in onCreate and
 * wired to the host activity. The views are built in onCreateView. onViewCreated then observes the
 * view model's downloaded-effects list. A new list is submitted only when its size differs from
 * the last one seen. Selection follows the host's current effect on resume and is cleared by an
 * EffectEvent without a path, received while the fragment is started.
 */
package com.fenvaro.hdcamera.effect2;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.hdcamera.activity.EffectDeleteActivity;
import com.fenvaro.hdcamera.effect.EffectActionListener;
import com.fenvaro.hdcamera.effect.EffectRecyclerAdapter;
import com.fenvaro.hdcamera.event.EffectEvent;
import com.fenvaro.hdcamera.remote.EffectViewModel;
import com.fenvaro.hdcamera.remote.entity.EffectBean;
import com.fenvaro.hdcamera.ui.GridSpacingDecoration;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sweet.selfie.beauty.camera.R;

public class EffectTabFragment extends Fragment {

    /**
     * Taken from the host activity in onCreate and given to the adapter as its effect listener.
     */
    private EffectActionListener callback;
    /**
     * Read from "key_type" and forwarded as the "Type" extra when the delete screen opens.
     */
    private int type;

    private RecyclerView effectRecycler;
    /**
     * Created in onCreate, so a recreated view reuses the same adapter instance.
     */
    private EffectRecyclerAdapter adapter;

    private AppCompatTextView downloadText;
    /**
     * Size of the last list seen. It starts at 0, so an initially empty list is never submitted
     * but still shows the placeholder.
     */
    private int effectCount = 0;

    public EffectTabFragment() {
        // Required empty public constructor
    }

    public static EffectTabFragment newInstance(int type) {
        EffectTabFragment fragment = new EffectTabFragment();
        Bundle args = new Bundle();
        args.putInt("key_type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            type = arguments.getInt("key_type");
        }
        adapter = new EffectRecyclerAdapter(getContext());
        androidx.fragment.app.FragmentActivity activity = getActivity();
        // A host that does not implement the interface makes creation fail with the exception
        // below.
        if (activity instanceof EffectActionListener) {
            callback = (EffectActionListener) activity;
            adapter.setEffectListener(callback);
        } else {
            throw new ClassCastException("Attached Activity must implements EffectListAdapter.OnEffectControlCallback");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout parameters on the layout's root element are not
        // applied against a container.
        View view = inflater.inflate(R.layout.fragment_tab_content, null);
        downloadText = view.findViewById(R.id.down_load_text);
        effectRecycler = view.findViewById(R.id.fu_effect_recycler);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 5);
        effectRecycler.setLayoutManager(gridLayoutManager);
        effectRecycler.setHasFixedSize(true);
        // Spacing of 10 between cells.
        effectRecycler.addItemDecoration(new GridSpacingDecoration(10, 0));
        adapter.setDeleteListener(new EffectRecyclerAdapter.OnDeleteClickListener() {
            @Override
            public void onDeleteClick() {
                // Opens the delete screen for the current tab's type.
                Intent i = new Intent(getActivity(), EffectDeleteActivity.class);
                i.putExtra("Type",type);
                startActivity(i);
            }
        });
        effectRecycler.setAdapter(adapter);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        EffectViewModel effectViewModel = new ViewModelProvider(this).get(EffectViewModel.class);
        effectViewModel.getDownloadedEffects().observe(getViewLifecycleOwner(), new Observer<List<EffectBean>>() {
            @Override
            public void onChanged(List<EffectBean> effectBeans) {
                Log.e("DownLoaded", "EffectConfigureSyncLocalWorker effectBeans.size=" + effectBeans.size() + "  mCurrentEffectListSize=" + effectCount);
                // Only the size is compared. Example: if the count is 3, a list of 3 different
                // effects is not submitted, while a list of 4 is submitted and sets the count to
                // 4.
                if (effectCount != effectBeans.size()) {
                    effectCount = effectBeans.size();
                    if (adapter != null) {
                        adapter.submitList(effectBeans);
                    }

                }
                // Runs on every change, even when the list was not submitted; INVISIBLE keeps the
                // text's layout space.
                downloadText.setVisibility(effectCount == 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EffectEvent event) {
        String path = (String) event.get("key-effect-bean");
        // Only an event with a null path clears the selection.
        if (path == null) {
            adapter.selectEffect(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null && callback != null) {
            // Re-syncs the highlighted item with whatever effect the host is currently applying.
            EffectBean effect = callback.getCurrentEffect();
            adapter.selectEffect(effect);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are delivered on the main thread only between onStart and onStop.
        EventBus.getDefault().register(this);
    }


    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
