package com.fenvaro.lib.photos.editor;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import app.shop.callback.ShopCallbackHolder;
import app.shop.callback.ShopCallbackListener;
import app.shop.callback.ShopCallbackUtil;
import app.shop.listener.RetryListener;
import com.fenvaro.lib.photos.editor.background.BackgroundImageTask;
import com.fenvaro.lib.photos.editor.background.BackgroundLoader;
import com.fenvaro.lib.photos.editor.background.BackgroundSelectListener;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorListener;
import com.fenvaro.lib.photos.editor.layer.BackgroundLayer;
import com.fenvaro.lib.photos.editor.layer.BrushNewLayer;
import com.fenvaro.lib.photos.editor.layer.CollageLayer;
import com.fenvaro.lib.photos.editor.layer.SingleImageView;
import com.fenvaro.lib.photos.editor.crop.CropImageLayer;
import com.fenvaro.lib.photos.editor.CropperBase;
import com.fenvaro.lib.photos.editor.crop.ImageCropView;
import com.fenvaro.lib.photos.editor.layer.crop.sticker.StickerItem;
import com.fenvaro.lib.photos.editor.layout.ActionListener;
import com.fenvaro.lib.photos.editor.layout.BlurCallback;
import com.fenvaro.lib.photos.editor.layout.EditorCallback;
import com.fenvaro.lib.photos.editor.layout.EditorCallback.ColorMode;
import com.fenvaro.lib.photos.editor.layout.EditorCallback.LayoutType;
import com.fenvaro.lib.photos.editor.layout.LayerCallback;
import com.fenvaro.lib.photos.editor.layout.ModeCallback;
import com.fenvaro.lib.photos.editor.layout.OpacityControl;
import com.fenvaro.lib.photos.editor.layout.OverlayCallback;
import com.fenvaro.lib.photos.editor.layout.ProcListener;
import com.fenvaro.lib.photos.editor.panel.BackgroundFragment;
import com.fenvaro.lib.photos.editor.panel.CropFilterFragment;
import com.fenvaro.lib.photos.editor.panel.RatioFragment;
import com.fenvaro.lib.photos.editor.panel.TextEditorFragment;
import com.fenvaro.lib.photos.editor.panel.WhiteBalanceFragment;
import com.fenvaro.lib.photos.editor.widget.CurveView;
import com.fenvaro.lib.photos.editor.widget.EditorGestureFrameLayout;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import com.fenvaro.lib.photos.editor.widget.ShapeView;
import com.fenvaro.photos.imagefilters.d0.FlipMode;
import com.fenvaro.photos.imageprocs.ImageLayer;
import com.fenvaro.photos.imageprocs.LayerStack;

/**
 * Central editor screen. It holds the layer stack and routes panel callbacks (overlay,
 * rotate/flip, background, vignette) to the selected layer and to the crop view.
 */
public class PhotoEditorActivity extends AppCompatActivity implements EditorCallback,
        BackgroundLoader.BackgroundLoadListener, BackgroundSelectListener,
        View.OnClickListener,
        View.OnLayoutChangeListener, LayerCallback, ProcListener, BlurCallback, BrushNewLayer.BrushNewLayerCallback, IndicatorListener {

    private String cachedTitle;
    private Handler handler;


    EditorView editorView;
    EditorGestureFrameLayout gestureLayout;


    private EditorConfig editorConfig;
    private FrameLayout topContainer2;
    private LinearLayout bottomBar;
    private ImageButton undoButton;


    EditorScrollView scrollView;

    private ShapeView shapeView;
    private CurveView curveView;
    private SingleImageView adjustController;


    private RetryListener cropResultHolder;
    private SharedPreferences preferences;


    private AppCompatTextView titleText;
    private AppCompatTextView subtitleText;
    private AppCompatImageView changeIndicator;


    private Fragment currentFragment;
    private Fragment activeFragment2 = null;
    TextEditorFragment currentEditFragment;
    FrameLayout fragmentContainer;

    LayoutType editMode = LayoutType.None;
    private ImageView imageViewV;


    ImageButton redoButton;
    private ColorMode displayMode = ColorMode.DEFAULT;


    private RatioFragment toolFragment;
    private CropFilterFragment brushFragment;
    private WhiteBalanceFragment tintFragment;
    private String savePath;
    private int currentIndex;
    private String sourcePath;
    private boolean compareHidden = false;
    private int saveImageSize = 1920;
    private String outputFormat = "JPEG";

    private BackgroundFragment backgroundFragment;

    private boolean compareWasVisible = false;
    private boolean isCropping = false;
    private float currentAngle;
    private float baseScale = 0;


    private int bottomBarHeight = 0;
    private boolean isPreviewing = false;


    boolean isBusy = false;
    private int nextIndex = 0;
    private boolean hasEdited = false;
    private boolean isCropApplied = false;
    private boolean hasPendingRender = false;

    private boolean isExitPending = false;

    private boolean isAdShown = false;

    private CropperBase crop;
    private CropImageLayer cropBorder;
    private CollageLayer transformOverlay;

    private SettingsCallback settingsCallback;

    private boolean compareWasVisible2 = false;
    private ImageCropView imageCropView;
    private BackgroundLayer imageBackgroundNew;


    private LayerStack imageProcessor;


    /**
     * Overlay callbacks act only when the selected layer is a BrushNewLayer; for any other
     * selection most methods do nothing, and getColor and getState return -1.
     */
    private OverlayCallback stateCallback = new OverlayCallback() {
        @Override
        public void show() {

            // show and hide run the same reset on the brush layer and every child sticker. hide
            // also recenters the scroll view in splicing mode.
            if (imageProcessor.getSelectedLayer() instanceof BrushNewLayer) {
                BrushNewLayer bglayer = (BrushNewLayer) imageProcessor.getSelectedLayer();
                bglayer.setLayerState(8);
                bglayer.setActive(false);
                bglayer.setSelected(null);
                bglayer.onVisibilityChanged(true);
                // When a transform overlay exists, selection moves to layer index 1 after the
                // brush layer is deactivated.
                if (transformOverlay != null) {
                    imageProcessor.selectLayer(1);
                }

                for (StickerItem sticker : ((BrushNewLayer) bglayer).getChildren()) {
                    sticker.setState(8);
                    sticker.setTouchable(true);
                    sticker.refresh();
                    sticker.setHighlighted(false);
                    sticker.setParentLayer(bglayer);
                    sticker.setEditable(false);
                    sticker.setAnimated(false);
                    sticker.release();
                }
            }

            // The change indicator is shown only when the stack holds more than two layers. It is
            // never hidden here.
            if (imageProcessor.getLayers().size() > 2) {
                changeIndicator.setVisibility(View.VISIBLE);
            }


        }

        @Override
        public void hide() {

            if (imageProcessor.getSelectedLayer() instanceof BrushNewLayer) {
                BrushNewLayer bglayer = (BrushNewLayer) imageProcessor.getSelectedLayer();
                bglayer.setLayerState(8);
                bglayer.setActive(false);
                bglayer.setSelected(null);
                bglayer.onVisibilityChanged(true);
                if (transformOverlay != null) {
                    imageProcessor.selectLayer(1);
                }

                for (StickerItem sticker : ((BrushNewLayer) bglayer).getChildren()) {
                    sticker.setState(8);
                    sticker.setTouchable(true);
                    sticker.refresh();
                    sticker.setHighlighted(false);
                    sticker.setAnimated(false);
                    sticker.setParentLayer(bglayer);
                    sticker.setEditable(false);
                    sticker.release();
                }
            }
            if (imageProcessor.getLayers().size() > 2) {
                changeIndicator.setVisibility(View.VISIBLE);
            }

            // Center the scroll position on the editor when splicing
            if (editMode == LayoutType.Splicing && scrollView != null) {
                // Example: with an editor height of 2000 and a scroll view height of 800, scrollY
                // becomes 1000 - 400 = 600, so the view's midpoint lines up with the editor's
                // midpoint.
                scrollView.setScrollY(
                        (editorView.getEditorHeight() / 2) - scrollView.getHeight() / 2);
            }
        }

        @Override
        public void setVisible(boolean visible) {
            ImageLayer currentLayer = imageProcessor.getSelectedLayer();
            if (currentLayer instanceof BrushNewLayer) {
                StickerItem currentSticker = ((BrushNewLayer) currentLayer).getSelected();
                if (currentSticker != null) {
                    currentSticker.setState(16);
                    if (visible) {
                        currentSticker.showHandles();
                    } else {
                        currentSticker.hideHandles();
                    }
                }
            }
        }

        @Override
        public void setDrawables(int left, int top, int width, int height,
                                 Drawable[] drawables) {
            ImageLayer currentLayer = imageProcessor.getSelectedLayer();
            if (currentLayer instanceof BrushNewLayer) {
                BrushNewLayer bglayer = (BrushNewLayer) currentLayer;
                StickerItem currentSticker =
                        ((BrushNewLayer) bglayer).getSelected();
                if (currentSticker != null) {
                    currentSticker.setState(16);
                    currentSticker.setWidth(width);
                    currentSticker.setHeight(height);
                    currentSticker.setDrawables(drawables);
                    currentSticker.setDirty(false);
                    currentSticker.setLeft(left);
                    currentSticker.setTop(top);
                } else {
                    // With no sticker selected, a new element is created at nextIndex and
                    // registered through restoreState. Unlike in setTint and addOverlayText, the
                    // result is used without a null check.
                    StickerItem newSticker = bglayer.createElement(width, bglayer,
                            nextIndex);
                    newSticker.setWidth(width);
                    newSticker.setHeight(height);
                    newSticker.setDrawables(drawables);
                    newSticker.setDirty(false);
                    newSticker.setTop(top);
                    newSticker.setLeft(left);
                    bglayer.restoreState(newSticker);
                }
                // After every add or update, highlight is cleared on all children, including the
                // one just edited.
                for (StickerItem sticker : ((BrushNewLayer) bglayer).getChildren()) {
                    sticker.setHighlighted(false);
                }
            }
        }

        @Override
        public void reset() {
            ImageLayer currentLayer = imageProcessor.getSelectedLayer();
            if (currentLayer instanceof BrushNewLayer) {
                StickerItem currentSticker = ((BrushNewLayer) currentLayer).getSelected();
                if (currentSticker != null) {
                    currentSticker.setState(16);
                    currentSticker.setDirty(true);
                }
            }
        }

        @Override
        public int getColor() {
            ImageLayer currentLayer = imageProcessor.getSelectedLayer();
            if (currentLayer instanceof BrushNewLayer) {
                StickerItem currentSticker = ((BrushNewLayer) currentLayer).getSelected();
                if (currentSticker != null) {
                    currentSticker.setState(16);
                    return currentSticker.getColor();
                }
            }
            // -1 means no brush layer is selected or it has no selected sticker.
            return -1;
        }

        @Override
        public void setOrigin(int width, int height) {
            if (imageProcessor.getSelectedLayer() instanceof BrushNewLayer) {
                for (StickerItem sticker : ((BrushNewLayer) imageProcessor.getSelectedLayer()).getChildren()) {
                    sticker.setHighlighted(true);
                    sticker.setDirty(false);
                    sticker.setWidth(width);
                    sticker.setHeight(height);
                    sticker.setState(32);
                }

            }
        }

        @Override
        public void setTint(int top, int width, int height) {
            ImageLayer currentLayer = imageProcessor.getSelectedLayer();
            if (currentLayer instanceof BrushNewLayer) {
                BrushNewLayer bglayer = (BrushNewLayer) currentLayer;
                StickerItem currentSticker =
                        ((BrushNewLayer) bglayer).getSelected();

                if (currentSticker != null) {
                    currentSticker.setState(16);
                }
                // The selected sticker's state is set before highlights are cleared, and its size
                // and position after, so the selected sticker also ends up unhighlighted.
                for (StickerItem sticker : ((BrushNewLayer) bglayer).getChildren()) {
                    sticker.setHighlighted(false);
                }

                if (currentSticker != null) {
                    currentSticker.setWidth(width);
                    currentSticker.setTop(top);
                    currentSticker.setDirty(false);
                    currentSticker.setAnimated(true);
                    currentSticker.setHeight(height);
                } else {
                    StickerItem newSticker = bglayer.createElement(width, bglayer,
                            nextIndex);
                    // createElement may return null here; in that case nothing is added.
                    if (newSticker != null) {
                        newSticker.setWidth(width);
                        newSticker.setTop(top);
                        newSticker.setDirty(false);
                        newSticker.setAnimated(true);
                        newSticker.setHeight(height);
                        bglayer.restoreState(newSticker);
                    }
                }
            }
            // Message 4 goes out after 100 ms, and only while imageViewV is visible and a handler
            // exists.
            if (imageViewV.getVisibility() == View.VISIBLE && handler != null) {
                handler.sendEmptyMessageDelayed(4, 100);
            }
        }

        @Override
        public int getState() {

            ImageLayer currentLayer = imageProcessor.getSelectedLayer();
            if (currentLayer instanceof BrushNewLayer) {

                StickerItem currentSticker =
                        ((BrushNewLayer) currentLayer).getSelected();
                if (currentSticker != null) {
                    currentSticker.setState(16);
                    return currentSticker.getAlpha();
                }
            }

            // The sticker's alpha is returned as the state; -1 means nothing is selected.
            return -1;
        }

        @Override
        public void addOverlayText(String text, int top, int width, int height) {

            ImageLayer currentLayer = imageProcessor.getSelectedLayer();
            if (currentLayer instanceof BrushNewLayer) {
                BrushNewLayer bglayer = (BrushNewLayer) currentLayer;
                StickerItem currentSticker = bglayer.getSelected();
                if (currentSticker != null) {
                    currentSticker.setState(16);
                }
                for (StickerItem sticker : ((BrushNewLayer) bglayer).getChildren()) {
                    sticker.setHighlighted(false);
                }
                if (currentSticker != null) {
                    currentSticker.setWidth(width);
                    currentSticker.setTop(top);
                    currentSticker.setDirty(false);
                    currentSticker.setHeight(height);
                    currentSticker.setText(text);
                } else {
                    StickerItem newSticker = bglayer.createElement(width, bglayer,
                            nextIndex);
                    if (newSticker != null) {
                        newSticker.setWidth(width);
                        newSticker.setTop(top);
                        newSticker.setDirty(false);
                        newSticker.setHeight(height);
                        newSticker.setText(text);
                        bglayer.restoreState(newSticker);
                    }
                }
            }
        }

        @Override
        public void setScale(float scale, boolean animate) {
            // A non-animated call only scales imageViewV. An animated call ignores scale and
            // instead makes the view visible and resets its translation to zero.
            if (!animate) {
                imageViewV.setScaleX(scale);
                imageViewV.setScaleY(scale);
            } else {
                imageViewV.setVisibility(View.VISIBLE);
                imageViewV.setTranslationX(0);
                imageViewV.setTranslationY(0);
            }
        }
    };
    private OpacityControl rotateCallback = new OpacityControl() {
        @Override
        public void onOpen() {
            if (imageCropView != null) {
                // Integer division by 5 is zero for any rotation from -4 to 4, so a small or zero
                // view rotation leaves the stored angle as is and only a rotation of magnitude 5
                // or more overwrites it. Example: a rotation of 3 keeps currentAngle, a rotation
                // of 12 replaces it with 12.
                if (imageCropView.getRotation() / 5 != 0) {
                    currentAngle = imageCropView.getRotation();
                }

                // Rotate forward in steps of 5
                currentAngle = currentAngle + 5;
                imageCropView.rotate(currentAngle);
                imageCropView.invalidateOwner();
                changeIndicator.setVisibility(View.VISIBLE);
            }
        }

        // Unlike onOpen and onFadeOut, this has no null check; imageCropView and transformOverlay
        // must already be set when it is called.
        @Override
        public void onClose() {
            // Each flip mode maps to exactly one target: VERTICAL to BOTH, HORIZONTAL to NONE,
            // BOTH to VERTICAL, NONE to HORIZONTAL. This toggles the horizontal component while
            // keeping the vertical one, and a mode outside these four leaves the filter unchanged.
            if (imageCropView.getFlip() == FlipMode.VERTICAL) {
                transformOverlay.setLayerFilter(FlipMode.BOTH);
            } else if (imageCropView.getFlip() == FlipMode.HORIZONTAL) {
                transformOverlay.setLayerFilter(FlipMode.NONE);
            } else if (imageCropView.getFlip() == FlipMode.BOTH) {
                transformOverlay.setLayerFilter(FlipMode.VERTICAL);
            } else if (imageCropView.getFlip() == FlipMode.NONE) {
                transformOverlay.setLayerFilter(FlipMode.HORIZONTAL);
            }

            changeIndicator.setVisibility(View.VISIBLE);
        }

        // Like onClose, this requires imageCropView and transformOverlay to be non-null.
        @Override
        public void onFadeIn() {
            // Mirror of onClose: HORIZONTAL to BOTH, VERTICAL to NONE, BOTH to HORIZONTAL, NONE to
            // VERTICAL. This toggles the vertical component while keeping the horizontal one.
            if (imageCropView.getFlip() == FlipMode.HORIZONTAL) {
                transformOverlay.setLayerFilter(FlipMode.BOTH);
            } else if (imageCropView.getFlip() == FlipMode.VERTICAL) {
                transformOverlay.setLayerFilter(FlipMode.NONE);
            } else if (imageCropView.getFlip() == FlipMode.BOTH) {
                transformOverlay.setLayerFilter(FlipMode.HORIZONTAL);
            } else if (imageCropView.getFlip() == FlipMode.NONE) {
                transformOverlay.setLayerFilter(FlipMode.VERTICAL);
            }

            changeIndicator.setVisibility(View.VISIBLE);
        }

        @Override
        public void onFadeOut() {
            if (imageCropView != null) {
                // Same rule as in onOpen: only a view rotation of magnitude 5 or more replaces the
                // stored angle before stepping back by 5. Example: from 10 the next angle is 5,
                // from 4 it stays at the stored angle minus 5.
                if (imageCropView.getRotation() / 5 != 0) {
                    currentAngle = imageCropView.getRotation();
                }
                // Rotate backward in steps of 5
                currentAngle = currentAngle - 5;
                imageCropView.rotate(currentAngle);
                imageCropView.invalidateOwner();
                changeIndicator.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public float getOpacityValue() {
            // Returns the zoomOut result, or 0 when there is no crop view.
            if (imageCropView != null) {
                changeIndicator.setVisibility(View.VISIBLE);
                return imageCropView.zoomOut();
            } else {
                return 0;
            }

        }

        @Override
        public void onOpacityChange() {
            // The flag is set before the shop callback is looked up, so it becomes true even when
            // no holder or listener is available.
            isAdShown = true;
            ShopCallbackHolder holder =
                    ShopCallbackUtil.createCallbackHolder();
            if (holder != null) {
                ShopCallbackListener callback = holder.getCallback();
                if (callback != null) {
                    callback.showFragment(PhotoEditorActivity.this,
                            null, 4, 1);
                }
            }
        }

        @Override
        public float getMaxOpacity() {
            if (imageCropView != null) {
                changeIndicator.setVisibility(View.VISIBLE);

                // Returns the zoomIn result, or 0 when there is no crop view.
                return imageCropView.zoomIn();
            } else {
                return 0;
            }
        }

        @Override
        public void onOpacityReset() {
            if (imageCropView != null) {

                int color = getResources().getColor(ColorRes.strokeColor);
                imageCropView.setStrokeColor(color);

                if (transformOverlay != null) {
                    transformOverlay.setSwapping(true);
                }

            }
        }
    };
    /**
     * Confirm saves the background layer state, and cancel restores it. Both hide the change
     * indicator unless compareWasVisible2 is set.
     */
    private ActionListener optionCallback = new ActionListener() {
        @Override
        public void onConfirm() {

            if (imageBackgroundNew != null) {
                imageBackgroundNew.saveState();

            }

            if (!compareWasVisible2) {
                changeIndicator.setVisibility(View.GONE);
                // This assignment keeps the flag false, since this branch is only reached when it
                // is already false.
                compareWasVisible2 = false;
            }
        }

        @Override
        public void onCancel() {
            if (editorView != null) {

                BackgroundImageTask bstate = null;

                if (imageBackgroundNew != null) {

                    bstate = imageBackgroundNew.restoreState();
                } else {
                    // With no background layer yet, one is created, its state restored, and it is
                    // added to the stack. Visibility index 1 is updated only when addLayer reports
                    // success.
                    imageBackgroundNew = new BackgroundLayer(PhotoEditorActivity.this, editorConfig);
                    bstate = imageBackgroundNew.restoreState();

                    imageBackgroundNew.setLayerState(4);

                    if (imageProcessor.addLayer(imageBackgroundNew)) {
                        imageProcessor.updateVisibility(1);
                    }
                }
                // A gesture is attached only when restoreState returned a task.
                if (bstate != null) {
                    addGesture(bstate);
                }
            }
            if (!compareWasVisible2) {
                changeIndicator.setVisibility(View.GONE);
                compareWasVisible2 = false;
            }
        }
    };

    /**
     * Every vignette call does nothing when adjustController is null. clearMode shows the vignette
     * rather than hiding it.
     */
    private ModeCallback opacityCallback = new ModeCallback() {
        @Override
        public void setMode(int mode, boolean progress) {
            if (adjustController != null) {
                adjustController.setVignetteLevel(mode, progress);
            }
        }

        @Override
        public void clearMode() {
            if (adjustController != null) {
                adjustController.setVignetteShow(true);
            }
        }

        @Override
        public void setModeEnabled(boolean toggleView) {
            if (adjustController != null) {
                adjustController.setVignetteShow(toggleView);
            }
        }
    };

}
