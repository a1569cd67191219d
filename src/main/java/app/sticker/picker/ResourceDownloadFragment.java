/*
 * Shows a preview of one downloadable resource and runs its download in one of three modes, chosen
 * by the editor type argument: "Poster", "Splicing" or "Free". onViewCreated binds the views,
 * registers a connectivity receiver and starts observing the matching list from DownloadViewModel.
 * Each list update picks the item at selectedIndex, loads its preview through Glide and switches
 * between the download button and the progress bar through updateDownloadState. A click on the
 * download button enqueues a WorkManager job through DownLoadSingleFileWork and watches its
 * WorkInfo to move the bar. Once the selection is downloaded, a click on the bar can hand off to
 * the shop callback listener.
 */
package app.sticker.picker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.bumptech.glide.Glide;
import com.fenvaro.hdcamera.remote.UrlBuilder;
import com.fenvaro.lib.photos.download.data.DownloadDatabaseHolder;
import com.fenvaro.lib.photos.download.data.DownloadViewModel;
import com.fenvaro.lib.photos.download.remote.DownLoadSingleFileWork;
import com.fenvaro.lib.photos.stickershop.view.DownLoadProgressView;
import com.fenvaro.photos.gallery.common.widget.DrawableCenterTextView;

import app.item.BaseItem;
import app.item.CounterItem;
import app.item.StepCounterItem;
import app.item.ToggleCounterItem;
import app.constants.DrawableIds;
import app.constants.ShopIds;
import app.constants.ShopLayouts;
import app.constants.ShopStrings;
import app.shop.callback.ShopCallbackHolder;
import app.shop.callback.ShopCallbackListener;
import app.shop.callback.ShopCallbackUtil;
import shop.util.ShopUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Meant to be built through newInstance, because onCreate reads the selection, group and mode from
 * the arguments. A fragment with no arguments keeps selectedIndex at -1 and itemType at "Free", so
 * no item is ever selected.
 */
public class ResourceDownloadFragment extends Fragment implements View.OnClickListener {

    /**
     * Prefix joined by plain string concatenation to relative thumb and download paths. It also
     * builds the fallback preview URL in onCreate.
     */
    private static final String ASSETS_PATH = "https://cdn.example/photolib/";

    /**
     * Group key from the arguments. The poster and splicing queries pass it, while the Free query
     * does not use it.
     */
    private String groupName;

    /**
     * Local path of the last selected item seen as downloaded, returned by getDownloadedPath. It
     * is null until such an item arrives.
     */
    private String downloadedPath;

    private AppCompatImageView previewImage, closeButton;
    private DownLoadProgressView progressView;
    private DrawableCenterTextView downloadButton;

    private SharedPreferences preferences;
    /**
     * Taken from the arguments, or a fixed asset under ASSETS_PATH when the argument is empty or
     * missing.
     */
    private String previewUrl;
    /**
     * Each of these three lists mirrors the latest delivery for its mode. Only the observer
     * matching itemType runs, so only one list is ever filled.
     */
    private List<StepCounterItem> posterItems = new ArrayList<>();
    private List<ToggleCounterItem> splicingItems = new ArrayList<>();
    private List<CounterItem> freeItems = new ArrayList<>();
    /**
     * The selected fields keep their last value when a later list is too short for selectedIndex,
     * so one can refer to an item no longer in its list.
     */
    private ToggleCounterItem selectedSplicingItem;
    private StepCounterItem selectedPosterItem;
    private CounterItem selectedFreeItem;
    private ResourceDownloadFragment.NetworkReceiver networkReceiver;

    /**
     * Position from the arguments. While it stays -1, no selected item is set, so download and bar
     * clicks find nothing to act on.
     */
    private int selectedIndex = -1;
    /**
     * Updated on every connectivity broadcast. onClick checks the network itself rather than
     * reading this field.
     */
    private boolean isNetworkAvailable = true;

    /**
     * Set to true on the first loss of connectivity and not reset by the code here.
     */
    private boolean wasOffline;
    /**
     * Last percent reported by the work observer. onClick shows it as soon as the download button
     * is pressed, so a new attempt first displays the previous value.
     */
    private int downloadProgress = 0;
    /**
     * The argument replaces this default and may be null. In that case no mode string matches and
     * nothing is observed.
     */
    private String itemType = "Free";

    /**
     * Read from imageSizeKey with a default of 2 and passed on to openActivity.
     */
    private int layoutType = 0;

    /**
     * Filled from ShopStrings.downloadedText in onViewCreated. It is shown on the full bar once an
     * item counts as downloaded.
     */
    private String downloadingText = "";

    /**
     * Read from requestCodeKey, the key under which newInstance stores styleType, and passed to
     * openActivity.
     */
    private int itemIndex = -1;
    /**
     * Stays null when createHolder returns null. A bar click then only switches back to the
     * download button.
     */
    private ShopCallbackListener shopNavigator;

    // Keeps the download state of items that were active before and moves hot items to the front
    private void mergeSplicingItems(List<ToggleCounterItem> newItems) {
        // Only splicing items in download state 1 carry it over, matched by getId(). So the id
        // must identify an item across reloads, and two items sharing an id both inherit it.
        if (splicingItems == null || newItems == null) return;

        // Ids are gathered from the previous list before splicingItems is cleared further down,
        // which is why the merge has to read the old list first.
        List<Long> activeTimes = new ArrayList<>();
        for (ToggleCounterItem old : splicingItems) {
            if (old.getDownloadState() == 1) {
                activeTimes.add(old.getId());
            }
        }
        for (ToggleCounterItem newItem : newItems) {
            if (activeTimes.contains(newItem.getId())) {
                newItem.setDownloadState(1);
            }
        }
        // Each hot item goes to index 0, so hot items end up in front in reverse arrival
        // order. For example, [A(hot), B, C(hot)] becomes [C, A, B].
        List<ToggleCounterItem> orderedItems = new ArrayList<>();
        for (ToggleCounterItem item : newItems) {
            if (item.isHot()) {
                orderedItems.add(0, item);
            } else {
                orderedItems.add(item);
            }
        }
        // The list is refilled in place, so the same object stays referenced by the field and by
        // the null checks in the observer.
        splicingItems.clear();
        splicingItems.addAll(orderedItems);
    }

    /**
     * Switches between the two controls. true shows a full bar with downloadingText. false shows
     * the download button and resets the bar to 0 with the download label. Both branches set the
     * same placeholder background.
     */
    private void updateDownloadState(boolean isDownloaded) {
        if (isDownloaded) {
            downloadButton.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
            progressView.setProgress(100);
            progressView.setText(downloadingText);
            progressView.setBackground(getResources().getDrawable(DrawableIds.drawablePlaceholder));
        } else {
            downloadButton.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
            progressView.setProgress(0);
            progressView.setBackground(getResources().getDrawable(DrawableIds.drawablePlaceholder));
            progressView.setText(ShopStrings.downloadText);
        }
    }

    /**
     * State 1 means the item is already downloading, so a second click shows a toast instead
     * of queueing another job.
     */
    private void handleItemClick(int downloadState, BaseItem item) {
        if (downloadState != 1) {
            startDownload(item, selectedIndex);
        } else {
            Toast.makeText(getActivity(), "Downloading!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Enqueues one job per call and observes its WorkInfo for as long as the view lives. A null
     * item or a null LiveData does nothing, which leaves the bar that onClick already showed.
     */
    private void startDownload(BaseItem item, int position) {
        if (item != null) {
            LiveData<WorkInfo> workInfoLiveData = DownLoadSingleFileWork.enqueueSingleFileWork(getActivity(), item);
            if (workInfoLiveData != null) {
                workInfoLiveData.observe(getViewLifecycleOwner(), new Observer<WorkInfo>() {
                    @Override
                    public void onChanged(WorkInfo workInfo) {
                        // Only SUCCEEDED, RUNNING and FAILED touch the bar. Other states, such as
                        // ENQUEUED or CANCELLED, leave it as it is.
                        Data data = workInfo.getOutputData();
                        if (data != null) {
                            if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {
                                downloadProgress = 100;
                                progressView.setProgress(downloadProgress);
                                progressView.setText(downloadProgress + "%");
                                // Right after "100%" is set, updateDownloadState(true) replaces
                                // the text with downloadingText.
                                updateDownloadState(true);
                            } else if (workInfo.getState() == WorkInfo.State.RUNNING) {
                                // The percent is read from the progress data under
                                // key-download-progress and falls back to 0 when the worker has
                                // not set it. For example, a stored 42 shows "42%".
                                downloadProgress = workInfo.getProgress().getInt("key-download-progress", 0);
                                progressView.setProgress(downloadProgress);
                                progressView.setText(downloadProgress + "%");
                            } else if (workInfo.getState() == WorkInfo.State.FAILED) {
                                downloadProgress = 0;
                                progressView.setProgress(downloadProgress);
                                progressView.setText(downloadProgress + "%");
                                // Brings back the download button, so the user can start another
                                // attempt after the toast.
                                updateDownloadState(false);
                                Toast.makeText(getActivity(), "Download failed ", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * AndroidViewModelFactory.create builds a new DownloadViewModel on each call instead of
     * sharing one scoped to this fragment. The Free list comes from getGroups.
     */
    private void observeFreeItems() {
        ViewModelProvider.AndroidViewModelFactory.getInstance(getActivity().getApplication())
                .create(DownloadViewModel.class)
                .getGroups()
                .observe(getViewLifecycleOwner(), new Observer<List<CounterItem>>() {
                    @Override
                    public void onChanged(List<CounterItem> items) {
                        if (items != null && freeItems != null) {
                            freeItems.clear();
                            freeItems.addAll(items);
                            // The bounds check stops an out-of-range index from throwing. The
                            // previous selection then stays in effect.
                            if (selectedIndex >= 0 && selectedIndex < items.size()) {
                                selectedFreeItem = items.get(selectedIndex);
                            }

                            if (selectedFreeItem != null) {
                                String url;
                                // For Free items a type of 1 means a relative asset name under
                                // ASSETS_PATH. Any other type means the local path already holds a
                                // full URL. This is the reverse of the poster and splicing rule.
                                if (selectedFreeItem.getType() == 1) {
                                    url = ASSETS_PATH + selectedFreeItem.getDownloadPath();
                                } else {
                                    url = selectedFreeItem.getLocalPath();
                                }
                                loadPreview(url);
                                // downloadedPath is only set, never cleared, so an item not
                                // downloaded keeps any path stored earlier.
                                if (selectedFreeItem.isDownloaded()) {
                                    downloadedPath = selectedFreeItem.getLocalPath();
                                }
                                updateDownloadState(selectedFreeItem.isDownloaded());
                            }
                        }
                    }
                });
    }

    /**
     * Lists the stickers for groupName. Each delivery resets the preview and the controls from the
     * item at selectedIndex.
     */
    private void observePosterItems() {
        ViewModelProvider.AndroidViewModelFactory.getInstance(getActivity().getApplication())
                .create(DownloadViewModel.class)
                .getStickersByGroupId(groupName)
                .observe(getViewLifecycleOwner(), new Observer<List<StepCounterItem>>() {
                    @Override
                    public void onChanged(List<StepCounterItem> items) {
                        if (items != null && posterItems != null) {
                            posterItems.clear();
                            posterItems.addAll(items);
                            if (selectedIndex >= 0 && selectedIndex < items.size()) {
                                selectedPosterItem = items.get(selectedIndex);
                            }

                            if (selectedPosterItem != null) {
                                String url;
                                // A type of 0 means the thumb path is already a full URL.
                                // Otherwise it is a path under ASSETS_PATH, for example "a/b.webp"
                                // becomes ASSETS_PATH + "a/b.webp".
                                if (selectedPosterItem.getType() == 0) {
                                    url = selectedPosterItem.getThumbPath();
                                } else {
                                    url = ASSETS_PATH + selectedPosterItem.getThumbPath();
                                }
                                if (selectedPosterItem.isDownloaded()) {
                                    downloadedPath = selectedPosterItem.getLocalPath();
                                }
                                loadPreview(url);
                                updateDownloadState(selectedPosterItem.isDownloaded());
                            }
                        }
                    }
                });
    }

    /**
     * Each delivery goes through mergeSplicingItems before selection. An item that was downloading
     * therefore keeps state 1, and handleItemClick still refuses a second job for it.
     */
    private void observeSplicingItems() {
        ViewModelProvider.AndroidViewModelFactory.getInstance(getActivity().getApplication())
                .create(DownloadViewModel.class)
                .getFreeType(groupName)
                .observe(getViewLifecycleOwner(), new Observer<List<ToggleCounterItem>>() {
                    @Override
                    public void onChanged(List<ToggleCounterItem> items) {
                        if (items != null && splicingItems != null) {
                            mergeSplicingItems(items);
                            // The index is applied after mergeSplicingItems, so it points into the
                            // reordered list, with hot items first, not into the delivered
                            // order.
                            if (selectedIndex >= 0 && selectedIndex < splicingItems.size()) {
                                selectedSplicingItem = splicingItems.get(selectedIndex);
                            }

                            if (selectedSplicingItem != null) {
                                String url;
                                // Same URL rule as posters: type 0 is a full URL, and any other
                                // type is a path under ASSETS_PATH.
                                if (selectedSplicingItem.getType() == 0) {
                                    url = selectedSplicingItem.getThumbPath();
                                } else {
                                    url = ASSETS_PATH + selectedSplicingItem.getThumbPath();
                                }
                                loadPreview(url);
                                if (selectedSplicingItem.isDownloaded()) {
                                    downloadedPath = selectedSplicingItem.getLocalPath();
                                }
                                updateDownloadState(selectedSplicingItem.isDownloaded());
                            }
                        }
                    }
                });
    }

    /**
     * Packs the values that onCreate reads back. editorType picks the mode, imageSize becomes
     * layoutType, and styleType is stored under requestCodeKey and becomes itemIndex.
     */
    public static ResourceDownloadFragment newInstance(int backgroundType, String groupName, int selectPosition, String editorType, int styleType, int imageSize) {
        ResourceDownloadFragment fragment = new ResourceDownloadFragment();
        Bundle args = new Bundle();
        args.putInt("key-background-type", backgroundType);
        args.putString("groupName", groupName);
        args.putInt(ShopUtils.selectPositionKey, selectPosition);
        args.putString(ShopUtils.editorTypeKey, editorType);
        args.putInt(ShopUtils.requestCodeKey, styleType);
        args.putInt(ShopUtils.imageSizeKey, imageSize);
        fragment.setArguments(args);
        return fragment;
    }

    // Warns the user when connectivity is lost
    private class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                // Only connectivity changes are handled. Regaining the network updates
                // isNetworkAvailable but shows no message.
                case "android.net.conn.CONNECTIVITY_CHANGE":
                    isNetworkAvailable = ShopUtils.isNetworkAvailable(context);
                    if (!isNetworkAvailable) {
                        wasOffline = true;
                        Toast.makeText(getActivity(), "Please check if the network is available!", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    /**
     * Called from onViewCreated and undone in onDestroyView. Each view lifetime registers a new
     * receiver, and networkReceiver holds the latest one.
     */
    private void registerNetworkReceiver() {
        if (getActivity() != null) {
            networkReceiver = new ResourceDownloadFragment.NetworkReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            getActivity().registerReceiver(networkReceiver, intentFilter);
        }
    }

    /**
     * A null or empty URL is skipped, which leaves the previous image. Other URLs pass through
     * UrlBuilder.map, and Glide, bound to this fragment, loads the result into previewImage.
     */
    private void loadPreview(String Url) {
        if (!TextUtils.isEmpty(Url)) {
            Glide.with(this)
                    .load(UrlBuilder.map(Url))
                    .into(previewImage);
        }
    }

    /**
     * Returns null until an observer has seen a downloaded selected item.
     */
    public String getDownloadedPath() {
        return downloadedPath;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Opens the app-private preferences file named after the package.
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        preferences.getBoolean("needUpdate", false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // newInstance never writes imagePathKey, so previewUrl takes the fallback unless a caller
        // adds that key.
        Bundle arguments = getArguments();
        if (arguments != null) {
            arguments.getInt("key-background-type", 0);
            // The default of 0 here differs from the field's -1, so any arguments bundle selects
            // the first item unless a position is given.
            selectedIndex = arguments.getInt(ShopUtils.selectPositionKey, 0);
            groupName = arguments.getString("groupName");
            previewUrl = arguments.getString(ShopUtils.imagePathKey);
            if (TextUtils.isEmpty(previewUrl)) {
                previewUrl = ASSETS_PATH + "poster_collage/posterCollage3/thumb/preview_3_3.webp";
            }
            // This is null if the key is absent. onViewCreated then starts no observer, and
            // download clicks do nothing.
            itemType = arguments.getString(ShopUtils.editorTypeKey);
            arguments.getString(ShopUtils.styleTypeKey);
            layoutType = arguments.getInt(ShopUtils.imageSizeKey, 2);
            itemIndex = arguments.getInt(ShopUtils.requestCodeKey, -1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching; the fragment manager adds it to the container.
        return inflater.inflate(ShopLayouts.fragmentResourceDownload, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onViewCreated. Without it, the activity would keep
        // delivering broadcasts to a receiver tied to a destroyed view.
        if (networkReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(networkReceiver);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The four views must exist in the inflated layout, since listeners are set on them right
        // away with no null checks.
        previewImage = view.findViewById(ShopIds.previewImage);
        closeButton = view.findViewById(ShopIds.closeButton);
        progressView = view.findViewById(ShopIds.progressView);
        downloadButton = view.findViewById(ShopIds.downloadButton);
        closeButton.setOnClickListener(this);
        progressView.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        if (getActivity() != null) {
            DownloadDatabaseHolder.getInstance(getActivity()).getDao();
            WorkManager.getInstance(getActivity());
            registerNetworkReceiver();
            ShopCallbackHolder holder = ShopCallbackUtil.createHolder();
            if (holder != null) {
                shopNavigator = holder.getListener();
            }
            downloadingText = getResources().getString(ShopStrings.downloadedText);
            // Exactly one observer starts, chosen by an exact match on itemType.
            if ("Poster".equals(itemType)) {
                observePosterItems();
            } else if ("Splicing".equals(itemType)) {
                observeSplicingItems();
            } else if ("Free".equals(itemType)) {
                observeFreeItems();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ShopIds.downloadButton) {
            // The bar is shown before the network check. With no network, the bar stays visible
            // with the last percent while the toast appears.
            progressView.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.GONE);
            progressView.setText(downloadProgress + "%");
            if (ShopUtils.isNetworkAvailable(getActivity())) {
                if (getActivity() != null) {
                    if ("Poster".equals(itemType) && selectedPosterItem != null) {
                        // The item's download state is passed, which handleItemClick compares to 1.
                        handleItemClick(selectedPosterItem.getDownloadState(), selectedPosterItem);
                    } else if ("Splicing".equals(itemType) && selectedSplicingItem != null) {
                        handleItemClick(selectedSplicingItem.getDownloadState(), selectedSplicingItem);
                    } else if ("Free".equals(itemType) && selectedFreeItem != null) {
                        handleItemClick(selectedFreeItem.getDownloadState(), selectedFreeItem);
                    }
                }
            } else {
                Toast.makeText(getActivity(), "Please check if the network is available!", Toast.LENGTH_SHORT).show();
            }

        } else if (id == ShopIds.closeButton) {

            if (getActivity() != null) {
                getActivity().finish();
            }
        } else if (id == ShopIds.progressView) {
            // A click on the bar opens the dialog only for a downloaded selection when a
            // navigator exists. Otherwise it switches back to the download button.
            boolean isStepNeedDraw = false;
            if ("Poster".equals(itemType)) {
                isStepNeedDraw = selectedPosterItem != null && selectedPosterItem.isDownloaded();
            } else if ("Free".equals(itemType)) {
                isStepNeedDraw = selectedFreeItem != null && selectedFreeItem.isDownloaded();
            } else if ("Splicing".equals(itemType)) {
                isStepNeedDraw = selectedSplicingItem != null && selectedSplicingItem.isDownloaded();
            }
            if (shopNavigator != null && getActivity() != null && isStepNeedDraw) {
                // openActivity receives the mode string together with layoutType and itemIndex,
                // both taken from the arguments.
                shopNavigator.openActivity(getActivity(), itemType, layoutType, itemIndex);
            } else {
                progressView.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
