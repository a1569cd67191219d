package com.fenvaro.lib.photos.editor;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import com.fenvaro.lib.photos.editor.background.BackgroundLoader.BackgroundLoadListener;
import com.fenvaro.lib.photos.editor.background.BackgroundSelectListener;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorListener;
import com.fenvaro.lib.photos.editor.layer.BrushNewLayer;
import com.fenvaro.lib.photos.editor.layer.BrushNewLayer.BrushNewLayerCallback;
import com.fenvaro.lib.photos.editor.LayerEditor;
import com.fenvaro.lib.photos.editor.layer.LayerGroup;
import com.fenvaro.lib.photos.editor.layer.SplicingLayer;
import com.fenvaro.lib.photos.editor.layer.StickerLayer;
import com.fenvaro.lib.photos.editor.layer.TextLayer;
import com.fenvaro.lib.photos.editor.crop.OverlayElement;
import com.fenvaro.lib.photos.editor.crop.SizePicker;
import com.fenvaro.lib.photos.editor.crop.TransformableLayer;
import com.fenvaro.lib.photos.editor.layout.BlurCallback;
import com.fenvaro.lib.photos.editor.layout.EditorCallback;
import com.fenvaro.lib.photos.editor.layout.LayerCallback;
import com.fenvaro.lib.photos.editor.layout.ProcListener;
import com.fenvaro.lib.photos.editor.model.TextStyle;
import com.fenvaro.lib.photos.editor.panel.BorderSettingsFragment;
import com.fenvaro.lib.photos.editor.panel.CategoryMainFragment;
import com.fenvaro.lib.photos.editor.panel.ColorPanel;
import com.fenvaro.lib.photos.editor.panel.CropFilterFragment;
import com.fenvaro.lib.photos.editor.panel.EffectFragment;
import com.fenvaro.lib.photos.editor.panel.ExitDialog;
import com.fenvaro.lib.photos.editor.panel.FilterAdjustFragment;
import com.fenvaro.lib.photos.editor.panel.RatioFragment;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import com.fenvaro.photos.imageprocs.ImageLayer;
import com.fenvaro.photos.imageprocs.ImageProcessor;
import com.fenvaro.photos.imageprocs.LayerStack;
import com.fenvaro.photos.imageprocs.ProcessingService;
import com.fenvaro.photos.imageprocs.history.EditManager;
import com.fenvaro.photos.imageprocs.history.EditStack;
import app.sticker.picker.StickerPickerFragment;
import java.util.ArrayList;
import java.util.ListIterator;

import net.fenvaro.android.xmlparser.ads.AdCloseCallback;
import net.fenvaro.android.xmlparser.ads.AdHelper;

/*
 * This file is an excerpt: it holds one section of the editor activity, covering
 * text input on the layer stack, showing and hiding text and sticker layers, toolbar
 * and exit animations, fragment cleanup, style and theme handling, reading the
 * launch intent and screen metrics, and a few counters and checks.
 * Members used here but declared in other parts of the class:
 *   private ElementActionListener layerCallback;
 *   private void detachFragment(Fragment fragment)
 *   private void applyThemeColors()
 *   public EditStack createImageSource(Uri uri)
 *   public void attachFragment(Fragment a)
 */
public class PhotoEditorActivity extends AppCompatActivity implements EditorCallback, BackgroundLoadListener,
        BackgroundSelectListener, View.OnClickListener, View.OnLayoutChangeListener, LayerCallback, ProcListener, BlurCallback, BrushNewLayerCallback, IndicatorListener
{

    private ArrayList<Uri> imageUris;
    private String intentUri;
    private String intentFrom;
    private String downloadTipTitle;
    private String downloadTipContent;
    private String jumpAppTipTitle;
    private int jumpAppIcon = -1;
    private boolean removePromotion = false;
    private String editorStyle;
    private boolean containEraser;
    private boolean showStyle;

    private String savePath;
    private String intentAction;
    private String stickerGroupName;
    private String functionType = "photoEditor";
    private String outputFormat = "JPEG";
    private boolean canOperate = true;
    private int outputQuality = 100;

    private SharedPreferences preferences;
    private String initSelectPath;
    private ProcessingService processingService;
    private int scrollStep = 0;
    private int selectPosition = 0;
    private LayerStack imageProcessor;
    private String imagePath;
    LayoutType editMode = LayoutType.None;
    private ColorMode displayMode = ColorMode.DEFAULT;
    private EditorProcessor editorConfig;
    private LayerEditor adjustPanel;
    private CategoryMainFragment adjustBar;
    private Toolbar toolbar;
    private FrameLayout topContainer;
    private FrameLayout topContainer2;
    EditorView editorView;
    EditorScrollView scrollView;
    private AppCompatImageView textIndicator;
    private int currentIndex;
    private OverlayElement activeItem;
    private ColorPanel activeFragment;
    private SplicingLayer brushTool;
    private CropFilterFragment brushFragment;
    private Fragment activeFragment2 = null;
    private RatioFragment toolFragment;
    private EffectFragment pendingFragment;
    private FilterAdjustFragment filterFragment;
    private BorderSettingsFragment borderFragment;
    private TransformableLayer currentTextEditor;
    private int toolbarHeight = 0;
    private int screenWidth;
    private int screenHeight;
    ImageButton redoButton2;
    ImageButton redoButton;
    private int statusBarHeight;

    private int lastIndex;
    private int backgroundColor=0xFF000000;
    private int barColorInt=0xFFFFFFFF;
    private boolean hasEdited = false;
    private boolean keepExif = false;
    private boolean privateDirectory = false;
    private boolean collagePanelClosed = false;
    private boolean isAwaitingCrop = false;
    private boolean hasPendingRender = false;
    private int sameEventCount = 1;
    private int deviceLevel = 3;
    private long lastClickTime = 0L;
    private boolean isReadingTimeout = false;
    private boolean loadAds = true;
    private boolean allowEdit = true;
    private boolean showSetting = true;
    private boolean followSystem = false;
    private int maxEditorSize = 1080;

    private boolean isCompareHeld=false;

    /**
     * Reads only the image header to pick the output format and whether transparency is kept. Only
     * PNG leaves canOperate true; WebP, JPEG, any other type and an empty path all fall back to
     * canOperate false.
     */
    private void updateOutputFormat() {
        if (!TextUtils.isEmpty(imagePath)) {
            BitmapFactory.Options opts = new BitmapFactory.Options();

            // With inJustDecodeBounds set, decodeFile allocates no pixels and only fills
            // outMimeType and the size fields, so this is cheap even for large files.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, opts);

            // outMimeType stays null when the file cannot be decoded, which lands in the final
            // else branch and gives jpeg.
            String mime = opts.outMimeType;
            if ("image/png".equals(mime)) {
                canOperate = true;
                outputFormat = "png";
            } else if ("image/webp".equals(mime)) {
                outputFormat = "webp";
                canOperate = false;
            } else if ("image/jpeg".equals(mime)) {
                outputFormat = "jpeg";
                canOperate = false;
            } else {
                outputFormat = "jpeg";
                canOperate = false;
            }
        } else {
            outputFormat = "jpeg";
            canOperate = false;
        }
    }


    /**
     * Applies typed text to the selected text layer. If the selected layer is a TextLayer whose
     * selected editor is in state 8, that editor's text is replaced in place. Otherwise a new
     * SizePicker is created, which is only attached when the text is non-empty.
     */
    private void applyTextInput(Editable text){
        ImageLayer activeLayer = imageProcessor.getSelectedLayer();
        TextLayer layer;
        SizePicker editor;

        if (activeLayer instanceof TextLayer) {
            layer = (TextLayer) activeLayer;
            editor = layer.getSelectedText();
            layer.setTouchHandler(layerCallback);

            // State 8 is the same value setTextEditorsState writes for active editors. Only such
            // an editor is rewritten in place; any other state falls through and a new editor is
            // added to this layer.
            if (editor != null && editor.getState() == 8) {
                editor.setCollage(adjustPanel != null);
                // Clearing before appending replaces the text, so empty input leaves the editor
                // blank rather than keeping the old text.
                editor.clear();
                if (!TextUtils.isEmpty(text)) {
                    editor.append(text);
                }

                return;
            }
        } else {
            // With no TextLayer selected, empty input returns before a layer is created, so no
            // empty layer is pushed onto the stack.
            if (TextUtils.isEmpty(text)) {
                return;
            }
            layer = new TextLayer(this, editorConfig);
            layer.setTouchHandler(layerCallback);
            imageProcessor.addLayer(layer);
        }

        editor = new SizePicker(layer);
        editor.setCollage(adjustPanel != null);
        editor.setListener(this);

        if (!TextUtils.isEmpty(text)) {
            editor.append(text);
            layer.setEditable(true);
            layer.addText(editor);
            textIndicator.setVisibility(View.VISIBLE);
        }
    }


    /**
     * The effect is inverted from the parameter name: true hides sticker, text and brush layers
     * (INVISIBLE) and false shows them. Only the showing path refreshes each layer before it is
     * drawn again.
     */
    private void setTextLayersVisible(boolean isShow) {
        ImageLayer layer;
        ListIterator<ImageLayer> it = imageProcessor.listIterator();

        while (it.hasNext()) {
            layer = it.next();
            if (layer instanceof StickerLayer || layer instanceof TextLayer || layer instanceof BrushNewLayer) {
                layer.setVisibility(isShow ? View.INVISIBLE : View.VISIBLE);
                if(!isShow) {
                    layer.refresh();  //展示时需要刷新
                }
            }

        }
    }

    /**
     * Both paths leave the same result extras for the caller (key_go_home false, type
     * "onBackPressed"). The result is set whether or not an interstitial ad is shown; when
     * showInterstitialAd returns false, no ad closed callback will run, so the else branch
     * finishes the activity directly.
     */
    private void showExitAd() {
        // When isCompareHeld is true, a confirmation dialog comes before the ad. The
        // isFinishing/isDestroyed checks keep dismiss from running on a window that is already
        // gone, since the callback can arrive after the activity starts closing.
        if(isCompareHeld){
            ExitDialog dialog = new ExitDialog(this,"");
            dialog.setCallback(new ExitDialog.ExitCallback() {
                @Override
                public void onExit() {
                    if (!AdHelper.getInstance().showInterstitialAd(PhotoEditorActivity.this, new AdCloseCallback() {
                        @Override
                        public void onAdClosed() {
                            Intent intent = new Intent();
                            intent.putExtra("key_go_home", false);
                            intent.putExtra("key_go_home_type", "onBackPressed");
                            setResult(RESULT_OK, intent);
                            if (!isFinishing() && !isDestroyed()) {
                                dialog.dismiss();
                                PhotoEditorActivity.this.finish();
                            }
                        }
                    })) {
                        Intent intent2 = new Intent();
                        intent2.putExtra("key_go_home", false);
                        intent2.putExtra("key_go_home_type", "onBackPressed");
                        setResult(RESULT_OK, intent2);
                        if (!isFinishing() && !isDestroyed()) {
                            dialog.dismiss();
                            PhotoEditorActivity.this.finish();
                        }
                    }

                }
            });
            dialog.show();
        }else {
            if (!AdHelper.getInstance().showInterstitialAd(this, new AdCloseCallback() {
                @Override
                public void onAdClosed() {
                    Intent intent = new Intent();
                    intent.putExtra("key_go_home", false);
                    intent.putExtra("key_go_home_type", "onBackPressed");
                    setResult(RESULT_OK, intent);
                    PhotoEditorActivity.this.finish();
                }
            })) {
                Intent intent2 = new Intent();
                intent2.putExtra("key_go_home", false);
                intent2.putExtra("key_go_home_type", "onBackPressed");
                setResult(RESULT_OK, intent2);
                finish();
            }
        }

    }


    /**
     * Puts the selected element of every sticker, text and brush layer into state 8 (active) or
     * 16. It casts to LayerGroup, so those three layer types must extend it. currentTextEditor is
     * cleared whenever at least one selected element is found.
     */
    private void setTextEditorsState(boolean isActive) {
        ListIterator<ImageLayer> it = imageProcessor.listIterator();
        OverlayElement editor;
        ImageLayer layer;

        while (it.hasNext()) {
            layer = it.next();
            if (layer instanceof StickerLayer || layer instanceof TextLayer || layer instanceof BrushNewLayer) {
                editor = ((LayerGroup) layer).getSelected();
                if (editor != null) {
                    currentTextEditor = null;
                    editor.setState(isActive ? 8 : 16);
                }
            }
        }
    }


    /**
     * The undo/redo buttons show when any image's edit stack holds more than one entry. The first
     * entry is the original image, so size 1 means nothing has been edited yet. The loop stops at
     * the first stack that qualifies.
     */
    private void updateNavButtons() {
        boolean canUndo = false;
        EditStack stack;
        for (Uri source : imageUris) {
            stack = createImageSource(source);
            if (stack != null && stack.size() > 1) {
                canUndo = true;
                break;
            }
        }

        if (canUndo) {
            redoButton2.setVisibility(View.VISIBLE);
            redoButton.setVisibility(View.VISIBLE);
        } else {
            redoButton2.setVisibility(View.GONE);
            redoButton.setVisibility(View.GONE);
        }

        if (hasEdited) {
            textIndicator.setVisibility(View.VISIBLE);
        } else {
            textIndicator.setVisibility(View.GONE);
        }
    }


    /**
     * First re-attaches any pending effect fragment. With removeAll set, it drops the current tool
     * fragment and every typed reference to it. Without removeAll, it only does so while an
     * element is active, and keeps a ColorPanel or sticker picker open.
     */
    private void clearActiveFragment(boolean removeAll) {
        if (pendingFragment != null) {
            attachFragment(pendingFragment);
            if (adjustPanel != null) {
                adjustPanel.clearSelection();
            }
            pendingFragment = null;
        }

        if (removeAll) {
            if (activeFragment2 != null) {
                detachFragment(activeFragment2);
                // All typed references are nulled together with activeFragment2 so that none of
                // them points to a fragment that has been detached.
                activeFragment2 = null;
                toolFragment = null;
                filterFragment = null;
                borderFragment = null;
                brushFragment = null;
                if (adjustBar != null) {
                    adjustBar.clearSelection();
                }
            }
        } else if (activeItem != null) {
            if (activeFragment2 != null
                    && !(activeFragment2 instanceof ColorPanel)
                    && !(activeFragment2 instanceof StickerPickerFragment)) {
                detachFragment(activeFragment2);
                activeFragment2 = null;
                toolFragment = null;
                filterFragment = null;
                borderFragment = null;
                brushFragment = null;
                if (adjustBar != null) {
                    adjustBar.clearSelection();
                }
            }
        }
    }

    /**
     * Animates the translation and the layout height together over 400 ms, so the toolbar slides
     * out while the content below takes up the freed space.
     */
    private void animateToolbar(final boolean show) {
        // The real height is captured before the first hide, because after hiding the layout
        // height is 0. If show is called before any hide, toolbarHeight is still 0 and both
        // animations run from 0 to 0.
        if (!show && toolbarHeight == 0) {
            toolbarHeight = toolbar.getHeight();
        }

        ValueAnimator translateAnim = ValueAnimator //translationY 动画
                .ofFloat(show ? -1 * toolbarHeight : 0f, !show ? -1 * toolbarHeight : 0f); //显示时是从高度为 -1*translationY ->0，，不是显示时是从0 -> 高度为 -1*translationY
        translateAnim.setDuration(400);
        translateAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();  //可以不断变化的值
                toolbar.setTranslationY(value); //通过此方法让toolbar的translationY不断变化
            }
        });



        ValueAnimator heightAnim = ValueAnimator //逐步变化的高度
                .ofInt(show ? 0 : toolbarHeight, show ? toolbarHeight : 0);  //显示toolbar时：高度从0 -> toolbarHeight，，不是显示时：高度从toolbarHeight -> 0
        heightAnim.setDuration(400); //动画执行时间
        heightAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();  //可以不断变化的值
                ViewGroup.LayoutParams params = toolbar.getLayoutParams();
                params.height = value;
                toolbar.setLayoutParams(params);
            }
        });

        translateAnim.start();
        heightAnim.start();
    }


    /**
     * Reapplies colours only when forced or when the night-mode bits changed since the last call;
     * lastIndex stores the previous UI_MODE_NIGHT value.
     */
    private void applyEditorStyle(String style, boolean force) {
        int nightMode;
        nightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

        if (force || nightMode != lastIndex) {
            // Empty style returns before lastIndex is updated, so a later call with a style still
            // sees the change.
            if (TextUtils.isEmpty(style)) {
                return;
            }
            // followSystem overrides the requested style: night mode gives "DEFAULT" and day mode
            // gives "WHITE".
            if (followSystem) {
                if (nightMode == Configuration.UI_MODE_NIGHT_YES) {
                    style = "DEFAULT";
                } else {
                    style = "WHITE";
                }
            }
            EditorConfig.setStyle(style);
            if ("WHITE".equals(style)) {
                displayMode = ColorMode.WHITE;
                backgroundColor = getResources().getColor(ColorRes.whiteBackground);
                barColorInt = getResources().getColor(ColorRes.whiteBar);
            } else {
                displayMode = ColorMode.DEFAULT;
                backgroundColor = getResources().getColor(ColorRes.defaultBackground);
                barColorInt = getResources().getColor(ColorRes.defaultBar);
            }

            // The forced call comes from parseIntent, before any views exist, so applyThemeColors
            // is skipped there and only the colour fields are set.
            if (!force) {
                applyThemeColors();
            }
            lastIndex = nightMode;
        }
    }


    /**
     * Clears the recorded edit items of every loaded image's stack. It does nothing when the
     * service is not bound.
     */
    private void clearProcessedCache() {
        if (processingService != null) {
            EditManager editManager = processingService.getEditManager();
            EditStack stack;
            for (Uri path : imageUris){
                stack = editManager.getStack(path);
                if (stack != null && stack.getItems() != null) {
                    stack.getItems().clear();
                }
            }
        }
    }

    /**
     * Tracks bursts of state-change callbacks. Calls less than 50 ms apart for SizePicker editors
     * count as one event group in sameEventCount, and a gap over 50 ms starts a new group. For
     * example, three text editors toggled within one frame give 3, which matches countTextLayers()
     * and lets the colour panel close.
     */
    private void onEditStateChanged(OverlayElement activeEditor, boolean isEnabled) {
        long now = System.currentTimeMillis();
        long timeDiff = now - lastClickTime;
        lastClickTime = now;


        // A difference of exactly 50 ms neither resets the group nor increments the count.
        if (timeDiff <= 50) {
            if (timeDiff < 50 && activeEditor instanceof SizePicker) {
                sameEventCount++;
            }
        } else {
            sameEventCount = activeEditor instanceof SizePicker ? 1 : 0;
            hasPendingRender = false;
        }


        if (isEnabled) {
            hasPendingRender = true;
        }
        collagePanelClosed = false;


        // The colour panel is re-attached and the selection cleared either when a non-text element
        // becomes enabled, or when every text layer reported disabled in one burst with nothing
        // pending and no brush tool active.
        if ((isEnabled && activeFragment != null && activeEditor != null && !(activeEditor instanceof SizePicker))
                || (activeFragment != null && !hasPendingRender && sameEventCount == countTextLayers() && brushTool == null)) {
            isAwaitingCrop = false;
            attachFragment(activeFragment);
            activeFragment = null;
            activeItem = null;
            sameEventCount = 0;
            hasPendingRender = false;

            if (editMode == LayoutType.Collage) {
                collagePanelClosed = true;
            }
        }

        if ((!(activeEditor instanceof SizePicker) && isEnabled)
                || (!isEnabled && activeEditor instanceof SizePicker && !hasPendingRender && activeEditor == activeItem)) {
            activeItem = null;
        }
    }


    /**
     * Always creates a fresh text layer, unlike applyTextInput, which reuses a selected layer. The
     * layer is added even when the text is empty, but in that case it has no text editor.
     */
    private void addTextEditor(Editable text, TextStyle style) {
        TextLayer layer = new TextLayer(this, editorConfig);
        layer.setTouchHandler(layerCallback);
        imageProcessor.addLayer(layer);

        SizePicker editor = new SizePicker(layer);
        editor.setCollage(adjustPanel != null);
        editor.setListener(this);

        if (!TextUtils.isEmpty(text)) {
            editor.append(text);
            editor.setTextStyle(style);
            // In splicing mode the text is placed a quarter of the editor width in from the left
            // and below the current scroll position. For example, width 1080 gives x = 270 and y =
            // scrollY + 675. The width is divided by the integer 4 before conversion, so any
            // remainder is dropped if getEditorWidth returns an int.
            if (editMode == LayoutType.Splicing) {
                float x = editorView.getEditorWidth() / 4;
                float y = scrollView.getScrollY() + 2.5f * x;
                layer.setEditable(false);
                layer.setOffset(x, y);
            }

            layer.addText(editor);
            textIndicator.setVisibility(View.VISIBLE);
            hasEdited = true;
            editor.startEditing();
        }
    }

    // Scrolls the editor while a drag nears the top of the screen or passes the bottom of the container
    private void autoScroll(MotionEvent event) {
        float rawY = event.getRawY();
        int scrollY = scrollView.getScrollY();
        if (rawY < statusBarHeight + 300 && scrollY > 0) {
            scrollView.setScrollY(scrollY - scrollStep);
        }
        if (rawY > topContainer.getBottom()) {
            scrollView.setScrollY(scrollY + scrollStep);
        }
    }

    /**
     * Builds the processor first, since applyEditorStyle and later setup read its layer stack. It
     * then reads every launch option, with defaults for anything missing.
     */
    private void parseIntent() {
        imageProcessor = (editorConfig = new PhotoEditorProcessor(this, this)).getLayers();
        Intent intent = getIntent();
        if (intent != null) {
            imageUris = intent.getParcelableArrayListExtra("extra-image-uris");
            savePath = intent.getStringExtra("key-save-path");
            functionType = intent.getStringExtra("key_function_type");
            intentUri = intent.getStringExtra("key_intent_uri");
            intentFrom = intent.getStringExtra("key_intent_from");
            downloadTipTitle = intent.getStringExtra("key_download_tip_title");
            downloadTipContent = intent.getStringExtra("key_down_load_tip_content");
            jumpAppTipTitle = intent.getStringExtra("key_jump_app_tip_title");
            jumpAppIcon = intent.getIntExtra("key_jump_app_icon", -1);
            intentAction = intent.getStringExtra("key_intent_action");
            loadAds = intent.getBooleanExtra("key_load_ads", true);
            keepExif = intent.getBooleanExtra("key_keep_exif", false);
            privateDirectory = intent.getBooleanExtra("key_private_directory", false);
            selectPosition = intent.getIntExtra("key_select_position", 0);
            initSelectPath = intent.getStringExtra("key_select_path");
            showSetting = intent.getBooleanExtra("key_show_setting", true);
            canOperate = intent.getBooleanExtra("isTransparentBackground", true);
            followSystem = intent.getBooleanExtra("key_follow_system", false);
            // The image format extra is read but its value is discarded; outputFormat is left
            // unchanged here.
            intent.getStringExtra("key_image_format");
            allowEdit = true;
            if (TextUtils.isEmpty(downloadTipContent)) {
                downloadTipContent = getResources().getString(StringRes.downloadTipContent);
            }
            removePromotion = intent.getBooleanExtra("key_remove_promotion", false);
            // Without a URI list, the intent's data URI is used as the only image. Otherwise the
            // list stays empty.
            if (imageUris == null) {
                imageUris = new ArrayList<>();
                Uri data = intent.getData();
                if (data != null) {
                    imageUris.add(data);
                }
            }
            if (TextUtils.isEmpty(functionType)) {
                functionType = "photoEditor";
            }
            if (TextUtils.isEmpty(intentUri)) {
                intentUri = EditorConfig.defaultIntentUri;
            }
            containEraser = intent.getBooleanExtra("key-contain-eraser", false);
            showStyle = intent.getBooleanExtra("key_is_show_style", false);
            editorStyle = intent.getStringExtra("key_editor_style");
            applyEditorStyle(editorStyle, true);
            // Poster and Splicing are chosen by the type extra regardless of image count.
            // Otherwise one image gives Single and 2 to 9 give Free or Collage. An empty list or
            // more than 9 images leave editMode at None.
            if (imageUris != null) {
                String editorType = intent.getStringExtra("key_editor_type");
                if ("Poster".equals(editorType)) {
                    editMode = LayoutType.Poster;
                    canOperate = false;
                } else if ("Splicing".equals(editorType)) {
                    editMode = LayoutType.Splicing;
                    canOperate = false;
                } else if (imageUris.size() == 1) {
                    editMode = LayoutType.Single;
                } else if (imageUris.size() > 1 && imageUris.size() <= 9) {
                    canOperate = false;
                    if ("Free".equals(intent.getStringExtra("key_editor_type"))) {
                        editMode = LayoutType.Free;
                    } else {
                        editMode = LayoutType.Collage;
                    }
                }
            }
            stickerGroupName = intent.getStringExtra("key_sticker_group_name");
        }
    }

    /**
     * The editor size limit is based on the shorter screen side. Collage-like modes on level 2 or
     * 1 devices allow 1.5x or 1.2x of it; for example, 1080 becomes 1620 or 1296. Single and Free
     * modes keep 1x.
     */
    private void initScreenSize() {
        WindowManager windowManager = (WindowManager) getSystemService("window");
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int widthPixels = metrics.widthPixels;
        screenWidth = widthPixels;
        int heightPixels = metrics.heightPixels;
        screenHeight = heightPixels;
        if (widthPixels > heightPixels) {
            widthPixels = heightPixels;
        }
        maxEditorSize = widthPixels;
        LayoutType mode = editMode;
        if (mode != LayoutType.Single && mode != LayoutType.Free) {
            int level = deviceLevel;
            if (level == 2) {
                maxEditorSize = (int) (widthPixels * 1.5F);
            } else if (level == 1) {
                maxEditorSize = (int) (widthPixels * 1.2F);
            }
        }
    }

    /**
     * Returns 0 when the setting cannot be read; the exception is swallowed. isReadingTimeout is
     * true only while the read is running.
     */
    private int readScreenOffTimeout() {
        isReadingTimeout = true;
        int timeout = 0;
        try {
            timeout = Settings.System.getInt(getContentResolver(), "screen_off_timeout");
        } catch (Exception e) {}
        isReadingTimeout = false;
        return timeout;
    }

    private int countTextLayers() {
        int count = 0;
        for (ImageLayer layer : imageProcessor.getLayers()) {
            if (layer instanceof TextLayer) {
                count++;
            }
        }

        return count;
    }

    /**
     * True when any layer of the processor is in state 8, the active-editing state also used in
     * applyTextInput.
     */
    private boolean hasActiveEditing() {
        ImageProcessor processor = editorConfig;
        if (processor != null) {
            for (ImageLayer layer : processor.getLayers()) {
                if (layer.getState() == 8) {
                    return true;
                }
            }
        }

        return false;
    }
}
