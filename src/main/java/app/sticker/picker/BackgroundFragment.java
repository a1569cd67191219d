/*
 * Fills a two-column grid of CounterItem backgrounds from the DownloadViewModel's groups LiveData
 * and drives their downloads. Each groups update is merged into items so that rows still
 * downloading keep state 1. Downloading rows then get a progress observer on their unique work,
 * and rows whose downloaded file is gone are reset and rewritten to the DAO before the adapter is
 * refreshed. A button tap writes the record on a background thread, enqueues
 * DownLoadSingleFileWork and mirrors its WorkInfo into the row by position. Arguments from
 * newInstance are read in onCreate and again in onViewCreated.
 */
package app.sticker.picker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.fenvaro.lib.photos.download.data.DownloadDao;
import com.fenvaro.lib.photos.download.data.DownloadDatabaseHolder;
import com.fenvaro.lib.photos.download.data.DownloadViewModel;
import com.fenvaro.lib.photos.download.remote.DownLoadSingleFileWork;
import com.fenvaro.lib.photos.stickershop.activity.ShopDetailActivity;

import app.item.CounterItem;
import app.constants.ShopIds;
import app.constants.ShopLayouts;
import app.constants.ShopStrings;
import app.adapter.StickerAdapter;
import shop.util.ShopUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists downloadable backgrounds and downloads them through WorkManager. Opened from the editor, a
 * tap returns the chosen file; otherwise a tap opens the detail screen. Download state 1 means a
 * download is in progress and 2 means it finished.
 */
public class BackgroundFragment extends Fragment implements StickerAdapter.StickerClickListener {

    /**
     * This list is handed to the StickerAdapter at construction, and mergeItems refills this same
     * object instead of replacing it.
     */
    private List<CounterItem> items;

    private RecyclerView recyclerView;
    private StickerAdapter adapter;

    private RequestManager requestManager;

    /**
     * Set once an editor pick has already set a result, so finishWithResult does not overwrite
     * that result.
     */
    private boolean finished;

    /**
     * The 1-based index of the selected background, taken from the arguments, or -1 for none. It
     * is compared with i + 1 when files are checked.
     */
    private int selectPosition;

    /**
     * Set to the id of the selected row whose file went missing.
     */
    private long lastDownloadId;

    private int backgroundType;

    private DownloadDao downloadManager;

    private WorkManager workManager;

    /**
     * Set when the selected background's file has vanished. finishWithResult then returns the
     * cleared selectPosition of -1.
     */
    private boolean hasPendingSelection;

    private NetworkReceiver networkReceiver;

    private boolean networkLost;

    /**
     * Updated by NetworkReceiver on each connectivity broadcast. networkLost stays true once any
     * loss has been seen.
     */
    private boolean networkAvailable;

    private SharedPreferences preferences;

    /**
     * A snapshot of items, taken each time a download starts.
     */
    private List<CounterItem> previousItems;

    private LinearLayout container;

    private int backgroundColor;

    /**
     * A scratch value for the work observer in downloadItem, written before each row update.
     */
    private int progress;

    private boolean fromEditor;

    /**
     * Forwarded to the detail screen under imageSizeKey. It defaults to 2 both here and in
     * readArguments.
     */
    private int listType;

    private String categoryName;

    /**
     * Read from requestCodeKey and passed back out under the same key to the detail screen.
     */
    private int colorValue;

    public BackgroundFragment() {
        items = new ArrayList<>();
        finished = false;
        selectPosition = -1;
        hasPendingSelection = false;
        items = new ArrayList<>();
        networkAvailable = true;
        previousItems = new ArrayList<>();
        progress = 0;
        fromEditor = false;
        listType = 2;
    }

    // Keeps the downloading state of items that were already being downloaded
    private void mergeItems(List<CounterItem> list) {
        // Items that were downloading (download state 1) keep it when a fresh list has the same
        // time. This stops an in-flight download from losing its progress state on a database
        // refresh.
        if (items == null || list == null)
            return;

        // Matching is by id, so a refreshed entry inherits state 1 whenever an item with its id
        // was downloading, whatever its other fields hold.
        List<Long> keys = new ArrayList<>();

        for (CounterItem oldItem : items) {
            if (oldItem.getDownloadState() == 1) {
                keys.add(oldItem.getId());
            }
        }


        for (CounterItem newItem : list) {
            if (keys.contains(newItem.getId())) {
                newItem.setDownloadState(1);
            }
        }

        // Clearing and refilling keeps the same list object that the adapter was built with.
        items.clear();
        items.addAll(list);
    }

    private void downloadItem(CounterItem item, int position) {
        previousItems.clear();
        previousItems.addAll(items);

        if (item != null) {
            // The state is set on the tapped item before the work is enqueued, so the row reads as
            // downloading straight away.
            item.setDownloadState(1);


            // The DAO write runs on its own thread, off the main thread. Nothing waits for it, so
            // it may finish before or after the work starts.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (downloadManager != null)
                        downloadManager.insertRecord(item);
                }
            }).start();

            // With a null LiveData, no work progress is mirrored into the row.
            LiveData<WorkInfo> status = DownLoadSingleFileWork.enqueueSingleFileWork(getActivity(), item);
            if (status != null) {
                // Observing with the view lifecycle owner ends these updates when the view is
                // destroyed.
                status.observe(getViewLifecycleOwner(), new Observer<WorkInfo>() {
                    @Override
                    public void onChanged(WorkInfo workInfo) {

                        Data data = workInfo.getOutputData();
                        if (data != null) {
                            if (items != null && position < items.size()) {
                                // The row is fetched again by position on each change, so it
                                // reflects any list refresh since the tap. A position now past the
                                // end of the list is skipped.
                                CounterItem item = items.get(position);

                                // Starts from the stored progress, so states other than the three
                                // below keep the last value. A failed download shows a toast and
                                // keeps its progress, but its download state is reset for a retry.
                                progress = item.getProgress();
                                if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {
                                    progress = 100;
                                    item.setDownloadState(2);
                                } else if (workInfo.getState() == WorkInfo.State.RUNNING) {
                                    // While running, progress is read from the work's progress data
                                    // under the progress key, defaulting to 0.
                                    progress = (workInfo.getProgress().getInt("key-download-progress", 0));

                                    item.setDownloadState(1);
                                } else if (workInfo.getState() == WorkInfo.State.FAILED) {

                                    Toast.makeText(getActivity(), "Download failed ", Toast.LENGTH_SHORT).show();
                                    item.setDownloadState(0);
                                }
                                // For example, RUNNING with progress 40 stores 40 and state 1, and
                                // a later SUCCEEDED stores 100 and state 2. A state such as
                                // ENQUEUED keeps the row's last progress.
                                item.setProgress(progress);


                                adapter.updateItem(item, position);

                            }


                        }
                    }
                });
            }
        }
    }


    /**
     * Missing keys fall back to the defaults below. With an arguments bundle that lacks the editor
     * flag, fromEditor becomes true; with no bundle at all it stays false from the constructor.
     */
    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            backgroundType = arguments.getInt("key-background-type", 0);
            selectPosition = arguments.getInt("selectPosition", -1);

            fromEditor = arguments.getBoolean("key_is_from_editor", true);
            backgroundColor = arguments.getInt("key_background_color", -1);

            listType = arguments.getInt(ShopUtils.imageSizeKey, 2);
            categoryName = arguments.getString(ShopUtils.styleTypeKey, "DEFAULT");
            colorValue = arguments.getInt(ShopUtils.requestCodeKey, -1);
        }
    }

    /**
     * Returns the first index whose file name equals key. Returns -1 for an empty key, an empty
     * list or no match.
     */
    private int indexOfGroup(String key) {
        if (items != null && items.size() > 0 && !TextUtils.isEmpty(key)) {
            for (int i = 0; i < items.size(); i++) {
                if (key.equals(items.get(i).getFileName()))
                    return i;
            }
        }

        return -1;
    }

    /**
     * Each value goes under the key that readArguments reads, so categoryType becomes categoryName
     * and requestCode becomes colorValue.
     */
    public static BackgroundFragment newInstance(int type, int position, boolean fromEditor, int backgroundColor, int listType, String categoryType, int requestCode) {

        BackgroundFragment fragment = new BackgroundFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("key-background-type", type);
        arguments.putInt("selectPosition", position);
        arguments.putBoolean("key_is_from_editor", fromEditor);
        arguments.putInt("key_background_color", backgroundColor);
        arguments.putInt(ShopUtils.imageSizeKey, listType);
        arguments.putString(ShopUtils.styleTypeKey, categoryType);
        arguments.putInt(ShopUtils.requestCodeKey, requestCode);
        fragment.setArguments(arguments);
        return fragment;
    }


    private void observeDownloadProgress(CounterItem item) {
        if (workManager == null)
            workManager = WorkManager.getInstance(getActivity());

        if (workManager != null) {
            // Observes every work enqueued under the item's download path as its unique work name.
            workManager.getWorkInfosForUniqueWorkLiveData(item.getDownloadPath()).observe(getViewLifecycleOwner(), new Observer<List<WorkInfo>>() {
                @Override
                public void onChanged(List<WorkInfo> workInfos) {

                    if (workInfos != null && workInfos.size() > 0) {
                        int count = workInfos.size();

                        // Only the running work reports progress
                        WorkInfo selectInfo = null;
                        for (int i = 0; i < count; i++) {
                            WorkInfo workInfo = workInfos.get(i);

                            if (workInfo.getState() == WorkInfo.State.RUNNING) {
                                selectInfo = workInfo;
                                break;
                            }

                        }

                        // With no running work, nothing is reported on this change; a later change
                        // may deliver one.
                        if (selectInfo == null)
                            return;

                        Data data = selectInfo.getProgress();
                        int progress = data.getInt("key-download-progress", 0);
                        String groupName = data.getString("key-download-group-name");

                        // The group name in the work data is matched against item file names to
                        // find the row.
                        int index = indexOfGroup(groupName);
                        if (index != -1) {
                            if (adapter != null) {
                                // The index is looked up in items as it stands at callback time,
                                // not in the list that held the observed item when observation
                                // began.
                                CounterItem item = items.get(index);
                                item.setProgress(progress);
                                adapter.updateItem(item, index);
                            }

                        }

                    }
                }
            });
        }
    }

    /**
     * CONNECTIVITY_ACTION broadcasts reach NetworkReceiver until onDestroyView unregisters it.
     * With no activity, nothing is registered.
     */
    private void registerNetworkReceiver() {
        if (getActivity() != null) {
            networkReceiver = new NetworkReceiver();

            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

            getActivity().registerReceiver(networkReceiver, filter);
        }
    }

    public void finishWithResult() {

        // When an editor pick has set finished, its result stands. Otherwise a pending selection
        // reports freePosition, which the file reset has already made -1.
        if (!finished) {
            if (hasPendingSelection && getActivity() != null) {

                Intent data = new Intent();
                data.putExtra("freePosition", selectPosition);
                getActivity().setResult(Activity.RESULT_OK, data);

            }
        }

        // The activity finishes in every case, whether or not a result was set.
        getActivity().finish();
    }

    public void setContainerColor(int color) {
        // This does nothing until onViewCreated has found the container.
        if (container != null) {
            container.setBackgroundColor(color);
        }


    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Preferences are stored in a private file named after the package.
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        preferences.getBoolean("needUpdate", false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here so that backgroundType is known before onCreateView picks a
        // layout.
        readArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 0 inflates the list layout and 1 the grid layout. Any other value gives the fragment no
        // view, so onViewCreated is not called.
        switch (backgroundType) {
            case 0:
                return inflater.inflate(ShopLayouts.BACKGROUND_LIST_LAYOUT, container, false);
            case 1:
                return inflater.inflate(ShopLayouts.BACKGROUND_GRID_LAYOUT, container, false);
            default:
                return null;

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // This is guarded because registration is skipped when there was no activity.
        if (networkReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(networkReceiver);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(ShopIds.RECYCLER_VIEW);
        requestManager = Glide.with(this);
        container = view.findViewById(ShopIds.CONTAINER);

        // Both layouts use a two-column grid.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);

        recyclerView.setLayoutManager(layoutManager);
        adapter = new StickerAdapter(getActivity(), requestManager, items);
        recyclerView.setAdapter(adapter);
        adapter.setItemListener(this);

        readArguments();


        // LiveData delivers only once the view lifecycle is started, so downloadManager and
        // workManager, assigned below, are already set when the first list arrives.
        if (getActivity() != null)
            ViewModelProvider.AndroidViewModelFactory.getInstance(getActivity().getApplication()).create(DownloadViewModel.class)
                    .getGroups().observe(getViewLifecycleOwner(), new Observer<List<CounterItem>>() {
                        @Override
                        public void onChanged(List<CounterItem> counterItems) {

                            if (counterItems != null && items != null) {
                                mergeItems(counterItems);
                                for (int i = 0; i < items.size(); i++) {
                                    final CounterItem item = items.get(i);

                                    // Rows still in state 1 after the merge get a progress
                                    // observer on their unique work.
                                    if (item.getDownloadState() == 1) {
                                        observeDownloadProgress(item);
                                    }

                                    // A downloaded file that no longer exists is reset to not downloaded
                                    if (item.getType() == 2 && !TextUtils.isEmpty(item.getLocalPath())) {
                                        File file = new File(item.getLocalPath());
                                        if (!file.exists()) {
                                            // Type 1 is the type onItemClick refuses to pick from
                                            // the editor, so the row must be downloaded again.
                                            item.setType(1);
                                            item.setProgress(0);
                                            item.setDownloadState(0);
                                            items.set(i, item);

                                            // selectPosition is 1-based. A selection of 3 matches
                                            // i = 2, which sets hasPendingSelection and clears
                                            // selectPosition to -1.
                                            if (selectPosition == i + 1) {
                                                hasPendingSelection = true;
                                                selectPosition = -1;

                                                lastDownloadId = item.getId();
                                            }

                                            // The reset row is written back to the DAO off the
                                            // main thread.
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (downloadManager != null)
                                                        downloadManager.insertRecord(item);
                                                }
                                            }).start();


                                        }
                                    }
                                }

                                // The adapter receives the list only after every missing file has
                                // been reset.
                                adapter.setItems(items);
                            }
                        }
                    });

        downloadManager = DownloadDatabaseHolder.getInstance(getActivity()).getDao();
        workManager = WorkManager.getInstance(getActivity());

        registerNetworkReceiver();

        // -1 means no color was passed. Color.WHITE is also -1, so passing it leaves the container
        // unchanged.
        if (backgroundColor != -1)
            setContainerColor(backgroundColor);
    }

    @Override
    public void onItemButtonClick(CounterItem item, int position) {

        // The network check comes first, so an offline tap only shows a toast, even on a row that
        // is already downloading.
        if (!ShopUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), "Please check if the network is available!", Toast.LENGTH_SHORT).show();
            return;
        }

        if (getActivity() == null || items == null)
            return;

        // The row is redrawn from the tapped item before the state is read from items at the same
        // position.
        adapter.updateItem(item, position);
        int downloadState = items.get(position).getDownloadState();
        // An item already downloading (state 1) is not enqueued again; taps only show a toast.
        if (downloadState != 1) {
            downloadItem(item, position);
        } else {
            Toast.makeText(getActivity(), "Downloading!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onItemClick(CounterItem item, int position) {
        if (fromEditor) {
            // Items of type 1 cannot be picked from the editor. The returned position is
            // 1-based.
            if (item.getType() == 1 || getActivity() == null)
                return;

            finished = true;

            Intent resultIntent = new Intent();
            resultIntent.putExtra("freePath", item.getLocalPath());
            resultIntent.putExtra("freePosition", (position + 1));
            getActivity().setResult(Activity.RESULT_OK, resultIntent);

            Toast.makeText(getActivity().getApplication(), getActivity().getResources().getString(ShopStrings.ITEM_SELECTED_MESSAGE), Toast.LENGTH_SHORT).show();
            getActivity().finish();
        } else {
            if (getActivity() != null) {
                // The detail screen gets the 0-based position, unlike the 1-based one returned to
                // the editor. It also gets the list type, the category name, and colorValue under
                // the request code key.
                Intent detailIntent = new Intent(getActivity(), ShopDetailActivity.class);
                detailIntent.putExtra(ShopUtils.editorTypeKey, "Free");
                detailIntent.putExtra(ShopUtils.imageSizeKey, listType);
                detailIntent.putExtra(ShopUtils.selectPositionKey, position);

                detailIntent.putExtra(ShopUtils.requestCodeKey, colorValue);
                detailIntent.putExtra(ShopUtils.styleTypeKey, categoryName);

                startActivity(detailIntent);
            }
        }
    }

    private class NetworkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Only CONNECTIVITY_ACTION is handled. A loss shows a toast and latches networkLost,
            // while a restored network only sets networkAvailable.
            switch (action) {
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    networkAvailable = ShopUtils.isNetworkAvailable(context);

                    if (!networkAvailable) {
                        networkLost = true;
                        Toast.makeText(getActivity(), "Please check if the network is available!", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
