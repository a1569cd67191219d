package com.fenvaro.lib.photos.editor;
import android.graphics.Path;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import com.fenvaro.lib.photos.editor.data.ResourceList;
import com.fenvaro.lib.photos.editor.frame.FrameItem;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorListener;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorSeekBar;
import com.fenvaro.lib.photos.editor.layer.BackgroundLayer;
import com.fenvaro.lib.photos.editor.layer.BrushNewLayer;
import com.fenvaro.lib.photos.editor.layer.CutoutLayer;
import com.fenvaro.lib.photos.editor.layer.DoodleLayer;
import com.fenvaro.lib.photos.editor.layer.EditorLayer;
import com.fenvaro.lib.photos.editor.layer.ImageLayer;
import com.fenvaro.lib.photos.editor.crop.CutoutElement;
import com.fenvaro.lib.photos.editor.layer.element.FrameElement;
import com.fenvaro.lib.photos.editor.layer.element.MosaicElement;
import com.fenvaro.lib.photos.editor.layer.element.ShapeElement;
import com.fenvaro.lib.photos.editor.layer.element.StrokeElement;
import com.fenvaro.lib.photos.editor.layout.BlurCallback;
import com.fenvaro.lib.photos.editor.layout.CutoutCallback;
import com.fenvaro.lib.photos.editor.layout.EditorCallback;
import com.fenvaro.lib.photos.editor.layout.LayerCallback;
import com.fenvaro.lib.photos.editor.layout.ProcListener;
import com.fenvaro.lib.photos.editor.mosaic.MosaicItem;
import com.fenvaro.lib.photos.editor.panel.CollageLayoutFragment;
import com.fenvaro.lib.photos.editor.panel.CutoutEditorFragment;
import com.fenvaro.lib.photos.editor.panel.EffectFragment;
import com.fenvaro.lib.photos.editor.panel.PosterFragment;
import com.fenvaro.lib.photos.editor.panel.RatioFragment;
import com.fenvaro.lib.photos.editor.sticker2.DrawableTask;
import com.fenvaro.lib.photos.editor.sticker.StickerItem;
import com.fenvaro.lib.photos.editor.background.BackgroundImageTask;
import com.fenvaro.lib.photos.editor.background.BackgroundLoader;
import com.fenvaro.lib.photos.editor.background.BackgroundSelectListener;
import com.fenvaro.lib.photos.editor.text.TextItem;
import com.fenvaro.lib.photos.editor.widget.CropControllerView;
import com.fenvaro.lib.photos.editor.widget.EditorGestureFrameLayout;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import com.fenvaro.lib.photos.editor.widget.ShapeView;
import com.fenvaro.photos.imagefilters.ImageFilterCutout;
import com.fenvaro.photos.imageprocs.LayerStack;
import com.fenvaro.photos.imageprocs.ProcessItem;
import com.fenvaro.photos.imageprocs.ProcessingService;
import com.fenvaro.photos.imageprocs.result.ProcessResult;
import ext.common.base.app.data.listener.ResultHolder;
import app.shop.callback.ShopCallbackHolder;
import app.shop.callback.ShopCallbackListener;
import app.shop.callback.ShopCallbackUtil;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Editor screen that owns the layer stack and reacts to callbacks from its panels, including the
 * cutout editor, background chooser, brush and seek bar.
 */
public class PhotoEditorActivity extends AppCompatActivity implements EditorCallback, BackgroundLoader.BackgroundLoadListener, BackgroundSelectListener, View.OnClickListener, View.OnLayoutChangeListener, LayerCallback, ProcListener, BlurCallback, BrushNewLayer.BrushNewLayerCallback, IndicatorListener {
    EditorScrollView scrollView;
    EditorView editorView;
    FrameLayout fragmentContainer;
    EditorGestureFrameLayout gestureLayout;
    private boolean hasChanges = false;
    private boolean followSystem = false;
    private long lastSaveTime = -1;
    private boolean isLoading = false;
    private boolean compareHidden = false;
    private String sourcePath;
    private String outputPath;
    private String albumTag;
    private int editorMode;
    private String outputFormat = "JPEG";
    private int outputQuality = 100;
    private boolean saveImmediately;
    private boolean compareWasVisible = false;
    private int selectedPage;
    private float baseScale = 0f;
    private boolean hasEdited = false;
    private boolean isCropApplied = false;
    private boolean hasPendingRender = false;
    private boolean isExitPending = false;
    private boolean saveInPlace = true;
    private boolean canOperate = true;
    private boolean compareEnabled = true;
    private CropperBase editorConfig;
    private ProcessingService processingService;
    private float currentAngle;
    private FrameLayout flipContainer;
    private AppCompatImageView overlayView;
    private InputMethodManager inputMethodManager;
    private EditorLayer currentEffect;
    private BackgroundLayer blurController;
    private ShapeView shapeView;
    private LayerStack imageProcessor;
    private boolean isCutoutPending = false;

    /**
     * Cutout layer that is live while the cutout panel is open. It is null outside a cutout
     * session, and every callback below checks for null before using it.
     */
    private CutoutLayer activeEditTool;
    /**
     * Callback handed to each new cutout layer; its body adds no behaviour of its own.
     */
    private CutoutLayer.CutoutLayerCallback processorListener = new CutoutLayer.CutoutLayerCallback() {};

    private PosterFragment posterFragment;

    private Fragment currentFragment;

    private CropControllerView cropControllerView;

    private MenuAdapter layerManager;

    private boolean isProcessing;

    private FrameLayout topContainer;
    private LinearLayout bottomBar;
    private AppCompatTextView titleText;

    private FrameLayout bottomContainer;
    private FrameLayout toolContainer;

    private CutoutEditorFragment cutoutFragment;

    private RatioFragment toolFragment;

    private EffectFragment effectFragment;

    private CollageLayoutFragment collageFragment;

    private ArrayList<Uri> imageUris;
    private IndicatorSeekBar indicatorSeekBar;

    private ImageLayer adjustController;
    private DoodleLayer doodleLayer;
    private ShapeElement shapeElement;
    private FrameElement frameElement;
    private MosaicElement mosaicElement;
    private StrokeElement strokeElement;
    private ResourceList<FrameItem> frameList;
    private ResourceList<StickerItem> stickerList;
    private ResourceList<MosaicItem> mosaicList;
    private ResourceList<TextItem> textList;
    private TextItem currentText;
    private ImageButton actionButton;
    private ResultHolder cropResultHolder;
    private ProgressBar progressBar;
    /**
     * Bridges the cutout and background panels to the layers. Each handler reads the current
     * cutout element through activeEditTool.getSelected() and does nothing when either is null.
     */
    private CutoutCallback editListener = new CutoutCallback() {
        @Override
        public void onColorSelected(int color) {
            // Selecting a colour switches the background from image to colour, but the base image
            // is still reloaded: from the stored path if there is one, otherwise from the first
            // picked Uri.
            if (PhotoEditorActivity.this.blurController != null) {
                String imagePath = PhotoEditorActivity.this.blurController.getImagePath();
                PhotoEditorActivity.this.blurController.setUseImage(false);
                PhotoEditorActivity.this.blurController.setBackgroundColor(color);
                PhotoEditorActivity.this.blurController.setUseColor(true);
                BackgroundImageTask task;
                if (TextUtils.isEmpty(imagePath)) {
                    // Assumes imageUris holds at least one entry whenever the background has no
                    // stored path; an empty list would throw here.
                    Uri uri = PhotoEditorActivity.this.imageUris.get(0);
                    task = PhotoEditorActivity.this.blurController.loadFromUri(uri);
                } else {
                    task = PhotoEditorActivity.this.blurController.loadFromPath(imagePath);
                }
                if (task != null) {
                    PhotoEditorActivity.this.addGesture(task);
                }
            }
        }

        @Override
        public void onBrushSizeChanged(int size, boolean showCursor) {
            if (PhotoEditorActivity.this.activeEditTool != null) {
                CutoutElement element = (CutoutElement) PhotoEditorActivity.this.activeEditTool.getSelected();
                if (element != null) {
                    element.setShowCursor(showCursor);
                    element.setBrushSize(size);
                }
            }
        }

        @Override
        public void onCutoutStart(int mode, int editMode) {
            // A gesture in progress is cancelled and further gestures are locked so that touches
            // go to the cutout brush instead of panning the image.
            boolean gestureActive = PhotoEditorActivity.this.gestureLayout.isGestureActive();
            boolean useEffect = false;
            if (gestureActive) {
                PhotoEditorActivity.this.gestureLayout.resetGesture();
                PhotoEditorActivity.this.gestureLayout.setCanOperate(false);
            }

            // The cutout layer is built only once per session. Later starts just switch the edit
            // mode on the existing element.
            if (PhotoEditorActivity.this.activeEditTool == null) {
                // If there is no adjust layer to take a bitmap from, nothing is created, but text
                // layers and the overlay are still updated below.
                if (PhotoEditorActivity.this.adjustController != null) {
                    // Ends any open adjust operation first so the bitmap taken next reflects the
                    // finished state.
                    PhotoEditorActivity.this.adjustController.endOperation(true);
                    PhotoEditorActivity.this.activeEditTool = new CutoutLayer(PhotoEditorActivity.this, PhotoEditorActivity.this.editorConfig);
                    PhotoEditorActivity.this.activeEditTool.setCallback(PhotoEditorActivity.this.processorListener);
                    // The effect flag is true only when an effect layer exists, because the local
                    // useEffect is always false.
                    DrawableTask task = PhotoEditorActivity.this.activeEditTool.addCutout(PhotoEditorActivity.this.adjustController.getBitmap(), PhotoEditorActivity.this.currentEffect != null ? true : useEffect, PhotoEditorActivity.this.editorView.getEditorWidth(), PhotoEditorActivity.this.editorView.getEditorHeight());
                    // The layer is added to the stack before the filter and callbacks are
                    // attached.
                    PhotoEditorActivity.this.imageProcessor.addLayer(PhotoEditorActivity.this.activeEditTool);
                    PhotoEditorActivity.this.activeEditTool.applyFilter(PhotoEditorActivity.this.cropResultHolder);
                    PhotoEditorActivity.this.activeEditTool.setLayerCallback(PhotoEditorActivity.this.layerCallback);
                    CutoutElement element = (CutoutElement) PhotoEditorActivity.this.activeEditTool.getSelected();
                    if (element != null) {
                        // Copies crop bounds, crop state and display matrix from the adjust layer
                        // so the cutout lines up with the image as shown.
                        element.setClipBounds(PhotoEditorActivity.this.adjustController.getCropRect());
                        element.setCropped(PhotoEditorActivity.this.adjustController.isCropApplied());
                        element.setEditMode(editMode);
                        element.setListener(PhotoEditorActivity.this.cropCallback);
                        element.setDisplayMatrix(PhotoEditorActivity.this.adjustController.getImageMatrix());
                    }

                    PhotoEditorActivity.this.hasEdited = true;
                    if (task != null) {
                        PhotoEditorActivity.this.addGesture(task);
                    }
                }
            } else {
                CutoutElement element = (CutoutElement) PhotoEditorActivity.this.activeEditTool.getSelected();
                if (element != null) {
                    element.setEditMode(editMode);
                }
            }

            // Runs on both the first start and later mode switches.
            PhotoEditorActivity.this.setTextLayersVisible(true);
            PhotoEditorActivity.this.overlayView.setVisibility(View.GONE);
        }

        @Override
        public ProcessResult onCancel() {
            // Returns an empty result. Cancel hides the cutout layer, resets and removes it, and
            // clears activeEditTool so the next start builds a fresh one.
            ProcessResult result = new ProcessResult();
            // Comparison is switched off after a cancel.
            PhotoEditorActivity.this.compareEnabled = false;
            PhotoEditorActivity.this.gestureLayout.setCanOperate(true);
            PhotoEditorActivity.this.editorView.setWBalanceMode(false);
            if (PhotoEditorActivity.this.adjustController != null) {
                PhotoEditorActivity.this.adjustController.setOperateActive(false);
                PhotoEditorActivity.this.adjustController.setDrawing(false);
            }

            if (PhotoEditorActivity.this.activeEditTool != null && PhotoEditorActivity.this.imageProcessor != null) {
                PhotoEditorActivity.this.activeEditTool.setVisibleState(false);
                CutoutElement element = (CutoutElement) PhotoEditorActivity.this.activeEditTool.getSelected();
                if (element != null) {
                    element.reset();
                }

                PhotoEditorActivity.this.imageProcessor.removeLayer(PhotoEditorActivity.this.activeEditTool);
                PhotoEditorActivity.this.activeEditTool = null;
            }

            return result;
        }

        @Override
        public void onClose() {
            // Closing makes the background transparent only if the last save left canOperate true.
            if (PhotoEditorActivity.this.canOperate && PhotoEditorActivity.this.blurController != null) {
                PhotoEditorActivity.this.blurController.setTransparent(true);
            }

            // Teardown matches onCancel, except that the adjust operation is ended instead of
            // cleared. The panel reference is also dropped so it is recreated next time.
            PhotoEditorActivity.this.editorView.setWBalanceMode(false);
            if (PhotoEditorActivity.this.adjustController != null) {
                PhotoEditorActivity.this.adjustController.endOperation(true);
            }

            PhotoEditorActivity.this.gestureLayout.setCanOperate(true);
            if (PhotoEditorActivity.this.activeEditTool != null && PhotoEditorActivity.this.imageProcessor != null) {
                PhotoEditorActivity.this.activeEditTool.setVisibleState(false);
                CutoutElement element = (CutoutElement) PhotoEditorActivity.this.activeEditTool.getSelected();
                if (element != null) {
                    element.reset();
                }

                PhotoEditorActivity.this.imageProcessor.removeLayer(PhotoEditorActivity.this.activeEditTool);
                PhotoEditorActivity.this.activeEditTool = null;
            }

            PhotoEditorActivity.this.cutoutFragment = null;
        }

        @Override
        public void onStrokeSizeChanged(int size, boolean showCursor) {
            if (PhotoEditorActivity.this.activeEditTool != null) {
                CutoutElement element = (CutoutElement) PhotoEditorActivity.this.activeEditTool.getSelected();
                if (element != null) {
                    element.setShowCursor(showCursor);
                    element.setStrokeSize(size);
                    // Unlike brush size, a stroke size change needs an explicit refresh to redraw.
                    element.refresh();
                }
            }

        }

        @Override
        public void onCursorToggled(boolean show) {
        }

        @Override
        public void onEditModeChanged(int editMode) {
            if (PhotoEditorActivity.this.activeEditTool != null) {
                CutoutElement element = (CutoutElement) PhotoEditorActivity.this.activeEditTool.getSelected();
                if (element != null) {
                    element.setEditMode(editMode);
                }
            }

        }

        @Override
        public void onReset() {
            if (PhotoEditorActivity.this.activeEditTool != null) {
                CutoutElement element = (CutoutElement) PhotoEditorActivity.this.activeEditTool.getSelected();
                if (element != null) {
                    element.reset();
                }

                // After a reset, gestures stay locked because the cutout session is still active.
                if (PhotoEditorActivity.this.gestureLayout != null) {
                    PhotoEditorActivity.this.gestureLayout.resetGesture();
                    PhotoEditorActivity.this.gestureLayout.setCanOperate(false);
                }
            }

        }

        /**
         * 抠图完毕，正式套用参数。
         */
        @Override
        public ImageFilterCutout.CutoutParams onCutoutFinished() {
            if (PhotoEditorActivity.this.activeEditTool != null) {
                editorView.updateLayerType(true);
                CutoutElement element = (CutoutElement) PhotoEditorActivity.this.activeEditTool.getSelected();
                if (element != null) {
                    // The path still being drawn is committed first, so canUndo and the history
                    // include it.
                    element.finishPendingPath();
                    boolean canUndo = element.canUndo();
                    ImageFilterCutout.CutoutParams params = element.getCutoutParams();
                    params.setCanUndo(canUndo);
                    // The result is rendered only when there is something to undo; otherwise the
                    // params go back unchanged apart from the canUndo flag.
                    if (canUndo) {
                        PhotoEditorActivity.this.gestureLayout.resetGesture();
                        PhotoEditorActivity.this.gestureLayout.setCanOperate(false);
                        // Marks a cutout result as waiting on the render started below.
                        isCutoutPending = true;
                        if (PhotoEditorActivity.this.adjustController != null) {
                            // The adjust layer keeps the cutout history as presets so it can be
                            // replayed later.
                            PhotoEditorActivity.this.adjustController.setPresets(element.getHistory());
                        }

                        element.setShowBackground(false);
                        element.setBitmapMode(true);
                        element.setTouchEnabled(false);
                        // Mode 1 is used for the final apply, while onCutoutModeChanged uses mode
                        // 0 for its preview render.
                        params.setMode(1);
                        params.setHistory(element.getHistory());
                        params.setCutoutBitmap(element.buildCutoutBitmap());
                        params.setPreviewBitmap(element.buildPreviewBitmap());
                        // A single cutout filter item is built, so items.get(0) is the only entry.
                        // Cropping is disabled on it because the element already carries the crop
                        // bounds.
                        List<ProcessItem> items = PhotoEditorActivity.this.getImageList().buildImageList(Collections.singletonList(new Pair<>(ImageFilterCutout.class, params)), false);
                        items.get(0).setCropEnabled(false);
                        PhotoEditorActivity.this.addGesture(items.get(0));
                        if (PhotoEditorActivity.this.imageProcessor != null) {
                            // The layer state is set to 4 only when a stack exists, the same state
                            // a new background layer gets.
                            PhotoEditorActivity.this.activeEditTool.setLayerState(4);
                        }
                    }
                    return params;
                }
            }
            return null;
        }

        @Override
        public int onUndo() {
            if (PhotoEditorActivity.this.activeEditTool != null) {
                CutoutElement element = (CutoutElement) PhotoEditorActivity.this.activeEditTool.getSelected();
                if (element != null) {
                    return element.undo();
                }
            }

            // Zero is returned when there is no element to undo or redo on.
            return 0;
        }

        @Override
        public int onRedo() {
            if (PhotoEditorActivity.this.activeEditTool != null) {
                CutoutElement element = (CutoutElement) PhotoEditorActivity.this.activeEditTool.getSelected();
                if (element != null) {
                    return element.redo();
                }
            }

            return 0;
        }

        @Override
        public void onCutoutModeChanged(ImageFilterCutout.CutoutParams params, boolean bitmapMode) {
            // Null params are ignored. Otherwise the element returns to showing its background,
            // and its state is set to 8 in both modes.
            if (PhotoEditorActivity.this.activeEditTool != null && params != null) {
                CutoutElement element = (CutoutElement) PhotoEditorActivity.this.activeEditTool.getSelected();
                if (element != null) {
                    element.setBitmapMode(bitmapMode);
                    element.setShowBackground(true);
                    element.setState(8);
                    // Entering bitmap mode unlocks gestures and renders a preview with mode 0,
                    // storing the params on the element. Leaving it cancels gestures and locks
                    // them for drawing.
                    if (bitmapMode) {
                        PhotoEditorActivity.this.gestureLayout.setCanOperate(true);
                        params.setMode(0);
                        params.setCutoutBitmap(element.buildCutoutBitmap());
                        params.setPreviewBitmap(element.buildPreviewBitmap());
                        List<ProcessItem> items = PhotoEditorActivity.this.getImageList().buildImageList(Collections.singletonList(new Pair<>(ImageFilterCutout.class, params)), false);
                        items.get(0).setCropEnabled(false);
                        PhotoEditorActivity.this.addGesture(items.get(0));
                        element.setCutoutParams(params);
                    } else {
                        PhotoEditorActivity.this.gestureLayout.resetGesture();
                        PhotoEditorActivity.this.gestureLayout.setCanOperate(false);
                    }
                }
            }

        }

        @Override
        public void onShapeSelected(Path path, int index, String pathString) {
            if (PhotoEditorActivity.this.activeEditTool != null) {
                CutoutElement element = (CutoutElement) PhotoEditorActivity.this.activeEditTool.getSelected();
                if (element != null) {
                    element.setShapePathString(pathString);
                    element.setCutoutPath(path);
                }
            }

        }

        @Override
        public void onOpenStore() {
            ShopCallbackHolder holder = ShopCallbackUtil.createCallbackHolder();
            if (holder != null) {
                ShopCallbackListener listener = holder.getCallback();
                if (listener != null) {
                    // Opens the shop screen through the shared callback, if one is registered. The
                    // arguments 5 and 1 are passed through as given.
                    listener.showFragment(PhotoEditorActivity.this, null, 5, 1);
                }
            }

        }

        @Override
        public void onSave() {
            // The progress bar is shown even when saveInPlace is false and no save starts.
            PhotoEditorActivity.this.progressBar.setVisibility(View.VISIBLE);
            if (PhotoEditorActivity.this.blurController != null) {
                // The background's transparency is recorded so onClose knows whether to restore
                // it.
                PhotoEditorActivity.this.canOperate = PhotoEditorActivity.this.blurController.isTransparent();
            }

            if (PhotoEditorActivity.this.saveInPlace) {
                PhotoEditorActivity.this.startSave(false);
            }

        }

        @Override
        public void onBackgroundChanged(boolean changed) {
            if (PhotoEditorActivity.this.blurController != null) {
                PhotoEditorActivity.this.blurController.setTransparent(true);
            }

        }

        @Override
        public void onBackgroundIndexChanged(int currentIndex, int prevIndex) {
            if (blurController != null) {
                blurController.setIndex(currentIndex);
                blurController.setPrevIndex(prevIndex);
            }
        }

        @Override
        public void onBackgroundSelected(int type, String path, int value) {
            // Choosing a background turns on balance mode in the editor view, which onCancel and
            // onClose turn off again.
            if (editorView != null) {
                editorView.setWBalanceMode(true);
            }

            BackgroundImageTask task;
            if (PhotoEditorActivity.this.blurController != null) {
                // An existing background layer is reused and restored. Otherwise one is created
                // and added to the stack.
                task = PhotoEditorActivity.this.blurController.restoreState();
                PhotoEditorActivity.this.blurController.setTransparent(true);
            } else {
                // A new layer needs imageProcessor to be non-null, because addLayer is called on
                // it without a check.
                PhotoEditorActivity.this.blurController = new BackgroundLayer(PhotoEditorActivity.this, PhotoEditorActivity.this.editorConfig);
                task = PhotoEditorActivity.this.blurController.restoreState();
                PhotoEditorActivity.this.blurController.setLayerState(4);
                // Visibility is refreshed only when the stack actually accepted the new layer.
                if (PhotoEditorActivity.this.imageProcessor.addLayer(PhotoEditorActivity.this.blurController)) {
                    PhotoEditorActivity.this.imageProcessor.updateVisibility(0);
                }
            }

            // A null task from restoreState means there is nothing to render.
            if (task != null) {
                PhotoEditorActivity.this.addGesture(task);
            }
        }
    };
}
