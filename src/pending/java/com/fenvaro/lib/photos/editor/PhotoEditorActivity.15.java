package com.fenvaro.lib.photos.editor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.fenvaro.lib.photos.editor.adapter.ItemAdapter;
import com.fenvaro.lib.photos.editor.background.Background;
import com.fenvaro.lib.photos.editor.background.BackgroundImageTask;
import com.fenvaro.lib.photos.editor.background.BackgroundLoader;
import com.fenvaro.lib.photos.editor.background.BackgroundSelectListener;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorListener;
import com.fenvaro.lib.photos.editor.layer.BackgroundLayer;
import com.fenvaro.lib.photos.editor.layer.BackgroundLayer2;
import com.fenvaro.lib.photos.editor.layer.BackgroundLayer3;
import com.fenvaro.lib.photos.editor.layer.BrushNewLayer;
import com.fenvaro.lib.photos.editor.layer.CollageLayer;
import com.fenvaro.lib.photos.editor.layer.CutoutLayer;
import com.fenvaro.lib.photos.editor.layer.FreeLayer;
import com.fenvaro.lib.photos.editor.layer.PosterLayer;
import com.fenvaro.lib.photos.editor.layer.SingleImageView;
import com.fenvaro.lib.photos.editor.layer.SplicingCoverLayer;
import com.fenvaro.lib.photos.editor.layer.SplicingLayer;
import com.fenvaro.lib.photos.editor.crop.CutoutElement;
import com.fenvaro.lib.photos.editor.layer.element.LayerElement;
import com.fenvaro.lib.photos.editor.crop.OverlayElement;
import com.fenvaro.lib.photos.editor.crop.PhotoElement;
import com.fenvaro.lib.photos.editor.crop.SizePicker;
import com.fenvaro.lib.photos.editor.layout.ActionListener;
import com.fenvaro.lib.photos.editor.layout.BlurCallback;
import com.fenvaro.lib.photos.editor.layout.BlurControl;
import com.fenvaro.lib.photos.editor.layout.BlurStyleCallback;
import com.fenvaro.lib.photos.editor.layout.CropCallback;
import com.fenvaro.lib.photos.editor.layout.CutoutCallback;
import com.fenvaro.lib.photos.editor.layout.EditorCallback;
import com.fenvaro.lib.photos.editor.layout.EditorListener;
import com.fenvaro.lib.photos.editor.layout.ImageListProvider;
import com.fenvaro.lib.photos.editor.layout.LayerCallback;
import com.fenvaro.lib.photos.editor.layout.LayerItemCallback;
import com.fenvaro.lib.photos.editor.layout.MaskCallback;
import com.fenvaro.lib.photos.editor.layout.ModeCallback;
import com.fenvaro.lib.photos.editor.layout.ProcListener;
import com.fenvaro.lib.photos.editor.layout.RotateControl;
import com.fenvaro.lib.photos.editor.layout.ScaleControl;
import com.fenvaro.lib.photos.editor.layout.SizeCallback;
import com.fenvaro.lib.photos.editor.layout.StickerCallback;
import com.fenvaro.lib.photos.editor.layout.TextStyleCallback;
import com.fenvaro.lib.photos.editor.layout.WhiteBalanceCallback;
import com.fenvaro.lib.photos.editor.model.ItemModel;
import com.fenvaro.lib.photos.editor.panel.BackgroundFragment;
import com.fenvaro.lib.photos.editor.panel.CategoryMainFragment;
import com.fenvaro.lib.photos.editor.panel.CollageLayoutFragment;
import com.fenvaro.lib.photos.editor.panel.CutoutEditorFragment;
import com.fenvaro.lib.photos.editor.panel.EffectFragment;
import com.fenvaro.lib.photos.editor.panel.ElementEditFragment;
import com.fenvaro.lib.photos.editor.panel.LayoutListFragment;
import com.fenvaro.lib.photos.editor.panel.PosterPanelFragment;
import com.fenvaro.lib.photos.editor.panel.RatioFragment;
import com.fenvaro.lib.photos.editor.widget.CropControllerView;
import com.fenvaro.lib.photos.editor.widget.CurveView;
import com.fenvaro.lib.photos.editor.widget.EditorGestureFrameLayout;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import com.fenvaro.lib.photos.editor.widget.ShapeView;
import com.fenvaro.photos.imageprocs.AspectRatio;
import com.fenvaro.photos.imageprocs.FilterTask;
import com.fenvaro.photos.imageprocs.ImageSaver;
import com.fenvaro.photos.imageprocs.LayerStack;
import com.fenvaro.photos.imageprocs.ParallelTaskGroup;
import com.fenvaro.photos.imageprocs.ProcessType;
import com.fenvaro.photos.imageprocs.ProcessingService;
import com.fenvaro.photos.imageprocs.history.EditManager;
import com.fenvaro.photos.imageprocs.history.EditStack;
import com.fenvaro.photos.imageprocs.history.EditState;
import com.fenvaro.photos.imageprocs.pipeline.ProgressListener;
import com.fenvaro.photos.imageprocs.pipeline.Request;
import com.fenvaro.photos.imageprocs.utils.DeviceUtils;
import app.shop.callback.ShopCallbackHolder;
import app.shop.callback.ShopCallbackListener;
import app.shop.callback.ShopCallbackUtil;
import java.util.ArrayList;
import java.util.List;

public class PhotoEditorActivity extends AppCompatActivity implements EditorCallback,
        BackgroundLoader.BackgroundLoadListener, BackgroundSelectListener, View.OnClickListener,
        View.OnLayoutChangeListener, LayerCallback, ProcListener, BlurCallback,
        BrushNewLayer.BrushNewLayerCallback, IndicatorListener {
    private String imagePath;
    private AppCompatImageView headerImageView;
    private FragmentManager fragmentManager;
    private PhotoElement photoElement;
    EditorView editorView;
    private float scaleFactor;
    private ProgressBar progressBar;
    private ShapeView shapeView;
    private ItemAdapter<ItemModel> itemAdapter;
    private FrameLayout fragmentContainer;
    EditorGestureFrameLayout gestureLayout;
    private FreeLayer collageController;
    private CropperBase editorConfig;
    private BackgroundLayer2 freeLayoutController;
    private EditorController editorController;
    private OverlayElement overlayElement;
    private LayerStack imageProcessor;
    private EditorDelegate editorDelegate;
    private PosterLayer editorTool;
    private SplicingCoverLayer splicingCoverLayer;
    ImageButton redoButton;
    private SplicingLayer brushTool;
    ImageButton redoButton2;
    private BackgroundLayer3 collagePanel;
    private AppCompatImageView compareView;
    private CollageLayer adjustPanel;
    private BlurStyleCallback filterPanel2;
    private CurveView curveView;
    private SingleImageView adjustController;
    private CropControllerView cropControllerView;
    private ProcessingService processingService;
    private CutoutLayer activeEditTool;
    private EditorListener editorListener;
    private Handler handler;
    private AppCompatTextView titleText;
    private AppCompatImageView iconImageView;
    private AppCompatTextView subtitleText;
    private LinearLayout bottomBar;
    private LinearLayout bottomContainer2;
    EditorScrollView scrollView;
    private ElementEditFragment activeFragment;
    private LayoutListFragment layoutListFragment;
    private InputMethodManager inputMethodManager;
    private LayerElement activeItem;
    private RatioFragment ratioFragment;
    private boolean keyboardVisible;
    private boolean keyboardPending;
    private EffectFragment effectFragment;
    private CollageLayoutFragment pendingFragment;
    private FrameLayout topContainer2;
    BackgroundFragment backgroundFragment;
    private CutoutEditorFragment cutoutFragment;
    FrameLayout flipContainer;
    FrameLayout bottomContainer4;
    private FrameLayout bottomContainer;
    private PosterPanelFragment dataHelper;
    SizePicker selectedPicker;
    private CategoryMainFragment categoryFragment;
    private Fragment lastFragment;
    private BackgroundLayer blurController;
    private ArrayList<Uri> imageUris;
    private String outputPath;
    private int currentIndex;
    private SharedPreferences preferences;
    private Fragment topFragment = null;
    LayoutType editMode = LayoutType.None;
    private EditorCallback.ColorMode displayMode = EditorCallback.ColorMode.DEFAULT;
    private boolean editStarted = false;
    private boolean layersReady = false;
    private boolean panelOpen = false;
    private long lastSaveTime = -1L;
    private boolean isLoading = false;
    private boolean compareHidden = false;
    private int progressMax = 100;
    private boolean compareWasVisible = false;
    private boolean shapeVisible = false;
    private int bottomBarHeight = 0;
    boolean editingLocked = false;
    private int pageIndex = 0;
    private int currentSelection = 0;
    private boolean shouldRefresh = true;
    private boolean skipNextUpdate = false;
    private boolean hasEdited = false;
    private boolean collageChanged = false;
    private boolean isAwaitingCrop = false;
    private boolean compareWasVisible2 = false;
    boolean elementChanged = false;
    private boolean isBusy = false;
    private int barColorInt = -1;
    private int deviceLevel = 3;
    private int maxEditorSize = 1080;
    private boolean saveInPlace = true;
    private boolean canOperate = true;
    private boolean compareEnabled = true;

    private void dismissPanelsOnOutsideTouch(MotionEvent ev) {
        if (topContainer2 != null && editorView != null) {
            float y = ev.getRawY();
            int top2 = topContainer2.getHeight();
            int bottomHeight = getWindow().getDecorView().getHeight();
            // Touches above the editor, or between the editor and the bottom bar, close the open panels
            boolean outside = false;
            // A touch counts as outside when it falls between the editor's bottom (offset by the
            // top container height) and the top of the bottom container, or above the editor's
            // top; raw Y is screen-based, hence the offset.
            int _startEdgeInset = editorView.getBottom() + top2;
            int _endEdgeInset = bottomHeight - bottomContainer4.getHeight();
            if (y > _startEdgeInset && y < _endEdgeInset) {
                outside = true;
            } else if (y < editorView.getTop() + top2) {
                outside = true;
            }

            if (outside) {
                // Poster mode keeps its own pending panel and selection, so it is restored and
                // cleared separately from the collage path.
                if (editMode == LayoutType.Poster) {
                    if (dataHelper != null) {
                        attachFragment(dataHelper);
                        dataHelper = null;
                    }

                    if (editorTool != null) {
                        editorTool.clearSelection();
                    }
                } else {
                    if (pendingFragment != null) {
                        attachFragment(pendingFragment);
                        pendingFragment = null;
                    }

                    if (adjustPanel != null) {
                        adjustPanel.clearSelection();
                    }
                    setTextEditorsState(false);
                    // The edit panel is only dropped while an element edit is in progress;
                    // clearing the active item here means the next pick of the same picker reopens
                    // the panel.
                    if (activeFragment != null && isAwaitingCrop) {
                        attachFragment(activeFragment);
                        activeFragment = null;
                        isAwaitingCrop = false;
                        activeItem = null;
                        // Scrolling is switched back on for Splicing mode once no element is being
                        // edited.
                        if (editMode == LayoutType.Splicing) {
                            scrollView.setCanScroll(true);
                        }
                    }
                }
            }

        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While saveInPlace is false every touch is swallowed and never reaches the views.
        if (!this.saveInPlace) {
            return true;
        } else if (ev.getActionMasked() == 1) {
            this.lastSaveTime = System.currentTimeMillis();
            // After a lift, a loading state is ended by posting message 3 a second later; any
            // earlier message 3 is removed first so only one is pending. Flag 128 keeps the screen
            // on.
            if (isLoading && this.handler != null) {
                this.getWindow().addFlags(128);
                this.handler.removeMessages(3);
                this.handler.sendEmptyMessageDelayed(3, 1000L);
                isLoading = false;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * With a fragment showing, both redo buttons are hidden; with none, the no-argument overload
     * decides their state.
     */
    private void updateNavButtons(Fragment fragment) {
        if (fragment != null) {
            redoButton2.setVisibility(View.GONE);
            redoButton.setVisibility(View.GONE);
        } else {
            updateNavButtons();
        }

    }

    /**
     * compareHidden records that this method hid the compare view, so the view can be shown again
     * later.
     */
    private void hideCompareView() {
        if ((adjustPanel != null)
                && compareView != null
                && (compareView.getVisibility() == View.VISIBLE)) {
            compareHidden = true;
            compareView.setVisibility(View.GONE);
        }
    }

    /**
     * The SDK checks keep each flag to API levels that define it; the light-bar flags are only
     * used on Lollipop and above.
     */
    @SuppressLint("NewApi")
    private void applyImmersiveFlags() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        View decorView = getWindow().getDecorView();

        int uiOptions = decorView.getSystemUiVisibility();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }
        decorView.setSystemUiVisibility(uiOptions);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (displayMode == EditorCallback.ColorMode.DEFAULT) {
                window.setNavigationBarColor(ContextCompat.getColor(this, ColorRes.editorBarColor));
                window.setStatusBarColor(ContextCompat.getColor(this, ColorRes.editorBarColor));
            } else {
                // This replaces the whole system UI visibility set just above, so LAYOUT_STABLE is
                // lost in the non-default colour mode.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                        View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                window.setNavigationBarColor(barColorInt);
                window.setStatusBarColor(barColorInt);
            }
        }
    }

    /**
     * The service binding is asynchronous, so processingService can still be null after this
     * returns; callers below check it before use.
     */
    private void initEditor() {
        bindService(new Intent(this, ProcessingService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        progressBar.setVisibility(View.VISIBLE);
        // currentIndex holds a pixel dimension for the top offset, not an index.
        currentIndex = getResources().getDimensionPixelSize(DimensRes.editorTopOffset);
        bottomBarHeight = getResources().getDimensionPixelSize(DimensRes.editorBottomHeight);
        this.handler = new ActivityHandler(this);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this);
        this.deviceLevel = DeviceUtils.getDeviceLevel(this);
        this.computeRecommendedSize();
        Log.e("PhotoEditorActivity", "deviceLevel =" + this.deviceLevel);
        (new LoadSettingsTask()).execute();
    }

    @Override
    public EditStack getEditStack(Uri uri) {
        ProcessingService service = processingService;
        if (service != null) {
            return service.getEditManager().getStack(uri);
        }
        return null;
    }

    @Override
    public ActionListener getActionListener() {
        return optionCallback;
    }

    @Override
    public void setPageIndex(int pageIndex) {
        BackgroundLayer layer = blurController;
        if (layer != null) {
            String uri = layer.getUriString();
            layer.setShowColor(false);
            layer.setBlurRadius(pageIndex);
            layer.setCustomImage(true);
            BackgroundImageTask task;
            // With no stored background URI, the first input image is used, so imageUris must hold
            // at least one entry.
            if (TextUtils.isEmpty(uri)) {
                task = layer.createFromUri(imageUris.get(0));
            } else {
                task = layer.createFromPath(uri);
            }

            // A null task means the layer had nothing to load, and nothing is queued.
            if (task != null) {
                addGesture(task);
            }
        }
    }

    @Override
    public void onBackgroundSelected(Background category) {
        CropperBase config = editorConfig;
        if (config != null) {
            BackgroundImageTask task;
            BackgroundLayer layer = blurController;
            if (layer != null) {
                layer.setShowColor(false);
                task = layer.createFromItem(category);
            } else {
                blurController = new BackgroundLayer(this, config);
                blurController.setShowColor(false);
                task = blurController.createFromItem(category);
                if (imageProcessor.addLayer(blurController)) {
                    imageProcessor.updateVisibility(1);
                }
            }
            if (task != null) {
                addGesture(task);
            }
        }

    }

    @Override
    public void onToggle(boolean enabled) {
    }

    @Override
    public void reset() {
        ShopCallbackHolder holder2 = ShopCallbackUtil.createCallbackHolder();
        if (holder2 != null) {
            ShopCallbackListener callback = holder2.getCallback();
            if (callback != null) {
                // Opens a shop screen through the shop callback; nothing happens when no holder or
                // callback is registered.
                callback.showFragment(this, null, 5, 1);
            }
        }
    }

    @Override
    public WhiteBalanceCallback getWhiteBalance() {
        return adjustController;
    }

    @Override
    public TextStyleCallback getTextStyle() {
        return toolListener2;
    }

    @Override
    public SizeCallback getSizeCallback() {
        return adjustPanel;
    }

    @Override
    public ModeCallback getModeCallback() {
        return opacityCallback;
    }

    @Override
    public void onPickerSelected(SizePicker picker) {
        if (picker != null) {
            if (picker == activeItem && !isAwaitingCrop && !editingLocked) {
                CategoryMainFragment fragment = categoryFragment;
                if (fragment != null) {
                    fragment.hidePanel(200, true);
                }
                selectedPicker = picker;
                elementChanged = true;
                clearActiveFragment(true);
                ElementEditFragment editFragment = new ElementEditFragment();
                activeFragment = editFragment;
                isAwaitingCrop = true;
                topFragment = editFragment;
                showPanelFragment(editFragment);
                // setContent runs after showPanelFragment, so the panel is attached before it gets
                // content.
                activeFragment.setContent(picker.getContent());
            } else {
                clearActiveFragment(false);
                ElementEditFragment editFragment = activeFragment;
                if (editFragment != null) {
                    topFragment = editFragment;
                    editFragment.setContent(picker.getContent());
                }
            }
        }
        // activeItem is updated even for a null picker, which clears the selection.
        activeItem = picker;
    }

    @Override
    public void setLayers(List<EditState> layers) {
        if (layers != null && layers.size() > 0) {
            if (curveView != null) {
                curveView.reset();
            }

            EditState[] array = new EditState[layers.size()];
            layers.toArray(array);
            // processingService is not null-checked here, unlike addLayers, so this must only run
            // after the service is bound.
            processingService.setEditStates(array);
            redoButton.setEnabled(true);
            // The second redo button is disabled on every page except page 0.
            if (pageIndex != 0) {
                redoButton2.setEnabled(false);
            }
            if (compareEnabled) {
                hasEdited = true;
                compareView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public RotateControl getRotateControl() {
        return straightenListener;
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public MaskCallback getMaskCallback() {
        return maskCallback;
    }

    @Override
    public void setLocked(boolean locked) {
        if (editorView != null) {
            editorView.setWBalanceMode(locked);
        }
        if (locked && gestureLayout.isGestureActive()) {
            gestureLayout.cancelGesture();
            gestureLayout.setCanOperate(false);
        }

        if (locked && compareView.getVisibility() == View.VISIBLE) {
            compareView.setVisibility(View.GONE);
            compareWasVisible = true;
        } else if (compareWasVisible) {
            compareView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public ImageListProvider getImageList() {
        if (editMode == LayoutType.Single) {
            return adjustController;
        } else if (editMode == LayoutType.Collage) {
            return adjustPanel;
        } else if (editMode == LayoutType.Free) {
            return collageController;
        } else if (editMode == LayoutType.Poster) {
            return editorTool;
        } else if (editMode == LayoutType.Splicing) {
            return brushTool;
        }
        return null;
    }

    @Override
    public void addGesture(Request task) {
        if (processingService != null) {
            processingService.setMaxSize(maxEditorSize);
            processingService.process(task);
        }
        // The compare view is restored only after the first request, when no skip was asked for
        // and it had been visible before.
        if (!shouldRefresh && compareView != null) {
            if (!skipNextUpdate && compareWasVisible2) {
                compareView.setVisibility(View.VISIBLE);
            }
        }

        // Both flags are one-shot and reset on every call.
        shouldRefresh = false;
        skipNextUpdate = false;
    }

    @Override
    public void onElementAdded(SizePicker picker) {
        elementChanged = true;
        openCurveEditor(picker);
    }

    @Override
    public void setSize(int width, int height) {
        if (editorConfig != null) {
            BackgroundLayer layer = blurController;
            if (layer != null) {
                layer.setShowColor(true);
                layer.setEdited(false);
                layer.setColor(width);
                layer.setOpacity(height);
            } else {
                initWatermarkTask();
            }
        }
    }

    @Override
    public void onProcFinished(int state, AspectRatio ratio) {
        currentSelection = state;
        if (editorView != null) {
            AspectRatio aspectRatio = editorView.getRatio();
            // A missing ratio defaults to 1:1 so the output size can still be computed.
            if (aspectRatio == null) {
                aspectRatio = AspectRatio.OneToOne;
            }

            Pair<Integer, Integer> dimen
                    = ImageSaver.MaxSize.P1920.convert(aspectRatio);
            if (blurController != null) {
                float scaleX = (1.0f * dimen.first) / editorView.getEditorWidth();
                float scaleY = (1.0f * dimen.second) / editorView.getEditorHeight();
                float scale = Math.max(scaleX, scaleY);
                blurController.setScale(scale);
            }
        }
    }

    public void initTextPanel() {
        // The text panel background layer is made only once, white by default, and linked to the
        // first image.
        CropperBase config = editorConfig;
        if (config != null) {
            if (imageProcessor != null && freeLayoutController == null) {
                freeLayoutController = new BackgroundLayer2(this, config);
                if (freeLayoutController != null) {
                    freeLayoutController.setShowColor(true);
                    freeLayoutController.setColor(Color.WHITE);
                    // get(0) assumes a non-empty list; an empty list throws here.
                    if (imageUris != null && imageUris.get(0) != null) {
                        freeLayoutController.setFilePath(imageUris.get(0).toString());
                    }
                    if (imageProcessor.addLayer(freeLayoutController)) {
                        imageProcessor.updateVisibility(1);
                    }
                }
            }
        }
    }

    public void initCollagePanel() {
        // The collage background layer is made only once and is told how many images are being
        // composed.
        CropperBase config = editorConfig;
        if (config != null) {
            if (imageProcessor != null && collagePanel == null) {
                collagePanel = new BackgroundLayer3(this, config);
                if (collagePanel != null) {
                    collagePanel.setShowColor(true);
                    collagePanel.setColor(Color.WHITE);
                    if (imageUris != null) {
                        collagePanel.setImageSize(imageUris.size());
                    }
                    if (imageProcessor.addLayer(collagePanel)) {
                        imageProcessor.updateVisibility(1);
                    }
                }
            }
        }
    }

    @Override
    public void onElementEdited(SizePicker picker) {
        elementChanged = true;
        openCurveEditor(picker);
    }

    @Override
    public StickerCallback getStickerCallback() {
        return textCallback;
    }

    @Override
    public void setFilters(List<FilterTask> tasks) {
        if (tasks != null && tasks.size() > 0) {
            if (tasks.size() > 1) {
                ParallelTaskGroup group = new ParallelTaskGroup<>(ProcessType.Preview);
                group.setListener(new ProgressListener() {
                    @Override
                    public void onProgress(Request task, int percentage) {
                    }
                });
                group.addTasks(tasks);
                processingService.process(group);
            } else {
                processingService.process(tasks.get(0));
            }

            if (compareView != null) {
                compareView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onBlurStart() {
        final EditorView view = editorView;
        if (view != null) {
            view.setWBalanceMode(false);
        }
        final SingleImageView filter = adjustController;
        if (filter != null) {
            filter.endOperation(true);
        }
        if (canOperate) {
            if (blurController != null) {
                blurController.setTransparent(true);
            }
        }
        CutoutEditorFragment fragment = cutoutFragment;
        if (fragment != null) {
            fragment.restoreTabState();
            editorView.updateLayerType(false);
            if (activeEditTool != null && imageProcessor != null) {
                // State 8 is passed as given to the cutout tool.
                activeEditTool.setState(8);
                CutoutElement cutoutElement = activeEditTool.getSelected();
                if (cutoutElement != null) {
                    cutoutElement.setShowBackground(false);
                    cutoutElement.setBitmapMode(false);
                    cutoutElement.setTouchEnabled(true);
                }
            }
        }
        setTextLayersVisible(true);
        compareView.setVisibility(View.GONE);
    }

    @Override
    public void onBlurEnd() {
        if (gestureLayout.isGestureActive()) {
            CutoutEditorFragment fragment = cutoutFragment;
            if (fragment != null && fragment.getEditMode() == 1) {
                gestureLayout.cancelGesture();
                gestureLayout.setCanOperate(false);
            }
        }
    }

    @Override
    public void setBlurRadius(int px) {
        BlurStyleCallback callback = filterPanel2;
        if (callback != null) {
            callback.onBlurStyleChange(px);
        }
    }

    @Override
    public CropCallback getCropCallback() {
        return cropControllerView;
    }

    @Override
    public CutoutCallback getCutoutCallback() {
        return editListener;
    }

    @Override
    public EditorCallback.ColorMode getTouchListener() {
        return displayMode;
    }

    @Override
    public void onPanelClosed() {
    }

    @Override
    public ScaleControl getScaleControl() {
        return stepCallback;
    }

    @Override
    public void addLayers(List<EditState> edits) {
        // Edits are skipped until the service is bound. hasEdited becomes true once any image's
        // stack holds more than one state, and it is never cleared here, so the compare view stays
        // shown once it has been shown.
        if (edits != null && edits.size() > 0 && processingService != null) {
            if (curveView != null) {
                curveView.reset();
            }

            EditState[] array = new EditState[edits.size()];
            edits.toArray(array);
            processingService.addEditStates(array);
            EditManager imageEditor = processingService.getEditManager();
            if (imageEditor != null) {
                // imageUris must be non-null here, or this loop throws.
                for (Uri uri : imageUris) {
                    EditStack stack = imageEditor.getStack(uri);
                    if (stack != null) {
                        if (stack.size() > 1) {
                            hasEdited = true;
                            break;
                        }
                    }
                }
            }
            compareView.setVisibility(hasEdited ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public LayerItemCallback getLayerItem() {
        return filterCallback;
    }

    @Override
    public BlurControl getBlurControl() {
        return blurCallback;
    }

    @Override
    public void resetBusyState() {
        this.isBusy = false;
    }

}
