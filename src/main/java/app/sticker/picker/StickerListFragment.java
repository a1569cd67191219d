/*
 * Shows one sticker group as a four-column grid of images. The group name comes from the fragment
 * arguments in onCreate. onViewCreated builds a PhotoAdapter with the fragment's Glide request
 * manager, passes taps to the host activity when it implements StickerShopListener, and observes
 * that group's free stickers. Each update sizes items from the list's current width and replaces
 * the adapter's photos.
 */
package app.sticker.picker;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.fenvaro.lib.photos.download.data.DownloadViewModel;

import app.adapter.PhotoAdapter;
import app.constants.ShopIds;
import app.constants.ShopLayouts;
import app.item.TimedItem;
import app.shop.listener.StickerShopListener;

import java.util.List;

public class StickerListFragment extends Fragment {

    private RequestManager requestManager;
    private String groupName;

    /**
     * The name is stored under "groupName", the key onCreate reads back, so the two must stay in
     * step.
     */
    public static StickerListFragment newInstance(String groupName) {
        StickerListFragment listFragment = new StickerListFragment();
        Bundle args = new Bundle();
        args.putString("groupName", groupName);
        listFragment.setArguments(args);
        return listFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if(args != null) {
            groupName = args.getString("groupName");
        }
        // Tying Glide to this fragment makes its loads pause and stop with the fragment's
        // lifecycle.
        requestManager = Glide.with(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(ShopLayouts.STICKER_LIST_LAYOUT, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(ShopIds.STICKER_LIST);
        Context context = getContext();
        if(context != null) {
            recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        }
        PhotoAdapter stickerAdapter = new PhotoAdapter(context, requestManager, false);
        recyclerView.setAdapter(stickerAdapter);

        Activity activity = getActivity();

        if (activity != null) {
            if (activity instanceof StickerShopListener) {
                stickerAdapter.setListener((StickerShopListener) activity);
            }
            // The factory's create builds a new DownloadViewModel on each call instead of taking
            // one from a ViewModelStore, so this instance is neither shared nor kept across
            // configuration changes.
            DownloadViewModel listViewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication()).create(DownloadViewModel.class);
            // Observing with the view lifecycle owner removes the observer when the view is
            // destroyed, so updates never reach a recyclerView from an earlier view.
            listViewModel.getFreeStickers(groupName).observe(getViewLifecycleOwner(), new Observer<List<TimedItem>>() {
                @Override
                public void onChanged(List<TimedItem> extraItems) {
                    if (extraItems != null) {
                        int width = recyclerView.getWidth();
                        // Item size is a fifth of the list width at update time, e.g. 1080 px
                        // gives 216 px per item.
                        stickerAdapter.setItemSize(width / 5);
                        stickerAdapter.setPhotos(extraItems);
                    }
                }
            });
        }
    }
}
