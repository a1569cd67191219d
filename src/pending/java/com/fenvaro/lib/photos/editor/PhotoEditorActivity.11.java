package com.fenvaro.lib.photos.editor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.editor.activity.EditorSettingActivity;
import com.fenvaro.lib.photos.editor.background.BackgroundLoader;
import com.fenvaro.lib.photos.editor.background.BackgroundSelectListener;
import com.fenvaro.lib.photos.editor.crop.OverlayElement;
import com.fenvaro.lib.photos.editor.crop.TransformableLayer;
import com.fenvaro.lib.photos.editor.poster.PosterText;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorListener;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorSeekBar;
import com.fenvaro.lib.photos.editor.layer.BrushNewLayer;
import com.fenvaro.lib.photos.editor.layer.CollageLayout;
import com.fenvaro.lib.photos.editor.layer.FreeEffectSplicingLayer;
import com.fenvaro.lib.photos.editor.layer.ImageCropController;
import com.fenvaro.lib.photos.editor.layer.PosterLayer;
import com.fenvaro.lib.photos.editor.layer.SplicingCoverLayer;
import com.fenvaro.lib.photos.editor.layer.SplicingLayer;
import com.fenvaro.lib.photos.editor.layer.TextEditController;
import com.fenvaro.lib.photos.editor.layout.BlurCallback;
import com.fenvaro.lib.photos.editor.layout.EditorCallback;
import com.fenvaro.lib.photos.editor.layout.LayerCallback;
import com.fenvaro.lib.photos.editor.layout.ProcListener;
import com.fenvaro.lib.photos.editor.shape.EditorLayout;
import com.fenvaro.lib.photos.editor.panel.BackgroundFragment;
import com.fenvaro.lib.photos.editor.panel.CategoryMainFragment;
import com.fenvaro.lib.photos.editor.panel.CutoutEditorFragment;
import com.fenvaro.lib.photos.editor.panel.ImageDetailPopup;
import com.fenvaro.lib.photos.editor.panel.PosterFragment;
import com.fenvaro.lib.photos.editor.panel.RatioFragment;
import com.fenvaro.lib.photos.editor.panel.SplicingFragment;
import com.fenvaro.lib.photos.editor.panel.TextEditorFragment;
import com.fenvaro.lib.photos.editor.panel.WhiteBalanceFragment;
import com.fenvaro.lib.photos.editor.utils.EditorUtils;
import com.fenvaro.lib.photos.editor.utils.IntKeyMap;
import com.fenvaro.lib.photos.editor.widget.EditorGestureFrameLayout;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import com.fenvaro.photos.imageprocs.LayerStack;
import com.fenvaro.photos.imageprocs.history.BitmapHolder;
import com.fenvaro.photos.imageprocs.history.EditStack;
import com.google.android.gms.ads.AdView;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fenvaro.android.xmlparser.BannerAdListener;
import net.fenvaro.android.xmlparser.ads.AdHelper;
import net.fenvaro.android.xmlparser.ads.InterstitialCallback;

public class PhotoEditorActivity extends AppCompatActivity implements EditorCallback, BackgroundLoader.BackgroundLoadListener,
        BackgroundSelectListener,
        View.OnClickListener, View.OnLayoutChangeListener, LayerCallback, ProcListener, BlurCallback, BrushNewLayer.BrushNewLayerCallback, IndicatorListener {
    private ConstraintLayout constraintLayout;

    private Toolbar toolbar;
    private AppCompatImageView backButton;
    EditorView editorView;
    EditorGestureFrameLayout gestureLayout;
    EditorScrollView scrollView;

    private ImageCropController adjustController;

    private LayerStack imageProcessor;
    private String imagePath;
    private String cachedTitle;
    private boolean hasChanged = false;
    private int exifRotation, exifTilt;
    private int screenWidth, screenHeight;
    EditorCallback.LayoutType editMode = EditorCallback.LayoutType.None;
    private EditorCallback.ColorMode displayMode = EditorCallback.ColorMode.DEFAULT;
    private boolean isProcessing;
    private boolean followSystem = false;
    private String outputFormat = "JPEG";
    private int saveImageSize = 1920;
    private int outputQuality = 100;


    private FragmentManager fragmentManager;
    private Fragment currentFragment;
    private DataHelper dataHelper;
    TextEditorFragment currentEditFragment;
    private RatioFragment toolFragment;
    private SplicingFragment splicingFragment;

    private FreeEffectSplicingLayer collageController;
    private String editorStyle;
    private ArrayList<Uri> imageUris;
    private AppCompatTextView titleText;
    private AppCompatImageView touchOverlay;
    private boolean canOperate2 = true;
    private boolean canOperate = true;
    private SplicingLayer brushTool;
    private ImageDetailPopup popupWindow;
    private String outputPath;
    private int statusBarHeight;
    private BackgroundFragment pendingFragment;
    private IntKeyMap<EditorLayout> effectList;
    private TextEditController textEditTask;

    private WhiteBalanceFragment whiteBalanceFragment;

    private PosterLayer editorTool;
    private PosterText currentTextData;
    private FrameLayout topContainer2, topContainer;
    private EditText textInput;
    private RecyclerView recyclerView;
    private boolean hasChanges = false;

    private boolean isBusy3 = false;

    private IndicatorSeekBar indicatorSeekBar;


    private CollageLayout adjustPanel;
    private ConstraintLayout bottomBar2;

    private InputMethodManager inputMethodManager;
    private int backgroundColor = Color.BLACK;

    private boolean isCompareHeld = false;

    private TransformableLayer currentTextEditor;

    private boolean hasEdited = false;
    private boolean animationDone = false;
    private boolean finishing = false;
    private PosterFragment adjustFragment3;
    private boolean isPreviewing = false;
    private CutoutEditorFragment cutoutFragment;
    private boolean isCropApplied = false;
    private OverlayElement activeItem;

    private long lastClickTime = 0L;
    private String savePath;
    private boolean hasPendingRender = false;
    private SharedPreferences preferences;
    private int currentPageIndex;
    private int keyboardOffset = 0;
    private boolean adEnabled = true;
    private AdView adView;
    private CategoryMainFragment adjustBar;
    private boolean isBusy2 = false;
    private int deviceLevel = 3;
    private FrameLayout bottomContainer3, bottomContainer;

    private SplicingCoverLayer framePanel;

    private int selectedIndex = -1;

    private int currentIndex;

    private void setupViews() {
        statusBarHeight = EditorUtils.getStatusBarHeight(this);

        // Backgrounds are loaded only until the preference flag reports that they have been
        // loaded.
        if (!preferences.getBoolean("prefs_background_loaded_key", false))
            new BackgroundLoader(this, this).startLoading();


        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // isCompareHeld is set on any menu item click, including items that are not
                // handled here.
                isCompareHeld = true;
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
                                popupWindow.showBelow(toolbar, topContainer2.getHeight() + 10);

                            }

                        }


                    }
                } else if (id == R.id.editor_menu_setting) {
                    Intent intent = new Intent(PhotoEditorActivity.this, EditorSettingActivity.class);
                    intent.putExtra("save_path", savePath);
                    intent.putExtra("save_image_format", outputFormat);
                    intent.putExtra("save_image_size", saveImageSize);
                    intent.putExtra("save_image_quality", outputQuality);
                    intent.putExtra("key_style_type", displayMode.toString());
                    intent.putExtra("key_show_style", isProcessing);
                    intent.putExtra("key_device_level", deviceLevel);
                    intent.putExtra("key_is_single_editor", editMode == EditorCallback.LayoutType.Single);
                    intent.putExtra("key_follow_system", followSystem);
                    intent.putExtra("isTransparentBackground", canOperate);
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
        touchOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    // Action 0 is ACTION_DOWN. Pressing releases or resets the layered tools and
                    // shows the preview history so the source image can be compared.
                    case 0:
                        if (adjustPanel != null) {
                            adjustPanel.recycleLayers();
                        }
                        if (editorTool != null) {

                            editorTool.refreshElements();
                        }
                        if (collageController != null) {
                            collageController.releaseElements();
                        }
                        if (brushTool != null) {
                            brushTool.releaseAll();
                        }
                        if (adjustController != null) {
                            finishing = true;
                            adjustController.showPreviewHistory();
                        }

                        hasChanged = true;

                        setTextLayersVisible(true);
                        isCropApplied = true;
                        break;
                    // Action 1 is ACTION_UP and restores the edited state. ACTION_CANCEL and other
                    // actions fall through, so an interrupted press can stay in the compare state.
                    case 1:
                        if (adjustController != null) {
                            finishing = false;

                            adjustController.restoreSourcePreview();
                        }
                        if (collageController != null) {
                            collageController.updateElements();
                        }
                        if (adjustPanel != null) {
                            adjustPanel.resetLayers();
                        }
                        if (editorTool != null) {

                            editorTool.resetElements();
                        }
                        if (brushTool != null) {
                            brushTool.finishEditing();
                        }
                        hasChanged = false;
                        // After release, text layers stay visible only when canOperate2 is false.
                        if (!canOperate2) {
                            setTextLayersVisible(true);
                        } else {
                            setTextLayersVisible(false);
                        }
                        isCropApplied = false;
                        currentTextEditor = null;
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
            initWatermarkTask();
            toolbar.setTitle(R.string.editor_title_collage);
            gestureLayout.setCanOperate(false);
            scrollView.setCanScroll(false);
            matchParent(gestureLayout);
            matchParent(scrollView);
        } else if (editMode == LayoutType.Free) {

            initTextPanel();

            toolbar.setTitle(R.string.editor_title_free);


            scrollView.setCanScroll(false);
            gestureLayout.setCanOperate(false);


            matchParent(gestureLayout);
            matchParent(scrollView);

        } else if (editMode == LayoutType.Single) {
            initWatermarkTask();

            toolbar.setTitle(R.string.editor_title_single);
            toolbar.setClickable(false);
            backButton.setVisibility(View.GONE);

            matchParent(gestureLayout);
            matchParent(scrollView);

            gestureLayout.setCanOperate(true);
            scrollView.setCanScroll(false);
        } else if (editMode == LayoutType.Poster) {
            isCompareHeld = true;
            gestureLayout.setCanOperate(false);

            toolbar.setTitle(R.string.editor_title_poster);
            if (imageUris != null && imageUris.size() == 1) {
                backButton.setVisibility(View.GONE);
                toolbar.setClickable(false);
            }
            scrollView.setCanScroll(false);

            matchParent(scrollView);
            matchParent(gestureLayout);
        } else if (editMode == LayoutType.Splicing) {
            isCompareHeld = true;
            gestureLayout.setCanOperate(false);
            initCollagePanel();

            toolbar.setTitle(R.string.editor_title_splicing);
            matchParent(scrollView);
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
            public int k(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Rows can be dragged up or down to reorder them and swiped toward the start or
                // end.
                return ItemTouchHelper.Callback.t(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                        ItemTouchHelper.START | ItemTouchHelper.END);

            }

            @Override
            public boolean y(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                int sourcePosition = viewHolder.t();
                int targetPosition = target.t();
                // The move is accepted only if imageProcessor.moveLayer reports success, which
                // keeps the list order in step with the layer order.
                return imageProcessor.moveLayer(sourcePosition, targetPosition);
            }

            @Override
            public void B(RecyclerView.ViewHolder viewHolder, int direction) {
                // A swipe only toggles visibility on menu rows. It does not remove the row.
                if (viewHolder instanceof MenuAdapter.MenuViewHolder) {
                    MenuAdapter.MenuViewHolder holder = (MenuAdapter.MenuViewHolder) viewHolder;
                    holder.toggleVisibility(direction);
                }
            }

            @Override
            public void u(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                // The default drawing is skipped during a swipe, so the row does not slide off the
                // screen while its visibility is toggled.
                if (actionState != ItemTouchHelper.ACTION_STATE_SWIPE) {
                    super.u(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                }
            }

            @Override
            public void A(RecyclerView.ViewHolder viewHolder, int actionState) {
                // Selection is refreshed only once the drag or swipe is finished.
                if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                    imageProcessor.refreshSelection();
                }
            }
        }).attachToRecyclerView(recyclerView);
        // The banner is requested only when hasChanges is false, the same flag that skips the save
        // interstitial.
        if (!hasChanges) {

            adView = AdHelper.getInstance().loadBannerAd(this, bottomContainer3, new BannerAdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Once the banner loads, the top container is re-anchored to the ad mask. An
                    // open detail popup is dismissed because its position no longer matches the
                    // layout. This is skipped while the activity is finishing or destroyed.
                    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) topContainer.getLayoutParams();
                    params.i = R.id.ad_mask;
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
                // currentPageIndex. Each later change is measured against the previous height. For
                // example, going from 2000 px to 1200 px gives an offset of 800.
                if (currentPageIndex == 0) {
                    currentPageIndex = screenHeight;
                } else if (currentPageIndex == screenHeight) {

                } else {
                    // While a text editor fragment is attached the change is ignored and the
                    // baseline is not moved, so the next measured difference also covers this
                    // change.
                    if (currentEditFragment != null) {
                        return;
                    }
                    int height = currentPageIndex - screenHeight;
                    currentPageIndex = screenHeight;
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
                    if (currentTextData != null && currentTextData.getContentType() == 3) {
                        String text = textInput.getText().toString();
                        // Content type 3 keeps only ASCII letters and digits, so "ab-1 c" becomes
                        // "ab1c". Calling setText runs this watcher again, but the cleaned text
                        // then matches itself, so the nested call changes nothing.
                        Matcher matcher = Pattern.compile("[^a-zA-Z0-9]").matcher(text);
                        String replaceAll = matcher.replaceAll("").trim();
                        if (!text.equals(replaceAll)) {
                            textInput.setText(replaceAll);
                            textInput.setSelection(replaceAll.length());

                        }

                    }
                    // The counter reads "length/limit". The limit comes from textEditTask first,
                    // then framePanel, and is 0 when neither exists.
                    int maxLength = 0;
                    if (textEditTask != null) {
                        maxLength = textEditTask.getSelectedIndex();
                    } else {
                        if (framePanel != null) {
                            maxLength = framePanel.getSelectedId();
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
                    bottomContainer3.setVisibility(View.VISIBLE);
                    bottomBar2.setAlpha(0);
                    bottomBar2.setVisibility(View.GONE);
                    inputMethodManager.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
                    Editable editable = textInput.getText();

                    if (textEditTask != null) {
                        textEditTask.updateSelectedText(editable.toString());
                    }
                    textInput.setText("");
                } else if (editMode == LayoutType.Splicing) {
                    bottomContainer3.setVisibility(View.VISIBLE);
                    bottomBar2.setAlpha(0);
                    bottomBar2.setVisibility(View.GONE);
                    inputMethodManager.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
                    Editable editable = textInput.getText();
                    if (framePanel != null) {
                        framePanel.updateSelectedText(editable.toString());
                    }
                    textInput.setText("");
                }
                return false;
            }
        });
        scrollView.setOnScrollChangedListener(new EditorScrollView.ScrollListener() {
            @Override
            public void onScrolled(int x, int y, int oldX, int oldY) {
                // isBusy3 stays true from the first scroll callback until scrolling settles.
                isBusy3 = true;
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
                isBusy3 = false;
            }
        });
        applyThemeColors();
    }

    private void readImageSize(Context context, Uri uri) {
        try {
            imagePath = EditorUtils.getFilePath(context, uri);
            ExifInterface exifInterface;
            // The image is read through a content stream only when savePath is empty and the SDK
            // is above 24. In every other case it is read from the resolved file path, which can
            // be null for some URIs.
            if (TextUtils.isEmpty(savePath) && Build.VERSION.SDK_INT > 24) {
                exifInterface = new ExifInterface(getContentResolver().openInputStream(uri));
            } else {
                exifInterface = new ExifInterface(imagePath);
            }
            // A missing tag makes Integer.valueOf throw. The catch then leaves the fields at their
            // earlier values, and the fallback below handles a zero.
            exifRotation = Integer.valueOf(exifInterface.getAttribute("ImageWidth"));
            exifTilt = Integer.valueOf(exifInterface.getAttribute("ImageLength"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fall back to a square of the smaller screen side when the size is unknown
        if (exifRotation == 0 || exifTilt == 0) {
            // For example, a 1080x2340 screen gives a 1080x1080 size.
            exifRotation = exifTilt = Math.min(screenWidth, screenHeight);
        }
    }

    /**
     * A null fragment or a missing manager skips the transaction, but the adjust bar selection is
     * still cleared.
     */
    private void replaceFragment(Fragment fragment) {
        if (fragment != null) {
            if (fragmentManager != null) {
                FragmentTransaction transaction = fragmentManager.l();
                transaction.setCustomAnimations(0, R.anim.editor_fragment_exit);
                transaction.q(fragment);
                transaction.j();
            }
        }
    if(adjustBar!=null){
        adjustBar.clearSelection();
    }
    }

}
