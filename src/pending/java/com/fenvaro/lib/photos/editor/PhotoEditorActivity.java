package com.fenvaro.lib.photos.editor;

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
import com.fenvaro.lib.photos.editor.layer.element.BaseElement;
import com.fenvaro.lib.photos.editor.crop.CropImageLayer;
import com.fenvaro.lib.photos.editor.crop.ImageCropView;
import com.fenvaro.lib.photos.editor.layer.element.ImageLayer;
import com.fenvaro.lib.photos.editor.crop.OverlayElement;
import com.fenvaro.lib.photos.editor.crop.SizePicker;
import com.fenvaro.lib.photos.editor.layer.element.TransformableElement;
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
import com.fenvaro.lib.photos.editor.panel.ColorPanel;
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
import com.fenvaro.lib.photos.editor.splicing.Layout2;
import com.fenvaro.lib.photos.editor.splicing.SplicingTextOverlay;
import com.fenvaro.lib.photos.editor.text.BrushListener;
import com.fenvaro.lib.photos.editor.utils.IntKeyMap;
import com.fenvaro.lib.photos.editor.widget.CropControllerView;
import com.fenvaro.lib.photos.editor.widget.CurveView;
import com.fenvaro.lib.photos.editor.widget.EditorGestureFrameLayout;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import com.fenvaro.lib.photos.editor.widget.ShapeView;
import com.fenvaro.photos.imageprocs.LayerStack;
import com.fenvaro.photos.imageprocs.ProcessingService;
import com.google.android.gms.ads.AdView;
import java.util.ArrayList;
import app.shop.listener.RetryListener;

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
    private String outputPath;
    private AppCompatImageView backButton;
    private CropImageLayer cropImageLayer;
    private FragmentManager fragmentManager;
    private ImageLayer imageLayer;
    EditorView editorView;
    private IntKeyMap<LayoutConfig> layoutConfigs;
    private ImageCropView imageCropView;
    private RecyclerView recyclerView;
    private IntKeyMap<EditorLayout> editorLayouts;
    private float currentAngle;
    private ProgressBar progressBar;
    private IntKeyMap<PosterLayout> posterLayouts;
    private ShapeView shapeView;
    private FrameLayout topContainer;
    private IntKeyMap<Layout2> splicingLayouts;
    private FrameLayout topContainer2;
    private Layout2 currentSplicingLayout;
    private String initSelectPath;
    EditorGestureFrameLayout gestureLayout;
    private BackgroundLayer backgroundLayer;
    private BaseElement baseElement;
    private MenuAdapter menuAdapter;
    private CollageLayer collageLayer;
    private LayerEditor layerEditor;
    private OverlayElement overlayElement;
    private LayerStack layerStack;
    private CutoutLayer cutoutLayer;
    private String cacheKey;
    private CropperBase cropper;
    private SplicingLayer splicingLayer;
    private ImageButton undoButton;
    private PosterLayer posterLayer;
    private RetryListener retryListener;
    ImageButton redoButton;
    private PosterLayer2 posterLayer2;
    private int exifRotation;
    ImageButton redoButton2;
    private FreeEffectSplicingLayer freeEffectSplicingLayer;
    private int exifTilt;
    private AppCompatImageView confirmButton;
    private BrushListener brushListener;
    private SplicingCoverLayer splicingCoverLayer;
    private ToggleListener toggleListener;
    private int statusBarHeight;
    private CurveView curveView;
    private TextLayer textLayer;
    private BlurStyleCallback blurStyleCallback;
    private String outputFormat;
    private CropControllerView cropControllerView;
    private ProcessingService processingService;
    private int bottomBarHeight2;
    private BackgroundLayer2 backgroundLayer2;
    private ImageView firstIconView;
    private IndexCallback indexCallback;
    private ImageView secondIconView;
    private ToolListFragment2 toolListFragment2;
    private WhiteBalanceFragment whiteBalanceFragment;
    private ImageView thirdIconView;
    private Handler handler;
    private AppCompatTextView titleText;
    private EditText textInput;
    private IndicatorSeekBar indicatorSeekBar;
    private AppCompatImageView inputIconView;
    private AppCompatTextView subtitleText;
    private LinearLayout bottomBar;
    private LinearLayout bottomBar2;
    private ConstraintLayout inputLayout;
    EditorScrollView scrollView;
    private ColorPanel colorPanel;
    private ImageResultFragment imageResultFragment;
    private InputMethodManager inputMethodManager;
    private SizePicker sizePicker;
    private RatioFragment ratioFragment;
    private boolean isLoading;
    private BorderSettingsFragment borderSettingsFragment;
    private boolean isReady;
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
    FrameLayout bottomContainer3;
    private ScaleControl scaleControl;
    private BackgroundFragment backgroundFragment;
    FrameLayout bottomContainer4;
    private PosterText posterText;
    private LayoutListFragment layoutListFragment;
    private FrameLayout bottomContainer5;
    private SplicingTextOverlay splicingTextOverlay;
    private EffectListFragment effectListFragment;
    private FrameLayout flipContainer;
    TransformableElement transformableElement;
    private ToolListFragment toolListFragment;
    private int currentIndex;
    private SplicingFragment splicingFragment;
    private Fragment currentFragment;
    private String sourcePath;
    private FrameLayout fragmentContainer;
    private SingleImageView singleImageView;
    private FrameLayout mainFragmentLayout;
    private ArrayList<Uri> imageUris;
    private String savePath;
    private String exportDirectory;
    private int maxEditorSize;
    private String cacheDirectory;
    private String imagePath;
    private SharedPreferences preferences;
    private String albumTag;
    private boolean hasChanged = false;
    private Fragment shownFragment = null;
    /**
     * Starts as None, so no layout type is active until a mode is picked.
     */
    EditorCallback.LayoutType editMode = EditorCallback.LayoutType.None;
    private EditorCallback.ColorMode colorMode = EditorCallback.ColorMode.DEFAULT;
    /**
     * Starts as the plain photo editor type.
     */
    private String editorType = "photoEditor";
    /**
     * -1 means nothing is selected. Valid indices start at 0.
     */
    private int selectedIndex = -1;
    private boolean hasChanges = false;
    private boolean isBusy = false;
    private boolean followSystem = false;
    /**
     * -1 means no click has been recorded yet, so the first click is never treated as a repeat.
     */
    private long lastClickTime = -1L;
    private boolean isProcessing = false;
    private boolean animationDone = false;
    private boolean finishing = false;
    private boolean isPaused = false;
    /**
     * Default longest side for the saved image, in pixels.
     */
    private int saveImageSize = 1920;
    /**
     * Default output format name, used until another is chosen.
     */
    private String saveFormat = "JPEG";
    /**
     * Default save quality. 100 is the top of the usual 0 to 100 compression scale.
     */
    private int saveQuality = 100;
    private boolean compareWasVisible = false;
    private boolean isCropping = false;
    private float baseScale = 0.0F;
    private int bottomBarHeight = 0;
    private boolean isPreviewing = false;
    private boolean hasPendingChange = false;
    private int currentProgress = 0;
    boolean compareHidden = false;
    private int pageIndex = 0;
    private int currentSelection = 0;
    private int nextIndex = 0;
    private int toolbarHeight = 0;
    private boolean shouldRefresh = true;
    private boolean skipNextUpdate = false;
    private boolean hasEdited = false;
    private boolean isCropApplied = false;
    private boolean isAwaitingCrop = false;
    private long lastTapTime = 0L;
    private boolean hasPendingRender = false;
    /**
     * Starts at 1 because the first occurrence of an event counts as one.
     */
    private int sameEventCount = 1;
    private boolean isSingleMode = false;
    private boolean isWorking = false;
    private boolean skipLoadOnConnect = false;
    private boolean isAdShown = false;
    private boolean canOperate = true;
    private boolean isPendingTouch = false;
    boolean panelEditPending = false;
    private boolean isTextEditing = false;
    /**
     * -16777216 is 0xFF000000, which is opaque black in ARGB.
     */
    private int backgroundColor = -16777216;
    /**
     * -1 is 0xFFFFFFFF, which is opaque white in ARGB.
     */
    private int barColor = -1;
    private int keyboardOffset = 0;
    private boolean canEdit = true;
    private boolean pendingToggle = false;
    private int screenTimeoutOffset = 0;
    private boolean pendingReset = false;
    private boolean fullResolution = false;
    private boolean isSaving = false;
    /**
     * Starting device tier for the editor. It can be lowered later to suit weaker devices.
     */
    private int deviceLevel = 3;
    private boolean isCompareHeld = false;
    private boolean layoutInitLoad = true;
    private boolean saveInPlace = true;
    private boolean isCutoutPending = false;
    private int lastIndex = 0;
    private int bottomBarHeight3 = 0;
    /**
     * Default longest side for the preview, in pixels. This is smaller than saveImageSize, so
     * previews stay cheaper to render than saved output.
     */
    private int maxPreviewSize = 1080;
    private boolean compareEnabled = true;
    private boolean adEnabled = true;
    private boolean allowEdit = true;
    private boolean isGestureActive = false;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName arg0, IBinder arg1) {
            // The cast holds only because the bound service returns a
            // ProcessingService.ProcessingBinder. A binder of any other type would throw
            // ClassCastException here.
            ProcessingService.ProcessingBinder binder = (ProcessingService.ProcessingBinder) arg1;
            processingService = binder.getService();
            // When skipLoadOnConnect is set, connecting only stores the service reference and does
            // not post the load message. The load then has to be started elsewhere.
            if (!skipLoadOnConnect) {
                // Message 1 goes through handler, so the handler must already exist by the time
                // the service connects. Otherwise this line throws NullPointerException.
                handler.obtainMessage(1).sendToTarget();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Code that uses processingService must check for null, because the service can drop
            // at any time after it has connected.
            processingService = null;
        }
    };
    // Drops the references held to a fragment once the fragment manager reports it gone.
    private FragmentManager.FragmentLifecycleCallbacks fragmentLifecycleCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void d(FragmentManager fm, Fragment f) {
            super.d(fm, f);
            // Only the fragment types listed here have a dedicated field. Any other fragment falls
            // through to the shared checks below without touching a field.
            if (f instanceof ColorPanel) {
                // The null check keeps detachColorPanel from running twice. It also stops it from
                // running when the field has already been cleared.
                if (colorPanel != null) {
                    // The panel is detached before the field is cleared, so detachColorPanel still
                    // receives the instance that is going away.
                    detachColorPanel(colorPanel);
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
}
