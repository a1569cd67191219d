package com.fenvaro.lib.photos.editor;

import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import com.fenvaro.lib.photos.editor.background.BackgroundLoader;
import com.fenvaro.lib.photos.editor.background.BackgroundSelectListener;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorListener;
import com.fenvaro.lib.photos.editor.layer.BrushNewLayer;
import com.fenvaro.lib.photos.editor.layer.CollageLayer;
import com.fenvaro.lib.photos.editor.layer.FreeEffectSplicingLayer;
import com.fenvaro.lib.photos.editor.layer.PosterLayer;
import com.fenvaro.lib.photos.editor.layer.PosterLayer2;
import com.fenvaro.lib.photos.editor.layer.PosterTextLayer;
import com.fenvaro.lib.photos.editor.layer.SplicingCoverLayer;
import com.fenvaro.lib.photos.editor.layer.SplicingLayer;
import com.fenvaro.lib.photos.editor.layer.TextLayer;
import com.fenvaro.lib.photos.editor.crop.OverlayElement;
import com.fenvaro.lib.photos.editor.crop.SizePicker;
import com.fenvaro.lib.photos.editor.layer.crop.TextElement;
import com.fenvaro.lib.photos.editor.layout.BlurCallback;
import com.fenvaro.lib.photos.editor.layout.EditorCallback;
import com.fenvaro.lib.photos.editor.layout.ImageListProvider;
import com.fenvaro.lib.photos.editor.layout.LayerCallback;
import com.fenvaro.lib.photos.editor.layout.ProcListener;
import com.fenvaro.lib.photos.editor.layout.UriCallback;
import com.fenvaro.lib.photos.editor.model.TextStyle;
import com.fenvaro.lib.photos.editor.panel.BorderSettingsFragment;
import com.fenvaro.lib.photos.editor.panel.CategoryMainFragment;
import com.fenvaro.lib.photos.editor.panel.CollageLayoutFragment;
import com.fenvaro.lib.photos.editor.panel.ColorPanel;
import com.fenvaro.lib.photos.editor.panel.CropFilterFragment;
import com.fenvaro.lib.photos.editor.panel.EffectFragment;
import com.fenvaro.lib.photos.editor.panel.ImageDetailPopup;
import com.fenvaro.lib.photos.editor.panel.ModeSelectDialog;
import com.fenvaro.lib.photos.editor.panel.PosterToolFragment;
import com.fenvaro.lib.photos.editor.panel.RatioFragment;
import com.fenvaro.lib.photos.editor.panel.TextEditorFragment;
import com.fenvaro.lib.photos.editor.panel.ToolListFragment;
import com.fenvaro.lib.photos.editor.panel.ToolListFragment2;
import com.fenvaro.lib.photos.editor.text.BrushListener;
import com.fenvaro.lib.photos.editor.widget.CurveView;
import com.fenvaro.lib.photos.editor.widget.EditorGestureFrameLayout;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import com.fenvaro.lib.photos.editor.widget.ShapeView;
import com.fenvaro.photos.imageprocs.ImageLayer;
import com.fenvaro.photos.imageprocs.LayerStack;
import com.fenvaro.photos.imageprocs.ProcessingService;
import com.fenvaro.photos.imageprocs.history.EditManager;
import com.fenvaro.photos.imageprocs.history.EditStack;
import com.google.android.gms.ads.AdView;
import com.fenvaro.lib.photos.editor.crop.PhotoElement;
import java.util.ArrayList;
import java.util.List;

/**
 * Editor screen that routes clicks, touches, lifecycle events and layout changes to whichever
 * layout mode is active (Single, Collage, Poster or Splicing), kept in editMode.
 */
public class PhotoEditorActivity extends AppCompatActivity implements EditorCallback,
        BackgroundLoader.BackgroundLoadListener, BackgroundSelectListener, View.OnClickListener,
        View.OnLayoutChangeListener, LayerCallback, ProcListener, BlurCallback,
        BrushNewLayer.BrushNewLayerCallback, IndicatorListener {
    private String albumTag;
    private String cachedTitle;
    private AppCompatImageView backButton;
    private FragmentManager fragmentManager;
    EditorView editorView;
    private RecyclerView recyclerView;
    private ShapeView shapeView;
    private FrameLayout topContainer;
    EditorGestureFrameLayout gestureLayout;
    private FreeEffectSplicingLayer collageController;
    private CropperBase editorConfig;
    private LayerEditor imageLoader;
    private SizePicker filterPanel;
    private LayerStack imageProcessor;
    private PosterTextLayer textEditTask;
    private PosterLayer editorTool;
    private ImageButton undoButton;
    private SplicingCoverLayer framePanel;
    private PhotoElement cropResultHolder;
    ImageButton redoButton;
    private SplicingLayer brushTool;
    ImageButton redoButton2;
    private AppCompatImageView indicatorIcon;
    private BrushListener filterState;
    private CollageLayer adjustPanel;
    private CurveView curveView;
    private PosterLayer2 adjustController;
    private ProcessingService processingService;
    private UriCallback posterFragment;
    private ImageDetailPopup popupWindow;
    private Handler handler;
    private EditText textInput;
    private LinearLayout bottomContainer2;
    private ConstraintLayout bottomBar2;
    EditorScrollView scrollView;
    private ColorPanel activeFragment;
    private CategoryMainFragment adjustBar;
    private InputMethodManager inputMethodManager;
    private OverlayElement activeItem;
    private RatioFragment toolFragment;
    private BorderSettingsFragment borderFragment;
    private CollageLayoutFragment adjustFragment;
    private CropFilterFragment brushFragment;
    private EffectFragment pendingFragment;
    private FrameLayout fragmentContainer;
    TextEditorFragment currentEditFragment;
    private FrameLayout bottomContainer3;
    private AdView adView;
    FrameLayout bottomContainer;
    private ToolListFragment blurFragment;
    FrameLayout flipContainer;
    private FrameLayout bottomContainer4;
    private PosterToolFragment dataHelper;
    private FrameLayout bottomContainer5;
    private int pageIndex2;
    private ToolListFragment2 blurFragment2;
    private Fragment currentFragment;
    private String editorStyle;
    private ArrayList<Uri> imageUris;
    private String outputPath;
    private int currentIndex;
    private String sourcePath;
    private String exportDirectory;
    private SharedPreferences preferences;
    private String cacheKeyC;
    private boolean hasChanged = false;
    private Fragment activeFragment2 = null;
    EditorCallback.LayoutType editMode = EditorCallback.LayoutType.None;
    private EditorCallback.ColorMode displayMode = EditorCallback.ColorMode.DEFAULT;
    private String defaultName = "photoEditor";
    private int selectedIndex = -1;
    private boolean isBusy2 = false;
    private long lastSaveTime = -1L;
    private boolean animationDone = false;
    private boolean finishing = false;
    private int saveImageSize = 1920;
    private String outputFormat = "JPEG";
    private boolean isCropping = false;
    private float baseScale = 0.0F;
    private boolean touchConsumed = false;
    private int pageIndex = 0;
    private boolean hasEdited = false;
    private boolean isCropApplied = false;
    private boolean isAwaitingCrop = false;
    private boolean hasPendingRender = false;
    private boolean isExitPending = false;
    boolean panelEditPending = false;
    private int screenTimeoutOffset = 0;
    private boolean screenTimeoutDisabled = false;
    private boolean isSaving = false;
    private boolean isCompareHeld = false;
    /**
     * Field initializers run before onCreate, so this listener exists as soon as the activity is
     * constructed; onDestroy sets it to null.
     */
    private ProcessCallback cropListener = new ProcessCallback();

    @Override
    public void onClick(View view) {
        // The list toggle works by its own selected state: selected means the list is hidden, and
        // each click flips both the state and the visibility.
        if (view.getId() == EditorIds.listToggle) {
            if (undoButton.isSelected()) {
                undoButton.setSelected(false);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                undoButton.setSelected(true);
                recyclerView.setVisibility(View.GONE);
            }
        } else if (view.getId() == EditorIds.redo) {//redo
            // Redo is applied to the edit stack of every image URI, so all images move forward
            // together.
            ImageListProvider provider = getImageList();
            if (provider != null) {
                if (processingService != null) {
                    List<Uri> uriList = provider.getUris();
                    EditManager editManager = processingService.getEditManager();
                    if (editManager != null) {
                        // Only the size and position of the last stack in the list decide the
                        // button state below. With an empty URI list both stay 0, so pageIndex is
                        // clamped to 0 and redo is disabled.
                        int index = 0;
                        int size = 0;
                        for (Uri uri : uriList) {
                            EditStack stack = editManager.getStack(uri);
                            stack.redo();
                            size = stack.size();
                            index = stack.getPosition();
                        }
                        // pageIndex counts the steps that can be undone. For example, with a stack
                        // of size 5 it can rise to at most 4 here.
                        if (pageIndex < (size - 1)) {
                            pageIndex++;
                        }
                        if (pageIndex > size) {
                            pageIndex = size;
                        }
                        // After a redo there is always something to undo, so the undo-side button
                        // is enabled without any check.
                        redoButton2.setEnabled(true);
                        // The position has reached the last entry, so nothing is left to redo.
                        if (index >= (size - 1)) {
                            redoButton.setEnabled(false);
                        }
                    }
                }
            }
        } else if (view.getId() == EditorIds.undo) {//undo
            ImageListProvider provider = getImageList();
            if (provider != null) {
                List<Uri> uriList = provider.getUris();
                // Unlike the redo branch, processingService is not checked for null here.
                EditManager editManager = processingService.getEditManager();
                if (editManager != null) {
                    for (Uri uri : uriList) {
                        EditStack stack = editManager.getStack(uri);
                        stack.undo();
                    }
                    // Each undo lowers pageIndex by one, floored at 0. The undo-side button is
                    // disabled once no steps remain, and redo becomes possible again.
                    --pageIndex;
                    if (pageIndex < 0) {
                        pageIndex = 0;
                    }
                    redoButton2.setEnabled(pageIndex != 0);
                    redoButton.setEnabled(true);
                }
            }
        } else if (view.getId() == EditorIds.textClear) {//clear
            textInput.setText("");
        } else if (view.getId() == EditorIds.textConfirm) {//完成文字编辑
            bottomContainer3.setVisibility(View.VISIBLE);
            bottomBar2.setAlpha(0);
            bottomBar2.setVisibility(View.GONE);
            inputMethodManager.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
            Editable text = textInput.getText();
            TextStyle style = null;
            // Poster and Splicing modes write the text straight into the selected text of their
            // own layer. Splicing does so only when no edit and no exit is pending. Every other
            // case falls through to the text layer path below.
            if (editMode == LayoutType.Poster) {
                if (textEditTask != null) {
                    textEditTask.updateSelectedText(text.toString());
                }
                textInput.setText("");
            } else if (editMode == LayoutType.Splicing && !isBusy2 && !isExitPending) {
                if (framePanel != null) {
                    framePanel.updateSelectedText(text.toString());
                }
                textInput.setText("");
            } else {
                hasEdited = true;
                indicatorIcon.setVisibility(View.VISIBLE);
                // The text style is read before the panel is created or reused, so it can be
                // applied again after the new text is inserted.
                if (activeFragment != null && isExitPending) {
                    style = activeFragment.getTextStyle();
                }
                // The panel that was active before this edit is remembered in activeFragment2.
                // This happens before a new ColorPanel is created, so it may hold null.
                activeFragment2 = activeFragment;
                isAwaitingCrop = true;
                if (activeFragment == null) {
                    activeFragment = new ColorPanel();
                    showFragment(activeFragment);
                }
                // Blank or whitespace-only input is replaced with the default text string, so the
                // text layer never receives an empty item.
                if (TextUtils.isEmpty(text.toString().trim())) {
                    applyTextInput(new SpannableStringBuilder(getResources().getString(EditorStrings.defaultText)));
                } else {
                    applyTextInput(text);
                }
                if (style != null) {
                    activeFragment.setTextStyle(style);
                }
                isAwaitingCrop = true;
                isExitPending = false;
            }
            // Both confirm and cancel end the busy state, so the next text entry starts fresh.
            isBusy2 = false;
        } else if (view.getId() == EditorIds.textCancel) {//取消编辑
            isBusy2 = false;
            bottomContainer3.setVisibility(View.VISIBLE);
            bottomBar2.setAlpha(0);
            bottomBar2.setVisibility(View.GONE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
            }
            // If an exit is pending, cancel keeps the text edit and only restores its style.
            // Otherwise the newly added, still selected text item is removed from the text layer.
            if (isExitPending) {
                TextStyle style = null;
                if (activeFragment != null && isExitPending) {
                    style = activeFragment.getTextStyle();
                }
                if (activeFragment == null) {
                    activeFragment = new ColorPanel();
                    showFragment(activeFragment);
                }
                if (style != null) {
                    activeFragment.setTextStyle(style);
                }
                isAwaitingCrop = true;
                isExitPending = false;
            } else {
                if (adjustBar != null) {
                    showFragment(adjustBar);
                }
                // Clearing currentFragment after showing adjustBar means no panel is counted as
                // current once the cancel finishes.
                currentFragment = null;
                if (imageProcessor != null) {
                    ImageLayer layer = imageProcessor.getSelectedLayer();
                    if (layer instanceof TextLayer) {
                        TextLayer textLayer = (TextLayer) layer;
                        if (textLayer != null) {
                            TextElement selected = textLayer.getSelectedText();
                            if (selected != null) {
                                textLayer.removeItem(selected);
                                textLayer.refresh();
                            }
                        }
                    }
                }
            }
        } else if (view.getId() == EditorIds.save || view.getId() == EditorIds.saveIcon) {
            // Opening the save dialog marks the compare state as held. The dialog gets a snapshot
            // of the current mode, paths and saving flag.
            isCompareHeld = true;
            final ModeSelectDialog dialog = new ModeSelectDialog(this,
                    imageUris,
                    editMode,
                    backButton,
                    displayMode,
                    defaultName,
                    outputPath,
                    sourcePath,
                    cacheKeyC,
                    albumTag,
                    cachedTitle,
                    selectedIndex,
                    exportDirectory,
                    isSaving);
            dialog.show();
            dialog.setListener(new ModeSelectDialog.OnLaunchListener() {
                @Override
                public void onLaunch() {
                    redoButton2.setVisibility(View.GONE);
                    redoButton.setVisibility(View.GONE);
                    indicatorIcon.setVisibility(View.GONE);
                    if (processingService != null) {
                        EditManager editManager = processingService.getEditManager();
                        for (Uri uri : imageUris) {
                            // A missing stack or a null item list is skipped, so images that were
                            // never edited do not break the clearing.
                            EditStack stack = editManager.getStack(uri);
                            if (stack != null && stack.getItems() != null) {
                                stack.getItems().clear();
                            }
                        }
                        processingService.clearEdits();
                    }
                }
            });
            backButton.setRotation(180);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved fragment state is removed before super.onCreate runs, so the FragmentManager
        // does not restore old panel fragments. Panels are always rebuilt by initViews and
        // initEditor.
        if (savedInstanceState != null) {
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState);
        applyImmersiveFlags();
        setContentView(EditorLayouts.activityPhotoEditor);
        readIntentExtras();
        initViews();
        initEditor();
    }

    @Override
    protected void onDestroy() {
        // The service is unbound here, after super.onDestroy. Every reference is then dropped, so
        // listeners and fragments do not outlive the activity.
        super.onDestroy();
        scrollView.cancelIdleCheck();
        unbindService(serviceConnection);
        if (adView != null) {
            adView.setAdListener(null);
            adView.a();
            adView = null;
        }
        if (bottomContainer3 != null) {
            bottomContainer3.removeAllViews();
            bottomContainer3 = null;
        }
        if (activeFragment != null) {
            removeFragment(activeFragment);
            activeFragment = null;
        }
        if (currentEditFragment != null) {
            removeFragment(currentEditFragment);
            currentEditFragment = null;
        }
        if (brushFragment != null) {
            removeFragment(brushFragment);
            brushFragment = null;
        }
        if (dataHelper != null) {
            removeFragment(dataHelper);
            dataHelper = null;
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        if (posterFragment != null) {
            posterFragment = null;
        }
        if (fragmentManager != null) {
            // The fragment lifecycle callbacks are unregistered before the remaining helpers are
            // released.
            fragmentManager.u1(fragmentLifecycleCallbacks);
        }
        if (adjustController != null) {
            adjustController.releaseHandler();
            adjustController = null;
        }
        if (filterState != null) {
            filterState = null;
        }
        if (cropResultHolder != null) {
            cropResultHolder = null;
        }
        if (filterCallback3 != null) {
            filterCallback3 = null;
        }
        if (whiteBalanceCallback != null) {
            whiteBalanceCallback = null;
        }
        if (imageLoader != null) {
            imageLoader.releaseModel();
            imageLoader = null;
        }
        if (borderFragment != null) {
            removeFragment(borderFragment);
            borderFragment = null;
        }
        if (cropListener != null) {
            cropListener = null;
        }
        if (blurCallback != null) {
            blurCallback = null;
        }
        if (layerCallback != null) {
            layerCallback = null;
        }
        if (collageController != null) {
            collageController = null;
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // When the editor layout is pushed above the screen, restore it to its previous bounds
        if (v.getId() == EditorIds.editorLayout)
            if (top < 0) {
                topContainer.setTop(oldTop);
                topContainer.setBottom(oldBottom);
                // The editor view is centered vertically in the restored height. For example, with
                // an old height of 1000 and an editor height of 600, it gets top 200 and bottom
                // 800.
                int top2 = (oldBottom - oldTop) / 2 - (editorView.getHeight() / 2);
                int bottom2 = editorView.getHeight() + top2;
                editorView.setTop(top2);
                editorView.setBottom(bottom2);
                // The curve view is pinned 10 px above the bottom of the container, keeping its
                // own height.
                int top3 = topContainer.getHeight() - curveView.getHeight() - 10;
                int bottom3 = curveView.getHeight() + top3;
                curveView.setTop(top3);
                curveView.setBottom(bottom3);
            }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // finishing is cleared only when adjustController exists. In that case the preview returns
        // to the source image and the text layers are hidden while paused.
        if (finishing) {
            if (adjustController != null) {
                finishing = false;
                adjustController.restoreSourcePreview();
            }
            setTextLayersVisible(false);
        }
        // The keyboard is hidden on every pause so it does not stay open over another screen.
        if (inputMethodManager != null && textInput != null) {
            inputMethodManager.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the system screen-off timeout is under 3 minutes (180000 ms), the screen is kept on
        // with FLAG_KEEP_SCREEN_ON (128). Message 3 is rescheduled with a 1 s delay, and any
        // earlier copy is removed first so only one is ever queued.
        if (!screenTimeoutDisabled) {
            screenTimeoutOffset = readScreenTimeout();//获取自动关闭时间
            if (screenTimeoutOffset < 180000L && handler != null) {
                lastSaveTime = System.currentTimeMillis();
                getWindow().addFlags(128);
                handler.removeMessages(3);
                handler.sendEmptyMessageDelayed(3, 1000L);
            }
        }
        // Shift the text input bar by the change of the visible window height
        if (bottomContainer2.getVisibility() == View.VISIBLE) {
            Rect rect = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            // Despite its name, this holds the current visible height, not a difference.
            // pageIndex2 keeps the last measured visible height.
            int heightDifference = rect.height();
            int current = pageIndex2;
            // The first measurement only records a baseline. Later ones move the bar's bottom
            // margin by how much the visible area shrank; for example, going from 1800 to 1200
            // gives a margin of 600.
            if (current == 0) {
                pageIndex2 = heightDifference;
                // These early returns skip applyEditorStyle below whenever the text bar is visible
                // and the height has not changed.
                return;
            } else if (current == heightDifference) {
                return;
            } else {
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) bottomContainer2.getLayoutParams();
                pageIndex2 = heightDifference;
                params.bottomMargin = current - heightDifference;
                bottomContainer2.setLayoutParams(params);
            }
        }
        applyEditorStyle(editorStyle, false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // After a crop is applied elsewhere, the source preview and layers are reset when the
        // activity becomes visible again. Both flags are cleared so this reset happens only once.
        if (isCropApplied) {
            if (adjustController != null) {
                finishing = false;
                adjustController.restoreSourcePreview();
            }
            if (adjustPanel != null) {
                adjustPanel.resetLayers();
            }
            setTextLayersVisible(false);
            isCropApplied = false;
            hasChanged = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        isCompareHeld = true;
        // In Single mode, gestures on the gesture layout are allowed only while no other editing
        // tool is active. An active gesture is cancelled before operations are locked.
        if (editorConfig != null && editMode == LayoutType.Single && adjustController != null) {
            if (!adjustController.isCutoutEnabled() && !adjustController.isShowCross() && !adjustController.isOperateActive()) {
                if (hasActiveEditing()) {
                    gestureLayout.cancelGesture();
                    gestureLayout.setCanOperate(false);
                } else {
                    gestureLayout.setCanOperate(true);
                }
            }
        }
        // While a splicing item is held in cropping mode, scrolling stops so that dragging the
        // item does not scroll the page.
        if (brushTool != null && isCropping) {
            if (brushTool.isHitSelected()) {
                scrollView.setCanScroll(false);
            } else {
                scrollView.setCanScroll(true);
            }
        }
        // During a drag, each mode hit-tests its own layer and locks its panel's clicks. The
        // result is stored in touchConsumed and passed to shapeView.
        if (shapeView != null && isCropping && !hasChanged) {
            if (editMode == LayoutType.Collage) {
                if (pendingFragment != null) {
                    pendingFragment.setLocked(isCropping);
                }
                if (adjustPanel != null && editorView != null) {
                    touchConsumed = adjustPanel.selectByTouch(event, baseScale);
                }
            } else if (editMode == LayoutType.Poster) {
                if (editorTool != null && editorView != null) {
                    if (dataHelper != null) {
                        dataHelper.setLocked(isCropping);
                    }
                    touchConsumed = editorTool.selectByTouch(event, baseScale);
                }
            } else if (editMode == LayoutType.Splicing) {
                if (brushTool != null && editorView != null) {
                    if (blurFragment2 != null) {
                        blurFragment2.setClicksLocked(isCropping);
                    }
                    // Splicing content sits inside a scroll view, so the scroll offset is added to
                    // the touch Y to get content coordinates.
                    float adjusY = scrollView.getScrollY() + event.getY();
                    touchConsumed = brushTool.hitTestSelect(event.getX(), adjusY);
                    autoScrollWhileDragging(event);
                }
            }
            shapeView.dispatchTouch(event, touchConsumed);
        }
        // On release, the panels are unlocked, selection is refreshed and a possible swap of items
        // is committed. When a swap happens, the change indicator is shown. Cropping then ends and
        // shapeView is dropped.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (isCropping && !hasChanged) {
                if (editMode == LayoutType.Collage) {
                    if (pendingFragment != null) {
                        pendingFragment.setLocked(false);
                    }
                    if (adjustPanel != null && processingService != null) {
                        adjustPanel.refreshSelection();
                        if (adjustPanel.swapSelected(processingService.getEditManager())) {
                            indicatorIcon.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (editMode == LayoutType.Poster) {
                    if (dataHelper != null) {
                        dataHelper.setLocked(false);
                    }
                    if (editorTool != null) {
                        editorTool.updateSelection();
                        if (editorTool.swapSelected(this)) {
                            indicatorIcon.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (editMode == LayoutType.Splicing) {
                    if (blurFragment2 != null) {
                        blurFragment2.setClicksLocked(false);
                    }
                    if (brushTool != null) {
                        brushTool.refreshSelection();
                        if (brushTool.swapSelected(this)) {
                            indicatorIcon.setVisibility(View.VISIBLE);
                        }
                    }
                }
                isCropping = false;
                shapeView = null;
            } else {
                dismissPanelsOnOutsideTouch(event);
            }
            // A panel is reopened only when nothing consumed the touch, a layer is active and
            // nothing was moved. The pending reference is then cleared so the panel is attached
            // just once.
            if (pendingFragment != null && adjustPanel != null && !isCropping && !hasChanged && !touchConsumed && adjustPanel.hasActiveLayer() && !adjustPanel.hasModifiedLayer()) {
                adjustPanel.clearLayerFlags();
                attachFragment(pendingFragment);
                pendingFragment = null;
            }
            if (dataHelper != null && editorTool != null && !isCropping && !hasChanged && !touchConsumed && editorTool.hasSelectedElement() && !editorTool.hasMovingElement()) {
                editorTool.deselectAll();
                attachFragment(dataHelper);
                dataHelper = null;
            }
            if (blurFragment2 != null && brushTool != null && !isCropping && !hasChanged && !touchConsumed && brushTool.hasActiveSelection() && !brushTool.hasAnySelectable()) {
                brushTool.clearAllSelections();
                scrollView.setCanScroll(true);
                attachFragment(blurFragment2);
                blurFragment2 = null;
            }
            // touchConsumed is reset on every release so it never carries over to the next
            // gesture.
            touchConsumed = false;
            if (blurFragment != null && filterPanel != null && collageController != null && collageController.hasPendingElement()) {
                collageController.setIndex(8);
            }
        }
        return super.onTouchEvent(event);
    }
}
