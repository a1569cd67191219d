/*
 * Shows a two-column grid of posters from a download database and lets the user download them or
 * pick one. After the view is created, a LiveData query feeds posterObserver. The observer
 * rebuilds the shared posters list, keeps the downloading state across refreshes, resets entries
 * whose local file is gone, and hands the list to the adapter. Download buttons queue WorkManager
 * jobs, and their progress is written back into list entries by position or by file name. Item
 * clicks either return a local path to the calling activity or open ShopDetailActivity.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import app.item.StepCounterItem;
import app.constants.ShopIds;
import app.constants.ShopLayouts;
import app.constants.ShopStrings;
import app.adapter.CategoryAdapter;
import shop.util.ShopUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.fenvaro.lib.photos.download.data.DownloadDao;
import com.fenvaro.lib.photos.download.data.DownloadDatabaseHolder;
import com.fenvaro.lib.photos.download.data.DownloadViewModel;
import com.fenvaro.lib.photos.download.remote.DownLoadSingleFileWork;
import com.fenvaro.lib.photos.stickershop.activity.ShopDetailActivity;
import com.fenvaro.lib.photos.stickershop.view.RawYRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * CategoryAdapter calls onItemClick and onItemButtonClick on this fragment, because onViewCreated
 * registers it with setItemListener.
 */
public class PosterPickerFragment extends Fragment implements CategoryAdapter.CategoryClickListener {
    private RawYRecyclerView posterRecyclerView;
    /**
     * The same list instance is given to the adapter's constructor and to setItems. It is cleared
     * and refilled in place, and positions passed back from the adapter index into it.
     */
    private List<StepCounterItem> posters = new ArrayList<>();
    private CategoryAdapter posterAdapter;
    private boolean needScrollToSelection;
    /**
     * Set when a poster path has been returned to the editor, so finishWithResult does not replace
     * that result.
     */
    private boolean posterSelected = false;
    /**
     * selectPosition -1 means nothing is selected. posterType starts at 2, is overwritten from the
     * arguments and by loadGroup, and in shop mode is rebuilt from the clicked item's id.
     */
    private int selectPosition = -1, backgroundType, posterType = 2, downloadProgress, backgroundColor, backgroundColorIndex;
    private LinearLayout rootLayout;
    private String selectedGroup;
    private SharedPreferences preferences;
    private WorkManager workManager;
    private NetworkReceiver networkReceiver;
    /**
     * Updated by NetworkReceiver. Once connectivity is lost, networkUnavailable is set to true and
     * nothing here sets it back to false.
     */
    private boolean networkAvailable = true, networkUnavailable;
    /**
     * Holds a copy of posters taken each time a download starts.
     */
    private List<StepCounterItem> previousPosters = new ArrayList<>();
    private DownloadDao downloadDao;
    /**
     * The query currently feeding posterObserver. Its observers are removed before it is replaced,
     * so one query at a time drives the list.
     */
    private LiveData<List<StepCounterItem>> posterLiveData;
    private boolean fromEditor = false;
    private String groupName;
    /**
     * Holds the id of a selected item whose file vanished. It is set together with
     * needScrollToSelection.
     */
    private long scrollTargetId;
    private boolean locationEnabled = false, fromShop = false;
    private RequestManager requestManager;

    /**
     * Argument bundle for the group-browsing mode. imageSize is read back as posterType, and
     * backgroundColorIndex is stored under the request code key.
     */
    public static PosterPickerFragment newInstance(int backgroundType, String groupName, boolean fromEditor, int backgroundColor,
                                                   int imageSize, String styleName, int backgroundColorIndex) {

        PosterPickerFragment posterPickerFragment = new PosterPickerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("key-background-type", backgroundType);
        bundle.putString("groupName",groupName);
        bundle.putBoolean("key_is_from_editor", fromEditor);
        bundle.putInt("key_background_color", backgroundColor);
        bundle.putInt(ShopUtils.imageSizeKey, imageSize);
        bundle.putString(ShopUtils.styleTypeKey,styleName);
        bundle.putInt(ShopUtils.requestCodeKey, backgroundColorIndex);
        posterPickerFragment.setArguments(bundle);
        return posterPickerFragment;
    }

    /**
     * Shop-mode bundle. It has no group name or image size, so onCreate falls back to a null
     * selectedGroup and posterType 2. fromShop true makes onViewCreated load all posters instead
     * of one group.
     */
    public static PosterPickerFragment newShopInstance(int backgroundType, boolean fromEditor, int backgroundColor,
                                                       String styleName, int backgroundColorIndex,
                                                       boolean locationEnabled, boolean fromShop) {

        PosterPickerFragment posterPickerFragment = new PosterPickerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("key-background-type", backgroundType);
        bundle.putBoolean("key_is_from_editor", fromEditor);
        bundle.putInt("key_background_color", backgroundColor);
        bundle.putString(ShopUtils.styleTypeKey, styleName);
        bundle.putInt(ShopUtils.requestCodeKey, backgroundColorIndex);
        bundle.putBoolean(ShopUtils.recycleSetLocationKey, locationEnabled);
        bundle.putBoolean(ShopUtils.hotPosterKey, fromShop);
        posterPickerFragment.setArguments(bundle);
        return posterPickerFragment;
    }

    // 定义一个 private 内部类, 用于观察 LiveData 数据的变化
    private Observer<? super List<StepCounterItem>> posterObserver = new Observer<List<StepCounterItem>>() {
        @Override
        public void onChanged(List<StepCounterItem> posterItems) {
            // A null delivery from the query leaves the current list and adapter unchanged.
            if (posterItems != null && posters != null) {

                if (fromShop) {
                    // 热门贴图数据, 重新排列
                    reorderPosters(posterItems);
                } else {
                    mergePosters(posterItems);
                }

                // Items still downloading after the merge get a progress observer, which keeps a
                // fresh list showing downloads that were already running.
                for (int i = 0; i < posters.size(); i++) {
                    StepCounterItem item = posters.get(i);
                    // State 1 means downloading. observeDownload is called for such an entry on
                    // every delivery of the list.
                    if (item.getDownloadState() == 1) {
                        // 观察正在下载的item数据
                        observeDownload(item);
                    }
                    if (item.getType() == 2) {
                        if (!TextUtils.isEmpty(item.getLocalPath())) {
                            // For a downloaded item (type 2) the local path is read as a file
                            // path; if that file is gone the item is reset to the not-downloaded
                            // state (type 1, progress 0, download state 0) and written back to the
                            // database.
                            File file = new File(item.getLocalPath());
                            // Only entries with a non-empty local path are checked. A type 2 entry
                            // without a path stays as it is.
                            if (!file.exists()) {
                                item.setType(1);
                                item.setProgress(0);
                                item.setDownloadState(0);
                                posters.set(i, item);
                                // selectPosition counts from 1 while i counts from 0, so position
                                // 1 matches list index 0. If the selected item lost its file, the
                                // selection is cleared and its id is kept as the scroll
                                // target.
                                if (selectPosition == i + 1) {
                                    needScrollToSelection = true;
                                    selectPosition = -1;
                                    scrollTargetId = item.getId();
                                }
                                // The reset row is written on a new thread. If downloadDao is
                                // still null, the reset exists only in memory.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (downloadDao != null) {
                                            downloadDao.insertItem(item);
                                        }
                                    }
                                }).start();
                            }
                        }
                    }
                }
                // Called after every reset, so the adapter receives the corrected states in one
                // update.
                posterAdapter.setItems(posters);
            }
        }
    };

    /**
     * 合并数据
     * @param newData 新数据
     */
    private void mergePosters(List<StepCounterItem> newData) {
        // Items in download state 1 are downloading. Their ids are carried over to the
        // fresh rows, so a database update does not drop the downloading state shown in the list.
        if (posters != null && newData != null) {
            // Example: posters holds id 7 in state 1 and newData has id 7 in state 0. Id 7 is
            // collected here, and the new row is switched to state 1 below.
            List<Long> posterList = new ArrayList<>();
            for (StepCounterItem item : posters) {
                if (item.getDownloadState() == 1) {
                    posterList.add(item.getId());
                }
            }
            for (StepCounterItem item : newData) {
                if (posterList.contains(item.getId())) {
                    item.setDownloadState(1);
                }
            }
            // The ids are read from the old list first, because the clear discards it.
            posters.clear();
            posters.addAll(newData);
        }
    }

    /**
     * 重新排列小店数据
     * @param newData 新数据
     */
    private void reorderPosters(List<StepCounterItem> newData) {
        // Same download state carry-over as mergePosters, followed by a reorder for the shop list.
        if (posters != null && newData != null) {
            // 1, 获取"正在下载的Id的数据"
            List<Long> posterList = new ArrayList<>();
            for (StepCounterItem item : posters) {
                if (item.getDownloadState() == 1) {
                    posterList.add(item.getId());
                }
            }
            for (StepCounterItem item : newData) {
                if (posterList.contains(item.getId())) {
                    item.setDownloadState(1);
                }
            }
            // 2, 遍历newData，将 isHot() 为 true 的数据放到最前面(做个拆分)
            List<StepCounterItem> newItems = new ArrayList<>();
            List<StepCounterItem> othersItems = new ArrayList<>();
            for (StepCounterItem newItem : newData) {
                if (newItem.isHot()) {
                    // Hot items are inserted at index 0, so they come first but in the
                    // opposite of their incoming order. For example, hot A, B, C arrive as C,
                    // B, A, and the other items keep their order after them.
                    newItems.add(0, newItem);
                } else {
                    othersItems.add(newItem);
                }
            }
            // Final order: hot items (reversed), then all other items in their incoming order.
            posters.clear();
            posters.addAll(newItems);
            posters.addAll(othersItems);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // Opens a private preferences file named after the app's package name.
        super.onAttach(context);
        // 获取 App包名
        String packageName = context.getPackageName();
        // 获取SP配置文件
        preferences = context.getSharedPreferences(packageName, Context.MODE_PRIVATE);
        // 获取是否需要更新的 boolean属性值
        preferences.getBoolean("needUpdate", false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field keeps its initializer. With arguments, fromEditor defaults
        // to true, backgroundColor to -1 and the style group name to "DEFAULT".
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            backgroundType = bundle.getInt("key-background-type", 0);
            // Neither factory method puts this key, so from them selectPosition stays -1.
            selectPosition = bundle.getInt("selectPosition", -1);
            selectedGroup = bundle.getString("groupName");
            fromEditor = bundle.getBoolean("key_is_from_editor", true);
            backgroundColor = bundle.getInt("key_background_color", -1);
            posterType = bundle.getInt(ShopUtils.imageSizeKey, 2);
            groupName = bundle.getString(ShopUtils.styleTypeKey, "DEFAULT");
            backgroundColorIndex = bundle.getInt(ShopUtils.requestCodeKey,-1);
            locationEnabled = bundle.getBoolean(ShopUtils.recycleSetLocationKey, false);
            fromShop = bundle.getBoolean(ShopUtils.hotPosterKey, false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = null;
        // Any backgroundType other than 0 or 1 returns a null view. Android then does not call
        // onViewCreated, so nothing is loaded.
        if (backgroundType == 0) {
            view = inflater.inflate(ShopLayouts.posterLayoutDefault, container, false);
        } else if (backgroundType == 1) {
            view = inflater.inflate(ShopLayouts.posterLayoutAlt, container, false);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 注销网络广播
        if (networkReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(networkReceiver);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 初始化View控件
        posterRecyclerView = view.findViewById(ShopIds.posterRecyclerView);
        // Glide requests are tied to this fragment's lifecycle and shared with the adapter.
        requestManager = Glide.with(this);
        rootLayout = view.findViewById(ShopIds.rootLayout);
        // Two columns laid out vertically. Items of different heights stack in each column.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        posterRecyclerView.setLayoutManager(staggeredGridLayoutManager);
        posterAdapter = new CategoryAdapter(getActivity(), requestManager, posters);
        posterRecyclerView.setAdapter(posterAdapter);
        posterAdapter.setItemListener(this);
        posterRecyclerView.setSetLocation(locationEnabled);
        // downloadDao and workManager are set before the load starts, because the observer writes
        // through the DAO and observeDownload uses the WorkManager.
        if (getActivity() != null) {
            // 从数据库中获取DAO
            downloadDao = DownloadDatabaseHolder.getInstance(getActivity()).getDao();
            // 创建WorkManager - 管理"后台异步下载任务"
            workManager = WorkManager.getInstance(getActivity());
            // 注册网络广播
            registerNetworkReceiver();
            if (fromShop) {
                // 查询全部贴图数据
                loadAllPosters();
            } else {
                loadGroup(selectedGroup, posterType);
            }
            // -1 is the "no color" value from onCreate. Any other value colors the root layout.
            if (backgroundColor != -1) {
                applyBackgroundColor(backgroundColor);
            }
        }
    }

    public void applyBackgroundColor(int backgroundColor) {
        if (rootLayout != null) {
            rootLayout.setBackgroundColor(backgroundColor);
        }
    }

    /**
     * 查询全部贴图数据的方法
     */
    public void loadAllPosters() {
        // Scrolls the old content back to the top before the new query replaces it.
        if (posters != null && posters.size() > 0) {
            posterRecyclerView.smoothScrollToPosition(0);
        }
        if (posterAdapter != null) {
            // removeObservers drops every observer tied to the view lifecycle owner on the old
            // query. removeObserver then drops posterObserver itself.
            if (posterLiveData != null && posterObserver != null) {
                posterLiveData.removeObservers(getViewLifecycleOwner());
                posterLiveData.removeObserver(posterObserver);
            }
            // 获取ViewModel，查询全部贴图数据
            DownloadViewModel downloadViewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(this.getActivity().getApplication()).create(DownloadViewModel.class);
            posterLiveData = downloadViewModel.getStickers();
            // getViewLifecycleOwner throws if no view exists, so this must run between
            // onCreateView returning a view and onDestroyView.
            posterLiveData.observe(getViewLifecycleOwner(), posterObserver);
        }
    }

    /**
     * 查询指定贴图数据集
     * @param groupName 贴图数据集Id
     * @param type 贴图尺寸类型
     */
    public void loadGroup(String groupName, int type) {
        // The type and group are stored even when the name is empty. In that case the query is
        // skipped and the old one keeps running.
        this.posterType = type;
        this.selectedGroup = groupName;
        if (posters != null && posters.size() > 0) {
            // RecyclerView去置顶
            posterRecyclerView.smoothScrollToPosition(0);
        }
        if (!TextUtils.isEmpty(groupName) && posterAdapter != null) {
            if (posterLiveData != null && posterObserver != null) {
                posterLiveData.removeObservers(getViewLifecycleOwner());
                posterLiveData.removeObserver(posterObserver);
            }
            // 获取ViewModel，查询指定贴图数据集
            DownloadViewModel downloadViewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(this.getActivity().getApplication()).create(DownloadViewModel.class);
            // The groupName parameter hides the field of the same name. The query uses the
            // argument, while click intents still send the field.
            posterLiveData = downloadViewModel.getStickersByGroupId(groupName);
            posterLiveData.observe(getViewLifecycleOwner(), posterObserver);
        }
    }

    /**
     * 观察item数据
     * @param item 指定item数据
     */
    private void observeDownload(StepCounterItem item) {
        // Retries the lookup if onViewCreated ran without an activity.
        if (workManager == null) {
            workManager = WorkManager.getInstance(getActivity());
        }
        if (workManager != null) {
            // Work is looked up by the item name. Only the first RUNNING entry is used, and
            // progress is matched back to a row by its group file name, not by the item passed in.
            workManager.getWorkInfosForUniqueWorkLiveData(item.getDownloadPath()).observe(getViewLifecycleOwner(), new Observer<List<WorkInfo>>() {
                @Override
                public void onChanged(List<WorkInfo> workInfos) {
                    // The unique work name is the item's download path, so several deliveries can
                    // come for one item while its job runs.
                    if (workInfos != null && workInfos.size() > 0) {
                        int nSize = workInfos.size();
                        WorkInfo workInfo = null;
                        for (int i = 0; i < nSize; i++) {
                            WorkInfo wInfo = workInfos.get(i);
                            if (wInfo.getState() == WorkInfo.State.RUNNING) {
                                workInfo = wInfo;
                                break;
                            }
                        }
                        // Queued, blocked or finished work has no running entry, and the callback
                        // does nothing.
                        if (workInfo == null) {
                            return;
                        }
                        Data outputData = workInfo.getProgress();
                        // "key-download-progress"... 下载进度的字段名
                        int progress = outputData.getInt("key-download-progress", 0);
                        // "key-download-group-name ... 获得贴图在数据库中数据集的名字
                        String groupName = outputData.getString("key-download-group-name");
                        // 根据字符串groupName，找到该数据集在RecyclerView中的位置
                        int position = findPosterPosition(groupName);
                        // The matched row is updated in place and only that position is refreshed,
                        // so no full setItems is needed.
                        if (position != -1 && posterAdapter != null) {
                            StepCounterItem item = posters.get(position);
                            item.setProgress(progress);
                            posterAdapter.updateItem(item, position);
                        }
                    }
                }
            });
        }
    }

    /**
     * 根据groupName字符串，找到指定贴图在列表中的位置
     * @param groupName 字符串
     * @return 组的位置
     */
    private int findPosterPosition(String groupName) {
        // Returns the first match only. With duplicate file names, later rows never get progress.
        int position = -1;
        // Returns -1 when the list is empty, when the name is empty or null, or when no file name
        // matches.
        if (posters != null && posters.size() > 0 && !TextUtils.isEmpty(groupName)) {
            int size = posters.size();
            for (int i = 0; i < size; i++) {
                String name = posters.get(i).getFileName();
                if (groupName.equals(name)) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    /**
     * 开始下载 - 后台线程
     * @param item 指定item数据
     * @param position 该item的位置
     */
    private void startDownload(StepCounterItem item, int position) {

        String downloadPath = item.getDownloadPath();
        String urlHead = "https://media.example/photolib/";
        String url = urlHead + downloadPath;
        // The copy is taken before the state change below.
        previousPosters.clear();
        previousPosters.addAll(posters);
        if (item != null) {
            // State 1 marks the item as downloading; mergePosters and reorderPosters keep this
            // state across database refreshes.
            item.setDownloadState(1);
            // 需要下载的 item信息，传递到 enqueueSingleFileWork() 方法中
            LiveData<WorkInfo> liveData = DownLoadSingleFileWork.enqueueSingleFileWork(getActivity(), item);
            // The enqueue may return null, in which case nothing observes the job and only the
            // state 1 mark remains.
            if (liveData != null) {
                liveData.observe(getViewLifecycleOwner(), new Observer<WorkInfo>() {
                    @Override
                    public void onChanged(WorkInfo workInfo) {
                        // 获取从后台线程的"workInfo"，用于更新ui
                        Data outputData = workInfo.getOutputData();
                        // The list may have been refilled since the click. Entries past the end
                        // are skipped, and the entry now at this position is the one updated.
                        if (outputData != null && posters != null && position < posters.size()) {
                            StepCounterItem item = posters.get(position);
                            // Example: a RUNNING report of 40 gives state 1 and progress 40.
                            // SUCCEEDED gives state 2 and progress 100. FAILED resets the entry to
                            // type 1, state 0 and progress 0. Any other state keeps the entry's
                            // current progress.
                            downloadProgress = item.getProgress();
                            if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {
                                downloadProgress = 100;
                                item.setDownloadState(2);
                            } else if (workInfo.getState() == WorkInfo.State.RUNNING) {
                                downloadProgress = workInfo.getProgress().getInt("key-download-progress", 0);
                                item.setDownloadState(1);
                            } else if (workInfo.getState() == WorkInfo.State.FAILED) {
                                item.setType(1);
                                item.setProgress(0);
                                item.setDownloadState(0);
                                downloadProgress = 0;
                                Toast.makeText(getActivity(), "Download failed " , Toast.LENGTH_SHORT).show();
                            }
                            // The progress is written last, so all three branches and the
                            // fall-through share one update path.
                            item.setProgress(downloadProgress);
                            posterAdapter.updateItem(item, position);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(StepCounterItem item, int position) {
        if (fromEditor) {
            // Items of type 1 are not downloaded, so they cannot be returned to the editor.
            if (item.getType() != 1) {
                if (getActivity() != null) {
                    posterSelected = true;
                    Intent resultIntent = new Intent();
                    String string = item.getLocalPath();
                    resultIntent.putExtra("posterPath", string);
                    // Sent counting from 1, the same convention as selectPosition.
                    resultIntent.putExtra("posterPosition", position + 1);
                    getActivity().setResult(Activity.RESULT_OK, resultIntent);
                    Toast.makeText(getActivity().getApplication(),
                            getActivity().getResources().getString(ShopStrings.toastMessage),
                            Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                }
            }
        } else {
            if (getActivity() != null) {
                if (fromShop) {
                    // 根据 id 的首位数字重新得到尺寸类型
                    posterType = Integer.valueOf(String.valueOf(item.getId()).substring(0, 1));
                    Intent intent = new Intent(getActivity(), ShopDetailActivity.class);
                    intent.putExtra(ShopUtils.editorTypeKey, "Poster");
                    intent.putExtra(ShopUtils.imageSizeKey, posterType);
                    // The shop detail position counts from 0 and is taken from the item's position,
                    // which counts from 1.
                    intent.putExtra(ShopUtils.selectPositionKey, item.getPosition() - 1);
                    intent.putExtra(ShopUtils.requestCodeKey, backgroundColorIndex);
                    intent.putExtra(ShopUtils.styleTypeKey, groupName);
                    startActivity(intent);
                } else {
                    // In group mode the adapter position is passed as it is, counting from 0, with
                    // the posterType set by loadGroup.
                    Intent intent = new Intent(getActivity(), ShopDetailActivity.class);
                    intent.putExtra(ShopUtils.editorTypeKey, "Poster");
                    intent.putExtra(ShopUtils.imageSizeKey, posterType);
                    intent.putExtra(ShopUtils.selectPositionKey, position);
                    intent.putExtra(ShopUtils.requestCodeKey, backgroundColorIndex);
                    intent.putExtra(ShopUtils.styleTypeKey, groupName);
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onItemButtonClick(StepCounterItem item, int position) {
        // The network is checked first, so an offline tap only shows a toast and queues nothing.
        if (ShopUtils.isNetworkAvailable(getActivity())) {
            if (getActivity() != null && posters != null) {
                // 更新显示下载图标
                posterAdapter.updateItem(item, position);
                // The download state is read from the list entry at this position, not the clicked
                // item, so a second tap while downloading only shows a toast.
                if (posters.get(position).getDownloadState() != 1) {
                    startDownload(item, position);
                } else {
                    Toast.makeText(getActivity(), "Downloading!", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(getActivity(), "Please check if the network is available!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 注册广播，实时监听网络变化
     */
    private void registerNetworkReceiver() {

        // Registered only when an activity is attached. Otherwise networkReceiver stays null and
        // onDestroyView skips the unregister.
        if (getActivity() != null) {
            networkReceiver = new NetworkReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            getActivity().registerReceiver(networkReceiver, filter);
        }
    }

    /**
     * Sets a result only if no poster was already returned and finishTag is true. The host
     * activity is finished whenever one is attached.
     */
    public void finishWithResult(String posterPath, boolean finishTag) {
        if (getActivity() != null) {
            Intent resultIntent = new Intent();
            if (!posterSelected && finishTag) {
                resultIntent.putExtra("selectPath", posterPath);
                getActivity().setResult(Activity.RESULT_OK, resultIntent);
            }
            getActivity().finish();
        }
    }

    /**
     * Listens to the activity-level connectivity broadcast. It toasts when connectivity is lost
     * and does not restart any downloads.
     */
    private class NetworkReceiver extends BroadcastReceiver {
        /**
         * 实时监听网络变化
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter registers only CONNECTIVITY_ACTION, so this single case covers every
            // delivered intent.
            switch (action) {
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    // Re-reads connectivity from the context on each broadcast rather than from
                    // the intent's extras.
                    networkAvailable = ShopUtils.isNetworkAvailable(context);
                    if (!networkAvailable) {
                        networkUnavailable = true;
                        Toast.makeText(getActivity(), "Please check if the network is available!" , Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }
}
