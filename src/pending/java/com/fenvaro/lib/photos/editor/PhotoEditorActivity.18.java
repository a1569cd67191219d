package com.fenvaro.lib.photos.editor;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.k0;
import androidx.recyclerview.widget.RecyclerView;
import com.fenvaro.lib.photos.editor.panel.ColorPanel;
import com.fenvaro.lib.photos.editor.panel.CollageLayoutFragment;
import com.fenvaro.lib.photos.editor.panel.CropFilterFragment;
import com.fenvaro.lib.photos.editor.panel.CutoutEditorFragment;
import com.fenvaro.lib.photos.editor.panel.EffectFragment;
import com.fenvaro.lib.photos.editor.panel.FilterFragment;
import com.fenvaro.lib.photos.editor.panel.RatioFragment;
import com.fenvaro.lib.photos.editor.panel.TemplateFragment;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorListener;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorSeekBar;
import com.fenvaro.lib.photos.editor.indicatorbar.SeekBarEvent;
import com.fenvaro.lib.photos.editor.layout.AdjustCallback;
import com.fenvaro.lib.photos.editor.layout.BlurCallback;
import com.fenvaro.lib.photos.editor.layout.BlurStyleCallback;
import com.fenvaro.lib.photos.editor.layout.CheckGroup;
import com.fenvaro.lib.photos.editor.layout.EditorCallback;
import com.fenvaro.lib.photos.editor.layout.FilterCallback;
import com.fenvaro.lib.photos.editor.layout.IndexCallback;
import com.fenvaro.lib.photos.editor.layout.ItemCallback;
import com.fenvaro.lib.photos.editor.layout.LayerCallback;
import com.fenvaro.lib.photos.editor.layout.OverlayCallback;
import com.fenvaro.lib.photos.editor.layout.ProcListener;
import com.fenvaro.lib.photos.editor.layout.ToggleGroupCallback;
import com.fenvaro.lib.photos.editor.layout.UriCallback;
import com.fenvaro.lib.photos.editor.widget.CurveView;
import com.fenvaro.lib.photos.editor.widget.EditorGestureFrameLayout;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.lib.photos.editor.widget.EditorView;
import com.fenvaro.lib.photos.editor.layer.BackgroundLayer;
import com.fenvaro.lib.photos.editor.layer.BrushNewLayer;
import com.fenvaro.lib.photos.editor.layer.CollageLayer;
import com.fenvaro.lib.photos.editor.layer.StickerLayer;
import com.fenvaro.lib.photos.editor.sticker2.EditorSticker;
import com.fenvaro.lib.photos.editor.sticker2.VectorDrawableTask;
import com.fenvaro.lib.photos.editor.data.BackgroundDao;
import com.fenvaro.lib.photos.editor.data.BackgroundViewModel;
import com.fenvaro.lib.photos.editor.model.HsvColor;
import com.fenvaro.lib.photos.editor.background.BackgroundGroup;
import com.fenvaro.lib.photos.editor.background.BackgroundLoader;
import com.fenvaro.lib.photos.editor.background.BackgroundSelectListener;
import com.fenvaro.lib.photos.editor.utils.DeviceInfo;
import com.fenvaro.lib.photos.editor.utils.EditorUtils;
import com.fenvaro.photos.imagefilters.ImageFilterBlurry;
import com.fenvaro.photos.imageprocs.LayerStack;
import com.fenvaro.photos.imageprocs.ResultCallback;
import com.fenvaro.photos.imageprocs.pipeline.ProgressListener;
import com.fenvaro.photos.imageprocs.pipeline.Request;
import app.item.TimedItem;
import app.shop.callback.ShopCallbackHolder;
import app.shop.callback.ShopCallbackListener;
import app.shop.callback.ShopCallbackUtil;
import app.shop.holder.CropResultHolder;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PhotoEditorActivity extends AppCompatActivity implements EditorCallback, BackgroundLoader.BackgroundLoadListener, BackgroundSelectListener, View.OnClickListener, View.OnLayoutChangeListener, LayerCallback, ProcListener, BlurCallback, BrushNewLayer.BrushNewLayerCallback, IndicatorListener {
    private String albumTag;
    private String cachedTitle;
    private FragmentManager fragmentManager;
    EditorView editorView;
    private RecyclerView recyclerView;
    private FrameLayout topContainer;
    EditorGestureFrameLayout gestureLayout;
    private EditorImageProcessor imageProcessor;
    private LayerStack layerManager;
    private EditorController editorController;
    private CropResultHolder cropResultHolder;
    private int screenWidth;
    private AppCompatImageView overlayIcon;
    private CollageLayer adjustPanel;
    private BlurStyleCallback filterPanel2;
    private int estimatedSize;
    private CurveView curveView;
    private ImageView previewImage;
    private UriCallback posterFragment;
    EditorScrollView scrollView;
    private ColorPanel activeFragment;
    private CollageLayoutFragment collageLayoutFragment;
    private InputMethodManager inputMethodManager;
    private TemplateFragment templateFragment;
    private boolean layoutChanged;
    private boolean isProcessing;
    private EffectFragment effectFragment;
    private FrameLayout headerContainer;
    FrameLayout fragmentContainer;
    private IndexCallback controller;
    FrameLayout bottomContainer4;
    private RatioFragment ratioFragment;
    private FrameLayout flipContainer;
    private FrameLayout footerContainer;
    private int currentPosition;
    private Fragment currentFragment;
    private String editorType;
    private BackgroundLayer blurController;
    private ArrayList<Uri> imageUris;
    private String outputPath;
    private String savePath;
    private int scrollDirection;
    private String sourcePath;
    private SharedPreferences preferences;
    private String cacheKey;
    private Fragment activeFragment2 = null;
    LayoutType editMode = LayoutType.None;
    private String defaultName = "photoEditor";
    private int selectedIndex = -1;
    private long lastSaveTime = -1L;
    private boolean isLoading = false;
    private boolean animationDone = false;
    private boolean compareHidden = false;
    private boolean isSaving = false;
    private int saveImageSize = 1920;
    private String outputFormat = "JPEG";
    private int outputQuality = 100;
    private boolean hasEdited = false;
    private boolean isModified = false;
    private long lastClickTime = 0L;
    private boolean isPaused = false;
    private boolean isBusy = false;
    private int screenTimeoutOffset = 0;
    private boolean fullResolution = false;
    private int deviceLevel = 3;
    private int exifRotation = 0;
    private int exifTilt = 0;
    private int maxEditorSize = 1080;
    private boolean saveInPlace = true;
    private boolean canOperate = true;

    @Override
    public void attachFragment(Fragment fragment) {
        this.editorView.setCanScale(true);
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
            this.overlayIcon.setVisibility(0);
        }
        // Cleared before the animations start; the inner slide-in animator sets it back to true.
        this.animationDone = false;
        this.currentFragment = null;
        animateToolbar(true);
        // Slide the panel container out, remove the fragment, then slide the main container back in
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, this.bottomContainer4.getHeight() * 1.0f);
        animator.setDuration(this.fragmentContainer.getHeight());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float translationY = ((Float)animation.getAnimatedValue()).floatValue();
                PhotoEditorActivity.this.bottomContainer4.setTranslationY(translationY);
                // Fires only when the animator lands exactly on the end value, which ValueAnimator
                // always reports on its final frame; the fragment is removed only after the panel
                // is fully hidden.
                if (translationY == PhotoEditorActivity.this.bottomContainer4.getHeight() * 1.0f) {
                    FragmentTransaction fragmentTransaction = PhotoEditorActivity.this.fragmentManager.l();
                    fragmentTransaction.q(fragment);
                    fragmentTransaction.j();
                    // The main container starts one full height below and slides back to zero once
                    // the panel is gone.
                    ValueAnimator animator = ValueAnimator.ofFloat(PhotoEditorActivity.this.fragmentContainer.getHeight() * 1.0f, 0.0f);
                    animator.setDuration(PhotoEditorActivity.this.fragmentContainer.getHeight());
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){

                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float translationY2 = ((Float)animation.getAnimatedValue()).floatValue();
                            PhotoEditorActivity.this.fragmentContainer.setTranslationY(translationY2);
                            // animationDone turns true only on the last frame of the slide-in, so
                            // code reading it sees false for the whole hide and show sequence.
                            if (translationY2 == 0.0f) {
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
        // Text layers are hidden while crop or filter panels close; the filter path also
        // re-enables the processor's filter if a processor exists.
        if (fragment instanceof CropFilterFragment || fragment instanceof FilterFragment) {
            this.setTextLayersVisible(false);
            if (fragment instanceof FilterFragment && this.imageProcessor != null) {
                this.imageProcessor.setFilterEnabled(true);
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
    public void onBlurFilter(ImageFilterBlurry.BlurStyle type) {
        if (this.filterPanel2 != null) {
            this.filterPanel2.onBlurStyleSelect(type);
        }
    }

    @Override
    public void setLayerOpacity(float value) {
        if (this.activeFragment != null) {
            this.activeFragment.updateProgress((int) value);
        }
    }

    @Override
    public void onStickerSelected(TimedItem item) {
        EditorSticker miniRatio = new EditorSticker(item);
        StickerLayer pixiLayer = new StickerLayer(this, this.imageProcessor);
        // In splicing mode the sticker is placed one third of the editor width in from the left
        // and the same distance below the current scroll position, so it appears inside the
        // visible part of the long canvas; e.g. width 900 and scrollY 2000 give offset 300 and y
        // 2300. The integer division drops any remainder before the float conversion.
        if (this.editMode == LayoutType.Splicing) {
            float offset = this.editorView.getEditorWidth() / 3;
            float y = (this.scrollView.getScrollY() + offset);
            pixiLayer.setEditable(false);
            pixiLayer.setOffset(offset, y);
        }
        // The sticker is added before the layer joins the stack; the returned task is only
        // registered as a gesture when it is not null.
        VectorDrawableTask addedGesture = pixiLayer.addSticker(miniRatio, this.adjustPanel != null);
        layerManager.addLayer(pixiLayer);
        pixiLayer.updateElements(this.cropResultHolder);
        pixiLayer.setActionListener(this.layerCallback);
        hasEdited = true;
        if (addedGesture != null) {
            addGesture(addedGesture);
        }
        // Adding a sticker hides the compare icon and stops any gesture already under way on the
        // image.
        this.overlayIcon.setVisibility(8);
        if (gestureLayout.isOperating()) {
            gestureLayout.reset();
            gestureLayout.setCanOperate(false);
        }
    }

    @Override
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
            this.overlayIcon.setVisibility(0);
        }
        // Closing a panel drops its state: the current fragment, preferences, active fragment and
        // crop result holder are all nulled, so later code that reads them must check for null.
        this.currentFragment = null;
        this.preferences = null;
        this.activeFragment2 = null;
        this.cropResultHolder = null;
        this.animateToolbar(true);
        this.animationDone = false;
        // Unlike attachFragment, the hide slide uses a fixed 400 ms and moves the flip container.
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, this.flipContainer.getHeight() * 1.0f);
        animator.setDuration(400L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float translationY = ((Float)animation.getAnimatedValue()).floatValue();
                PhotoEditorActivity.this.flipContainer.setTranslationY(translationY);
                if (translationY == PhotoEditorActivity.this.flipContainer.getHeight() * 1.0f) {
                    FragmentTransaction fragmentTransaction = PhotoEditorActivity.this.fragmentManager.l();
                    fragmentTransaction.q(fragment);
                    fragmentTransaction.j();
                    ValueAnimator animator = ValueAnimator.ofFloat(PhotoEditorActivity.this.fragmentContainer.getHeight() * 1.0f, 0.0f);
                    animator.setDuration(PhotoEditorActivity.this.fragmentContainer.getHeight());
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){

                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float translationY2 = ((Float)animation.getAnimatedValue()).floatValue();
                            PhotoEditorActivity.this.fragmentContainer.setTranslationY(translationY2);
                            if (translationY2 == 0.0f) {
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
        if (this.controller != null) {
            this.controller.onIndexSelect(seekBar.getProgress());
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
        BackgroundDao dao = k0.b(this).a(BackgroundViewModel.class).getBackgroundDao();
        dao.insertBackgroundGroups(groups);
        for (BackgroundGroup group : groups) {
            dao.insertBackgrounds(group.getBackgrounds());
        }
    }

    @Override
    public ItemCallback getItemCallback() {
        return this.effectCallback;
    }

    @Override
    public void applyAction(int color, int alpha, HsvColor hsvColor) {
        // When a background layer exists, the colour, opacity and HSV source go to it and it is
        // marked edited; otherwise the watermark task starts instead.
        if (this.blurController != null) {
            this.blurController.setShowColor(true);
            this.blurController.setEdited(true);
            this.blurController.setColor(color);
            this.blurController.setOpacity(alpha);
            this.blurController.setSource(hsvColor);
            return;
        }
        this.initWatermarkTask();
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
            ShopCallbackHolder callbackHolder = ShopCallbackUtil.createCallbackHolder();
            if (callbackHolder != null && (callback = callbackHolder.getCallback()) != null) {
                callback.openUri(this, uri, true);
            }
            (intent = new Intent()).putExtra("key_go_home", true);
            intent.putExtra("key_go_home_type", "saveBack");
            intent.setData(uri);
            // Returns RESULT_OK (-1), with the saved Uri as data and flags asking the caller to go
            // home after a save.
            this.setResult(-1, intent);
        }
        this.finish();
    }

    @Override
    public AdjustCallback getAdjustCallback() {
        return this.filterCallback3;
    }

    @Override
    public void onSeekEvent(SeekBarEvent e) {
        if (this.controller != null) {
            this.controller.onIndexHover(e.progress);
        }
    }

    @Override
    public FilterCallback getFilterCallback() {
        return this.textItemCallback;
    }

    @Override
    public void setOffset(int index, int scroll) {
        if (this.blurController != null) {
            // The scroll argument is stored as the previous index.
            this.blurController.setIndex(index);
            this.blurController.setPrevIndex(scroll);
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
                    int imagePerformanceScore = DeviceInfo.getDeviceLevel(PhotoEditorActivity.this);
                    PhotoEditorActivity.this.maxEditorSize = EditorUtils.calculateTargetSize(PhotoEditorActivity.this.screenWidth, PhotoEditorActivity.this.exifRotation, PhotoEditorActivity.this.exifTilt, PhotoEditorActivity.this.deviceLevel, imagePerformanceScore);
                    // Devices at level 0 use the shared size key with a 1080 fallback; all others
                    // use the single-image key with a 1920 fallback.
                    if (PhotoEditorActivity.this.deviceLevel == 0) {
                        PhotoEditorActivity.this.saveImageSize = PhotoEditorActivity.this.preferences.getInt("save_image_size", 1080);
                    } else {
                        PhotoEditorActivity.this.saveImageSize = PhotoEditorActivity.this.preferences.getInt("save_single_image_size", 1920);
                    }
                    PhotoEditorActivity.this.estimatedSize = EditorUtils.calculateMaxSize(PhotoEditorActivity.this.exifRotation, PhotoEditorActivity.this.exifTilt, PhotoEditorActivity.this.deviceLevel, PhotoEditorActivity.this.fullResolution, PhotoEditorActivity.this.saveInPlace, PhotoEditorActivity.this.screenWidth);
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
        }
    }

    /**
     * 保存结果监听：失败时提示，成功后回传结果或以新图片重新打开编辑器，并转发保存进度。
     */
    private class SaveResultListener implements ProgressListener, ResultCallback<Uri> {
        @Override
        public void onFailed() {
            Toast.makeText(PhotoEditorActivity.this.getApplication(), "Saved Image failed.", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResult(Uri uri) {
            // With saveInPlace the Uri goes to the poster fragment, if it is still attached and
            // the activity is alive. Otherwise the flag is reset, this activity finishes, and a
            // new editor opens on the saved image with the same configuration.
            if (PhotoEditorActivity.this.saveInPlace) {
                if (PhotoEditorActivity.this.posterFragment != null && !PhotoEditorActivity.this.isDestroyed()) {
                    PhotoEditorActivity.this.posterFragment.onUriPicked(uri);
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
                builder.setShowStyle(PhotoEditorActivity.this.isProcessing);
                builder.setFunctionType(PhotoEditorActivity.this.defaultName);
                builder.setIntentUri(PhotoEditorActivity.this.outputPath);
                builder.setIntentFrom(PhotoEditorActivity.this.sourcePath);
                builder.setDownloadTipContent(PhotoEditorActivity.this.albumTag);
                builder.setDownloadTipTitle(PhotoEditorActivity.this.cacheKey);
                builder.setJumpAppTipTitle(PhotoEditorActivity.this.cachedTitle);
                builder.setJumpAppIcon(PhotoEditorActivity.this.selectedIndex);
                builder.setTransparentBackground(PhotoEditorActivity.this.canOperate);
                builder.build().start();
            }
        }

        @Override
        public void onProgress(Request request, int progress) {
            // Progress is forwarded only while the activity is alive and the fragment exists.
            if (PhotoEditorActivity.this.posterFragment != null && !PhotoEditorActivity.this.isDestroyed()) {
                PhotoEditorActivity.this.posterFragment.onIndexChanged(progress);
            }
        }
    }

    /**
     * 持有 Activity 弱引用的主线程 Handler。
     * <ul>
     *   <li>1：连接服务</li>
     *   <li>2：加载消息中携带的图片 Uri</li>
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
                        host.connectService();
                    } catch (Exception e) {
                        Log.e("PhotoEditorActivity", "handleMessage service conn e=" + e.getMessage());
                    }
                } else if (what == 2) {
                    host.loadImageTask((Uri) msg.obj);
                } else if (what == 3) {
                    // The threshold is 180000 ms minus screenTimeoutOffset; e.g. an offset of
                    // 30000 lets the screen time out 150 s after the last save. Until then the
                    // check repeats every 2 s, and removing pending copies first keeps only one
                    // poll queued.
                    if (System.currentTimeMillis() - host.lastSaveTime >= (180000L - host.screenTimeoutOffset)) {
                        host.isLoading = true;
                        // 128 is FLAG_KEEP_SCREEN_ON; clearing it lets the screen turn off again.
                        host.getWindow().clearFlags(128);
                    } else {
                        removeMessages(3);
                        sendEmptyMessageDelayed(3, 2000L);
                    }
                } else if (what == 4) {
                    host.previewImage.setVisibility(8);
                } else if (what == 5) {
                    host.isBusy = false;
                } else if (what == 7) {
                    host.startSave(false);
                }
            }
        }
    }
}
