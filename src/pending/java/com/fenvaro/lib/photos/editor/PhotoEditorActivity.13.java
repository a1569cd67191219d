package com.fenvaro.lib.photos.editor;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.JsonWriter;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.fenvaro.lib.photos.editor.background.BackgroundLoader;
import com.fenvaro.lib.photos.editor.background.BackgroundSelectListener;
import com.fenvaro.lib.photos.editor.layout.ToggleListener;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorListener;
import com.fenvaro.lib.photos.editor.layer.BackgroundLayer;
import com.fenvaro.lib.photos.editor.layer.BrushLayer;
import com.fenvaro.lib.photos.editor.layer.CollageLayer;
import com.fenvaro.lib.photos.editor.layer.ElementLayer;
import com.fenvaro.lib.photos.editor.layer.ImageElementLayer;
import com.fenvaro.lib.photos.editor.layer.PosterLayer;
import com.fenvaro.lib.photos.editor.layer.SingleImageView;
import com.fenvaro.lib.photos.editor.layer.SplicingCoverLayer;
import com.fenvaro.lib.photos.editor.layer.TextLayer;
import com.fenvaro.lib.photos.editor.layer.element.ImageElement;
import com.fenvaro.lib.photos.editor.crop.SizePicker;
import com.fenvaro.lib.photos.editor.layout.BlurCallback;
import com.fenvaro.lib.photos.editor.text.BrushListener;
import com.fenvaro.lib.photos.editor.layout.CropResultListener;
import com.fenvaro.lib.photos.editor.layout.EditorCallback;
import com.fenvaro.lib.photos.editor.layout.LayerCallback;
import com.fenvaro.lib.photos.editor.layout.ProcListener;
import com.fenvaro.lib.photos.editor.layout.UriCallback;
import com.fenvaro.lib.photos.editor.panel.CategoryMainFragment;
import com.fenvaro.lib.photos.editor.panel.ColorPanel;
import com.fenvaro.lib.photos.editor.panel.EffectFragment;
import com.fenvaro.lib.photos.editor.panel.ImageResultFragment;
import com.fenvaro.lib.photos.editor.panel.PosterFragment;
import com.fenvaro.lib.photos.editor.panel.SplicingFragment;
import com.fenvaro.lib.photos.editor.panel.ToolFragment;
import com.fenvaro.lib.photos.editor.poster.PosterImageLoader;
import com.fenvaro.lib.photos.editor.poster.PosterLayout;
import com.fenvaro.lib.photos.editor.splicing.SplicingImageTask;
import com.fenvaro.lib.photos.editor.splicing.SplicingLayout;
import com.fenvaro.lib.photos.editor.util.SizeUtils;
import com.fenvaro.lib.photos.editor.widget.CurveView;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import com.fenvaro.photos.imageprocs.AspectRatio;
import com.fenvaro.photos.imageprocs.ImageLayer;
import com.fenvaro.photos.imageprocs.ImageSaver;
import com.fenvaro.photos.imageprocs.LayerStack;
import com.fenvaro.photos.imageprocs.SaveParams;
import com.fenvaro.photos.imageprocs.SaveTask;
import com.fenvaro.photos.imageprocs.task.ProcTask;

import common.ui.photo.style.tool.state.ToolStateListener;
import support.core.util.Pair;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;

public class PhotoEditorActivity extends AppCompatActivity implements EditorCallback,
        BackgroundLoader.LoadListener,
        BackgroundSelectListener,
        View.OnClickListener,
        View.OnLayoutChangeListener,
        LayerCallback,
        ProcListener,
        BlurCallback,
        BrushLayer.NewLayerCallback,
        IndicatorListener {

    private Fragment activeFragment2 = null;

    EditorView editorView;
    /**
     * 对图片的编辑模式
     */
    LayoutType editMode = LayoutType.None;
    private ColorMode displayMode = ColorMode.DEFAULT;
    private boolean animationDone = false;

    private int backgroundColor = 0xFF000000;
    private int barColorInt = 0xFFFFFFFF;
    private int keyboardOffset = 0;

    private boolean isCropApplied = false;
    private boolean isAwaitingCrop = false;

    private boolean hasUnsavedEdits = false;
    private int outputQuality = 100;

    private boolean sourceEnabled = false;
    private boolean fullResolution = false;
    private int deviceLevel = 3;

    private boolean layoutInitLoad = true;

    // 要选择的图片路径
    private String initSelectPath;
    // 输出的图片类型
    private String outputFormat = "JPEG";

    private LayerEditor imageLoader;

    private FrameLayout topContainer;
    private FrameLayout fragmentContainer;
    EditorScrollView scrollView;
    private FrameLayout bottomFrame;
    FrameLayout bottomContainer3;
    private ConstraintLayout bottomBar2;
    private FrameLayout bottomContainer;

    private LinearLayout bottomContainer2;

    FrameLayout bottomContainer4;

    private ConstraintLayout constraintLayout;

    private AppCompatTextView titleText;
    private AppCompatImageView backButton;

    private FrameLayout topContainer2;
    private ImageView imageViewX;
    private AppCompatImageView confirmButton;
    private EditText textInput;
    private CurveView curveView;

    private CategoryMainFragment adjustBar;
    private ToolFragment toolFragment;
    private EffectFragment pendingFragment;
    private SplicingFragment splicingFragment;
    private PosterFragment adjustFragment3;
    private ColorPanel activeFragment;

    private LayerStack imageProcessor;
    private BackgroundLayer blurController;
    private SingleImageView adjustController;
    private SplicingCoverLayer framePanel;
    private CollageLayer adjustPanel;
    private PosterLayer textEditTask;
    private EditorController editorController;

    private int screenWidth;
    private EditorConfig editorConfig;
    private Fragment currentFragment;
    private Toolbar toolbar;

    private FrameLayout bottomContainer1;
    private FragmentManager fragmentManager;

    private CropResultListener cropResultHolder;
    private ToggleListener cropState;
    private BrushListener filterState;
    private ToolStateListener filterPanel2;
    private UriCallback posterFragment;
    private ImageResultFragment mainFragment;
    private int estimatedSize;

    private AppCompatImageView toolbarIcon;
    ImageButton redoButton2;
    ImageButton redoButton;
    private ArrayList<Uri> imageUris;
    private int currentIndex;
    private boolean saveInPlace = true;
    private boolean canOperate = true;
    private String savePath;
    private SaveResultListener cropListener = new SaveResultListener();

    private int currentProgress = 0;

    private boolean skipNextUpdate = false;

    private int saveImageSize = 1920;

    private int exifRotation = 0;
    private int exifTilt = 0;

    SizePicker currentItem;

    /**
     * Starts an export of the current edit. When addToGallery is true, a result panel is shown
     * first and the save is also added to the gallery. skipNextUpdate is set before any work
     * begins.
     */
    private void startSave(boolean addToGallery) {
        saveInPlace = addToGallery;
        skipNextUpdate = true;

        // The result fragment is stored through setPosterFragment. The save result can then reach
        // it as a UriCallback.
        if (addToGallery) {
            bottomContainer.setVisibility(View.VISIBLE);
            mainFragment = ImageResultFragment.newInstance(0);
            setPosterFragment(mainFragment);
            if (fragmentManager != null) {
                FragmentTransaction e = fragmentManager.beginTransaction();
                e.b(R.id.root, mainFragment);
                e.j();
            }
        }

        ImageSaver imageSaver = new ImageSaver(savePath);
        // Every mode except Single starts from a square limit. The branches below may then replace
        // it.
        if (editMode != LayoutType.Single) {
            applyOutputSize(imageSaver, AspectRatio.OneToOne);
        }
        // Only single-image edits keep the source.
        imageSaver.setKeepSource(editMode == LayoutType.Single);
        // Both scale steps change blurController before serialization below. They run only when
        // the editor has no fixed ratio.
        applyRatioScale();
        applyCropScale();

        try {

            imageSaver.setQuality(outputQuality);

            // Single-image edits are saved as PNG when canOperate is set. The transparent
            // background from initWatermarkTask needs an alpha channel to survive.
            if (canOperate && editMode == LayoutType.Single) {
                imageSaver.setFormat(imageSaver.selectFormat("PNG"));
            } else {
                imageSaver.setFormat(imageSaver.selectFormat(outputFormat));
            }
            // Only a single-image edit is tied to its source uri. Other modes pass none to the
            // saver.
            if (editMode == LayoutType.Single && imageUris != null && imageUris.get(0) != null) {
                imageSaver.setUri(imageUris.get(0));
                imageSaver.setEnabled(sourceEnabled);
                imageSaver.setAddToGallery(addToGallery);
            }
            if (editorView != null) {
                AspectRatio imageSaverAspectRatio = editorView.getRatio();

                if (editMode == LayoutType.Free) {
                    applyOutputSize(imageSaver, AspectRatio.TwoToThree);
                } else if (editMode == LayoutType.Poster
                        || editMode == LayoutType.Splicing) {
                    // Width-to-height ratio of the editing area. Example: 1080 wide by 1440 high
                    // gives 0.75, so the portrait branch below runs.
                    float ratio = editorView.getEditorWidth() * 1f / editorView.getEditorHeight();
                    // Landscape or square output keeps the height at saveImageSize and widens it.
                    // With 1920 and a ratio of 1.5 the limit becomes 2880 by 1920.
                    if (ratio >= 1) {
                        imageSaver.setMaxPhotoSize((int) (saveImageSize * ratio), saveImageSize);
                    } else {
                        if (editMode == LayoutType.Splicing) {
                            // Pixel budget that the editor view reports. A portrait splice is
                            // compared against it before the save size is fixed.
                            float maxWH = editorView.getMaxWidth() * editorView.getMaxHeight();
                            // Pixel count of a portrait output with a width of saveImageSize. With
                            // 1920 and a ratio of 0.5 that is 1920 * 3840 = 7,372,800.
                            float originWH = saveImageSize * saveImageSize / ratio;
                            if (originWH > maxWH) {
                                // The save size is shrunk to fit the budget, and the new value
                                // stays in the field. Later saves therefore start from the smaller
                                // size.
                                saveImageSize = imageSaver.chooseTargetSize(saveImageSize, maxWH, ratio);
                                Toast.makeText(this, getResources().getString(R.string.low_memory_tip), Toast.LENGTH_SHORT).show();
                            }
                        }

                        // Portrait output keeps the width at saveImageSize and makes it taller.
                        // With 1920 and a ratio of 0.75 the limit becomes 1920 by 2560.
                        imageSaver.setMaxPhotoSize(saveImageSize, (int) (saveImageSize / ratio));
                    }
                } else if (editMode == LayoutType.Single) {
                    float ratio = editorView.getEditorWidth() * 1f / editorView.getEditorHeight();
                    // The long-side limit for a single image depends on EXIF rotation and tilt,
                    // device level, full-resolution mode, gallery saving and screen width.
                    int maxSize = SizeUtils.calculateMaxSize(exifRotation, exifTilt, deviceLevel, fullResolution, addToGallery, screenWidth);
                    int width = maxSize;
                    int height = maxSize;
                    // The limit goes on the long side and the short side follows the ratio. With
                    // 2000 and a ratio of 0.5 the result is 1000 by 2000.
                    if (ratio >= 1) {
                        height = (int) (maxSize / ratio);
                    } else {
                        width = (int) (maxSize * ratio);
                    }
                    // The single-image layer is given the same size as the saver, so the two stay
                    // in step.
                    if (adjustController != null) {
                        adjustController.setSingleSize(width, height);
                    }
                    imageSaver.setMaxPhotoSize(width, height);
                } else {
                    applyOutputSize(imageSaver, imageSaverAspectRatio == null ? AspectRatio.OneToOne : imageSaverAspectRatio);
                }
            }

            // Save to JSON
            StringWriter writer = new StringWriter();
            JsonWriter jsonWriter = new JsonWriter(writer);
            if (editorConfig != null) {
                editorConfig.serialize(jsonWriter);
            }
            jsonWriter.close();
            String json = writer.toString();
            writer.close();
            Log.d("PhotoEditorActivity", "Save : " + json);

            // A new LayerEditor is built for every save and replaces any earlier one held in
            // imageLoader.
            imageLoader = new LayerEditor(getApplication(), this);
            FinalBitmapProvider finalBitmapProvider = new FinalBitmapProvider(imageSaver);
            finalBitmapProvider.setSize(editorView.getMaxWidth(), editorView.getMaxHeight());
            finalBitmapProvider.setEditor(imageLoader);
            ProcTask<SaveParams, Uri, Void> task = new SaveTask(json, imageLoader, finalBitmapProvider, imageSaver);
            // cropListener gets both the progress events and the result for this task.
            task.setListener(cropListener);
            task.setCallback(cropListener);
            addGesture(task);
        } catch (IOException e) {
        }
    }

    private void setCropResult(CropResultListener cropResult) {
        this.cropResultHolder = cropResult;
    }

    private void setCropState(ToggleListener cropState) {
        this.cropState = cropState;
    }

    private void setFilterState(BrushListener filterResult) {
        this.filterState = filterResult;
    }

    private void setToolState(ToolStateListener toolResult) {
        this.filterPanel2 = toolResult;
    }

    private void setPosterFragment(UriCallback posterFragment) {
        this.posterFragment = posterFragment;
    }

    /**
     * Adds the background layer only once. It needs a config and a layer stack, and is skipped
     * while blurController already exists.
     */
    private void initWatermarkTask() {
        if (editorConfig != null && imageProcessor != null && blurController == null) {
            blurController = new BackgroundLayer(this, editorConfig);
            // When canOperate is set, the background is transparent and shows no color. Otherwise
            // it is filled with solid white.
            if (canOperate) {
                blurController.setShowColor(false);
                blurController.setColor(Color.WHITE);
                blurController.setTransparent(canOperate);
            } else {
                blurController.setTransparent(false);
                blurController.setShowColor(true);
                blurController.setColor(Color.WHITE);
            }

            boolean addWatermarkTask = imageProcessor.addLayer(blurController);
            // Visibility is refreshed only when the stack accepted the new layer.
            if (addWatermarkTask) {
                imageProcessor.updateVisibility(0);
            }
        }
    }

    /**
     * Splicing mode hides the redo buttons and the toolbar icon. Other modes hand the navigation
     * buttons back to updateNavButtons.
     */
    private void setToolbarVisible(boolean onSplicingMode) {
        if (onSplicingMode) {
            redoButton2.setVisibility(View.GONE);
            redoButton.setVisibility(View.GONE);
            toolbarIcon.setVisibility(View.GONE);
        } else {
            updateNavButtons();
        }
    }

    /**
     * Any mode other than DEFAULT recolors the bars, the containers and the icons. DEFAULT only
     * removes the tint from the toolbar icons and leaves the background colors alone.
     */
    private void applyThemeColors() {
        if (ColorMode.DEFAULT != displayMode) {
            applyImmersiveFlags();
            int bgColor = getResources().getColor(R.color.editor_tertiary_background_light);
            toolbar.setTitleTextColor(backgroundColor);
            backButton.setColorFilter(backgroundColor);
            constraintLayout.setBackgroundColor(barColorInt);
            toolbar.setBackgroundColor(barColorInt);

            topContainer.setBackgroundColor(bgColor);
            fragmentContainer.setBackgroundColor(barColorInt);
            bottomFrame.setBackgroundColor(bgColor);
            bottomContainer4.setBackgroundColor(barColorInt);

            bottomContainer3.setBackgroundColor(barColorInt);
            titleText.setTextColor(backgroundColor);
            topContainer2.setBackgroundColor(barColorInt);
            curveView.setTypeStyle(displayMode);
            bottomContainer2.setBackgroundColor(barColorInt);

            confirmButton.setColorFilter(backgroundColor);
            imageViewX.setColorFilter(backgroundColor);

            textInput.setHintTextColor(getResources().getColor(R.color.editor_text_disabled_light));
            textInput.setTextColor(backgroundColor);
            Drawable navIcon = toolbar.getNavigationIcon();
            if (navIcon != null) {
                navIcon.setColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP);
            }
            if (toolbar.getMenu() != null) {
                // The menu is read again on each pass through the loop. Items or icons that are
                // missing are skipped.
                for (int i = 0; i < toolbar.getMenu().size(); i++) {
                    Menu menu1 = toolbar.getMenu();
                    if (menu1 != null) {
                        MenuItem menu1Item = menu1.getItem(i);
                        if (menu1Item != null) {
                            Drawable menu1Icon = menu1Item.getIcon();
                            if (menu1Icon != null) {
                                menu1Icon.setColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP);
                            }
                        }
                    }
                }
            }
            // Icon
            toolbarIcon.setImageResource(R.drawable.editor_img_infos_dark);
            redoButton2.setImageResource(R.mipmap.editor_redo_secondary_dark);
            redoButton.setImageResource(R.mipmap.editor_redo_dark);
        } else {
            Drawable navIcon = toolbar.getNavigationIcon();
            if (navIcon != null) {
                navIcon.clearColorFilter();
            }
            if (toolbar.getMenu() != null) {
                for (int i = 0; i < toolbar.getMenu().size(); i++) {
                    Menu menu1 = toolbar.getMenu();
                    if (menu1 != null) {
                        MenuItem menu1Item = menu1.getItem(i);
                        if (menu1Item != null) {
                            Drawable menu1Icon = menu1Item.getIcon();
                            if (menu1Icon != null) {
                                menu1Icon.clearColorFilter();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * If setMaxSize returns null, the square limit of saveImageSize by saveImageSize stays in
     * force.
     */
    private void applyOutputSize(ImageSaver imageSaver, AspectRatio maxSize) {
        // Start from a square of the save size, then fit it to the aspect ratio when possible.
        ImageSaver.MaxSize size = imageSaver.setMaxSize(saveImageSize);
        imageSaver.setMaxPhotoSize(saveImageSize, saveImageSize);

        if (size != null) {
            // The size is fitted to the given aspect ratio, and the result replaces the square
            // limit.
            Pair<Integer, Integer> converted = size.convert(maxSize);
            imageSaver.setMaxPhotoSize(converted.first, converted.second);
        }
    }

    /**
     * Applies only to free-ratio edits, when getRatio is null. The scale is estimatedSize divided
     * by the longer editor side. For example, 1920 over 960 gives 2.
     */
    private void applyCropScale() {
        if (editorView != null && editorView.getRatio() == null
                && blurController != null && adjustController != null) {
            float longSide = Math.max(editorView.getEditorWidth(), editorView.getEditorHeight());
            float scale = estimatedSize / longSide;
            blurController.setScale(scale);
        }
    }

    private void applyRatioScale() {
        if (editorView != null && editorView.getRatio() == null
                && blurController != null && adjustPanel != null) {
            Pair<Integer, Integer> size = ImageSaver.MaxSize.P1920.convert(AspectRatio.OneToOne);
            // The scale covers both axes by taking the larger of the two factors. With a 1920
            // square over an editor of 960 by 1280, 2 wins over 1.5.
            float o1 = size.first * 1f / editorView.getEditorWidth();
            float o2 = size.second * 1f / editorView.getEditorHeight();
            float scale = Math.max(o1, o2);
            blurController.setScale(scale);
        }
    }

    /**
     * The view must already carry FrameLayout.LayoutParams, or the cast fails.
     */
    private void matchParentLayout(View view) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(layoutParams);
    }


    /**
     * Opens the poster template panel. It needs both fragmentManager and adjustBar.
     */
    private void openPosterLayout() {
        if (fragmentManager != null) {
            if (adjustBar != null) {
                adjustBar.updateSelection(0);
                FragmentTransaction e = fragmentManager.beginTransaction();
                setToolbarVisible(true);
                adjustFragment3 = new PosterFragment();

                activeFragment2 = adjustFragment3;
                fragmentContainer.setBackgroundColor(0);
                Bundle bundle = new Bundle();
                bundle.putInt("layoutSelectPosition", currentProgress);
                if (imageUris != null) {
                    bundle.putInt("posterImageSize", imageUris.size());
                }

                // Only the first panel opened gets layoutInitLoad set to true. Both layout panels
                // clear the flag after using it.
                bundle.putBoolean("layoutInitLoad", layoutInitLoad);
                layoutInitLoad = false;

                adjustFragment3.W3(bundle);
                e.setCustomAnimations(R.anim.editor_panel_enter, R.anim.editor_panel_exit);
                e.r(R.id.poster_template_layout, adjustFragment3);
                e.j();
            }
        }
    }

    /**
     * Adds the uri to the selected image layer if one exists. Otherwise it creates a new image
     * layer and pushes it onto the stack. In both cases the action listener is attached.
     */
    private void addImageElement(Uri uri) {
        ImageLayer selectedLayer = imageProcessor.getSelectedLayer();
        if (selectedLayer instanceof ImageElementLayer) {
            ElementLayer elementLayer = (ImageElementLayer) selectedLayer;
            ImageElement element = new ImageElement(currentIndex, currentIndex, elementLayer);
            elementLayer.addElement(element);
            element.setUri(uri);
            // Collage mode follows whether a collage layer exists.
            element.setCollageMode(adjustPanel != null);
            elementLayer.setActionListener(layerCallback);
        } else {
            ElementLayer<ImageElement, Void> elementLayer = new ImageElementLayer(this, editorConfig);
            elementLayer.setActionListener(layerCallback);
            imageProcessor.addLayer(elementLayer);
            ImageElement element = new ImageElement(currentIndex, currentIndex, elementLayer);
            elementLayer.addElement(element);
            element.setUri(uri);
            element.setCollageMode(adjustPanel != null);
        }
    }

    /**
     * Opens the splicing template panel and passes along the pending initial selection path.
     */
    private void openSplicingLayout() {
        if (fragmentManager != null) {
            if (adjustBar != null) {
                adjustBar.updateSelection(0);
                FragmentTransaction e = fragmentManager.beginTransaction();
                setToolbarVisible(true);
                splicingFragment = new SplicingFragment();
                activeFragment2 = splicingFragment;

                fragmentContainer.setBackgroundColor(0);

                Bundle bundle = new Bundle();
                bundle.putInt("layoutSelectPosition", currentProgress);
                if (imageUris != null) {
                    bundle.putInt("splicingImageSize", imageUris.size());
                }

                bundle.putBoolean("layoutInitLoad", layoutInitLoad);
                bundle.putString("initSelectPath", initSelectPath);
                layoutInitLoad = false;
                splicingFragment.W3(bundle);
                e.setCustomAnimations(R.anim.editor_panel_enter, R.anim.editor_panel_exit);
                e.r(R.id.poster_template_layout, splicingFragment);
                e.j();
            }
        }
        // The path is used only once. It is cleared even when the panel could not open.
        initSelectPath = null;
    }


    /**
     * Reuses the poster layer if there is one. Otherwise it builds a new one, attaches the
     * selection listener and adds it to the stack. The origin size comes from the top container.
     */
    private void openTextTask(String templateUrl, int width, int height, PosterLayout item1) {
        PosterImageLoader textTask;
        if (textEditTask != null) {
            if (topContainer != null) {
                textEditTask.setOriginSize(topContainer.getWidth(), topContainer.getHeight());
            }
            textEditTask.setCustomImage(false);
            textEditTask.setUri(templateUrl);
            textEditTask.onIndexChanged(1);
            textEditTask.setLayout(item1);
            textTask = textEditTask.createItem(templateUrl);
        } else {
            textEditTask = new PosterLayer(this, editorConfig);
            if (topContainer != null) {
                textEditTask.setOriginSize(topContainer.getWidth(), topContainer.getHeight());
            }
            textEditTask.setCustomImage(false);
            textEditTask.setUri(templateUrl);
            textEditTask.onIndexChanged(1);
            textEditTask.setLayout(item1);
            textEditTask.setSelectionListener(textCallback2);
            textTask = textEditTask.createItem(templateUrl);
            imageProcessor.addLayer(textEditTask);
        }
        // A template item is queued only when the layer produced one.
        if (textTask != null) {
            addGesture(textTask);
        }
    }

    /**
     * Same pattern as openTextTask, but for the splicing cover layer. The max size and the cover
     * listener are set only when the layer is first created.
     */
    private void openGraffitiTask(String imageUrl, int width, int height, SplicingLayout templateItem) {
        SplicingImageTask element;
        if (framePanel != null) {
            if (topContainer != null) {
                framePanel.setOriginSize(topContainer.getWidth(), topContainer.getHeight());
            }
            framePanel.setCustomImage(false);
            framePanel.setUri(imageUrl);
            framePanel.onIndexChanged(1);
            framePanel.setLayout(templateItem);
            element = framePanel.createItem(imageUrl);
        } else {
            framePanel = new SplicingCoverLayer(this, editorConfig);
            if (topContainer != null) {
                framePanel.setOriginSize(topContainer.getWidth(), topContainer.getHeight());
            }
            framePanel.setMaxSize(editorView.getMaxWidth(), editorView.getMaxHeight());
            framePanel.setCustomImage(false);
            framePanel.setUri(imageUrl);
            framePanel.onIndexChanged(1);
            framePanel.setLayout(templateItem);
            framePanel.setCoverListener(textInputListener);
            element = framePanel.createItem(imageUrl);
            imageProcessor.addLayer(framePanel);
        }
        if (element != null) {
            addGesture(element);
        }
    }

    /**
     * Replaces the selected text element's content with s, but only while that element is taking
     * input. Null or empty input leaves the element cleared.
     */
    private void applyTextInput(Editable s) {
        ImageLayer imageLayer = imageProcessor.getSelectedLayer();
        if (imageLayer instanceof TextLayer) {
            TextLayer textController = (TextLayer) imageLayer;
            SizePicker selectedElement = textController.getSelectedText();
            textController.setActionListener(layerCallback);
            // State 8: the element is taking text input
            if (selectedElement != null && selectedElement.getState() == 8) {
                selectedElement.setCollageMode(adjustPanel != null);
                selectedElement.clear();
                if (!TextUtils.isEmpty(s)) {
                    selectedElement.append(s);
                }
            }
        }
    }

    /**
     * The color panel opens only after the panel animation is done and when no other request is
     * pending. isAwaitingCrop stops a second panel from opening.
     */
    private void openCurveEditor(final SizePicker splicingElement) {
        if (splicingFragment != null) {
            splicingFragment.animatePanel(200, true);
        }
        if (!isAwaitingCrop && animationDone) {
            currentItem = splicingElement;
            setBottomPanelVisible(true);
            activeFragment = new ColorPanel();
            isAwaitingCrop = true;
            activeFragment2 = activeFragment;
            showBottomFragment(activeFragment);
            activeFragment.setSelectedColor(splicingElement.getColor());
        }
    }

    /**
     * Zero or negative offsets are treated as no keyboard. A positive offset lifts the container
     * by that many pixels and shows a hidden bar.
     */
    private void updateBottomMargin() {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) bottomContainer2.getLayoutParams();

        if (keyboardOffset <= 0) {
            layoutParams.bottomMargin = 0;
        } else {
            layoutParams.bottomMargin = keyboardOffset;
        }
        bottomContainer2.setLayoutParams(layoutParams);

        // The bar is shown again at full alpha, because an earlier hide may have faded it out.
        if (bottomBar2.getVisibility() == View.GONE && keyboardOffset > 0) {
            bottomBar2.setAlpha(1f);
            bottomBar2.setVisibility(View.VISIBLE);
        }
    }
}
