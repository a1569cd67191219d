package com.fenvaro.lib.photos.editor;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import com.fenvaro.lib.photos.editor.background.BackgroundLoader;
import com.fenvaro.lib.photos.editor.background.BackgroundSelectListener;
import com.fenvaro.lib.photos.editor.data.LayerRequest;
import com.fenvaro.lib.photos.editor.layout2.LayoutConfig;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorListener;
import com.fenvaro.lib.photos.editor.layer.BackgroundLayer2;
import com.fenvaro.lib.photos.editor.layer.BrushNewLayer;
import com.fenvaro.lib.photos.editor.layer.SplicingLayer;
import com.fenvaro.lib.photos.editor.crop.SizePicker;
import com.fenvaro.lib.photos.editor.layer.crop.sticker.StickerElement;
import com.fenvaro.lib.photos.editor.model.HsvColor;
import com.fenvaro.lib.photos.editor.model.ToolState;
import com.fenvaro.lib.photos.editor.panel.BackgroundFragment;
import com.fenvaro.lib.photos.editor.panel.EffectListFragment;
import com.fenvaro.lib.photos.editor.layout.EditorCallback;
import com.fenvaro.lib.photos.editor.layout.ItemCallback;
import com.fenvaro.lib.photos.editor.layout.LayerItemCallback;
import com.fenvaro.lib.photos.editor.layout.ProcListener;
import com.fenvaro.lib.photos.editor.layout.BlurCallback;
import com.fenvaro.lib.photos.editor.layout.LayerCallback;
import com.fenvaro.lib.photos.editor.layout.StickerCallback;
import com.fenvaro.lib.photos.editor.widget.EditorGestureFrameLayout;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import com.fenvaro.photos.imageprocs.LayerStack;
import java.util.ArrayList;
import app.shop.callback.ShopCallbackHolder;
import app.shop.callback.ShopCallbackListener;
import app.shop.callback.ShopCallbackUtil;

public class PhotoEditorActivity extends AppCompatActivity implements EditorCallback, BackgroundLoader.BackgroundLoadListener, BackgroundSelectListener, View.OnClickListener, View.OnLayoutChangeListener, LayerCallback, ProcListener, BlurCallback, BrushNewLayer.BrushNewLayerCallback, IndicatorListener {
    private LayerStack imageProcessor;
    private Fragment currentFragment;
    private String defaultName = "photoEditor";
    private FrameLayout topContainer2;
    private boolean hasEdited = false;
    private ImageView imageViewV;
    private String outputPath;
    private FrameLayout topContainer;
    private SharedPreferences preferences;
    EditorCallback.LayoutType editMode = EditorCallback.LayoutType.None;
    private BackgroundFragment adjustFragment2;
    private String albumTag;
    private com.fenvaro.lib.photos.editor.panel.PosterFragment adjustFragment3;
    private ConstraintLayout bottomBar2;
    private com.fenvaro.lib.photos.editor.panel.ColorPanel activeFragment;
    private com.fenvaro.lib.photos.editor.utils.IntKeyMap<com.fenvaro.lib.photos.editor.shape.EditorLayout> effectList;
    private com.fenvaro.lib.photos.editor.layer.FreeEffectSplicingLayer collageController;
    private boolean isGestureActive = false;
    private com.fenvaro.lib.photos.editor.panel.RatioFragment toolFragment;
    private com.fenvaro.lib.photos.editor.utils.IntKeyMap<LayoutConfig> filterList;
    private int currentIndex;
    private EditorCallback.ColorMode displayMode = EditorCallback.ColorMode.DEFAULT;
    private boolean isAwaitingCrop = false;
    private com.fenvaro.lib.photos.editor.panel.EffectFragment pendingFragment;
    private com.fenvaro.lib.photos.editor.panel.WatermarkFragment adjustFragment4;
    private int currentProgress = 0;
    private com.fenvaro.lib.photos.editor.layer.CollageLayer adjustPanel;
    private boolean isPendingTouch = false;
    private com.fenvaro.lib.photos.editor.crop.OverlayElement activeItem;
    private com.fenvaro.lib.photos.editor.crop.PhotoElement filterPanel;
    private com.fenvaro.lib.photos.editor.text.BrushListener filterState;
    private com.fenvaro.lib.photos.editor.panel.ToolListFragment blurFragment;
    private EffectListFragment blurFragment2;
    private String outputFormat = "JPEG";
    private AppCompatImageView previewIcon;
    private int statusBarHeight;
    private String cacheKey;
    private com.fenvaro.lib.photos.editor.panel.CategoryMainFragment adjustBar;
    private boolean hasChanges = false;
    private SplicingLayer brushTool;
    boolean isBusy = false;
    private String editorStyle;
    EditorScrollView scrollView;
    ImageButton redoButton;
    private String sourcePath;
    private com.fenvaro.lib.photos.editor.crop.TransformableLayer currentTextEditor;
    private boolean hasPendingRender = false;
    private ArrayList<Uri> imageUris;
    private boolean isExitPending = false;
    private String cachedTitle;
    EditorView editorView;
    private boolean isPanelLocked = false;
    EditorGestureFrameLayout gestureLayout;
    private BackgroundLayer2 freeLayoutController;
    private com.fenvaro.lib.photos.editor.layer.SingleImageView adjustController;
    private MenuAdapter layerManager;
    private com.fenvaro.lib.photos.editor.panel.CutoutFragment cutoutFragment;
    private Fragment activeFragment2 = null;
    private StickerElement.StickerListener itemCallback = new StickerElement.StickerListener() {
        @Override
        public void onSizeChanged(int radius) {
            if (filterState != null) {
                filterState.onSizeChanged(radius);
            }
        }

        @Override
        public void onPositionChanged(float x, float y, boolean topBarShow) {
            float imageViewX;
            float imageViewY;
            // The preview image is made visible on the first move after onHide has set it to GONE.
            if (imageViewV.getVisibility() == View.GONE) {
                imageViewV.setVisibility(View.VISIBLE);
            }
            // Touch coordinates arrive in screen space and are converted to a translation of the
            // preview image relative to the editor view's centre.
            float layoutBottomX = x;
            float layoutBottomY = y;
            if (topContainer2.getHeight() == 0) {
                imageViewX = layoutBottomX - editorView.getLeft() - (editorView.getWidth() / 2) - gestureLayout.getLeft();
                // With no top bar height, only the editor and gesture offsets and the status bar
                // are subtracted; the result is relative to the editor centre, since the
                // translation is applied to a view centred over it.
                imageViewY = layoutBottomY - editorView.getTop() - gestureLayout.getTop() - statusBarHeight - ((editorView.getHeight()) / 2);
            } else {
                imageViewX = layoutBottomX - editorView.getLeft() - (editorView.getWidth() / 2) - gestureLayout.getLeft();
                // When the second top container has height, its height is subtracted as well so
                // the preview tracks the finger below it.
                imageViewY = layoutBottomY - editorView.getTop() - gestureLayout.getTop() - statusBarHeight - topContainer2.getHeight() - (editorView.getHeight()) / 2;
            }
            // 设置ImageView的位置
            imageViewV.setTranslationX(imageViewX);
            imageViewV.setTranslationY(imageViewY);
        }

        @Override
        public void onShowChanged(boolean visible) {
            if (filterState != null) {
                filterState.onShowChanged(visible);
            }
        }

        @Override
        public void onHide() {
            imageViewV.setVisibility(View.GONE);
        }

        @Override
        public void onLockChanged(boolean isLocked) {
            if (filterState != null) {
                filterState.onLockChanged(isLocked);
            }
        }
    };
    private com.fenvaro.lib.photos.editor.crop.CutoutElement.CutoutListener cropCallback = new com.fenvaro.lib.photos.editor.crop.CutoutElement.CutoutListener() {
        @Override
        public void onSizeChanged(int radius) {
            if (filterState != null) {
                filterState.onSizeChanged(radius);
            }
        }

        @Override
        public void onBoundsChanged(RectF rect) {
            if (adjustController != null) {
                adjustController.startOperation(0, rect);
            }
        }

        @Override
        public void onScrollFilter(int index) {
            if (cutoutFragment != null) {
                cutoutFragment.scrollFilterTo(index);
            }
        }

    };
    private com.fenvaro.lib.photos.editor.layer.ElementActionListener layerCallback = new com.fenvaro.lib.photos.editor.layer.ElementActionListener() {
        @Override
        public void onElementSelected(boolean isSelected, com.fenvaro.lib.photos.editor.crop.OverlayElement item) {
            currentTextEditor = null;
            // Selection is handled only in Free mode and only once the 200 ms interval check
            // passes; otherwise pending elements are reset unless the tool list panel is already
            // open.
            if (com.fenvaro.lib.photos.editor.utils.EditorUtils.isIntervalPassed(200) && editMode == EditorCallback.LayoutType.Free) {
                // A touch flagged earlier by onElementChanged on a SizePicker consumes this
                // selection: the flag is cleared and pending elements reset, with no panel change.
                if (isPendingTouch) {
                    isPendingTouch = false;
                    if (collageController != null) {
                        collageController.resetPendingElements();
                    }
                    return;
                }
                // The cast assumes every element selected in Free mode is a PhotoElement; any
                // other OverlayElement type throws ClassCastException here.
                filterPanel = (com.fenvaro.lib.photos.editor.crop.PhotoElement) item;
                if (collageController != null) {
                    // The selected element is moved to the end, before the busy or locked check,
                    // so it is reordered even when no panel may open.
                    collageController.moveElementToEnd(filterPanel);
                }
                // While busy or locked no new panel is opened, but a deselection still closes an
                // open tool list panel.
                if (isBusy || isPanelLocked) {
                    if (!isSelected) {
                        if (blurFragment != null) {
                            detachFragment(blurFragment);
                            blurFragment = null;
                        }
                    }
                    return;
                }

                if (isSelected) {
                    // Only one tool list panel exists at a time; a repeated selection just makes
                    // the existing one current again.
                    if (blurFragment == null) {
                        if (adjustFragment2 != null) {
                            // Skip-detach is set on the background panel before hiding panels, so
                            // hideActivePanels does not detach it.
                            adjustFragment2.setSkipDetach(true);
                        }
                        hideActivePanels();
                        if (adjustBar != null) {
                            adjustBar.clearSelection();
                        }
                        blurFragment = new com.fenvaro.lib.photos.editor.panel.ToolListFragment();
                        attachFragment(blurFragment);
                    } else {
                        currentFragment = blurFragment;
                    }
                    previewIcon.setVisibility(View.GONE);
                } else {
                    if (blurFragment != null) {
                        detachFragment(blurFragment);
                        blurFragment = null;
                    }
                }
            } else {
                if (collageController != null) {
                    if (blurFragment == null) {
                        collageController.resetPendingElements();
                    }
                }

            }
        }

        @Override
        public void onElementCleared() {
            if (pendingFragment != null && adjustBar != null) {
                attachFragment(adjustBar);
                detachFragment(pendingFragment);
                if (adjustPanel != null) {
                    adjustPanel.clearSelection();
                }
                pendingFragment = null;
            }
        }

        @Override
        public void onElementChanged(boolean isSelected, com.fenvaro.lib.photos.editor.crop.OverlayElement item) {
            if (editMode == EditorCallback.LayoutType.Single) {
                // Because && binds tighter than ||, this reads (item in state 8) or isSelected;
                // either one cancels the gesture and stops the frame from operating.
                if (item != null && item.getState() == 8 || isSelected) {
                    gestureLayout.cancelGesture();
                    gestureLayout.setCanOperate(false);
                } else {
                    gestureLayout.setCanOperate(true);
                }
            }
            // Each open sub-panel is closed only on selection, returning to the category bar; the
            // tool list panel also stays open while busy.
            if (blurFragment != null) {
                if (isSelected) {
                    if (adjustBar != null && !isBusy) {
                        attachFragment(adjustBar);
                        detachFragment(blurFragment);
                        if (collageController != null) {
                            collageController.resetPendingElements();
                        }
                        blurFragment = null;
                    }
                }
            }
            if (pendingFragment != null) {
                if (isSelected) {
                    if (adjustBar != null) {
                        attachFragment(adjustBar);
                        detachFragment(pendingFragment);
                        if (adjustPanel != null) {
                            adjustPanel.clearSelection();
                        }
                        pendingFragment = null;
                    }
                }
            }
            if (blurFragment2 != null) {
                if (isSelected) {
                    if (adjustBar != null) {
                        attachFragment(adjustBar);
                        detachFragment(blurFragment2);
                        if (brushTool != null) {
                            brushTool.clearSelectionState();
                        }
                        blurFragment2 = null;
                    }
                }

            }
            if (editMode == EditorCallback.LayoutType.Free) {
                // In Free mode a SizePicker change while awaiting crop marks the next selection
                // callback to be swallowed.
                if (item instanceof SizePicker && isAwaitingCrop) {
                    isPendingTouch = true;
                }
            }
            onEditStateChanged(item, isSelected);
        }

        @Override
        public void onElementTouch(MotionEvent event, com.fenvaro.lib.photos.editor.crop.OverlayElement item, boolean needClear) {
            // Touching the text editor that was already current, outside state 8, or touching any
            // SizePicker, forgets the current text editor so the zoom animation can fire again.
            if ((item != null && editMode == EditorCallback.LayoutType.Single && item == currentTextEditor && item.getState() != 8) ||
                    (item != null && item instanceof SizePicker)) {
                currentTextEditor = null;
            }
            // While awaiting crop with the colour panel open, any touch sets the gesture flag,
            // which suppresses the next zoom animation.
            if (isAwaitingCrop && activeFragment != null) {
                isGestureActive = true;
            }
            if (item instanceof com.fenvaro.lib.photos.editor.crop.TransformableLayer) {
                if (editMode == EditorCallback.LayoutType.Splicing) {
                    com.fenvaro.lib.photos.editor.crop.TransformableLayer svgItem = (com.fenvaro.lib.photos.editor.crop.TransformableLayer) item;
                    // In Splicing mode scrolling is disabled only while a state 8 element is being
                    // rotated, resized, scrolled or cleared, so the drag does not also scroll the
                    // list.
                    if (svgItem.isRotating() || svgItem.resizeTouched || needClear || svgItem.isScrolling()) {
                        if (svgItem.getState() == 8) {
                            scrollView.setCanScroll(false);
                        } else {
                            scrollView.setCanScroll(true);
                        }
                    } else if (!svgItem.isRotating() && !svgItem.resizeTouched && svgItem.getState() == 8) {
                        if (!needClear) {
                            scrollView.setCanScroll(true);
                        }
                    } else {
                        scrollView.setCanScroll(true);
                    }
                    // ACTION_UP always restores scrolling, whatever the branches above decided.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        scrollView.setCanScroll(true);
                    }
                    autoScrollWhileDragging(event);
                }
            }

            if (item != null && item.getState() == 8 && event.getAction() == MotionEvent.ACTION_UP) {
                // This cast assumes any element in state 8 is a TransformableLayer; another type
                // in that state throws ClassCastException.
                com.fenvaro.lib.photos.editor.crop.TransformableLayer svgItem = (com.fenvaro.lib.photos.editor.crop.TransformableLayer) item;
                // Only selected index 1 or 2 on a newly tapped element triggers the zoom; a tap
                // after a move, rotate or resize does not.
                if ((svgItem.getSelectedIndex() == 1 || svgItem.getSelectedIndex() == 2) && svgItem != currentTextEditor) {
                    if (svgItem.isScrolling() || svgItem.isRotating() || svgItem.resizeTouched) {

                    } else {
                        currentTextEditor = svgItem;
                        if (!isGestureActive) {
                            ((com.fenvaro.lib.photos.editor.crop.TransformableLayer) item).animateZoom(10, 11);
                        }
                        // The gesture flag is cleared after one tap so it suppresses at most one
                        // zoom.
                        isGestureActive = false;
                    }
                }
            }

        }

        @Override
        public void remove() {
            // The colour panel is closed only while awaiting crop; both references are cleared
            // together so they stay in step.
            if (activeFragment != null && isAwaitingCrop) {
                isAwaitingCrop = false;
                detachFragment(activeFragment);
                activeFragment2 = null;
                activeFragment = null;
            }
            activeItem = null;
            if (editMode == EditorCallback.LayoutType.Splicing) {
                scrollView.setCanScroll(true);
            }
        }
    };
    private ItemCallback effectCallback = new ItemCallback() {
        @Override
        public com.fenvaro.lib.photos.editor.utils.IntKeyMap<com.fenvaro.lib.photos.editor.shape.EditorLayout> getItemState() {
            return effectList;
        }

        @Override
        public void onItemSelect(com.fenvaro.lib.photos.editor.shape.EditorLayout item, int position) {
            if (adjustPanel != null) {
                // The position is recorded only when the collage layer exists, so a selection
                // without it leaves the stored progress unchanged.
                currentProgress = position;
                adjustPanel.setShape(item);
            }
        }

    };
    private LayerItemCallback filterCallback = new LayerItemCallback() {
        @Override
        public com.fenvaro.lib.photos.editor.utils.IntKeyMap<LayoutConfig> getLayerItems() {
            return filterList;
        }

        @Override
        public void onLayerItemSelect(LayoutConfig item, int position) {
            if (collageController != null) {
                currentProgress = position;
                collageController.updateElementConfigs(item);
            }
        }
    };
    private StickerCallback textCallback = new StickerCallback() {

        @Override
        public void onStickerSelect(ToolState sticker) {
            // Controller settings are applied before the layer is built, since createPathLayer and
            // createUriLayer read them.
            if (freeLayoutController != null && sticker != null) {
                String link = sticker.getTitle();
                freeLayoutController.setShowColor(sticker.isEnabled());
                freeLayoutController.setCustomImage(sticker.isVisible());
                freeLayoutController.setRadius(sticker.getOffset());
                freeLayoutController.setUri(link);
                freeLayoutController.setBlendMode(sticker.getMaxItems());
                freeLayoutController.setDrawOrder(sticker.getState());
                LayerRequest item = null;
                // A visible sticker with no title falls back to the first source image, so
                // imageUris must hold at least one entry.
                if (sticker.isVisible()) {
                    if (!TextUtils.isEmpty(link)) {
                        item = freeLayoutController.createPathLayer(link);
                    } else {
                        item = freeLayoutController.createUriLayer(imageUris.get(0));
                    }
                } else if (sticker.isEnabled()) {
                    freeLayoutController.setColor(sticker.getLimit());
                } else {
                    freeLayoutController.setDrawOrder(sticker.getState());
                    item = freeLayoutController.createPathLayer(link);
                }
                if (item != null) {
                    addGesture(item);
                }
            }
        }

        @Override
        public void moveSticker(int color, int blendMode) {
            if (freeLayoutController != null) {
                freeLayoutController.setShowColor(true);
                freeLayoutController.setColor(color);
                freeLayoutController.setUsingImage(false);
                freeLayoutController.setBlendMode(blendMode);
            }
        }

        @Override
        public void scaleSticker(int color, int blendMode, HsvColor hsv) {
            if (freeLayoutController != null) {
                freeLayoutController.setShowColor(true);
                freeLayoutController.setColor(color);
                freeLayoutController.setUsingImage(true);
                freeLayoutController.setBlendMode(blendMode);
                freeLayoutController.setMaskHolder(hsv);
            }
        }

        @Override
        public void rotateSticker(int rotation) {
            if (freeLayoutController != null) {
                String link = freeLayoutController.getFilePath();
                freeLayoutController.setShowColor(false);
                freeLayoutController.setCustomImage(true);
                freeLayoutController.setRadius(rotation);
                LayerRequest item;
                if (TextUtils.isEmpty(link)) {
                    // An empty stored file path means the layer is rebuilt from the first source
                    // image; imageUris must be non-empty.
                    item = freeLayoutController.createUriLayer(imageUris.get(0));
                } else {
                    item = freeLayoutController.createPathLayer(freeLayoutController.getFilePath());
                }
                if (item != null) {
                    addGesture(item);
                }
            }
        }

        @Override
        public void deleteSticker() {
            ShopCallbackHolder holder = ShopCallbackUtil.createCallbackHolder();
            if (holder != null) {
                ShopCallbackListener callback = holder.getCallback();
                if (callback != null) {
                    // The shop callback may be absent at either level; if so the request does
                    // nothing.
                    callback.showFragment(PhotoEditorActivity.this, null, 7, 1);
                }
            }
        }

        @Override
        public void clearStickers() {

        }

        @Override
        public void addStickerText(String content, int index) {
            LayerRequest item = null;
            if (freeLayoutController != null) {
                freeLayoutController.setShowColor(false);
                freeLayoutController.setCustomImage(false);
                freeLayoutController.setUri(content);
                freeLayoutController.setDrawOrder(index);
                item = freeLayoutController.createPathLayer(content);
            }
            if (item != null) {
                addGesture(item);
            }
        }

        @Override
        public void undoSticker() {
            // Both undo and redo close the background panel and do not change any layer.
            removeFragment(adjustFragment2);
        }

        @Override
        public void redoSticker() {
            removeFragment(adjustFragment2);
        }
    };

}
