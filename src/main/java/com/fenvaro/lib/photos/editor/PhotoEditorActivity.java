package com.fenvaro.lib.photos.editor;

import com.fenvaro.lib.photos.editor.layer.crop.sticker.BrushElement;
import com.fenvaro.lib.photos.editor.layout.SliderControl;
import com.fenvaro.lib.photos.editor.model.HsvColor;
import com.fenvaro.lib.photos.editor.panel.BlurFragment;
import com.fenvaro.lib.photos.editor.panel.SkinBeautyFragment;
import com.fenvaro.lib.photos.editor.panel.BackgroundFragment2;
import com.fenvaro.lib.photos.editor.panel.ColorPanel;
import com.fenvaro.lib.photos.editor.splicing.Layout2;
import com.fenvaro.lib.photos.editor.splicing.SyncDrawableLoader;

import com.fenvaro.lib.photos.editor.crop.BoundedElement;
import com.fenvaro.lib.photos.editor.layer.EmptyLayer;
import com.fenvaro.lib.photos.editor.layer.LayerGroup;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorListener;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorSeekBar;
import com.fenvaro.lib.photos.editor.layer.BackgroundLayer;
import com.fenvaro.lib.photos.editor.layer.BackgroundLayer2;
import com.fenvaro.lib.photos.editor.layer.BrushNewLayer;
import com.fenvaro.lib.photos.editor.layer.CollageLayer;
import com.fenvaro.lib.photos.editor.layer.CutoutLayer;
import com.fenvaro.lib.photos.editor.layer.FreeEffectSplicingLayer;
import com.fenvaro.lib.photos.editor.layer.PosterLayer;
import com.fenvaro.lib.photos.editor.layer.PosterLayer2;
import com.fenvaro.lib.photos.editor.layer.SingleImageView;
import com.fenvaro.lib.photos.editor.layer.SplicingCoverLayer;
import com.fenvaro.lib.photos.editor.layer.SplicingLayer;
import com.fenvaro.lib.photos.editor.layer.TextLayer;
import com.fenvaro.lib.photos.editor.crop.CropImageLayer;
import com.fenvaro.lib.photos.editor.crop.ImageCropView;
import com.fenvaro.lib.photos.editor.crop.OverlayElement;
import com.fenvaro.lib.photos.editor.crop.SizePicker;
import com.fenvaro.lib.photos.editor.layout.BlurCallback;
import com.fenvaro.lib.photos.editor.layout.BlurStyleCallback;
import com.fenvaro.lib.photos.editor.layout.EditorCallback;
import com.fenvaro.lib.photos.editor.layout.IndexCallback;
import com.fenvaro.lib.photos.editor.layout.LayerCallback;
import com.fenvaro.lib.photos.editor.layout.ProcListener;
import com.fenvaro.lib.photos.editor.layout.ScaleControl;
import com.fenvaro.lib.photos.editor.layout.ToggleListener;
import com.fenvaro.lib.photos.editor.layout2.LayoutConfig;
import com.fenvaro.lib.photos.editor.panel.BackgroundFragment;
import com.fenvaro.lib.photos.editor.panel.BorderSettingsFragment;
import com.fenvaro.lib.photos.editor.panel.CategoryMainFragment;
import com.fenvaro.lib.photos.editor.panel.CollageLayoutFragment;
import com.fenvaro.lib.photos.editor.panel.CropFilterFragment;
import com.fenvaro.lib.photos.editor.panel.EffectFragment;
import com.fenvaro.lib.photos.editor.panel.EffectListFragment;
import com.fenvaro.lib.photos.editor.panel.FilterAdjustFragment;
import com.fenvaro.lib.photos.editor.panel.ImageResultFragment;
import com.fenvaro.lib.photos.editor.panel.LayoutListFragment;
import com.fenvaro.lib.photos.editor.panel.PosterFragment;
import com.fenvaro.lib.photos.editor.panel.RatioFragment;
import com.fenvaro.lib.photos.editor.panel.SplicingFragment;
import com.fenvaro.lib.photos.editor.panel.TextEditorFragment;
import com.fenvaro.lib.photos.editor.panel.ToolListFragment;
import com.fenvaro.lib.photos.editor.panel.ToolListFragment2;
import com.fenvaro.lib.photos.editor.panel.WhiteBalanceFragment;
import com.fenvaro.lib.photos.editor.poster.PosterLayout;
import com.fenvaro.lib.photos.editor.poster.PosterText;
import com.fenvaro.lib.photos.editor.background.BackgroundLoader;
import com.fenvaro.lib.photos.editor.background.BackgroundSelectListener;
import com.fenvaro.lib.photos.editor.shape.EditorLayout;
import com.fenvaro.lib.photos.editor.splicing.SplicingTextOverlay;
import com.fenvaro.lib.photos.editor.text.BrushListener;
import androidx.collection.SparseArrayCompat;
import com.fenvaro.lib.photos.editor.widget.CropControllerView;
import com.fenvaro.lib.photos.editor.widget.EnergyCurveView;
import com.fenvaro.lib.photos.editor.widget.EditorGestureFrameLayout;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import com.fenvaro.lib.photos.editor.widget.ShapeView;
import com.fenvaro.photos.imageprocs.LayerStack;
import com.fenvaro.photos.imageprocs.ProcessingService;
import com.google.android.gms.ads.AdView;
import java.util.ArrayList;
import app.shop.listener.RetryListener;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import androidx.fragment.app.FragmentTransaction;
import com.fenvaro.photos.imageprocs.ImageLayer;
import com.fenvaro.lib.photos.editor.crop.CutoutElement;
import com.fenvaro.lib.photos.editor.layout.PanelController;
import com.fenvaro.lib.photos.editor.panel.VignetteFragment;
import com.fenvaro.lib.photos.editor.utils.EditorUtils;
import java.util.ConcurrentModificationException;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.MotionEvent;
import com.fenvaro.lib.photos.editor.layout2.FreeBackgroundItem;
import com.fenvaro.lib.photos.editor.crop.StickerElement;
import com.fenvaro.lib.photos.editor.model.ToolState;
import com.fenvaro.lib.photos.editor.layout.ItemCallback;
import com.fenvaro.lib.photos.editor.layout.LayerItemCallback;
import com.fenvaro.lib.photos.editor.layout.StickerCallback;
import app.shop.callback.ShopCallbackHolder;
import app.shop.callback.ShopCallbackListener;
import app.shop.callback.ShopCallbackUtil;
import com.fenvaro.lib.photos.editor.layout.EffectCallback;
import com.fenvaro.lib.photos.editor.layout.FilterCallback;
import android.graphics.Path;
import androidx.core.util.Pair;
import com.fenvaro.lib.photos.editor.layout.CutoutCallback;
import com.fenvaro.lib.photos.editor.panel.CutoutEditorFragment;
import com.fenvaro.lib.photos.editor.sticker2.DrawableTask;
import com.fenvaro.lib.photos.editor.background.BackgroundImageTask;
import com.fenvaro.photos.imagefilters.ImageFilterCutout;
import com.fenvaro.photos.imageprocs.UriTask;
import com.fenvaro.photos.imageprocs.result.ProcessResult;
import java.util.Collections;
import java.util.List;
import android.graphics.Matrix;
import app.sticker.picker.StickerPickerFragment;
import com.fenvaro.lib.photos.editor.layer.BackgroundLayer3;
import com.fenvaro.lib.photos.editor.layout.DrawTouchListener;
import com.fenvaro.lib.photos.editor.layout.TouchListener;
import com.fenvaro.lib.photos.editor.layout.ViewTouchCallback;
import com.fenvaro.lib.photos.editor.panel.FilterFragment2;
import com.fenvaro.photos.imageprocs.history.EditStack;
import com.fenvaro.photos.imageprocs.pipeline.Request;
import android.text.Editable;
import android.text.InputType;
import android.text.Layout;
import android.util.Log;
import com.fenvaro.lib.photos.editor.splicing.ImageTextItem;
import com.fenvaro.lib.photos.editor.layout.TextStyleCallback;
import com.fenvaro.lib.photos.editor.model.TextStyle;
import android.graphics.drawable.Drawable;
import com.fenvaro.lib.photos.editor.CropperBase;
import com.fenvaro.lib.photos.editor.layer.crop.sticker.BrushElement;
import com.fenvaro.lib.photos.editor.layout.ActionListener;
import com.fenvaro.lib.photos.editor.layout.EditorCallback.ColorMode;
import com.fenvaro.lib.photos.editor.layout.EditorCallback.LayoutType;
import com.fenvaro.lib.photos.editor.layout.ModeCallback;
import com.fenvaro.lib.photos.editor.layout.OpacityControl;
import com.fenvaro.lib.photos.editor.layout.OverlayCallback;
import com.fenvaro.photos.imagefilters.d0.FlipMode;
import android.widget.Toast;
import com.fenvaro.lib.photos.editor.layer.DualExposureLayer;
import com.fenvaro.lib.photos.editor.crop.DualExposureElement;
import com.fenvaro.lib.photos.editor.crop.PhotoElement;
import com.fenvaro.lib.photos.editor.layout.AdjustCallback;
import com.fenvaro.lib.photos.editor.layout.BlurControl;
import com.fenvaro.lib.photos.editor.layout.ImageListProvider;
import com.fenvaro.lib.photos.editor.layout.ToggleGroupCallback;
import com.fenvaro.lib.photos.editor.layout.UriCallback;
import com.fenvaro.lib.photos.editor.sticker2.EditorSticker;
import com.fenvaro.lib.photos.editor.sticker2.GlideDrawableTask;
import com.fenvaro.photos.imagefilters.ImageFilterBlurry;
import com.fenvaro.photos.imagefilters.ImageFilterDualExposure;
import com.fenvaro.photos.imagefilters.ImageFilterFocus;
import com.fenvaro.photos.imageprocs.FilterTask;
import app.item.TimedItem;
import android.graphics.Rect;
import android.view.MenuItem;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.fenvaro.lib.photos.editor.layout.RotateControl;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Build;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import androidx.recyclerview.widget.ItemTouchHelper;
import com.fenvaro.lib.photos.editor.activity.EditorSettingActivity;
import com.fenvaro.lib.photos.editor.crop.TransformableLayer;
import com.fenvaro.lib.photos.editor.panel.ImageDetailPopup;
import com.fenvaro.photos.imageprocs.history.BitmapHolder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.fenvaro.android.xmlparser.BannerAdListener;
import net.fenvaro.android.xmlparser.ads.AdHelper;
import net.fenvaro.android.xmlparser.ads.InterstitialCallback;
import android.animation.ValueAnimator;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import com.fenvaro.lib.photos.editor.layout2.FreeBackgroundItem;
import com.fenvaro.lib.photos.editor.layer.StickerLayer;
import com.fenvaro.lib.photos.editor.viewmodel.LayoutViewModel;
import android.graphics.PorterDuff;
import android.util.JsonWriter;
import android.view.Menu;
import com.fenvaro.lib.photos.editor.poster.PosterImageLoader;
import com.fenvaro.photos.imageprocs.LensRatio;
import com.fenvaro.photos.imageprocs.ImageSaver;
import java.io.IOException;
import java.io.StringWriter;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import com.fenvaro.lib.photos.editor.background.BackgroundLoader.BackgroundLoadListener;
import com.fenvaro.lib.photos.editor.layer.BrushNewLayer.BrushNewLayerCallback;
import com.fenvaro.lib.photos.editor.LayerEditor;
import com.fenvaro.lib.photos.editor.layer.LayerGroup;
import com.fenvaro.lib.photos.editor.panel.ActionDialog;
import com.fenvaro.photos.imageprocs.ImageProcessor;
import com.fenvaro.photos.imageprocs.history.EditManager;
import java.util.ListIterator;
import net.fenvaro.android.xmlparser.ads.AdCloseCallback;
import android.annotation.SuppressLint;
import android.preference.PreferenceManager;
import android.view.Window;
import androidx.core.content.ContextCompat;
import com.fenvaro.lib.photos.editor.background.Background;
import com.fenvaro.lib.photos.editor.layout.CropCallback;
import com.fenvaro.lib.photos.editor.layout.SizeCallback;
import com.fenvaro.lib.photos.editor.layout.WhiteBalanceCallback;
import com.fenvaro.photos.imageprocs.ParallelTaskGroup;
import com.fenvaro.photos.imageprocs.ProcessType;
import com.fenvaro.photos.imageprocs.history.EditState;
import com.fenvaro.photos.imageprocs.pipeline.ProgressListener;
import com.fenvaro.photos.imageprocs.utils.DeviceUtils;
import android.os.Message;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.lib.photos.editor.panel.FilterFragment;
import com.fenvaro.photos.imagefilters.CropFilter;
import com.fenvaro.lib.photos.editor.panel.ModeSelectDialog;
import android.os.AsyncTask;
import android.os.Looper;
import com.fenvaro.lib.photos.editor.indicatorbar.SeekBarEvent;
import com.fenvaro.lib.photos.editor.layout.CheckGroup;
import com.fenvaro.lib.photos.editor.sticker2.VectorDrawableTask;
import com.fenvaro.lib.photos.editor.data.BackgroundDao;
import com.fenvaro.lib.photos.editor.data.BackgroundViewModel;
import com.fenvaro.lib.photos.editor.background.BackgroundGroup;
import com.fenvaro.photos.imageprocs.ResultCallback;
import java.lang.ref.WeakReference;
import android.animation.Animator;

/**
 * Main editing screen. It holds every layer, panel fragment and view used by the editor. It also
 * binds to ProcessingService and keeps the reference it gets back in processingService, which is
 * null until the service connects and again after a disconnect.
 */
public class PhotoEditorActivity extends AppCompatActivity implements EditorCallback,
        BackgroundLoader.BackgroundLoadListener, BackgroundSelectListener,
        View.OnClickListener, View.OnLayoutChangeListener, LayerCallback, ProcListener,
        BlurCallback, BrushNewLayer.BrushNewLayerCallback, IndicatorListener {
    private ConstraintLayout rootLayout;
    private String editorStyle;
    private Toolbar toolbar;
    private String intentUri;
    private AppCompatImageView backButton;
    private CropImageLayer cropImageLayer;
    private FragmentManager fragmentManager;
    private com.fenvaro.lib.photos.editor.layer.crop.ImageLayer imageLayer;
    EditorView editorView;
    private SparseArrayCompat<LayoutConfig> layoutConfigs;
    private ImageCropView imageCropView;
    private RecyclerView recyclerView;
    private SparseArrayCompat<EditorLayout> editorLayouts;
    private float currentAngle;
    private ProgressBar progressBar;
    private SparseArrayCompat<PosterLayout> posterLayouts;
    private ShapeView shapeView;
    private FrameLayout topContainer;
    private SparseArrayCompat<Layout2> splicingLayouts;
    private FrameLayout topOffsetFrame;
    private Layout2 currentSplicingLayout;
    private String initSelectPath;
    EditorGestureFrameLayout gestureLayout;
    private BackgroundLayer backgroundLayer;
    private MenuAdapter menuAdapter;
    private CollageLayer collageLayer;
    private LayerEditor layerEditor;
    private OverlayElement overlayElement;
    private LayerStack layerStack;
    private CutoutLayer cutoutLayer;
    private String downloadTipTitle;
    private CropperBase cropper;
    private SplicingLayer splicingLayer;
    private ImageButton listToggleButton;
    private PosterLayer posterLayer;
    private RetryListener retryListener;
    ImageButton redoButton;
    private PosterLayer2 posterLayer2;
    private int imageWidth;
    ImageButton undoButton;
    private FreeEffectSplicingLayer freeEffectSplicingLayer;
    private int imageHeight;
    private AppCompatImageView confirmButton;
    private BrushListener brushListener;
    private SplicingCoverLayer splicingCoverLayer;
    private ToggleListener toggleListener;
    private int statusBarHeight;
    private EnergyCurveView curveView;
    private BlurStyleCallback blurStyleCallback;
    private String outputFormat = "JPEG";
    private CropControllerView cropControllerView;
    private ProcessingService processingService;
    private BackgroundLayer2 backgroundLayer2;
    private IndexCallback indexCallback;
    private ToolListFragment2 toolListFragment2;
    private Handler handler;
    private AppCompatTextView titleText;
    private EditText textInput;
    private IndicatorSeekBar indicatorSeekBar;
    private AppCompatTextView subtitleText;
    private LinearLayout bottomBar;
    private ConstraintLayout captionPanel;
    EditorScrollView scrollView;
    private ColorPanel colorPanel;
    private ImageResultFragment imageResultFragment;
    private InputMethodManager inputMethodManager;
    private SizePicker sizePicker;
    private RatioFragment ratioFragment;
    private boolean screenOnReleased = false;
    private BorderSettingsFragment borderSettingsFragment;
    private CollageLayoutFragment collageLayoutFragment;
    private CropFilterFragment cropFilterFragment;
    private int screenWidth;
    private FilterAdjustFragment filterAdjustFragment;
    private FrameLayout contentFrame;
    TextEditorFragment textEditorFragment;
    private FrameLayout bottomFrame;
    private CategoryMainFragment categoryMainFragment;
    private AdView adView;
    private PosterFragment posterFragment;
    private EffectFragment effectFragment;
    FrameLayout categoryBarFrame;
    private BackgroundFragment backgroundFragment;
    FrameLayout toolPanelFrame;
    private PosterText posterText;
    private LayoutListFragment layoutListFragment;
    private FrameLayout bottomPanelFrame;
    private SplicingTextOverlay splicingTextOverlay;
    private EffectListFragment effectListFragment;
    private FrameLayout flipContainer;
    TransformableLayer transformableElement;
    private ToolListFragment toolListFragment;
    private int topOffset;
    private SplicingFragment splicingFragment;
    private Fragment currentFragment;
    private String intentFrom;
    private FrameLayout fragmentContainer;
    private SingleImageView singleImageView;
    private ArrayList<Uri> imageUris;
    private String savePath;
    private String intentAction;
    private int maxEditorSize = 1080;
    private String imagePath;
    private SharedPreferences preferences;
    private String downloadTipContent;
    private boolean hasChanged = false;
    private Fragment shownFragment = null;
    /**
     * Starts as None, so no layout type is active until a mode is picked.
     */
    EditorCallback.LayoutType editMode = EditorCallback.LayoutType.None;
    private EditorCallback.ColorMode colorMode = EditorCallback.ColorMode.DEFAULT;
    /**
     * -1 means no icon was given.
     */
    private int jumpAppIcon = -1;
    private boolean hasChanges = false;
    private boolean isBusy = false;
    private boolean followSystem = false;
    /**
     * -1 means no click has been recorded yet, so the first click is never treated as a repeat.
     */
    private long lastClickTime = -1L;
    private boolean isShowStyle = false;
    private boolean animationDone = false;
    private boolean showingOriginal = false;
    /**
     * Default longest side for the saved image, in pixels.
     */
    private int saveImageSize = 1920;
    private boolean compareWasVisible = false;
    private boolean isCropping = false;
    private float touchOffsetY = 0.0F;
    private int bottomBarHeight = 0;
    private boolean isPreviewing = false;
    private int currentProgress = 0;
    boolean compareHidden = false;
    private int undoSteps = 0;
    private int currentSelection = 0;
    private int nextIndex = 0;
    private int toolbarHeight = 0;
    private boolean shouldRefresh = true;
    private boolean skipNextUpdate = false;
    private boolean hasEdited = false;
    private boolean isCropApplied = false;
    private boolean isAwaitingCrop = false;
    private boolean hasPendingRender = false;
    /**
     * Starts at 1 because the first occurrence of an event counts as one.
     */
    private int sameEventCount = 1;
    private boolean skipLoadOnConnect = true;
    private boolean isAdShown = false;
    private boolean transparentBackground = true;
    private boolean isPendingTouch = false;
    private boolean isTextEditing = false;
    private int backgroundColor = Color.BLACK;
    private int keyboardOffset = 0;
    private int screenOffTimeout = 0;
    private boolean fullResolution = false;
    private boolean isSaving = false;
    /**
     * Starting device tier for the editor. It can be lowered later to suit weaker devices.
     */
    private int deviceLevel = 3;
    private boolean confirmExit = false;
    private boolean layoutInitLoad = true;
    private boolean saveInPlace = true;
    private boolean isCutoutPending = false;
    private int lastNightMode = 0;
    private boolean compareEnabled = true;
    private boolean adEnabled = true;
    private boolean allowEdit = true;
    private boolean isGestureActive = false;
    private String jumpAppTipTitle;
    private AppCompatImageView compareView;
    private boolean brushOption;
    private FrameLayout menuContainer;
    private CutoutEditorFragment cutoutEditorFragment;
    private String functionType = "photoEditor";
    private boolean compareHiddenForCrop = false;
    private int layoutSelectPosition = 0;
    private int ratioSelectPosition = 0;
    private int brushLayerCount = 0;
    private boolean isImageAdjusted = false;
    private boolean fromExternal = false;
    private boolean isPanelLocked = false;

    private ImageView subToolView;
    private PhotoElement photoElement;
    private BackgroundLayer3 backgroundLayer3;
    private ImageLayer currentEffect;
    private ImageCropView selectedItem;
    private boolean isFlagH = false;
    private boolean isExitPending = false;

    private boolean keepCompareVisible = false;
    private boolean blurDisabled = true;
    private FrameLayout bottomContainer;

    private ImageView closeToolView;
    private ImageView doneToolView;

    private LinearLayout captionBar;
    private int screenHeight;
    private int outputQuality = 100;
    private ImageDetailPopup popupWindow;
    private int layoutVisibleHeight;
    private String stickerGroupName;
    private int barColorInt = Color.WHITE;

    private boolean sourceEnabled = false;
    private UriCallback saveResultCallback;
    private int estimatedSize;
    private SaveResultListener saveResultListener = new SaveResultListener();
    private boolean containEraser;
    private int scrollStep = 0;
    private int selectPosition = 0;
    private boolean keepExif = false;
    private boolean privateDirectory = false;
    private boolean collagePanelClosed = false;
    private boolean isReadingTimeout = false;
    private boolean showSetting = true;
    private long lastTouchTime = -1L;
    boolean editingLocked = false;
    boolean elementChanged = false;
    private int captionVisibleHeight;
    private boolean textEntryBusy = false;
    private boolean touchConsumed = false;
    private boolean screenTimeoutDisabled = false;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds only because the bound service returns a
            // ProcessingService.ProcessingBinder. A binder of any other type would throw
            // ClassCastException here.
            ProcessingService.ProcessingBinder binder = (ProcessingService.ProcessingBinder) service;
            processingService = binder.getService();
            // Until the settings are read (skipLoadOnConnect), connecting only stores the service
            // reference; LoadSettingsTask.onPostExecute then starts the load with message 2.
            if (!skipLoadOnConnect) {
                // Message 1 goes through handler, so the handler must already exist by the time
                // the service connects. Otherwise this line throws NullPointerException.
                handler.obtainMessage(1).sendToTarget();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Code that uses processingService must check for null, because the service can drop
            // at any time after it has connected.
            processingService = null;
        }
    };
    // Drops the references held to a fragment once the fragment manager reports it gone.
    private FragmentManager.FragmentLifecycleCallbacks fragmentLifecycleCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
            super.onFragmentDestroyed(fm, f);
            // Only the fragment types listed here have a dedicated field. Any other fragment falls
            // through to the shared checks below without touching a field.
            if (f instanceof ColorPanel) {
                // The null check keeps detachFragment from running twice. It also stops it from
                // running when the field has already been cleared.
                if (colorPanel != null) {
                    // The panel is detached before the field is cleared, so detachFragment still
                    // receives the instance that is going away.
                    detachFragment(colorPanel);
                    colorPanel = null;
                }
            } else if (f instanceof RatioFragment) {
                ratioFragment = null;
            } else if (f instanceof BorderSettingsFragment) {
                borderSettingsFragment = null;
            } else if (f instanceof CropFilterFragment) {
                cropFilterFragment = null;
            } else if (f instanceof TextEditorFragment) {
                textEditorFragment = null;
                // When the text editor goes away, the brush listener is dropped along with it.
                // Brush events then stop reaching a fragment that is gone.
                setBrushListener(null);
            } else if (f instanceof CollageLayoutFragment) {
                collageLayoutFragment = null;
            }
            // These checks use identity, not instanceof, so they run for every fragment type. A
            // slot is cleared only if it still points at this exact fragment, and a newer fragment
            // placed in the slot is left alone.
            if (currentFragment == f) {
                currentFragment = null;
            }
            if (shownFragment == f) {
                shownFragment = null;
            }
            // retryListener is typed as RetryListener, so comparing it with a Fragment shows that
            // a fragment can also serve as the retry listener. The reference is released when that
            // fragment goes away.
            if (retryListener == f) {
                retryListener = null;
            }
        }
    };
    /**
     * Entry points the tool panels use to open one another. Each "show" method makes the new panel
     * current before displaying it, so code that reacts to the current panel sees the new one.
     * Each "toggle" method removes the panel if it exists, or else creates and adds it.
     */
    private PanelController panelController = new PanelController() {
        @Override
        public void showAdjust() {
            FilterFragment filterFragment = new FilterFragment();
            PhotoEditorActivity.this.currentFragment = filterFragment;
            PhotoEditorActivity.this.animateFragmentIn(filterFragment);
        }

        @Override
        public void showFocus() {
            // Focus mode turns off the compare feature and marks the image as adjusted before the
            // panel opens.
            PhotoEditorActivity.this.compareEnabled = false;
            PhotoEditorActivity.this.isImageAdjusted = true;
            BlurFragment focusFragment = new BlurFragment();
            PhotoEditorActivity.this.currentFragment = focusFragment;
            // the brush blur's params come back to the panel (onBlurFilter)
            setBlurStyleCallback(focusFragment);
            if (PhotoEditorActivity.this.singleImageView != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("focusProgress", PhotoEditorActivity.this.singleImageView.getFocusProgress());
                focusFragment.setArguments(bundle);
            }
            PhotoEditorActivity.this.animateFragmentIn(focusFragment);
        }

        @Override
        public void addText() {
            // Text editing only starts if EditorUtils allows it for the current save settings,
            // images and mode. When it is refused, nothing on screen changes.
            if (!EditorUtils.showEditorDialog(PhotoEditorActivity.this, PhotoEditorActivity.this.functionType, PhotoEditorActivity.this.intentUri,
                    PhotoEditorActivity.this.intentFrom, PhotoEditorActivity.this.downloadTipTitle, PhotoEditorActivity.this.downloadTipContent,
                    PhotoEditorActivity.this.imageUris, PhotoEditorActivity.this.jumpAppTipTitle, PhotoEditorActivity.this.jumpAppIcon,
                    PhotoEditorActivity.this.editMode.toString(), PhotoEditorActivity.this.intentAction, PhotoEditorActivity.this.fromExternal)) {
                return;
            }
            if (PhotoEditorActivity.this.splicingFragment != null) {
                PhotoEditorActivity.this.splicingFragment.expandPanel(200, true);
            }
            PhotoEditorActivity.this.isTextEditing = true;
            PhotoEditorActivity.this.categoryBarFrame.setVisibility(View.INVISIBLE);
            ImageLayer layer = PhotoEditorActivity.this.layerStack.getSelectedLayer();
            if (layer instanceof TextLayer) {
                SizePicker textElement = ((TextLayer) layer).getSelectedText();
                if (textElement != null) {
                    // The existing text element is moved to state 16 before a new text is started.
                    // The meaning of that state belongs to TextElement.
                    textElement.setState(16);
                    textElement.refresh();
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
                    .getString(EditorStrings.textHint));
            PhotoEditorActivity.this.textInput.setHint(builder);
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
            FragmentTransaction transaction = PhotoEditorActivity.this.fragmentManager.beginTransaction();
            if (PhotoEditorActivity.this.splicingFragment != null) {
                if (show) {
                    PhotoEditorActivity.this.splicingFragment.collapsePanel();
                    // When showing, the panel state is marked shown after the panel starts to
                    // appear. When hiding, the order is reversed, so the state is cleared before
                    // the hide animation starts.
                } else {
                    PhotoEditorActivity.this.splicingFragment.expandPanel(200, true);
                }
            } else {
                PhotoEditorActivity.this.splicingFragment = new SplicingFragment();
                PhotoEditorActivity.this.currentFragment = PhotoEditorActivity.this.splicingFragment;
                // A transparent colour means the content frame no longer draws its own
                // background behind the splicing layout.
                PhotoEditorActivity.this.contentFrame.setBackgroundColor(Color.TRANSPARENT);
                Bundle bundle = new Bundle();
                bundle.putInt("layoutSelectPosition", PhotoEditorActivity.this.layoutSelectPosition);
                if (PhotoEditorActivity.this.imageUris != null) {
                    // The image count is only sent when a URI list exists. Without one, the key is
                    // absent from the bundle.
                    bundle.putInt("splicingImageSize", PhotoEditorActivity.this.imageUris.size());
                }
                PhotoEditorActivity.this.splicingFragment.setArguments(bundle);
                transaction.setCustomAnimations(AnimResources.panelEnter, AnimResources.panelExit);
                transaction.replace(EditorIds.fragmentContainer, PhotoEditorActivity.this.splicingFragment);
            }
            transaction.commit();
        }

        @Override
        public void showWhiteBalance() {
            WhiteBalanceFragment whiteBalanceFragment = new WhiteBalanceFragment();
            PhotoEditorActivity.this.currentFragment = whiteBalanceFragment;
            PhotoEditorActivity.this.animateFragmentIn(whiteBalanceFragment);
        }

        @Override
        public void pickImage() {
            ShopCallbackHolder galleryModule = ShopCallbackUtil.createHolder();
            if (galleryModule != null) {
                ShopCallbackListener imagePicker = galleryModule.getListener();
                if (imagePicker != null) {
                    // This does nothing if no gallery module or image picker is registered. The
                    // calling activity is passed in so that the picker's result can come back to
                    // it.
                    imagePicker.showFragment(PhotoEditorActivity.this, null, 1, 1);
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
            SkinBeautyFragment skinSmoothFragment = new SkinBeautyFragment();
            PhotoEditorActivity.this.currentFragment = skinSmoothFragment;
            setBlurStyleCallback(skinSmoothFragment);
            if (PhotoEditorActivity.this.singleImageView != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("skinSmoothPosition", PhotoEditorActivity.this.singleImageView.getSelectedIndex());
                bundle.putInt("skinSmoothValue", PhotoEditorActivity.this.singleImageView.getFocusProgress());
                skinSmoothFragment.setArguments(bundle);
            }
            PhotoEditorActivity.this.animateFragmentIn(skinSmoothFragment);
        }

        @Override
        public void selectImage() {
            // This uses the same permission check as addText. When it is refused, the replacement
            // picker is not opened.
            if (!EditorUtils.showEditorDialog(PhotoEditorActivity.this, PhotoEditorActivity.this.functionType, PhotoEditorActivity.this.intentUri,
                    PhotoEditorActivity.this.intentFrom, PhotoEditorActivity.this.downloadTipTitle, PhotoEditorActivity.this.downloadTipContent,
                    PhotoEditorActivity.this.imageUris, PhotoEditorActivity.this.jumpAppTipTitle, PhotoEditorActivity.this.jumpAppIcon,
                    PhotoEditorActivity.this.editMode.toString(), PhotoEditorActivity.this.intentAction, PhotoEditorActivity.this.fromExternal)) {
                return;
            }
            ShopCallbackHolder holder = ShopCallbackUtil.createHolder();
            if (holder != null && holder.getListener() != null) {
                holder.getListener().showFragment(PhotoEditorActivity.this, null, 1, 1);
            }
        }

        @Override
        public boolean isBusy() {
            return PhotoEditorActivity.this.isBusy;
        }

        @Override
        public void addBrushLayer() {
            try {
                // The new brush layer is wired up fully, with its callback, listener, border flag
                // and one editing element, before it is added to the stack. It is then made
                // current as the last index, so the brush panel that follows edits this layer.
                BrushNewLayer brushLayer = new BrushNewLayer(PhotoEditorActivity.this,
                        PhotoEditorActivity.this.cropper);
                brushLayer.setCallback(PhotoEditorActivity.this);
                brushLayer.setTouchLocked(false);
                brushLayer.setEditable(true);
                brushLayer.setTouchHandler(PhotoEditorActivity.this.layerCallback);
                BrushElement brushElement = new BrushElement(brushLayer,
                        PhotoEditorActivity.this.brushLayerCount);
                brushElement.setEditing(true);
                brushLayer.restoreState(brushElement);
                brushLayer.setSelected(brushElement);
                PhotoEditorActivity.this.layerStack.addLayer(brushLayer);
                int size = PhotoEditorActivity.this.layerStack.size();
                PhotoEditorActivity.this.layerStack.selectLayer(size - 1);
                PhotoEditorActivity.this.brushLayerCount++;
                PhotoEditorActivity.this.textEditorFragment = TextEditorFragment.newInstance(PhotoEditorActivity.this.brushOption);
                PhotoEditorActivity.this.currentFragment = PhotoEditorActivity.this.textEditorFragment;
                PhotoEditorActivity.this.animateFragmentIn(PhotoEditorActivity.this.textEditorFragment);
                if (PhotoEditorActivity.this.compareView.getVisibility() == View.VISIBLE) {
                    PhotoEditorActivity.this.compareView.setVisibility(View.GONE);
                }
            } catch (ConcurrentModificationException ignored) {}
        }

        @Override
        public void showCrop() {
            if (PhotoEditorActivity.this.cropFilterFragment == null) {
                PhotoEditorActivity.this.cropFilterFragment = new CropFilterFragment();
            }
            if (PhotoEditorActivity.this.cropControllerView != null) {
                // A last crop rect whose width is at most 1 is treated as "no previous crop", and
                // the current crop rect is used instead. Otherwise the previous crop is restored.
                if (PhotoEditorActivity.this.cropControllerView.getLastCropRect().width() <= 1.0F) {
                    PhotoEditorActivity.this.cropFilterFragment.setCropRect(PhotoEditorActivity.this.cropControllerView.getCropRectF());
                } else {
                    PhotoEditorActivity.this.cropFilterFragment.setCropRect(PhotoEditorActivity.this.cropControllerView.getLastCropRect());
                }
                PhotoEditorActivity.this.cropControllerView.setSaveImageSize(PhotoEditorActivity.this.saveImageSize);
            }
            // This line dereferences cropControllerView outside the null check above, so this
            // method needs the view to be set.
            PhotoEditorActivity.this.cropFilterFragment.setCropRatio(PhotoEditorActivity.this.cropControllerView.getCropRatio());
            PhotoEditorActivity.this.currentFragment = PhotoEditorActivity.this.cropFilterFragment;
            PhotoEditorActivity.this.animateFragmentIn(PhotoEditorActivity.this.cropFilterFragment);
            if (PhotoEditorActivity.this.compareView.getVisibility() == View.VISIBLE) {
                // The flag records that crop mode hid the compare button, so it can be shown again
                // when crop ends. If the button was already hidden, the flag is left unchanged.
                PhotoEditorActivity.this.compareHiddenForCrop = true;
                PhotoEditorActivity.this.compareView.setVisibility(View.GONE);
            }
            PhotoEditorActivity.this.cropControllerView.setVisibility(View.VISIBLE);
        }

        @Override
        public void showStyle() {
            FilterFragment2 styleFragment = new FilterFragment2();
            // The style panel also becomes the active edit panel. In poster mode it is recorded as
            // the poster's sub-panel, so it can be tracked separately from the poster panel.
            PhotoEditorActivity.this.shownFragment = styleFragment;
            PhotoEditorActivity.this.currentFragment = styleFragment;
            if (PhotoEditorActivity.this.editMode == EditorCallback.LayoutType.Poster) {
                PhotoEditorActivity.this.shownFragment = styleFragment;
            }
            PhotoEditorActivity.this.animateFragmentIn(styleFragment);
        }

        @Override
        public void showFreeBackground() {
            // A new background panel is created on every call, replacing any earlier reference. It
            // is shown in the floating container, not the main panel container.
            PhotoEditorActivity.this.backgroundFragment = new BackgroundFragment();
            PhotoEditorActivity.this.currentFragment = PhotoEditorActivity.this.backgroundFragment;
            if (PhotoEditorActivity.this.backgroundLayer2 != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("freeBgPosition", PhotoEditorActivity.this.backgroundLayer2.getDrawOrder());
                bundle.putInt("freeColorPosition", PhotoEditorActivity.this.backgroundLayer2.getBlendMode());
                bundle.putString("freePath", PhotoEditorActivity.this.backgroundLayer2.getUri());
                bundle.putBoolean("isShowColor", PhotoEditorActivity.this.backgroundLayer2.isShowColor());
                bundle.putBoolean("isCustomImage", PhotoEditorActivity.this.backgroundLayer2.isCustomImage());
                bundle.putInt("layoutSelectPosition", PhotoEditorActivity.this.layoutSelectPosition);
                bundle.putInt("freeRadius", PhotoEditorActivity.this.backgroundLayer2.getRadius());
                bundle.putBoolean("isCustomColor", PhotoEditorActivity.this.backgroundLayer2.isUsingImage());
                HsvColor colorPickerState = PhotoEditorActivity.this.backgroundLayer2.getMaskHolder();
                if (colorPickerState != null) {
                    bundle.putFloat("moveX", colorPickerState.getSaturation());
                    bundle.putFloat("moveY", colorPickerState.getBrightness());
                    bundle.putFloat("hue", colorPickerState.getHue());
                }
                PhotoEditorActivity.this.backgroundFragment.setArguments(bundle);
            } else if (PhotoEditorActivity.this.backgroundLayer3 != null) {
                // splicing's and the collage's background keep what they show, for Cancel to bring back
                PhotoEditorActivity.this.backgroundLayer3.saveState();
            } else if (PhotoEditorActivity.this.backgroundLayer != null) {
                PhotoEditorActivity.this.backgroundLayer.saveState();
            }
            PhotoEditorActivity.this.showBottomPanel(PhotoEditorActivity.this.backgroundFragment);
        }

        @Override
        public void showVignette() {
            Fragment fragment = new VignetteFragment();
            PhotoEditorActivity.this.currentFragment = fragment;
            if (PhotoEditorActivity.this.singleImageView != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("vignetteProgress", PhotoEditorActivity.this.singleImageView.getVignetteProgress());
                fragment.setArguments(bundle);
            }
            PhotoEditorActivity.this.animateFragmentIn(fragment);
        }

        @Override
        public void toggleBorder() {
            FragmentTransaction transaction = PhotoEditorActivity.this.fragmentManager.beginTransaction();
            if (PhotoEditorActivity.this.borderSettingsFragment != null) {
                transaction.setCustomAnimations(0, AnimResources.panelExit);
                // An existing border panel is removed with only an exit animation, and the field
                // is cleared so the next toggle creates a fresh panel. currentFragment is left as
                // it was, and updateEditorForFragment then reports that value.
                transaction.remove(PhotoEditorActivity.this.borderSettingsFragment);
                PhotoEditorActivity.this.borderSettingsFragment = null;
            } else {
                PhotoEditorActivity.this.borderSettingsFragment = new BorderSettingsFragment();
                PhotoEditorActivity.this.currentFragment = PhotoEditorActivity.this.borderSettingsFragment;
                if (PhotoEditorActivity.this.collageLayer != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("outerBorderWidth", PhotoEditorActivity.this.collageLayer.getOuterBorderWidth());
                    bundle.putInt("innerBorderWidth", PhotoEditorActivity.this.collageLayer.getInnerBorderWidth());
                    bundle.putInt("filletBorderWidth", PhotoEditorActivity.this.collageLayer.getLayerBorderWidth());
                    bundle.putBoolean("isRegular", PhotoEditorActivity.this.collageLayer.isAllowResize());
                    PhotoEditorActivity.this.borderSettingsFragment.setArguments(bundle);
                }
                transaction.setCustomAnimations(AnimResources.panelEnter, AnimResources.panelExit);
                // The panel is added with a tag instead of replacing the container, so it overlays
                // whatever panel is already there.
                transaction.replace(EditorIds.fragmentContainer, PhotoEditorActivity.this.borderSettingsFragment, "BorderSettingsFragment");
            }
            transaction.commit();
            PhotoEditorActivity.this.updateEditorForFragment(PhotoEditorActivity.this.currentFragment, true);
        }

        @Override
        public void toggleLayoutList() {
            FragmentTransaction transaction = PhotoEditorActivity.this.fragmentManager.beginTransaction();
            if (PhotoEditorActivity.this.layoutListFragment != null) {
                transaction.setCustomAnimations(0, AnimResources.panelExit);
                transaction.remove(PhotoEditorActivity.this.layoutListFragment);
                PhotoEditorActivity.this.layoutListFragment = null;
            } else {
                PhotoEditorActivity.this.layoutListFragment = new LayoutListFragment();
                PhotoEditorActivity.this.currentFragment = PhotoEditorActivity.this.layoutListFragment;
                Bundle bundle = new Bundle();
                bundle.putInt("layoutSelectPosition", PhotoEditorActivity.this.layoutSelectPosition);
                PhotoEditorActivity.this.layoutListFragment.setArguments(bundle);
                transaction.setCustomAnimations(AnimResources.panelEnter, AnimResources.panelExit);
                transaction.replace(EditorIds.fragmentContainer, PhotoEditorActivity.this.layoutListFragment);
            }
            transaction.commit();
        }

        @Override
        public void toggleRatio() {
            FragmentTransaction transaction = PhotoEditorActivity.this.fragmentManager.beginTransaction();
            if (PhotoEditorActivity.this.ratioFragment != null) {
                transaction.setCustomAnimations(0, AnimResources.panelExit);
                transaction.remove(PhotoEditorActivity.this.ratioFragment);
                // Closing the ratio panel also clears currentFragment and shownFragment, so
                // that afterwards no panel is treated as current.
                PhotoEditorActivity.this.ratioFragment = null;
                PhotoEditorActivity.this.currentFragment = null;
                PhotoEditorActivity.this.shownFragment = null;
            } else {
                PhotoEditorActivity.this.ratioFragment = new RatioFragment();
                Bundle bundle = new Bundle();
                // The bundle key is spelled "radioSelectPosition". The ratio panel must read the
                // same key.
                bundle.putInt("radioSelectPosition", PhotoEditorActivity.this.ratioSelectPosition);
                PhotoEditorActivity.this.ratioFragment.setArguments(bundle);
                PhotoEditorActivity.this.currentFragment = PhotoEditorActivity.this.ratioFragment;
                transaction.setCustomAnimations(AnimResources.panelEnter, AnimResources.panelExit);
                transaction.replace(EditorIds.fragmentContainer, PhotoEditorActivity.this.ratioFragment, "RatioFragment");
            }
            transaction.commit();
            PhotoEditorActivity.this.updateEditorForFragment(PhotoEditorActivity.this.currentFragment, true);
        }

        @Override
        public void showBitmapEdit() {
            if (PhotoEditorActivity.this.cropper != null) {
                // Touch on the editor is turned off before the bitmap editor opens. If the image
                // layer or its bitmap is null, no panel opens but touch stays off.
                PhotoEditorActivity.this.editorView.setEnabled(false);
            }
            if (PhotoEditorActivity.this.singleImageView != null) {
                Bitmap bitmap = PhotoEditorActivity.this.singleImageView.getBitmap();
                if (bitmap != null) {
                    EffectFragment bitmapEditFragment = new EffectFragment();
                    if (PhotoEditorActivity.this.singleImageView != null) {
                        Bundle bitmapArgs = new Bundle(); bitmapArgs.putParcelable("bitmap", bitmap); bitmapEditFragment.setArguments(bitmapArgs);
                    }
                    PhotoEditorActivity.this.currentFragment = bitmapEditFragment;
                    PhotoEditorActivity.this.animateFragmentIn(bitmapEditFragment);
                }
            }
        }

        @Override
        public void showBlurBackground() {
            // The collage layout panel is removed in its own committed transaction, but the field
            // keeps its reference. A later toggleCollageLayout therefore takes the "remove" branch
            // first.
            if (PhotoEditorActivity.this.collageLayoutFragment != null) {
                FragmentTransaction transaction = PhotoEditorActivity.this.fragmentManager.beginTransaction();
                transaction.remove(PhotoEditorActivity.this.collageLayoutFragment);
                transaction.commit();
            }
            PhotoEditorActivity.this.removeFragment(PhotoEditorActivity.this.borderSettingsFragment);
            // The compare button's visibility is saved before it is hidden at the end of this
            // method, so it can be restored when the blur panel closes.
            PhotoEditorActivity.this.compareWasVisible = PhotoEditorActivity.this.compareView.getVisibility() == View.VISIBLE;
            BackgroundFragment2 blurBackgroundFragment = new BackgroundFragment2();
            if (PhotoEditorActivity.this.backgroundLayer != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("blurRadius", PhotoEditorActivity.this.backgroundLayer.getBlurRadius());
                bundle.putBoolean("isCustomImage", PhotoEditorActivity.this.backgroundLayer.isCustomImage());
                bundle.putInt("selectPosition", PhotoEditorActivity.this.backgroundLayer.getIndex());
                bundle.putBoolean("isShowColor", PhotoEditorActivity.this.backgroundLayer.isShowColor());
                bundle.putInt("pageSelectPosition", PhotoEditorActivity.this.backgroundLayer.getPrevIndex());
                bundle.putInt("colorPosition", PhotoEditorActivity.this.backgroundLayer.getOpacity());
                bundle.putInt("selectColor", PhotoEditorActivity.this.backgroundLayer.getColor());
                bundle.putBoolean("isCustomColor", PhotoEditorActivity.this.backgroundLayer.isEdited());
                // The colour picker position and hue are only sent when a picker state exists.
                // Otherwise the panel gets no moveX, moveY or hue keys.
                if (PhotoEditorActivity.this.backgroundLayer.getSource() != null) {
                    HsvColor colorPickerState = PhotoEditorActivity.this.backgroundLayer.getSource();
                    bundle.putFloat("moveX", colorPickerState.getSaturation());
                    bundle.putFloat("moveY", colorPickerState.getBrightness());
                    bundle.putFloat("hue", colorPickerState.getHue());
                }
                blurBackgroundFragment.setArguments(bundle);
            }
            PhotoEditorActivity.this.currentFragment = blurBackgroundFragment;
            PhotoEditorActivity.this.animateFragmentIn(blurBackgroundFragment);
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
            FragmentTransaction transaction = PhotoEditorActivity.this.fragmentManager.beginTransaction();
            if (PhotoEditorActivity.this.posterFragment != null) {
                if (show) {
                    PhotoEditorActivity.this.posterFragment.togglePanel(200);
                } else {
                    PhotoEditorActivity.this.posterFragment.hidePanel(200, true);
                }
            } else {
                PhotoEditorActivity.this.posterFragment = new PosterFragment();
                PhotoEditorActivity.this.currentFragment = PhotoEditorActivity.this.posterFragment;
                PhotoEditorActivity.this.contentFrame.setBackgroundColor(Color.TRANSPARENT);
                Bundle bundle = new Bundle();
                bundle.putInt("layoutSelectPosition", PhotoEditorActivity.this.layoutSelectPosition);
                if (PhotoEditorActivity.this.imageUris != null) {
                    bundle.putInt("posterImageSize", PhotoEditorActivity.this.imageUris.size());
                }
                // layoutInitLoad is true only for the first poster panel created in this activity.
                // It is cleared right after it is sent, so later panels get false.
                bundle.putBoolean("layoutInitLoad", PhotoEditorActivity.this.layoutInitLoad);
                PhotoEditorActivity.this.layoutInitLoad = false;
                PhotoEditorActivity.this.posterFragment.setArguments(bundle);
                transaction.setCustomAnimations(AnimResources.panelEnter, AnimResources.panelExit);
                transaction.replace(EditorIds.fragmentContainer, PhotoEditorActivity.this.posterFragment);
            }
            transaction.commit();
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
            PhotoEditorActivity.this.cutoutEditorFragment = new CutoutEditorFragment();
            PhotoEditorActivity.this.currentFragment = PhotoEditorActivity.this.cutoutEditorFragment;
            Bundle bundle = new Bundle();
            // The bundle is only attached when a cutout layer exists. The paint size is included
            // only if that layer has an element, which is cast to CutoutElement.
            if (PhotoEditorActivity.this.cutoutLayer != null) {
                CutoutElement cutoutElement = PhotoEditorActivity.this.cutoutLayer.getSelected();
                if (cutoutElement != null) {
                    bundle.putInt("cutoutPaintSize", cutoutElement.getBrushSize());
                }
                PhotoEditorActivity.this.cutoutEditorFragment.setArguments(bundle);
            }
            PhotoEditorActivity.this.animateFragmentIn(PhotoEditorActivity.this.cutoutEditorFragment);
            // Touch is handed to the cutout panel by turning off direct touch on the editor view.
            PhotoEditorActivity.this.editorView.setEnabled(false);
        }

        @Override
        public void showFilterAdjust() {
            FilterAdjustFragment filterAdjustFragment = new FilterAdjustFragment();
            PhotoEditorActivity.this.currentFragment = filterAdjustFragment;
            if (PhotoEditorActivity.this.editMode == EditorCallback.LayoutType.Poster) {
                PhotoEditorActivity.this.shownFragment = filterAdjustFragment;
            }
            PhotoEditorActivity.this.animateFragmentIn(filterAdjustFragment);
            // The filter panel is shown first, and then the follow-up hook runs, so the hook can
            // rely on the panel already being current.
        }

        @Override
        public void toggleCollageLayout() {
            FragmentTransaction transaction = PhotoEditorActivity.this.fragmentManager.beginTransaction();
            if (PhotoEditorActivity.this.collageLayoutFragment != null) {
                transaction.setCustomAnimations(0, AnimResources.panelExit);
                transaction.remove(PhotoEditorActivity.this.collageLayoutFragment);
                PhotoEditorActivity.this.collageLayoutFragment = null;
            } else {
                PhotoEditorActivity.this.collageLayoutFragment = new CollageLayoutFragment();
                PhotoEditorActivity.this.currentFragment = PhotoEditorActivity.this.collageLayoutFragment;
                Bundle bundle = new Bundle();
                bundle.putInt("layoutSelectPosition", PhotoEditorActivity.this.layoutSelectPosition);
                PhotoEditorActivity.this.collageLayoutFragment.setArguments(bundle);
                transaction.setCustomAnimations(AnimResources.panelEnter, AnimResources.panelExit);
                transaction.replace(EditorIds.fragmentContainer, PhotoEditorActivity.this.collageLayoutFragment, "CollageLayoutPageFragment");
            }
            transaction.commit();
            PhotoEditorActivity.this.updateEditorForFragment(PhotoEditorActivity.this.currentFragment, true);
        }
    };
    private StickerElement.StickerListener stickerListener = new StickerElement.StickerListener() {
        @Override
        public void onSizeChanged(int radius) {
            if (brushListener != null) {
                brushListener.onSizeChanged(radius);
            }
        }

        @Override
        public void onPositionChanged(float x, float y, boolean topBarShow) {
            float imageViewX;
            float imageViewY;
            // The preview image is made visible on the first move after onHide has set it to GONE.
            if (subToolView.getVisibility() == View.GONE) {
                subToolView.setVisibility(View.VISIBLE);
            }
            // Touch coordinates arrive in screen space and are converted to a translation of the
            // preview image relative to the editor view's centre.
            float layoutBottomX = x;
            float layoutBottomY = y;
            if (topOffsetFrame.getHeight() == 0) {
                imageViewX = layoutBottomX - editorView.getLeft() - (editorView.getWidth() / 2) - gestureLayout.getLeft();
                // With no top bar height, only the editor and gesture offsets and the status bar
                // are subtracted; the result is relative to the editor centre, since the
                // translation is applied to a view centred over it.
                imageViewY = layoutBottomY - editorView.getTop() - gestureLayout.getTop() - statusBarHeight - ((editorView.getHeight()) / 2);
            } else {
                imageViewX = layoutBottomX - editorView.getLeft() - (editorView.getWidth() / 2) - gestureLayout.getLeft();
                // When the second top container has height, its height is subtracted as well so
                // the preview tracks the finger below it.
                imageViewY = layoutBottomY - editorView.getTop() - gestureLayout.getTop() - statusBarHeight - topOffsetFrame.getHeight() - (editorView.getHeight()) / 2;
            }
            // 设置ImageView的位置
            subToolView.setTranslationX(imageViewX);
            subToolView.setTranslationY(imageViewY);
        }

        @Override
        public void onShowChanged(boolean visible) {
            if (brushListener != null) {
                brushListener.onShowChanged(visible);
            }
        }

        @Override
        public void onHide() {
            subToolView.setVisibility(View.GONE);
        }

        @Override
        public void onLockChanged(boolean isLocked) {
            if (brushListener != null) {
                brushListener.onLockChanged(isLocked);
            }
        }
    };
    private com.fenvaro.lib.photos.editor.crop.CutoutElement.CutoutListener cutoutListener = new com.fenvaro.lib.photos.editor.crop.CutoutElement.CutoutListener() {
        @Override
        public void onUndoRedoStateChanged(int radius) {
            if (brushListener != null) {
                brushListener.onSizeChanged(radius);
            }
        }

        @Override
        public void onCrop(RectF rect) {
            if (singleImageView != null) {
                singleImageView.startOperation(0, rect);
            }
        }

        @Override
        public void onShapeSelected(int index) {
            if (cutoutEditorFragment != null) {
                cutoutEditorFragment.scrollFilterTo(index);
            }
        }

    };
    private com.fenvaro.lib.photos.editor.layer.ElementActionListener layerCallback = new com.fenvaro.lib.photos.editor.layer.ElementActionListener() {
        @Override
        public void onElementTapped(boolean isSelected, com.fenvaro.lib.photos.editor.crop.OverlayElement item) {
            transformableElement = null;
            // Selection is handled only in Free mode and only once the 200 ms interval check
            // passes; otherwise pending elements are reset unless the tool list panel is already
            // open.
            if (com.fenvaro.lib.photos.editor.utils.EditorUtils.isIntervalPassed(200) && editMode == EditorCallback.LayoutType.Free) {
                // A touch flagged earlier by onElementChanged on a SizePicker consumes this
                // selection: the flag is cleared and pending elements reset, with no panel change.
                if (isPendingTouch) {
                    isPendingTouch = false;
                    if (freeEffectSplicingLayer != null) {
                        freeEffectSplicingLayer.resetPendingElements();
                    }
                    return;
                }
                // Only the layout's photos open the tool list; a sticker over the layout (the
                // sticker mask's photo) is not one of them.
                if (item != null && !(item instanceof com.fenvaro.lib.photos.editor.crop.PhotoElement)) {
                    return;
                }
                photoElement = (com.fenvaro.lib.photos.editor.crop.PhotoElement) item;
                if (freeEffectSplicingLayer != null) {
                    // The selected element is moved to the end, before the busy or locked check,
                    // so it is reordered even when no panel may open.
                    freeEffectSplicingLayer.moveElementToEnd(photoElement);
                }
                // While busy or locked no new panel is opened, but a deselection still closes an
                // open tool list panel.
                if (isBusy || isPanelLocked) {
                    if (!isSelected) {
                        if (toolListFragment != null) {
                            detachFragment(toolListFragment);
                            toolListFragment = null;
                        }
                    }
                    return;
                }

                if (isSelected) {
                    // Only one tool list panel exists at a time; a repeated selection just makes
                    // the existing one current again.
                    if (toolListFragment == null) {
                        if (backgroundFragment != null) {
                            // Skip-detach is set on the background panel before hiding panels, so
                            // clearActiveFragment does not detach it.
                            backgroundFragment.setSkipDetach(true);
                        }
                        clearActiveFragment(true);
                        if (categoryMainFragment != null) {
                            categoryMainFragment.clearSelection();
                        }
                        toolListFragment = new com.fenvaro.lib.photos.editor.panel.ToolListFragment();
                        animateFragmentIn(toolListFragment);
                    } else {
                        currentFragment = toolListFragment;
                    }
                    compareView.setVisibility(View.GONE);
                } else {
                    if (toolListFragment != null) {
                        detachFragment(toolListFragment);
                        toolListFragment = null;
                    }
                }
            } else {
                if (freeEffectSplicingLayer != null) {
                    if (toolListFragment == null) {
                        freeEffectSplicingLayer.resetPendingElements();
                    }
                }

            }
        }

        @Override
        public void onCleared() {
            if (effectFragment != null && categoryMainFragment != null) {
                attachFragment(categoryMainFragment);
                detachFragment(effectFragment);
                if (collageLayer != null) {
                    collageLayer.clearSelection();
                }
                effectFragment = null;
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
            if (toolListFragment != null) {
                if (isSelected) {
                    if (categoryMainFragment != null && !isBusy) {
                        attachFragment(categoryMainFragment);
                        detachFragment(toolListFragment);
                        if (freeEffectSplicingLayer != null) {
                            freeEffectSplicingLayer.resetPendingElements();
                        }
                        toolListFragment = null;
                    }
                }
            }
            if (effectFragment != null) {
                if (isSelected) {
                    if (categoryMainFragment != null) {
                        attachFragment(categoryMainFragment);
                        detachFragment(effectFragment);
                        if (collageLayer != null) {
                            collageLayer.clearSelection();
                        }
                        effectFragment = null;
                    }
                }
            }
            if (effectListFragment != null) {
                if (isSelected) {
                    if (categoryMainFragment != null) {
                        attachFragment(categoryMainFragment);
                        detachFragment(effectListFragment);
                        if (splicingLayer != null) {
                            splicingLayer.clearSelectionState();
                        }
                        effectListFragment = null;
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
            if ((item != null && editMode == EditorCallback.LayoutType.Single && item == transformableElement && item.getState() != 8) ||
                    (item != null && item instanceof SizePicker)) {
                transformableElement = null;
            }
            // While awaiting crop with the colour panel open, any touch sets the gesture flag,
            // which suppresses the next zoom animation.
            if (isAwaitingCrop && colorPanel != null) {
                isGestureActive = true;
            }
            if (item instanceof com.fenvaro.lib.photos.editor.crop.TransformableLayer) {
                if (editMode == EditorCallback.LayoutType.Splicing) {
                    com.fenvaro.lib.photos.editor.crop.TransformableLayer transformable = (com.fenvaro.lib.photos.editor.crop.TransformableLayer) item;
                    // In Splicing mode scrolling is disabled only while a state 8 element is being
                    // rotated, resized, scrolled or cleared, so the drag does not also scroll the
                    // list.
                    if (transformable.isRotating() || transformable.resizeTouched || needClear || transformable.isScrolling()) {
                        if (transformable.getState() == 8) {
                            scrollView.setCanScroll(false);
                        } else {
                            scrollView.setCanScroll(true);
                        }
                    } else if (!transformable.isRotating() && !transformable.resizeTouched && transformable.getState() == 8) {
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
                    autoScroll(event);
                }
            }

            if (item != null && item.getState() == 8 && event.getAction() == MotionEvent.ACTION_UP) {
                // This cast assumes any element in state 8 is a TransformableLayer; another type
                // in that state throws ClassCastException.
                com.fenvaro.lib.photos.editor.crop.TransformableLayer transformable = (com.fenvaro.lib.photos.editor.crop.TransformableLayer) item;
                // Only selected index 1 or 2 on a newly tapped element triggers the zoom; a tap
                // after a move, rotate or resize does not.
                if ((transformable.getSelectedIndex() == 1 || transformable.getSelectedIndex() == 2) && transformable != transformableElement) {
                    if (transformable.isScrolling() || transformable.isRotating() || transformable.resizeTouched) {

                    } else {
                        transformableElement = transformable;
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
            if (colorPanel != null && isAwaitingCrop) {
                isAwaitingCrop = false;
                detachFragment(colorPanel);
                shownFragment = null;
                colorPanel = null;
            }
            overlayElement = null;
            if (editMode == EditorCallback.LayoutType.Splicing) {
                scrollView.setCanScroll(true);
            }
        }
    };
    private ItemCallback collageLayoutCallback = new ItemCallback() {
        @Override
        public SparseArrayCompat<com.fenvaro.lib.photos.editor.shape.EditorLayout> getItemState() {
            return editorLayouts;
        }

        @Override
        public void onItemSelect(com.fenvaro.lib.photos.editor.shape.EditorLayout item, int position) {
            if (collageLayer != null) {
                // The position is recorded only when the collage layer exists, so a selection
                // without it leaves the stored progress unchanged.
                currentProgress = position;
                collageLayer.setShape(item);
            }
        }

    };
    private LayerItemCallback freeLayoutCallback = new LayerItemCallback() {
        @Override
        public SparseArrayCompat<LayoutConfig> getLayerItems() {
            return layoutConfigs;
        }

        @Override
        public void onLayerItemSelect(LayoutConfig item, int position) {
            if (freeEffectSplicingLayer != null) {
                currentProgress = position;
                freeEffectSplicingLayer.updateElementConfigs(item);
            }
        }
    };
    private StickerCallback backgroundCallback = new StickerCallback() {

        @Override
        public void onStickerSelect(ToolState sticker) {
            // Controller settings are applied before the layer is built, since createPathLayer and
            // createUriLayer read them.
            if (backgroundLayer2 != null && sticker != null) {
                String link = sticker.getTitle();
                backgroundLayer2.setShowColor(sticker.isEnabled());
                backgroundLayer2.setCustomImage(sticker.isVisible());
                backgroundLayer2.setRadius(sticker.getOffset());
                backgroundLayer2.setUri(link);
                backgroundLayer2.setBlendMode(sticker.getMaxItems());
                backgroundLayer2.setDrawOrder(sticker.getState());
                FreeBackgroundItem item = null;
                // A visible sticker with no title falls back to the first source image, so
                // imageUris must hold at least one entry.
                if (sticker.isVisible()) {
                    if (!TextUtils.isEmpty(link)) {
                        item = backgroundLayer2.createPathLayer(link);
                    } else {
                        item = backgroundLayer2.createUriLayer(imageUris.get(0));
                    }
                } else if (sticker.isEnabled()) {
                    backgroundLayer2.setColor(sticker.getLimit());
                } else {
                    backgroundLayer2.setDrawOrder(sticker.getState());
                    item = backgroundLayer2.createPathLayer(link);
                }
                if (item != null) {
                    addGesture(item);
                }
            } else if (backgroundLayer3 != null) {
                // splicing's and the collage's background go back to what they showed when the panel opened
                SyncDrawableLoader loader = backgroundLayer3.restoreState();
                if (loader != null) {
                    addGesture(loader);
                }
            } else if (backgroundLayer != null) {
                addGesture(backgroundLayer.restoreState());
            }
        }

        @Override
        public void moveSticker(int color, int blendMode) {
            if (backgroundLayer2 != null) {
                backgroundLayer2.setShowColor(true);
                backgroundLayer2.setColor(color);
                backgroundLayer2.setUsingImage(false);
                backgroundLayer2.setBlendMode(blendMode);
            } else if (backgroundLayer3 != null) {
                // splicing's background layer
                backgroundLayer3.setShowColor(true);
                backgroundLayer3.setColor(color);
            } else if (backgroundLayer != null) {
                // the collage's background layer, coloured as the blur-background panel's swatches colour it
                setSize(color, blendMode);
            }
        }

        @Override
        public void scaleSticker(int color, int blendMode, HsvColor hsv) {
            if (backgroundLayer2 != null) {
                backgroundLayer2.setShowColor(true);
                backgroundLayer2.setColor(color);
                backgroundLayer2.setUsingImage(true);
                backgroundLayer2.setBlendMode(blendMode);
                backgroundLayer2.setMaskHolder(hsv);
            }
        }

        @Override
        public void rotateSticker(int rotation) {
            if (backgroundLayer2 != null) {
                String link = backgroundLayer2.getFilePath();
                backgroundLayer2.setShowColor(false);
                backgroundLayer2.setCustomImage(true);
                backgroundLayer2.setRadius(rotation);
                FreeBackgroundItem item;
                if (TextUtils.isEmpty(link)) {
                    // An empty stored file path means the layer is rebuilt from the first source
                    // image; imageUris must be non-empty.
                    item = backgroundLayer2.createUriLayer(imageUris.get(0));
                } else {
                    item = backgroundLayer2.createPathLayer(backgroundLayer2.getFilePath());
                }
                if (item != null) {
                    addGesture(item);
                }
            }
        }

        @Override
        public void deleteSticker() {
            ShopCallbackHolder holder = ShopCallbackUtil.createHolder();
            if (holder != null) {
                ShopCallbackListener callback = holder.getListener();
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
            Request item = null;
            if (backgroundLayer2 != null) {
                backgroundLayer2.setShowColor(false);
                backgroundLayer2.setCustomImage(false);
                backgroundLayer2.setUri(content);
                backgroundLayer2.setDrawOrder(index);
                item = backgroundLayer2.createPathLayer(content);
            } else if (backgroundLayer3 != null) {
                // splicing's background layer draws the picture in place of its colour
                backgroundLayer3.setShowColor(false);
                item = backgroundLayer3.createElement(content);
            } else if (backgroundLayer != null) {
                // the collage's background layer draws the picture fitted to the whole crop, as free's does
                backgroundLayer.setShowColor(false);
                item = backgroundLayer.createFromPath(content);
            }
            if (item != null) {
                addGesture(item);
            }
        }

        @Override
        public void undoSticker() {
            // Both undo and redo close the background panel and do not change any layer.
            removeFragment(backgroundFragment);
        }

        @Override
        public void redoSticker() {
            removeFragment(backgroundFragment);
        }
    };
    private EffectCallback posterLayoutCallback = new EffectCallback() {
        @Override
        public SparseArrayCompat<PosterLayout> getFilterParam() {
            return PhotoEditorActivity.this.posterLayouts;
        }

        @Override
        public void setBusy(boolean busy) {
            // Removes the layout panel with an exit animation and clears the field in the same
            // step, so later callbacks see no panel; nothing happens when the panel is already
            // gone.
            FragmentTransaction transaction = PhotoEditorActivity.this.fragmentManager.beginTransaction();
            if (transaction != null && PhotoEditorActivity.this.posterFragment != null) {
                transaction.setCustomAnimations(0, AnimResources.fragmentExit);
                transaction.remove(PhotoEditorActivity.this.posterFragment);
                PhotoEditorActivity.this.posterFragment = null;
                transaction.commit();
            }
        }

        @Override
        public void dismiss() {
            // Unlike the template callback, a busy dismissal here is simply ignored rather than
            // retried.
            if (PhotoEditorActivity.this.posterFragment != null && !PhotoEditorActivity.this.isBusy) {
                PhotoEditorActivity.this.posterFragment.togglePanel(500);
            }
        }

        @Override
        public void addFilterItem(PosterLayout layout, String preId, int progress) {
            if (PhotoEditorActivity.this.posterLayer != null) {
                // Progress is stored before the layout is applied so loadPosterTemplate and later
                // callbacks see the value for this item.
                PhotoEditorActivity.this.currentProgress = progress;
                int width = layout.getWidth();
                int height = layout.getHeight();
                if (PhotoEditorActivity.this.editorView != null) {
                    // The ratio is width over height and assumes a non-zero height.
                    PhotoEditorActivity.this.editorView.setAspectRatio(width * 1.0F / height);
                }
                // the photo cells take the poster's layout; loadPosterTemplate gives it to the poster layer
                PhotoEditorActivity.this.posterLayer2.setLayout(layout);
                PhotoEditorActivity.this.loadPosterTemplate(preId, width, height, layout);
            }
        }
    };
    private PosterLayer.SelectionListener textEditListener = new PosterLayer.SelectionListener() {
        @Override
        public void onDeselected() {
        }

        @Override
        public void onSelected(PosterText texts) {
            // Opening the text editor first closes the layout panel and clears the bar's
            // selection, so only one bottom panel is active at a time.
            if (PhotoEditorActivity.this.posterFragment != null) {
                PhotoEditorActivity.this.removeFragment(PhotoEditorActivity.this.posterFragment);
                PhotoEditorActivity.this.posterFragment = null;
                PhotoEditorActivity.this.categoryMainFragment.clearSelection();
            }
            PhotoEditorActivity.this.posterText = texts;
            int maxLength = texts.getTextLong();
            String text = texts.getContent();
            // The counter starts at zero with the item's limit, e.g. a limit of 20 shows "0/20".
            PhotoEditorActivity.this.titleText.setText("0/" + maxLength);
            // The length filter is set before setText so the incoming text is already cut to
            // maxLength.
            PhotoEditorActivity.this.textInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            PhotoEditorActivity.this.captionPanel.setAlpha(1.0F);
            PhotoEditorActivity.this.captionPanel.setVisibility(View.VISIBLE);
            PhotoEditorActivity.this.titleText.setVisibility(View.VISIBLE);
            PhotoEditorActivity.this.confirmButton.setVisibility(View.GONE);
            // Prefixing with an empty string turns a null text into the literal "null" instead of
            // passing null to setText.
            PhotoEditorActivity.this.textInput.setText("" + text);
            PhotoEditorActivity.this.textInput.setHint(text);
            PhotoEditorActivity.this.textInput.setMaxLines(1);
            PhotoEditorActivity.this.textInput.setSingleLine(true);
            // setSelection throws when the index exceeds the current content; any such failure is
            // swallowed so the keyboard is still shown below.
            try {
                // The selection must stay within the text the length filter can hold: a preset
                // text longer than maxLength is clamped, so the cursor goes to maxLength instead
                // of past the end.
                if (text.length() <= maxLength) {
                    PhotoEditorActivity.this.textInput.setSelection(text.length());
                } else {
                    PhotoEditorActivity.this.textInput.setSelection(maxLength);
                }
            } catch (Exception ignored) {}
            // Keyboard type follows the text item's input type
            int inputType = texts.getContentType();
            // Text items of type 2 get the date-time keyboard, type 3 the number-password
            // variation without a class, and every other value falls back to plain text.
            if (inputType == 2) {
                PhotoEditorActivity.this.textInput.setInputType(InputType.TYPE_CLASS_DATETIME);
            } else if (inputType == 3) {
                PhotoEditorActivity.this.textInput.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            } else {
                PhotoEditorActivity.this.textInput.setInputType(InputType.TYPE_CLASS_TEXT);
            }
            PhotoEditorActivity.this.textInput.setFocusable(true);
            PhotoEditorActivity.this.textInput.setFocusableInTouchMode(true);
            PhotoEditorActivity.this.textInput.requestFocus();
            // Focus must be requested before showSoftInput, otherwise the keyboard is not attached
            // to this field.
            PhotoEditorActivity.this.inputMethodManager.showSoftInput(PhotoEditorActivity.this.textInput, 0);
            // A still-open text edit panel is closed and the layer's selection cleared, so the
            // inline field is the only editor for this text.
            if (PhotoEditorActivity.this.textEditorFragment != null) {
                PhotoEditorActivity.this.attachFragment(PhotoEditorActivity.this.textEditorFragment);
                if (PhotoEditorActivity.this.posterLayer2 != null) {
                    PhotoEditorActivity.this.posterLayer2.clearSelection();
                }
                PhotoEditorActivity.this.textEditorFragment = null;
            }
        }
    };
    private FilterCallback splicingLayoutCallback = new FilterCallback() {
        @Override
        public SparseArrayCompat<Layout2> getFilterState() {
            return PhotoEditorActivity.this.splicingLayouts;
        }

        @Override
        public void setBusy(boolean busy) {
            // Same removal as the poster callback, applied to the tool panel.
            FragmentTransaction transaction = PhotoEditorActivity.this.fragmentManager.beginTransaction();
            if (transaction != null && PhotoEditorActivity.this.splicingFragment != null) {
                transaction.setCustomAnimations(0, AnimResources.fragmentExit);
                transaction.remove(PhotoEditorActivity.this.splicingFragment);
                PhotoEditorActivity.this.splicingFragment = null;
                transaction.commit();
            }
        }

        @Override
        public void dismiss() {
            // While busy, dismissal is deferred: any pending message 5 is dropped and one is
            // re-posted 500 ms later, so repeated calls collapse into a single retry.
            if (PhotoEditorActivity.this.isBusy && PhotoEditorActivity.this.handler != null) {
                PhotoEditorActivity.this.handler.removeMessages(5);
                PhotoEditorActivity.this.handler.sendEmptyMessageDelayed(5, 500L);
                return;
            }
            // The panel is only toggled when not busy; the isBusy check here matters when the
            // handler is null and the early return above is skipped.
            if (PhotoEditorActivity.this.splicingFragment != null && !PhotoEditorActivity.this.isBusy) {
                PhotoEditorActivity.this.splicingFragment.togglePanel(500);
            }
        }

        @Override
        public void addFilterItem(Layout2 layout, String preId, int progress, boolean scrollToTop) {
            // New templates are ignored while the template layer is animating, so a tap during a
            // transition does not restart it.
            if (PhotoEditorActivity.this.splicingLayer != null) {
                PhotoEditorActivity.this.isPreviewing = true;
                if (scrollToTop) {
                    // Scrolling to the top only when asked keeps the current scroll position for
                    // in-place template changes.
                    PhotoEditorActivity.this.scrollView.setScrollY(0);
                }
                PhotoEditorActivity.this.currentProgress = progress;
                PhotoEditorActivity.this.currentSplicingLayout = layout;
                int width = layout.getWidth();
                int height = layout.getHeight();
                // The view ratio is width over height, e.g. 1080 by 1920 gives 0.5625; it is only
                // applied for fixed-template layouts, and a zero height would give an infinite or
                // NaN ratio.
                if (PhotoEditorActivity.this.editorView != null && layout.isUseTemplates()) {
                    PhotoEditorActivity.this.editorView.setAspectRatio(width * 1.0F / height);
                }
                PhotoEditorActivity.this.splicingLayer.bindSplicing(layout, true);
                if (PhotoEditorActivity.this.backgroundLayer3 != null) {
                    String backgroundPath = layout.getBackgroundImage();
                    // Padding and corner radius are read from the template layer after
                    // bindSplicing, so the background matches the layout just applied.
                    PhotoEditorActivity.this.backgroundLayer3.setUseTemplates(layout.isUseTemplates());
                    PhotoEditorActivity.this.backgroundLayer3.setPaddingTop(PhotoEditorActivity.this.splicingLayer.getTailOffset());
                    PhotoEditorActivity.this.backgroundLayer3.setBottomHeight(PhotoEditorActivity.this.splicingLayer.getHeadOffset());
                    // A non-empty background path selects image mode; otherwise the layout's color
                    // is used.
                    if (!TextUtils.isEmpty(backgroundPath)) {
                        PhotoEditorActivity.this.backgroundLayer3.setShowColor(false);
                        PhotoEditorActivity.this.backgroundLayer3.setBackgroundPath(layout.getBackgroundImagePath());
                    } else {
                        PhotoEditorActivity.this.backgroundLayer3.setShowColor(true);
                        PhotoEditorActivity.this.backgroundLayer3.setColorFromString(layout.getBackgroundColor());
                    }
                }
                PhotoEditorActivity.this.loadSplicingCover(preId, width, height, layout);
            }
        }
    };
    /**
     * Callback handed to each new cutout layer; its body adds no behaviour of its own.
     */
    private CutoutLayer.CutoutLayerCallback cutoutLayerCallback = new CutoutLayer.CutoutLayerCallback() {};
    /**
     * Bridges the cutout and background panels to the layers. Each handler reads the current
     * cutout element through cutoutLayer.getSelected() and does nothing when either is null.
     */
    private CutoutCallback cutoutCallback = new CutoutCallback() {
        @Override
        public void onColorSelected(int color) {
            // Selecting a colour switches the background from image to colour, but the base image
            // is still reloaded: from the stored path if there is one, otherwise from the first
            // picked Uri.
            if (PhotoEditorActivity.this.backgroundLayer != null) {
                String imagePath = PhotoEditorActivity.this.backgroundLayer.getUriString();
                PhotoEditorActivity.this.backgroundLayer.setCustomImage(false);
                PhotoEditorActivity.this.backgroundLayer.setColor(color);
                PhotoEditorActivity.this.backgroundLayer.setShowColor(true);
                BackgroundImageTask task;
                if (TextUtils.isEmpty(imagePath)) {
                    // Assumes imageUris holds at least one entry whenever the background has no
                    // stored path; an empty list would throw here.
                    Uri uri = PhotoEditorActivity.this.imageUris.get(0);
                    task = PhotoEditorActivity.this.backgroundLayer.createFromUri(uri);
                } else {
                    task = PhotoEditorActivity.this.backgroundLayer.createFromPath(imagePath);
                }
                if (task != null) {
                    PhotoEditorActivity.this.addGesture(task);
                }
            }
        }

        @Override
        public void onBrushSizeChanged(int size, boolean showCursor) {
            if (PhotoEditorActivity.this.cutoutLayer != null) {
                CutoutElement element = PhotoEditorActivity.this.cutoutLayer.getSelected();
                if (element != null) {
                    element.setShowTouchPoint(showCursor);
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
            if (PhotoEditorActivity.this.cutoutLayer == null) {
                // If there is no adjust layer to take a bitmap from, nothing is created, but text
                // layers and the overlay are still updated below.
                if (PhotoEditorActivity.this.singleImageView != null) {
                    // Ends any open adjust operation first so the bitmap taken next reflects the
                    // finished state.
                    PhotoEditorActivity.this.singleImageView.endOperation(true);
                    PhotoEditorActivity.this.cutoutLayer = new CutoutLayer(PhotoEditorActivity.this, PhotoEditorActivity.this.cropper);
                    PhotoEditorActivity.this.cutoutLayer.setCallback(PhotoEditorActivity.this.cutoutLayerCallback);
                    // The effect flag is true only when an effect layer exists, because the local
                    // useEffect is always false.
                    DrawableTask task = PhotoEditorActivity.this.cutoutLayer.addCutout(PhotoEditorActivity.this.singleImageView.getBitmap(), PhotoEditorActivity.this.currentEffect != null ? true : useEffect, PhotoEditorActivity.this.editorView.getEditorWidth(), PhotoEditorActivity.this.editorView.getEditorHeight());
                    // The layer is added to the stack before the filter and callbacks are
                    // attached.
                    PhotoEditorActivity.this.layerStack.addLayer(PhotoEditorActivity.this.cutoutLayer);
                    PhotoEditorActivity.this.cutoutLayer.applyFilter(PhotoEditorActivity.this.retryListener);
                    PhotoEditorActivity.this.cutoutLayer.setTouchHandler(PhotoEditorActivity.this.layerCallback);
                    CutoutElement element = PhotoEditorActivity.this.cutoutLayer.getSelected();
                    if (element != null) {
                        // Copies crop bounds, crop state and display matrix from the adjust layer
                        // so the cutout lines up with the image as shown.
                        element.setClipRect(PhotoEditorActivity.this.singleImageView.getCropRect());
                        element.setHasClipRect(PhotoEditorActivity.this.singleImageView.isCropApplied());
                        element.setMode(editMode);
                        element.setListener(PhotoEditorActivity.this.cutoutListener);
                        element.setDrawMatrix(PhotoEditorActivity.this.singleImageView.getImageMatrix());
                    }

                    PhotoEditorActivity.this.hasEdited = true;
                    if (task != null) {
                        PhotoEditorActivity.this.addGesture(task);
                    }
                }
            } else {
                CutoutElement element = PhotoEditorActivity.this.cutoutLayer.getSelected();
                if (element != null) {
                    element.setMode(editMode);
                }
            }

            // Runs on both the first start and later mode switches.
            PhotoEditorActivity.this.setTextLayersHidden(true);
            PhotoEditorActivity.this.compareView.setVisibility(View.GONE);
        }

        @Override
        public ProcessResult onCancel() {
            // Returns an empty result. Cancel hides the cutout layer, resets and removes it, and
            // clears cutoutLayer so the next start builds a fresh one.
            ProcessResult result = new ProcessResult();
            // Comparison is switched off after a cancel.
            PhotoEditorActivity.this.compareEnabled = false;
            PhotoEditorActivity.this.gestureLayout.setCanOperate(true);
            PhotoEditorActivity.this.editorView.setWBalanceMode(false);
            if (PhotoEditorActivity.this.singleImageView != null) {
                PhotoEditorActivity.this.singleImageView.setOperateActive(false);
                PhotoEditorActivity.this.singleImageView.setDrawing(false);
            }

            if (PhotoEditorActivity.this.cutoutLayer != null && PhotoEditorActivity.this.layerStack != null) {
                PhotoEditorActivity.this.cutoutLayer.setVisibleState(false);
                CutoutElement element = PhotoEditorActivity.this.cutoutLayer.getSelected();
                if (element != null) {
                    element.reset();
                }

                PhotoEditorActivity.this.layerStack.removeLayer(PhotoEditorActivity.this.cutoutLayer);
                PhotoEditorActivity.this.cutoutLayer = null;
            }

            return result;
        }

        @Override
        public void onClose() {
            // Closing makes the background transparent only if the last save left it transparent.
            if (PhotoEditorActivity.this.transparentBackground && PhotoEditorActivity.this.backgroundLayer != null) {
                PhotoEditorActivity.this.backgroundLayer.setTransparent(true);
            }

            // Teardown matches onCancel, except that the adjust operation is ended instead of
            // cleared. The panel reference is also dropped so it is recreated next time.
            PhotoEditorActivity.this.editorView.setWBalanceMode(false);
            if (PhotoEditorActivity.this.singleImageView != null) {
                PhotoEditorActivity.this.singleImageView.endOperation(true);
            }

            PhotoEditorActivity.this.gestureLayout.setCanOperate(true);
            if (PhotoEditorActivity.this.cutoutLayer != null && PhotoEditorActivity.this.layerStack != null) {
                PhotoEditorActivity.this.cutoutLayer.setVisibleState(false);
                CutoutElement element = PhotoEditorActivity.this.cutoutLayer.getSelected();
                if (element != null) {
                    element.reset();
                }

                PhotoEditorActivity.this.layerStack.removeLayer(PhotoEditorActivity.this.cutoutLayer);
                PhotoEditorActivity.this.cutoutLayer = null;
            }

            PhotoEditorActivity.this.cutoutEditorFragment = null;
        }

        @Override
        public void onStrokeSizeChanged(int size, boolean showCursor) {
            if (PhotoEditorActivity.this.cutoutLayer != null) {
                CutoutElement element = PhotoEditorActivity.this.cutoutLayer.getSelected();
                if (element != null) {
                    element.setShowTouchPoint(showCursor);
                    element.setTouchOffsetY(size);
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
            if (PhotoEditorActivity.this.cutoutLayer != null) {
                CutoutElement element = PhotoEditorActivity.this.cutoutLayer.getSelected();
                if (element != null) {
                    element.setMode(editMode);
                }
            }

        }

        @Override
        public void onReset() {
            if (PhotoEditorActivity.this.cutoutLayer != null) {
                CutoutElement element = PhotoEditorActivity.this.cutoutLayer.getSelected();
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
            if (PhotoEditorActivity.this.cutoutLayer != null) {
                editorView.updateLayerType(true);
                CutoutElement element = PhotoEditorActivity.this.cutoutLayer.getSelected();
                if (element != null) {
                    // The path still being drawn is committed first, so canUndo and the history
                    // include it.
                    element.applyPendingShape();
                    boolean canUndo = element.hasOperations();
                    ImageFilterCutout.CutoutParams params = new ImageFilterCutout.CutoutParams();
                    params.setCanUndo(canUndo);
                    // The result is rendered only when there is something to undo; otherwise the
                    // params go back unchanged apart from the canUndo flag.
                    if (canUndo) {
                        PhotoEditorActivity.this.gestureLayout.resetGesture();
                        PhotoEditorActivity.this.gestureLayout.setCanOperate(false);
                        // Marks a cutout result as waiting on the render started below.
                        isCutoutPending = true;
                        if (PhotoEditorActivity.this.singleImageView != null) {
                            // The adjust layer keeps the cutout history as presets so it can be
                            // replayed later.
                            PhotoEditorActivity.this.singleImageView.setPresets(element.getOperations());
                        }

                        element.setShowBackground(false);
                        element.setShowResult(true);
                        element.setTouchEnabled(false);
                        // Mode 1 is used for the final apply, while onCutoutModeChanged uses mode
                        // 0 for its preview render.
                        params.setMode(1);
                        params.setHistory(element.getOperations());
                        params.setCutoutBitmap(element.createCutoutBitmap());
                        params.setPreviewBitmap(element.createMaskBitmap());
                        // A single cutout filter item is built, so items.get(0) is the only entry.
                        // Cropping is disabled on it because the element already carries the crop
                        // bounds.
                        List<FilterTask> items = PhotoEditorActivity.this.getImageList().buildImageList(Collections.singletonList(new Pair<>(ImageFilterCutout.class, params)), false);
                        items.get(0).setCropEnabled(false);
                        PhotoEditorActivity.this.addGesture(items.get(0));
                        if (PhotoEditorActivity.this.layerStack != null) {
                            // The layer state is set to 4 only when a stack exists, the same state
                            // a new background layer gets.
                            PhotoEditorActivity.this.cutoutLayer.setLayerState(4);
                        }
                    }
                    return params;
                }
            }
            return null;
        }

        @Override
        public int onUndo() {
            if (PhotoEditorActivity.this.cutoutLayer != null) {
                CutoutElement element = PhotoEditorActivity.this.cutoutLayer.getSelected();
                if (element != null) {
                    return element.undo();
                }
            }

            // Zero is returned when there is no element to undo or redo on.
            return 0;
        }

        @Override
        public int onRedo() {
            if (PhotoEditorActivity.this.cutoutLayer != null) {
                CutoutElement element = PhotoEditorActivity.this.cutoutLayer.getSelected();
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
            if (PhotoEditorActivity.this.cutoutLayer != null && params != null) {
                CutoutElement element = PhotoEditorActivity.this.cutoutLayer.getSelected();
                if (element != null) {
                    element.setShowResult(bitmapMode);
                    element.setShowBackground(true);
                    element.setState(8);
                    // Entering bitmap mode unlocks gestures and renders a preview with mode 0,
                    // storing the params on the element. Leaving it cancels gestures and locks
                    // them for drawing.
                    if (bitmapMode) {
                        PhotoEditorActivity.this.gestureLayout.setCanOperate(true);
                        params.setMode(0);
                        params.setCutoutBitmap(element.createCutoutBitmap());
                        params.setPreviewBitmap(element.createMaskBitmap());
                        List<FilterTask> items = PhotoEditorActivity.this.getImageList().buildImageList(Collections.singletonList(new Pair<>(ImageFilterCutout.class, params)), false);
                        items.get(0).setCropEnabled(false);
                        PhotoEditorActivity.this.addGesture(items.get(0));
                    } else {
                        PhotoEditorActivity.this.gestureLayout.resetGesture();
                        PhotoEditorActivity.this.gestureLayout.setCanOperate(false);
                    }
                }
            }

        }

        @Override
        public void onShapeSelected(Path path, int index, String pathString) {
            if (PhotoEditorActivity.this.cutoutLayer != null) {
                CutoutElement element = PhotoEditorActivity.this.cutoutLayer.getSelected();
                if (element != null) {
                    element.setShapePathString(pathString);
                    element.setShapePath(path);
                }
            }

        }

        @Override
        public void onOpenStore() {
            ShopCallbackHolder holder = ShopCallbackUtil.createHolder();
            if (holder != null) {
                ShopCallbackListener listener = holder.getListener();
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
            if (PhotoEditorActivity.this.backgroundLayer != null) {
                // The background's transparency is recorded so onClose knows whether to restore
                // it.
                PhotoEditorActivity.this.transparentBackground = PhotoEditorActivity.this.backgroundLayer.isTransparent();
            }

            if (PhotoEditorActivity.this.saveInPlace) {
                PhotoEditorActivity.this.startSave(false);
            }

        }

        @Override
        public void onBackgroundChanged(boolean changed) {
            if (PhotoEditorActivity.this.backgroundLayer != null) {
                PhotoEditorActivity.this.backgroundLayer.setTransparent(true);
            }

        }

        @Override
        public void onBackgroundIndexChanged(int currentIndex, int prevIndex) {
            if (backgroundLayer != null) {
                backgroundLayer.setIndex(currentIndex);
                backgroundLayer.setPrevIndex(prevIndex);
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
            if (PhotoEditorActivity.this.backgroundLayer != null) {
                // An existing background layer is reused and restored. Otherwise one is created
                // and added to the stack.
                task = PhotoEditorActivity.this.backgroundLayer.restoreState();
                PhotoEditorActivity.this.backgroundLayer.setTransparent(true);
            } else {
                // A new layer needs layerStack to be non-null, because addLayer is called on
                // it without a check.
                PhotoEditorActivity.this.backgroundLayer = new BackgroundLayer(PhotoEditorActivity.this, PhotoEditorActivity.this.cropper);
                task = PhotoEditorActivity.this.backgroundLayer.restoreState();
                PhotoEditorActivity.this.backgroundLayer.setLayerState(4);
                // Visibility is refreshed only when the stack actually accepted the new layer.
                if (PhotoEditorActivity.this.layerStack.addLayer(PhotoEditorActivity.this.backgroundLayer)) {
                    PhotoEditorActivity.this.layerStack.updateVisibility(0);
                }
            }

            // A null task from restoreState means there is nothing to render.
            if (task != null) {
                PhotoEditorActivity.this.addGesture(task);
            }
        }
    };

    private TouchListener collageTouchListener = new TouchListener() {
        @Override
        public void onTouchEvent(MotionEvent event) {
            float rawX = event.getRawX();
            float rawY = event.getRawY();
            isCropping = true;
            // A preview is built only once per gesture: shapeView must still be null and
            // hasChanged false, so a repeated touch while a preview exists does nothing.
            if (imageCropView != null && shapeView == null && !hasChanged) {
                // Bounds of the selected item
                RectF rect = imageCropView.getBounds();
                // The editor view's top offset is needed for touchOffsetY, so without it no preview
                // is created, although isCropping has already been set.
                if (editorView == null) {
                    return;
                }

                // The distance from the touch point down to the bottom edge of the selected item's
                // bounds, in the item's local coordinates.
                float toBottom = (rect.bottom - event.getY());
                // When the touch is in the upper half of the item, it exceeds half the height, so
                // half the height is removed; e.g. a 400px-tall item touched at y=100 from the top
                // gives toBottom=300 and touchOffsetY = top + status bar + 100.
                if (toBottom > rect.height() / 2) {
                    touchOffsetY = editorView.getTop() + statusBarHeight + toBottom - rect.height() / 2;
                } else {
                    touchOffsetY = editorView.getTop() + statusBarHeight + toBottom;
                }
                // Subtracting the local coordinate from the raw one yields the view's screen
                // origin; adding the rect's top-left and half its size places the preview at the
                // item's on-screen center.
                float y = (rawY - event.getY()) + rect.top + rect.height() / 2;
                float x = (rawX - event.getX()) + rect.left + rect.width() / 2;
                shapeView = new ShapeView(PhotoEditorActivity.this, rect, x, y, statusBarHeight, 1.0f);
                shapeView.setBitmap(imageCropView.getResult().getBitmap());
                shapeView.animateEnter();
                shapeView.show();
            }
        }

        @Override
        public void onImageLoaded(Uri uri) {
            EditStack imageSource = createImageSource(uri);
            // The new stack is replayed forward undoSteps times so it returns to the current
            // position; with undoSteps 0 no redo runs.
            for (int i = 0; i < undoSteps; i++) {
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
            imageCropView = cropImageView;
            imageCropView.setStrokeColor(getResources().getColor(R.color.editor_selected_border));
            currentAngle = cropImageView.getRotation();
            // While busy or while isFlagH is set, selection only tears down the effect panel and
            // clears the selection; no new panel is opened.
            if (isBusy || isFlagH) {
                if (!isSelected && effectFragment != null) {
                    attachFragment(effectFragment);
                    if (collageLayer != null) {
                        collageLayer.clearSelection();
                    }
                    effectFragment = null;
                }
                if (isFlagH && isSelected && collageLayer != null) {
                    collageLayer.clearSelection();
                }

            } else {
                if (isSelected) {
                    if (categoryMainFragment != null) {
                        categoryMainFragment.clearSelection();
                    }
                    clearActiveFragment(true);
                    // The effect panel is reused when it already exists and only becomes the
                    // current fragment again, so repeated selections never stack panels.
                    if (effectFragment == null) {
                        effectFragment = new EffectFragment();
                        animateFragmentIn(effectFragment);
                    } else {
                        currentFragment = effectFragment;
                    }
                    if (collageLayer != null && collageLayer.isSwapping()) {
                        if (processingService != null) {
                            if (collageLayer.swapSelected(processingService.getEditManager())) {
                                // The loading indicator is hidden right afterwards, so it shows at
                                // most briefly while swapSelected runs on this thread.
                                compareView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    compareView.setVisibility(View.GONE);
                } else {
                    if (effectFragment != null) {
                        attachFragment(effectFragment);
                        if (collageLayer != null) {
                            collageLayer.clearSelection();
                        }
                        effectFragment = null;
                    }
                }

            }
        }
    };

    private ViewTouchCallback posterTouchListener = new ViewTouchCallback() {
        @Override
        public void onTouchDown(MotionEvent event) {
            float rawX = event.getRawX();
            float rawY = event.getRawY();
            isCropping = true;
            // Same single-preview guard as the collage listener, keyed on the selected crop layer.
            if (cropImageLayer != null && shapeView == null && !hasChanged) {
                // Bounds of the selected item
                RectF rect = cropImageLayer.getBounds();
                if (editorView == null) {
                    return;
                }
                // Same vertical placement rule as in the collage listener: in the upper half of the
                // item, half the item's height is subtracted.
                float toBottom = (rect.bottom - event.getY());
                if (toBottom > rect.height() / 2) {
                    touchOffsetY = editorView.getTop() + statusBarHeight + toBottom - rect.height() / 2;
                } else {
                    touchOffsetY = editorView.getTop() + statusBarHeight + toBottom;
                }
                float y = (rawY - event.getY()) + rect.top + rect.height() / 2;
                float x = (rawX - event.getX()) + rect.left + rect.width() / 2;
                shapeView = new ShapeView(PhotoEditorActivity.this, rect, x, y, statusBarHeight, 1.0f);
                shapeView.setBitmap(cropImageLayer.getCurrentImage().getBitmap());
                shapeView.animateEnter();
                shapeView.show();
            }
        }

        @Override
        public void onTouchUp() {
            // Lifting the touch closes the tool list and clears the layer selection;
            // toolListFragment2 is set to null so the next selection builds a fresh fragment.
            if (toolListFragment2 != null) {
                attachFragment(toolListFragment2);
                if (posterLayer2 != null) {
                    posterLayer2.clearSelection();
                }
                toolListFragment2 = null;
            }
        }

        @Override
        public void onTouchSelect(CropImageLayer imgLayer, boolean isSelected) {
            // A poster panel left open is removed first and the toolbar hidden, so it cannot stay
            // on top of the tool list.
            if (posterFragment != null) {
                setToolbarVisible(false);
                removeFragment(posterFragment);
                posterFragment = null;
            }
            cropImageLayer = imgLayer;
            cropImageLayer.setStrokeColor(getResources().getColor(R.color.editor_selected_border));
            currentAngle = imgLayer.getDegree();
            if (!isBusy) {
                if (categoryMainFragment != null) {
                    categoryMainFragment.clearSelection();
                }
                if (isSelected) {
                    // Filter panels are removed before the tool list is shown, so only one bottom
                    // panel is current.
                    if (currentFragment instanceof FilterFragment2 ||
                            currentFragment instanceof FilterAdjustFragment) {
                        removeFragment(currentFragment);
                        currentFragment = null;
                    }
                    if (toolListFragment2 == null) {
                        toolListFragment2 = new ToolListFragment2();
                        // layoutSize is passed only when image URIs exist; otherwise the fragment
                        // gets no arguments.
                        if (imageUris != null) {
                            Bundle data = new Bundle();
                            data.putInt("layoutSize", imageUris.size());
                            toolListFragment2.setArguments(data);
                        }
                        // Opening the tool list resets the pending crop flag.
                        isAwaitingCrop = false;
                        animateFragmentIn(toolListFragment2);
                    } else {
                        currentFragment = toolListFragment2;
                    }
                    if (posterLayer2 != null) {
                        if (posterLayer2.isDragging()) {
                            if (posterLayer2.swapSelected(PhotoEditorActivity.this)) {
                                compareView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    compareView.setVisibility(View.GONE);
                } else {
                    if (toolListFragment2 != null) {
                        attachFragment(toolListFragment2);
                        if (posterLayer2 != null) {
                            posterLayer2.clearSelection();
                        }
                        toolListFragment2 = null;
                    }
                }
            } else {
                if (!isSelected) {
                    if (toolListFragment2 != null) {
                        attachFragment(toolListFragment2);
                        if (posterLayer2 != null) {
                            posterLayer2.clearSelection();
                        }
                        toolListFragment2 = null;
                    }
                }

                // In busy mode a new selection is cleared at once, so the layer does not stay
                // selected.
                if (isSelected && posterLayer2 != null) {
                    posterLayer2.clearSelection();
                }
            }
        }
    };

    private DrawTouchListener splicingTouchListener = new DrawTouchListener() {

        @Override
        public void onDrawTouch(MotionEvent event) {
            float rawX = event.getRawX();
            float rawY = event.getRawY();
            isCropping = true;
            // Page scrolling is turned off for the whole drag and turned back on in the preview's
            // onShapeDismissed, in onDrawEnd, or when the selection changes.
            scrollView.setCanScroll(false);
            if (imageLayer != null && shapeView == null && !hasChanged) {
                // Bounds of the selected item
                RectF rect = imageLayer.getBounds();
                if (editorView == null) {
                    return;
                }
                if (imageLayer != null) {
                    // Without a template the preview uses half of the item's bounds
                    if (!imageLayer.isUseTemplates()) {
                        RectF halfRect = new RectF();
                        Matrix matrix = new Matrix();
                        // Scaling by 0.5 around the center keeps the center fixed; e.g. a 200x100
                        // rect centered at (100,50) maps to 100x50 spanning (50,25) to (150,75).
                        matrix.setScale(.5f, .5f, rect.centerX(), rect.centerY());
                        matrix.mapRect(halfRect, rect);
                        rect = halfRect;
                    }
                }
                // Unlike the other listeners, this preview is anchored at the raw touch point
                // instead of at the item's center.
                shapeView = new ShapeView(PhotoEditorActivity.this, rect, rawX, rawY, statusBarHeight, 1.0f);
                shapeView.setBitmap(imageLayer.getCurrentImage().getBitmap());
                shapeView.setShapeViewListener(new ShapeView.OnShapeDismissListener() {
                    @Override
                    public void onShapeDismissed() {
                        scrollView.setCanScroll(true);
                        // The preview is detached only when it is still shown, so a second dismiss
                        // does nothing; shapeView itself is not set to null here.
                        if (shapeView != null && shapeView.isShown()) {
                            shapeView.dismiss();
                        }
                    }
                });
                shapeView.animateEnter();
                shapeView.show();
            }
        }

        @Override
        public void onDrawEnd() {
            if (effectListFragment != null) {
                scrollView.setCanScroll(true);
                attachFragment(effectListFragment);
                if (splicingLayer != null) {
                    splicingLayer.clearSelectionState();
                }
                effectListFragment = null;
            }
        }

        @Override
        public void onSelectItem(com.fenvaro.lib.photos.editor.layer.crop.ImageLayer element, boolean isSelected) {
            // Choosing an image layer drops any collage item selection.
            selectedItem = null;
            if (splicingFragment != null) {
                setToolbarVisible(false);
                removeFragment(splicingFragment);
                splicingFragment = null;
            }
            imageLayer = element;
            imageLayer.setBorderColor(getResources().getColor(R.color.editor_selected_border));
            currentAngle = element.getDegree();
            if (isBusy) {
                // In busy mode scrolling is always restored, because no panel that would lock it
                // is opened.
                scrollView.setCanScroll(true);
                if (!isSelected) {
                    if (effectListFragment != null) {
                        attachFragment(effectListFragment);
                        if (splicingLayer != null) {
                            splicingLayer.clearSelectionState();
                        }
                        effectListFragment = null;
                    }
                }

                if (isSelected) {
                    if (splicingLayer != null) {
                        splicingLayer.clearSelectionState();
                    }
                }
            } else {
                if (categoryMainFragment != null) {
                    categoryMainFragment.clearSelection();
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
                    if (effectListFragment == null) {
                        effectListFragment = new EffectListFragment();
                        if (imageUris != null) {
                            Bundle data = new Bundle();
                            data.putInt("layoutSize", imageUris.size());
                            // The template flag is read from currentSplicingLayout, not from the
                            // selected element, so currentSplicingLayout must be set whenever
                            // imageUris is non-null.
                            data.putBoolean("isUseTemplates", currentSplicingLayout.isUseTemplates());
                            effectListFragment.setArguments(data);
                        }
                        isAwaitingCrop = false;
                        // A template layout keeps scrolling disabled while its panel is open; it
                        // is enabled again when the panel is hidden.
                        if (element.isUseTemplates()) {
                            scrollView.setCanScroll(false);
                        }

                        animateFragmentIn(effectListFragment);
                    } else {
                        currentFragment = effectListFragment;
                    }
                    if (splicingLayer != null) {
                        if (splicingLayer.isSwapReady()) {
                            if (splicingLayer.swapSelected(PhotoEditorActivity.this)) {
                                compareView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    compareView.setVisibility(View.GONE);
                } else {
                    if (effectListFragment != null) {
                        // Scrolling is restored before the panel is hidden, matching onDrawEnd.
                        scrollView.setCanScroll(true);
                        attachFragment(effectListFragment);
                        if (splicingLayer != null) {
                            splicingLayer.clearSelectionState();
                        }
                        effectListFragment = null;
                    }

                }
            }
        }

        @Override
        public void onDragItems(float width, final float height, List<com.fenvaro.lib.photos.editor.layer.crop.ImageLayer> items) {
            if (editorView != null)
                editorView.setAspectRatio(width * 1.0f / height);
            if (backgroundLayer3 != null && splicingLayer != null)
                backgroundLayer3.setPaddingTop(splicingLayer.getTailOffset());
            if (splicingCoverLayer != null) {
                splicingCoverLayer.setElements(items);
            }
        }
    };
    /**
     * This listener reacts to picks on the splicing cover layer. Both handlers open the
     * single-line bottom text editor sized to the picked item's length limit.
     */
    private SplicingCoverLayer.Listener textInputListener = new SplicingCoverLayer.Listener() {
        @Override
        public void onDeselected() {

        }

        @Override
        public void onTextSelected(SplicingTextOverlay overlay) {
            // Only one bottom panel can be active at a time. When a text overlay is picked, the
            // splicing panel is detached, its reference is cleared, and the category bar loses its
            // highlight.
            if (splicingFragment != null) {//splicingFragment 隐藏
                detachFragment(splicingFragment);
                splicingFragment = null;
                categoryMainFragment.clearSelection();
            }
            splicingTextOverlay = overlay;
            int textLong = overlay.getTextLong();
            String content = overlay.getContent();
            // The counter starts at "0/limit". For example, with a getTextLong of 20 it shows
            // "0/20", and the length filter below caps input at the same 20 characters.
            titleText.setText("0/" + textLong);
            textInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(textLong)});
            captionPanel.setAlpha(1.0f);
            captionPanel.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.GONE);
            // Concatenating with "" turns a null content into the text "null" rather than passing
            // null to setText. The hint shows the original content when the field is emptied.
            textInput.setText("" + content);
            textInput.setHint(content);
            textInput.setMaxLines(1);
            textInput.setSingleLine(true);
            // The selection index must not exceed the text length. The length filter keeps the
            // field at most textLong characters, so the caret goes to the end of the content or to
            // textLong if the content is longer. Any exception from setSelection is swallowed so
            // that opening the editor never fails on a bad index.
            try {
                if (content.length() <= textLong) {
                    textInput.setSelection(content.length());
                } else {
                    textInput.setSelection(textLong);
                }
            } catch (Exception e) {

            }
            // Content type 2 switches the keyboard to the date-time class. Type 3 uses the
            // number-password variation constant. Every other value falls back to plain text.
            int contentType = overlay.getContentType();
            if (contentType == 2) {
                textInput.setInputType(InputType.TYPE_CLASS_DATETIME);
            } else if (contentType == 3) {
                textInput.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            } else {
                textInput.setInputType(InputType.TYPE_CLASS_TEXT);
            }
            // Focus is requested before showSoftInput because the input method manager only shows
            // a keyboard for a focused view.
            textInput.setFocusable(true);
            textInput.setFocusableInTouchMode(true);
            textInput.requestFocus();
            inputMethodManager.showSoftInput(textInput, 0);

            // If a pending effect list is held, it is attached now and the reference is dropped,
            // so it attaches at most once per selection. Any brush selection is also cleared so
            // that two overlays are not shown as active at once.
            if (effectListFragment != null) {
                attachFragment(effectListFragment);
                if (null != splicingLayer) {
                    splicingLayer.clearSelectionState();
                }
                effectListFragment = null;
            }
        }

        @Override
        public void onImageSelected(ImageTextItem imageText) {
            if (splicingFragment != null) {
                detachFragment(splicingFragment);
                splicingFragment = null;
                categoryMainFragment.clearSelection();
            }
            int textLong = imageText.getImageTextLong();
            // Image text content is trimmed before use, so surrounding spaces do not count toward
            // the length limit. Unlike text overlays, this path does not change the input type, so
            // the previous type stays in effect.
            String content = imageText.getImageContent().trim();
            titleText.setText("0/" + textLong);
            textInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(textLong)});
            captionPanel.setAlpha(1.0f);
            captionPanel.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.GONE);
            textInput.setText("" + content);
            textInput.setHint(content);
            textInput.setMaxLines(1);
            textInput.setSingleLine(true);
            // The same caret rule applies as for text overlays: the caret goes to the end of the
            // trimmed content, capped at textLong.
            try {
                if (content.length() <= textLong) {
                    textInput.setSelection(content.length());
                } else {
                    textInput.setSelection(textLong);
                }
            } catch (Exception e) {

            }
            textInput.setFocusable(true);
            textInput.setFocusableInTouchMode(true);
            textInput.requestFocus();
            inputMethodManager.showSoftInput(textInput, 0);

            if (effectListFragment != null) {
                attachFragment(effectListFragment);
                if (null != splicingLayer) {
                    splicingLayer.clearSelectionState();
                }
                effectListFragment = null;
            }
        }
    };
    /**
     * These callbacks forward text styling from the panels to the text currently selected in the
     * layer stack.
     */
    private TextStyleCallback textStyleCallback = new TextStyleCallback() {
        @Override
        public void setFontSize(int fontSize) {
            // Every style setter below follows one rule. It acts only when the selected layer is a
            // TextLayer and that layer has a selected text; otherwise the call is ignored.
            if (layerStack.getSelectedLayer() instanceof TextLayer) {
                SizePicker sizePicker = ((TextLayer) layerStack.getSelectedLayer()).getSelectedText();
                if (null != sizePicker) {
                    sizePicker.setFontSize(fontSize);
                }
            }
        }

        @Override
        public void setTextColor(int color) {
            if (layerStack.getSelectedLayer() instanceof TextLayer) {
                SizePicker sizePicker = ((TextLayer) layerStack.getSelectedLayer()).getSelectedText();
                if (null != sizePicker) {
                    sizePicker.setTextColor(color);
                }
            }
        }

        @Override
        public void setText(String text) {
            if (layerStack.getSelectedLayer() instanceof TextLayer) {
                SizePicker sizePicker = ((TextLayer) layerStack.getSelectedLayer()).getSelectedText();
                if (null != sizePicker) {
                    sizePicker.setText(text);
                }
            }
        }

        @Override
        public void clearText() {

            // Closing text editing ends any crop wait and drops the active item. In Splicing mode
            // it also turns scrolling back on if it had been disabled while editing. resetStyle
            // runs the same steps.
            isAwaitingCrop = false;
            overlayElement = null;
            if (editMode == EditorCallback.LayoutType.Splicing) {
                if (!scrollView.isScrollEnabled()) {
                    scrollView.setCanScroll(true);
                }
            }
            if (layerStack.getSelectedLayer() instanceof TextLayer) {
                SizePicker sizePicker = ((TextLayer) layerStack.getSelectedLayer()).getSelectedText();
                if (null != sizePicker) {
                    sizePicker.setState(16);
                }
            }
        }

        @Override
        public void setShadow(int distance, int angle, int radius) {
            if (layerStack.getSelectedLayer() instanceof TextLayer) {
                SizePicker sizePicker = ((TextLayer) layerStack.getSelectedLayer()).getSelectedText();
                if (null != sizePicker) {
                    // SizePicker.setShadow takes its arguments in the order radius, distance,
                    // angle, which differs from this callback's order. Keep this mapping if either
                    // signature changes.
                    sizePicker.setShadow(radius, distance, angle);
                }
            }
        }

        @Override
        public void setLetterSpacing(int progress) {
            if (layerStack.getSelectedLayer() instanceof TextLayer) {
                SizePicker sizePicker = ((TextLayer) layerStack.getSelectedLayer()).getSelectedText();
                if (null != sizePicker) {
                    sizePicker.setLetterSpacing(progress);
                }
            }
        }

        @Override
        public void setLineSpacing(int progress) {
            if (layerStack.getSelectedLayer() instanceof TextLayer) {
                SizePicker sizePicker = ((TextLayer) layerStack.getSelectedLayer()).getSelectedText();
                if (null != sizePicker) {
                    sizePicker.setLineSpacing(progress);
                }
            }
        }

        @Override
        public void setTextAlpha(int alpha) {
            if (layerStack.getSelectedLayer() instanceof TextLayer) {
                SizePicker sizePicker = ((TextLayer) layerStack.getSelectedLayer()).getSelectedText();
                if (null != sizePicker) {
                    sizePicker.setTextAlpha(alpha);
                }
            }
        }

        @Override
        public void setTextStyle(TextStyle textStyle) {
            // The selected layer is read once here, so the cast and the check refer to the same
            // layer.
            ImageLayer selectedLayer = layerStack.getSelectedLayer();
            if (selectedLayer instanceof TextLayer) {
                SizePicker sizePicker = ((TextLayer) selectedLayer).getSelectedText();
                if (null != sizePicker) {
                    // The caption is restyled in place, so it keeps its place, size and
                    // selection and stays the only caption for its text.
                    sizePicker.setTextStyle(textStyle);
                }
            }
        }

        @Override
        public void setBold(boolean isBold) {
            // The flag is stored even when no text layer is selected. The keyboard is shown in
            // every case.
            isExitPending = isBold;
            if (layerStack.getSelectedLayer() instanceof TextLayer) {
                SizePicker sizePicker = ((TextLayer) layerStack.getSelectedLayer()).getSelectedText();
                if (null != sizePicker) {
                    // The field is loaded with the selected text so that typing continues from it.
                    // The caret goes to the end, and an out-of-range index is only logged.
                    String string = sizePicker.getText().toString();
                    textInput.setText(string);
                    try {
                        textInput.setSelection(string.length());
                    } catch (IndexOutOfBoundsException e) {
                        Log.e("PhotoEditorActivity", "onKeyBordClick e=" + e.getMessage());

                    }
                }
            }
            textInput.setFocusable(true);
            textInput.setFocusableInTouchMode(true);
            textInput.requestFocus();
            inputMethodManager.showSoftInput(textInput, 0);
        }


        @Override
        public void setRotation(float progress) {
            if (layerStack.getSelectedLayer() instanceof TextLayer) {
                SizePicker sizePicker = ((TextLayer) layerStack.getSelectedLayer()).getSelectedText();
                if (null != sizePicker) {
                    sizePicker.setRotation(progress);
                }
            }
        }

        @Override
        public void setStrokeWidth(int width) {
            if (layerStack.getSelectedLayer() instanceof TextLayer) {
                SizePicker sizePicker = ((TextLayer) layerStack.getSelectedLayer()).getSelectedText();
                if (null != sizePicker) {
                    sizePicker.setStrokeWidth(width);
                }
            }
        }

        @Override
        public void setStrokeColor(int color) {
            if (layerStack.getSelectedLayer() instanceof TextLayer) {
                SizePicker sizePicker = ((TextLayer) layerStack.getSelectedLayer()).getSelectedText();
                if (null != sizePicker) {
                    sizePicker.setStrokeColor(color);
                }
            }
        }

        @Override
        public void setOutlineWidth(float width) {
            if (layerStack.getSelectedLayer() instanceof TextLayer) {
                SizePicker sizePicker = ((TextLayer) layerStack.getSelectedLayer()).getSelectedText();
                if (null != sizePicker) {
                    sizePicker.setOutlineWidth(width);
                }
            }
        }

        @Override
        public void setAlignment(Layout.Alignment alignment) {
            if (layerStack.getSelectedLayer() instanceof TextLayer) {
                SizePicker sizePicker = ((TextLayer) layerStack.getSelectedLayer()).getSelectedText();
                if (null != sizePicker) {
                    sizePicker.setAlignment(alignment);
                }
            }
        }

        @Override
        public void setBackground(int color) {
            if (layerStack.getSelectedLayer() instanceof TextLayer) {
                SizePicker sizePicker = ((TextLayer) layerStack.getSelectedLayer()).getSelectedText();
                if (null != sizePicker) {
                    sizePicker.setBackground(color);
                }
            }
        }

        @Override
        public void setMaxLines(int maxLines) {
            if (layerStack.getSelectedLayer() instanceof TextLayer) {
                SizePicker sizePicker = ((TextLayer) layerStack.getSelectedLayer()).getSelectedText();
                if (null != sizePicker) {
                    sizePicker.setMaxLines(maxLines);
                }
            }
        }

        @Override
        public void resetStyle() {
            isAwaitingCrop = false;
            overlayElement = null;
            if (editMode == EditorCallback.LayoutType.Splicing) {
                if (!scrollView.isScrollEnabled()) {
                    scrollView.setCanScroll(true);
                }
            }
            if (layerStack.getSelectedLayer() instanceof TextLayer) {
                SizePicker sizePicker = ((TextLayer) layerStack.getSelectedLayer()).getSelectedText();
                if (null != sizePicker) {
                    sizePicker.setState(16);
                }
            }
        }

        @Override
        public void setSkew(int skew) {
            if (layerStack.getSelectedLayer() instanceof TextLayer) {
                SizePicker sizePicker = ((TextLayer) layerStack.getSelectedLayer()).getSelectedText();
                if (null != sizePicker) {
                    sizePicker.setSkew(skew);
                }
            }
        }

        @Override
        public void setUnderline(int underline) {
            if (layerStack.getSelectedLayer() instanceof TextLayer) {
                SizePicker sizePicker = ((TextLayer) layerStack.getSelectedLayer()).getSelectedText();
                if (null != sizePicker) {
                    sizePicker.setUnderline(underline);
                }
            }
        }

        @Override
        public void setShadowColor(int color) {
            if (layerStack.getSelectedLayer() instanceof TextLayer) {
                SizePicker sizePicker = ((TextLayer) layerStack.getSelectedLayer()).getSelectedText();
                if (null != sizePicker) {
                    sizePicker.setShadowColor(color);
                }
            }
        }

        @Override
        public void setHighlight(int type) {
            if (layerStack.getSelectedLayer() instanceof TextLayer) {
                SizePicker sizePicker = ((TextLayer) layerStack.getSelectedLayer()).getSelectedText();
                if (null != sizePicker) {
                    sizePicker.setHighlight(type);
                }
            }
        }
    };


    /**
     * Overlay callbacks act only when the selected layer is a BrushNewLayer; for any other
     * selection most methods do nothing, and getColor and getState return -1.
     */
    private OverlayCallback stateCallback = new OverlayCallback() {
        @Override
        public void show() {

            // show and hide run the same reset on the brush layer and every child sticker. hide
            // also recenters the scroll view in splicing mode.
            if (layerStack.getSelectedLayer() instanceof BrushNewLayer) {
                BrushNewLayer brushLayer = (BrushNewLayer) layerStack.getSelectedLayer();
                brushLayer.setLayerState(8);
                brushLayer.setActive(false);
                brushLayer.setSelected(null);
                brushLayer.onVisibilityChanged(true);
                // When a transform overlay exists, selection moves to layer index 1 after the
                // brush layer is deactivated.
                if (collageLayer != null) {
                    layerStack.selectLayer(1);
                }

                for (BrushElement sticker : brushLayer.getChildren()) {
                    sticker.setState(8);
                    sticker.refresh();
                    sticker.setShowBorder(false);
                    sticker.setEditable(false);
                    sticker.setEditing(false);
                }
            }

            // The change indicator is shown only when the stack holds more than two layers. It is
            // never hidden here.
            if (layerStack.getLayers().size() > 2) {
                compareView.setVisibility(View.VISIBLE);
            }


        }

        @Override
        public void hide() {

            if (layerStack.getSelectedLayer() instanceof BrushNewLayer) {
                BrushNewLayer brushLayer = (BrushNewLayer) layerStack.getSelectedLayer();
                brushLayer.setLayerState(8);
                brushLayer.setActive(false);
                brushLayer.setSelected(null);
                brushLayer.onVisibilityChanged(true);
                if (collageLayer != null) {
                    layerStack.selectLayer(1);
                }

                for (BrushElement sticker : brushLayer.getChildren()) {
                    sticker.setState(8);
                    sticker.refresh();
                    sticker.setShowBorder(false);
                    sticker.setEditing(false);
                    sticker.setEditable(false);
                }
            }
            if (layerStack.getLayers().size() > 2) {
                compareView.setVisibility(View.VISIBLE);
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
            ImageLayer currentLayer = layerStack.getSelectedLayer();
            if (currentLayer instanceof BrushNewLayer) {
                BrushElement currentSticker = ((BrushNewLayer) currentLayer).getSelected();
                if (currentSticker != null) {
                    currentSticker.setState(16);
                    if (visible) {
                        currentSticker.setShowHandles(true);
                    } else {
                        currentSticker.setShowHandles(false);
                    }
                }
            }
        }

        @Override
        public void setDrawables(int left, int top, int width, int height,
                                 Drawable[] drawables) {
            ImageLayer currentLayer = layerStack.getSelectedLayer();
            if (currentLayer instanceof BrushNewLayer) {
                BrushNewLayer brushLayer = (BrushNewLayer) currentLayer;
                BrushElement currentSticker =
                        brushLayer.getSelected();
                if (currentSticker != null) {
                    currentSticker.setState(16);
                    currentSticker.setShapeType(width);
                    currentSticker.setBrushWidth(height);
                    currentSticker.setDrawables(drawables);
                    currentSticker.setDirty(false);
                    currentSticker.setPaintStyle(top);
                } else {
                    // With no sticker selected, a new element is created at nextIndex and
                    // registered through restoreState. Unlike in setTint and addOverlayText, the
                    // result is used without a null check.
                    BrushElement newSticker = brushLayer.createElement(width, brushLayer,
                            nextIndex);
                    newSticker.setShapeType(width);
                    newSticker.setBrushWidth(height);
                    newSticker.setDrawables(drawables);
                    newSticker.setDirty(false);
                    newSticker.setPaintStyle(top);
                    brushLayer.restoreState(newSticker);
                }
                // After every add or update, highlight is cleared on all children, including the
                // one just edited.
                for (BrushElement sticker : brushLayer.getChildren()) {
                    sticker.setShowBorder(false);
                }
            }
        }

        @Override
        public void reset() {
            ImageLayer currentLayer = layerStack.getSelectedLayer();
            if (currentLayer instanceof BrushNewLayer) {
                BrushElement currentSticker = ((BrushNewLayer) currentLayer).getSelected();
                if (currentSticker != null) {
                    currentSticker.setState(16);
                    currentSticker.setDirty(true);
                }
            }
        }

        @Override
        public int getColor() {
            ImageLayer currentLayer = layerStack.getSelectedLayer();
            if (currentLayer instanceof BrushNewLayer) {
                BrushElement currentSticker = ((BrushNewLayer) currentLayer).getSelected();
                if (currentSticker != null) {
                    currentSticker.setState(16);
                    return currentSticker.undo();
                }
            }
            // -1 means no brush layer is selected or it has no selected sticker.
            return -1;
        }

        @Override
        public void setOrigin(int width, int height) {
            if (layerStack.getSelectedLayer() instanceof BrushNewLayer) {
                for (BrushElement sticker : ((BrushNewLayer) layerStack.getSelectedLayer()).getChildren()) {
                    sticker.setShowBorder(true);
                    sticker.setDirty(false);
                    sticker.setShapeType(width);
                    sticker.setBrushWidth(height);
                    sticker.setState(32);
                }

            }
        }

        @Override
        public void setTint(int top, int width, int height) {
            ImageLayer currentLayer = layerStack.getSelectedLayer();
            if (currentLayer instanceof BrushNewLayer) {
                BrushNewLayer brushLayer = (BrushNewLayer) currentLayer;
                BrushElement currentSticker =
                        brushLayer.getSelected();

                if (currentSticker != null) {
                    currentSticker.setState(16);
                }
                // The selected sticker's state is set before highlights are cleared, and its size
                // and position after, so the selected sticker also ends up unhighlighted.
                for (BrushElement sticker : brushLayer.getChildren()) {
                    sticker.setShowBorder(false);
                }

                if (currentSticker != null) {
                    currentSticker.setShapeType(width);
                    currentSticker.setPaintStyle(top);
                    currentSticker.setDirty(false);
                    currentSticker.setEditing(true);
                    currentSticker.setBrushWidth(height);
                } else {
                    BrushElement newSticker = brushLayer.createElement(width, brushLayer,
                            nextIndex);
                    // createElement may return null here; in that case nothing is added.
                    if (newSticker != null) {
                        newSticker.setShapeType(width);
                        newSticker.setPaintStyle(top);
                        newSticker.setDirty(false);
                        newSticker.setEditing(true);
                        newSticker.setBrushWidth(height);
                        brushLayer.restoreState(newSticker);
                    }
                }
            }
            // Message 4 goes out after 100 ms, and only while subToolView is visible and a handler
            // exists.
            if (subToolView.getVisibility() == View.VISIBLE && handler != null) {
                handler.sendEmptyMessageDelayed(4, 100);
            }
        }

        @Override
        public int getState() {

            ImageLayer currentLayer = layerStack.getSelectedLayer();
            if (currentLayer instanceof BrushNewLayer) {

                BrushElement currentSticker =
                        ((BrushNewLayer) currentLayer).getSelected();
                if (currentSticker != null) {
                    currentSticker.setState(16);
                    return currentSticker.redo();
                }
            }

            // The sticker's alpha is returned as the state; -1 means nothing is selected.
            return -1;
        }

        @Override
        public void addOverlayText(String text, int top, int width, int height) {

            ImageLayer currentLayer = layerStack.getSelectedLayer();
            if (currentLayer instanceof BrushNewLayer) {
                BrushNewLayer brushLayer = (BrushNewLayer) currentLayer;
                BrushElement currentSticker = brushLayer.getSelected();
                if (currentSticker != null) {
                    currentSticker.setState(16);
                }
                for (BrushElement sticker : brushLayer.getChildren()) {
                    sticker.setShowBorder(false);
                }
                if (currentSticker != null) {
                    currentSticker.setShapeType(width);
                    currentSticker.setPaintStyle(top);
                    currentSticker.setDirty(false);
                    currentSticker.setBrushWidth(height);
                    currentSticker.setText(text);
                } else {
                    BrushElement newSticker = brushLayer.createElement(width, brushLayer,
                            nextIndex);
                    if (newSticker != null) {
                        newSticker.setShapeType(width);
                        newSticker.setPaintStyle(top);
                        newSticker.setDirty(false);
                        newSticker.setBrushWidth(height);
                        newSticker.setText(text);
                        brushLayer.restoreState(newSticker);
                    }
                }
            }
        }

        @Override
        public void setScale(float scale, boolean animate) {
            // A non-animated call only scales subToolView. An animated call ignores scale and
            // instead makes the view visible and resets its translation to zero.
            if (!animate) {
                subToolView.setScaleX(scale);
                subToolView.setScaleY(scale);
            } else {
                subToolView.setVisibility(View.VISIBLE);
                subToolView.setTranslationX(0);
                subToolView.setTranslationY(0);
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
                compareView.setVisibility(View.VISIBLE);
            }
        }

        // Unlike onOpen and onFadeOut, this has no null check; imageCropView and collageLayer
        // must already be set when it is called.
        @Override
        public void onClose() {
            // Each flip mode maps to exactly one target: VERTICAL to BOTH, HORIZONTAL to NONE,
            // BOTH to VERTICAL, NONE to HORIZONTAL. This toggles the horizontal component while
            // keeping the vertical one, and a mode outside these four leaves the filter unchanged.
            if (imageCropView.getFlip() == FlipMode.VERTICAL) {
                collageLayer.setLayerFilter(FlipMode.BOTH);
            } else if (imageCropView.getFlip() == FlipMode.HORIZONTAL) {
                collageLayer.setLayerFilter(FlipMode.NONE);
            } else if (imageCropView.getFlip() == FlipMode.BOTH) {
                collageLayer.setLayerFilter(FlipMode.VERTICAL);
            } else if (imageCropView.getFlip() == FlipMode.NONE) {
                collageLayer.setLayerFilter(FlipMode.HORIZONTAL);
            }

            compareView.setVisibility(View.VISIBLE);
        }

        // Like onClose, this requires imageCropView and collageLayer to be non-null.
        @Override
        public void onFadeIn() {
            // Mirror of onClose: HORIZONTAL to BOTH, VERTICAL to NONE, BOTH to HORIZONTAL, NONE to
            // VERTICAL. This toggles the vertical component while keeping the horizontal one.
            if (imageCropView.getFlip() == FlipMode.HORIZONTAL) {
                collageLayer.setLayerFilter(FlipMode.BOTH);
            } else if (imageCropView.getFlip() == FlipMode.VERTICAL) {
                collageLayer.setLayerFilter(FlipMode.NONE);
            } else if (imageCropView.getFlip() == FlipMode.BOTH) {
                collageLayer.setLayerFilter(FlipMode.HORIZONTAL);
            } else if (imageCropView.getFlip() == FlipMode.NONE) {
                collageLayer.setLayerFilter(FlipMode.VERTICAL);
            }

            compareView.setVisibility(View.VISIBLE);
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
                compareView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public float getOpacityValue() {
            // Returns the zoomOut result, or 0 when there is no crop view.
            if (imageCropView != null) {
                compareView.setVisibility(View.VISIBLE);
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
                    ShopCallbackUtil.createHolder();
            if (holder != null) {
                ShopCallbackListener callback = holder.getListener();
                if (callback != null) {
                    callback.showFragment(PhotoEditorActivity.this,
                            null, 4, 1);
                }
            }
        }

        @Override
        public float getMaxOpacity() {
            if (imageCropView != null) {
                compareView.setVisibility(View.VISIBLE);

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

                if (collageLayer != null) {
                    collageLayer.setSwapping(true);
                }

            }
        }
    };
    /**
     * Confirm saves the background layer state, and cancel restores it. Both hide the change
     * indicator unless keepCompareVisible is set.
     */
    private ActionListener optionCallback = new ActionListener() {
        @Override
        public void onConfirm() {

            if (backgroundLayer != null) {
                backgroundLayer.saveState();

            }

            if (!keepCompareVisible) {
                compareView.setVisibility(View.GONE);
                // This assignment keeps the flag false, since this branch is only reached when it
                // is already false.
                keepCompareVisible = false;
            }
        }

        @Override
        public void onCancel() {
            if (editorView != null) {

                BackgroundImageTask task = null;

                if (backgroundLayer != null) {

                    task = backgroundLayer.restoreState();
                } else {
                    // With no background layer yet, one is created, its state restored, and it is
                    // added to the stack. Visibility index 1 is updated only when addLayer reports
                    // success.
                    backgroundLayer = new BackgroundLayer(PhotoEditorActivity.this, cropper);
                    task = backgroundLayer.restoreState();

                    backgroundLayer.setLayerState(4);

                    if (layerStack.addLayer(backgroundLayer)) {
                        layerStack.updateVisibility(1);
                    }
                }
                // A gesture is attached only when restoreState returned a task.
                if (task != null) {
                    addGesture(task);
                }
            }
            if (!keepCompareVisible) {
                compareView.setVisibility(View.GONE);
                keepCompareVisible = false;
            }
        }
    };

    /**
     * Every vignette call does nothing when singleImageView is null. clearMode shows the vignette
     * rather than hiding it.
     */
    private ModeCallback vignetteCallback = new ModeCallback() {
        @Override
        public void setMode(int mode, boolean progress) {
            if (singleImageView != null) {
                singleImageView.setVignetteLevel(mode, progress);
            }
        }

        @Override
        public void clearMode() {
            if (singleImageView != null) {
                singleImageView.setVignetteShow(true);
            }
        }

        @Override
        public void setModeEnabled(boolean toggleView) {
            if (singleImageView != null) {
                singleImageView.setVignetteShow(toggleView);
            }
        }
    };

    private BlurControl blurCallback = new BlurControl() {
        @Override
        public void setBlurEnabled(boolean enabled) {
            if (editorView != null) {
                editorView.setWBalanceMode(enabled);
            }
            if (singleImageView != null) {
                singleImageView.setCutoutEnabled(enabled);
            }
            // blurDisabled always mirrors the opposite of the enabled flag, whatever editorView and
            // singleImageView are. resetBlur and setBlurPreview set it back to true on their own.
            if (enabled) {
                blurDisabled = false;
            } else {
                blurDisabled = true;
            }
        }

        @Override
        public void setBlurType(ImageFilterFocus.Params type) {
            if (singleImageView != null) {
                if (cropControllerView != null) {
                    // The current crop mirror is pushed before the transform params, so the
                    // controller applies the params with the up-to-date mirror.
                    singleImageView.setOperateActive(FlipMode.values()[cropControllerView.getMirror()]);
                }
                singleImageView.setTransformParams(type);
            }
        }

        @Override
        public int getBlurValue() {
            if (singleImageView != null) {
                // Returns the controller's result, or 0 when there is no controller. getBlurMode
                // and getBlurRadius follow the same rule.
                return singleImageView.clearPaths();
            }
            return 0;
        }

        @Override
        public void setBlurSize(int size) {
            if (singleImageView != null) {
                singleImageView.setFocusValue(size);
            }
        }

        @Override
        public void resetBlur() {
            blurDisabled = true;
            PhotoEditorActivity.this.setTextLayersHidden(false);
            if (singleImageView != null) {
                singleImageView.clearPaths();
            }
        }

        @Override
        public void setBlurCenter(int x, int y) {
            if (singleImageView != null) {
                singleImageView.updateFocusLevel(x);
                singleImageView.setSelectedIndex(y);
            }
        }

        @Override
        public int getBlurMode() {
            if (singleImageView != null) {
                return singleImageView.undoPath();
            }
            return 0;
        }

        @Override
        public int getBlurRadius() {
            if (singleImageView != null) {
                return singleImageView.redoPath();
            }
            return 0;
        }

        @Override
        public void setBlurPreview(boolean preview) {
            blurDisabled = true;
            if (singleImageView != null) {
                singleImageView.setRefreshing(preview);
            }
            PhotoEditorActivity.this.setTextLayersHidden(false);
        }

        @Override
        public void undoBlur() {
            if (singleImageView != null) {
                singleImageView.toggleMirror();
            }
        }

        @Override
        public void setBlurStrength(float strength) {
            if (singleImageView != null) {
                singleImageView.setStrokeSize(strength);
            }
        }

        @Override
        public void applyBlur(ImageFilterBlurry.BlurryParams filter, int strength, boolean apply) {
            // Refreshing is switched off before the new blur mode is set, so the new mode is not
            // drawn in preview state. A strength of 1 or less also stops gesture handling, after
            // restoring the gesture layout's saved state. This happens only if operating was still
            // enabled, so repeated calls restore only once.
            if (singleImageView != null) {
                singleImageView.setRefreshing(false);
                singleImageView.setBlurryMode(filter, strength, apply);
            }
            // gestureLayout is used without a null check, unlike singleImageView just above, so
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
                compareView.setVisibility(View.VISIBLE);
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
            if (compareView.getVisibility() == View.GONE && selected) {
                compareView.setVisibility(View.VISIBLE);
            }
            indicatorSeekBar.setVisibility(selected ? View.VISIBLE : View.GONE);
            subtitleText.setVisibility(selected ? View.VISIBLE : View.GONE);
            if (selected) {
                bottomBar.setVisibility(View.VISIBLE);
            }
            // The highlight background is used only when the bar is selected and the display mode
            // is not DEFAULT. In every other case the colour is cleared to transparent.
            if (selected && PhotoEditorActivity.this.colorMode != ColorMode.DEFAULT) {
                bottomBar.setBackgroundColor(getResources().getColor(ColorRes.highlightColor));
            } else {
                bottomBar.setBackgroundColor(Color.TRANSPARENT);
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

    private AdjustCallback dualExposureCallback = new AdjustCallback() {
        @Override
        public void setAdjustEnabled(boolean enabled) {
            if (PhotoEditorActivity.this.cropper != null && enabled) {
                PhotoEditorActivity.this.hasEdited = true;
            }
            // Every dual-exposure callback acts only when the selected layer is a
            // DualExposureLayer. For any other layer, or none, it does nothing beyond the edited
            // flag. layerStack itself is not null-checked here, so it must exist before these
            // callbacks are used.
            ImageLayer imageLayer = PhotoEditorActivity.this.layerStack.getSelectedLayer();
            if (imageLayer instanceof DualExposureLayer) {
                DualExposureLayer dualExposureLayer = (DualExposureLayer) imageLayer;
                dualExposureLayer.setVisibleState(true);
                DualExposureElement element = dualExposureLayer.getSelected();
                if (element != null) {
                    dualExposureLayer.setSelected(element);
                    dualExposureLayer.requestRender();
                }
            }
        }

        @Override
        public void setAdjustVisible(boolean visible) {
            // The overlay shows while its panel is open; once the panel has applied it to the
            // picture or dropped it, its layer goes.
            ImageLayer imageLayer = PhotoEditorActivity.this.layerStack.getSelectedLayer();
            if (!visible && imageLayer instanceof DualExposureLayer) {
                PhotoEditorActivity.this.cropper.removeLayer(imageLayer);
            }
        }

        @Override
        public void setAdjustValue(int value) {
            ImageLayer imageLayer = PhotoEditorActivity.this.layerStack.getSelectedLayer();
            if (imageLayer instanceof DualExposureLayer) {
                DualExposureLayer dualExposureLayer = (DualExposureLayer) imageLayer;
                dualExposureLayer.setVisibleState(true);
                DualExposureElement element = dualExposureLayer.getSelected();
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
            ImageLayer imageLayer = PhotoEditorActivity.this.layerStack.getSelectedLayer();
            if (imageLayer instanceof DualExposureLayer) {
                DualExposureLayer dualExposureLayer = (DualExposureLayer) imageLayer;
                dualExposureLayer.setVisibleState(false);
                DualExposureElement element = dualExposureLayer.getSelected();
                if (element != null) {
                    element.setEditing(false);
                    element.setAlpha(alpha);
                }
            }
        }

        @Override
        public void setAdjustFilter(ImageFilterDualExposure.Params filter) {
            if (PhotoEditorActivity.this.cropper != null) {
                PhotoEditorActivity.this.hasEdited = true;
            }
            ImageLayer imageLayer = PhotoEditorActivity.this.layerStack.getSelectedLayer();
            // A null filter skips all the work below, including the filter task. The edited flag
            // above is still set.
            if (imageLayer instanceof DualExposureLayer && filter != null) {
                DualExposureLayer dualExposureLayer = (DualExposureLayer) imageLayer;
                dualExposureLayer.setVisibleState(true);
                DualExposureElement element = dualExposureLayer.getSelected();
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
                        filter.setMirror(PhotoEditorActivity.this.cropControllerView.getMirror() != 0);
                        filter.setStrength(PhotoEditorActivity.this.cropControllerView.getStrength());
                        // Scale, offset and matrix are copied only when a singleImageView
                        // exists. Otherwise the filter keeps whatever values it already held for
                        // these fields.
                        if (PhotoEditorActivity.this.singleImageView != null) {
                            filter.setMinScale(PhotoEditorActivity.this.singleImageView.getScaleOffset());
                            filter.setScaledX(PhotoEditorActivity.this.singleImageView.getScaledX());
                            filter.setScaledY(PhotoEditorActivity.this.singleImageView.getScaledY());
                            filter.setOffsetX(PhotoEditorActivity.this.singleImageView.getFilterOffsetX());
                            filter.setOffsetY(PhotoEditorActivity.this.singleImageView.getFilterOffsetY());
                            filter.setImageMatrix(PhotoEditorActivity.this.singleImageView.getImageMatrix());
                        }
                        dualExposureLayer.setSelected(element);
                    }
                }
                ImageListProvider imageList = PhotoEditorActivity.this.getImageList();
                if (imageList != null) {
                    // The task is built from a copy of the filter's params. Exactly one entry goes
                    // in, so element 0 is the only task taken from the result.
                    List<FilterTask> tasks = imageList.buildImageList(Collections.singletonList(new Pair<>(ImageFilterDualExposure.class,
                            new ImageFilterDualExposure.Params(filter))), false);
                    PhotoEditorActivity.this.addGesture(tasks.get(0));
                }
            }
        }

        @Override
        public void setAdjustStep(int step) {
            ImageLayer imageLayer = PhotoEditorActivity.this.layerStack.getSelectedLayer();
            if (imageLayer instanceof DualExposureLayer) {
                DualExposureLayer dualExposureLayer = (DualExposureLayer) imageLayer;
                dualExposureLayer.setVisibleState(true);
                DualExposureElement element = dualExposureLayer.getSelected();
                if (element != null) {
                    element.setState(16);
                    element.setEditing(true);
                    element.setBrushMode(step);
                }
            }
        }

        @Override
        public void resetAdjust() {
            ImageLayer imageLayer = PhotoEditorActivity.this.layerStack.getSelectedLayer();
            if (imageLayer instanceof DualExposureLayer) {
                DualExposureLayer dualExposureLayer = (DualExposureLayer) imageLayer;
                dualExposureLayer.setVisibleState(true);
                DualExposureElement element = dualExposureLayer.getSelected();
                if (element != null) {
                    element.setState(16);
                    element.setEditing(true);
                    element.reset();
                }
            }
        }

        @Override
        public void onAdjustUpdate(TimedItem indexVal) {
            EditorSticker sticker = new EditorSticker(indexVal);
            DualExposureLayer dualExposureLayer = new DualExposureLayer(PhotoEditorActivity.this, PhotoEditorActivity.this.cropper);
            dualExposureLayer.setCallback(PhotoEditorActivity.this.dualExposureLayerCallback);
            // The second argument is true only when a collage layer is present. The
            // size passed is the editor area, not the bitmap.
            GlideDrawableTask exposureTask = dualExposureLayer.addDualExposure(sticker, PhotoEditorActivity.this.collageLayer != null, PhotoEditorActivity.this.editorView.getEditorWidth(), PhotoEditorActivity.this.editorView.getEditorHeight());
            // The layer is added to the stack before applyFilter and before the listener is
            // attached. The marked-as-edited flag is then set even if no load task comes back.
            PhotoEditorActivity.this.layerStack.addLayer(dualExposureLayer);
            dualExposureLayer.applyFilter(PhotoEditorActivity.this.retryListener);
            dualExposureLayer.setTouchHandler(PhotoEditorActivity.this.layerCallback);
            PhotoEditorActivity.this.hasEdited = true;
            // A null task means there is nothing to load asynchronously, so no gesture task is
            // queued.
            if (exposureTask != null) {
                PhotoEditorActivity.this.addGesture(exposureTask);
            }
            compareView.setVisibility(View.GONE);
        }

        @Override
        public void applyAdjust(com.fenvaro.lib.photos.editor.model.ImageLayer blendItem, ImageFilterDualExposure.Params filter) {
            ImageLayer selectedLayer = PhotoEditorActivity.this.layerStack.getSelectedLayer();
            if (selectedLayer instanceof DualExposureLayer) {
                DualExposureLayer dualExposureLayer = (DualExposureLayer) selectedLayer;
                dualExposureLayer.setVisibleState(false);
                DualExposureElement element = dualExposureLayer.getSelected();
                if (element != null) {
                    element.setEditing(false);
                    // blendItem is not null-checked, so the caller must always pass one whenever a
                    // dual-exposure element exists.
                    element.setBlendMode(blendItem.getOpacity());
                }
            }
        }
    };

    private DualExposureLayer.DualExposureLayerCallback dualExposureLayerCallback = new DualExposureLayer.DualExposureLayerCallback() {

    };

    private ScaleControl stepCallback = new ScaleControl() {
        @Override
        public void onScaleStart() {
            if (PhotoEditorActivity.this.photoElement != null) {
                // Rotation steps are symmetric: onScaleStart turns by +5 degrees and onScaleCancel
                // by -5, so a start followed by a cancel leaves the angle unchanged. Each turn is
                // followed by refresh so the change shows at once.
                PhotoEditorActivity.this.photoElement.rotateBy(5.0f);
                PhotoEditorActivity.this.photoElement.refresh();
            }
        }

        // Toggles the vertical flip while keeping the horizontal one
        @Override
        public void onScaleEnd() {
            if (PhotoEditorActivity.this.photoElement != null) {
                FlipMode type = PhotoEditorActivity.this.photoElement.getMirrorType();
                // Each call moves one step through the cycle NONE -> HORIZONTAL -> NONE while
                // keeping the vertical bit: VERTICAL goes to BOTH, BOTH goes back to VERTICAL. Two
                // calls in a row always restore the starting mode.
                if (type == FlipMode.VERTICAL) {
                    PhotoEditorActivity.this.photoElement.setMirror(FlipMode.BOTH);
                } else if (type == FlipMode.HORIZONTAL) {
                    PhotoEditorActivity.this.photoElement.setMirror(FlipMode.NONE);
                } else if (type == FlipMode.BOTH) {
                    PhotoEditorActivity.this.photoElement.setMirror(FlipMode.VERTICAL);
                } else if (type == FlipMode.NONE) {
                    PhotoEditorActivity.this.photoElement.setMirror(FlipMode.HORIZONTAL);
                }
            }
        }

        // Toggles the horizontal flip while keeping the vertical one
        @Override
        public void onScaleReset() {
            if (PhotoEditorActivity.this.photoElement != null) {
                FlipMode type = PhotoEditorActivity.this.photoElement.getMirrorType();
                // Mirror of onScaleEnd on the other axis: HORIZONTAL and BOTH swap, VERTICAL and
                // NONE swap, so two calls in a row cancel out. A mode outside these four is left
                // as it is.
                if (type == FlipMode.HORIZONTAL) {
                    PhotoEditorActivity.this.photoElement.setMirror(FlipMode.BOTH);
                } else if (type == FlipMode.VERTICAL) {
                    PhotoEditorActivity.this.photoElement.setMirror(FlipMode.NONE);
                } else if (type == FlipMode.BOTH) {
                    PhotoEditorActivity.this.photoElement.setMirror(FlipMode.HORIZONTAL);
                } else if (type == FlipMode.NONE) {
                    PhotoEditorActivity.this.photoElement.setMirror(FlipMode.VERTICAL);
                }
            }
        }

        @Override
        public void onScaleCancel() {
            if (PhotoEditorActivity.this.photoElement != null) {
                PhotoEditorActivity.this.photoElement.rotateBy(-5.0f);
                PhotoEditorActivity.this.photoElement.refresh();
            }
        }

        @Override
        public float getScaleFactor() {
            if (PhotoEditorActivity.this.photoElement != null) {
                PhotoEditorActivity.this.photoElement.setPrevScale(1.0f);
                // The previous scale is reset to 1.0 first so that 0.98 is applied as a 2% step
                // down from the current size rather than combined with an earlier factor. The
                // returned value is the panel's X scale after the step, or 0.0 when there is no
                // panel.
                PhotoEditorActivity.this.photoElement.applyScale(0.98f, 0.98f, false);
                PhotoEditorActivity.this.photoElement.refresh();
                return PhotoEditorActivity.this.photoElement.getScaleX();
            }
            return 0.0f;
        }

        @Override
        public void onScaleUpdate() {
            if (PhotoEditorActivity.this.photoElement != null) {
                // The shop fragment opens only if a holder and a callback both exist. Otherwise
                // the call does nothing.
                ShopCallbackHolder holder = ShopCallbackUtil.createHolder();
                if (holder != null) {
                    ShopCallbackListener callback = holder.getListener();
                    if (callback != null) {
                        callback.showFragment(PhotoEditorActivity.this, null, 8, 1);
                    }
                }
            }
        }

        @Override
        public float getMaxScale() {
            if (PhotoEditorActivity.this.photoElement != null) {
                PhotoEditorActivity.this.photoElement.setPrevScale(1.0f);
                // Same pattern as getScaleFactor but a 2% step up. For example, two calls in a row
                // starting from scale 1.0 give about 1.02, then about 1.0404, if applyScale
                // multiplies.
                PhotoEditorActivity.this.photoElement.applyScale(1.02f, 1.02f, false);
                PhotoEditorActivity.this.photoElement.refresh();
                return PhotoEditorActivity.this.photoElement.getScaleX();
            }
            return 0.0f;
        }
    };
    /**
     * Rotation, flip and color reset for the crop layer (cropImageLayer), with flip modes pushed to
     * the same layer.
     */
    private SliderControl cropRotateListener = new SliderControl() {
        @Override
        public void onAdjust() {
            if (cropImageLayer != null) {
                // The layer's angle replaces the running value only when it is non-zero; at zero
                // the last value of currentAngle is kept. For example, a layer angle of 12 gives
                // 17 after this step, while a layer angle of 0 with currentAngle at 10 gives 15.
                if (cropImageLayer.getDegree() / 5f != 0f){
                    currentAngle = cropImageLayer.getDegree();
                }
                currentAngle = currentAngle + 5;
                cropImageLayer.setDegree(currentAngle);
                cropImageLayer.refreshEditor();
                compareView.setVisibility(View.VISIBLE);
            }
        }

        // Toggles the horizontal part of the current flip mode.
        @Override
        public void onLift() {
            // The flip mode is read from and written to cropImageLayer. The four branches
            // cover every FlipMode value that is tested, so exactly one of them runs. cropImageLayer
            // is dereferenced without a null check here, unlike in the angle methods.
            if (cropImageLayer.getFlipMode() == FlipMode.VERTICAL) {
                cropImageLayer.setFlipMode(FlipMode.BOTH);
            } else if (cropImageLayer.getFlipMode() == FlipMode.HORIZONTAL) {
                cropImageLayer.setFlipMode(FlipMode.NONE);
            } else if (cropImageLayer.getFlipMode() == FlipMode.BOTH) {
                cropImageLayer.setFlipMode(FlipMode.VERTICAL);
            } else if (cropImageLayer.getFlipMode() == FlipMode.NONE) {
                cropImageLayer.setFlipMode(FlipMode.HORIZONTAL);
            }
            compareView.setVisibility(View.VISIBLE);
        }

        // Toggles the vertical part of the current flip mode.
        @Override
        public void onPress() {
            // The current mode is read from cropImageLayer and the toggled mode is written back to
            // it. For example, HORIZONTAL becomes BOTH and BOTH becomes HORIZONTAL.
            if (cropImageLayer.getFlipMode() == FlipMode.HORIZONTAL) {
                cropImageLayer.setFlipMode(FlipMode.BOTH);
            } else if (cropImageLayer.getFlipMode() == FlipMode.VERTICAL) {
                cropImageLayer.setFlipMode(FlipMode.NONE);
            } else if (cropImageLayer.getFlipMode() == FlipMode.BOTH) {
                cropImageLayer.setFlipMode(FlipMode.HORIZONTAL);
            } else if (cropImageLayer.getFlipMode() == FlipMode.NONE) {
                cropImageLayer.setFlipMode(FlipMode.VERTICAL);
            }
            compareView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onRelease() {
            if (cropImageLayer != null) {
                // Same rule as onAdjust: a non-zero layer angle is copied in first, so a
                // layer angle of 12 becomes 7, while a zero angle steps down from the kept
                // currentAngle.
                if (cropImageLayer.getDegree() / 5f != 0f){
                    currentAngle = cropImageLayer.getDegree();
                }
                currentAngle = currentAngle - 5;
                cropImageLayer.setDegree(currentAngle);
                cropImageLayer.refreshEditor();
                compareView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public float getMaxValue() {
            // Returns 0 when there is no crop layer, and in that case the reset button stays as it
            // was.
            if (cropImageLayer != null) {
                compareView.setVisibility(View.VISIBLE);
                return cropImageLayer.zoomIn();
            }
            return 0;
        }

        @Override
        public void onChange() {
            // The flag is set before the holder is looked up, so it is true even when no holder or
            // callback is available and nothing is shown.
            isAdShown = true;
            ShopCallbackHolder shopCallbackHolder = ShopCallbackUtil.createHolder();
            if (shopCallbackHolder != null) {
                ShopCallbackListener shopCallbackListener = shopCallbackHolder.getListener();
                if (null != shopCallbackListener) {
                    // This listener passes 10, and the RotateControl listener passes 11; otherwise
                    // the two shop calls are identical.
                    shopCallbackListener.showFragment(PhotoEditorActivity.this, null, 10, 1);
                }
            }
        }

        @Override
        public float getValue() {
            if (cropImageLayer != null) {
                compareView.setVisibility(View.VISIBLE);
                return cropImageLayer.zoomOut();
            }
            return 0;
        }

        @Override
        public void onReset() {
            if (cropImageLayer != null){
                // The stroke is cleared to the transparent color, and posterLayer2 is redrawn
                // only when both the layer and posterLayer2 exist.
                int color = getResources().getColor(R.color.transparent);
                cropImageLayer.setStrokeColor(color);
                if (posterLayer2 != null) {
                    posterLayer2.requestRender();
                }
            }
        }
    };
    /**
     * The same controls for the image layer (imageLayer), with flip modes pushed to it.
     */
    private RotateControl rotateListener = new RotateControl() {
        @Override
        public void onBegin() {
            if (imageLayer != null) {
                // The same non-zero check as in the crop listener, but applied to imageLayer.
                // currentAngle is one field shared by both listeners, so a value left by one
                // listener carries over into the other when the layer angle is 0.
                if (imageLayer.getDegree() / 5f != 0f){
                    currentAngle = imageLayer.getDegree();
                }
                currentAngle = currentAngle + 5;
                imageLayer.setDegree(currentAngle);
                imageLayer.updateMatrix(true);
                compareView.setVisibility(View.VISIBLE);
            }
        }

        // Toggles the horizontal part of the current flip mode.
        @Override
        public void onFinish() {
            // The mode is read from and written to imageLayer, which is not
            // null-checked in this method.
            if (imageLayer.getFlipMode() == FlipMode.VERTICAL) {
                imageLayer.setFlipMode(FlipMode.BOTH);
            } else if (imageLayer.getFlipMode()  == FlipMode.HORIZONTAL) {
                imageLayer.setFlipMode(FlipMode.NONE);
            } else if (imageLayer.getFlipMode() == FlipMode.BOTH) {
                imageLayer.setFlipMode(FlipMode.VERTICAL);
            } else if (imageLayer.getFlipMode() == FlipMode.NONE) {
                imageLayer.setFlipMode(FlipMode.HORIZONTAL);
            }
            compareView.setVisibility(View.VISIBLE);
        }

        // Toggles the vertical part of the current flip mode.
        @Override
        public void onTap() {
            // The vertical toggle is applied to the imageLayer mode and written back to it.
            // For example, NONE becomes VERTICAL and VERTICAL becomes NONE.
            if (imageLayer.getFlipMode()== FlipMode.VERTICAL) {
                imageLayer.setFlipMode(FlipMode.NONE);
            } else if (imageLayer.getFlipMode() == FlipMode.HORIZONTAL) {
                imageLayer.setFlipMode(FlipMode.BOTH);
            } else if (imageLayer.getFlipMode() == FlipMode.BOTH) {
                imageLayer.setFlipMode(FlipMode.HORIZONTAL);
            } else if (imageLayer.getFlipMode() == FlipMode.NONE) {
                imageLayer.setFlipMode(FlipMode.VERTICAL);
            }
            compareView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLift() {
            if (imageLayer != null) {
                // A non-zero layer angle is copied in before the 5 degree step down; at zero the
                // shared currentAngle is used as it stands.
                if (imageLayer.getDegree() / 5f != 0f){
                    currentAngle = imageLayer.getDegree();
                }
                currentAngle = currentAngle - 5;
                imageLayer.setDegree(currentAngle);
                imageLayer.updateMatrix(true);
                compareView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public float getLimit() {
            // Returns 0 when there is no adjust layer, and the reset button is left unchanged.
            if (imageLayer != null) {
                compareView.setVisibility(View.VISIBLE);
                return imageLayer.zoomIn();
            }
            return 0;
        }

        @Override
        public void onAdjust() {
            // Set regardless of whether a shop callback is found.
            isAdShown = true;
            ShopCallbackHolder shopCallbackHolder = ShopCallbackUtil.createHolder();
            if (shopCallbackHolder != null) {
                ShopCallbackListener shopCallbackListener = shopCallbackHolder.getListener();
                if (null != shopCallbackListener) {
                    shopCallbackListener.showFragment(PhotoEditorActivity.this, null, 11, 1);
                }
            }
        }

        @Override
        public float getCurrent() {
            if (imageLayer != null) {
                compareView.setVisibility(View.VISIBLE);
                return imageLayer.zoomOut();
            }
            return 0;
        }

        @Override
        public void onRestore() {
            if (imageLayer != null){
                int color = getResources().getColor(R.color.transparent);
                imageLayer.setBorderColor(color);
                if (splicingLayer != null) {
                    splicingLayer.requestRender();

                }

            }
        }
    };

    /**
     * Looks up the views and wires their listeners. editMode, allowEdit, imageUris, cropper
     * and layerStack must already be set, because they are read here; a null imageUris would
     * throw at the size check.
     */
    private void initViews() {
        rootLayout = findViewById(R.id.main_container);
        contentFrame= findViewById(R.id.main_content);
        bottomFrame = findViewById(R.id.bottom_menu_frame);
        toolbar= findViewById(R.id.photo_editor_toolbar);
        backButton= findViewById(R.id.photo_editor_back_btn);
        backButton.setOnClickListener(this);
        toolbar.setOnClickListener(this);
        toolbar.setTitleTextAppearance(this, R.style.PhotoEditorToolbarTitle);
        toolbar.inflateMenu(R.menu.photo_editor_toolbar_menu);

        if (toolbar.getMenu() != null) {
            MenuItem button_next = toolbar.getMenu().findItem(R.id.photo_editor_next);
            if (button_next != null) {
                // The next item is shown only in Single mode. This is decided once, during view
                // setup.
                if (editMode == LayoutType.Single) {
                    button_next.setVisible(true);
                } else {
                    button_next.setVisible(false);
                }
            }

            MenuItem button_edit_pro = toolbar.getMenu().findItem(R.id.photo_editor_edit_pro);
            if (button_edit_pro != null) {
                // The edit pro item is only ever hidden here; when allowEdit is true it keeps the
                // visibility given by the menu resource.
                if (!allowEdit) {
                    button_edit_pro.setVisible(false);
                }
            }
        }

        gestureLayout = this.findViewById(R.id.image_frame);
        topContainer=  this.findViewById(R.id.top_menu_frame);
        bottomContainer= this.findViewById(R.id.top_menu_frame_2);
        editorView= findViewById(R.id.ev_preview);
        curveView= this.findViewById(R.id.cv_curve);
        cropControllerView= this.findViewById(R.id.crop_view);
        subToolView= this.findViewById(R.id.photo_editor_sub_tool_text);
        listToggleButton= this.findViewById(R.id.undo_button);
        redoButton= this.findViewById(R.id.redo_button1);
        // The redo and undo buttons start disabled because there is no history yet.
        redoButton.setEnabled(false);
        undoButton= this.findViewById(R.id.redo_button2);
        undoButton.setEnabled(false);
        compareView= this.findViewById(R.id.reset_button);
        fragmentContainer= this.findViewById(R.id.tool_fragment_container);
        toolPanelFrame= this.findViewById(R.id.bottom_container);
        flipContainer= this.findViewById(R.id.flip_cropped_container);
        bottomPanelFrame= this.findViewById(R.id.layout_seekBar);
        indicatorSeekBar= this.findViewById(R.id.seekBar_crop);
        indicatorSeekBar.setOnSeekChangeListener(this);
        subtitleText= this.findViewById(R.id.subtitle);

        bottomBar= this.findViewById(R.id.bottom_bar_1);

        closeToolView= this.findViewById(R.id.photo_editor_close_tool_text);
        doneToolView= this.findViewById(R.id.photo_editor_done_tool_text);
        titleText= this.findViewById(R.id.title);
        closeToolView.setOnClickListener(this);
        doneToolView.setOnClickListener(this);

        editorView.setTypeOfEditor(editMode);
        topContainer.addOnLayoutChangeListener(this);
        scrollView= this.findViewById(R.id.edit_scroll_view);
        // With more than one image, the reset button is hidden from the start.
        if (imageUris.size() > 1) {
            compareView.setVisibility(View.GONE);
        }

        listToggleButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        // The editor and the view are linked in both directions before the crop controller is
        // layered over the view.
        cropper.setEditorView(editorView);
        editorView.setEditor(cropper);
        editorView.setLayerOverEditor(cropControllerView);

        recyclerView = findViewById(R.id.editor_rv_tool);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        layoutManager.setReverseLayout(true);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is built on layerStack, so layerStack has to be assigned before this
        // runs.
        menuAdapter = new MenuAdapter(this, layerStack);
        recyclerView.setAdapter(menuAdapter);
        fragmentManager = getSupportFragmentManager();
        // The callbacks are registered before the first transaction so that the lifecycle of
        // categoryMainFragment is observed; true also covers nested child fragments.
        fragmentManager.registerFragmentLifecycleCallbacks(fragmentLifecycleCallbacks, true);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        categoryMainFragment = new CategoryMainFragment();
        transaction.replace(R.id.tool_fragment_container, categoryMainFragment);
        transaction.commit();

        captionPanel= this.findViewById(R.id.bottom_menu_frame_1);
        captionPanel.setOnClickListener(this);

        captionBar= this.findViewById(R.id.top_menu_frame_caption);
        textInput= this.findViewById(R.id.caption_text_input);
        confirmButton= this.findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(this);
        // The input method service is taken from the application context rather than the activity.
        inputMethodManager = (InputMethodManager) getApplication().getSystemService(INPUT_METHOD_SERVICE);
        topOffsetFrame= this.findViewById(R.id.top_frame_2);
        categoryBarFrame= this.findViewById(R.id.bottom_frame_2);
        progressBar= this.findViewById(R.id.progress_bar);
    }

    // The keyboard counts as shown when the visible frame ends above two thirds of the window height.
    private boolean isKeyboardShowing() {

        int screenHeight = getWindow().getDecorView().getHeight();

        Rect r = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

        // Integer math is used for the threshold. For example, a 1800 pixel decor view gives a
        // threshold of 1200, so a visible bottom at 1000 counts as shown and one at 1800 does not.
        // Before layout the height is 0, so this returns false.
        return screenHeight * 2 / 3 > r.bottom;
    }

    private void setupViews() {
        statusBarHeight = EditorUtils.getStatusBarHeight(this);

        // Backgrounds are loaded only until the preference flag reports that they have been
        // loaded.
        if (!preferences.getBoolean("prefs_background_loaded_key", false))
            new BackgroundLoader(this, this).startLoading();


        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // confirmExit is set on any menu item click, including items that are not
                // handled here.
                confirmExit = true;
                int id = item.getItemId();
                if (id == R.id.editor_menu_save) {

                    // A 500 ms interval check drops repeated taps so one tap starts at most one
                    // save.
                    if (EditorUtils.isIntervalPassed(500)) {
                        // The interstitial is skipped when hasChanges is set or ads are off.
                        // Otherwise the save runs from the ad callback, or right away if
                        // showInterstitialAd returns false because no ad was shown, so every path
                        // that passes the interval check ends in startSave(true).
                        if (hasChanges || !adEnabled) {

                            startSave(true);
                        } else {
                            if (!AdHelper.getInstance().showInterstitialAd(PhotoEditorActivity.this, new InterstitialCallback() {
                                @Override
                                public void onAdFinished() {

                                    startSave(true);
                                }
                            })) {

                                startSave(true);
                            }
                        }
                    }
                    return true;
                } else if (id == R.id.editor_menu_detail) {
                    // Details are shown only for a single image, using the first entry of its edit
                    // stack. The popup is placed below the toolbar, offset by the top container
                    // height plus 10 px.
                    if (imageUris != null && imageUris.size() == 1) {

                        EditStack imageSource = createImageSource(imageUris.get(0));
                        if (imageSource != null) {
                            BitmapHolder bitmapHolder = imageSource.get(0);
                            if (bitmapHolder != null) {
                                popupWindow = new ImageDetailPopup(
                                        PhotoEditorActivity.this,
                                        bitmapHolder.getBitmap(),
                                        imageUris.get(0),
                                        imagePath
                                );
                                popupWindow.showBelow(toolbar, topOffsetFrame.getHeight() + 10);

                            }

                        }


                    }
                } else if (id == R.id.editor_menu_setting) {
                    Intent intent = new Intent(PhotoEditorActivity.this, EditorSettingActivity.class);
                    intent.putExtra("save_path", savePath);
                    intent.putExtra("save_image_format", outputFormat);
                    intent.putExtra("save_image_size", saveImageSize);
                    intent.putExtra("save_image_quality", outputQuality);
                    intent.putExtra("key_style_type", colorMode.toString());
                    intent.putExtra("key_show_style", isShowStyle);
                    intent.putExtra("key_device_level", deviceLevel);
                    intent.putExtra("key_is_single_editor", editMode == EditorCallback.LayoutType.Single);
                    intent.putExtra("key_follow_system", followSystem);
                    intent.putExtra("isTransparentBackground", transparentBackground);
                    // Request code 6 identifies the result returned from the settings screen.
                    startActivityForResult(intent, 6);


                }
                // The detail and setting items return false, so the click is not reported as
                // consumed.
                return false;
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitAd();

            }
        });
        // Holding the compare button shows the original image until it is released
        compareView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    // Pressing releases or resets the layered tools and shows the preview history
                    // so the source image can be compared.
                    case MotionEvent.ACTION_DOWN:
                        if (collageLayer != null) {
                            collageLayer.recycleLayers();
                        }
                        if (posterLayer2 != null) {

                            posterLayer2.refreshElements();
                        }
                        if (freeEffectSplicingLayer != null) {
                            freeEffectSplicingLayer.releaseElements();
                        }
                        if (splicingLayer != null) {
                            splicingLayer.releaseAll();
                        }
                        if (singleImageView != null) {
                            showingOriginal = true;
                            singleImageView.showPreviewHistory();
                        }

                        hasChanged = true;

                        setTextLayersHidden(true);
                        isCropApplied = true;
                        break;
                    // Releasing restores the edited state. ACTION_CANCEL and other actions fall
                    // through, so an interrupted press can stay in the compare state.
                    case MotionEvent.ACTION_UP:
                        if (singleImageView != null) {
                            showingOriginal = false;

                            singleImageView.restoreSourcePreview();
                        }
                        if (freeEffectSplicingLayer != null) {
                            freeEffectSplicingLayer.updateElements();
                        }
                        if (collageLayer != null) {
                            collageLayer.resetLayers();
                        }
                        if (posterLayer2 != null) {

                            posterLayer2.resetElements();
                        }
                        if (splicingLayer != null) {
                            splicingLayer.applyChanges();
                        }
                        hasChanged = false;
                        // After release, text layers stay hidden only when blurDisabled is false.
                        if (!blurDisabled) {
                            setTextLayersHidden(true);
                        } else {
                            setTextLayersHidden(false);
                        }
                        isCropApplied = false;
                        transformableElement = null;
                        break;
                }
                // Returning true consumes ACTION_DOWN, which is needed to receive the matching
                // ACTION_UP.
                return true;
            }
        });
        int itemHeight = getResources().getDimensionPixelOffset(R.dimen.editor_bottom_item_height);
        // The editor height is the screen height minus the status bar and three bottom item
        // heights. For example, 2340 − 80 − 3 × 150 = 1810 px.
        editorView.setScreenHeight(EditorUtils.getScreenHeight(this) - statusBarHeight - (3 * itemHeight));
        if (editMode == LayoutType.Collage) {
            addBackgroundLayer();
            toolbar.setTitle(R.string.editor_title_collage);
            gestureLayout.setCanOperate(false);
            scrollView.setCanScroll(false);
            matchParentLayout(gestureLayout);
            matchParentLayout(scrollView);
        } else if (editMode == LayoutType.Free) {

            initTextPanel();

            toolbar.setTitle(R.string.editor_title_free);


            scrollView.setCanScroll(false);
            gestureLayout.setCanOperate(false);


            matchParentLayout(gestureLayout);
            matchParentLayout(scrollView);

        } else if (editMode == LayoutType.Single) {
            addBackgroundLayer();

            toolbar.setTitle(R.string.editor_title_single);
            toolbar.setClickable(false);
            backButton.setVisibility(View.GONE);

            matchParentLayout(gestureLayout);
            matchParentLayout(scrollView);

            gestureLayout.setCanOperate(true);
            scrollView.setCanScroll(false);
        } else if (editMode == LayoutType.Poster) {
            confirmExit = true;
            gestureLayout.setCanOperate(false);

            toolbar.setTitle(R.string.editor_title_poster);
            if (imageUris != null && imageUris.size() == 1) {
                backButton.setVisibility(View.GONE);
                toolbar.setClickable(false);
            }
            scrollView.setCanScroll(false);

            matchParentLayout(scrollView);
            matchParentLayout(gestureLayout);
        } else if (editMode == LayoutType.Splicing) {
            confirmExit = true;
            gestureLayout.setCanOperate(false);
            initCollagePanel();

            toolbar.setTitle(R.string.editor_title_splicing);
            matchParentLayout(scrollView);
            // In splicing mode the editor view fills its parent and is anchored to the top center,
            // so the content scrolls from the top.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(editorView.getLayoutParams());
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            editorView.setLayoutParams(params);

        }

        new ItemTouchHelper(new ItemTouchHelper.Callback() {


            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Rows can be dragged up or down to reorder them and swiped toward the start or
                // end.
                return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                        ItemTouchHelper.START | ItemTouchHelper.END);

            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                int sourcePosition = viewHolder.getAdapterPosition();
                int targetPosition = target.getAdapterPosition();
                // The move is accepted only if layerStack.moveLayer reports success, which
                // keeps the list order in step with the layer order.
                return layerStack.moveLayer(sourcePosition, targetPosition);
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // A swipe only toggles visibility on menu rows. It does not remove the row.
                if (viewHolder instanceof MenuAdapter.MenuViewHolder) {
                    MenuAdapter.MenuViewHolder holder = (MenuAdapter.MenuViewHolder) viewHolder;
                    holder.toggleVisibility(direction);
                }
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                // The default drawing is skipped during a swipe, so the row does not slide off the
                // screen while its visibility is toggled.
                if (actionState != ItemTouchHelper.ACTION_STATE_SWIPE) {
                    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                }
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // Selection is refreshed only once the drag or swipe is finished.
                if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                    layerStack.refreshSelection();
                }
            }
        }).attachToRecyclerView(recyclerView);
        // The banner is requested only when hasChanges is false, the same flag that skips the save
        // interstitial.
        if (!hasChanges) {

            adView = AdHelper.getInstance().loadBannerAd(this, categoryBarFrame, new BannerAdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Once the banner loads, the top container is re-anchored to the ad mask. An
                    // open detail popup is dismissed because its position no longer matches the
                    // layout. This is skipped while the activity is finishing or destroyed.
                    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) topContainer.getLayoutParams();
                    params.topToBottom = R.id.ad_mask;
                    topContainer.setLayoutParams(params);
                    if (popupWindow != null && !isFinishing() && !isDestroyed()) {
                        popupWindow.dismiss();
                    }

                }
            });

        }

        // Tracks the visible window height to detect the soft keyboard opening or closing
        textInput.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                int screenHeight = rect.height();
                // The first layout pass stores the visible window height as the baseline in
                // layoutVisibleHeight. Each later change is measured against the previous height. For
                // example, going from 2000 px to 1200 px gives an offset of 800.
                if (layoutVisibleHeight == 0) {
                    layoutVisibleHeight = screenHeight;
                } else if (layoutVisibleHeight == screenHeight) {

                } else {
                    // While a text editor fragment is attached the change is ignored and the
                    // baseline is not moved, so the next measured difference also covers this
                    // change.
                    if (textEditorFragment != null) {
                        return;
                    }
                    int height = layoutVisibleHeight - screenHeight;
                    layoutVisibleHeight = screenHeight;
                    boolean isShowing = isKeyboardShowing();
                    // A shrinking window is only treated as a keyboard offset when the keyboard is
                    // really showing. Any other shrink resets the offset to 0.
                    if (!isShowing && height > 0) {
                        height = 0;
                    }
                    // On devices that EditorUtils reports as unsupported, a showing keyboard
                    // always gives a fixed offset of 50 instead of the measured one.
                    if (!EditorUtils.isDeviceSupported() && isShowing) {
                        height = 50;
                    }
                    keyboardOffset = height;
                    updateBottomMargin();
                }
            }
        });
        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                if (titleText != null&&s!=null) {
                    if (posterText != null && posterText.getContentType() == 3) {
                        String text = textInput.getText().toString();
                        // Content type 3 keeps only ASCII letters and digits, so "ab-1 c" becomes
                        // "ab1c". Calling setText runs this watcher again, but the cleaned text
                        // then matches itself, so the nested call changes nothing.
                        Matcher matcher = Pattern.compile("[^a-zA-Z0-9]").matcher(text);
                        String cleaned = matcher.replaceAll("").trim();
                        if (!text.equals(cleaned)) {
                            textInput.setText(cleaned);
                            textInput.setSelection(cleaned.length());

                        }

                    }
                    // The counter reads "length/limit". The limit comes from posterLayer first,
                    // then splicingCoverLayer, and is 0 when neither exists.
                    int maxLength = 0;
                    if (posterLayer != null) {
                        maxLength = posterLayer.getSelectedIndex();
                    } else {
                        if (splicingCoverLayer != null) {
                            maxLength = splicingCoverLayer.getSelectedId();
                        }
                    }
                    titleText.setText(s.length() + "/" + maxLength);
                }

            }
        });
        textInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((actionId != EditorInfo.IME_ACTION_DONE)) {
                    return false;


                }
                // The Done action is handled only in Poster and Splicing modes. The typed text is
                // passed to the active layer before the field is cleared, because clearing first
                // would pass an empty string. It returns false, so the default IME handling still
                // runs.
                if (editMode == LayoutType.Poster) {
                    categoryBarFrame.setVisibility(View.VISIBLE);
                    captionPanel.setAlpha(0);
                    captionPanel.setVisibility(View.GONE);
                    inputMethodManager.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
                    Editable editable = textInput.getText();

                    if (posterLayer != null) {
                        posterLayer.updateSelectedText(editable.toString());
                    }
                    textInput.setText("");
                } else if (editMode == LayoutType.Splicing) {
                    categoryBarFrame.setVisibility(View.VISIBLE);
                    captionPanel.setAlpha(0);
                    captionPanel.setVisibility(View.GONE);
                    inputMethodManager.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
                    Editable editable = textInput.getText();
                    if (splicingCoverLayer != null) {
                        splicingCoverLayer.updateSelectedText(editable.toString());
                    }
                    textInput.setText("");
                }
                return false;
            }
        });
        scrollView.setOnScrollChangedListener(new EditorScrollView.ScrollListener() {
            @Override
            public void onScrolled(int x, int y, int oldX, int oldY) {
                // isBusy stays true from the first scroll callback until scrolling settles.
                isBusy = true;
                if (splicingFragment != null && editMode == LayoutType.Splicing) {
                    // A scroll expands the splicing panel unless isPreviewing is set. The flag is
                    // cleared after every scroll, so it suppresses at most one expansion.
                    if (!isPreviewing) {
                        splicingFragment.expandPanel(500, false);
                    }
                }
                isPreviewing = false;

            }

            @Override
            public void onScrollSettled() {
                isBusy = false;
            }
        });
        applyThemeColors();
    }

    private void readImageSize(Context context, Uri uri) {
        try {
            imagePath = EditorUtils.getFilePath(context, uri);
            ExifInterface exifInterface;
            // The image is read through a content stream only when savePath is empty and the SDK
            // is 24 or above. In every other case it is read from the resolved file path, which can
            // be null for some URIs.
            if (TextUtils.isEmpty(savePath) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                exifInterface = new ExifInterface(getContentResolver().openInputStream(uri));
            } else {
                exifInterface = new ExifInterface(imagePath);
            }
            // A missing tag makes Integer.valueOf throw. The catch then leaves the fields at their
            // earlier values, and the fallback below handles a zero.
            imageWidth = Integer.valueOf(exifInterface.getAttribute("ImageWidth"));
            imageHeight = Integer.valueOf(exifInterface.getAttribute("ImageLength"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fall back to a square of the smaller screen side when the size is unknown
        if (imageWidth == 0 || imageHeight == 0) {
            // For example, a 1080x2340 screen gives a 1080x1080 size.
            imageWidth = imageHeight = Math.min(screenWidth, screenHeight);
        }
    }

    /**
     * A null fragment or a missing manager skips the transaction, but the category bar selection is
     * still cleared.
     */
    private void closePanel(Fragment fragment) {
        if (fragment != null) {
            if (fragmentManager != null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(0, R.anim.editor_fragment_exit);
                transaction.remove(fragment);
                transaction.commit();
            }
        }
    if(categoryMainFragment!=null){
        categoryMainFragment.clearSelection();
    }
    }

    /**
     * Slides the main panel down and docks the given fragment in bottom_fragment_container4;
     * unlike the other two panel openers, the new container is not slid up here, because
     * SlideInListener drives the rest of the animation.
     */
    private void animateFragmentIn(Fragment fragment) {
        editorView.setCanScale(false);
        if (editMode == LayoutType.Single) {
            gestureLayout.setCanOperate(false);
            gestureLayout.cancelGesture();
        }
        currentFragment = fragment;
        // The early return comes after scaling is turned off and currentFragment is set, so those
        // two changes stay in effect even when the fragment is not added again.
        if (fragment.isAdded() || fragment.isRemoving()) return;
        // The container is kept invisible until the listener reveals it, so the fragment is not
        // seen over the main panel while that panel is still moving down.
        toolPanelFrame.setAlpha(0);
        FragmentTransaction bottomTransaction = fragmentManager.beginTransaction();
        bottomTransaction.add(R.id.bottom_fragment_container4, fragment);
        bottomTransaction.commit();
        animateToolbar(false);
        ValueAnimator animator = ValueAnimator.ofFloat(0, fragmentContainer.getHeight() * 1.0f);
        // The duration grows with the panel height at 0.8 ms per pixel, so a 500 px panel slides
        // in 400 ms.
        final int animTime = (int) (fragmentContainer.getHeight() * 0.8f);
        animator.setDuration(animTime);
        animator.addUpdateListener(new SlideInListener(this, fragment));
        animator.start();
    }

    /**
     * Opens a fragment in bottom_fragment_container5 in two phases: the main panel slides down out
     * of view, then the new container slides up from below.
     */
    private void showBottomPanel(Fragment fragment) {
        editorView.setCanScale(false);
        currentFragment = fragment;
        // The container is made visible but fully transparent, so it can be laid out and measured
        // before it is shown.
        bottomPanelFrame.setAlpha(0);
        bottomPanelFrame.setVisibility(View.VISIBLE);
        FragmentTransaction bottomTransaction = fragmentManager.beginTransaction();
        bottomTransaction.add(R.id.bottom_fragment_container5, fragment);
        bottomTransaction.commit();
        animateToolbar(false);
        ValueAnimator animator = ValueAnimator.ofFloat(0, fragmentContainer.getHeight() * 1.0f);
        // The duration is one millisecond per pixel of panel height, so a 600 px panel hides in
        // 600 ms.
        final int animTime = fragmentContainer.getHeight();
        animator.setDuration(animTime);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float value = (float) animation.getAnimatedValue();
                fragmentContainer.setTranslationY(value);
                // once the main panel is fully hidden, slide the new panel up
                if (value == fragmentContainer.getHeight() * 1.0f) {
                    bottomPanelFrame.setAlpha(1.0f);
                    // The container is moved a full height down before it becomes visible, so the
                    // first frame does not flash it in its resting place.
                    bottomPanelFrame.setTranslationY(bottomPanelFrame.getHeight());
                    ValueAnimator transAnim = ValueAnimator.ofFloat(bottomPanelFrame.getHeight() * 1.0f, 0f);
                    transAnim.setDuration(400L);
                    transAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float translation = (float) animation.getAnimatedValue();
                            bottomPanelFrame.setTranslationY(translation);
                        }
                    });
                    transAnim.start();
                }
            }
        });
        animator.start();
        // The history buttons and the tool icon belong to the main toolbar, so they are hidden while
        // a secondary panel covers it.
        undoButton.setVisibility(View.GONE);
        redoButton.setVisibility(View.GONE);
        compareView.setVisibility(View.GONE);
    }

    /**
     * Builds the image layers for the current edit mode. Poster, splicing, collage and free
     * layouts arrive asynchronously from LayoutViewModel, sized by the number of images. A single
     * image is loaded right away. With no URIs, nothing is loaded and the progress bar stays
     * visible.
     */
    private void loadEditorLayout() {
        if (imageUris == null) return;
        if (editMode == LayoutType.Poster) {
            new ViewModelProvider(this).get(LayoutViewModel.class)
                    .getPosterLayouts(imageUris.size())
                    .observe(this, new Observer<SparseArrayCompat<PosterLayout>>() {
                        @Override
                        public void onChanged(SparseArrayCompat<PosterLayout> posterLayouts) {
                            // Null or empty emissions are ignored, so the progress bar stays up
                            // until a non-empty map arrives.
                            if (posterLayouts != null && posterLayouts.size() > 0) {
                                PhotoEditorActivity.this.posterLayouts = posterLayouts;
                                PosterLayout posterLayout = posterLayouts.valueAt(0);
                                int posterWidth = posterLayout.getWidth();
                                int posterHeight = posterLayout.getHeight();
                                if (editorView != null)
                                    editorView.setAspectRatio(posterWidth * 1.0f / posterHeight);

                                // The poster layer is created and added to the stack only on the
                                // first emission. Later emissions reuse it without passing it the
                                // new first layout.
                                if (posterLayer2 == null) {
                                    posterLayer2 = new PosterLayer2(PhotoEditorActivity.this, cropper);
                                    posterLayer2.setLayout(posterLayout);
                                    posterLayer2.setImages(imageUris);
                                    posterLayer2.setListener(posterTouchListener);
                                    layerStack.addLayer(posterLayer2);
                                }
                                int size = imageUris.size();
                                String path = "file:///android_asset/editor_posters/posterCollage" + size + "/highRes/poster_" + size + "_1" + ".webp";
                                loadPosterTemplate(path, posterWidth, posterHeight, posterLayout);
                                openPosterLayout();
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    });
        } else if (editMode == LayoutType.Splicing) {
            new ViewModelProvider(this).get(LayoutViewModel.class)
                    .getSplicingLayouts(imageUris.size())
                    .observe(this, new Observer<SparseArrayCompat<Layout2>>() {
                        @Override
                        public void onChanged(SparseArrayCompat<Layout2> layout2IntKeyMap) {
                            if (layout2IntKeyMap != null && layout2IntKeyMap.size() > 0) {
                                // The whole map is kept so other layouts can be chosen later, and
                                // the first entry becomes the current item.
                                splicingLayouts = layout2IntKeyMap;
                                Layout2 layout = layout2IntKeyMap.valueAt(0);
                                currentSplicingLayout = layout;

                                int width = layout.getWidth();
                                int height = layout.getHeight();

                                if (editorView != null)
                                    editorView.setAspectRatio(width * 1.0f / height);

                                // As with the poster layer, the splicing layer is built and added
                                // only once per activity.
                                if (splicingLayer == null) {
                                    splicingLayer = new SplicingLayer(PhotoEditorActivity.this, cropper);
                                    splicingLayer.bindSplicing(layout, false);
                                    splicingLayer.setUris(imageUris);
                                    splicingLayer.setListener(splicingTouchListener);
                                    layerStack.addLayer(splicingLayer);
                                }
                                int size = imageUris.size();
                                // The asset path follows the same pattern as the poster one, for
                                // example two images gives
                                // splicingCollage2/highRes/splicing_2_1.webp.
                                String path = "file:///android_asset/editor_splicings/splicingCollage" + size + "/highRes/splicing_" + size + "_1" + ".webp";
                                loadSplicingCover(path, width, height, layout);
                                // The background layer may not exist yet in splicing mode, so the
                                // layout's background colour and mode are applied only when it
                                // does.
                                if (backgroundLayer3 != null) {
                                    backgroundLayer3.setColorFromString(layout.getBackgroundColor());
                                    backgroundLayer3.setUseTemplates(layout.isUseTemplates());
                                }
                                openSplicingLayout();
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    });
        } else {
            // This branch handles the Single mode and any mode without its own branch. With an
            // empty URI list, neither the size check nor the one for more than one image matches,
            // so no layer is added.
            if (imageUris.size() == 1) {
                Uri imageUri = imageUris.get(0);
                updateOutputFormat();
                singleImageView = new SingleImageView(this, cropper);
                // A device level of zero or below uses a fixed 3000 by 3000 cap. Other levels use
                // the editor view's own maximum size.
                if (deviceLevel <= 0) {
                    singleImageView.setMaxSize(3000, 3000);
                } else {
                    singleImageView.setMaxSize(editorView.getMaxWidth(), editorView.getMaxHeight());
                }
                singleImageView.setHelper(curveView);
                singleImageView.setImageUri(imageUri);
                singleImageView.setEditorCallback(this);
                layerStack.addLayer(singleImageView);
                // The crop view may be absent, so crop parameter changes reach the image layer
                // only when it exists.
                if (cropControllerView != null)
                    cropControllerView.setOnCropParamsChangeListener(singleImageView);
                // A sticker group given at start opens the sticker picker directly once the image
                // layer is in place.
                if (stickerGroupName != null) {
                    openStickerPicker(stickerGroupName);
                }
                progressBar.setVisibility(View.GONE);
            } else if (imageUris.size() > 1) {
                if (editMode == LayoutType.Collage) {
                    new ViewModelProvider(this).get(LayoutViewModel.class)
                            .getCollageLayouts(imageUris.size())
                            .observe(this, editorLayoutIntKeyMap -> {
                                if (editorLayoutIntKeyMap != null && editorLayoutIntKeyMap.size() > 0) {
                                    editorLayouts = editorLayoutIntKeyMap;
                                    EditorLayout editorLayout = editorLayoutIntKeyMap.valueAt(0);
                                    // Unlike the poster and splicing branches, a new collage layer
                                    // is built and added on every non-empty emission.
                                    collageLayer = new CollageLayer(PhotoEditorActivity.this, cropper);
                                    collageLayer.setShape(editorLayout);
                                    collageLayer.setLayerUris(imageUris);
                                    collageLayer.setListener(collageTouchListener);
                                    // the Transform panel's flip and confirm act on the collage's cells
                                    if (cropControllerView != null)
                                        cropControllerView.setOnCropParamsChangeListener(collageLayer);
                                    layerStack.addLayer(collageLayer);
                                    progressBar.setVisibility(View.GONE);
                                }
                            });
                } else if (editMode == LayoutType.Free) {
                    new ViewModelProvider(this).get(LayoutViewModel.class)
                            .getFreeLayouts(imageUris.size())
                            .observe(this, new Observer<SparseArrayCompat<LayoutConfig>>() {
                                @Override
                                public void onChanged(SparseArrayCompat<LayoutConfig> layoutConfigIntKeyMap) {
                                    if (layoutConfigIntKeyMap != null && layoutConfigIntKeyMap.size() > 0) {
                                        LayoutConfig layoutConfig = layoutConfigIntKeyMap.valueAt(0);
                                        layoutConfigs = layoutConfigIntKeyMap;
                                        // The free layer is built with the application context,
                                        // not the activity.
                                        freeEffectSplicingLayer = new FreeEffectSplicingLayer(getApplicationContext(), cropper);
                                        freeEffectSplicingLayer.setTouchHandler(layerCallback);
                                        freeEffectSplicingLayer.setImageUris(imageUris);
                                        freeEffectSplicingLayer.applyLayout(layoutConfig);
                                        layerStack.addLayer(freeEffectSplicingLayer);
                                        // This is the default background, used unless an initial
                                        // path was supplied.
                                        String path = "file:///android_asset/editor_frees/freeCollage1/highRes/free_1.png";

                                        // the initially selected background is only used on the first load
                                        if (layoutInitLoad && !TextUtils.isEmpty(initSelectPath)) {
                                            // The flag is cleared here, so later emissions fall
                                            // back to the default asset background.
                                            layoutInitLoad = false;
                                            path = initSelectPath;
                                        }
                                        FreeBackgroundItem backgroundItem;
                                        // An existing background layer is reconfigured in place,
                                        // so the stack holds only one. Draw order 1 places it at
                                        // that slot.
                                        if (backgroundLayer2 != null) {
                                            backgroundLayer2.setShowColor(false);
                                            backgroundLayer2.setCustomImage(false);
                                            backgroundLayer2.setUri(path);
                                            backgroundLayer2.setDrawOrder(1);
                                            backgroundItem = backgroundLayer2.createPathLayer(path);
                                        } else {
                                            backgroundLayer2 = new BackgroundLayer2(PhotoEditorActivity.this, cropper);
                                            backgroundLayer2.setShowColor(false);
                                            backgroundLayer2.setCustomImage(false);
                                            backgroundLayer2.setUri(path);
                                            backgroundLayer2.setDrawOrder(1);
                                            backgroundItem = backgroundLayer2.createPathLayer(path);
                                            boolean added = layerStack.addLayer(backgroundLayer2);
                                            if (added) {
                                                // Visibility is updated only when the stack accepts
                                                // the newly added layer.
                                                layerStack.updateVisibility(1);
                                            }
                                        }
                                        // A gesture is attached only when a background item could
                                        // be created from the path.
                                        if (backgroundItem != null) {
                                            addGesture(backgroundItem);
                                        }
                                    }
                                    // Unlike the other branches, the progress bar is hidden even
                                    // for a null or empty emission.
                                    progressBar.setVisibility(View.GONE);
                                }
                            });
                }
            }
        }
    }

    /**
     * This works like showBottomPanel but uses bottom_fragment_container. In Single mode it also
     * stops gestures on the image so touches go to the panel.
     */
    private void animateSettingsIn(Fragment fragment) {
        editorView.setCanScale(false);
        if (editMode == LayoutType.Single) {
            gestureLayout.setCanOperate(false);
            gestureLayout.cancelGesture();
        }
        currentFragment = fragment;
        flipContainer.setAlpha(0);
        flipContainer.setVisibility(View.VISIBLE);
        FragmentTransaction bottomTransaction = fragmentManager.beginTransaction();
        bottomTransaction.add(R.id.bottom_fragment_container, fragment);
        bottomTransaction.commit();
        animateToolbar(false);
        ValueAnimator animator = ValueAnimator.ofFloat(0, fragmentContainer.getHeight() * 1.0f);
        final int animTime = fragmentContainer.getHeight();
        animator.setDuration(animTime);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float value = (float) animation.getAnimatedValue();
                fragmentContainer.setTranslationY(value);
                // once the main panel is fully hidden, slide the new panel up
                if (value == fragmentContainer.getHeight() * 1.0f) {
                    flipContainer.setAlpha(1.0f);
                    flipContainer.setTranslationY(flipContainer.getHeight());
                    ValueAnimator transAnim = ValueAnimator.ofFloat(flipContainer.getHeight() * 1.0f, 0f);
                    transAnim.setDuration(400L);
                    transAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float translation = (float) animation.getAnimatedValue();
                            flipContainer.setTranslationY(translation);
                        }
                    });
                    transAnim.start();
                }
            }
        });
        animator.start();

        undoButton.setVisibility(View.GONE);
        redoButton.setVisibility(View.GONE);
        compareView.setVisibility(View.GONE);
    }

    /**
     * Opens the sticker picker styled with the current colour mode, background colour and bar
     * colour.
     */
    private void openStickerPicker(String groupName) {
        final StickerPickerFragment fragment = StickerPickerFragment.newInstance(groupName);
        fragment.setBackgroundStyle(colorMode.toString(), backgroundColor, barColorInt);
        // The fragment is recorded before the panel animation starts, so it is already set while
        // the picker is shown.
        shownFragment = fragment;
        setRetryListener(fragment);
        animateSettingsIn(fragment);
        int size = layerStack.size();
        // Every sticker layer in the stack, not just the first, receives retryListener.
        for (int i = 0; i < size; i++) {
            ImageLayer imageLayer = layerStack.getLayer(i);
            if (imageLayer instanceof StickerLayer) {
                ((StickerLayer) imageLayer).updateElements(retryListener);
            }
        }
    }


    /**
     * The fields are cleared even when removeFragment skips the removal, so any fragment still
     * attached is no longer referenced here.
     */
    private void releaseFragments() {
        removeFragment(currentFragment);
        removeFragment(borderSettingsFragment);
        removeFragment(collageLayoutFragment);
        removeFragment(ratioFragment);
        removeFragment(layoutListFragment);
        removeFragment(backgroundFragment);
        currentFragment = null;
        borderSettingsFragment = null;
        collageLayoutFragment = null;
        ratioFragment = null;
        layoutListFragment = null;
        backgroundFragment = null;
    }

    private void removeFragment(Fragment fragment) {
        // Nothing is removed while effectFragment is set or before fragmentManager exists. Null
        // fragments are ignored.
        if (fragment != null && fragmentManager != null && effectFragment == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(fragment);
            // The background panel's teardown removes it again while a stopped editor is destroyed.
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Starts an export of the current edit. When addToGallery is true, a result panel is shown
     * first and the save is also added to the gallery. skipNextUpdate is set before any work
     * begins.
     */
    private void startSave(boolean addToGallery) {
        saveInPlace = addToGallery;
        skipNextUpdate = true;

        // The result fragment is stored through setSaveResultCallback. The save result can then
        // reach it as a UriCallback.
        if (addToGallery) {
            bottomContainer.setVisibility(View.VISIBLE);
            imageResultFragment = ImageResultFragment.newInstance(0);
            setSaveResultCallback(imageResultFragment);
            if (fragmentManager != null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(R.id.root, imageResultFragment);
                transaction.commit();
            }
        }

        ImageSaver imageSaver = new ImageSaver(savePath);
        // Every mode except Single starts from a square limit. The branches below may then replace
        // it.
        if (editMode != LayoutType.Single) {
            applyOutputSize(imageSaver, LensRatio.OneToOne);
        }
        // Only single-image edits keep the source.
        imageSaver.setKeepSource(editMode == LayoutType.Single);
        // Both scale steps change backgroundLayer before serialization below. They run only when
        // the editor has no fixed ratio.
        applyRatioScale();
        applyCropScale();

        try {

            imageSaver.setQuality(outputQuality);

            // Single-image edits are saved as PNG when transparentBackground is set. The
            // transparent background from addBackgroundLayer needs an alpha channel to survive.
            if (transparentBackground && editMode == LayoutType.Single) {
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
                LensRatio imageSaverAspectRatio = editorView.getRatio();

                if (editMode == LayoutType.Free) {
                    applyOutputSize(imageSaver, LensRatio.TwoToThree);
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
                    // The long-side limit for a single image depends on the image size,
                    // device level, full-resolution mode, gallery saving and screen width.
                    int maxSize = EditorUtils.calculateMaxSize(imageWidth, imageHeight, deviceLevel, fullResolution, addToGallery, screenWidth);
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
                    if (singleImageView != null) {
                        singleImageView.setSingleSize(width, height);
                    }
                    imageSaver.setMaxPhotoSize(width, height);
                } else {
                    applyOutputSize(imageSaver, imageSaverAspectRatio == null ? LensRatio.OneToOne : imageSaverAspectRatio);
                }
            }

            // Save to JSON
            StringWriter writer = new StringWriter();
            JsonWriter jsonWriter = new JsonWriter(writer);
            if (cropper != null) {
                cropper.serialize(jsonWriter);
            }
            jsonWriter.close();
            String json = writer.toString();
            writer.close();
            Log.d("PhotoEditorActivity", "Save : " + json);

            // A new LayerEditor is built for every save and replaces any earlier one held in
            // layerEditor.
            layerEditor = new LayerEditor(getApplication(), this);
            FinalBitmapProvider finalBitmapProvider = new FinalBitmapProvider(imageSaver);
            finalBitmapProvider.setSize(editorView.getMaxWidth(), editorView.getMaxHeight());
            finalBitmapProvider.setEditor(layerEditor);
            UriTask task = new UriTask(json, layerEditor, finalBitmapProvider, imageSaver);
            // saveResultListener gets both the progress events and the result for this task.
            task.setListener(saveResultListener);
            task.setCallback(saveResultListener);
            addGesture(task);
        } catch (IOException e) {
        }
    }

    private void setRetryListener(RetryListener retryListener) {
        this.retryListener = retryListener;
    }

    private void setToggleListener(ToggleListener toggleListener) {
        this.toggleListener = toggleListener;
    }

    private void setBrushListener(BrushListener brushListener) {
        this.brushListener = brushListener;
    }

    private void setBlurStyleCallback(BlurStyleCallback blurStyleCallback) {
        this.blurStyleCallback = blurStyleCallback;
    }

    private void setSaveResultCallback(UriCallback saveResultCallback) {
        this.saveResultCallback = saveResultCallback;
    }

    /**
     * Adds the background layer only once. It needs a config and a layer stack, and is skipped
     * while backgroundLayer already exists.
     */
    private void addBackgroundLayer() {
        if (cropper != null && layerStack != null && backgroundLayer == null) {
            backgroundLayer = new BackgroundLayer(this, cropper);
            // When transparentBackground is set, the background shows no color. Otherwise it is
            // filled with solid white.
            if (transparentBackground) {
                backgroundLayer.setShowColor(false);
                backgroundLayer.setColor(Color.WHITE);
                backgroundLayer.setTransparent(transparentBackground);
            } else {
                backgroundLayer.setTransparent(false);
                backgroundLayer.setShowColor(true);
                backgroundLayer.setColor(Color.WHITE);
            }

            boolean added = layerStack.addLayer(backgroundLayer);
            // Visibility is refreshed only when the stack accepted the new layer.
            if (added) {
                layerStack.updateVisibility(0);
            }
        }
    }

    /**
     * Splicing mode hides the history buttons and the toolbar icon. Other modes hand the navigation
     * buttons back to updateNavButtons.
     */
    private void setToolbarVisible(boolean onSplicingMode) {
        if (onSplicingMode) {
            undoButton.setVisibility(View.GONE);
            redoButton.setVisibility(View.GONE);
            compareView.setVisibility(View.GONE);
        } else {
            updateNavButtons();
        }
    }

    /**
     * Any mode other than DEFAULT recolors the bars, the containers and the icons. DEFAULT only
     * removes the tint from the toolbar icons and leaves the background colors alone.
     */
    private void applyThemeColors() {
        if (ColorMode.DEFAULT != colorMode) {
            applyImmersiveFlags();
            int bgColor = getResources().getColor(R.color.editor_tertiary_background_light);
            toolbar.setTitleTextColor(backgroundColor);
            backButton.setColorFilter(backgroundColor);
            rootLayout.setBackgroundColor(barColorInt);
            toolbar.setBackgroundColor(barColorInt);

            topContainer.setBackgroundColor(bgColor);
            fragmentContainer.setBackgroundColor(barColorInt);
            bottomFrame.setBackgroundColor(bgColor);
            toolPanelFrame.setBackgroundColor(barColorInt);

            categoryBarFrame.setBackgroundColor(barColorInt);
            titleText.setTextColor(backgroundColor);
            topOffsetFrame.setBackgroundColor(barColorInt);
            curveView.setTypeStyle(colorMode);
            captionBar.setBackgroundColor(barColorInt);

            confirmButton.setColorFilter(backgroundColor);
            subToolView.setColorFilter(backgroundColor);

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
                    Menu menu = toolbar.getMenu();
                    if (menu != null) {
                        MenuItem item = menu.getItem(i);
                        if (item != null) {
                            Drawable icon = item.getIcon();
                            if (icon != null) {
                                icon.setColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP);
                            }
                        }
                    }
                }
            }
            // Icon
            compareView.setImageResource(R.drawable.editor_img_infos_dark);
            undoButton.setImageResource(R.mipmap.editor_redo_secondary_dark);
            redoButton.setImageResource(R.mipmap.editor_redo_dark);
        } else {
            Drawable navIcon = toolbar.getNavigationIcon();
            if (navIcon != null) {
                navIcon.clearColorFilter();
            }
            if (toolbar.getMenu() != null) {
                for (int i = 0; i < toolbar.getMenu().size(); i++) {
                    Menu menu = toolbar.getMenu();
                    if (menu != null) {
                        MenuItem item = menu.getItem(i);
                        if (item != null) {
                            Drawable icon = item.getIcon();
                            if (icon != null) {
                                icon.clearColorFilter();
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
    private void applyOutputSize(ImageSaver imageSaver, LensRatio maxSize) {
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
                && backgroundLayer != null && singleImageView != null) {
            float longSide = Math.max(editorView.getEditorWidth(), editorView.getEditorHeight());
            float scale = estimatedSize / longSide;
            backgroundLayer.setScale(scale);
        }
    }

    private void applyRatioScale() {
        if (editorView != null && editorView.getRatio() == null
                && backgroundLayer != null && collageLayer != null) {
            Pair<Integer, Integer> size = ImageSaver.MaxSize.P1920.convert(LensRatio.OneToOne);
            // The scale covers both axes by taking the larger of the two factors. With a 1920
            // square over an editor of 960 by 1280, 2 wins over 1.5.
            float widthScale = size.first * 1f / editorView.getEditorWidth();
            float heightScale = size.second * 1f / editorView.getEditorHeight();
            float scale = Math.max(widthScale, heightScale);
            backgroundLayer.setScale(scale);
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
     * Opens the poster template panel. It needs both fragmentManager and categoryMainFragment.
     */
    private void openPosterLayout() {
        if (fragmentManager != null) {
            if (categoryMainFragment != null) {
                categoryMainFragment.setSelectedPosition(0);
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                setToolbarVisible(true);
                posterFragment = new PosterFragment();

                shownFragment = posterFragment;
                fragmentContainer.setBackgroundColor(Color.TRANSPARENT);
                Bundle bundle = new Bundle();
                bundle.putInt("layoutSelectPosition", currentProgress);
                if (imageUris != null) {
                    bundle.putInt("posterImageSize", imageUris.size());
                }

                // Only the first panel opened gets layoutInitLoad set to true. Both layout panels
                // clear the flag after using it.
                bundle.putBoolean("layoutInitLoad", layoutInitLoad);
                layoutInitLoad = false;

                posterFragment.setArguments(bundle);
                transaction.setCustomAnimations(R.anim.editor_panel_enter, R.anim.editor_panel_exit);
                transaction.replace(R.id.poster_template_layout, posterFragment);
                transaction.commit();
            }
        }
    }

    /**
     * Adds the uri to the selected image layer if one exists. Otherwise it creates a new image
     * layer and pushes it onto the stack. In both cases the action listener is attached.
     */
    private void addImageElement(Uri uri) {
        ImageLayer selectedLayer = layerStack.getSelectedLayer();
        if (selectedLayer instanceof EmptyLayer) {
            LayerGroup elementLayer = (EmptyLayer) selectedLayer;
            BoundedElement element = new BoundedElement(topOffset, topOffset, elementLayer);
            elementLayer.addChild(element);
            element.setImageUri(uri);
            // Collage mode follows whether a collage layer exists.
            element.setCollage(collageLayer != null);
            elementLayer.setTouchHandler(layerCallback);
        } else {
            LayerGroup<BoundedElement, Void> elementLayer = new EmptyLayer(this, cropper);
            elementLayer.setTouchHandler(layerCallback);
            layerStack.addLayer(elementLayer);
            BoundedElement element = new BoundedElement(topOffset, topOffset, elementLayer);
            elementLayer.addChild(element);
            element.setImageUri(uri);
            element.setCollage(collageLayer != null);
        }
    }

    /**
     * Opens the splicing template panel and passes along the pending initial selection path.
     */
    private void openSplicingLayout() {
        if (fragmentManager != null) {
            if (categoryMainFragment != null) {
                categoryMainFragment.setSelectedPosition(0);
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                setToolbarVisible(true);
                splicingFragment = new SplicingFragment();
                shownFragment = splicingFragment;

                fragmentContainer.setBackgroundColor(Color.TRANSPARENT);

                Bundle bundle = new Bundle();
                bundle.putInt("layoutSelectPosition", currentProgress);
                if (imageUris != null) {
                    bundle.putInt("splicingImageSize", imageUris.size());
                }

                bundle.putBoolean("layoutInitLoad", layoutInitLoad);
                bundle.putString("initSelectPath", initSelectPath);
                layoutInitLoad = false;
                splicingFragment.setArguments(bundle);
                transaction.setCustomAnimations(R.anim.editor_panel_enter, R.anim.editor_panel_exit);
                transaction.replace(R.id.poster_template_layout, splicingFragment);
                transaction.commit();
            }
        }
        // The path is used only once. It is cleared even when the panel could not open.
        initSelectPath = null;
    }


    /**
     * Reuses the poster layer if there is one. Otherwise it builds a new one, attaches the
     * selection listener and adds it to the stack. The origin size comes from the top container.
     */
    private void loadPosterTemplate(String templateUrl, int width, int height, PosterLayout layout) {
        PosterImageLoader templateTask;
        if (posterLayer != null) {
            if (topContainer != null) {
                posterLayer.setOriginSize(topContainer.getWidth(), topContainer.getHeight());
            }
            posterLayer.setCustomImage(false);
            posterLayer.setUri(templateUrl);
            posterLayer.onIndexChanged(1);
            posterLayer.setLayout(layout);
            templateTask = posterLayer.createItem(templateUrl);
        } else {
            posterLayer = new PosterLayer(this, cropper);
            if (topContainer != null) {
                posterLayer.setOriginSize(topContainer.getWidth(), topContainer.getHeight());
            }
            posterLayer.setCustomImage(false);
            posterLayer.setUri(templateUrl);
            posterLayer.onIndexChanged(1);
            posterLayer.setLayout(layout);
            posterLayer.setSelectionListener(textEditListener);
            templateTask = posterLayer.createItem(templateUrl);
            layerStack.addLayer(posterLayer);
        }
        // A template item is queued only when the layer produced one.
        if (templateTask != null) {
            addGesture(templateTask);
        }
    }

    /**
     * Same pattern as loadPosterTemplate, but for the splicing cover layer. The max size and the cover
     * listener are set only when the layer is first created.
     */
    private void loadSplicingCover(String imageUrl, int width, int height, Layout2 templateItem) {
        SyncDrawableLoader element;
        if (splicingCoverLayer != null) {
            if (topContainer != null) {
                splicingCoverLayer.setOriginSize(topContainer.getWidth(), topContainer.getHeight());
            }
            splicingCoverLayer.setCustomImage(false);
            splicingCoverLayer.setUri(imageUrl);
            splicingCoverLayer.setCurrentIndex(1);
            splicingCoverLayer.setLayout(templateItem);
            element = splicingCoverLayer.createCover(imageUrl);
        } else {
            splicingCoverLayer = new SplicingCoverLayer(this, cropper);
            if (topContainer != null) {
                splicingCoverLayer.setOriginSize(topContainer.getWidth(), topContainer.getHeight());
            }
            splicingCoverLayer.setMaxHeight(editorView.getMaxWidth(), editorView.getMaxHeight());
            splicingCoverLayer.setCustomImage(false);
            splicingCoverLayer.setUri(imageUrl);
            splicingCoverLayer.setCurrentIndex(1);
            splicingCoverLayer.setLayout(templateItem);
            splicingCoverLayer.setListener(textInputListener);
            element = splicingCoverLayer.createCover(imageUrl);
            layerStack.addLayer(splicingCoverLayer);
        }
        if (element != null) {
            addGesture(element);
        }
    }

    /**
     * The color panel opens only after the panel animation is done and when no other request is
     * pending. isAwaitingCrop stops a second panel from opening.
     */
    private void openCurveEditor(final SizePicker splicingElement) {
        if (splicingFragment != null) {
            splicingFragment.expandPanel(200, true);
        }
        if (!isAwaitingCrop && animationDone) {
            sizePicker = splicingElement;
            colorPanel = new ColorPanel();
            isAwaitingCrop = true;
            shownFragment = colorPanel;
            showBottomPanel(colorPanel);
            colorPanel.setSelectedColor(splicingElement.getColor());
        }
    }

    /**
     * Zero or negative offsets are treated as no keyboard. A positive offset lifts the container
     * by that many pixels and shows a hidden bar.
     */
    private void updateBottomMargin() {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) captionBar.getLayoutParams();

        if (keyboardOffset <= 0) {
            layoutParams.bottomMargin = 0;
        } else {
            layoutParams.bottomMargin = keyboardOffset;
        }
        captionBar.setLayoutParams(layoutParams);

        // The bar is shown again at full alpha, because an earlier hide may have faded it out.
        if (captionPanel.getVisibility() == View.GONE && keyboardOffset > 0) {
            captionPanel.setAlpha(1f);
            captionPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads only the image header to pick the output format and whether transparency is kept. Only
     * PNG leaves transparentBackground true; WebP, JPEG, any other type and an empty path all
     * fall back to false.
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
                transparentBackground = true;
                outputFormat = "png";
            } else if ("image/webp".equals(mime)) {
                outputFormat = "webp";
                transparentBackground = false;
            } else if ("image/jpeg".equals(mime)) {
                outputFormat = "jpeg";
                transparentBackground = false;
            } else {
                outputFormat = "jpeg";
                transparentBackground = false;
            }
        } else {
            outputFormat = "jpeg";
            transparentBackground = false;
        }
    }


    /**
     * Applies typed text to the selected text layer. If the selected layer is a TextLayer whose
     * selected editor is in state 8, that editor's text is replaced in place. Otherwise a new
     * SizePicker is created, which is only attached when the text is non-empty.
     */
    private void applyTextInput(Editable text){
        ImageLayer activeLayer = layerStack.getSelectedLayer();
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
                editor.setCollage(collageLayer != null);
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
            layer = new TextLayer(this, cropper);
            layer.setTouchHandler(layerCallback);
            layerStack.addLayer(layer);
        }

        editor = new SizePicker(layer);
        editor.setCollage(collageLayer != null);
        editor.setListener(this);

        if (!TextUtils.isEmpty(text)) {
            editor.append(text);
            layer.setEditable(true);
            layer.addText(editor);
            compareView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * True hides sticker, text and brush layers (INVISIBLE) and false shows them. Only the showing
     * path refreshes each layer before it is drawn again.
     */
    private void setTextLayersHidden(boolean hidden) {
        ImageLayer layer;
        ListIterator<ImageLayer> it = layerStack.listIterator();

        while (it.hasNext()) {
            layer = it.next();
            if (layer instanceof StickerLayer || layer instanceof TextLayer || layer instanceof BrushNewLayer) {
                layer.setLayerState(hidden ? 4 : 0);
                if(!hidden) {
                    layer.requestRender();  //展示时需要刷新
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
        // When confirmExit is true, a confirmation dialog comes before the ad. The
        // isFinishing/isDestroyed checks keep dismiss from running on a window that is already
        // gone, since the callback can arrive after the activity starts closing.
        if(confirmExit){
            ActionDialog dialog = new ActionDialog(this);
            dialog.setListener(new ActionDialog.ActionListener() {
                @Override
                public void onConfirm() {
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
                        Intent intent = new Intent();
                        intent.putExtra("key_go_home", false);
                        intent.putExtra("key_go_home_type", "onBackPressed");
                        setResult(RESULT_OK, intent);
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
                Intent intent = new Intent();
                intent.putExtra("key_go_home", false);
                intent.putExtra("key_go_home_type", "onBackPressed");
                setResult(RESULT_OK, intent);
                finish();
            }
        }

    }


    /**
     * Puts the selected element of every sticker, text and brush layer into state 8 (active) or
     * 16. It casts to LayerGroup, so those three layer types must extend it. transformableElement is
     * cleared whenever at least one selected element is found.
     */
    private void setTextEditorsState(boolean isActive) {
        ListIterator<ImageLayer> it = layerStack.listIterator();
        OverlayElement editor;
        ImageLayer layer;

        while (it.hasNext()) {
            layer = it.next();
            if (layer instanceof StickerLayer || layer instanceof TextLayer || layer instanceof BrushNewLayer) {
                editor = ((LayerGroup) layer).getSelected();
                if (editor != null) {
                    transformableElement = null;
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
            undoButton.setVisibility(View.VISIBLE);
            redoButton.setVisibility(View.VISIBLE);
        } else {
            undoButton.setVisibility(View.GONE);
            redoButton.setVisibility(View.GONE);
        }

        if (hasEdited) {
            compareView.setVisibility(View.VISIBLE);
        } else {
            compareView.setVisibility(View.GONE);
        }
    }


    /**
     * First re-attaches any pending effect fragment. With removeAll set, it drops the current tool
     * fragment and every typed reference to it. Without removeAll, it only does so while an
     * element is active, and keeps a ColorPanel or sticker picker open.
     */
    private void clearActiveFragment(boolean removeAll) {
        if (effectFragment != null) {
            attachFragment(effectFragment);
            if (collageLayer != null) {
                collageLayer.clearSelection();
            }
            effectFragment = null;
        }

        if (removeAll) {
            if (shownFragment != null) {
                detachFragment(shownFragment);
                // All typed references are nulled together with shownFragment so that none of
                // them points to a fragment that has been detached.
                shownFragment = null;
                ratioFragment = null;
                filterAdjustFragment = null;
                borderSettingsFragment = null;
                cropFilterFragment = null;
                if (categoryMainFragment != null) {
                    categoryMainFragment.clearSelection();
                }
            }
        } else if (overlayElement != null) {
            if (shownFragment != null
                    && !(shownFragment instanceof ColorPanel)
                    && !(shownFragment instanceof StickerPickerFragment)) {
                detachFragment(shownFragment);
                shownFragment = null;
                ratioFragment = null;
                filterAdjustFragment = null;
                borderSettingsFragment = null;
                cropFilterFragment = null;
                if (categoryMainFragment != null) {
                    categoryMainFragment.clearSelection();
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
     * lastNightMode stores the previous UI_MODE_NIGHT value.
     */
    private void applyEditorStyle(String style, boolean force) {
        int nightMode;
        nightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

        if (force || nightMode != lastNightMode) {
            // Empty style returns before lastNightMode is updated, so a later call with a style
            // still sees the change.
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
                colorMode = ColorMode.WHITE;
                backgroundColor = getResources().getColor(ColorRes.whiteBackground);
                barColorInt = getResources().getColor(ColorRes.whiteBar);
            } else {
                colorMode = ColorMode.DEFAULT;
                backgroundColor = getResources().getColor(ColorRes.defaultBackground);
                barColorInt = getResources().getColor(ColorRes.defaultBar);
            }

            // The forced call comes from parseIntent, before any views exist, so applyThemeColors
            // is skipped there and only the colour fields are set.
            if (!force) {
                applyThemeColors();
            }
            lastNightMode = nightMode;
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
        if ((isEnabled && colorPanel != null && activeEditor != null && !(activeEditor instanceof SizePicker))
                || (colorPanel != null && !hasPendingRender && sameEventCount == countTextLayers() && splicingLayer == null)) {
            isAwaitingCrop = false;
            attachFragment(colorPanel);
            colorPanel = null;
            overlayElement = null;
            sameEventCount = 0;
            hasPendingRender = false;

            if (editMode == LayoutType.Collage) {
                collagePanelClosed = true;
            }
        }

        if ((!(activeEditor instanceof SizePicker) && isEnabled)
                || (!isEnabled && activeEditor instanceof SizePicker && !hasPendingRender && activeEditor == overlayElement)) {
            overlayElement = null;
        }
    }


    /**
     * Always creates a fresh text layer, unlike applyTextInput, which reuses a selected layer. The
     * layer is added even when the text is empty, but in that case it has no text editor.
     */
    private void addTextEditor(Editable text, TextStyle style) {
        TextLayer layer = new TextLayer(this, cropper);
        layer.setTouchHandler(layerCallback);
        layerStack.addLayer(layer);

        SizePicker editor = new SizePicker(layer);
        editor.setCollage(collageLayer != null);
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
            compareView.setVisibility(View.VISIBLE);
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
        layerStack = (cropper = new LayerEditor(this, this)).getLayerStack();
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
            adEnabled = intent.getBooleanExtra("key_load_ads", true);
            keepExif = intent.getBooleanExtra("key_keep_exif", false);
            privateDirectory = intent.getBooleanExtra("key_private_directory", false);
            selectPosition = intent.getIntExtra("key_select_position", 0);
            initSelectPath = intent.getStringExtra("key_select_path");
            showSetting = intent.getBooleanExtra("key_show_setting", true);
            transparentBackground = intent.getBooleanExtra("isTransparentBackground", true);
            followSystem = intent.getBooleanExtra("key_follow_system", false);
            // The image format extra is read but its value is discarded; outputFormat is left
            // unchanged here.
            intent.getStringExtra("key_image_format");
            allowEdit = true;
            if (TextUtils.isEmpty(downloadTipContent)) {
                downloadTipContent = getResources().getString(StringRes.downloadTipContent);
            }
            hasChanges = intent.getBooleanExtra("key_remove_promotion", false);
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
                intentUri = EditorConfig.defaultPackage;
            }
            containEraser = intent.getBooleanExtra("key-contain-eraser", false);
            isShowStyle = intent.getBooleanExtra("key_is_show_style", false);
            editorStyle = intent.getStringExtra("key_editor_style");
            applyEditorStyle(editorStyle, true);
            // Poster and Splicing are chosen by the type extra regardless of image count.
            // Otherwise one image gives Single and 2 to 9 give Free or Collage. An empty list or
            // more than 9 images leave editMode at None.
            if (imageUris != null) {
                String editorType = intent.getStringExtra("key_editor_type");
                if ("Poster".equals(editorType)) {
                    editMode = LayoutType.Poster;
                    transparentBackground = false;
                } else if ("Splicing".equals(editorType)) {
                    editMode = LayoutType.Splicing;
                    transparentBackground = false;
                } else if (imageUris.size() == 1) {
                    editMode = LayoutType.Single;
                } else if (imageUris.size() > 1 && imageUris.size() <= 9) {
                    transparentBackground = false;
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
        for (ImageLayer layer : layerStack.getLayers()) {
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
        ImageProcessor processor = cropper;
        if (processor != null) {
            for (ImageLayer layer : processor.getLayerStack().getLayers()) {
                if (layer.getLayerState() == 8) {
                    return true;
                }
            }
        }

        return false;
    }

    private void dismissPanelsOnOutsideTouch(MotionEvent ev) {
        if (topOffsetFrame != null && editorView != null) {
            float y = ev.getRawY();
            int offsetHeight = topOffsetFrame.getHeight();
            int bottomHeight = getWindow().getDecorView().getHeight();
            // Touches above the editor, or between the editor and the bottom bar, close the open panels
            boolean outside = false;
            // A touch counts as outside when it falls between the editor's bottom (offset by the
            // top container height) and the top of the bottom container, or above the editor's
            // top; raw Y is screen-based, hence the offset.
            int editorBottom = editorView.getBottom() + offsetHeight;
            int panelTop = bottomHeight - toolPanelFrame.getHeight();
            if (y > editorBottom && y < panelTop) {
                outside = true;
            } else if (y < editorView.getTop() + offsetHeight) {
                outside = true;
            }

            if (outside) {
                // Poster mode keeps its own pending panel and selection, so it is restored and
                // cleared separately from the collage path.
                if (editMode == LayoutType.Poster) {
                    if (toolListFragment2 != null) {
                        attachFragment(toolListFragment2);
                        toolListFragment2 = null;
                    }

                    if (posterLayer2 != null) {
                        posterLayer2.clearSelection();
                    }
                } else {
                    if (collageLayoutFragment != null) {
                        attachFragment(collageLayoutFragment);
                        collageLayoutFragment = null;
                    }

                    if (collageLayer != null) {
                        collageLayer.clearSelection();
                    }
                    setTextEditorsState(false);
                    // The edit panel is only dropped while an element edit is in progress;
                    // clearing the active item here means the next pick of the same picker reopens
                    // the panel.
                    if (colorPanel != null && isAwaitingCrop) {
                        attachFragment(colorPanel);
                        colorPanel = null;
                        isAwaitingCrop = false;
                        overlayElement = null;
                        // Scrolling is switched back on for Splicing mode once no element is being
                        // edited.
                        if (editMode == LayoutType.Splicing) {
                            scrollView.setCanScroll(true);
                        }
                    }
                }
            }

        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While saveInPlace is false every touch is swallowed and never reaches the views.
        if (!this.saveInPlace) {
            return true;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            this.lastTouchTime = System.currentTimeMillis();
            // After a lift, a released screen is kept on again and message 3 is posted a second
            // later; any earlier message 3 is removed first so only one is pending.
            if (screenOnReleased && this.handler != null) {
                this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                this.handler.removeMessages(3);
                this.handler.sendEmptyMessageDelayed(3, 1000L);
                screenOnReleased = false;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * With a fragment showing, both history buttons are hidden; with none, the no-argument overload
     * decides their state.
     */
    private void updateNavButtons(Fragment fragment) {
        if (fragment != null) {
            undoButton.setVisibility(View.GONE);
            redoButton.setVisibility(View.GONE);
        } else {
            updateNavButtons();
        }

    }

    /**
     * compareHidden records that this method hid the compare view, so the view can be shown again
     * later.
     */
    private void hideCompareView() {
        if ((collageLayer != null)
                && compareView != null
                && (compareView.getVisibility() == View.VISIBLE)) {
            compareHidden = true;
            compareView.setVisibility(View.GONE);
        }
    }

    /**
     * The SDK checks keep each flag to API levels that define it; the light-bar flags are only
     * used on Lollipop and above.
     */
    @SuppressLint("NewApi")
    private void applyImmersiveFlags() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        View decorView = getWindow().getDecorView();

        int uiOptions = decorView.getSystemUiVisibility();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }
        decorView.setSystemUiVisibility(uiOptions);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (colorMode == EditorCallback.ColorMode.DEFAULT) {
                window.setNavigationBarColor(ContextCompat.getColor(this, ColorRes.editorBarColor));
                window.setStatusBarColor(ContextCompat.getColor(this, ColorRes.editorBarColor));
            } else {
                // This replaces the whole system UI visibility set just above, so LAYOUT_STABLE is
                // lost in the non-default colour mode.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                        View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                window.setNavigationBarColor(barColorInt);
                window.setStatusBarColor(barColorInt);
            }
        }
    }

    /**
     * The service binding is asynchronous, so processingService can still be null after this
     * returns; callers below check it before use.
     */
    private void initEditor() {
        bindService(new Intent(this, ProcessingService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        progressBar.setVisibility(View.VISIBLE);
        topOffset = getResources().getDimensionPixelSize(EditorDimens.editorTopOffset);
        bottomBarHeight = getResources().getDimensionPixelSize(EditorDimens.editorBottomHeight);
        this.handler = new ActivityHandler(this);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this);
        this.deviceLevel = DeviceUtils.getDeviceLevel(this);
        this.initScreenSize();
        Log.e("PhotoEditorActivity", "deviceLevel =" + this.deviceLevel);
        (new LoadSettingsTask()).execute();
    }

    @Override
    public EditStack createImageSource(Uri uri) {
        ProcessingService service = processingService;
        if (service != null) {
            return service.getEditManager().getStack(uri);
        }
        return null;
    }

    @Override
    public ActionListener getActionListener() {
        return optionCallback;
    }

    @Override
    public void setPageIndex(int pageIndex) {
        BackgroundLayer layer = backgroundLayer;
        if (layer != null) {
            String uri = layer.getUriString();
            layer.setShowColor(false);
            layer.setBlurRadius(pageIndex);
            layer.setCustomImage(true);
            BackgroundImageTask task;
            // With no stored background URI, the first input image is used, so imageUris must hold
            // at least one entry.
            if (TextUtils.isEmpty(uri)) {
                task = layer.createFromUri(imageUris.get(0));
            } else {
                task = layer.createFromPath(uri);
            }

            // A null task means the layer had nothing to load, and nothing is queued.
            if (task != null) {
                addGesture(task);
            }
        }
    }

    @Override
    public void onBackgroundSelected(Background category) {
        CropperBase config = cropper;
        if (config != null) {
            BackgroundImageTask task;
            BackgroundLayer layer = backgroundLayer;
            if (layer != null) {
                layer.setShowColor(false);
                task = layer.createFromItem(category);
            } else {
                backgroundLayer = new BackgroundLayer(this, config);
                backgroundLayer.setShowColor(false);
                task = backgroundLayer.createFromItem(category);
                if (layerStack.addLayer(backgroundLayer)) {
                    layerStack.updateVisibility(1);
                }
            }
            if (task != null) {
                addGesture(task);
            }
        }

    }

    @Override
    public void setEnabledFlag(boolean enabled) {
    }

    @Override
    public void reset() {
        ShopCallbackHolder holder = ShopCallbackUtil.createHolder();
        if (holder != null) {
            ShopCallbackListener callback = holder.getListener();
            if (callback != null) {
                // Opens a shop screen through the shop callback; nothing happens when no holder or
                // callback is registered.
                callback.showFragment(this, null, 5, 1);
            }
        }
    }

    @Override
    public WhiteBalanceCallback getWhiteBalance() {
        return singleImageView;
    }

    @Override
    public TextStyleCallback getTextStyle() {
        return textStyleCallback;
    }

    @Override
    public SizeCallback getSizeCallback() {
        return collageLayer;
    }

    @Override
    public ModeCallback getModeCallback() {
        return vignetteCallback;
    }

    @Override
    public void onLayerSelected(SizePicker picker) {
        if (picker != null) {
            if (picker == overlayElement && !isAwaitingCrop && !editingLocked) {
                sizePicker = picker;
                elementChanged = true;
                clearActiveFragment(true);
                ColorPanel editFragment = new ColorPanel();
                editFragment.setSelectedColor(picker.getColor());
                colorPanel = editFragment;
                isAwaitingCrop = true;
                shownFragment = editFragment;
                animateFragmentIn(editFragment);
            } else {
                clearActiveFragment(false);
                ColorPanel editFragment = colorPanel;
                if (editFragment != null) {
                    shownFragment = editFragment;
                }
            }
        }
        // overlayElement is updated even for a null picker, which clears the selection.
        overlayElement = picker;
    }

    @Override
    public void setLayers(List<EditState> layers) {
        if (layers != null && layers.size() > 0) {
            if (curveView != null) {
                curveView.reset();
            }

            EditState[] array = new EditState[layers.size()];
            layers.toArray(array);
            // processingService is not null-checked here, unlike addLayers, so this must only run
            // after the service is bound.
            processingService.setEditStates(array);
            redoButton.setEnabled(true);
            // The undo button is disabled unless undoSteps is 0.
            if (undoSteps != 0) {
                undoButton.setEnabled(false);
            }
            if (compareEnabled) {
                hasEdited = true;
                compareView.setVisibility(View.VISIBLE);
            }
            updateNavButtons();
        }
    }

    @Override
    public RotateControl getRotateControl() {
        return rotateListener;
    }

    @Override
    public void clearLayers() {

    }

    @Override
    public PanelController getPanelController() {
        return panelController;
    }

    @Override
    public void setLocked(boolean locked) {
        if (editorView != null) {
            editorView.setWBalanceMode(locked);
        }
        if (locked && gestureLayout.isGestureActive()) {
            gestureLayout.cancelGesture();
            gestureLayout.setCanOperate(false);
        }

        if (locked && compareView.getVisibility() == View.VISIBLE) {
            compareView.setVisibility(View.GONE);
            compareWasVisible = true;
        } else if (compareWasVisible) {
            compareView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public ImageListProvider getImageList() {
        if (editMode == LayoutType.Single) {
            return singleImageView;
        } else if (editMode == LayoutType.Collage) {
            return collageLayer;
        } else if (editMode == LayoutType.Free) {
            return freeEffectSplicingLayer;
        } else if (editMode == LayoutType.Poster) {
            return posterLayer2;
        } else if (editMode == LayoutType.Splicing) {
            return splicingLayer;
        }
        return null;
    }

    @Override
    public void addGesture(Request task) {
        if (processingService != null) {
            processingService.setMaxSize(maxEditorSize);
            processingService.process(task);
        }
        // The compare view is restored only after the first request, when no skip was asked for
        // and it had been visible before.
        if (!shouldRefresh && compareView != null) {
            if (!skipNextUpdate && keepCompareVisible) {
                compareView.setVisibility(View.VISIBLE);
            }
        }

        // Both flags are one-shot and reset on every call.
        shouldRefresh = false;
        skipNextUpdate = false;
    }

    @Override
    public void onLayerAdded(SizePicker picker) {
        elementChanged = true;
        openCurveEditor(picker);
    }

    @Override
    public void setSize(int width, int height) {
        if (cropper != null) {
            BackgroundLayer layer = backgroundLayer;
            if (layer != null) {
                layer.setShowColor(true);
                layer.setEdited(false);
                layer.setColor(width);
                layer.setOpacity(height);
            } else {
                addBackgroundLayer();
            }
        }
    }

    @Override
    public void onProcFinished(int state, LensRatio ratio) {
        currentSelection = state;
        if (editorView != null) {
            LensRatio aspectRatio = editorView.getRatio();
            // A missing ratio defaults to 1:1 so the output size can still be computed.
            if (aspectRatio == null) {
                aspectRatio = LensRatio.OneToOne;
            }

            Pair<Integer, Integer> dimen
                    = ImageSaver.MaxSize.P1920.convert(aspectRatio);
            if (backgroundLayer != null) {
                float scaleX = (1.0f * dimen.first) / editorView.getEditorWidth();
                float scaleY = (1.0f * dimen.second) / editorView.getEditorHeight();
                float scale = Math.max(scaleX, scaleY);
                backgroundLayer.setScale(scale);
            }
        }
    }

    public void initTextPanel() {
        // The text panel background layer is made only once, white by default, and linked to the
        // first image.
        CropperBase config = cropper;
        if (config != null) {
            if (layerStack != null && backgroundLayer2 == null) {
                backgroundLayer2 = new BackgroundLayer2(this, config);
                if (backgroundLayer2 != null) {
                    backgroundLayer2.setShowColor(true);
                    backgroundLayer2.setColor(Color.WHITE);
                    // get(0) assumes a non-empty list; an empty list throws here.
                    if (imageUris != null && imageUris.get(0) != null) {
                        backgroundLayer2.setFilePath(imageUris.get(0).toString());
                    }
                    if (layerStack.addLayer(backgroundLayer2)) {
                        layerStack.updateVisibility(1);
                    }
                }
            }
        }
    }

    public void initCollagePanel() {
        // The collage background layer is made only once and is told how many images are being
        // composed.
        CropperBase config = cropper;
        if (config != null) {
            if (layerStack != null && backgroundLayer3 == null) {
                backgroundLayer3 = new BackgroundLayer3(this, config);
                if (backgroundLayer3 != null) {
                    backgroundLayer3.setShowColor(true);
                    backgroundLayer3.setColor(Color.WHITE);
                    if (imageUris != null) {
                        backgroundLayer3.setImageSize(imageUris.size());
                    }
                    if (layerStack.addLayer(backgroundLayer3)) {
                        layerStack.updateVisibility(1);
                    }
                }
            }
        }
    }

    @Override
    public void onLayerRemoved(SizePicker picker) {
        elementChanged = true;
        openCurveEditor(picker);
    }

    @Override
    public StickerCallback getStickerCallback() {
        return backgroundCallback;
    }

    @Override
    public void setFilters(List<FilterTask> tasks) {
        if (tasks != null && tasks.size() > 0) {
            if (tasks.size() > 1) {
                ParallelTaskGroup group = new ParallelTaskGroup<>(ProcessType.Preview);
                group.setListener(new ProgressListener() {
                    @Override
                    public void onProgress(Request task, int percentage) {
                    }
                });
                group.addTasks(tasks);
                processingService.process(group);
            } else {
                processingService.process(tasks.get(0));
            }

            if (compareView != null) {
                compareView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onBlurStart() {
        final EditorView view = editorView;
        if (view != null) {
            view.setWBalanceMode(false);
        }
        final SingleImageView imageView = singleImageView;
        if (imageView != null) {
            imageView.endOperation(true);
        }
        if (transparentBackground) {
            if (backgroundLayer != null) {
                backgroundLayer.setTransparent(true);
            }
        }
        CutoutEditorFragment fragment = cutoutEditorFragment;
        if (fragment != null) {
            fragment.exitEditMode();
            editorView.updateLayerType(false);
            if (cutoutLayer != null && layerStack != null) {
                // State 8 is passed as given to the cutout tool.
                cutoutLayer.setLayerState(8);
                CutoutElement cutoutElement = cutoutLayer.getSelected();
                if (cutoutElement != null) {
                    cutoutElement.setShowBackground(false);
                    cutoutElement.setShowResult(false);
                    cutoutElement.setTouchEnabled(true);
                }
            }
        }
        setTextLayersHidden(true);
        compareView.setVisibility(View.GONE);
    }

    @Override
    public void onBlurEnd() {
        if (gestureLayout.isGestureActive()) {
            CutoutEditorFragment fragment = cutoutEditorFragment;
            if (fragment != null && fragment.getEditMode() == 1) {
                gestureLayout.cancelGesture();
                gestureLayout.setCanOperate(false);
            }
        }
    }

    @Override
    public void setBlurRadius(int px) {
        BlurStyleCallback callback = blurStyleCallback;
        if (callback != null) {
            callback.onBlurStyleChange(px);
        }
    }

    @Override
    public CropCallback getCropCallback() {
        return cropControllerView;
    }

    @Override
    public CutoutCallback getCutoutCallback() {
        return cutoutCallback;
    }

    @Override
    public EditorCallback.ColorMode getColorMode() {
        return colorMode;
    }

    @Override
    public void onShopOpened() {
    }

    @Override
    public ScaleControl getScaleControl() {
        return stepCallback;
    }

    @Override
    public void addLayers(List<EditState> edits) {
        // Edits are skipped until the service is bound. hasEdited becomes true once any image's
        // stack holds more than one state, and it is never cleared here, so the compare view stays
        // shown once it has been shown.
        if (edits != null && edits.size() > 0 && processingService != null) {
            if (curveView != null) {
                curveView.reset();
            }

            EditState[] array = new EditState[edits.size()];
            edits.toArray(array);
            processingService.addEditStates(array);
            EditManager editManager = processingService.getEditManager();
            if (editManager != null) {
                // imageUris must be non-null here, or this loop throws.
                for (Uri uri : imageUris) {
                    EditStack stack = editManager.getStack(uri);
                    if (stack != null) {
                        if (stack.size() > 1) {
                            hasEdited = true;
                            break;
                        }
                    }
                }
            }
            compareView.setVisibility(hasEdited ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public LayerItemCallback getLayerItem() {
        return freeLayoutCallback;
    }

    @Override
    public BlurControl getBlurControl() {
        return blurCallback;
    }

    @Override
    public void onShowFragment(Fragment fragment) {
        animateFragmentIn(fragment);
    }

    @Override
    public void onShopClosed() {
        this.isBusy = false;
    }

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
        return posterLayoutCallback;
    }

    /**
     * Pushes a processed state into the selected cutout element; when a cutout is pending, bounds
     * are detected once on the new bitmap and the flag is cleared so later filter updates do not
     * detect again.
     */
    @Override
    public void onFilterChanged(EditState editState) {
        if (this.cutoutLayer != null) {
            CutoutElement cutoutElement = this.cutoutLayer.getSelected();
            if (cutoutElement != null) {
                cutoutElement.getCutoutResult().setBitmap(editState.getBitmap()); cutoutElement.onResult(editState);
                // isCutoutPending is reset before detection, so only the first state after it was
                // set triggers bound detection.
                if (this.singleImageView != null && isCutoutPending) {
                    isCutoutPending = false;
                    cutoutElement.computeCropBounds(editState.getBitmap());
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
        return cropRotateListener;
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
            // handler is told to load it with message 1. A layout's sticker mask photo is placed
            // over the layout instead, as a sticker of the user's own photo.
            if (requestCode == 1) {
                List<Uri> result = data.getParcelableArrayListExtra("key-select-uris");
                if (result != null && !result.isEmpty()) {
                    Uri uri = result.get(0);
                    if (collageLayer != null || freeEffectSplicingLayer != null) {
                        TimedItem photo = new TimedItem(0L, "sticker", uri.toString());
                        photo.setType(2);
                        photo.setLocalPath(uri.toString());
                        onItemSelected(photo);
                        return;
                    }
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
                        new ViewModelProvider(this)
                                .get(LayoutViewModel.class)
                                .getCollageLayouts(size)
                                .observe(this, new Observer<SparseArrayCompat<EditorLayout>>() {
                            @Override
                            public void onChanged(SparseArrayCompat<EditorLayout> sparseArray) {
                                if (sparseArray != null && sparseArray.size() > 0) {
                                    EditorLayout item = sparseArray.valueAt(0);
                                    CollageLayer layer = new CollageLayer(PhotoEditorActivity.this, cropper);
                                    layer.setShape(item);
                                    layerStack.addLayer(layer);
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
                filterCommand.setCallback(singleImageView);
                filterCommand.setUri(singleImageView.getImageUri());
                JSONObject jsonObject = JSON.parseObject(preset);
                CropFilter.Parameter parameter = new CropFilter.Parameter();
                parameter.deSerialize(jsonObject);
                filterCommand.setPresets(Collections.singletonList(new Pair<>(CropFilter.class, parameter)));
                addGesture(filterCommand);
            } else if (requestCode == 4) {
                // Requests 4, 10 and 11 share one pattern: swap the first picked image into the
                // selected slot of a collage, poster or splicing layer. A URI already in the list
                // is refused with a toast so one image is not added twice.
                isAdShown = false;
                List<Uri> list = data.getParcelableArrayListExtra("key-select-uris");
                if (list != null && list.size() > 0) {
                    Uri uri = list.get(0);
                    if (collageLayer != null && imageCropView != null && processingService != null) {
                        // Every list entry whose path equals the current slot image is replaced,
                        // not only the first, so repeated paths are all updated.
                        if (!imageUris.contains(uri)) {
                            for (int i = 0; i < imageUris.size(); i++) {
                                Uri bean = imageUris.get(i);
                                if (imageCropView.getImageUri().getPath().equals(bean.getPath())) {
                                    imageUris.set(i, uri);
                                }
                            }
                            collageLayer.replaceLayerImage(uri, processingService.getEditManager(), undoSteps);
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
                    if (posterLayer2 != null && cropImageLayer != null) {
                        if (!imageUris.contains(uri)) {
                            for (int i = 0; i < imageUris.size(); i++) {
                                Uri bean = imageUris.get(i);
                                if (cropImageLayer.getImageUri().getPath().equals(bean.getPath())) {
                                    imageUris.set(i, uri);
                                }
                            }
                            posterLayer2.replaceImage(uri, this, undoSteps);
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
                    if (splicingLayer != null && imageLayer != null) {
                        if (!imageUris.contains(uri)) {
                            for (int i = 0; i < imageUris.size(); i++) {
                                Uri bean = imageUris.get(i);
                                if (imageLayer.getImageUri().getPath().equals(bean.getPath())) {
                                    imageUris.set(i, uri);
                                }
                            }
                            splicingLayer.replaceSelectedImage(uri, this, undoSteps);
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
                        BackgroundImageTask task=null;
                        if(backgroundLayer!=null){
                            backgroundLayer.setShowColor(false);
                            // Passing the current radius back re-applies it to the image loaded
                            // next.
                            backgroundLayer.setBlurRadius(backgroundLayer.getBlurRadius());
                            task=backgroundLayer.createFromUri(uri);
                        }
                        else{
                            backgroundLayer= new BackgroundLayer(this,cropper);
                            backgroundLayer.setShowColor(false);
                            backgroundLayer.setBlurRadius(0);
                            task=backgroundLayer.createFromUri(uri);
                            if(layerStack.addLayer(backgroundLayer)){
                                layerStack.updateVisibility(1);
                            }
                        }

                        // Tells the listener a background image is now in use; a cancelled pick
                        // (see below) sends false instead.
                        if (toggleListener != null) {
                            toggleListener.onToggle(true);
                        }
                        if(task!=null){
                            addGesture(task);
                        }

                    }
                    // Records that the background is an image, not a plain colour, so the colour
                    // choice is not restored later.
                    if(preferences!=null){
                        SharedPreferences.Editor editor =  preferences.edit();
                        if(editor!=null){
                            editor.putBoolean("is_background_color", false);
                            editor.apply();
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
                            if(backgroundLayer2!=null){
                                backgroundLayer2.setShowColor(false);
                                backgroundLayer2.setCustomImage(true);
                                backgroundLayer2.setFilePath(uri.toString());
                                bitmapItem = backgroundLayer2.createUriLayer(uri);
                            }else{
                                backgroundLayer2= new BackgroundLayer2(this,cropper);
                                backgroundLayer2.setShowColor(false);
                                backgroundLayer2.setCustomImage(true);
                                backgroundLayer2.setFilePath(uri.toString());
                                bitmapItem = backgroundLayer2.createUriLayer(uri);
                                if(layerStack.addLayer(backgroundLayer2)){
                                    layerStack.updateVisibility(1);
                                }
                            }
                        if (toggleListener != null) {
                            toggleListener.onToggle(true);
                        }
                        if(backgroundFragment!=null){
                            backgroundFragment.restoreColorSelection(-1);
                        }
                        if(bitmapItem!=null){
                            addGesture(bitmapItem);
                        }

                    }
                }
            }else if (requestCode == 8) {
                // Collage slot replacement: unlike 4, 10 and 11 it stops at the first matching
                // path, and nothing happens if the collage controller is null.
                if(freeEffectSplicingLayer!=null){
                    List<Uri> result = data.getParcelableArrayListExtra("key-select-uris");
                    if (result != null && result.size() > 0) {
                        Uri uri = result.get(0);
                        if (!imageUris.contains(uri) && photoElement != null) {
                            for (int i = 0; i < imageUris.size(); i++) {
                                Uri bean = imageUris.get(i);
                                if (photoElement.getImageUri().getPath().equals(bean.getPath())) {
                                    imageUris.set(i, uri);
                                    break;
                                }
                            }
                            freeEffectSplicingLayer.replaceImage(uri, this);
                        }
                        else{
                            Toast.makeText(getApplication(), getResources().getString(EditorStrings.image_already_added), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        } else if(resultCode == RESULT_CANCELED && data == null) {
            // background picking was cancelled
            if ((requestCode==7|| requestCode==5)&&toggleListener!=null) {
                toggleListener.onToggle(false);
            }
        }
    }
    @Override
    public void onBackPressed() {
        if (imageResultFragment != null) {
            // A result overlay, when present, is removed before anything else.
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(imageResultFragment);
            transaction.commit();
            imageResultFragment = null;
        } else if (captionPanel.getVisibility() == View.VISIBLE) {
            if (categoryBarFrame.getVisibility() != View.VISIBLE) {
                categoryBarFrame.setVisibility(View.VISIBLE);
            }
            captionPanel.setAlpha(0.f);
            captionPanel.setVisibility(View.GONE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
            }
            // When an exit is pending, the text colour panel is reopened with the style it had,
            // instead of closing the text tools.
            if (isExitPending) {
                TextStyle textStyle = null;
                if (null != colorPanel && isExitPending) {
                    textStyle = colorPanel.buildTextStyle();
                }
                if (colorPanel == null) {
                    colorPanel = new ColorPanel();
                    animateFragmentIn(colorPanel);
                }
                if (null != textStyle) {
                    colorPanel.setTextStyle(textStyle);
                }
                // The colour panel is shown again, so the pending exit becomes a wait for the next
                // step.
                isAwaitingCrop = true;
                isExitPending = false;
            } else {
                if (layerStack != null) {
                    ImageLayer imageLayer = layerStack.getSelectedLayer();
                    if (imageLayer instanceof TextLayer) {
                        TextLayer textLayer = (TextLayer) imageLayer;
                        // Re-setting the same text makes the layer commit the edit before
                        // refreshing.
                        textLayer.setSelected(textLayer.getSelectedText());
                        textLayer.requestRender();
                    }
                }
                setToolbarVisible(false);
            }
            hasChanges = false;
            isBusy = false;
        } else if (toolListFragment != null) {
            attachFragment(toolListFragment);
            if (freeEffectSplicingLayer != null) {
                freeEffectSplicingLayer.resetPendingElements();
            }
            imageCropView = null;
            toolListFragment = null;
        } else if (toolListFragment2 != null) {
            attachFragment(toolListFragment2);
            if (posterLayer2 != null) {
                posterLayer2.clearSelection();
            }
            toolListFragment2 = null;
            cropImageLayer = null;
        } else if (effectListFragment != null) {
            attachFragment(effectListFragment);
            if (splicingLayer != null) {
                splicingLayer.clearSelectionState();
            }
            effectListFragment = null;
            imageLayer = null;
            // The splicing panel blocks scrolling while it is open; scrolling is enabled again on
            // close.
            scrollView.setCanScroll(true);
        }else if (this.cutoutEditorFragment != null) {
            // Edit mode 1 is a sub-mode inside the cutout panel; back leaves it and returns to the
            // cutout tabs instead of closing the cutout.
            if (this.cutoutEditorFragment.getEditMode()==1) {
                if(editorView!=null){
                    editorView.setWBalanceMode(false);
                }
                if(singleImageView!=null){
                    singleImageView.endOperation(true);
                }
                this.cutoutEditorFragment.exitEditMode();

                editorView.updateLayerType(false);
                if (this.cutoutLayer != null&&layerStack!=null) {
                    // 8 is passed to the cutout layer as its state when leaving this sub-mode.
                    this.cutoutLayer.setLayerState(8);
                    CutoutElement cutoutElement = this.cutoutLayer.getSelected();
                    if (cutoutElement != null) {
                        cutoutElement.setShowBackground(false);
                        cutoutElement.setShowResult(false);
                        cutoutElement.setTouchEnabled(true);
                    }
                }
                redoButton.setVisibility(View.GONE);
                // Text layers are hidden again on the way back to the cutout tabs.
                setTextLayersHidden(true);
            } else {
                this.cutoutEditorFragment.closeCutout();
            }
        }else if (currentFragment != null && !(currentFragment instanceof CategoryMainFragment)) {
            isAwaitingCrop = false;
            if (currentFragment instanceof StickerPickerFragment) {
                detachFragment(currentFragment);
            } else if (currentFragment instanceof FilterAdjustFragment) {
                FilterAdjustFragment adjustFragment = (FilterAdjustFragment) currentFragment;
                adjustFragment.cancelEdit();
            } else {
                attachFragment(currentFragment);
                if (collageLayer != null && effectFragment != null) {
                    collageLayer.clearSelection();
                    effectFragment = null;
                }
            }
        } else {
            // Layout-type panels are all closed in one press and the method returns without
            // showing the exit ad.
            if (collageLayoutFragment != null || borderSettingsFragment != null || ratioFragment != null || layoutListFragment != null || posterFragment != null || splicingFragment != null) {
                if (collageLayoutFragment != null) {
                    closePanel(collageLayoutFragment);
                    collageLayoutFragment = null;
                }
                if (borderSettingsFragment != null) {
                    closePanel(borderSettingsFragment);
                    borderSettingsFragment = null;
                }
                if (ratioFragment != null) {
                    closePanel(ratioFragment);
                    ratioFragment = null;
                }
                if (layoutListFragment != null) {
                    closePanel(layoutListFragment);
                    layoutListFragment = null;
                }
                if (posterFragment != null) {
                    // Poster and splicing panels also hide the toolbar before they are replaced.
                    setToolbarVisible(false);
                    closePanel(posterFragment);
                    posterFragment = null;
                }
                if (splicingFragment != null) {
                    setToolbarVisible(false);
                    closePanel(splicingFragment);
                    splicingFragment = null;
                }
                return;
            }
            // A pending effect panel is closed first; only when nothing at all is open does back
            // lead to the exit ad.
            if (effectFragment != null) {
                attachFragment(effectFragment);
                if (collageLayer != null) {
                    collageLayer.clearSelection();
                }
                effectFragment = null;
            } else {
                showExitAd();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The list toggle works by its own selected state: selected means the list is hidden, and
        // each click flips both the state and the visibility.
        if (view.getId() == EditorIds.listToggle) {
            if (listToggleButton.isSelected()) {
                listToggleButton.setSelected(false);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                listToggleButton.setSelected(true);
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
                        // button state below. With an empty URI list both stay 0, so undoSteps is
                        // clamped to 0 and redo is disabled.
                        int index = 0;
                        int size = 0;
                        for (Uri uri : uriList) {
                            EditStack stack = editManager.getStack(uri);
                            stack.redo();
                            size = stack.size();
                            index = stack.getPosition();
                        }
                        // undoSteps counts the steps that can be undone. For example, with a stack
                        // of size 5 it can rise to at most 4 here.
                        if (undoSteps < (size - 1)) {
                            undoSteps++;
                        }
                        if (undoSteps > size) {
                            undoSteps = size;
                        }
                        // After a redo there is always something to undo, so the undo button
                        // is enabled without any check.
                        undoButton.setEnabled(true);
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
                    // Each undo lowers undoSteps by one, floored at 0. The undo button is
                    // disabled once no steps remain, and redo becomes possible again.
                    --undoSteps;
                    if (undoSteps < 0) {
                        undoSteps = 0;
                    }
                    undoButton.setEnabled(undoSteps != 0);
                    redoButton.setEnabled(true);
                }
            }
        } else if (view.getId() == EditorIds.textClear) {//clear
            textInput.setText("");
        } else if (view.getId() == EditorIds.textConfirm) {//完成文字编辑
            categoryBarFrame.setVisibility(View.VISIBLE);
            captionPanel.setAlpha(0);
            captionPanel.setVisibility(View.GONE);
            inputMethodManager.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
            Editable text = textInput.getText();
            TextStyle style = null;
            // Poster and Splicing modes write the text straight into the selected text of their
            // own layer. Splicing does so only when no edit and no exit is pending. Every other
            // case falls through to the text layer path below.
            if (editMode == LayoutType.Poster) {
                if (posterLayer != null) {
                    posterLayer.updateSelectedText(text.toString());
                }
                textInput.setText("");
            } else if (editMode == LayoutType.Splicing && !textEntryBusy && !isExitPending) {
                if (splicingCoverLayer != null) {
                    splicingCoverLayer.updateSelectedText(text.toString());
                }
                textInput.setText("");
            } else {
                hasEdited = true;
                compareView.setVisibility(View.VISIBLE);
                // The text style is read before the panel is created or reused, so it can be
                // applied again after the new text is inserted.
                if (colorPanel != null && isExitPending) {
                    style = colorPanel.buildTextStyle();
                }
                // The panel that was active before this edit is remembered in shownFragment.
                // This happens before a new ColorPanel is created, so it may hold null.
                shownFragment = colorPanel;
                isAwaitingCrop = true;
                if (colorPanel == null) {
                    colorPanel = new ColorPanel();
                    animateFragmentIn(colorPanel);
                }
                // Blank or whitespace-only input is replaced with the default text string, so the
                // text layer never receives an empty item.
                if (TextUtils.isEmpty(text.toString().trim())) {
                    applyTextInput(new SpannableStringBuilder(getResources().getString(EditorStrings.defaultText)));
                } else {
                    applyTextInput(text);
                }
                if (style != null) {
                    colorPanel.setTextStyle(style);
                }
                isAwaitingCrop = true;
                isExitPending = false;
            }
            // Both confirm and cancel end the busy state, so the next text entry starts fresh.
            textEntryBusy = false;
        } else if (view.getId() == EditorIds.textCancel) {//取消编辑
            textEntryBusy = false;
            categoryBarFrame.setVisibility(View.VISIBLE);
            captionPanel.setAlpha(0);
            captionPanel.setVisibility(View.GONE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
            }
            // If an exit is pending, cancel keeps the text edit and only restores its style.
            // Otherwise the newly added, still selected text item is removed from the text layer.
            if (isExitPending) {
                TextStyle style = null;
                if (colorPanel != null && isExitPending) {
                    style = colorPanel.buildTextStyle();
                }
                if (colorPanel == null) {
                    colorPanel = new ColorPanel();
                    animateFragmentIn(colorPanel);
                }
                if (style != null) {
                    colorPanel.setTextStyle(style);
                }
                isAwaitingCrop = true;
                isExitPending = false;
            } else {
                if (categoryMainFragment != null) {
                    animateFragmentIn(categoryMainFragment);
                }
                // Clearing currentFragment after showing categoryMainFragment means no panel is
                // counted as current once the cancel finishes.
                currentFragment = null;
                if (layerStack != null) {
                    ImageLayer layer = layerStack.getSelectedLayer();
                    if (layer instanceof TextLayer) {
                        TextLayer textLayer = (TextLayer) layer;
                        if (textLayer != null) {
                            SizePicker selected = textLayer.getSelectedText();
                            if (selected != null) {
                                textLayer.removeChild(selected);
                                textLayer.requestRender();
                            }
                        }
                    }
                }
            }
        } else if (view.getId() == EditorIds.save || view.getId() == EditorIds.saveIcon) {
            // Opening the save dialog makes leaving ask for confirmation. The dialog gets a snapshot
            // of the current mode, paths and saving flag.
            confirmExit = true;
            final ModeSelectDialog dialog = new ModeSelectDialog(this,
                    imageUris,
                    editMode,
                    backButton,
                    colorMode,
                    functionType,
                    intentUri,
                    intentFrom,
                    downloadTipTitle,
                    downloadTipContent,
                    jumpAppTipTitle,
                    jumpAppIcon,
                    intentAction,
                    isSaving);
            dialog.show();
            dialog.setListener(new ModeSelectDialog.OnLaunchListener() {
                @Override
                public void onLaunch() {
                    undoButton.setVisibility(View.GONE);
                    redoButton.setVisibility(View.GONE);
                    compareView.setVisibility(View.GONE);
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
        } else if (view.getId() == R.id.photo_editor_back_btn) {
            onBackPressed();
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
        parseIntent();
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
            adView.destroy();
            adView = null;
        }
        if (categoryBarFrame != null) {
            categoryBarFrame.removeAllViews();
            categoryBarFrame = null;
        }
        if (colorPanel != null) {
            removeFragment(colorPanel);
            colorPanel = null;
        }
        if (textEditorFragment != null) {
            removeFragment(textEditorFragment);
            textEditorFragment = null;
        }
        if (cropFilterFragment != null) {
            removeFragment(cropFilterFragment);
            cropFilterFragment = null;
        }
        if (toolListFragment2 != null) {
            removeFragment(toolListFragment2);
            toolListFragment2 = null;
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        if (saveResultCallback != null) {
            saveResultCallback = null;
        }
        if (fragmentManager != null) {
            // The fragment lifecycle callbacks are unregistered before the remaining helpers are
            // released.
            fragmentManager.unregisterFragmentLifecycleCallbacks(fragmentLifecycleCallbacks);
        }
        if (singleImageView != null) {
            singleImageView.releaseHandler();
            singleImageView = null;
        }
        if (brushListener != null) {
            brushListener = null;
        }
        if (retryListener != null) {
            retryListener = null;
        }
        if (dualExposureCallback != null) {
            dualExposureCallback = null;
        }
        if (whiteBalanceCallback != null) {
            whiteBalanceCallback = null;
        }
        if (layerEditor != null) {
            layerEditor.releaseModel();
            layerEditor = null;
        }
        if (borderSettingsFragment != null) {
            removeFragment(borderSettingsFragment);
            borderSettingsFragment = null;
        }
        if (saveResultListener != null) {
            saveResultListener = null;
        }
        if (blurCallback != null) {
            blurCallback = null;
        }
        if (layerCallback != null) {
            layerCallback = null;
        }
        if (freeEffectSplicingLayer != null) {
            freeEffectSplicingLayer = null;
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // When the editor layout is pushed above the screen, restore it to its previous bounds
        if (v.getId() == R.id.top_menu_frame)
            if (top < 0) {
                topContainer.setTop(oldTop);
                topContainer.setBottom(oldBottom);
                // The editor view is centered vertically in the restored height. For example, with
                // an old height of 1000 and an editor height of 600, it gets top 200 and bottom
                // 800.
                int editorTop = (oldBottom - oldTop) / 2 - (editorView.getHeight() / 2);
                int editorBottom = editorView.getHeight() + editorTop;
                editorView.setTop(editorTop);
                editorView.setBottom(editorBottom);
                // The curve view is pinned 10 px above the bottom of the container, keeping its
                // own height.
                int curveTop = topContainer.getHeight() - curveView.getHeight() - 10;
                int curveBottom = curveView.getHeight() + curveTop;
                curveView.setTop(curveTop);
                curveView.setBottom(curveBottom);
            }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // showingOriginal is cleared only when singleImageView exists. In that case the preview
        // returns to the source image and the text layers are shown again while paused.
        if (showingOriginal) {
            if (singleImageView != null) {
                showingOriginal = false;
                singleImageView.restoreSourcePreview();
            }
            setTextLayersHidden(false);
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
        // with FLAG_KEEP_SCREEN_ON. Message 3 is rescheduled with a 1 s delay, and any
        // earlier copy is removed first so only one is ever queued.
        if (!screenTimeoutDisabled) {
            screenOffTimeout = readScreenOffTimeout();//获取自动关闭时间
            if (screenOffTimeout < 180000L && handler != null) {
                lastTouchTime = System.currentTimeMillis();
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                handler.removeMessages(3);
                handler.sendEmptyMessageDelayed(3, 1000L);
            }
        }
        // Shift the text input bar by the change of the visible window height
        if (captionBar.getVisibility() == View.VISIBLE) {
            Rect rect = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            // captionVisibleHeight keeps the last measured visible height.
            int visibleHeight = rect.height();
            int current = captionVisibleHeight;
            // The first measurement only records a baseline. Later ones move the bar's bottom
            // margin by how much the visible area shrank; for example, going from 1800 to 1200
            // gives a margin of 600.
            if (current == 0) {
                captionVisibleHeight = visibleHeight;
                // These early returns skip applyEditorStyle below whenever the text bar is visible
                // and the height has not changed.
                return;
            } else if (current == visibleHeight) {
                return;
            } else {
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) captionBar.getLayoutParams();
                captionVisibleHeight = visibleHeight;
                params.bottomMargin = current - visibleHeight;
                captionBar.setLayoutParams(params);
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
            if (singleImageView != null) {
                showingOriginal = false;
                singleImageView.restoreSourcePreview();
            }
            if (collageLayer != null) {
                collageLayer.resetLayers();
            }
            setTextLayersHidden(false);
            isCropApplied = false;
            hasChanged = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        confirmExit = true;
        // In Single mode, gestures on the gesture layout are allowed only while no other editing
        // tool is active. An active gesture is cancelled before operations are locked.
        if (cropper != null && editMode == LayoutType.Single && singleImageView != null) {
            if (!singleImageView.isCutoutEnabled() && !singleImageView.isShowCross() && !singleImageView.isOperateActive()) {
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
        if (splicingLayer != null && isCropping) {
            if (splicingLayer.isHitSelected()) {
                scrollView.setCanScroll(false);
            } else {
                scrollView.setCanScroll(true);
            }
        }
        // During a drag, each mode hit-tests its own layer and locks its panel's clicks. The
        // result is stored in touchConsumed and passed to shapeView.
        if (shapeView != null && isCropping && !hasChanged) {
            if (editMode == LayoutType.Collage) {
                if (effectFragment != null) {
                    effectFragment.setLocked(isCropping);
                }
                if (collageLayer != null && editorView != null) {
                    touchConsumed = collageLayer.selectByTouch(event, touchOffsetY);
                }
            } else if (editMode == LayoutType.Poster) {
                if (posterLayer2 != null && editorView != null) {
                    if (toolListFragment2 != null) {
                        toolListFragment2.setLocked(isCropping);
                    }
                    touchConsumed = posterLayer2.selectByTouch(event, touchOffsetY);
                }
            } else if (editMode == LayoutType.Splicing) {
                if (splicingLayer != null && editorView != null) {
                    if (effectListFragment != null) {
                        effectListFragment.setClicksLocked(isCropping);
                    }
                    // Splicing content sits inside a scroll view, so the scroll offset is added to
                    // the touch Y to get content coordinates.
                    float contentY = scrollView.getScrollY() + event.getY();
                    touchConsumed = splicingLayer.hitTestSelect(event.getX(), contentY);
                    autoScroll(event);
                }
            }
            shapeView.handleTouch(event, touchConsumed);
        }
        // On release, the panels are unlocked, selection is refreshed and a possible swap of items
        // is committed. When a swap happens, the change indicator is shown. Cropping then ends and
        // shapeView is dropped.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (isCropping && !hasChanged) {
                if (editMode == LayoutType.Collage) {
                    if (effectFragment != null) {
                        effectFragment.setLocked(false);
                    }
                    if (collageLayer != null && processingService != null) {
                        collageLayer.refreshSelection();
                        if (collageLayer.swapSelected(processingService.getEditManager())) {
                            compareView.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (editMode == LayoutType.Poster) {
                    if (toolListFragment2 != null) {
                        toolListFragment2.setLocked(false);
                    }
                    if (posterLayer2 != null) {
                        posterLayer2.updateSelection();
                        if (posterLayer2.swapSelected(this)) {
                            compareView.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (editMode == LayoutType.Splicing) {
                    if (effectListFragment != null) {
                        effectListFragment.setClicksLocked(false);
                    }
                    if (splicingLayer != null) {
                        splicingLayer.refreshSelection();
                        if (splicingLayer.swapSelected(this)) {
                            compareView.setVisibility(View.VISIBLE);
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
            if (effectFragment != null && collageLayer != null && !isCropping && !hasChanged && !touchConsumed && collageLayer.hasActiveLayer() && !collageLayer.hasModifiedLayer()) {
                collageLayer.clearLayerFlags();
                attachFragment(effectFragment);
                effectFragment = null;
            }
            if (toolListFragment2 != null && posterLayer2 != null && !isCropping && !hasChanged && !touchConsumed && posterLayer2.hasSelectedElement() && !posterLayer2.hasMovingElement()) {
                posterLayer2.deselectAll();
                attachFragment(toolListFragment2);
                toolListFragment2 = null;
            }
            if (effectListFragment != null && splicingLayer != null && !isCropping && !hasChanged && !touchConsumed && splicingLayer.hasActiveSelection() && !splicingLayer.hasAnySelectable()) {
                splicingLayer.clearAllSelections();
                scrollView.setCanScroll(true);
                attachFragment(effectListFragment);
                effectListFragment = null;
            }
            // touchConsumed is reset on every release so it never carries over to the next
            // gesture.
            touchConsumed = false;
            if (toolListFragment != null && photoElement != null && freeEffectSplicingLayer != null && freeEffectSplicingLayer.hasPendingElement()) {
                freeEffectSplicingLayer.setLayerState(8);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void attachFragment(Fragment fragment) {
        this.editorView.setCanScale(true);
        // The closed panel ends the lock its category's tap set (setPanelLocked), so a photo
        // tapped in the free layout opens its tool list again.
        this.isPanelLocked = false;
        // In single-image mode, gestures on the image are allowed only when no editing is active;
        // in other modes they are always disabled and the gesture state is reset.
        if (this.editMode == LayoutType.Single) {
            if (hasActiveEditing()) {
                this.gestureLayout.setCanOperate(false);
            } else {
                this.gestureLayout.setCanOperate(true);
            }
        } else {
            this.gestureLayout.setCanOperate(false);
            this.gestureLayout.reset();
        }
        // Closing the crop panel brings back the compare icon hidden when it opened, and clears
        // the flag so this happens once.
        if (fragment instanceof CropFilterFragment && this.compareHidden) {
            this.compareHidden = false;
            this.compareView.setVisibility(View.VISIBLE);
        }
        // Cleared before the animations start; the inner slide-in animator sets it back to true.
        this.animationDone = false;
        this.currentFragment = null;
        animateToolbar(true);
        // Slide the panel container out, remove the fragment, then slide the main container back in
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, this.toolPanelFrame.getHeight() * 1.0f);
        animator.setDuration(this.fragmentContainer.getHeight());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float translationY = (Float) animation.getAnimatedValue();
                PhotoEditorActivity.this.toolPanelFrame.setTranslationY(translationY);
                // Fires only when the animator lands exactly on the end value, which ValueAnimator
                // always reports on its final frame; the fragment is removed only after the panel
                // is fully hidden.
                if (translationY == PhotoEditorActivity.this.toolPanelFrame.getHeight() * 1.0f) {
                    FragmentTransaction fragmentTransaction = PhotoEditorActivity.this.fragmentManager.beginTransaction();
                    fragmentTransaction.remove(fragment);
                    // A panel left open closes as the editor stops or is destroyed, after its state
                    // was saved.
                    fragmentTransaction.commitAllowingStateLoss();
                    // The main container starts one full height below and slides back to zero once
                    // the panel is gone.
                    ValueAnimator animator = ValueAnimator.ofFloat(PhotoEditorActivity.this.fragmentContainer.getHeight() * 1.0f, 0.0f);
                    animator.setDuration(PhotoEditorActivity.this.fragmentContainer.getHeight());
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){

                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float translation = (Float) animation.getAnimatedValue();
                            PhotoEditorActivity.this.fragmentContainer.setTranslationY(translation);
                            // animationDone turns true only on the last frame of the slide-in, so
                            // code reading it sees false for the whole hide and show sequence.
                            if (translation == 0.0f) {
                                PhotoEditorActivity.this.animationDone = true;
                            }
                        }
                    });
                    animator.start();
                }
            }
        });
        animator.start();
        updateNavButtons();
        // Text layers are shown again while crop or filter panels close; the filter path also
        // re-enables the processor's filter if a processor exists.
        if (fragment instanceof CropFilterFragment || fragment instanceof FilterFragment) {
            this.setTextLayersHidden(false);
            if (fragment instanceof FilterFragment && this.cropper != null) {
                this.cropper.requestRender();
            }
        }
        // Leaving the cutout editor switches the editor view's layer type.
        if (fragment instanceof CutoutEditorFragment) {
            this.editorView.updateLayerType(true);
        }
    }

    @Override
    public ToggleGroupCallback getToggleGroup() {
        return this.whiteBalanceCallback;
    }

    @Override
    public void setEnabledState(boolean value) {
        this.topContainer.setClipToPadding(!value);
        this.topContainer.setClipChildren(!value);
    }

    @Override
    public void onBlurFilter(ImageFilterBlurry.BlurryParams type) {
        if (this.blurStyleCallback != null) {
            this.blurStyleCallback.onBlurStyleSelect(type);
        }
    }

    @Override
    public void setLayerOpacity(float value) {
        if (this.colorPanel != null) {
            this.colorPanel.updateProgress((int) value);
        }
    }

    @Override
    public void onItemSelected(TimedItem item) {
        EditorSticker sticker = new EditorSticker(item);
        StickerLayer stickerLayer = new StickerLayer(this, this.cropper);
        // In splicing mode the sticker is placed one third of the editor width in from the left
        // and the same distance below the current scroll position, so it appears inside the
        // visible part of the long canvas; e.g. width 900 and scrollY 2000 give offset 300 and y
        // 2300. The integer division drops any remainder before the float conversion.
        if (this.editMode == LayoutType.Splicing) {
            float offset = this.editorView.getEditorWidth() / 3;
            float y = (this.scrollView.getScrollY() + offset);
            stickerLayer.setEditable(false);
            stickerLayer.setOffset(offset, y);
        }
        // The sticker is added before the layer joins the stack; the returned task is only
        // registered as a gesture when it is not null.
        VectorDrawableTask task = stickerLayer.addSticker(sticker, this.collageLayer != null);
        layerStack.addLayer(stickerLayer);
        stickerLayer.updateElements(this.retryListener);
        stickerLayer.setTouchHandler(this.layerCallback);
        hasEdited = true;
        if (task != null) {
            addGesture(task);
        }
        // Adding a sticker hides the compare icon and stops any gesture already under way on the
        // image.
        this.compareView.setVisibility(View.GONE);
        if (gestureLayout.isOperating()) {
            gestureLayout.reset();
            gestureLayout.setCanOperate(false);
        }
    }

    public void detachFragment(Fragment fragment) {
        this.editorView.setCanScale(true);
        if (this.editMode == LayoutType.Single) {
            if (hasActiveEditing()) {
                this.gestureLayout.setCanOperate(false);
            } else {
                this.gestureLayout.setCanOperate(true);
            }
        }
        // The compare icon comes back only if something was edited.
        if (hasEdited) {
            this.compareView.setVisibility(View.VISIBLE);
        }
        // Closing a panel drops its state: the current fragment, preferences, active fragment and
        // crop result holder are all nulled, so later code that reads them must check for null.
        this.currentFragment = null;
        this.preferences = null;
        this.shownFragment = null;
        this.retryListener = null;
        this.animateToolbar(true);
        this.animationDone = false;
        // Unlike attachFragment, the hide slide uses a fixed 400 ms and moves the flip container.
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, this.flipContainer.getHeight() * 1.0f);
        animator.setDuration(400L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float translationY = (Float) animation.getAnimatedValue();
                PhotoEditorActivity.this.flipContainer.setTranslationY(translationY);
                if (translationY == PhotoEditorActivity.this.flipContainer.getHeight() * 1.0f) {
                    FragmentTransaction fragmentTransaction = PhotoEditorActivity.this.fragmentManager.beginTransaction();
                    fragmentTransaction.remove(fragment);
                    // the slide can end once the editor has stopped: when the user leaves during
                    // it, or when the panel goes with the editor
                    fragmentTransaction.commitAllowingStateLoss();
                    ValueAnimator animator = ValueAnimator.ofFloat(PhotoEditorActivity.this.fragmentContainer.getHeight() * 1.0f, 0.0f);
                    animator.setDuration(PhotoEditorActivity.this.fragmentContainer.getHeight());
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){

                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float translation = (Float) animation.getAnimatedValue();
                            PhotoEditorActivity.this.fragmentContainer.setTranslationY(translation);
                            if (translation == 0.0f) {
                                PhotoEditorActivity.this.animationDone = true;
                            }
                        }
                    });
                    animator.start();
                }
            }
        });
        animator.start();
        updateNavButtons();
    }

    @Override
    public void onProgressChanged(IndicatorSeekBar seekBar) {
        if (this.indexCallback != null) {
            this.indexCallback.onIndexSelect(seekBar.getProgress());
        }
    }

    @Override
    public OverlayCallback getOverlay() {
        return this.stateCallback;
    }

    @Override
    public void onBackgroundsLoaded(List<BackgroundGroup> groups) {
        // preferences is nulled in detachFragment, so this call assumes the background load
        // finishes before any panel closes.
        SharedPreferences.Editor editor = this.preferences.edit();
        if (editor != null) {
            // Records that the backgrounds have been loaded, then stores every group and each
            // group's backgrounds.
            editor.putBoolean("prefs_background_loaded_key", true);
            editor.apply();
        }
        BackgroundDao dao = new ViewModelProvider(this).get(BackgroundViewModel.class).getBackgroundDao();
        dao.insertBackgroundGroups(groups);
        for (BackgroundGroup group : groups) {
            dao.insertBackgrounds(group.getBackgrounds());
        }
    }

    @Override
    public ItemCallback getItemCallback() {
        return this.collageLayoutCallback;
    }

    @Override
    public void applyAction(int color, int alpha, HsvColor hsvColor) {
        // When a background layer exists, the colour, opacity and HSV source go to it and it is
        // marked edited; otherwise the background layer is added instead.
        if (this.backgroundLayer != null) {
            this.backgroundLayer.setShowColor(true);
            this.backgroundLayer.setEdited(true);
            this.backgroundLayer.setColor(color);
            this.backgroundLayer.setOpacity(alpha);
            this.backgroundLayer.setSource(hsvColor);
            return;
        }
        this.addBackgroundLayer();
    }

    @Override
    public CheckGroup getCheckGroup() {
        return this.curveView;
    }

    @Override
    public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
    }

    @Override
    public void setImageUri(Uri uri) {
        // The processed cache is cleared on every call, and the activity finishes even when uri is
        // null, in which case no result is set.
        clearProcessedCache();
        if (uri != null) {
            Intent intent;
            ShopCallbackListener callback;
            ShopCallbackHolder callbackHolder = ShopCallbackUtil.createHolder();
            if (callbackHolder != null && (callback = callbackHolder.getListener()) != null) {
                callback.openUri(this, uri, true);
            }
            (intent = new Intent()).putExtra("key_go_home", true);
            intent.putExtra("key_go_home_type", "saveBack");
            intent.setData(uri);
            // Returns RESULT_OK, with the saved Uri as data and flags asking the caller to go
            // home after a save.
            this.setResult(RESULT_OK, intent);
        }
        this.finish();
    }

    @Override
    public AdjustCallback getAdjustCallback() {
        return this.dualExposureCallback;
    }

    @Override
    public void onSeekEvent(SeekBarEvent e) {
        if (this.indexCallback != null) {
            this.indexCallback.onIndexHover(e.progress);
        }
    }

    @Override
    public FilterCallback getFilterCallback() {
        return this.splicingLayoutCallback;
    }

    @Override
    public void setOffset(int index, int scroll) {
        if (this.backgroundLayer != null) {
            // The scroll argument is stored as the previous index.
            this.backgroundLayer.setIndex(index);
            this.backgroundLayer.setPrevIndex(scroll);
        }
    }

    /**
     * 后台读取保存配置（保存路径、保存尺寸、质量和图像格式），完成后初始化视图。
     */
    class LoadSettingsTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            // Runs off the main thread and writes the settings straight into activity fields;
            // nothing is read when preferences is null, and the defaults stay.
            if (PhotoEditorActivity.this.preferences != null) {
                PhotoEditorActivity.this.savePath = PhotoEditorActivity.this.preferences.getString("save_path", PhotoEditorActivity.this.savePath);
                if (PhotoEditorActivity.this.editMode == LayoutType.Splicing) {
                    // Splicing and most other modes read the shared size key; splicing falls back
                    // to 1080 and the rest to 1920.
                    PhotoEditorActivity.this.saveImageSize = PhotoEditorActivity.this.preferences.getInt("save_image_size", 1080);
                } else if (PhotoEditorActivity.this.editMode == LayoutType.Single) {
                    // Single mode reads the image size first, because the EXIF values passed to
                    // the size calculations below come from that read.
                    PhotoEditorActivity.this.readImageSize(PhotoEditorActivity.this, PhotoEditorActivity.this.imageUris.get(0));
                    int imagePerformanceScore = DeviceUtils.getDeviceLevel(PhotoEditorActivity.this);
                    PhotoEditorActivity.this.maxEditorSize = EditorUtils.calculateTargetSize(PhotoEditorActivity.this.screenWidth, PhotoEditorActivity.this.imageWidth, PhotoEditorActivity.this.imageHeight, PhotoEditorActivity.this.deviceLevel, imagePerformanceScore);
                    // Devices at level 0 use the shared size key with a 1080 fallback; all others
                    // use the single-image key with a 1920 fallback.
                    if (PhotoEditorActivity.this.deviceLevel == 0) {
                        PhotoEditorActivity.this.saveImageSize = PhotoEditorActivity.this.preferences.getInt("save_image_size", 1080);
                    } else {
                        PhotoEditorActivity.this.saveImageSize = PhotoEditorActivity.this.preferences.getInt("save_single_image_size", 1920);
                    }
                    PhotoEditorActivity.this.estimatedSize = EditorUtils.calculateMaxSize(PhotoEditorActivity.this.imageWidth, PhotoEditorActivity.this.imageHeight, PhotoEditorActivity.this.deviceLevel, PhotoEditorActivity.this.fullResolution, PhotoEditorActivity.this.saveInPlace, PhotoEditorActivity.this.screenWidth);
                } else {
                    PhotoEditorActivity.this.saveImageSize = PhotoEditorActivity.this.preferences.getInt("save_image_size", 1920);
                }
                PhotoEditorActivity.this.outputQuality = PhotoEditorActivity.this.preferences.getInt("save_image_quality", 100);
                PhotoEditorActivity.this.outputFormat = PhotoEditorActivity.this.preferences.getString("save_image_format", "JPEG");
            }
            return null;
        }

        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);
            // Views are set up on the main thread only after all settings are read.
            PhotoEditorActivity.this.setupViews();
            // The image layer loads after the views are set up, whichever came first.
            PhotoEditorActivity.this.skipLoadOnConnect = false;
            if (PhotoEditorActivity.this.processingService != null)
                PhotoEditorActivity.this.handler.obtainMessage(2).sendToTarget();
        }
    }

    /**
     * 保存结果监听：失败时提示，成功后回传结果或以新图片重新打开编辑器，并转发保存进度。
     */
    private class SaveResultListener implements ProgressListener, ResultCallback<Uri> {
        @Override
        public void onFileDeleted() {
            Toast.makeText(PhotoEditorActivity.this.getApplication(), "Saved Image failed.", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResult(Uri uri) {
            // With saveInPlace the Uri goes to the poster fragment, if it is still attached and
            // the activity is alive. Otherwise the flag is reset, this activity finishes, and a
            // new editor opens on the saved image with the same configuration.
            if (PhotoEditorActivity.this.saveInPlace) {
                if (PhotoEditorActivity.this.saveResultCallback != null && !PhotoEditorActivity.this.isDestroyed()) {
                    PhotoEditorActivity.this.saveResultCallback.onUriPicked(uri);
                }
            } else {
                PhotoEditorActivity.this.saveInPlace = true;
                PhotoEditorActivity.this.finish();
                ArrayList<Uri> selectedImages = new ArrayList<>();
                selectedImages.add(uri);
                EditorConfig.Builder builder = new EditorConfig.Builder(PhotoEditorActivity.this);
                builder.setImageUris(selectedImages);
                builder.setEditorStyle(EditorConfig.getStyle());
                // Request code 17 identifies the new editor launch.
                builder.setRequestCode(17);
                builder.setShowStyle(PhotoEditorActivity.this.isShowStyle);
                builder.setFunctionType(PhotoEditorActivity.this.functionType);
                builder.setIntentUri(PhotoEditorActivity.this.intentUri);
                builder.setIntentFrom(PhotoEditorActivity.this.intentFrom);
                builder.setDownloadTipContent(PhotoEditorActivity.this.downloadTipContent);
                builder.setDownloadTipTitle(PhotoEditorActivity.this.downloadTipTitle);
                builder.setJumpAppTipTitle(PhotoEditorActivity.this.jumpAppTipTitle);
                builder.setJumpAppIcon(PhotoEditorActivity.this.jumpAppIcon);
                builder.setTransparentBackground(PhotoEditorActivity.this.transparentBackground);
                builder.build().start();
            }
        }

        @Override
        public void onProgress(Request request, int progress) {
            // Progress is forwarded only while the activity is alive and the fragment exists.
            if (PhotoEditorActivity.this.saveResultCallback != null && !PhotoEditorActivity.this.isDestroyed()) {
                PhotoEditorActivity.this.saveResultCallback.onIndexChanged(progress);
            }
        }
    }

    /**
     * 持有 Activity 弱引用的主线程 Handler。
     * <ul>
     *   <li>1：连接服务</li>
     *   <li>2：设置读完时服务已连接，加载编辑布局</li>
     *   <li>3：超过约 3 分钟无操作后取消屏幕常亮，否则 2 秒后再检查</li>
     *   <li>4：隐藏预览图</li>
     *   <li>5：清除忙碌标记</li>
     *   <li>7：执行保存</li>
     * </ul>
     */
    private static class ActivityHandler extends Handler {
        /**
         * The weak reference lets delayed messages arrive after the activity is gone without
         * keeping it alive; those messages are dropped.
         */
        private final WeakReference<PhotoEditorActivity> activityRef;

        public ActivityHandler(PhotoEditorActivity activity) {
            // Bound to the main looper, so every handler runs on the UI thread.
            super(Looper.getMainLooper());
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PhotoEditorActivity host = activityRef.get();
            if (host != null) {
                int what = msg.what;
                if (what == 1) {
                    // A failure to connect is only logged, so the handler keeps running.
                    try {
                        host.loadEditorLayout();
                    } catch (Exception e) {
                        Log.e("PhotoEditorActivity", "handleMessage service conn e=" + e.getMessage());
                    }
                } else if (what == 2) {
                    host.loadEditorLayout();
                } else if (what == 3) {
                    // The threshold is 180000 ms minus screenOffTimeout; e.g. a timeout of
                    // 30000 lets the screen time out 150 s after the last touch. Until then the
                    // check repeats every 2 s, and removing pending copies first keeps only one
                    // poll queued.
                    if (System.currentTimeMillis() - host.lastTouchTime >= (180000L - host.screenOffTimeout)) {
                        host.screenOnReleased = true;
                        // Clearing FLAG_KEEP_SCREEN_ON lets the screen turn off again.
                        host.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } else {
                        removeMessages(3);
                        sendEmptyMessageDelayed(3, 2000L);
                    }
                } else if (what == 4) {
                    host.subToolView.setVisibility(View.GONE);
                } else if (what == 5) {
                    host.isBusy = false;
                } else if (what == 7) {
                    host.startSave(false);
                }
            }
        }
    }

    /**
     * Slides the fragment container down, then starts a second animation that brings the bottom bar
     * up.
     */
    static class SlideInListener implements ValueAnimator.AnimatorUpdateListener {
       final Fragment fragment;
       final PhotoEditorActivity activity;

       SlideInListener(PhotoEditorActivity activity, Fragment fragment) {
          this.activity = activity;
          this.fragment = fragment;
       }

       /**
        * The value is cast to Float, so the animator must be built with float values.
        */
       public void onAnimationUpdate(ValueAnimator animator) {
          float value = (Float)animator.getAnimatedValue();
          this.activity.fragmentContainer.setTranslationY(value);
          // once the fragment container is fully slid out, slide the bottom bar in
          if (value == this.activity.fragmentContainer.getHeight()) {
             this.activity.toolPanelFrame.setAlpha(1.0F);
             // Places the bar just below its resting spot before it animates up.
             this.activity.toolPanelFrame.setTranslationY(this.activity.toolPanelFrame.getHeight());
             float height = this.activity.toolPanelFrame.getHeight();
             animator = ValueAnimator.ofFloat(height, 0.0F);
             // The duration in milliseconds equals the height in pixels, e.g. a 150 px bar slides in
             // 150 ms.
             animator.setDuration((long) height);
             animator.addUpdateListener(new PanelUpdateListener(this));
             animator.addListener(new PanelAnimatorListener(this));
             animator.start();
          }

       }
    }

    /**
     * Moves the bottom bar to each animated value, so it slides from its own height up to its resting
     * position at zero.
     */
    static class PanelUpdateListener implements ValueAnimator.AnimatorUpdateListener {
       final SlideInListener listener;

       PanelUpdateListener(SlideInListener listener) {
          this.listener = listener;
       }

       public void onAnimationUpdate(ValueAnimator animator) {
          this.listener.activity.toolPanelFrame.setTranslationY((Float)animator.getAnimatedValue());
       }
    }

    /**
     * Tracks the bottom-bar slide-in: holds the busy flag while it runs, then hides both history buttons
     * and refreshes the editor for the fragment.
     */
    static class PanelAnimatorListener implements Animator.AnimatorListener {
       final SlideInListener listener;

       PanelAnimatorListener(SlideInListener listener) {
          this.listener = listener;
       }

       /**
        * A cancelled slide only hides the history buttons; isBusy stays true and the editor is not
        * refreshed.
        */
       public void onAnimationCancel(Animator animator) {
          this.listener.activity.undoButton.setVisibility(View.GONE);
          this.listener.activity.redoButton.setVisibility(View.GONE);
       }

       /**
        * Clears isBusy before any other step, so the editor accepts input again even if the later
        * steps return early.
        */
       public void onAnimationEnd(Animator animator) {
          this.listener.activity.isBusy = false;
          // Only acts in Splicing mode when an edit is pending on an item; the pending flag is cleared
          // so the scroll happens once per edit.
          if (this.listener.activity.editMode == EditorCallback.LayoutType.Splicing && this.listener.activity.sizePicker != null && this.listener.activity.elementChanged) {
             this.listener.activity.elementChanged = false;
             RectF rect = this.listener.activity.sizePicker.getRect();
             if (rect != null) {
                // scroll down so the edited item stays visible below the editor area
                float bottom = rect.bottom + rect.height();
                if (bottom > this.listener.activity.editorView.getEditorHeight()) {
                   this.listener.activity.scrollView.setScrollY((int) bottom);
                }
             }

             // The item is dropped even when its rect is null, so a later slide-in does not scroll to
             // an old item.
             this.listener.activity.sizePicker = null;
          }

          this.listener.activity.undoButton.setVisibility(View.GONE);
          this.listener.activity.redoButton.setVisibility(View.GONE);
          // While an edit fragment is open, gestures are turned off and reset so they do not act on
          // the canvas under the panel.
          if (this.listener.activity.textEditorFragment != null) {
             this.listener.activity.gestureLayout.setCanOperate(false);
             this.listener.activity.gestureLayout.reset();
          }

          // Runs last, after the buttons and gestures are settled.
          this.listener.activity.updateEditorForFragment(this.listener.fragment, true);
       }

       public void onAnimationRepeat(Animator animator) {
       }

       public void onAnimationStart(Animator animator) {
          this.listener.activity.isBusy = true;
       }
    }
}
