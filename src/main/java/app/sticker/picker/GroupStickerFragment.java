/*
 * Shows one sticker group in a two-column staggered grid and lets the user download stickers or
 * pick one. The group comes as LiveData from a download view model keyed by group name. Each
 * emission is merged into stickerList, keeping the running-download flags and moving hot items
 * first, and items whose downloaded file has vanished are reset and saved again. The download
 * button starts a WorkManager job whose progress updates the item at the clicked position.
 * Clicking a downloaded item in editor mode returns its path to the calling activity; otherwise
 * the click opens a detail screen. A connectivity receiver is registered in onViewCreated and
 * removed in onDestroyView.
 */
package app.sticker.picker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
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
import com.fenvaro.lib.photos.stickershop.view.RawYRecyclerView;

import app.item.ToggleCounterItem;
import app.constants.ShopIds;
import app.constants.ShopLayouts;
import app.constants.ShopStrings;
import app.adapter.LibraryAdapter;
import shop.util.ShopUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 负责显示和管理贴纸组的 Fragment 类，支持下载和网络监听功能
 */
public class GroupStickerFragment extends Fragment implements LibraryAdapter.LibraryClickListener {

    private LinearLayout containerLayout;  // 容器布局
    private int backgroundColor;  // 背景颜色
    /**
     * Chooses the layout in onCreateView: 0 or 1 pick a layout, and any other value gives a null
     * view.
     */
    private int backgroundType;  // 背景类型（0：正常背景，1：替代背景）
    private RawYRecyclerView stickerRecyclerView;  // 贴纸列表视图

    private DownloadDao downloadManager;  // 下载管理器

    private RequestManager glideManager;  // Glide 图片加载管理器
    private LibraryAdapter stickerAdapter;  // 贴纸适配器
    private String groupName;  // 当前贴纸组的名称
    private long selectedStickerId;  // 当前选中的贴纸 ID

    /**
     * Taken from the arguments and passed on unchanged to the detail screen.
     */
    private int sourceType;  // 请求码，打开详情页时传递
    private boolean isFromEditor;  // 判断是否来自编辑器

    private boolean hasNewSelection;  // 是否有新的选中项
    /**
     * The same list object is given to the adapter's constructor and is refilled in place by
     * mergeStickerList.
     */
    private List<ToggleCounterItem> stickerList = new ArrayList<>();  // 当前的贴纸列表
    private boolean fromEditorPicked = false;  // 是否从编辑器选择贴纸

    /**
     * Compared with i + 1 in the observer, so it counts from 1. When left at -1 it never matches.
     */
    private int selectPosition = -1;  // 当前选中的贴纸位置

    private NetworkReceiver networkReceiver;  // 网络接收器
    private boolean networkUnavailable;  // 网络不可用标志
    /**
     * Set from each connectivity broadcast. Download clicks check the network again on their own.
     */
    private boolean networkAvailable = true;  // 网络可用标志

    private WorkManager workManager;  // 用于后台任务的 WorkManager

    private LiveData<List<ToggleCounterItem>> groupStickers;  // 当前贴纸组的数据
    /**
     * A copy of stickerList taken each time a download starts.
     */
    private List<ToggleCounterItem> previousStickerList = new ArrayList<>();  // 上一次的贴纸列表
    private int downloadProgress = 0;  // 下载进度

    /**
     * Once a download starts, finishWithResult sets a result even when nothing was selected.
     */
    private boolean downloadStarted = false;  // 下载是否已经开始
    /**
     * Holds the image size passed as imageSizeKey, with a default of 2, and is forwarded to the
     * detail screen and to loadGroup.
     */
    private int styleType = 2;  // 贴纸样式类型，默认为 2

    private String styleName;  // 贴纸样式名称

    private boolean showLocation = false;  // 是否显示位置
    private SharedPreferences preferences;  // SharedPreferences 对象

    // 观察贴纸组数据的观察者
    private Observer<List<ToggleCounterItem>> stickerObserver = new Observer<List<ToggleCounterItem>>() {
        @Override
        public void onChanged(List<ToggleCounterItem> toggleCounterItems) {
            // A null emission leaves the grid as it was.
            if (toggleCounterItems == null || stickerList == null) return;

            // 合并当前贴纸列表和新的贴纸列表
            mergeStickerList(toggleCounterItems);

            // 处理下载状态
            for (int i = 0; i < stickerList.size(); i++) {
                final ToggleCounterItem t = stickerList.get(i);
                // State 1 marks a running download; each re-emission attaches another progress
                // observer for it, so repeated emissions stack observers on the same work name.
                if (t.getDownloadState() == 1) {
                    observeDownloadProgress(t);  // 如果贴纸正在下载，则观察下载进度
                }

                // 如果贴纸下载后不存在本地文件，重置贴纸状态
                if (t.getType() == 2 && !TextUtils.isEmpty(t.getLocalPath())) {
                    String path = t.getLocalPath();
                    if (!new File(path).exists()) {
                        t.setType(1);
                        t.setProgress(0);
                        t.setDownloadState(0);
                        stickerList.set(i, t);
                        // If the reset item sits at the one-based selected position, the selection
                        // is dropped and its id is kept in selectedStickerId.
                        if (selectPosition == (i + 1)) {
                            hasNewSelection = true;
                            selectPosition = -1;
                            selectedStickerId = t.getId();
                        }

                        // 异步插入更新后的贴纸状态
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (downloadManager != null) {
                                    // The reset item is written through the DAO on a new thread,
                                    // so the database write stays off the main thread.
                                    downloadManager.insertSection(t);
                                }
                            }
                        }).start();
                    }
                }
            }

            // 更新适配器数据
            stickerAdapter.setItems(stickerList);
        }
    };

    /**
     * 构造函数
     */
    public GroupStickerFragment() {
    }

    /**
     * 合并贴纸列表，处理新旧贴纸列表的合并
     */
    private void mergeStickerList(List<ToggleCounterItem> newStickerList) {
        // Fresh items from the database do not carry the in-memory "downloading" state, so it is
        // copied over by id. An item with id 7 at state 1 keeps state 1 after the next emission.
        if (stickerList == null || newStickerList == null) return;

        // 获取正在下载的贴纸时间戳
        List<Long> downloadedStickerTimes = new ArrayList<>();
        for (ToggleCounterItem oldItem : stickerList) {
            if (oldItem.getDownloadState() == 1) {
                downloadedStickerTimes.add(oldItem.getId());
            }
        }

        // 更新新的贴纸列表，保留正在下载的状态
        for (ToggleCounterItem newItem : newStickerList) {
            if (downloadedStickerTimes.contains(newItem.getId())) {
                newItem.setDownloadState(1);
            }
        }

        // 处理新的贴纸列表中有需要反转的项
        List<ToggleCounterItem> tempList = new ArrayList<>();
        // Hot items are prepended one at a time, so they end up in reverse of their incoming
        // order; with hot items A then B the result starts B, A, then the rest in order.
        for (ToggleCounterItem newItem : newStickerList) {
            if (newItem.isHot()) {
                tempList.add(0, newItem);  // 插入到列表的开头
            } else {
                tempList.add(newItem);  // 普通项直接添加
            }
        }

        // 清空当前列表并添加更新后的贴纸列表
        stickerList.clear();
        // The list is refilled in place rather than replaced, so the adapter's reference stays
        // valid.
        stickerList.addAll(tempList);
    }

    /**
     * 启动贴纸的下载任务
     */
    private void startDownload(final ToggleCounterItem item, final int position) {
        // 标记下载开始
        downloadStarted = true;

        // 下载路径 URL
        String url = "https://assets.example/photolib/" + item.getDownloadPath();

        // 更新之前的贴纸列表
        previousStickerList.clear();
        // The snapshot is taken before the clicked item is changed.
        previousStickerList.addAll(stickerList);

        // 如果贴纸信息不为空，进行下载操作
        if (item != null) {
            // State 1 is set before the work is queued, so a database emission during the download
            // keeps the item marked through mergeStickerList.
            item.setDownloadState(1);  // 设置贴纸状态为下载中

            // 将下载任务加入工作队列，并观察下载进度
            LiveData<WorkInfo> liveData = DownLoadSingleFileWork.enqueueSingleFileWork(getActivity(), item);
            if (liveData != null) {
                // Bound to the view lifecycle, so updates stop when the view is destroyed.
                liveData.observe(getViewLifecycleOwner(), new Observer<WorkInfo>() {
                    @Override
                    public void onChanged(WorkInfo workInfo) {
                        Data data = workInfo.getOutputData();  // 获取工作信息的数据

                        if (data != null && stickerList != null) {
                            // The item is looked up by the clicked position at each update. If the
                            // list changes size or order meanwhile, whatever item then holds that
                            // index is updated.
                            if (position < stickerList.size()) {
                                ToggleCounterItem item = stickerList.get(position);
                                downloadProgress = item.getProgress();

                                // 根据下载任务的状态更新进度条
                                if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {
                                    downloadProgress = 100;
                                    item.setDownloadState(2);  // 下载成功
                                } else if (workInfo.getState() == WorkInfo.State.RUNNING) {
                                    downloadProgress = workInfo.getProgress().getInt("key-download-progress", 0);
                                    item.setDownloadState(1);  // 正在下载
                                } else if (workInfo.getState() == WorkInfo.State.FAILED) {
                                    // Failure uses the same reset as a missing local file: type
                                    // 1, progress 0, download state 0.
                                    item.setType(1);
                                    item.setProgress(0);
                                    item.setDownloadState(0);  // 下载失败
                                    downloadProgress = 0;
                                    Toast.makeText(getActivity(), "Download failed ", Toast.LENGTH_SHORT).show();
                                }

                                item.setProgress(downloadProgress);
                                // Only this one cell is redrawn rather than the whole list.
                                stickerAdapter.updateItem(item, position);  // 更新列表项
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * 查找贴纸的位置
     */
    private int findStickerPosition(String stickerName) {
        if (stickerList == null || stickerList.size() <= 0) return -1;
        // A null or empty name from the work's progress data gives -1, and the caller skips it.
        if (TextUtils.isEmpty(stickerName)) return -1;

        // 查找贴纸的位置
        for (int i = 0; i < stickerList.size(); i++) {
            // Matches on file name, while the work is looked up by download path; the keys differ.
            if (stickerName.equals(stickerList.get(i).getFileName())) {
                return i;
            }
        }

        return -1;
    }

    /**
     * 创建 GroupStickerFragment 实例
     */
    public static GroupStickerFragment newInstance(int bgType, String groupName, boolean isFromEditor, int backgroundColor,
                                                   int imageSize, String pageTitle, int requestCode) {
        // Neither selectPosition nor recycleSetLocationKey is set here, so onCreate falls back to
        // -1 and false for them.
        GroupStickerFragment fragment = new GroupStickerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("key-background-type", bgType);
        bundle.putString("groupName", groupName);
        bundle.putBoolean("key_is_from_editor", isFromEditor);
        bundle.putInt("key_background_color", backgroundColor);
        bundle.putInt(ShopUtils.imageSizeKey, imageSize);
        bundle.putString(ShopUtils.styleTypeKey, pageTitle);
        bundle.putInt(ShopUtils.requestCodeKey, requestCode);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 观察下载进度
     */
    private void observeDownloadProgress(ToggleCounterItem sticker) {
        if (workManager == null) {
            workManager = WorkManager.getInstance(getActivity());  // 初始化 WorkManager
        }

        if (workManager != null) {
            // The unique work name is the sticker's download path, so this observes the work
            // queued for that file.
            workManager.getWorkInfosForUniqueWorkLiveData(sticker.getDownloadPath())  // 获取贴纸的工作信息
                    .observe(getViewLifecycleOwner(), new Observer<List<WorkInfo>>() {
                        @Override
                        public void onChanged(List<WorkInfo> workInfoList) {
                            if (workInfoList != null && workInfoList.size() > 0) {
                                WorkInfo workInfo = null;
                                for (int i = 0; i < workInfoList.size(); i++) {
                                    // Only the first RUNNING entry is used. When no work is
                                    // running, for example once it has finished, this update is
                                    // ignored.
                                    if (workInfoList.get(i).getState() == WorkInfo.State.RUNNING) {
                                        workInfo = workInfoList.get(i);
                                        break;
                                    }
                                }
                                if (workInfo == null) return;

                                Data progress = workInfo.getProgress();
                                int downloadProgress = progress.getInt("key-download-progress", 0);
                                String stickerName = progress.getString("key-download-group-name");
                                // The work reports a group-name value, which is matched against
                                // item file names to find the grid row to update.
                                int pos = findStickerPosition(stickerName);
                                if (pos != -1 && stickerAdapter != null) {
                                    ToggleCounterItem item = stickerList.get(pos);
                                    item.setProgress(downloadProgress);
                                    stickerAdapter.updateItem(item, pos);  // 更新列表项
                                }
                            }
                        }
                    });
        }
    }

    /**
     * 注册网络状态广播接收器
     */
    private void registerNetworkReceiver() {
        // Without an activity there is nothing to register with, and networkReceiver stays null,
        // so onDestroyView skips unregistering.
        if (getActivity() == null) return;
        networkReceiver = new NetworkReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");  // 监听网络变化
        getActivity().registerReceiver(networkReceiver, filter);  // 注册接收器
    }

    /**
     * 网络状态接收器，用于监听网络状态变化
     */
    private class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "android.net.conn.CONNECTIVITY_CHANGE":
                    // Only a change to "no network" shows a message. Regaining the network only
                    // updates the flag.
                    networkAvailable = ShopUtils.isNetworkAvailable(context);
                    if (!networkAvailable) {
                        networkUnavailable = true;
                        Toast.makeText(getActivity(), "Please check if the network is available!", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The preferences file is named after the app package.
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);  // 获取 SharedPreferences
        boolean needUpdate = preferences.getBoolean("needUpdate", false);  // 获取是否需要更新的标志
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // These keys must match the ones newInstance writes. Missing keys fall back to the
            // defaults given here.
            backgroundType = bundle.getInt("key-background-type", 0);  // 获取背景类型
            selectPosition = bundle.getInt("selectPosition", -1);
            groupName = bundle.getString("groupName");
            isFromEditor = bundle.getBoolean("key_is_from_editor", true);
            backgroundColor = bundle.getInt("key_background_color", Color.WHITE);
            styleType = bundle.getInt(ShopUtils.imageSizeKey, 2);
            styleName = bundle.getString(ShopUtils.styleTypeKey, "DEFAULT");
            sourceType = bundle.getInt(ShopUtils.requestCodeKey, -1);
            showLocation = bundle.getBoolean(ShopUtils.recycleSetLocationKey, false);  // 获取是否显示位置
        }
    }

    /**
     * 加载不同布局的贴纸视图
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // For backgroundType values other than 0 and 1 no layout is inflated and a null view is
        // returned.
        if (backgroundType == 0) {
            view = inflater.inflate(ShopLayouts.group_sticker_layout, container, false);  // 加载普通布局
        } else if (backgroundType == 1) {
            view = inflater.inflate(ShopLayouts.group_sticker_layout_1, container, false);  // 加载替代布局
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes registerNetworkReceiver for the same view lifetime, matching onViewCreated.
        if (networkReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(networkReceiver);  // 解注册网络接收器
        }
    }

    @Override
    public void onItemClick(ToggleCounterItem item, int position) {
        // 如果来自编辑器，选择贴纸后返回结果
        if (isFromEditor) {
            // Type 1 means not downloaded; such items are ignored in editor mode, so only items
            // with a local file can be returned.
            if (item.getType() != 1) {
                // The result carries the local path and a one-based position, and the activity
                // finishes right away.
                if (getActivity() != null) {
                    fromEditorPicked = true;
                    Intent intent = new Intent();
                    intent.putExtra("splicingPath", item.getLocalPath());
                    intent.putExtra("posterPosition", position + 1);
                    intent.putExtra("splicingClick", fromEditorPicked);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    Toast toast = Toast.makeText(getActivity().getApplication(), getActivity().getResources().getString(ShopStrings.splicing_added_text), Toast.LENGTH_SHORT);
                    toast.show();
                    getActivity().finish();
                }
            }
        } else {
            if (getActivity() != null) {
                // Outside editor mode a click opens the detail screen at the clicked position and
                // forwards the size, style name and request code.
                Intent intent = new Intent(getActivity(), ShopDetailActivity.class);
                intent.putExtra(ShopUtils.editorTypeKey, "Splicing");
                intent.putExtra(ShopUtils.imageSizeKey, styleType);
                intent.putExtra(ShopUtils.selectPositionKey, position);
                intent.putExtra(ShopUtils.requestCodeKey, sourceType);
                intent.putExtra(ShopUtils.styleTypeKey, styleName);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The recycler view and adapter have to exist before loadGroup, which checks
        // stickerAdapter and scrolls the list.
        stickerRecyclerView = view.findViewById(ShopIds.sticker_rv);  // 获取 RecyclerView
        glideManager = Glide.with(this);  // 初始化 Glide 管理器
        containerLayout = view.findViewById(ShopIds.container_layout);  // 初始化容器布局

        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);  // 设置瀑布流布局管理器
        stickerRecyclerView.setLayoutManager(layoutManager);  // 设置布局管理器
        // The adapter keeps a reference to stickerList, which every later merge refills.
        stickerAdapter = new LibraryAdapter(getActivity(), glideManager, stickerList);  // 初始化适配器
        stickerRecyclerView.setAdapter(stickerAdapter);  // 设置适配器

        stickerAdapter.setItemListener(this);  // 设置贴纸点击监听器

        stickerRecyclerView.setSetLocation(showLocation);

        // The DAO, WorkManager and receiver are set up only when an activity is attached. Without
        // one, loadGroup is not called and the grid stays empty.
        if (getActivity() != null) {
            // 初始化下载管理器
            downloadManager = DownloadDatabaseHolder.getInstance(getActivity()).getDao();

            // 获取 WorkManager 实例
            workManager = WorkManager.getInstance(getActivity());

            // 注册网络变化广播接收器
            registerNetworkReceiver();

            // 加载贴纸组
            loadGroup(groupName, styleType);

            // 设置背景颜色
            if (backgroundColor != Color.WHITE) {
                // White is the default color read in onCreate, so the container is recolored only
                // for a non-default color.
                setContainerColor(backgroundColor);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemButtonClick(ToggleCounterItem item, int position) {
        // 检查网络是否可用
        if (ShopUtils.isNetworkAvailable(getActivity())) {
            // 如果 Activity 或贴纸列表为空，直接返回
            if (getActivity() == null || stickerList == null) return;

            // 更新适配器中该项的状态
            stickerAdapter.updateItem(item, position);

            // 如果该项不是正在下载状态，则开始下载
            if (stickerList.get(position).getDownloadState() != 1) {
                // The check reads state from stickerList at the clicked position, so a second tap
                // while downloading only shows a message instead of queuing work again.
                startDownload(item, position);  // 启动下载
            } else {
                // 如果正在下载，显示“下载中”提示
                Toast.makeText(getActivity(), "Downloading!", Toast.LENGTH_SHORT).show();
            }
        } else {
            // 如果网络不可用，显示提示信息
            Toast.makeText(getActivity(), "Please check if the network is available!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 完成操作，返回贴纸路径到 Intent
     */
    public void finishWithResult(String path, boolean isSelect) {
        if (getActivity() != null) {
            Intent intent = new Intent();
            // Reads as (!fromEditorPicked && isSelect) || downloadStarted. For example, isSelect
            // false with a download started still returns the path, while isSelect true after an
            // editor pick returns nothing unless a download started.
            if (!fromEditorPicked && isSelect || downloadStarted) {
                intent.putExtra("selectPath", path);  // 返回贴纸路径
                intent.putExtra("splicingClick", false);  // 设置是否点击拼接
                getActivity().setResult(Activity.RESULT_OK, intent);  // 返回结果
            }
            // The activity finishes whether or not a result was set.
            getActivity().finish();  // 完成活动
        }
    }

    /**
     * 设置容器背景颜色
     */
    public void setContainerColor(int bgColor) {
        if (containerLayout != null) {
            containerLayout.setBackgroundColor(bgColor);  // 设置背景色
        }
    }

    /**
     * 加载贴纸组，展示相关贴纸
     */
    public void loadGroup(String name, int imageSize) {
        // Both values are stored even when name is empty, which skips the reload below.
        this.styleType = imageSize;  // 设置贴纸大小
        this.groupName = name;  // 贴纸组名称

        // 滚动到贴纸列表顶部
        if (stickerList != null && stickerList.size() > 0) {
            // Scrolling is requested only when the list already has items.
            stickerRecyclerView.smoothScrollToPosition(0);
        }

        // 如果贴纸组名称不为空且适配器不为空，加载贴纸数据
        if (!TextUtils.isEmpty(name) && stickerAdapter != null) {
            // Observers from an earlier group are detached first, so only the new group's data
            // reaches stickerObserver.
            if (groupStickers != null && stickerObserver != null) {
                groupStickers.removeObservers(getViewLifecycleOwner());  // 移除观察者
                groupStickers.removeObserver(stickerObserver);
            }

            // 获取贴纸组的数据，并观察贴纸变化
            groupStickers = ViewModelProvider.AndroidViewModelFactory.getInstance(getActivity().getApplication()).create(DownloadViewModel.class).getFreeType(name);
            // A new DownloadViewModel is made from the application factory on each call, and its
            // LiveData for this name is observed for the view's lifetime.
            groupStickers.observe(getViewLifecycleOwner(), stickerObserver);
        }
    }
}
