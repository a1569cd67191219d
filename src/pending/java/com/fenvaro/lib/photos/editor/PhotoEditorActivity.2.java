package com.fenvaro.lib.photos.editor;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import com.fenvaro.lib.photos.editor.adapter.BackgroundAdapter;
import com.fenvaro.lib.photos.editor.background.BackgroundSelectListener;
import com.fenvaro.lib.photos.editor.bean.TemplateBean;
import com.fenvaro.lib.photos.editor.data.ResourceItem;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorListener;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorSeekBar;
import com.fenvaro.lib.photos.editor.layer.BlurBackgroundLayer;
import com.fenvaro.lib.photos.editor.layer.BorderLayer;
import com.fenvaro.lib.photos.editor.layer.BrushLayer;
import com.fenvaro.lib.photos.editor.layer.CutoutLayer;
import com.fenvaro.lib.photos.editor.layer.FreeBackgroundLayer;
import com.fenvaro.photos.imageprocs.ImageLayer;
import com.fenvaro.lib.photos.editor.layer.TextLayer;
import com.fenvaro.lib.photos.editor.crop.CutoutElement;
import com.fenvaro.lib.photos.editor.layer.element.LayerElement;
import com.fenvaro.lib.photos.editor.layer.element.TextElement;
import com.fenvaro.lib.photos.editor.layer.element.brush.BrushElement;
import com.fenvaro.lib.photos.editor.layout.BlurCallback;
import com.fenvaro.lib.photos.editor.layout.EditPanel;
import com.fenvaro.lib.photos.editor.layout.EditorCallback;
import com.fenvaro.lib.photos.editor.layout.LayerCallback;
import com.fenvaro.lib.photos.editor.layout.PanelController;
import com.fenvaro.lib.photos.editor.layout.ProcListener;
import com.fenvaro.lib.photos.editor.model.ColorPickerState;
import com.fenvaro.lib.photos.editor.panel.AdjustFragment;
import com.fenvaro.lib.photos.editor.panel.BackgroundFragment;
import com.fenvaro.lib.photos.editor.panel.BitmapEditFragment;
import com.fenvaro.lib.photos.editor.panel.BlurBackgroundFragment;
import com.fenvaro.lib.photos.editor.panel.BorderPageFragment;
import com.fenvaro.lib.photos.editor.panel.BrushFragment;
import com.fenvaro.lib.photos.editor.panel.CategoryMainFragment;
import com.fenvaro.lib.photos.editor.panel.CategoryRatioFragment;
import com.fenvaro.lib.photos.editor.panel.CollageLayoutFragment;
import com.fenvaro.lib.photos.editor.panel.CropFragment;
import com.fenvaro.lib.photos.editor.panel.CutoutFragment;
import com.fenvaro.lib.photos.editor.panel.EffectListFragment;
import com.fenvaro.lib.photos.editor.panel.FilterAdjustFragment;
import com.fenvaro.lib.photos.editor.panel.FocusFragment;
import com.fenvaro.lib.photos.editor.panel.LayoutListFragment;
import com.fenvaro.lib.photos.editor.panel.OverlayFragment;
import com.fenvaro.lib.photos.editor.panel.PosterFragment;
import com.fenvaro.lib.photos.editor.panel.SkinSmoothFragment;
import com.fenvaro.lib.photos.editor.panel.SplicingFragment;
import com.fenvaro.lib.photos.editor.panel.StyleFragment;
import com.fenvaro.lib.photos.editor.panel.ToolListFragment;
import com.fenvaro.lib.photos.editor.panel.VignetteFragment;
import com.fenvaro.lib.photos.editor.panel.WhiteBalanceFragment;
import com.fenvaro.lib.photos.editor.utils.EditorUtils;
import com.fenvaro.lib.photos.editor.util.ItemLoader;
import com.fenvaro.lib.photos.editor.widget.CropControllerView;
import com.fenvaro.lib.photos.editor.widget.CurveView;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import com.fenvaro.lib.photos.editor.layer.Layer;
import com.fenvaro.photos.imageprocs.LayerStack;
import gallery.GalleryModule;
import gallery.GalleryRegistry;
import gallery.ImagePicker;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;

/**
 * Editor screen: hosts the editor view, the layer stack and every tool panel, and receives
 * callbacks from layers, panels and the processing pipeline. Tool panels are swapped in through
 * panelController; only one current panel is tracked at a time, in currentFragment.
 */
public class PhotoEditorActivity extends AppCompatActivity implements EditorCallback,
        BackgroundAdapter.BackgroundLoadListener, BackgroundSelectListener, View.OnClickListener,
        View.OnLayoutChangeListener, LayerCallback, ProcListener, BlurCallback, BrushLayer.BrushNewLayerCallback,
        IndicatorListener {
    private String saveTitle;
    private String sourcePath;
    private LayerElement selectedElement;
    private FragmentManager fragmentManager;
    EditorView editorView;
    private RecyclerView recyclerView;
    private ItemLoader<ResourceItem> resourceLoader;
    private ItemLoader<TemplateBean> templateLoader;
    private TemplateBean currentTemplate;
    private EditorController editorController;
    private FreeBackgroundLayer freeBackgroundLayer;
    private LayerStack imageProcessor;
    private ImageButton undoButton;
    private AppCompatImageView compareView;
    private BorderLayer borderLayer;
    private int saveImageSize;
    private CurveView curveView;
    private ImageLayer imageLayer;
    private CropControllerView cropControllerView;
    private CutoutLayer cutoutLayer;
    private Handler handler;
    private AppCompatTextView titleText;
    private EditText textInput;
    private IndicatorSeekBar indicatorSeekBar;
    private AppCompatImageView confirmButton;
    private AppCompatTextView subtitleText;
    private LinearLayout bottomBar;
    EditorScrollView scrollView;
    private CategoryMainFragment categoryMainFragment;
    private InputMethodManager inputMethodManager;
    private CategoryRatioFragment ratioFragment;
    private boolean brushOption;
    private BorderPageFragment borderFragment;
    private CollageLayoutFragment collageLayoutFragment;
    private CropFragment cropFragment;
    private ToolListFragment toolListFragment;
    private FrameLayout topContainer;
    BrushFragment brushFragment;
    private FrameLayout menuContainer;
    private LayoutListFragment layoutListFragment;
    private BackgroundFragment backgroundFragment;
    private CutoutFragment cutoutFragment;
    private EditPanel editPanel;
    private OverlayFragment overlayFragment;
    private PosterFragment posterFragment;
    private FrameLayout floatContainer;
    private SplicingFragment splicingFragment;
    private EffectListFragment effectListFragment;
    private Fragment posterSubFragment;
    private String initialPath;
    private FrameLayout contentFrame;
    private BlurBackgroundLayer blurBackgroundLayer;
    private ArrayList<Uri> imageUris;
    private String savePath;
    private int editorMode;
    private String saveAlbum;
    private String extraTag;
    private SharedPreferences preferences;
    private String saveName;
    private Fragment currentFragment = null;
    EditorCallback.LayoutType editMode = EditorCallback.LayoutType.None;
    private EditorCallback.ColorMode displayMode = EditorCallback.ColorMode.DEFAULT;
    private String editorType = "photoEditor";
    private int selectedIndex = -1;
    private boolean isTextEditing = false;
    private boolean pendingRefresh = false;
    private boolean compareHiddenForCrop = false;
    private String outputFormat = "JPEG";
    private int outputQuality = 100;
    private int layoutSelectPosition = 0;
    private int ratioSelectPosition = 0;
    private int brushLayerCount = 0;
    private boolean isImageAdjusted = false;
    private boolean isLoaded = false;
    private boolean compareWasVisible = false;
    private boolean compareEnabled = true;
    private boolean isBusy = false;
    private boolean fromExternal = false;
    private boolean isPanelLocked = false;
    private boolean layoutInitLoad = true;
    /**
     * Entry points the tool panels use to open one another. Each "show" method makes the new panel
     * current before displaying it, so code that reacts to the current panel sees the new one.
     * Each "toggle" method removes the panel if it exists, or else creates and adds it.
     */
    private PanelController panelController = new PanelController() {
        @Override
        public void showAdjust() {
            AdjustFragment adjustFragment = new AdjustFragment();
            PhotoEditorActivity.this.currentFragment = adjustFragment;
            PhotoEditorActivity.this.showFragment(adjustFragment);
        }

        @Override
        public void showFocus() {
            // Focus mode turns off the compare feature and marks the image as adjusted before the
            // panel opens.
            PhotoEditorActivity.this.compareEnabled = false;
            PhotoEditorActivity.this.isImageAdjusted = true;
            FocusFragment focusFragment = new FocusFragment();
            PhotoEditorActivity.this.currentFragment = focusFragment;
            PhotoEditorActivity.this.registerAdjustFragment(focusFragment);
            if (PhotoEditorActivity.this.imageLayer != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("focusProgress", PhotoEditorActivity.this.imageLayer.getProgressValue());
                focusFragment.W3(bundle);
            }
            PhotoEditorActivity.this.showFragment(focusFragment);
        }

        @Override
        public void addText() {
            PhotoEditorActivity activity = PhotoEditorActivity.this;
            // Text editing only starts if EditorUtils allows it for the current save settings,
            // images and mode. When it is refused, nothing on screen changes.
            if (!EditorUtils.isEditAllowed(activity, activity.editorType, PhotoEditorActivity.this.savePath,
                    PhotoEditorActivity.this.saveAlbum, PhotoEditorActivity.this.saveName, PhotoEditorActivity.this.saveTitle,
                    PhotoEditorActivity.this.imageUris, PhotoEditorActivity.this.sourcePath, PhotoEditorActivity.this.selectedIndex,
                    PhotoEditorActivity.this.editMode.toString(), PhotoEditorActivity.this.extraTag, PhotoEditorActivity.this.fromExternal)) {
                return;
            }
            if (PhotoEditorActivity.this.splicingFragment != null) {
                PhotoEditorActivity.this.splicingFragment.hidePanel(200, true);
            }
            PhotoEditorActivity.this.isTextEditing = true;
            PhotoEditorActivity.this.menuContainer.setVisibility(View.INVISIBLE);
            Layer layer = PhotoEditorActivity.this.imageProcessor.getCurrentLayer();
            if (layer instanceof TextLayer) {
                TextElement textElement = ((TextLayer) layer).getTextElement();
                if (textElement != null) {
                    // The existing text element is moved to state 16 before a new text is started.
                    // The meaning of that state belongs to TextElement.
                    textElement.setState(16);
                    textElement.refreshState();
                }
            }
            PhotoEditorActivity.this.titleText.setVisibility(View.GONE);
            PhotoEditorActivity.this.confirmButton.setVisibility(View.VISIBLE);
            // The length filter caps text input at 999 characters. Calling setFilters replaces any
            // filters set earlier on this field.
            PhotoEditorActivity.this.textInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(999)});
            PhotoEditorActivity.this.textInput.setText("");
            PhotoEditorActivity.this.textInput.setFocusable(true);
            PhotoEditorActivity.this.textInput.setFocusableInTouchMode(true);
            PhotoEditorActivity.this.textInput.requestFocus();
            PhotoEditorActivity.this.inputMethodManager.showSoftInput(PhotoEditorActivity.this.textInput, 0);
            SpannableStringBuilder builder = new SpannableStringBuilder(PhotoEditorActivity.this.getResources()
                    .getString(EditorString.textHint));
            PhotoEditorActivity.this.textInput.setHint(builder);
            PhotoEditorActivity.this.applyTextHint(builder);
            // In splicing mode the editor can be taller than the viewport. The scroll is set to
            // editorHeight/2 - viewportHeight/2 to centre the editor. For example, a height of
            // 3000 with a viewport of 1000 gives scrollY 1000.
            if (PhotoEditorActivity.this.editMode == EditorCallback.LayoutType.Splicing) {
                // center the editor inside the scroll view
                PhotoEditorActivity.this.scrollView.setScrollY(PhotoEditorActivity.this.editorView.getEditorHeight() / 2
                        - PhotoEditorActivity.this.scrollView.getHeight() / 2);
            }
        }

        @Override
        public void toggleSplicingPanel(boolean show) {
            // While busy, the request is not dropped. Message 5 is queued to the handler after 500
            // ms, and any earlier pending 5 is removed first, so rapid calls collapse into a
            // single retry. The show flag is not carried in the message.
            if (PhotoEditorActivity.this.isBusy && PhotoEditorActivity.this.handler != null) {
                // busy: retry later through the handler
                PhotoEditorActivity.this.handler.removeMessages(5);
                PhotoEditorActivity.this.handler.sendEmptyMessageDelayed(5, 500L);
                return;
            }
            // One transaction is opened before the branch and committed at the end, even when the
            // existing panel is only shown or hidden and nothing is added to it.
            FragmentTransaction transaction = PhotoEditorActivity.this.fragmentManager.l();
            if (PhotoEditorActivity.this.splicingFragment != null) {
                if (show) {
                    PhotoEditorActivity.this.splicingFragment.showPanel(200);
                    // When showing, the panel state is marked shown after the panel starts to
                    // appear. When hiding, the order is reversed, so the state is cleared before
                    // the hide animation starts.
                    PhotoEditorActivity.this.setPanelShown(true);
                } else {
                    PhotoEditorActivity.this.setPanelShown(false);
                    PhotoEditorActivity.this.splicingFragment.hidePanel(200, true);
                }
            } else {
                PhotoEditorActivity.this.setPanelShown(true);
                PhotoEditorActivity.this.splicingFragment = new SplicingFragment();
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                activity.currentFragment = activity.splicingFragment;
                // A colour of 0 is fully transparent, so the content frame no longer draws its own
                // background behind the splicing layout.
                PhotoEditorActivity.this.contentFrame.setBackgroundColor(0);
                Bundle bundle = new Bundle();
                bundle.putInt("layoutSelectPosition", PhotoEditorActivity.this.layoutSelectPosition);
                if (PhotoEditorActivity.this.imageUris != null) {
                    // The image count is only sent when a URI list exists. Without one, the key is
                    // absent from the bundle.
                    bundle.putInt("splicingImageSize", PhotoEditorActivity.this.imageUris.size());
                }
                PhotoEditorActivity.this.splicingFragment.W3(bundle);
                transaction.t(EditorAnim.panelEnter, EditorAnim.panelExit);
                transaction.r(EditorId.fragmentContainer, PhotoEditorActivity.this.splicingFragment);
            }
            transaction.j();
        }

        @Override
        public void showWhiteBalance() {
            WhiteBalanceFragment whiteBalanceFragment = new WhiteBalanceFragment();
            PhotoEditorActivity.this.currentFragment = whiteBalanceFragment;
            PhotoEditorActivity.this.showFragment(whiteBalanceFragment);
        }

        @Override
        public void pickImage() {
            GalleryModule galleryModule = GalleryRegistry.getModule();
            if (galleryModule != null) {
                ImagePicker imagePicker = galleryModule.getImagePicker();
                if (imagePicker != null) {
                    // This does nothing if no gallery module or image picker is registered. The
                    // calling activity is passed in so that the picker's result can come back to
                    // it.
                    imagePicker.startPicker(PhotoEditorActivity.this, null, 1, 1);
                }
            }
        }

        @Override
        public void showSkinSmooth() {
            PhotoEditorActivity.this.isImageAdjusted = true;
            // Skin smoothing shows the compare button so the before and after images can be
            // compared. The existing smoothing position and value are passed on only when there is
            // an image layer.
            PhotoEditorActivity.this.compareView.setVisibility(View.VISIBLE);
            SkinSmoothFragment skinSmoothFragment = new SkinSmoothFragment();
            PhotoEditorActivity.this.currentFragment = skinSmoothFragment;
            if (PhotoEditorActivity.this.imageLayer != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("skinSmoothPosition", PhotoEditorActivity.this.imageLayer.getSkinSmoothPosition());
                bundle.putInt("skinSmoothValue", PhotoEditorActivity.this.imageLayer.getProgressValue());
                skinSmoothFragment.W3(bundle);
            }
            PhotoEditorActivity.this.registerAdjustFragment(skinSmoothFragment);
            PhotoEditorActivity.this.showFragment(skinSmoothFragment);
        }

        @Override
        public void selectImage() {
            PhotoEditorActivity activity = PhotoEditorActivity.this;
            // This uses the same permission check as addText. When it is refused, the replacement
            // picker is not opened.
            if (!EditorUtils.isEditAllowed(activity, activity.editorType, PhotoEditorActivity.this.savePath,
                    PhotoEditorActivity.this.saveAlbum, PhotoEditorActivity.this.saveName, PhotoEditorActivity.this.saveTitle,
                    PhotoEditorActivity.this.imageUris, PhotoEditorActivity.this.sourcePath, PhotoEditorActivity.this.selectedIndex,
                    PhotoEditorActivity.this.editMode.toString(), PhotoEditorActivity.this.extraTag, PhotoEditorActivity.this.fromExternal)) {
                return;
            }
            PhotoEditorActivity.this.openImageReplace(null);
        }

        @Override
        public boolean isBusy() {
            return PhotoEditorActivity.this.isBusy;
        }

        @Override
        public void addBrushLayer() {
            try {
                PhotoEditorActivity activity;
                // The new brush layer is wired up fully, with its callback, listener, border flag
                // and one editing element, before it is added to the stack. It is then made
                // current as the last index, so the brush panel that follows edits this layer.
                BrushLayer brushLayer = new BrushLayer(activity = PhotoEditorActivity.this,
                        activity.editorController);
                brushLayer.setNewLayerCallback(PhotoEditorActivity.this);
                brushLayer.setLocked(false);
                brushLayer.setEditable(true);
                brushLayer.setLayerListener(PhotoEditorActivity.this.layerListener);
                brushLayer.setBorderEnabled(PhotoEditorActivity.this.borderLayer != null);
                BrushElement brushElement = new BrushElement(brushLayer,
                        PhotoEditorActivity.this.brushLayerCount);
                brushElement.setEditing(true);
                brushElement.setPaintStyle(PhotoEditorActivity.this.paintStyle);
                brushLayer.addElement(brushElement);
                brushLayer.setSelectedIndex(0);
                PhotoEditorActivity.this.imageProcessor.add(brushLayer);
                int size = PhotoEditorActivity.this.imageProcessor.size();
                PhotoEditorActivity.this.imageProcessor.setCurrentIndex(size - 1);
                PhotoEditorActivity.this.brushLayerCount++;
                PhotoEditorActivity activity1 = PhotoEditorActivity.this;
                activity1.brushFragment = BrushFragment.newInstance(activity1.brushOption);
                PhotoEditorActivity activity2 = PhotoEditorActivity.this;
                activity2.registerPaintFragment(activity2.brushFragment);
                PhotoEditorActivity activity3 = PhotoEditorActivity.this;
                activity3.currentFragment = activity3.brushFragment;
                PhotoEditorActivity activity4 = PhotoEditorActivity.this;
                activity4.showFragment(activity4.brushFragment);
                if (PhotoEditorActivity.this.compareView.getVisibility() == View.VISIBLE) {
                    PhotoEditorActivity.this.compareView.setVisibility(View.GONE);
                }
            } catch (ConcurrentModificationException ignored) {}
        }

        @Override
        public void showCrop() {
            if (PhotoEditorActivity.this.cropFragment == null) {
                PhotoEditorActivity.this.cropFragment = new CropFragment();
            }
            if (PhotoEditorActivity.this.cropControllerView != null) {
                // A last crop rect whose width is at most 1 is treated as "no previous crop", and
                // the current crop rect is used instead. Otherwise the previous crop is restored.
                if (PhotoEditorActivity.this.cropControllerView.getLastCropRect().width() <= 1.0F) {
                    PhotoEditorActivity.this.cropFragment.setCropRect(PhotoEditorActivity.this.cropControllerView.getCropRectF());
                } else {
                    PhotoEditorActivity.this.cropFragment.setCropRect(PhotoEditorActivity.this.cropControllerView.getLastCropRect());
                }
                PhotoEditorActivity.this.cropControllerView.setSaveImageSize(PhotoEditorActivity.this.saveImageSize);
            }
            // This line dereferences cropControllerView outside the null check above, so this
            // method needs the view to be set.
            PhotoEditorActivity.this.cropFragment.setCropRatio(PhotoEditorActivity.this.cropControllerView.getCropRatio());
            PhotoEditorActivity activity = PhotoEditorActivity.this;
            activity.currentFragment = activity.cropFragment;
            PhotoEditorActivity activity1 = PhotoEditorActivity.this;
            activity1.showFragment(activity1.cropFragment);
            if (PhotoEditorActivity.this.compareView.getVisibility() == View.VISIBLE) {
                // The flag records that crop mode hid the compare button, so it can be shown again
                // when crop ends. If the button was already hidden, the flag is left unchanged.
                PhotoEditorActivity.this.compareHiddenForCrop = true;
                PhotoEditorActivity.this.compareView.setVisibility(View.GONE);
            }
            PhotoEditorActivity.this.setCropMode(true);
        }

        @Override
        public void showStyle() {
            StyleFragment styleFragment = new StyleFragment();
            // The style panel also becomes the active edit panel. In poster mode it is recorded as
            // the poster's sub-panel, so it can be tracked separately from the poster panel.
            PhotoEditorActivity.this.editPanel = styleFragment;
            PhotoEditorActivity.this.currentFragment = styleFragment;
            if (PhotoEditorActivity.this.editMode == EditorCallback.LayoutType.Poster) {
                PhotoEditorActivity.this.posterSubFragment = styleFragment;
            }
            PhotoEditorActivity.this.showFragment(styleFragment);
        }

        @Override
        public void showFreeBackground() {
            // A new background panel is created on every call, replacing any earlier reference. It
            // is shown in the floating container, not the main panel container.
            PhotoEditorActivity.this.backgroundFragment = new BackgroundFragment();
            PhotoEditorActivity activity = PhotoEditorActivity.this;
            activity.currentFragment = activity.backgroundFragment;
            if (PhotoEditorActivity.this.freeBackgroundLayer != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("freeBgPosition", PhotoEditorActivity.this.freeBackgroundLayer.getBackgroundPosition());
                bundle.putInt("freeColorPosition", PhotoEditorActivity.this.freeBackgroundLayer.getColorPosition());
                bundle.putString("freePath", PhotoEditorActivity.this.freeBackgroundLayer.getBackgroundPath());
                bundle.putBoolean("isShowColor", PhotoEditorActivity.this.freeBackgroundLayer.isShowColor());
                bundle.putBoolean("isCustomImage", PhotoEditorActivity.this.freeBackgroundLayer.isCustomImage());
                bundle.putInt("layoutSelectPosition", PhotoEditorActivity.this.layoutSelectPosition);
                bundle.putInt("freeRadius", PhotoEditorActivity.this.freeBackgroundLayer.getRadius());
                bundle.putBoolean("isCustomColor", PhotoEditorActivity.this.freeBackgroundLayer.isCustomColor());
                ColorPickerState colorPickerState = PhotoEditorActivity.this.freeBackgroundLayer.getColorPickerState();
                if (colorPickerState != null) {
                    bundle.putFloat("moveX", colorPickerState.getMoveX());
                    bundle.putFloat("moveY", colorPickerState.getMoveY());
                    bundle.putFloat("hue", colorPickerState.getHue());
                }
                PhotoEditorActivity.this.backgroundFragment.W3(bundle);
            }
            PhotoEditorActivity activity1 = PhotoEditorActivity.this;
            activity1.registerImagePicker(activity1.backgroundFragment);
            PhotoEditorActivity activity2 = PhotoEditorActivity.this;
            activity2.showFloatFragment(activity2.backgroundFragment);
        }

        @Override
        public void showVignette() {
            Fragment fragment = new VignetteFragment();
            PhotoEditorActivity.this.currentFragment = fragment;
            if (PhotoEditorActivity.this.imageLayer != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("vignetteProgress", PhotoEditorActivity.this.imageLayer.getVignetteProgress());
                fragment.W3(bundle);
            }
            PhotoEditorActivity.this.showFragment(fragment);
        }

        @Override
        public void toggleBorder() {
            FragmentTransaction transaction = PhotoEditorActivity.this.fragmentManager.l();
            if (PhotoEditorActivity.this.borderFragment != null) {
                transaction.t(0, EditorAnim.panelExit);
                // An existing border panel is removed with only an exit animation, and the field
                // is cleared so the next toggle creates a fresh panel. currentFragment is left as
                // it was, and updatePanelState then reports that value.
                transaction.q(PhotoEditorActivity.this.borderFragment);
                PhotoEditorActivity.this.borderFragment = null;
            } else {
                PhotoEditorActivity.this.borderFragment = new BorderPageFragment();
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                activity.currentFragment = activity.borderFragment;
                if (PhotoEditorActivity.this.borderLayer != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("outerBorderWidth", PhotoEditorActivity.this.borderLayer.getOuterBorderWidth());
                    bundle.putInt("innerBorderWidth", PhotoEditorActivity.this.borderLayer.getInnerBorderWidth());
                    bundle.putInt("filletBorderWidth", PhotoEditorActivity.this.borderLayer.getFilletBorderWidth());
                    bundle.putBoolean("isRegular", PhotoEditorActivity.this.borderLayer.isRegular());
                    PhotoEditorActivity.this.borderFragment.W3(bundle);
                }
                transaction.t(EditorAnim.panelEnter, EditorAnim.panelExit);
                // The panel is added with a tag instead of replacing the container, so it overlays
                // whatever panel is already there.
                transaction.s(EditorId.fragmentContainer, PhotoEditorActivity.this.borderFragment, "BorderPageFragment");
            }
            transaction.j();
            PhotoEditorActivity activity = PhotoEditorActivity.this;
            activity.updatePanelState(activity.currentFragment);
        }

        @Override
        public void toggleLayoutList() {
            FragmentTransaction transaction = PhotoEditorActivity.this.fragmentManager.l();
            if (PhotoEditorActivity.this.layoutListFragment != null) {
                transaction.t(0, EditorAnim.panelExit);
                transaction.q(PhotoEditorActivity.this.layoutListFragment);
                PhotoEditorActivity.this.layoutListFragment = null;
            } else {
                PhotoEditorActivity.this.layoutListFragment = new LayoutListFragment();
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                activity.currentFragment = activity.layoutListFragment;
                Bundle bundle = new Bundle();
                bundle.putInt("layoutSelectPosition", PhotoEditorActivity.this.layoutSelectPosition);
                PhotoEditorActivity.this.layoutListFragment.W3(bundle);
                transaction.t(EditorAnim.panelEnter, EditorAnim.panelExit);
                transaction.r(EditorId.fragmentContainer, PhotoEditorActivity.this.layoutListFragment);
            }
            transaction.j();
        }

        @Override
        public void toggleRatio() {
            FragmentTransaction transaction = PhotoEditorActivity.this.fragmentManager.l();
            if (PhotoEditorActivity.this.ratioFragment != null) {
                transaction.t(0, EditorAnim.panelExit);
                transaction.q(PhotoEditorActivity.this.ratioFragment);
                // Closing the ratio panel also clears currentFragment and posterSubFragment, so
                // that afterwards no panel is treated as current.
                PhotoEditorActivity.this.ratioFragment = null;
                PhotoEditorActivity.this.currentFragment = null;
                PhotoEditorActivity.this.posterSubFragment = null;
            } else {
                PhotoEditorActivity.this.ratioFragment = new CategoryRatioFragment();
                Bundle bundle = new Bundle();
                // The bundle key is spelled "radioSelectPosition". The ratio panel must read the
                // same key.
                bundle.putInt("radioSelectPosition", PhotoEditorActivity.this.ratioSelectPosition);
                PhotoEditorActivity.this.ratioFragment.W3(bundle);
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                activity.currentFragment = activity.ratioFragment;
                transaction.t(EditorAnim.panelEnter, EditorAnim.panelExit);
                transaction.s(EditorId.fragmentContainer, PhotoEditorActivity.this.ratioFragment, "CategoryRatioFragment");
            }
            transaction.j();
            PhotoEditorActivity activity = PhotoEditorActivity.this;
            activity.updatePanelState(activity.currentFragment);
        }

        @Override
        public void showBitmapEdit() {
            if (PhotoEditorActivity.this.editorController != null) {
                // Touch on the editor is turned off before the bitmap editor opens. If the image
                // layer or its bitmap is null, no panel opens but touch stays off.
                PhotoEditorActivity.this.editorController.setTouchEnabled(false);
            }
            if (PhotoEditorActivity.this.imageLayer != null) {
                Bitmap bitmap = PhotoEditorActivity.this.imageLayer.getBitmap();
                if (bitmap != null) {
                    BitmapEditFragment bitmapEditFragment = new BitmapEditFragment();
                    if (PhotoEditorActivity.this.imageLayer != null) {
                        bitmapEditFragment.setBitmap(bitmap);
                    }
                    PhotoEditorActivity.this.currentFragment = bitmapEditFragment;
                    PhotoEditorActivity.this.showFragment(bitmapEditFragment);
                }
            }
        }

        @Override
        public void showBlurBackground() {
            // The collage layout panel is removed in its own committed transaction, but the field
            // keeps its reference. A later toggleCollageLayout therefore takes the "remove" branch
            // first.
            if (PhotoEditorActivity.this.collageLayoutFragment != null) {
                FragmentTransaction transaction = PhotoEditorActivity.this.fragmentManager.l();
                transaction.q(PhotoEditorActivity.this.collageLayoutFragment);
                transaction.j();
            }
            PhotoEditorActivity activity = PhotoEditorActivity.this;
            activity.removeFragment(activity.borderFragment);
            PhotoEditorActivity activity1 = PhotoEditorActivity.this;
            // The compare button's visibility is saved before it is hidden at the end of this
            // method, so it can be restored when the blur panel closes.
            activity1.compareWasVisible = activity1.compareView.getVisibility() == View.VISIBLE;
            BlurBackgroundFragment blurBackgroundFragment = new BlurBackgroundFragment();
            if (PhotoEditorActivity.this.blurBackgroundLayer != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("blurRadius", PhotoEditorActivity.this.blurBackgroundLayer.getBlurRadius());
                bundle.putBoolean("isCustomImage", PhotoEditorActivity.this.blurBackgroundLayer.isCustomImage());
                bundle.putInt("selectPosition", PhotoEditorActivity.this.blurBackgroundLayer.getSelectPosition());
                bundle.putBoolean("isShowColor", PhotoEditorActivity.this.blurBackgroundLayer.isShowColor());
                bundle.putInt("pageSelectPosition", PhotoEditorActivity.this.blurBackgroundLayer.getPageSelectPosition());
                bundle.putInt("colorPosition", PhotoEditorActivity.this.blurBackgroundLayer.getColorPosition());
                bundle.putInt("selectColor", PhotoEditorActivity.this.blurBackgroundLayer.getSelectColor());
                bundle.putBoolean("isCustomColor", PhotoEditorActivity.this.blurBackgroundLayer.isCustomColor());
                // The colour picker position and hue are only sent when a picker state exists.
                // Otherwise the panel gets no moveX, moveY or hue keys.
                if (PhotoEditorActivity.this.blurBackgroundLayer.getColorPickerState() != null) {
                    ColorPickerState colorPickerState = PhotoEditorActivity.this.blurBackgroundLayer.getColorPickerState();
                    bundle.putFloat("moveX", colorPickerState.getMoveX());
                    bundle.putFloat("moveY", colorPickerState.getMoveY());
                    bundle.putFloat("hue", colorPickerState.getHue());
                }
                blurBackgroundFragment.W3(bundle);
            }
            PhotoEditorActivity.this.registerImagePicker(blurBackgroundFragment);
            PhotoEditorActivity.this.currentFragment = blurBackgroundFragment;
            PhotoEditorActivity.this.showFragment(blurBackgroundFragment);
            PhotoEditorActivity.this.compareView.setVisibility(View.GONE);
        }

        @Override
        public void togglePosterPanel(boolean show) {
            if (PhotoEditorActivity.this.isBusy && PhotoEditorActivity.this.handler != null) {
                // busy: retry later through the handler
                PhotoEditorActivity.this.handler.removeMessages(5);
                PhotoEditorActivity.this.handler.sendEmptyMessageDelayed(5, 500L);
                return;
            }
            FragmentTransaction transaction = PhotoEditorActivity.this.fragmentManager.l();
            if (PhotoEditorActivity.this.posterFragment != null) {
                if (show) {
                    PhotoEditorActivity.this.posterFragment.showPanel(200);
                    PhotoEditorActivity.this.setPanelShown(true);
                } else {
                    PhotoEditorActivity.this.setPanelShown(false);
                    PhotoEditorActivity.this.posterFragment.hidePanel(200, true);
                }
            } else {
                PhotoEditorActivity.this.setPanelShown(true);
                PhotoEditorActivity.this.posterFragment = new PosterFragment();
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                activity.currentFragment = activity.posterFragment;
                PhotoEditorActivity.this.contentFrame.setBackgroundColor(0);
                Bundle bundle = new Bundle();
                bundle.putInt("layoutSelectPosition", PhotoEditorActivity.this.layoutSelectPosition);
                if (PhotoEditorActivity.this.imageUris != null) {
                    bundle.putInt("posterImageSize", PhotoEditorActivity.this.imageUris.size());
                }
                // layoutInitLoad is true only for the first poster panel created in this activity.
                // It is cleared right after it is sent, so later panels get false.
                bundle.putBoolean("layoutInitLoad", PhotoEditorActivity.this.layoutInitLoad);
                PhotoEditorActivity.this.layoutInitLoad = false;
                PhotoEditorActivity.this.posterFragment.W3(bundle);
                transaction.t(EditorAnim.panelEnter, EditorAnim.panelExit);
                transaction.r(EditorId.fragmentContainer, PhotoEditorActivity.this.posterFragment);
            }
            transaction.j();
        }

        @Override
        public void setPanelLocked(boolean locked) {
            // This only records the lock flag; the code that enforces the lock reads it elsewhere.
            PhotoEditorActivity.this.isPanelLocked = locked;
        }

        @Override
        public void setBusy(boolean busy) {
            // The busy flag makes toggleSplicingPanel and togglePosterPanel postpone themselves
            // through handler message 5.
            PhotoEditorActivity.this.isBusy = busy;
        }

        @Override
        public void showCutout() {
            PhotoEditorActivity.this.cutoutFragment = new CutoutFragment();
            PhotoEditorActivity activity = PhotoEditorActivity.this;
            activity.currentFragment = activity.cutoutFragment;
            Bundle bundle = new Bundle();
            // The bundle is only attached when a cutout layer exists. The paint size is included
            // only if that layer has an element, which is cast to CutoutElement.
            if (PhotoEditorActivity.this.cutoutLayer != null) {
                CutoutElement cutoutElement = (CutoutElement) PhotoEditorActivity.this.cutoutLayer.getElement();
                if (cutoutElement != null) {
                    bundle.putInt("cutoutPaintSize", cutoutElement.getPaintSize());
                }
                PhotoEditorActivity.this.cutoutFragment.W3(bundle);
            }
            PhotoEditorActivity activity1 = PhotoEditorActivity.this;
            activity1.registerPaintFragment(activity1.cutoutFragment);
            PhotoEditorActivity activity2 = PhotoEditorActivity.this;
            activity2.registerImagePicker(activity2.cutoutFragment);
            PhotoEditorActivity activity3 = PhotoEditorActivity.this;
            activity3.showFragment(activity3.cutoutFragment);
            // Touch is handed to the cutout panel by turning off direct touch on the editor view.
            PhotoEditorActivity.this.editorView.setTouchEnabled(false);
        }

        @Override
        public void showFilterAdjust() {
            FilterAdjustFragment filterAdjustFragment = new FilterAdjustFragment();
            PhotoEditorActivity.this.currentFragment = filterAdjustFragment;
            if (PhotoEditorActivity.this.editMode == EditorCallback.LayoutType.Poster) {
                PhotoEditorActivity.this.posterSubFragment = filterAdjustFragment;
            }
            PhotoEditorActivity.this.showFragment(filterAdjustFragment);
            // The filter panel is shown first, and then the follow-up hook runs, so the hook can
            // rely on the panel already being current.
            PhotoEditorActivity.this.onFilterAdjustShown();
        }

        @Override
        public void toggleCollageLayout() {
            FragmentTransaction transaction = PhotoEditorActivity.this.fragmentManager.l();
            if (PhotoEditorActivity.this.collageLayoutFragment != null) {
                transaction.t(0, EditorAnim.panelExit);
                transaction.q(PhotoEditorActivity.this.collageLayoutFragment);
                PhotoEditorActivity.this.collageLayoutFragment = null;
            } else {
                PhotoEditorActivity.this.collageLayoutFragment = new CollageLayoutFragment();
                PhotoEditorActivity activity = PhotoEditorActivity.this;
                activity.currentFragment = activity.collageLayoutFragment;
                Bundle bundle = new Bundle();
                bundle.putInt("layoutSelectPosition", PhotoEditorActivity.this.layoutSelectPosition);
                PhotoEditorActivity.this.collageLayoutFragment.W3(bundle);
                transaction.t(EditorAnim.panelEnter, EditorAnim.panelExit);
                transaction.s(EditorId.fragmentContainer, PhotoEditorActivity.this.collageLayoutFragment, "CollageLayoutPageFragment");
            }
            transaction.j();
            PhotoEditorActivity activity = PhotoEditorActivity.this;
            activity.updatePanelState(activity.currentFragment);
        }
    };
}
