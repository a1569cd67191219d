/*
 * Shows the user's saved custom stickers in a four-column grid whose first cell is an "add" tile.
 * Picking a sticker hands it to the host editor, a long press enters a selection mode where
 * stickers can be deleted, and the add tile leads to choosing an image and cutting it out.
 * onViewCreated calls setupRecyclerView, which wires the adapter and touch handling and then
 * starts LoadStickersTask to scan the sticker folder. The adapter callbacks and onActivityResult
 * all edit customStickers and the selectionMode and isBusy flags, then push the list back to the
 * adapter with setColors.
 */
package app.sticker.picker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.fenvaro.cutout.model.CutoutParameter;
import com.fenvaro.lib.photos.stickershop.view.StickerRecyclerView;

import app.cutout.CutoutFragment;
import app.item.TimedItem;
import app.photo.lib.module.sticker.ShopColors;
import app.photo.lib.module.sticker.ShopDrawables;
import app.constants.ShopIds;
import app.constants.ShopLayouts;
import app.adapter.ColorAdapter;
import app.shop.callback.ShopCallbackHolder;
import app.shop.callback.ShopCallbackListener;
import app.shop.callback.ShopCallbackUtil;
import app.shop.listener.StickerShopListener;
import app.sticker.model.StickerInfo;
import shop.util.FileModifiedComparator;
import app.photo.lib.module.sticker.util.ImageUtils;
import shop.util.ShopUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * CustomStickerFragment 类负责显示和管理自定义贴纸。
 * 它实现了 ColorClickListener 接口来处理贴纸的选择和删除。
 */
public class CustomStickerFragment extends Fragment implements ColorAdapter.ColorClickListener {

    private StickerRecyclerView stickerRecyclerView;  // 贴纸显示列表
    /**
     * Once loading finishes, index 0 holds the add tile and real stickers start at index 1. This
     * list object is the one handed to the adapter, so it is cleared and refilled, never replaced.
     */
    private List<StickerInfo> customStickers = new ArrayList<>();  // 存储自定义贴纸的列表
    /**
     * True while the long-press selection state is shown. A plain tap on the list or on a cell
     * leaves it, and so does dropping to one entry (only the add tile).
     */
    private boolean selectionMode = false;  // 判断是否处于选择模式
    /**
     * Set by a long press or a delete so that the ACTION_UP ending that same gesture does not also
     * cancel selection mode. It is cleared by that up event or by the next click.
     */
    private boolean isBusy = false;  // 判断是否忙状态
    private RequestManager glideManager;  // Glide 管理器，用于加载图片
    private ColorAdapter colorAdapter;  // 用于更新 RecyclerView 中的颜色项
    private StickerShopListener editorListener;  // 用于处理贴纸点击事件的监听器
    private int darkColor = Color.BLACK;  // 默认的深色
    /**
     * Overwritten from the arguments in onCreate. A missing key makes it null, which
     * applyBackgroundColor treats like any non-default style.
     */
    private String styleType = "DEFAULT";  // 当前的风格类型，默认为 DEFAULT

    /**
     * 设置 RecyclerView 及其适配器
     */
    private void setupRecyclerView() {
        // Picks go to the host activity only if it implements StickerShopListener; otherwise
        // editorListener stays null and picks are dropped.
        FragmentActivity context = getActivity();
        if (context != null && context instanceof StickerShopListener) {
            editorListener = (StickerShopListener) context;
        }

        glideManager = Glide.with(this);  // 初始化 Glide 管理器

        // 使用网格布局管理器，4 列显示
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
        // The adapter and listener must be set before loadCustomStickers, because the async result
        // calls colorAdapter.setColors when it arrives.
        stickerRecyclerView.setLayoutManager(layoutManager);
        colorAdapter = new ColorAdapter(getActivity(), glideManager);  // 初始化颜色适配器
        stickerRecyclerView.setAdapter(colorAdapter);  // 设置适配器
        colorAdapter.setColorListener(this);  // 设置颜色点击监听器

        // 设置颜色滤镜
        colorAdapter.setColorFilter(styleType, darkColor);

        // 监听 RecyclerView 的触摸事件
        stickerRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only finger-up events are examined, so drags and scrolls pass through untouched.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // 处理选择模式下的触摸事件
                    if (selectionMode && !isBusy) {
                        // A tap anywhere on the list while in selection mode clears it; returning
                        // true consumes this up event so it does not also act as a click.
                        setAllSelected(false);  // 取消所有选中状态
                        colorAdapter.setColors(customStickers);  // 更新适配器数据
                        selectionMode = false;  // 退出选择模式
                        return true;
                    }
                    // 如果忙状态，设置为非忙状态
                    if (isBusy) {
                        // The up event that ends a long press or a delete only resets the flag, so
                        // the following tap can leave selection mode again.
                        isBusy = false;
                    }
                }
                // Returning false lets the RecyclerView keep handling scrolling and item clicks.
                return false;
            }
        });

        // 加载贴纸数据
        loadCustomStickers();

        // 应用背景色
        applyBackgroundColor();
    }

    /**
     * 加载自定义贴纸数据
     */
    private void loadCustomStickers() {
        // 获取保存自定义贴纸的路径
        String path = ShopUtils.getStoragePath(getActivity(), Environment.DIRECTORY_PICTURES) + "/stickerCustom";
        // 异步加载贴纸
        LoadStickersTask task = new LoadStickersTask();
        // The task builds the list on a background thread; customStickers is only updated on the
        // main thread once loading finishes.
        task.execute(path + "");
    }

    /**
     * 创建 CustomStickerFragment 实例
     */
    public static CustomStickerFragment newInstance(String groupName, String styleType, int darkColor, int brightColor) {
        // The keys written here are the ones onCreate reads back when the fragment is created.
        CustomStickerFragment fragment = new CustomStickerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("groupName", groupName);
        bundle.putString("key_type_style", styleType);
        bundle.putInt("key_dark_color", darkColor);
        bundle.putInt("key_bright_color", brightColor);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 应用背景色
     */
    private void applyBackgroundColor() {
        // With "DEFAULT" the list keeps the layout's own background; any other style, including
        // null, gets the custom background color.
        if (!"DEFAULT".equals(styleType)) {
            int customBgColor = getResources().getColor(ShopColors.custom_background);
            stickerRecyclerView.setBackgroundColor(customBgColor);
        }
    }

    /**
     * 设置所有贴纸的选中状态
     */
    private void setAllSelected(boolean selected) {
        // Only flags are changed here; callers must call setColors afterwards for the grid to
        // redraw.
        if (customStickers != null) {
            for (StickerInfo sticker : customStickers) {
                sticker.setSelected(selected);  // 设置每个贴纸的选中状态
            }
        }
    }

    /**
     * 删除指定位置的贴纸
     */
    private void deleteSticker(int position) {
        if (customStickers != null) {
            // A sticker's name holds its full file path, set by the loader or by onActivityResult.
            // The list entry is removed whether or not the file delete succeeds.
            File pathFile = new File(customStickers.get(position).getName());
            if (pathFile.exists()) {
                pathFile.delete();  // 删除文件
            }
            customStickers.remove(position);  // 从列表中删除
        }
        // A size of one or less means only the add tile is left, so selection mode has nothing to
        // act on and is ended.
        if (customStickers.size() <= 1) {
            setAllSelected(false);  // 取消所有选中状态
            selectionMode = false;  // 退出选择模式
        }
        // The same list object is handed back so the adapter redraws with the entry removed.
        colorAdapter.setColors(customStickers);  // 更新适配器数据
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            String groupName = bundle.getString("groupName");
            // These fields have to be set before onViewCreated, because setupRecyclerView uses
            // them to set the adapter's color filter and the list background.
            styleType = bundle.getString("key_type_style");
            darkColor = bundle.getInt("key_dark_color");
            int brightColor = bundle.getInt("key_bright_color");
        }
    }

    @Override
    public void onColorClick(int position, boolean isBrightColor) {
        // A click ends any pending busy state from an earlier long press or delete.
        isBusy = false;  // 标记为非忙状态

        // 如果贴纸数量小于等于 1，退出选择模式
        if (customStickers.size() <= 1) {
            // With only the add tile left, a click is handled as a normal pick rather than as
            // leaving selection mode.
            selectionMode = false;
        }

        // 处理选择模式下的点击事件
        if (selectionMode) {
            // In selection mode a click only leaves the mode. No sticker is picked and the add
            // tile does nothing.
            setAllSelected(false);  // 取消所有贴纸的选中状态
            colorAdapter.setColors(customStickers);  // 更新适配器数据
            selectionMode = false;  // 退出选择模式
        } else {
            // Index 0 is the add tile built by LoadStickersTask.
            if (position == 0) {
                // 如果点击的是第一个位置，跳转到回调处理贴纸添加
                ShopCallbackHolder callbackHolder = ShopCallbackUtil.createHolder();
                if (callbackHolder != null) {
                    ShopCallbackListener callbackManager = callbackHolder.getListener();
                    if (callbackManager != null) {
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            // Request code 3 is the value onActivityResult checks before starting
                            // the cutout step.
                            callbackManager.showFragment(activity, this, 3, 1);  // 显示添加贴纸的界面
                        }
                    }
                }
            } else {
                // 如果点击的是贴纸项，选择并返回该贴纸的路径
                if (customStickers != null && customStickers.get(position) != null) {
                    // The stored name is a file path, so an empty name yields no pick.
                    String path = customStickers.get(position).getName();
                    if (!TextUtils.isEmpty(path)) {
                        // Type 2 and a local path equal to the path mark this as a local, ready
                        // sticker for the editor listener.
                        TimedItem timedItem = new TimedItem(0L, "sticker", path);
                        timedItem.setType(2);
                        timedItem.setLocalPath(path);
                        if (editorListener != null) {
                            editorListener.onItemSelected(timedItem);  // 调用选择监听器
                        }
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ShopLayouts.custom_sticker_layout, container, false);  // 加载布局
    }

    @Override
    public void onColorLongClick(int position, boolean isBrightColor) {
        // Marking busy keeps the touch listener from cancelling the mode on the up event that ends
        // this press.
        isBusy = true;  // 标记为忙状态
        // A long press with isBrightColor false enters selection mode and marks every entry, the
        // add tile included, as selected. A long press with true leaves the mode and clears every
        // mark.
        if (!isBrightColor) {
            selectionMode = true;  // 进入选择模式
            setAllSelected(true);  // 设置所有贴纸为选中状态
        } else {
            selectionMode = false;  // 退出选择模式
            setAllSelected(false);  // 取消所有贴纸的选中状态
        }
        colorAdapter.setColors(customStickers);  // 更新适配器数据
    }

    @Override
    public void onColorDelete(int position) {
        // Busy is set so the up event of the delete tap does not also leave selection mode.
        isBusy = true;  // 标记为忙状态
        deleteSticker(position);  // 删除指定位置的贴纸
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view has to be found before setupRecyclerView, which configures it.
        stickerRecyclerView = view.findViewById(ShopIds.custom_sticker_rv);  // 初始化 RecyclerView
        setupRecyclerView();  // 设置 RecyclerView
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 处理贴纸添加结果
        if (resultCode == Activity.RESULT_OK && null != data) {
            // Only results for request code 3, the code passed from the add tile, are handled, and
            // only the first chosen path is cut out.
            if (requestCode == 3) {
                List<String> paths = data.getStringArrayListExtra("key-select-paths");
                if (paths != null) {
                    CutoutFragment cutoutFragment = new CutoutFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("SaveType", 3);
                    // "stickerCustom" is the same folder name that loadCustomStickers appends to
                    // the pictures storage path, so saved cutouts show up on the next load.
                    bundle.putString("SaveName", "stickerCustom");
                    cutoutFragment.setArguments(bundle);
                    // The dialog is shown first, and its image path and save callback are set on
                    // the instance afterwards.
                    cutoutFragment.show(getParentFragmentManager(), "CutoutDialogFragment");
                    cutoutFragment.setImagePath(paths.get(0));
                    cutoutFragment.setSaveCallback(new CutoutFragment.SaveCallback() {
                        @Override
                        public void onCutoutSaved(Bitmap cutoutBitmap, String cutoutPath, CutoutParameter cutoutParameter) {
                        }

                        @Override
                        public void onBackgroundSaved(Bitmap bitmap, String path, CutoutParameter cutoutParameter) {
                            // Only this callback acts. The saved image is sent to the editor as a
                            // ready local sticker and added to the grid.
                            if (path != null) {
                                TimedItem timedItem = new TimedItem(0L, "sticker", path);
                                timedItem.setType(2);
                                timedItem.setLocalPath(path);
                                if (editorListener != null) {
                                    editorListener.onItemSelected(timedItem);
                                }
                                StickerInfo addStickerInfo = new StickerInfo();
                                addStickerInfo.setName(path);
                                addStickerInfo.setSelected(false);
                                // Inserting at index 1 keeps the add tile first. This needs the
                                // loaded list to already hold that tile; on an empty list this
                                // insert throws.
                                customStickers.add(1, addStickerInfo);
                                colorAdapter.setColors(customStickers);
                            }
                        }

                        @Override
                        public void onCutoutWithBackgroundSaved(Bitmap cutoutBitmap, Bitmap bgBitmap, CutoutParameter cutoutParameter) {

                        }
                    });
                }
            }
        }
    }

    /**
     * 异步任务加载贴纸
     */
    class LoadStickersTask extends AsyncTask<String, String, List<StickerInfo>> {
        @Override
        protected List<StickerInfo> doInBackground(String... params) {
            // A new list is filled here and returned; onPostExecute copies it into the shared list,
            // so the adapter gets the same list object the fragment edits.
            List<StickerInfo> result = new ArrayList<>();
            // loadCustomStickers always appends a folder name, so params[0] is not empty when
            // called from there.
            if (!TextUtils.isEmpty(params[0])) {
                File filePath = new File(params[0]);
                List<File> files = new ArrayList<>();
                if (filePath.exists()) {
                    File[] listFiles = filePath.listFiles();
                    // A missing or empty folder still returns a list holding just the add tile.
                    if (null != listFiles && listFiles.length > 0) {
                        for (File file : listFiles) {
                            files.add(file);
                        }
                        // The order comes from FileModifiedComparator and becomes the grid order
                        // after the add tile.
                        Collections.sort(files, new FileModifiedComparator());  // 排序文件

                        // 添加有效的图片文件作为贴纸
                        for (File file : files) {
                            // Zero-length files and paths that ImageUtils does not accept as
                            // images are skipped.
                            if (file != null && file.exists() && file.length() > 0 && ImageUtils.isSupportedImage(file.getPath())) {
                                StickerInfo addStickerInfo = new StickerInfo();
                                addStickerInfo.setName(file.getPath());
                                addStickerInfo.setSelected(false);
                                result.add(addStickerInfo);
                            }
                        }
                    }
                }
            }

            // 在首位添加“添加贴纸”按钮项
            StickerInfo addStickerInfo = new StickerInfo();
            // The add tile carries a drawable resource id in its count field and has no name. This
            // is how it differs from file entries.
            addStickerInfo.setCount(ShopDrawables.photo_editor_ic_sticker_add);
            addStickerInfo.setSelected(false);
            // Inserting at 0 shifts every file entry by one, so grid position p maps to file entry
            // p - 1.
            result.add(0, addStickerInfo);

            return result;
        }

        @Override
        protected void onPostExecute(List<StickerInfo> stickerInfos) {
            super.onPostExecute(stickerInfos);
            // Runs on the main thread. Refilling customStickers in place keeps the adapter's list
            // reference valid.
            if (stickerInfos != null) {
                customStickers.clear();
                customStickers.addAll(stickerInfos);
                colorAdapter.setColors(customStickers);  // 更新适配器数据
            }
        }
    }
}
