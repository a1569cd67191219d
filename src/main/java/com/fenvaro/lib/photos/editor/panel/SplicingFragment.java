/*
 * Shows a horizontal strip of splicing layout styles for one image count and lets the user pick
 * one or open a shop to get more. Download records arrive through a view model; records whose file
 * is gone are reset, then LoadMaterialsTask snapshots them, builds LayoutInfo entries off the main
 * thread and, back on the main thread, replaces the adapter's list and works out the selection.
 * The selection is spread over selectedPosition, lastPosition, selectPath and the flags
 * materialsChanged, useSelectPath, initLoad and firstLoad, and reaches the editor through
 * listener.addFilterItem. The shop returns a path through onActivityResult with request code 33,
 * which is matched back to a list index. The panel slides by animating translationY on the panel
 * and the overlay together.
 */
package com.fenvaro.lib.photos.editor.panel;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.download.data.DownloadDao;
import com.fenvaro.lib.photos.download.data.DownloadDatabaseHolder;
import com.fenvaro.lib.photos.download.data.DownloadViewModel;
import com.fenvaro.lib.photos.editor.R;
import com.fenvaro.lib.photos.editor.adapter.StyleAdapter;
import com.fenvaro.lib.photos.editor.splicing.Layout2;
import com.fenvaro.lib.photos.editor.splicing.LayoutInfo;
import com.fenvaro.lib.photos.editor.layout.EditorCallback;
import com.fenvaro.lib.photos.editor.layout.FilterCallback;
import androidx.collection.SparseArrayCompat;
import com.fenvaro.lib.photos.stickershop.activity.SplicingShopActivity;

import app.item.BaseItem;
import app.item.ToggleCounterItem;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SplicingFragment extends Fragment implements View.OnClickListener, StyleAdapter.OnStyleSelectedListener {
  private AppCompatImageView shopButton;
  private RecyclerView recyclerView;
  private StyleAdapter adapter;

  private FilterCallback listener;
  private EditorCallback activityCallback;

  /**
   * Layouts from the host's filter state, keyed by the material's index in materials, not by the
   * index in items.
   */
  private SparseArrayCompat<Layout2> dataSource;
  /**
   * Same list object the adapter was given; it is cleared and refilled only in onPostExecute.
   */
  private List<LayoutInfo> items = new ArrayList<>();
  /**
   * Index into items; -1 means nothing matched yet.
   */
  private int selectedPosition = -1;

  private String groupName;
  private DownloadDao downloadManager;
  private List<ToggleCounterItem> materials = new ArrayList<>();
  /**
   * When true, the next onPostExecute calls applySelection once and clears it. It is set when a
   * record is reset or a shop result changes the selection.
   */
  private boolean materialsChanged = false;
  /**
   * 选择到的文件夹路径，等资源加载完就会设置选中
   */
  private String selectPath;
  /**
   * Set when the shop returned only a selectPath; consumed by the next onPostExecute like
   * materialsChanged.
   */
  private boolean useSelectPath = false;

  private EditorCallback.ColorMode theme = EditorCallback.ColorMode.DEFAULT;
  /**
   * Only the WHITE mode replaces -1 here, yet any non-default mode applies it in onViewCreated.
   */
  private int panelColor = -1;

  private LinearLayout panelLayout;
  private RelativeLayout overlayLayout;
  private AppCompatImageView toggleButton;
  /**
   * True while the panel rests at translation 0; expandPanel slides it down and sets this false.
   */
  private boolean panelExpanded = true;
  private ValueAnimator panelAnimator;

  private MainHandler handler;
  /**
   * 是否是rtl语言
   */
  private boolean rtlLayout = false;

  /**
   * Position last applied; onPostExecute re-applies only when the resolved position differs from
   * it or initLoad is set.
   */
  private int lastPosition = 0;
  /**
   * True until the first onPostExecute finishes, which picks the delayed first apply and the
   * fallback to lastPosition.
   */
  private boolean firstLoad = true;
  /**
   * 加载完成后是否强制重新应用选中项
   */
  private boolean initLoad = false;

  //图片数量
  private int imageSize;

  /**
   * Reads the initial selection and image count from the arguments. It picks theme colours from
   * the host's colour mode and flags RTL for Arabic.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    FragmentActivity activity = getActivity();
    if (activity instanceof EditorCallback) {
      this.activityCallback = (EditorCallback) activity;
    }
    Bundle arguments = getArguments();
    if (arguments != null) {
      firstLoad = true;
      // Bundle.getInt returns 0 when the key is absent, so a missing position starts at the first
      // item rather than -1.
      selectedPosition = arguments.getInt("layoutSelectPosition");
      boolean initLoad = arguments.getBoolean("layoutInitLoad");
      selectPath = arguments.getString("initSelectPath");
      // Arguments can only raise initLoad; it is cleared later in onPostExecute after a forced
      // apply.
      if (initLoad)
        this.initLoad = true;
      lastPosition = selectedPosition;

      //拼图图片参数个数转换为groupName
      imageSize = arguments.getInt("splicingImageSize");
      // For example, 4 images give the group "splicingCollage4", which the view model query and
      // the shop both use.
      groupName = "splicingCollage" + imageSize;
    }

    if (activityCallback != null) {
      theme = activityCallback.getColorMode();
    }

    if (theme == EditorCallback.ColorMode.WHITE) {
      getResources().getColor(R.color.editor_color_pool_white);
      panelColor = getResources().getColor(R.color.editor_colorBottomPanelWhite);
    } else {
      getResources().getColor(R.color.editor_color_pool_black);
    }


    String language = Locale.getDefault().getLanguage();
    // Only the "ar" language sets rtlLayout; onStyleSelected uses it to scroll one position back.
    if (language != null && language.trim().equals("ar")) {
      rtlLayout = true;
    }
  }

  /**
   * Slides the panel down by its own height from translation 0 and disables item clicks. It does
   * this only when the view exists and the panel is at rest. With notifyListener, the listener
   * hears setBusy(false) when the slide ends, or setBusy(true) right away when there is nothing to
   * slide.
   */
  public void expandPanel(int duration, final boolean notifyListener) {
    if (panelLayout != null && panelExpanded) {
      int top = panelLayout.getHeight();
      adapter.setClickable(false);
      // Cancelling the running animator keeps two animators from writing translationY at once.
      if (panelAnimator != null) {
        panelAnimator.cancel();
      }
      panelAnimator = ValueAnimator.ofFloat(0, 1.0f * top);
      panelAnimator.setDuration(duration);
      panelAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
          Float value = (Float) animation.getAnimatedValue();
          panelLayout.setTranslationY(value);
          overlayLayout.setTranslationY(value);
        }
      });
      panelAnimator.addListener(new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
          if (listener != null && notifyListener) {
            listener.setBusy(false);
          }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
      });
      panelAnimator.start();
      // The flag flips when the animation starts, so a toggle during the slide already reverses
      // it.
      panelExpanded = false;
      updateToggleState();
    } else {
      if (listener != null && notifyListener) {
        listener.setBusy(true);
      }
    }
  }

  /**
   * Slides the panel from its full height back to 0 over a fixed 500 ms and re-enables clicks. It
   * has no panelExpanded check and no end listener, so setBusy is never called here.
   */
  public void collapsePanel() {
    if (panelLayout != null) {
      int top = panelLayout.getHeight();
      adapter.setClickable(true);
      if (panelAnimator != null) {
        panelAnimator.cancel();
      }
      panelAnimator = ValueAnimator.ofFloat(1.0f * top, 0);
      panelAnimator.setDuration(500);
      panelAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
          Float value = (Float) animation.getAnimatedValue();
          panelLayout.setTranslationY(value);
          overlayLayout.setTranslationY(value);
        }
      });
      panelAnimator.start();
      panelExpanded = true;
      updateToggleState();
    }
  }

  public void togglePanel(int duration) {
    if (panelExpanded) {
      expandPanel(duration, false);
    } else {
      collapsePanel();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.editor_fragment_splicing, container, false);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Drops a pending delayed message 1, so onStyleSelected does not run on a destroyed view.
    if (handler != null) {
      handler.removeCallbacksAndMessages(null);
    }
  }

  @Override
  public void onViewCreated(View contentView, Bundle savedInstanceState) {
    super.onViewCreated(contentView, savedInstanceState);
    shopButton = contentView.findViewById(R.id.editor_iv_store);
    recyclerView = contentView.findViewById(R.id.editor_rv_splicing);
    shopButton.setOnClickListener(this);
    RelativeLayout content = contentView.findViewById(R.id.editor_rl_splicing_content);
    panelLayout = contentView.findViewById(R.id.editor_ll_splicing_panel);
    toggleButton = contentView.findViewById(R.id.editor_iv_panel_toggle);
    toggleButton.setOnClickListener(this);
    overlayLayout = contentView.findViewById(R.id.editor_rl_splicing_overlay);

    // Created before the observer is registered because onPostExecute may post to it on the first
    // load.
    handler = new MainHandler(this);

    LinearLayoutManager manager = new LinearLayoutManager(this.requireActivity(), RecyclerView.HORIZONTAL, false);
    recyclerView.setLayoutManager(manager);
    // Without an EditorCallback host, listener and dataSource stay null, so doInBackground builds
    // an empty list and nothing is forwarded.
    if (activityCallback != null) {
      listener = activityCallback.getFilterCallback();
      dataSource = listener.getFilterState();
    }
    adapter = new StyleAdapter(getActivity(), items);
    recyclerView.setAdapter(adapter);

    adapter.setOnStyleSelectedListener(this);

    downloadManager = DownloadDatabaseHolder.getInstance(getActivity()).getDao();

    DownloadViewModel viewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(getActivity().getApplication())
            .create(DownloadViewModel.class);

    // Bound to the view lifecycle, so emissions stop after onDestroyView. Each emission starts a
    // new load task.
    viewModel.getFreeType(groupName).observe(getViewLifecycleOwner(), new Observer<List<ToggleCounterItem>>() {
      @Override
      public void onChanged(List<ToggleCounterItem> toggleCounterItems) {
        if (toggleCounterItems != null && materials != null) {
          materials.clear();
          materials.addAll(toggleCounterItems);
          // Type 2 with a local path whose file is missing is reset to type 1, progress 0, state 0.
          // It is then flagged so the next load re-applies the selection.
          for (int i = 0; i < materials.size(); i++) {
            ToggleCounterItem item = materials.get(i);
            int step = item.getDownloadState();
            if (item.getType() == 2 && !TextUtils.isEmpty(item.getLocalPath())) {
              File targetFile = new File(item.getLocalPath());
              if (!targetFile.exists()) {
                materialsChanged = true;
                item.setType(1);
                item.setProgress(0);
                item.setDownloadState(0);
                materials.set(i, item);
              }
            }
          }

          // AsyncTask.execute runs tasks one after another on a serial executor, so overlapping
          // emissions finish in order.
          LoadMaterialsTask task = new LoadMaterialsTask();
          task.execute();
        }
      }
    });

    // Every non-default mode takes the light styling, using panelColor as set in onCreate.
    if (theme != EditorCallback.ColorMode.DEFAULT) {
      panelLayout.setBackgroundColor(panelColor);
      shopButton.setColorFilter(getResources().getColor(R.color.editor_bottom_setting_item_color_selected_white));
      toggleButton.setImageResource(R.mipmap.ic_bottom_item_close_white);
    } else {
      toggleButton.setImageResource(R.mipmap.ic_bottom_item_close);
    }
    toggleButton.setSelected(false);
  }

  @Override
  @SuppressLint("LongLogTag")
  public void onStyleSelected(int position, boolean force) {
    if (force) {
      lastPosition = selectedPosition;
    }
    selectedPosition = position;
    // Only positions below items.size() are applied; a null path or layout skips the callback but
    // still updates selectPath.
    if (listener != null && items != null && position < items.size()) {
      String path = items.get(position).getStyle().getLocalPath();
      selectPath = path;
      Layout2 layout = items.get(position).getLayout();
      if (path != null && layout != null) {
        listener.addFilterItem(layout, path, position, true);
      }

      // In Arabic, scrolls to the item before the selection; position 0 does not scroll.
      if (selectedPosition >= 1 && rtlLayout) {
        recyclerView.smoothScrollToPosition(selectedPosition - 1);
      }
    }

  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    getActivity();

    // Only results from the shop, started with request code 33 in onClick, are handled.
    if (resultCode != Activity.RESULT_OK || requestCode != 33) {
      return;
    }
    String splicingPath = data.getStringExtra("splicingPath");
    String path = data.getStringExtra("selectPath");
    initLoad = data.getBooleanExtra("splicingClick", false);//判断是从拼图商店中点击了每一个路径出来

    // splicingPath wins over selectPath. Example: splicingPath empty and selectPath "p" sets
    // useSelectPath, and the apply waits for the next load, because applySelection forwards only a
    // non-empty splicingPath.
    if (!TextUtils.isEmpty(splicingPath)) {
      selectPath = splicingPath;
    }
    if (TextUtils.isEmpty(splicingPath) && !TextUtils.isEmpty(path)) {
      useSelectPath = true;
      selectPath = path;
    }

    // Matches against the current items. A path for material not yet loaded gives -1, and
    // materialsChanged lets the next onPostExecute resolve it once the observer reloads.
    int selected = indexOfPath(selectPath);
    if (selected != selectedPosition) {
      selectedPosition = selected;
      materialsChanged = true;
      applySelection(splicingPath);
      if (selectedPosition != -1 && selectedPosition < items.size()) {
        recyclerView.smoothScrollToPosition(selectedPosition);
      }
    }
  }

  /**
   * Marks selectedPosition in the adapter and forwards its layout with splicingPath. The layout is
   * forwarded only when a listener exists, the position is valid and the path is non-empty.
   */
  public void applySelection(String splicingPath) {
    if (listener != null && selectedPosition != -1) {
      adapter.selectPosition(selectedPosition);
      if (items != null && selectedPosition < items.size()) {
        Layout2 configure = items.get(selectedPosition).getLayout();
        if (!TextUtils.isEmpty(splicingPath) && configure != null) {
          listener.addFilterItem(configure, splicingPath, selectedPosition, false);
        }
      }
    }
  }

  /**
   * Returns the first item whose style has this local path, or -1 for no match or an empty or null
   * path.
   */
  private int indexOfPath(String path) {
    for (int i = 0; i < items.size(); i++) {
      LayoutInfo gt = items.get(i);
      BaseItem item = gt.getStyle();
      if (!TextUtils.isEmpty(path) && path.equals(item.getLocalPath())) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Inner class, so it reads and writes the fragment's fields, on the main thread in onPreExecute
   * and onPostExecute.
   */
  class LoadMaterialsTask extends AsyncTask<String, String, String> {
    private List<ToggleCounterItem> source;
    private final List<LayoutInfo> loaded = new ArrayList<>();

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      // Snapshot taken on the main thread, so a later observer emission clearing materials cannot
      // change the background loop.
      source = materials != null ? new ArrayList<>(materials) : null;
    }

    @Override
    protected String doInBackground(String... params) {
      if (source != null) {
        // A separate list is filled on a background thread; the list handed to the adapter is
        // only replaced in onPostExecute, right before adapter.setItems.
        if (loaded.size() > 0) {
          loaded.clear();
        }
        for (int z = 0; z < source.size(); z++) {
          ToggleCounterItem item = source.get(z);
          // Only items of type 0 or 2 and a non-empty local path become list entries. The layout is
          // looked up by the material's index z, not by the list index, so items and materials
          // indexes can differ once an entry is skipped.
          if ((item.getType() == 0 || item.getType() == 2)
                  && !TextUtils.isEmpty(item.getLocalPath())) {
            if (dataSource != null) {
              Layout2 layout = dataSource.get(z);
              if (layout != null) {
                LayoutInfo info = new LayoutInfo();
                // Keeps the material index z so an entry can be traced back to its source record
                // after skips.
                info.setOrder(z);
                info.setName(layout.getIconUrl());
                info.setLayout(layout);
                info.setStyle(item);
                loaded.add(info);
              }
            }
          }
        }
      }
      return null;
    }

    @Override
    protected void onPostExecute(String result) {
      super.onPostExecute(result);
      items.clear();
      items.addAll(loaded);
      // Re-resolves the selection by path, since rebuilding the list can shift indexes.
      selectedPosition = indexOfPath(selectPath);
      if (materialsChanged || useSelectPath) {
        useSelectPath = false;
        materialsChanged = false;
        applySelection(selectPath);
      }
      // No match falls back to the first item, so selectedPosition is never -1 past this point.
      if (selectedPosition == -1) {
        selectedPosition = 0;
      }
      if (lastPosition < 0) {
        lastPosition = 0;
      }
      // A first load without a path uses the position from the arguments. Example:
      // layoutSelectPosition 3 and no initSelectPath select index 3 and take selectPath from
      // items[3].
      if (firstLoad && (TextUtils.isEmpty(selectPath))) {
        selectedPosition = lastPosition;
        if (selectedPosition < items.size() && items.get(selectedPosition) != null) {
          selectPath = items.get(selectedPosition).getStyle().getLocalPath();
        }
      }
      adapter.setItems(items, selectedPosition);
      if (selectedPosition < items.size()) {
        recyclerView.smoothScrollToPosition(selectedPosition);
      }
      // On a first load, lastPosition usually equals the resolved position, so only initLoad
      // forces an apply. Example: position 2 from the arguments, matched at index 2, with initLoad
      // false applies nothing.
      if (selectedPosition != lastPosition || initLoad) {
        initLoad = false;

        lastPosition = selectedPosition;
        // The first apply is delayed by 1000 ms through message 1; later loads apply at once.
        if (firstLoad && handler != null) {
          handler.sendEmptyMessageDelayed(1, 1000);//延时初次加载一下，
        } else {
          onStyleSelected(selectedPosition, false);
        }
      }
      firstLoad = false;
    }
  }

  @Override
  public void onClick(View v) {
    // The shop receives the current position, group and path, and its result returns through
    // onActivityResult. The toggle button calls listener.dismiss rather than togglePanel.
    int id = v.getId();
    if (id == R.id.editor_iv_store) {
      FragmentActivity activity = getActivity();
      if (activity != null) {
        Intent intent = new Intent(activity, SplicingShopActivity.class);
        intent.putExtra("selectPosition", selectedPosition);
        intent.putExtra("groupName", groupName);
        intent.putExtra("selectPath", selectPath);
        startActivityForResult(intent, 33);
        activity.overridePendingTransition(R.anim.editor_activity_enter, R.anim.editor_activity_exit);
      }
    } else if (id == R.id.editor_iv_panel_toggle) {
      if (listener != null) {
        listener.dismiss();
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    //已下载素材的本地文件丢失时，更新下载记录并重置选中位置
    if (materials != null && selectedPosition < materials.size() && !materialsChanged && selectedPosition > 0) {
      boolean changed = false;
      for (int i = 0; i < materials.size(); i++) {
        ToggleCounterItem item = materials.get(i);
        String path = item.getLocalPath();
        if (!TextUtils.isEmpty(path) && item.getType() == 2) {
          File targetFile = new File(path);
          if (!targetFile.exists()) {
            changed = true;
            new Thread(new Runnable() {
              @Override
              public void run() {
                if (downloadManager != null) {
                  downloadManager.insertSection(item);
                }
              }
            }).start();
          }
        }
      }
      if (changed) {
        int position = 0;
        selectedPosition = position;
        if (adapter != null) {
          adapter.setSelectedPosition(position);
        }
      }
    }

  }

  /**
   * 更新收起按钮的选中状态
   */
  private void updateToggleState() {
    // Selected while the panel is slid away.
    toggleButton.setSelected(!panelExpanded);
  }

  /**
   * Static with a weak reference, so a queued message does not keep the fragment alive. It runs on
   * the main looper, where the fragment's views may be touched.
   */
  private static class MainHandler extends Handler {

    private final WeakReference<SplicingFragment> ref;

    public MainHandler(SplicingFragment fragment) {
      super(Looper.getMainLooper());
      ref = new WeakReference<>(fragment);
    }

    @Override
    public void handleMessage(Message msg) {
      SplicingFragment fragment = ref.get();
      if (fragment != null) {
        switch (msg.what) {
          case 1: {
            // Reads selectedPosition when the message is delivered, not when it was posted, so
            // changes within the 1000 ms delay are picked up.
            fragment.onStyleSelected(fragment.selectedPosition, false);
          }
          break;
        }
      }
    }
  }
}
