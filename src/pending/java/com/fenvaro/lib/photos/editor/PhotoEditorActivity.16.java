package com.fenvaro.lib.photos.editor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.k0;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.lib.photos.editor.background.BackgroundImageTask;
import com.fenvaro.lib.photos.editor.background.BackgroundLoader;
import com.fenvaro.lib.photos.editor.background.BackgroundSelectListener;
import com.fenvaro.lib.photos.editor.splicing.Layout2;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorListener;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorSeekBar;
import com.fenvaro.lib.photos.editor.layer.BackgroundLayer;
import com.fenvaro.lib.photos.editor.layer.BackgroundLayer2;
import com.fenvaro.lib.photos.editor.layer.BrushNewLayer;
import com.fenvaro.lib.photos.editor.layer.CollageLayer;
import com.fenvaro.lib.photos.editor.layer.CutoutLayer;
import com.fenvaro.lib.photos.editor.layer.FreeEffectSplicingLayer;
import com.fenvaro.lib.photos.editor.layer.PosterLayer2;
import com.fenvaro.lib.photos.editor.layer.SingleImageView;
import com.fenvaro.lib.photos.editor.layer.SplicingLayer;
import com.fenvaro.lib.photos.editor.layer.TextLayer;
import com.fenvaro.lib.photos.editor.crop.CropImageLayer;
import com.fenvaro.lib.photos.editor.crop.CutoutElement;
import com.fenvaro.lib.photos.editor.crop.ImageCropView;
import com.fenvaro.lib.photos.editor.layer.crop.ImageLayer;
import com.fenvaro.lib.photos.editor.crop.PhotoElement;
import com.fenvaro.lib.photos.editor.layout.BlurCallback;
import com.fenvaro.lib.photos.editor.layout.EditorCallback;
import com.fenvaro.lib.photos.editor.layout.EffectCallback;
import com.fenvaro.lib.photos.editor.layout.LayerCallback;
import com.fenvaro.lib.photos.editor.layout.OpacityControl;
import com.fenvaro.lib.photos.editor.layout.ProcListener;
import com.fenvaro.lib.photos.editor.layout.SliderControl;
import com.fenvaro.lib.photos.editor.layout.ToggleListener;
import com.fenvaro.lib.photos.editor.layout2.FreeBackgroundItem;
import com.fenvaro.lib.photos.editor.panel.BackgroundFragment;
import com.fenvaro.lib.photos.editor.panel.BorderSettingsFragment;
import com.fenvaro.lib.photos.editor.panel.CategoryMainFragment;
import com.fenvaro.lib.photos.editor.panel.ColorPanel;
import com.fenvaro.lib.photos.editor.panel.CollageLayoutFragment;
import com.fenvaro.lib.photos.editor.panel.CropFilterFragment;
import com.fenvaro.lib.photos.editor.panel.CutoutEditorFragment;
import com.fenvaro.lib.photos.editor.panel.EffectFragment;
import com.fenvaro.lib.photos.editor.panel.EffectListFragment;
import com.fenvaro.lib.photos.editor.panel.FilterAdjustFragment;
import com.fenvaro.lib.photos.editor.panel.FilterFragment;
import com.fenvaro.lib.photos.editor.panel.ImageResultFragment;
import com.fenvaro.lib.photos.editor.panel.LayoutListFragment;
import com.fenvaro.lib.photos.editor.panel.PosterFragment;
import com.fenvaro.lib.photos.editor.panel.RatioFragment;
import com.fenvaro.lib.photos.editor.panel.SplicingFragment;
import com.fenvaro.lib.photos.editor.panel.TextEditorFragment;
import com.fenvaro.lib.photos.editor.panel.ToolListFragment;
import com.fenvaro.lib.photos.editor.panel.ToolListFragment2;
import com.fenvaro.lib.photos.editor.shape.EditorLayout;
import com.fenvaro.lib.photos.editor.model.TextStyle;
import com.fenvaro.lib.photos.editor.utils.IntKeyMap;
import com.fenvaro.lib.photos.editor.viewmodel.LayoutViewModel;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import com.fenvaro.photos.imagefilters.CropFilter;
import com.fenvaro.photos.imageprocs.FilterTask;
import com.fenvaro.photos.imageprocs.LayerStack;
import com.fenvaro.photos.imageprocs.ProcessLayer;
import com.fenvaro.photos.imageprocs.ProcessType;
import com.fenvaro.photos.imageprocs.ProcessingService;
import com.fenvaro.photos.imageprocs.history.EditState;
import com.google.android.gms.ads.AdView;
import app.sticker.picker.StickerPickerFragment;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Editor screen that routes picker results, panel fragments and the back key to the layer stack;
 * many fields are nullable and only set while a panel or layer is active, so each use checks them.
 */
public class PhotoEditorActivity extends AppCompatActivity implements EditorCallback, BackgroundLoader.BackgroundLoadListener, BackgroundSelectListener, View.OnClickListener, View.OnLayoutChangeListener, LayerCallback, ProcListener, BlurCallback, BrushNewLayer.BrushNewLayerCallback, IndicatorListener {

    private Fragment currentFragment;

    EditorCallback.LayoutType editMode = EditorCallback.LayoutType.None;
    private SharedPreferences preferences;
    private String albumTag;

    private ColorPanel activeFragment;

    private Fragment activeFragment2 = null;
    private Handler handler;
    private CategoryMainFragment adjustBar;

    private String defaultName = "photoEditor";
    private ArrayList<Uri> imageUris;
    /**
     * -1 means no item is selected.
     */
    private int selectedIndex = -1;
    private boolean hasChanges = false;
    private boolean isBusy2 = false;
    private boolean isBusy3 = false;

    private boolean followSystem = false;
    private long lastSaveTime = -1;

    private ColorMode displayMode = ColorMode.DEFAULT;

    private boolean animationDone = false;
    /**
     * Saved images use 1920 as the size until a settings result (request 6) supplies another
     * value.
     */
    private int saveImageSize = 1920;//保存尺寸
    private String outputFormat = "JPEG";
    private int outputQuality = 100;
    /**
     * pageIndex is passed to image replacement calls so the layer knows which page the new image
     * belongs to.
     */
    private int pageIndex = 0, currentIndex, currentPageIndex;
    private boolean hasEdited = false;
    private boolean isCropApplied = false, isAwaitingCrop = false;
    private boolean isExitPending = false;
    private boolean isAdShown = false;
    private boolean isCutoutPending = false;

    private String sourcePath;
    private String cacheKey;
    private String savePath;//自定义路径
    private CropperBase editorConfig;
    private MenuAdapter layerManager;
    private Layout2 gridLayout;
    private FragmentManager fragmentManager;
    private LayerStack imageProcessor;
    private ProcessingService processingService;
    private CutoutEditorFragment cutoutFragment;
    private BorderSettingsFragment borderFragment;
    private LayoutListFragment colorFragment;
    private ImageResultFragment mainFragment;
    private RatioFragment toolFragment;
    private CollageLayoutFragment adjustFragment;
    private CropFilterFragment brushFragment;
    private PosterFragment adjustFragment3;
    private SplicingFragment splicingFragment;
    private BackgroundFragment adjustFragment2;
    private ToolListFragment blurFragment;
    private EffectListFragment blurFragment2;
    private ToolListFragment2 dataHelper;
    private EffectFragment pendingFragment;
    private CollageLayer adjustPanel;
    private PhotoElement filterPanel;
    private FreeEffectSplicingLayer collageController;
    private CutoutLayer activeEditTool;
    private SplicingLayer brushTool;
    private SingleImageView adjustController;
    private BackgroundLayer blurController;
    private BackgroundLayer2 freeLayoutController;
    private PosterLayer2 editorTool;
    private ImageCropView blurTool;
    private CropImageLayer adjustSource;
    private ImageLayer adjustSettings;
    private ToggleListener cropState;
    private InputMethodManager inputMethodManager;

    //UI View
    private EditText textInput;
    private AppCompatTextView subtitleText;
    private IndicatorSeekBar indicatorSeekBar;
    private LinearLayout bottomBar;
    private AppCompatImageView backButton;
    private AppCompatImageView redoButton;
    ImageButton actionButton;
    private FrameLayout bottomContainer3;

    private FrameLayout bottomContainer5;
    FrameLayout bottomContainer4;
    private ConstraintLayout bottomBar2;

    FrameLayout fragmentContainer;
    EditorView editorView;
    EditorScrollView scrollView;
    private AdView adView;

    /**
     * Only filter and text editor panels change the editor view's layer type; other fragments
     * leave it as it is.
     */
    public void updateEditorForFragment(Fragment fragment, boolean menuVisible) {
        if (fragment instanceof FilterFragment || fragment instanceof TextEditorFragment) {
            this.editorView.updateLayerType(menuVisible);
        }
    }

    @Override
    public OpacityControl getOpacityControl() {
        return rotateCallback;
    }

    @Override
    public EffectCallback getEffectCallback() {
        return filterCallback2;
    }

    /**
     * Pushes a processed state into the selected cutout element; when a cutout is pending, bounds
     * are detected once on the new bitmap and the flag is cleared so later filter updates do not
     * detect again.
     */
    @Override
    public void onFilterChanged(EditState editState) {
        if (this.activeEditTool != null) {
            CutoutElement selectedDrawable = (CutoutElement) this.activeEditTool.getSelected();
            if (selectedDrawable != null) {
                selectedDrawable.setImage(editState);
                // isCutoutPending is reset before detection, so only the first state after it was
                // set triggers bound detection.
                if (this.adjustController != null && isCutoutPending) {
                    isCutoutPending = false;
                    selectedDrawable.detectBounds(editState.getBitmap());
                }
            }
        }
    }


    @Override
    public ProcListener getProcListener() {
        return editorView;
    }

    @Override
    public SliderControl getSliderControl() {
        return rotateListener;
    }

    @Override
    public LayoutType getLayoutType() {
        return editMode;
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            // Single pick: only the first URI is kept and replaces the whole list, then the
            // handler is told to load it with message 1.
            if (requestCode == 1) {
                List<Uri> result = data.getParcelableArrayListExtra("key-select-uris");
                if (result != null && !result.isEmpty()) {
                    Uri uri = result.get(0);
                    imageUris = new ArrayList<>();
                    imageUris.add(uri);
                    Message msg = handler.obtainMessage(1);
                    msg.sendToTarget();
                }
            } else if (requestCode == 2) {
                // Multi pick replaces imageUris outright; a null extra leaves it null, which the
                // replacement branches below would then dereference.
                imageUris = data.getParcelableArrayListExtra("result_multi_pick");
                if (imageUris != null) {
                    int size = imageUris.size();
                    // A collage layer is only built for two or more images; the first layout
                    // returned for that count becomes its shape.
                    if (size > 1) {
                        // The observer stays bound to this activity's lifecycle, so every later
                        // emission of the layouts adds another collage layer.
                        k0.b(this)
                                .a(LayoutViewModel.class)
                                .getLayouts(size)
                                .observe(this, new Observer<IntKeyMap<EditorLayout>>() {
                            @Override
                            public void onChanged(IntKeyMap<EditorLayout> sparseArray) {
                                if (sparseArray != null && sparseArray.size() > 0) {
                                    EditorLayout item = sparseArray.valueAt(0);
                                    CollageLayer splicingProcessor = new CollageLayer(PhotoEditorActivity.this, editorConfig);
                                    splicingProcessor.setShape(item);
                                    imageProcessor.addLayer(splicingProcessor);
                                }
                            }
                        });
                    }
                }
            } else if (requestCode == 3) {
                // Rebuilds a crop filter from the JSON preset and runs it as a preview on the
                // current single image.
                String preset = data.getStringExtra("CropPreset");
                FilterTask filterCommand = new FilterTask(ProcessType.Preview, 2);
                filterCommand.setTarget(adjustController);
                filterCommand.setUri(adjustController.getImageUri());
                JSONObject jsonObject = JSON.parseObject(preset);
                CropFilter.FilterBuilder builder = new CropFilter.FilterBuilder();
                builder.fromJson(jsonObject);
                filterCommand.setPresets(Collections.singletonList(new Pair<>(CropFilter.class, builder)));
                addGesture(filterCommand);
            } else if (requestCode == 4) {
                // Requests 4, 10 and 11 share one pattern: swap the first picked image into the
                // selected slot of a collage, poster or splicing layer. A URI already in the list
                // is refused with a toast so one image is not added twice.
                isAdShown = false;
                List<Uri> list = data.getParcelableArrayListExtra("key-select-uris");
                if (list != null && list.size() > 0) {
                    Uri uri = list.get(0);
                    if (adjustPanel != null && blurTool != null && processingService != null) {
                        // Every list entry whose path equals the current slot image is replaced,
                        // not only the first, so repeated paths are all updated.
                        if (!imageUris.contains(uri)) {
                            for (int i = 0; i < imageUris.size(); i++) {
                                Uri bean = imageUris.get(i);
                                if (blurTool.getImageUri().getPath().equals(bean.getPath())) {
                                    imageUris.set(i, uri);
                                }
                            }
                            adjustPanel.replaceLayerImage(uri, processingService.getRequest(), pageIndex);
                        } else {
                            Toast.makeText(getApplication(), getResources().getString(EditorStrings.image_already_added), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Reached when the target layer, the selected slot or the processing
                        // service is gone; the image is dropped.
                        Toast.makeText(getApplication(), "gms error", Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (requestCode == 10) {
                isAdShown = false;
                List<Uri> list = data.getParcelableArrayListExtra("key-select-uris");
                if (list != null && list.size() > 0) {
                    Uri uri = list.get(0);
                    if (editorTool != null && adjustSource != null) {
                        if (!imageUris.contains(uri)) {
                            for (int i = 0; i < imageUris.size(); i++) {
                                Uri bean = imageUris.get(i);
                                if (adjustSource.getImageUri().getPath().equals(bean.getPath())) {
                                    imageUris.set(i, uri);
                                }
                            }
                            editorTool.replaceImage(uri, this, pageIndex);
                        } else {
                            Toast.makeText(getApplication(), getResources().getString(EditorStrings.image_already_added), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplication(), "gms error", Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (requestCode == 11) {
                isAdShown = false;
                List<Uri> list = data.getParcelableArrayListExtra("key-select-uris");
                if (list != null && list.size() > 0) {
                    Uri uri = list.get(0);
                    if (brushTool != null && adjustSettings != null) {
                        if (!imageUris.contains(uri)) {
                            for (int i = 0; i < imageUris.size(); i++) {
                                Uri bean = imageUris.get(i);
                                if (adjustSettings.getImageUri().getPath().equals(bean.getPath())) {
                                    imageUris.set(i, uri);
                                }
                            }
                            brushTool.replaceSelectedImage(uri, this, pageIndex);
                        } else {
                            Toast.makeText(getApplication(), getResources().getString(EditorStrings.image_already_added), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplication(), "gms error", Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (requestCode == 5) {
                // Background from a picked image. An existing background layer keeps its blur
                // radius; a new one starts at radius 0 and is only made visible when the stack
                // accepts it.
                List<Uri> list = data.getParcelableArrayListExtra("key-select-uris");
                if (list != null && list.size() > 0) {
                    Uri uri = list.get(0);
                    if (editorView != null) {
                        BackgroundImageTask loadBlurTaskC=null;
                        if(blurController!=null){
                            blurController.setShowColor(false);
                            // Passing the current radius back re-applies it to the image loaded
                            // next.
                            blurController.setBlurRadius(blurController.getBlurRadius());
                            loadBlurTaskC=blurController.createFromUri(uri);
                        }
                        else{
                            blurController= new BackgroundLayer(this,editorConfig);
                            blurController.setShowColor(false);
                            blurController.setBlurRadius(0);
                            loadBlurTaskC=blurController.createFromUri(uri);
                            if(imageProcessor.addLayer(blurController)){
                                imageProcessor.updateVisibility(1);
                            }
                        }

                        // Tells the listener a background image is now in use; a cancelled pick
                        // (see below) sends false instead.
                        if (cropState != null) {
                            cropState.onToggle(true);
                        }
                        if(loadBlurTaskC!=null){
                            addGesture(loadBlurTaskC);
                        }

                    }
                    // Records that the background is an image, not a plain colour, so the colour
                    // choice is not restored later.
                    if(preferences!=null){
                        SharedPreferences.Editor carrier =  preferences.edit();
                        if(carrier!=null){
                            carrier.putBoolean("is_background_color", false);
                            carrier.apply();
                        }
                    }

                }
            } else if (requestCode == 6) {
                // data was already checked for null above, so this check never fails.
                if (data != null) {
                    boolean isChange = data.getBooleanExtra("isChange", false);
                    if (isChange) {
                        savePath = data.getStringExtra("save_path");
                        outputFormat = data.getStringExtra("save_image_format");
                        // Missing extras fall back to quality 100 and size 1920, matching the
                        // field defaults.
                        outputQuality = data.getIntExtra("save_image_quality", 100);
                        saveImageSize = data.getIntExtra("save_image_size", 1920);
                    }
                }
            } else if (requestCode == 7) {
                // Same as request 5 but for the free-layout background layer; the path is stored
                // as a string and the colour panel selection is cleared with -1.
                List<Uri> list = data.getParcelableArrayListExtra("key-select-uris");
                if (list != null && list.size() > 0) {
                    Uri uri = list.get(0);
                    if (editorView != null) {
                        FreeBackgroundItem bitmapItem=null;
                            if(freeLayoutController!=null){
                                freeLayoutController.setShowColor(false);
                                freeLayoutController.setCustomImage(true);
                                freeLayoutController.setFilePath(uri.toString());
                                bitmapItem = freeLayoutController.createUriLayer(uri);
                            }else{
                                freeLayoutController= new BackgroundLayer2(this,editorConfig);
                                freeLayoutController.setShowColor(false);
                                freeLayoutController.setCustomImage(true);
                                freeLayoutController.setFilePath(uri.toString());
                                bitmapItem = freeLayoutController.createUriLayer(uri);
                                if(imageProcessor.addLayer(freeLayoutController)){
                                    imageProcessor.updateVisibility(1);
                                }
                            }
                        if (cropState != null) {
                            cropState.onToggle(true);
                        }
                        if(adjustFragment2!=null){
                            adjustFragment2.restoreColorSelection(-1);
                        }
                        if(bitmapItem!=null){
                            addGesture(bitmapItem);
                        }

                    }
                }
            }else if (requestCode == 8) {
                // Collage slot replacement: unlike 4, 10 and 11 it stops at the first matching
                // path, and nothing happens if the collage controller is null.
                if(collageController!=null){
                    List<Uri> result = data.getParcelableArrayListExtra("key-select-uris");
                    if (result != null && result.size() > 0) {
                        Uri uri = result.get(0);
                        if (!imageUris.contains(uri) && filterPanel != null) {
                            for (int i = 0; i < imageUris.size(); i++) {
                                Uri bean = imageUris.get(i);
                                if (filterPanel.getImageUri().getPath().equals(bean.getPath())) {
                                    imageUris.set(i, uri);
                                    break;
                                }
                            }
                            collageController.replaceImage(uri, this);
                        }
                        else{
                            Toast.makeText(getApplication(), getResources().getString(EditorStrings.image_already_added), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        } else if(resultCode == RESULT_CANCELED && data == null) {
            // background picking was cancelled
            if ((requestCode==7|| requestCode==5)&&cropState!=null) {
                cropState.onToggle(false);
            }
        }
    }
    @Override
    public void onBackPressed() {
        if (mainFragment != null) {
            // A result overlay, when present, is removed before anything else.
            androidx.fragment.app.t transaction = fragmentManager.l();
            transaction.q(mainFragment);
            transaction.j();
            mainFragment = null;
        } else if (bottomBar2.getVisibility() == View.VISIBLE) {
            if (bottomContainer3.getVisibility() != View.VISIBLE) {
                bottomContainer3.setVisibility(View.VISIBLE);
            }
            bottomBar2.setAlpha(0.f);
            bottomBar2.setVisibility(View.GONE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
            }
            // When an exit is pending, the text colour panel is reopened with the style it had,
            // instead of closing the text tools.
            if (isExitPending) {
                TextStyle textStyle = null;
                if (null != activeFragment && isExitPending) {
                    textStyle = activeFragment.getTextStyle();
                }
                if (activeFragment == null) {
                    activeFragment = new ColorPanel();
                    addFragment(activeFragment);
                }
                if (null != textStyle) {
                    activeFragment.setTextStyle(textStyle);
                }
                // The colour panel is shown again, so the pending exit becomes a wait for the next
                // step.
                isAwaitingCrop = true;
                isExitPending = false;
            } else {
                if (imageProcessor != null) {
                    ProcessLayer imageLayer = imageProcessor.getSelectedLayer();
                    if (imageLayer instanceof TextLayer) {
                        TextLayer textProcessor = (TextLayer) imageLayer;
                        // Re-setting the same text makes the layer commit the edit before
                        // refreshing.
                        textProcessor.setSelectedText(textProcessor.getSelectedText());
                        textProcessor.refresh();
                    }
                }
                setToolbarVisible(false);
            }
            hasChanges = false;
            isBusy3 = false;
        } else if (blurFragment != null) {
            attachFragment(blurFragment);
            if (collageController != null) {
                collageController.resetPendingElements();
            }
            blurTool = null;
            blurFragment = null;
        } else if (dataHelper != null) {
            attachFragment(dataHelper);
            if (editorTool != null) {
                editorTool.clearSelection();
            }
            dataHelper = null;
            adjustSource = null;
        } else if (blurFragment2 != null) {
            attachFragment(blurFragment2);
            if (brushTool != null) {
                brushTool.clearSelectionState();
            }
            blurFragment2 = null;
            adjustSettings = null;
            // The splicing panel blocks scrolling while it is open; scrolling is enabled again on
            // close.
            scrollView.setCanScroll(true);
        }else if (this.cutoutFragment != null) {
            // Edit mode 1 is a sub-mode inside the cutout panel; back leaves it and returns to the
            // cutout tabs instead of closing the cutout.
            if (this.cutoutFragment.getEditMode()==1) {
                if(editorView!=null){
                    editorView.setWBalanceMode(false);
                }
                if(adjustController!=null){
                    adjustController.endOperation(true);
                }
                this.cutoutFragment.restoreTabState();

                editorView.updateLayerType(false);
                if (this.activeEditTool != null&&imageProcessor!=null) {
                    // 8 is passed to the cutout layer as its state when leaving this sub-mode.
                    this.activeEditTool.setLayerState(8);
                    CutoutElement selectedDrawable = (CutoutElement) this.activeEditTool.getSelected();
                    if (selectedDrawable != null) {
                        selectedDrawable.setShowBackground(false);
                        selectedDrawable.setBitmapMode(false);
                        selectedDrawable.setTouchEnabled(true);
                    }
                }
                redoButton.setVisibility(View.GONE);
                // Text layers are shown again on the way back to the cutout tabs.
                setTextLayersVisible(true);
            } else {
                this.cutoutFragment.closeCutout();
            }
        }else if (currentFragment != null && !(currentFragment instanceof CategoryMainFragment)) {
            isAwaitingCrop = false;
            if (currentFragment instanceof StickerPickerFragment) {
                closeStickerPicker(currentFragment);
            } else if (currentFragment instanceof FilterAdjustFragment) {
                FilterAdjustFragment FilterControlFragment = (FilterAdjustFragment) currentFragment;
                FilterControlFragment.cancelEdit();
            } else {
                attachFragment(currentFragment);
                if (adjustPanel != null && pendingFragment != null) {
                    adjustPanel.clearSelection();
                    pendingFragment = null;
                }
            }
        } else {
            // Layout-type panels are all closed in one press and the method returns without
            // showing the exit ad.
            if (adjustFragment != null || borderFragment != null || toolFragment != null || colorFragment != null || adjustFragment3 != null || splicingFragment != null) {
                if (adjustFragment != null) {
                    replaceFragment(adjustFragment);
                    adjustFragment = null;
                }
                if (borderFragment != null) {
                    replaceFragment(borderFragment);
                    borderFragment = null;
                }
                if (toolFragment != null) {
                    replaceFragment(toolFragment);
                    toolFragment = null;
                }
                if (colorFragment != null) {
                    replaceFragment(colorFragment);
                    colorFragment = null;
                }
                if (adjustFragment3 != null) {
                    // Poster and splicing panels also hide the toolbar before they are replaced.
                    setToolbarVisible(false);
                    replaceFragment(adjustFragment3);
                    adjustFragment3 = null;
                }
                if (splicingFragment != null) {
                    setToolbarVisible(false);
                    replaceFragment(splicingFragment);
                    splicingFragment = null;
                }
                return;
            }
            // A pending effect panel is closed first; only when nothing at all is open does back
            // lead to the exit ad.
            if (pendingFragment != null) {
                attachFragment(pendingFragment);
                if (adjustPanel != null) {
                    adjustPanel.clearSelection();
                }
                pendingFragment = null;
            } else {
                showExitAd();
            }
        }
    }
}
