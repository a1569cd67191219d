package com.fenvaro.lib.photos.editor;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import com.fenvaro.lib.photos.editor.background.BackgroundLoader;
import com.fenvaro.lib.photos.editor.background.BackgroundSelectListener;
import com.fenvaro.lib.photos.editor.bean.BlendModeItem;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorListener;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorSeekBar;
import com.fenvaro.lib.photos.editor.layer.BackgroundLayer3;
import com.fenvaro.lib.photos.editor.layer.BrushNewLayer;
import com.fenvaro.lib.photos.editor.layer.CollageLayer;
import com.fenvaro.lib.photos.editor.layer.CutoutLayer;
import com.fenvaro.lib.photos.editor.layer.DualExposureLayer;
import com.fenvaro.lib.photos.editor.layer.FreeEffectSplicingLayer;
import com.fenvaro.lib.photos.editor.layer.SingleImageView;
import com.fenvaro.lib.photos.editor.layer.SplicingCoverLayer;
import com.fenvaro.lib.photos.editor.layer.SplicingLayer;
import com.fenvaro.lib.photos.editor.crop.DualExposureElement;
import com.fenvaro.lib.photos.editor.crop.PhotoElement;
import com.fenvaro.lib.photos.editor.layout.AdjustCallback;
import com.fenvaro.lib.photos.editor.layout.BlurCallback;
import com.fenvaro.lib.photos.editor.layout.BlurControl;
import com.fenvaro.lib.photos.editor.layout.EditorCallback;
import com.fenvaro.lib.photos.editor.layout.ImageListProvider;
import com.fenvaro.lib.photos.editor.layout.LayerCallback;
import com.fenvaro.lib.photos.editor.layout.ProcListener;
import com.fenvaro.lib.photos.editor.layout.ScaleControl;
import com.fenvaro.lib.photos.editor.layout.ToggleGroupCallback;
import com.fenvaro.lib.photos.editor.layout.UriCallback;
import com.fenvaro.lib.photos.editor.panel.CategoryMainFragment;
import com.fenvaro.lib.photos.editor.panel.CutoutEditorFragment;
import com.fenvaro.lib.photos.editor.panel.EffectFragment;
import com.fenvaro.lib.photos.editor.panel.ImageResultFragment;
import com.fenvaro.lib.photos.editor.panel.RatioFragment;
import com.fenvaro.lib.photos.editor.panel.ToolListFragment;
import com.fenvaro.lib.photos.editor.sticker2.EditorSticker;
import com.fenvaro.lib.photos.editor.sticker2.GlideDrawableTask;
import com.fenvaro.lib.photos.editor.splicing.Layout2;
import com.fenvaro.lib.photos.editor.utils.IntKeyMap;
import com.fenvaro.lib.photos.editor.widget.CropControllerView;
import com.fenvaro.lib.photos.editor.widget.CurveView;
import com.fenvaro.lib.photos.editor.widget.EditorGestureFrameLayout;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import com.fenvaro.photos.imagefilters.ImageFilterBlurry;
import com.fenvaro.photos.imagefilters.ImageFilterDualExposure;
import com.fenvaro.photos.imagefilters.ImageFilterTransform;
import com.fenvaro.photos.imagefilters.d0.FlipMode;
import com.fenvaro.photos.imageprocs.FilterTask;
import com.fenvaro.photos.imageprocs.ImageLayer;
import com.fenvaro.photos.imageprocs.LayerStack;
import app.item.TimedItem;
import app.shop.callback.ShopCallbackHolder;
import app.shop.callback.ShopCallbackListener;
import app.shop.callback.ShopCallbackUtil;
import app.shop.listener.RetryListener;
import com.google.android.gms.ads.AdView;
import java.util.Collections;
import java.util.List;

/**
 * Editor screen that routes panel callbacks (blur, white balance, dual exposure, scale/flip) to
 * the current layers and views. Each callback field reads the matching layer field at call time,
 * so a callback that fires before that layer is set does nothing, or returns 0.
 */
public class PhotoEditorActivity extends AppCompatActivity implements EditorCallback,
        BackgroundLoader.BackgroundLoadListener, BackgroundSelectListener,
        View.OnClickListener, View.OnLayoutChangeListener, LayerCallback, ProcListener, BlurCallback,
        BrushNewLayer.BrushNewLayerCallback, IndicatorListener {

    EditorView editorView;
    private CropControllerView cropControllerView;
    EditorScrollView scrollView;
    EditorGestureFrameLayout gestureLayout;
    private AppCompatImageView confirmButton, previewImage;
    private ConstraintLayout bottomBar2;
    private LinearLayout bottomBar, bottomContainer2;
    private IndicatorSeekBar indicatorSeekBar;
    private AppCompatTextView subtitleText, titleText;

    private FrameLayout bottomContainer, topContainer, topContainer2, bottomContainer5;

    private RecyclerView recyclerView;
    private EditText textInput;

    private ProgressBar progressBar;
    private AdView adView;
    private MenuAdapter layerManager;

    private String sourcePath;
    private String albumTag;
    private String outputFormat = "JPEG";
    private String outputPath;
    private String cachedTitle;
    private String cacheKeyC;
    private SharedPreferences preferences;
    private IntKeyMap<Layout2> bitmapPagerAdapter;
    private UriCallback posterFragment;
    private ImageResultFragment mainFragment;
    private CategoryMainFragment adjustBar;
    private RatioFragment toolFragment;
    private EffectFragment pendingFragment;
    private ToolListFragment blurFragment;
    private CutoutEditorFragment cutoutFragment;

    private CropperBase editorConfig;
    private CollageLayer adjustPanel;
    private SplicingLayer brushTool;
    private BackgroundLayer3 collagePanel;
    private SingleImageView adjustController;
    private PhotoElement filterPanel;
    private SplicingCoverLayer framePanel;
    private FreeEffectSplicingLayer collageController;

    private boolean hasChanged = false;
    private ColorMode displayMode = ColorMode.DEFAULT;
    /**
     * -1 means nothing is selected.
     */
    private int selectedIndex = -1;
    private boolean hasChanges = false;
    private boolean isBusy2 = false;
    /**
     * -1 means no save has happened yet.
     */
    private long lastSaveTime = -1;
    private boolean isLoading = false;
    private boolean animationDone = false;
    /**
     * Long side of the saved image in pixels, unless changed elsewhere.
     */
    private int saveImageSize = 1920;
    private boolean hasEdited = false;
    private boolean isCropApplied = false;
    private boolean hasPendingRender = false;
    private boolean isExitPending = false;
    private boolean canOperate2 = true;
    private boolean adEnabled = true;
    private boolean fullResolution = false;

    private int currentIndex;

    private LayerStack imageProcessor;
    private AppCompatImageView backButton;
    private ImageButton undoButton;
    ImageButton redoButton2, redoButton;
    private CurveView curveView;

    private RetryListener cropResultHolder;

    private FragmentManager fragmentManager;

    private BlurControl blurCallback = new BlurControl() {
        @Override
        public void setBlurEnabled(boolean enabled) {
            if (editorView != null) {
                editorView.setWBalanceMode(enabled);
            }
            if (adjustController != null) {
                adjustController.setCutoutEnabled(enabled);
            }
            // canOperate2 always mirrors the opposite of the enabled flag, whatever editorView and
            // adjustController are. resetBlur and setBlurPreview set it back to true on their own.
            if (enabled) {
                canOperate2 = false;
            } else {
                canOperate2 = true;
            }
        }

        @Override
        public void setBlurType(ImageFilterTransform.Params type) {
            if (adjustController != null) {
                if (cropControllerView != null) {
                    // The current crop mirror is pushed before the transform params, so the
                    // controller applies the params with the up-to-date mirror.
                    adjustController.setMirrorMode(cropControllerView.getMirror());
                }
                adjustController.setTransformParams(type);
            }
        }

        @Override
        public int getBlurValue() {
            if (adjustController != null) {
                // Returns the controller's result, or 0 when there is no controller. getBlurMode
                // and getBlurRadius follow the same rule.
                return adjustController.clearPaths();
            }
            return 0;
        }

        @Override
        public void setBlurSize(int size) {
            if (adjustController != null) {
                adjustController.setFocusValue(size);
            }
        }

        @Override
        public void resetBlur() {
            canOperate2 = true;
            PhotoEditorActivity.this.setTextLayersVisible(false);
            if (adjustController != null) {
                adjustController.clearPaths();
            }
        }

        @Override
        public void setBlurCenter(int x, int y) {
            if (adjustController != null) {
                adjustController.updateFocusLevel(x);
                adjustController.setSelectedIndex(y);
            }
        }

        @Override
        public int getBlurMode() {
            if (adjustController != null) {
                return adjustController.undoPath();
            }
            return 0;
        }

        @Override
        public int getBlurRadius() {
            if (adjustController != null) {
                return adjustController.redoPath();
            }
            return 0;
        }

        @Override
        public void setBlurPreview(boolean preview) {
            canOperate2 = true;
            if (adjustController != null) {
                adjustController.setRefreshing(preview);
            }
            PhotoEditorActivity.this.setTextLayersVisible(false);
        }

        @Override
        public void undoBlur() {
            if (adjustController != null) {
                adjustController.toggleMirror();
            }
        }

        @Override
        public void setBlurStrength(float strength) {
            if (adjustController != null) {
                adjustController.setStrokeSize(strength);
            }
        }

        @Override
        public void applyBlur(ImageFilterBlurry.Params filter, int strength, boolean apply) {
            // Refreshing is switched off before the new blur mode is set, so the new mode is not
            // drawn in preview state. A strength of 1 or less also stops gesture handling, after
            // restoring the gesture layout's saved state. This happens only if operating was still
            // enabled, so repeated calls restore only once.
            if (adjustController != null) {
                adjustController.setRefreshing(false);
                adjustController.setBlurryMode(filter, strength, apply);
            }
            // gestureLayout is used without a null check, unlike adjustController just above, so
            // it must be set before this callback can fire.
            if (strength <= 1) {
                if (gestureLayout.isCanOperate()) {
                    gestureLayout.restoreState();
                    gestureLayout.setCanOperate(false);
                }
            }
        }
    };

    private ToggleGroupCallback whiteBalanceCallback = new ToggleGroupCallback() {
        @Override
        public void setFirstToggle(boolean enabled) {
            if (enabled && !PhotoEditorActivity.this.isDestroyed()) {
                previewImage.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void setToggleWithIndex(boolean selected, int index) {
            if (selected && !PhotoEditorActivity.this.isDestroyed()) {
                indicatorSeekBar.setProgress(index);
            }
        }

        @Override
        public void setSecondToggle(boolean selected) {
            // Views are touched only while the activity is still alive. A callback that arrives
            // after finish() or destroy is ignored.
            if (PhotoEditorActivity.this.isDestroyed() || PhotoEditorActivity.this.isFinishing()) {
                return;
            }
            if (previewImage.getVisibility() == View.GONE && selected) {
                previewImage.setVisibility(View.VISIBLE);
            }
            indicatorSeekBar.setVisibility(selected ? View.VISIBLE : View.GONE);
            subtitleText.setVisibility(selected ? View.VISIBLE : View.GONE);
            if (selected) {
                bottomBar.setVisibility(View.VISIBLE);
            }
            // The highlight background is used only when the bar is selected and the display mode
            // is not DEFAULT. In every other case the colour is set to 0, which clears it to
            // transparent.
            if (selected && PhotoEditorActivity.this.displayMode != ColorMode.DEFAULT) {
                bottomBar.setBackgroundColor(getResources().getColor(ColorRes.highlightColor));
            } else {
                bottomBar.setBackgroundColor(0);
            }
        }

        @Override
        public void setTogglePair(boolean visible, boolean full) {
            fullResolution = full;
            bottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        @Override
        public void setToggleTriple(boolean enabled, boolean refresh, boolean full) {
            // fullResolution is stored before the lifecycle check, so it is updated even when the
            // activity is finishing and the views are left alone.
            PhotoEditorActivity.this.fullResolution = full;
            if (PhotoEditorActivity.this.isDestroyed() || PhotoEditorActivity.this.isFinishing()) {
                return;
            }
            indicatorSeekBar.setEnabled(enabled);
            if (bottomBar.getVisibility() == View.GONE) {
                bottomBar.setVisibility(View.VISIBLE);
            }
            // The toast appears only when the seek bar is being disabled and a refresh was
            // requested. Otherwise disabling happens silently.
            if (!enabled && refresh) {
                Toast.makeText(PhotoEditorActivity.this.getApplication(), "no selected", Toast.LENGTH_SHORT).show();
            }
        }
    };

    private AdjustCallback filterCallback3 = new AdjustCallback() {
        @Override
        public void setAdjustEnabled(boolean enabled) {
            if (PhotoEditorActivity.this.editorConfig != null && enabled) {
                PhotoEditorActivity.this.editorConfig.setEdited(true);
            }
            // Every dual-exposure callback acts only when the selected layer is a
            // DualExposureLayer. For any other layer, or none, it does nothing beyond the edited
            // flag. imageProcessor itself is not null-checked here, so it must exist before these
            // callbacks are used.
            ImageLayer imageLayer = PhotoEditorActivity.this.imageProcessor.getSelectedLayer();
            if (imageLayer instanceof DualExposureLayer) {
                DualExposureLayer dualExposureLayer = (DualExposureLayer) imageLayer;
                dualExposureLayer.setVisibleState(true);
                DualExposureElement element = dualExposureLayer.getElement();
                if (element != null) {
                    dualExposureLayer.setElement(element);
                    dualExposureLayer.refresh();
                }
            }
        }

        @Override
        public void setAdjustVisible(boolean visible) {

        }

        @Override
        public void setAdjustValue(int value) {
            ImageLayer imageLayer = PhotoEditorActivity.this.imageProcessor.getSelectedLayer();
            if (imageLayer instanceof DualExposureLayer) {
                DualExposureLayer dualExposureLayer = (DualExposureLayer) imageLayer;
                dualExposureLayer.setVisibleState(true);
                DualExposureElement element = dualExposureLayer.getElement();
                if (element != null) {
                    // State 16 together with setEditing(true) puts the element into brush editing
                    // before the brush mode is applied. setAdjustStep and resetAdjust use the same
                    // sequence.
                    element.setState(16);
                    element.setEditing(true);
                    element.setBrushMode(value);
                }
            }
        }

        @Override
        public void setAdjustMode(int alpha) {
            ImageLayer imageLayer = PhotoEditorActivity.this.imageProcessor.getSelectedLayer();
            if (imageLayer instanceof DualExposureLayer) {
                DualExposureLayer dualExposureLayer = (DualExposureLayer) imageLayer;
                dualExposureLayer.setVisibleState(false);
                DualExposureElement element = dualExposureLayer.getElement();
                if (element != null) {
                    element.setEditing(false);
                    element.setAlpha(alpha);
                }
            }
        }

        @Override
        public void setAdjustFilter(ImageFilterDualExposure.Params filter) {
            if (PhotoEditorActivity.this.editorConfig != null) {
                PhotoEditorActivity.this.editorConfig.setEdited(true);
            }
            ImageLayer imageLayer = PhotoEditorActivity.this.imageProcessor.getSelectedLayer();
            // A null filter skips all the work below, including the filter task. The edited flag
            // above is still set.
            if (imageLayer instanceof DualExposureLayer && filter != null) {
                DualExposureLayer dualExposureLayer = (DualExposureLayer) imageLayer;
                dualExposureLayer.setVisibleState(true);
                DualExposureElement element = dualExposureLayer.getElement();
                if (element != null && PhotoEditorActivity.this.editorView != null && PhotoEditorActivity.this.cropControllerView != null) {
                    Bitmap lastBitmap = element.getLastBitmap();
                    // The filter is filled in from the element's last bitmap, the view size, the
                    // crop and the controller transform. Without a bitmap these fields are left
                    // unfilled, but the filter task below is still built from the filter as it
                    // stands.
                    if (lastBitmap != null) {
                        filter.setBitmap(lastBitmap);
                        filter.setBlendModeIndex(element.getBlendModeIndex());
                        filter.setDisplayBounds(element.computeDisplayBounds());
                        filter.setViewWidth(PhotoEditorActivity.this.editorView.getWidth());
                        filter.setViewHeight(PhotoEditorActivity.this.editorView.getHeight());
                        filter.setBitmapWidth(lastBitmap.getWidth());
                        filter.setBitmapHeight(lastBitmap.getHeight());
                        filter.setRotation(element.computeRotation());
                        filter.setCropLeft(element.getCropRect().left);
                        filter.setCropTop(element.getCropRect().top);
                        filter.setMirror(PhotoEditorActivity.this.cropControllerView.getMirror());
                        filter.setStrength(PhotoEditorActivity.this.cropControllerView.getStrength());
                        // Scale, offset and matrix are copied only when an adjustController
                        // exists. Otherwise the filter keeps whatever values it already held for
                        // these fields.
                        if (PhotoEditorActivity.this.adjustController != null) {
                            filter.setMinScale(PhotoEditorActivity.this.adjustController.getMinScale());
                            filter.setScaledX(PhotoEditorActivity.this.adjustController.getScaledX());
                            filter.setScaledY(PhotoEditorActivity.this.adjustController.getScaledY());
                            filter.setOffsetX(PhotoEditorActivity.this.adjustController.getFilterOffsetX());
                            filter.setOffsetY(PhotoEditorActivity.this.adjustController.getFilterOffsetY());
                            filter.setImageMatrix(PhotoEditorActivity.this.adjustController.getImageMatrix());
                        }
                        dualExposureLayer.setElement(element);
                    }
                }
                ImageListProvider imageList = PhotoEditorActivity.this.getImageList();
                if (imageList != null) {
                    // The task is built from a copy of the filter's params. Exactly one entry goes
                    // in, so element 0 is the only task taken from the result.
                    List<FilterTask> tasks = imageList.buildImageList(Collections.singletonList(new d.i.k.d_2<>(ImageFilterDualExposure.class,
                            new ImageFilterDualExposure.Params(filter))), false);
                    PhotoEditorActivity.this.addGesture(tasks.get(0));
                }
            }
        }

        @Override
        public void setAdjustStep(int step) {
            ImageLayer imageLayer = PhotoEditorActivity.this.imageProcessor.getSelectedLayer();
            if (imageLayer instanceof DualExposureLayer) {
                DualExposureLayer dualExposureLayer = (DualExposureLayer) imageLayer;
                dualExposureLayer.setVisibleState(true);
                DualExposureElement element = dualExposureLayer.getElement();
                if (element != null) {
                    element.setState(16);
                    element.setEditing(true);
                    element.setBrushMode(step);
                }
            }
        }

        @Override
        public void resetAdjust() {
            ImageLayer imageLayer = PhotoEditorActivity.this.imageProcessor.getSelectedLayer();
            if (imageLayer instanceof DualExposureLayer) {
                DualExposureLayer dualExposureLayer = (DualExposureLayer) imageLayer;
                dualExposureLayer.setVisibleState(true);
                DualExposureElement element = dualExposureLayer.getElement();
                if (element != null) {
                    element.setState(16);
                    element.setEditing(true);
                    element.reset();
                }
            }
        }

        @Override
        public void onAdjustUpdate(TimedItem indexVal) {
            EditorSticker exposureImgModel = new EditorSticker(indexVal);
            DualExposureLayer dualExposureLayer = new DualExposureLayer(PhotoEditorActivity.this, PhotoEditorActivity.this.editorConfig);
            dualExposureLayer.setCallback(PhotoEditorActivity.this.processorCallback);
            // The second argument is true only when a collage layer (adjustPanel) is present. The
            // size passed is the editor area, not the bitmap.
            GlideDrawableTask exposureTask = dualExposureLayer.addDualExposure(exposureImgModel, PhotoEditorActivity.this.adjustPanel != null, PhotoEditorActivity.this.editorView.getEditorWidth(), PhotoEditorActivity.this.editorView.getEditorHeight());
            // The layer is added to the stack before applyFilter and before the listener is
            // attached. The marked-as-edited flag is then set even if no load task comes back.
            PhotoEditorActivity.this.imageProcessor.addLayer(dualExposureLayer);
            dualExposureLayer.applyFilter(PhotoEditorActivity.this.cropResultHolder);
            dualExposureLayer.setActionListener(PhotoEditorActivity.this.layerCallback);
            PhotoEditorActivity.this.hasEdited = true;
            // A null task means there is nothing to load asynchronously, so no gesture task is
            // queued.
            if (exposureTask != null) {
                PhotoEditorActivity.this.addGesture(exposureTask);
            }
            previewImage.setVisibility(View.GONE);
        }

        @Override
        public void applyAdjust(BlendModeItem blendItem, ImageFilterDualExposure.Params filter) {
            ImageLayer selectedLayer = PhotoEditorActivity.this.imageProcessor.getSelectedLayer();
            if (selectedLayer instanceof DualExposureLayer) {
                DualExposureLayer dualExposureLayer = (DualExposureLayer) selectedLayer;
                dualExposureLayer.setVisibleState(false);
                DualExposureElement element = dualExposureLayer.getElement();
                if (element != null) {
                    element.setEditing(false);
                    // blendItem is not null-checked, so the caller must always pass one whenever a
                    // dual-exposure element exists.
                    element.setBlendMode(blendItem.getBlendMode());
                }
            }
        }
    };

    private DualExposureLayer.DualExposureLayerCallback processorCallback = new DualExposureLayer.DualExposureLayerCallback() {

    };

    private CutoutLayer.CutoutLayerCallback processorListener = new CutoutLayer.CutoutLayerCallback() {

    };

    private ScaleControl stepCallback = new ScaleControl() {
        @Override
        public void onScaleStart() {
            if (PhotoEditorActivity.this.filterPanel != null) {
                // Rotation steps are symmetric: onScaleStart turns by +5 degrees and onScaleCancel
                // by -5, so a start followed by a cancel leaves the angle unchanged. Each turn is
                // followed by refresh so the change shows at once.
                PhotoEditorActivity.this.filterPanel.rotateBy(5.0f);
                PhotoEditorActivity.this.filterPanel.refresh();
            }
        }

        // Toggles the vertical flip while keeping the horizontal one
        @Override
        public void onScaleEnd() {
            if (PhotoEditorActivity.this.filterPanel != null) {
                FlipMode type = PhotoEditorActivity.this.filterPanel.getMirrorType();
                // Each call moves one step through the cycle NONE -> HORIZONTAL -> NONE while
                // keeping the vertical bit: VERTICAL goes to BOTH, BOTH goes back to VERTICAL. Two
                // calls in a row always restore the starting mode.
                if (type == FlipMode.VERTICAL) {
                    PhotoEditorActivity.this.filterPanel.setMirror(FlipMode.BOTH);
                } else if (type == FlipMode.HORIZONTAL) {
                    PhotoEditorActivity.this.filterPanel.setMirror(FlipMode.NONE);
                } else if (type == FlipMode.BOTH) {
                    PhotoEditorActivity.this.filterPanel.setMirror(FlipMode.VERTICAL);
                } else if (type == FlipMode.NONE) {
                    PhotoEditorActivity.this.filterPanel.setMirror(FlipMode.HORIZONTAL);
                }
            }
        }

        // Toggles the horizontal flip while keeping the vertical one
        @Override
        public void onScaleReset() {
            if (PhotoEditorActivity.this.filterPanel != null) {
                FlipMode type = PhotoEditorActivity.this.filterPanel.getMirrorType();
                // Mirror of onScaleEnd on the other axis: HORIZONTAL and BOTH swap, VERTICAL and
                // NONE swap, so two calls in a row cancel out. A mode outside these four is left
                // as it is.
                if (type == FlipMode.HORIZONTAL) {
                    PhotoEditorActivity.this.filterPanel.setMirror(FlipMode.BOTH);
                } else if (type == FlipMode.VERTICAL) {
                    PhotoEditorActivity.this.filterPanel.setMirror(FlipMode.NONE);
                } else if (type == FlipMode.BOTH) {
                    PhotoEditorActivity.this.filterPanel.setMirror(FlipMode.HORIZONTAL);
                } else if (type == FlipMode.NONE) {
                    PhotoEditorActivity.this.filterPanel.setMirror(FlipMode.VERTICAL);
                }
            }
        }

        @Override
        public void onScaleCancel() {
            if (PhotoEditorActivity.this.filterPanel != null) {
                PhotoEditorActivity.this.filterPanel.rotateBy(-5.0f);
                PhotoEditorActivity.this.filterPanel.refresh();
            }
        }

        @Override
        public float getScaleFactor() {
            if (PhotoEditorActivity.this.filterPanel != null) {
                PhotoEditorActivity.this.filterPanel.setPrevScale(1.0f);
                // The previous scale is reset to 1.0 first so that 0.98 is applied as a 2% step
                // down from the current size rather than combined with an earlier factor. The
                // returned value is the panel's X scale after the step, or 0.0 when there is no
                // panel.
                PhotoEditorActivity.this.filterPanel.applyScale(0.98f, 0.98f, false);
                PhotoEditorActivity.this.filterPanel.refresh();
                return PhotoEditorActivity.this.filterPanel.getScaleX();
            }
            return 0.0f;
        }

        @Override
        public void onScaleUpdate() {
            if (PhotoEditorActivity.this.filterPanel != null) {
                // The shop fragment opens only if a holder and a callback both exist. Otherwise
                // the call does nothing.
                ShopCallbackHolder holder = ShopCallbackUtil.createCallbackHolder();
                if (holder != null) {
                    ShopCallbackListener callback = holder.getCallback();
                    if (callback != null) {
                        callback.showFragment(PhotoEditorActivity.this, null, 8, 1);
                    }
                }
            }
        }

        @Override
        public float getMaxScale() {
            if (PhotoEditorActivity.this.filterPanel != null) {
                PhotoEditorActivity.this.filterPanel.setPrevScale(1.0f);
                // Same pattern as getScaleFactor but a 2% step up. For example, two calls in a row
                // starting from scale 1.0 give about 1.02, then about 1.0404, if applyScale
                // multiplies.
                PhotoEditorActivity.this.filterPanel.applyScale(1.02f, 1.02f, false);
                PhotoEditorActivity.this.filterPanel.refresh();
                return PhotoEditorActivity.this.filterPanel.getScaleX();
            }
            return 0.0f;
        }
    };


}
