package com.fenvaro.lib.photos.editor;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import app.sticker.picker.StickerPickerFragment;
import com.fenvaro.lib.photos.editor.background.BackgroundAdapter;
import com.fenvaro.lib.photos.editor.background.BackgroundSelectListener;
import com.fenvaro.lib.photos.editor.splicing.Layout2;
import com.fenvaro.lib.photos.editor.layout2.LayoutConfig;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorListener;
import com.fenvaro.lib.photos.editor.layer.BackgroundLayer3;
import com.fenvaro.lib.photos.editor.layer.BrushNewLayer;
import com.fenvaro.lib.photos.editor.layer.CollageLayer;
import com.fenvaro.lib.photos.editor.layer.PosterLayer2;
import com.fenvaro.lib.photos.editor.layer.SplicingCoverLayer;
import com.fenvaro.lib.photos.editor.layer.SplicingLayer;
import com.fenvaro.lib.photos.editor.layer.item.CollageItem;
import com.fenvaro.lib.photos.editor.crop.CropImageLayer;
import com.fenvaro.lib.photos.editor.crop.ImageCropView;
import com.fenvaro.lib.photos.editor.layer.item.ImageLayer;
import com.fenvaro.lib.photos.editor.layout.BlurCallback;
import com.fenvaro.lib.photos.editor.layout.DrawTouchListener;
import com.fenvaro.lib.photos.editor.layout.EditorCallback;
import com.fenvaro.lib.photos.editor.layout.LayerCallback;
import com.fenvaro.lib.photos.editor.layout.ProcListener;
import com.fenvaro.lib.photos.editor.layout.TouchListener;
import com.fenvaro.lib.photos.editor.layout.ViewTouchCallback;
import com.fenvaro.lib.photos.editor.panel.CategoryMainFragment;
import com.fenvaro.lib.photos.editor.panel.ColorPanel;
import com.fenvaro.lib.photos.editor.panel.CutoutEditorFragment;
import com.fenvaro.lib.photos.editor.panel.EffectFragment;
import com.fenvaro.lib.photos.editor.panel.FilterAdjustFragment;
import com.fenvaro.lib.photos.editor.panel.FilterFragment2;
import com.fenvaro.lib.photos.editor.panel.LayoutListFragment;
import com.fenvaro.lib.photos.editor.panel.PosterFragment;
import com.fenvaro.lib.photos.editor.panel.RatioFragment;
import com.fenvaro.lib.photos.editor.panel.SplicingFragment;
import com.fenvaro.lib.photos.editor.panel.ToolListFragment;
import com.fenvaro.lib.photos.editor.panel.ToolListFragment2;
import com.fenvaro.lib.photos.editor.panel.WhiteBalanceFragment;
import com.fenvaro.lib.photos.editor.utils.IntKeyMap;
import com.fenvaro.lib.photos.editor.widget.CurveView;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import com.fenvaro.lib.photos.editor.widget.ShapeView;
import com.fenvaro.photos.imageprocs.ProcessingService;
import com.fenvaro.photos.imageprocs.history.EditStack;
import com.fenvaro.photos.imageprocs.pipeline.Request;
import java.util.ArrayList;
import java.util.List;

public class PhotoEditorActivity extends AppCompatActivity implements EditorCallback,
        BackgroundAdapter.BackgroundLoadListener, BackgroundSelectListener, View.OnClickListener,
        View.OnLayoutChangeListener, LayerCallback, ProcListener, BlurCallback,
        BrushNewLayer.BrushNewLayerCallback, IndicatorListener {

    private boolean hasChanged = false;
    EditorCallback.LayoutType editMode = EditorCallback.LayoutType.None;
    private EditorCallback.ColorMode displayMode = EditorCallback.ColorMode.DEFAULT;
    private int currentIndex;
    private ArrayList<Uri> imageUris;
    private boolean hasChanges = false;
    private String sourcePath;
    private String outputFormat = "JPEG";
    private int outputQuality = 100;
    private boolean isCropping = false;

    private float baseScale = 0.0F;

    boolean isBusy = false;

    private float currentAngle;

    EditorView editorView;
    private AppCompatImageView loadingView;
    private ShapeView shapeView;
    EditorScrollView scrollView;
    private CategoryMainFragment adjustBar;
    private AppCompatTextView titleText;

    private int pageIndex = 0;
    private FrameLayout topContainer2;

    private EditorController controller;
    private EditorDelegate delegate;

    // 图层容器
    private ImageCropView blurTool;
    private CropImageLayer adjustSource;
    private ImageLayer adjustSettings;
    private CollageItem selectedItem;
    private Layout2 currentBitmapItem;
    private PosterLayer2 editorTool;
    private SplicingCoverLayer framePanel;
    private SplicingLayer brushTool;
    private BackgroundLayer3 collagePanel;
    private CollageLayer adjustPanel;

    private boolean isAwaitingCrop = false;

    private boolean hasPendingRender = false;
    private boolean isFlagH = false;

    private int statusBarHeight;

    private IntKeyMap<LayoutConfig> filterList;

    private RatioFragment toolFragment;
    private CutoutEditorFragment cutoutFragment;
    private WhiteBalanceFragment whiteBalanceFragment;
    private ToolListFragment blurFragment;
    private PosterFragment adjustFragment3;
    private LayoutListFragment layoutListFragment;

    private Fragment currentFragment;

    private ProcessingService processingService;
    private CurveView curveView;

    private EffectFragment pendingFragment;

    private ToolListFragment2 dataHelper;

    private SplicingFragment splicingFragment;

    private TouchListener shapeTouchListener = new TouchListener() {
        @Override
        public void onTouchEvent(MotionEvent event) {
            float f = event.getRawX();
            float f2 = event.getRawY();
            isCropping = true;
            // A preview is built only once per gesture: shapeView must still be null and
            // hasChanged false, so a repeated touch while a preview exists does nothing.
            if (blurTool != null && shapeView == null && !hasChanged) {
                // Bounds of the selected item
                RectF rect = blurTool.getBounds2();
                // The editor view's top offset is needed for baseScale, so without it no preview
                // is created, although isCropping has already been set.
                if (editorView == null) {
                    return;
                }

                // f3 is the distance from the touch point up to the bottom edge of the selected
                // item's bounds, in the item's local coordinates.
                float f3 = (rect.bottom - event.getY());
                // When the touch is in the upper half of the item, f3 exceeds half the height, so
                // half the height is removed; e.g. a 400px-tall item touched at y=100 from the top
                // gives f3=300 and baseScale = top + status bar + 100.
                if (f3 > rect.height() / 2) {
                    baseScale = editorView.getTop() + statusBarHeight + f3 - rect.height() / 2;
                } else {
                    baseScale = editorView.getTop() + statusBarHeight + f3;
                }
                // Subtracting the local coordinate from the raw one yields the view's screen
                // origin; adding the rect's top-left and half its size places the preview at the
                // item's on-screen center.
                float y = (f2 - event.getY()) + rect.top + rect.height() / 2;
                float x = (f - event.getX()) + rect.left + rect.width() / 2;
                shapeView = new ShapeView(PhotoEditorActivity.this, rect, x, y, statusBarHeight, 1.0f);
                shapeView.setBitmap(blurTool.getResult().getBitmap());
                shapeView.attach();
                shapeView.show();
            }
        }

        @Override
        public void onImageLoaded(Uri uri) {
            EditStack imageSource = createImageSource(uri);
            // The new stack is replayed forward pageIndex times so it returns to the current
            // position; with pageIndex 0 no redo runs.
            for (int i = 0; i < pageIndex; i++) {
                imageSource.redo();
            }
        }

        @Override
        public void onGesture(final Request imageParameter) {
            addGesture(imageParameter);
        }

        @Override
        public void onModeChanged(ImageCropView cropImageView, boolean isSelected) {
            selectedItem = null;
            blurTool = cropImageView;
            blurTool.setStrokeColor(getResources().getColor(R.color.editor_selected_border));
            currentAngle = cropImageView.getRotation();
            // While busy or while isFlagH is set, selection only tears down the effect panel and
            // clears the selection; no new panel is opened.
            if (isBusy || isFlagH) {
                if (!isSelected && pendingFragment != null) {
                    hideFragment(pendingFragment);
                    if (adjustPanel != null) {
                        adjustPanel.clearSelection();
                    }
                    pendingFragment = null;
                }
                if (isFlagH && isSelected && adjustPanel != null) {
                    adjustPanel.clearSelection();
                }

            } else {
                if (isSelected) {
                    if (adjustBar != null) {
                        adjustBar.clearSelection();
                    }
                    clearPanels();
                    // The effect panel is reused when it already exists and only becomes the
                    // current fragment again, so repeated selections never stack panels.
                    if (pendingFragment == null) {
                        pendingFragment = new EffectFragment();
                        showFragment(pendingFragment);
                    } else {
                        currentFragment = pendingFragment;
                    }
                    if (adjustPanel != null && adjustPanel.isSwapping()) {
                        if (processingService != null) {
                            if (adjustPanel.swapSelected(processingService.getContext())) {
                                // The loading indicator is hidden right afterwards, so it shows at
                                // most briefly while swapSelected runs on this thread.
                                loadingView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    loadingView.setVisibility(View.GONE);
                } else {
                    if (pendingFragment != null) {
                        hideFragment(pendingFragment);
                        if (adjustPanel != null) {
                            adjustPanel.clearSelection();
                        }
                        pendingFragment = null;
                    }
                }

            }
        }
    };

    private ViewTouchCallback brushTouchListener = new ViewTouchCallback() {
        @Override
        public void onTouchDown(MotionEvent event) {
            float f = event.getRawX();
            float f2 = event.getRawY();
            isCropping = true;
            // Same single-preview guard as the shape listener, keyed on the selected crop layer.
            if (adjustSource != null && shapeView == null && !hasChanged) {
                // Bounds of the selected item
                RectF rect = adjustSource.getBounds2();
                if (editorView == null) {
                    return;
                }
                // Same vertical placement rule as in the shape listener: in the upper half of the
                // item, half the item's height is subtracted.
                float f3 = (rect.bottom - event.getY());
                if (f3 > rect.height() / 2) {
                    baseScale = editorView.getTop() + statusBarHeight + f3 - rect.height() / 2;
                } else {
                    baseScale = editorView.getTop() + statusBarHeight + f3;
                }
                float y = (f2 - event.getY()) + rect.top + rect.height() / 2;
                float x = (f - event.getX()) + rect.left + rect.width() / 2;
                shapeView = new ShapeView(PhotoEditorActivity.this, rect, x, y, statusBarHeight, 1.0f);
                shapeView.setBitmap(adjustSource.getCurrentImage().getBitmap());
                shapeView.attach();
                shapeView.show();
            }
        }

        @Override
        public void onTouchUp() {
            // Lifting the touch closes the tool list and clears the layer selection; dataHelper is
            // set to null so the next selection builds a fresh fragment.
            if (dataHelper != null) {
                hideFragment(dataHelper);
                if (editorTool != null) {
                    editorTool.clearSelection();
                }
                dataHelper = null;
            }
        }

        @Override
        public void onTouchSelect(CropImageLayer imgLayer, boolean isSelected) {
            // A poster panel left open is removed first and the toolbar hidden, so it cannot stay
            // on top of the tool list.
            if (adjustFragment3 != null) {
                setToolbarVisible(false);
                removeFragment(adjustFragment3);
                adjustFragment3 = null;
            }
            adjustSource = imgLayer;
            adjustSource.setStrokeColor(getResources().getColor(R.color.editor_selected_border));
            currentAngle = imgLayer.getDegree();
            if (!isBusy) {
                if (adjustBar != null) {
                    adjustBar.clearSelection();
                }
                if (isSelected) {
                    // Filter panels are removed before the tool list is shown, so only one bottom
                    // panel is current.
                    if (currentFragment instanceof FilterFragment2 ||
                            currentFragment instanceof FilterAdjustFragment) {
                        removeFragment(currentFragment);
                        currentFragment = null;
                    }
                    if (dataHelper == null) {
                        dataHelper = new ToolListFragment2();
                        // layoutSize is passed only when image URIs exist; otherwise the fragment
                        // gets no arguments.
                        if (imageUris != null) {
                            Bundle data = new Bundle();
                            data.putInt("layoutSize", imageUris.size());
                            dataHelper.setArguments(data);
                        }
                        // Opening the tool list resets the pending crop flag.
                        isAwaitingCrop = false;
                        showFragment(dataHelper);
                    } else {
                        currentFragment = dataHelper;
                    }
                    if (editorTool != null) {
                        if (editorTool.isDragging()) {
                            if (editorTool.swapSelected(PhotoEditorActivity.this)) {
                                loadingView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    loadingView.setVisibility(View.GONE);
                } else {
                    if (dataHelper != null) {
                        hideFragment(dataHelper);
                        if (editorTool != null) {
                            editorTool.clearSelection();
                        }
                        dataHelper = null;
                    }
                }
            } else {
                if (!isSelected) {
                    if (dataHelper != null) {
                        hideFragment(dataHelper);
                        if (editorTool != null) {
                            editorTool.clearSelection();
                        }
                        dataHelper = null;
                    }
                }

                // In busy mode a new selection is cleared at once, so the layer does not stay
                // selected.
                if (isSelected && editorTool != null) {
                    editorTool.clearSelection();
                }
            }
        }
    };

    private DrawTouchListener maskTouchListener = new DrawTouchListener() {

        @Override
        public void onDrawTouch(MotionEvent event) {
            float f = event.getRawX();
            float f2 = event.getRawY();
            isCropping = true;
            // Page scrolling is turned off for the whole drag and turned back on in the preview's
            // onDismiss, in onDrawEnd, or when the selection changes.
            scrollView.setCanScroll(false);
            if (adjustSettings != null && shapeView == null && !hasChanged) {
                // Bounds of the selected item
                RectF rect = adjustSettings.getBounds2();
                if (editorView == null) {
                    return;
                }
                if (adjustSettings != null) {
                    // Without a template the preview uses half of the item's bounds
                    if (!adjustSettings.isUseTemplates()) {
                        RectF r2 = new RectF();
                        Matrix matrix = new Matrix();
                        // Scaling by 0.5 around the center keeps the center fixed; e.g. a 200x100
                        // rect centered at (100,50) maps to 100x50 spanning (50,25) to (150,75).
                        matrix.setScale(.5f, .5f, rect.centerX(), rect.centerY());
                        matrix.mapRect(r2, rect);
                        rect = r2;
                    }
                }
                // Unlike the other listeners, this preview is anchored at the raw touch point
                // instead of at the item's center.
                shapeView = new ShapeView(PhotoEditorActivity.this, rect, f, f2, statusBarHeight, 1.0f);
                shapeView.setBitmap(adjustSettings.getCurrentImage().getBitmap());
                shapeView.setShapeViewListener(new ShapeView.ShapeViewListener() {
                    @Override
                    public void onDismiss() {
                        scrollView.setCanScroll(true);
                        // The preview is detached only when it is still shown, so a second dismiss
                        // does nothing; shapeView itself is not set to null here.
                        if (shapeView != null && shapeView.isShown()) {
                            shapeView.detach();
                        }
                    }
                });
                shapeView.attach();
                shapeView.show();
            }
        }

        @Override
        public void onDrawEnd() {
            if (splicingFragment != null) {
                scrollView.setCanScroll(true);
                hideFragment(splicingFragment);
                if (brushTool != null) {
                    brushTool.clearSelectionState();
                }
                splicingFragment = null;
            }
        }

        @Override
        public void onSelectItem(ImageLayer element, boolean isSelected) {
            // Choosing an image layer drops any collage item selection.
            selectedItem = null;
            if (layoutListFragment != null) {
                setToolbarVisible(false);
                removeFragment(layoutListFragment);
                layoutListFragment = null;
            }
            adjustSettings = element;
            adjustSettings.setBorderColor(getResources().getColor(R.color.editor_selected_border));
            currentAngle = element.getDegree();
            if (isBusy) {
                // In busy mode scrolling is always restored, because no panel that would lock it
                // is opened.
                scrollView.setCanScroll(true);
                if (!isSelected) {
                    if (splicingFragment != null) {
                        hideFragment(splicingFragment);
                        if (brushTool != null) {
                            brushTool.clearSelectionState();
                        }
                        splicingFragment = null;
                    }
                }

                if (isSelected) {
                    if (brushTool != null) {
                        brushTool.clearSelectionState();
                    }
                }
            } else {
                if (adjustBar != null) {
                    adjustBar.clearSelection();
                }
                if (isSelected) {
                    // Filter, adjust, sticker and color panels are removed so the splicing panel
                    // does not open alongside them.
                    if (currentFragment instanceof FilterFragment2 ||
                            currentFragment instanceof FilterAdjustFragment ||
                            currentFragment instanceof StickerPickerFragment ||
                            currentFragment instanceof ColorPanel ) {
                        removeFragment(currentFragment);
                        currentFragment = null;
                    }
                    if (splicingFragment == null) {
                        splicingFragment = new SplicingFragment();
                        if (imageUris != null) {
                            Bundle data = new Bundle();
                            data.putInt("layoutSize", imageUris.size());
                            // The template flag is read from currentBitmapItem, not from the
                            // selected element, so currentBitmapItem must be set whenever
                            // imageUris is non-null.
                            data.putBoolean("isUseTemplates", currentBitmapItem.isUseTemplates());
                            splicingFragment.setArguments(data);
                        }
                        isAwaitingCrop = false;
                        // A template layout keeps scrolling disabled while its panel is open; it
                        // is enabled again when the panel is hidden.
                        if (element.isUseTemplates()) {
                            scrollView.setCanScroll(false);
                        }

                        showFragment(splicingFragment);
                    } else {
                        currentFragment = splicingFragment;
                    }
                    if (brushTool != null) {
                        if (brushTool.isSwapReady()) {
                            if (brushTool.swapSelected(PhotoEditorActivity.this)) {
                                loadingView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    loadingView.setVisibility(View.GONE);
                } else {
                    if (splicingFragment != null) {
                        // Scrolling is restored before the panel is hidden, matching onDrawEnd.
                        scrollView.setCanScroll(true);
                        hideFragment(splicingFragment);
                        if (brushTool != null) {
                            brushTool.clearSelectionState();
                        }
                        splicingFragment = null;
                    }

                }
            }
        }

        @Override
        public void onDragItems(float width, final float height, List<ImageLayer> items) {
            if (editorView != null)
                editorView.setRadio(width * 1.0f / height);
            if (collagePanel != null && brushTool != null)
                collagePanel.setPaddingTop(brushTool.getTailOffset());
            if (framePanel != null) {
                framePanel.setElements(items);
            }
        }
    };
}
