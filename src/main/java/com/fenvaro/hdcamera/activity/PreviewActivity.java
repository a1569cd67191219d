/*
 * Shows a captured photo full-screen, lets the user pick a watermark from a horizontal list, and
 * saves, shares or hands the result to a photo editor. onCreate reads the path, orientation and
 * time extras, decodes the full bitmap, then restores the stored watermark choice; the adapter's
 * selection listener composites the chosen watermark into watermarkedBitmap. Save, share and edit
 * all use watermarkedBitmap when it is set and otherwise originalBitmap. Slow work runs on one
 * single-thread executor, and results return to the main thread through runOnUiThread or
 * MessageHandler. A rewarded-ad dialog, driven by the sibling listener classes through
 * package-visible fields, can turn the watermark off for good.
 */
package com.fenvaro.hdcamera.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.hdcamera.CameraPreferences;
import com.fenvaro.hdcamera.effect.WatermarkAdapter;
import com.fenvaro.hdcamera.model.WatermarkItem;
import com.fenvaro.hdcamera.ui.util.BitmapSaver;
import app.cutout.file.ImageFileUtils;
import com.fenvaro.lib.cameracompat.MediaSaveViewModel;
import com.fenvaro.lib.cameracompat.util.CameraFileNames;
import com.fenvaro.lib.photos.editor.EditorConfig;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import app.seed.camera.CameraConstants;
import app.seed.camera.TimestampFormatter;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.fenvaro.android.xmlparser.ads.AdCloseListener;
import net.fenvaro.android.xmlparser.ads.AdHelper;
import net.fenvaro.android.xmlparser.ads.RewardedAdLoader;

import sweet.selfie.beauty.camera.R;

public class PreviewActivity extends AppCompatActivity implements View.OnClickListener {
    private RecyclerView watermarkRecycler;
    private ConstraintLayout watermarkLayout;
    private LinearLayout backLayout;
    private ImageView confirmButton;
    private LinearLayout portraitLayout, shareLayout;
    private SubsamplingScaleImageView imageView;
    private String imagePath;
    ImageView watermarkImage;
    private ImageView downImage, deleteWatermarkIcon;
    private List<WatermarkItem> watermarkItems;
    /**
     * Parsed from the intent and passed unchanged to every MediaSaveViewModel.saveImage call.
     */
    private int orientation;
    private WatermarkItem selectedItem;
    float density;
    private WatermarkAdapter watermarkAdapter;
    String cacheDir;
    private MessageHandler handler;
    private MediaSaveViewModel viewModel;
    /**
     * Capture time in epoch milliseconds; 0 means the extra was absent, and then no date watermark
     * is ever rendered.
     */
    private long photoTime;
    /**
     * Set once shareImage has saved the photo; after that, confirm only finishes and share reuses
     * this Uri instead of saving again.
     */
    private Uri sharedUri;
    ConstraintLayout addWatermarkLayout;
    Bitmap originalBitmap;
    /**
     * Full-size copy of originalBitmap with the current watermark drawn in; null until a selection
     * composites one, and set to originalBitmap itself once the reward removes the watermark.
     */
    Bitmap watermarkedBitmap;
    /**
     * Date watermark rendered once and reused on later selections of the date entry.
     */
    private  Bitmap dateWatermark;
    AlertDialog adDialog;
    /**
     * Created lazily by RewardAdClickListener and kept for later dialogs opened in this activity.
     */
    RewardedAdLoader rewardAdLoader;
    // 0: dialog idle, 1: waiting for the rewarded ad to load
    int adDialogState = 0;
    /**
     * A single thread, so the date rendering and the cache save run one at a time in submit order.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        // Directory under internal storage where the copy sent to the photo editor is written.
        cacheDir = getApplicationContext().getFilesDir() + "/cache/pics";
        handler = new MessageHandler(this);
        viewModel = new ViewModelProvider(this).get(MediaSaveViewModel.class);

        density = getResources().getDisplayMetrics().density;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        imageView = findViewById(R.id.camera_image);
        imagePath = getIntent().getStringExtra("path");
        // The orientation extra must be a decimal string; a missing or non-numeric value makes
        // parseInt throw, and onCreate fails.
        orientation = Integer.parseInt(getIntent().getStringExtra("orientation"));
        // Defaults to 0 when the extra is missing, which disables the date watermark.
        photoTime = getIntent().getLongExtra("time", 0);
        imageView.setImage(ImageSource.uri(imagePath));
        imageView.setMaxScale(6f);
        backLayout = findViewById(R.id.linear_back);
        confirmButton = findViewById(R.id.photo_confirm);
        portraitLayout = findViewById(R.id.linear_portrait);
        shareLayout = findViewById(R.id.linear_photo_share);
        watermarkLayout = findViewById(R.id.watermarkConstraint);
        watermarkRecycler = findViewById(R.id.watermarkRecycler);
        addWatermarkLayout = findViewById(R.id.watermarkConstraintAdd);
        watermarkImage = findViewById(R.id.watermarkImage);
        deleteWatermarkIcon = findViewById(R.id.watermark_ic_delete);
        downImage = findViewById(R.id.downImage);

        imageView.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        portraitLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        watermarkImage.setOnClickListener(this);
        deleteWatermarkIcon.setOnClickListener(this);
        downImage.setOnClickListener(this);

        // initWatermarkList creates the adapter that restoreWatermarkSelection selects into. The
        // selection listener composites only when originalBitmap is non-null, so the bitmap is
        // decoded before the selection is restored.
        initWatermarkList();
        loadOriginalBitmap();
        restoreWatermarkSelection();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown lets an already-queued task finish but rejects new ones.
        if (!executor.isShutdown())
            executor.shutdown();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A dialog still attached when the activity pauses is dismissed, and its dismiss listener
        // then re-hides the system bars.
        if(adDialog != null && adDialog.isShowing()) {
            adDialog.setCanceledOnTouchOutside(true);
            adDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSystemUi();
    }

    private void hideSystemUi() {
        // Called from onResume and from the ad dialog's dismiss listener, so the bars are hidden
        // again each time the screen returns to the foreground. KitKat and later use sticky
        // immersive mode together with fullscreen and hidden navigation.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(8);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    private void loadOriginalBitmap() {
        File file;
        Uri uri;
        try {
            // From API 24 the path is resolved to a content Uri through the FileProvider with
            // authority "<package>.fileprovider", which must be declared for the call to succeed.
            // Older versions read a plain file Uri.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                file = new File(imagePath);
                uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
            } else {
                uri = Uri.fromFile(new File(imagePath));
            }
            originalBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void initWatermarkList() {
        LinearLayoutManager watermarkLayoutManager = new LinearLayoutManager(this);
        watermarkLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        watermarkRecycler.setLayoutManager(watermarkLayoutManager);

        // List order fixes the indexes used by indexOfWatermark and restoreWatermarkSelection.
        // Index 0 is the date watermark and index 1 the first image mark. Each item's name is the
        // key stored under "pref_watermar".
        watermarkItems = new ArrayList<>();
        watermarkItems.add(new WatermarkItem("watermark_ic_time",R.mipmap.watermark_ic_mark9_default,R.mipmap.watermark_ic_mark9));
        watermarkItems.add(new WatermarkItem("watermark_ic_mark1_default",R.mipmap.watermark_ic_mark1_default,R.mipmap.watermark_ic_mark1));
        watermarkItems.add(new WatermarkItem("watermark_ic_mark2_default",R.mipmap.watermark_ic_mark2_default,R.mipmap.watermark_ic_mark2));
        watermarkItems.add(new WatermarkItem("watermark_ic_mark3_default",R.mipmap.watermark_ic_mark3_default,R.mipmap.watermark_ic_mark3));
        watermarkItems.add(new WatermarkItem("watermark_ic_mark4_default",R.mipmap.watermark_ic_mark4_default,R.mipmap.watermark_ic_mark4));
        watermarkItems.add(new WatermarkItem("watermark_ic_mark5_default",R.mipmap.watermark_ic_mark5_default,R.mipmap.watermark_ic_mark5));
        watermarkAdapter = new WatermarkAdapter(this, watermarkItems);
        watermarkRecycler.setAdapter(watermarkAdapter);
        watermarkAdapter.setSelectionListener(new WatermarkClickListener());
    }

    private void restoreWatermarkSelection() {
        // Two preferences decide the start state: the last chosen watermark name, and whether a
        // reward has removed watermarks.
        String stickerByImageName = CameraPreferences.getInstance(PreviewActivity.this).getString("pref_watermar", null);
        boolean removeWatermark = CameraPreferences.getInstance(PreviewActivity.this).getBoolean("key_remove_water_mar", false);
        // Once removal is stored, nothing is selected and the add-watermark layout is hidden, so
        // watermarkedBitmap stays null and the plain original is saved.
        if (!removeWatermark) {
            if (stickerByImageName != null) {
                // A stored name that no longer matches any item maps to index 0, the date entry.
                watermarkAdapter.selectPosition(indexOfWatermark(stickerByImageName));
            } else if (watermarkAdapter != null) {
                // With no stored choice, position 1 (the first image mark) is the default.
                watermarkAdapter.selectPosition(1);
            }
        } else {
            addWatermarkLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Adapter callback for a chosen entry. It updates the on-screen preview, rebuilds
     * watermarkedBitmap from originalBitmap, and persists the entry's name.
     */
    class WatermarkClickListener implements WatermarkAdapter.OnWatermarkSelectedListener{
        @Override
        public void onWatermarkSelected(WatermarkItem item) {
            if (item == null)
                return;
            Log.e("adlayout","OnItemClicked  name="+item.getName()+" imgres="+item.getImageRes()+"  R.mipmap.watermark_ic_add="+R.mipmap.watermark_ic_add);
            selectedItem = item;
            // The date entry is text drawn from photoTime rather than a drawable. It is rendered
            // on the executor the first time, then taken from dateWatermark.
            if ("watermark_ic_time".equals(item.getName())) {
                if (dateWatermark != null) {
                    watermarkImage.setImageBitmap(dateWatermark);
                    if (originalBitmap != null) {
                        // Left inset is 5 dp converted to pixels. The bottom inset is (int)
                        // density * 8 pixels: the cast truncates first, so density 2.75 gives 2 *
                        // 8 = 16 px.
                        watermarkedBitmap = overlayWatermark(PreviewActivity.this, originalBitmap, resizeWatermarkView(dateWatermark), ImageFileUtils.dpToPx(PreviewActivity.this, 5), (int) density * 8);
                    }
                } else
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // With photoTime 0 nothing is rendered, so the preview and
                            // watermarkedBitmap keep whatever the previous selection left.
                            if (photoTime != 0) {
                                dateWatermark = createDateBitmap(photoTime);
                                // The bitmap is created off the main thread, but the ImageView and
                                // its layout params must be changed on it.
                                PreviewActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        watermarkImage.setImageBitmap(dateWatermark);
                                        if (originalBitmap != null) {
                                            watermarkedBitmap = overlayWatermark(PreviewActivity.this, originalBitmap, resizeWatermarkView(dateWatermark),  ImageFileUtils.dpToPx(PreviewActivity.this, 5), (int) density * 8);
                                        }
                                    }
                                });
                            }
                        }
                    });
            } else {
                watermarkImage.setImageResource(item.getImageRes());
                if (originalBitmap != null) {
                    // Image marks are decoded at native pixel size and drawn at the same insets as
                    // the date text.
                    watermarkedBitmap = PreviewActivity.overlayWatermark(PreviewActivity.this, originalBitmap,
                            loadWatermarkBitmap(item.getImageRes()), ImageFileUtils.dpToPx(PreviewActivity.this, 5), (int) density * 8);
                }
            }
            // Persisted right away, even for the date entry whose bitmap may still be rendering.
            CameraPreferences.getInstance(PreviewActivity.this).putString("pref_watermar", item.getName());
        }
    }

    /**
     * inScaled false stops BitmapFactory from scaling the resource to the screen density, so the
     * composited mark keeps its source pixel size.
     */
    private Bitmap loadWatermarkBitmap(int watermarkResId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        Bitmap watermarkBitmap = BitmapFactory.decodeResource(getResources(), watermarkResId, options);
        return  resizeWatermarkView(watermarkBitmap);
    }

    /**
     * Sizes the on-screen overlay view to the bitmap's exact pixel dimensions, so the preview
     * matches what gets composited. It returns the same bitmap so callers can use it inline.
     */
    private  Bitmap resizeWatermarkView(Bitmap bitmap) {
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams)watermarkImage.getLayoutParams();
        lp.height = bitmap.getHeight();
        lp.width = bitmap.getWidth();
        // The bottom margin passes (int) density * 8 to dpToPx as a dp count, and the left margin
        // is 10 dp.
        lp.bottomMargin = ImageFileUtils.dpToPx(PreviewActivity.this, (int) density * 8);
        lp.leftMargin = ImageFileUtils.dpToPx(PreviewActivity.this, 10);
        watermarkImage.setLayoutParams(lp);
        return bitmap;
    }


    /**
     * Formats the timestamp with dateTextFromTimestamp and renders that string as a white text
     * bitmap.
     */
    private Bitmap createDateBitmap(long timestamp) {
        String dateText = dateTextFromTimestamp(timestamp);
        return createTextBitmap(dateText);
    }

    private  Bitmap createTextBitmap(String text) {
        int textWidth = 0;
        int textHeight = 0;
        Paint paint = new Paint();
        Rect bounds = new Rect();
        // Draws 13 dp anti-aliased white text. The bitmap is the measured text width plus 10 and
        // twice the text height. Example: bounds 120 x 20 give a 130 x 40 bitmap.
        if (text != null) {
            paint.setAntiAlias(true);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(10);
            paint.setTextSize(ImageFileUtils.dpToPx(getApplicationContext(), 13));
            /*
       * Measure the rendered text to size the bitmap.
       */
            paint.getTextBounds(text, 0, text.length(), bounds);
            textWidth = bounds.width();
            textHeight = bounds.height() * 2;
        }
        Paint transparentPaint = new Paint();
        transparentPaint.setAlpha(0);
        // The extra 10 px of width leaves a 5 px margin on each side of the text drawn at x = 5.
        Bitmap bitmap = Bitmap.createBitmap(textWidth + 10, textHeight, Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(bitmap);
        // The baseline sits at (textHeight + bounds height) / 2. With bounds height 20 that is (40
        // + 20) / 2 = 30, which centres the glyphs vertically in the 40 px bitmap.
        c.drawText(text, 5, (textHeight + bounds.height()) / 2, paint);
        c.save();
        c.restore();
        return bitmap;
    }

    /**
     * Returns an unstarted animator that writes each interpolated int into the view's layout
     * height. Callers add listeners and call start.
     */
    private ValueAnimator animateHeight(final View view, int heightFrom, int heightTo) {
        ValueAnimator animator = ValueAnimator.ofInt(heightFrom, heightTo);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = val;
                view.setLayoutParams(layoutParams);
            }

        });
        return animator;

    }

    //bitmap合并
    private static Bitmap mergeBitmaps(Bitmap base, Bitmap overlay, int dx, int dy) {
        // Returns null for a null base. Otherwise it draws base and overlay into a new ARGB_8888
        // bitmap of the base's size, leaving both inputs untouched. Any part of the overlay
        // outside the base is clipped.
        if (base == null) {
            return null;
        }
        Bitmap newBitmap = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawBitmap(base, 0, 0, null);
        canvas.drawBitmap(overlay, dx, dy, null);
        canvas.save();
        canvas.restore();
        return newBitmap;
    }

    public static Bitmap overlayWatermark(Context context, Bitmap bitmap, Bitmap watermarkBitmap, int left, int bottom) {
        // Anchors the watermark's bottom edge bottom pixels above the photo's bottom. Example: a
        // 3000 px photo, a 90 px mark and bottom 16 give top = 3000 - 90 - 16 = 2894.
        int top = bitmap.getHeight() - watermarkBitmap.getHeight() - bottom;
        return mergeBitmaps(bitmap, watermarkBitmap, left, top);
    }

    public static int getScreenWidth(final Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public void onClick(View view) {
        // A tap on the photo or the down arrow closes the watermark panel. Tapping the overlay
        // opens the panel, and the delete icon opens the remove-watermark dialog.
        switch (view.getId()) {
            case R.id.camera_image:
            case R.id.downImage:
                hideWatermarkPanel();
                break;
            case R.id.linear_back:
                onBackPressed();
                break;
            case R.id.watermarkImage:
                showWatermarkPanel();
                break;
            case R.id.watermark_ic_delete:
                showRemoveAdDialog();
                break;
            case R.id.photo_confirm:
                // A non-null sharedUri means share has already written the image, so confirm
                // finishes without saving a second copy.
                if (sharedUri == null) {
                    //save to disk file
                    if (imagePath != null) {
                        // If showInterstitialAd returns true the save waits for the ad to close;
                        // if it returns false no ad was shown and the save runs at once. Either
                        // way saveImage runs one time.
                        if (!AdHelper.getInstance().showInterstitialAd(this, new AdCloseListener() {
                            @Override
                            public void onAdClosed() {
                                saveImage();
                            }
                        })) {
                            saveImage();
                        }
                    }
                } else {
                    finish();
                }
                break;
            case R.id.linear_portrait:
                // Writes the current image, watermarked if available, to cacheDir on the executor.
                // It then posts message 1 so MessageHandler opens the editor on the main thread.
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (originalBitmap != null) {
                            String fileName = "HDCamera_" + TimestampFormatter.format();
                            String portraitFile = BitmapSaver.saveBitmap(cacheDir, fileName, watermarkedBitmap != null ? watermarkedBitmap : originalBitmap);
                            Message message = new Message();
                            message.obj = portraitFile;
                            message.what = 1;
                            handler.sendMessage(message);
                        }
                    }
                });
                break;
            case R.id.linear_photo_share:
                // The first share saves to the gallery and opens the chooser from the save
                // callback. Later shares reuse sharedUri directly.
                if (imagePath != null) {
                    if (sharedUri == null) {
                        shareImage();
                        Toast.makeText(this, R.string.save_image, Toast.LENGTH_LONG).show();
                    } else {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, sharedUri);
                        shareIntent.setType("image/*");
                        startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
                    }
                }
                break;
        }
    }

    /**
     * Opens the editor on a file Uri of the cached copy, with the eraser tool enabled and
     * CameraConstants.SAVE_PATH as the output path.
     */
    private void openImageEditor(String imagePath) {
        EditorConfig.Builder builder = new EditorConfig.Builder(this);
        Uri uri =  Uri.fromFile(new File(imagePath));
        builder.setImageUri(uri);
        builder.setSavePath(CameraConstants.SAVE_PATH);
        builder.setContainEraser(true);
        builder.build().start();
    }

    /**
     * Runs on the main looper and holds the activity weakly, so a pending message neither keeps a
     * destroyed activity alive nor touches it. Only what == 1 is handled, with the cached file
     * path in obj.
     */
    private static class MessageHandler extends Handler {

        private final WeakReference<PreviewActivity> activityRef;

        public MessageHandler(PreviewActivity activity) {
            super(Looper.getMainLooper());
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            final PreviewActivity activity = activityRef.get();
            if (activity == null)
                return;

            switch (message.what) {

                case 1:
                    String imagePath = (String) message.obj;
                    activity.openImageEditor(imagePath);
                    break;
            }
        }
    }

    /**
     * Prefers the watermarked bitmap and finishes the activity on the UI thread once the view
     * model reports the saved Uri. If both bitmaps are null, nothing is saved and the activity
     * stays open.
     */
    private void saveImage() {
        String fileName = CameraFileNames.generateFileName(photoTime);
        if (watermarkedBitmap != null) {
            viewModel.saveImage(watermarkedBitmap, CameraConstants.SAVE_PATH, fileName,
                    photoTime,null, orientation, new MediaSaveViewModel.OnUriSavedListener() {
                        @Override
                        public void onUriSaved(Uri uri) {
                            Log.e("saveImage","uri="+uri);
                            PreviewActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    finish();

                                }
                            });
                        }
                    }, getContentResolver(), "jpeg");
        } else if (originalBitmap != null) {
            viewModel.saveImage(originalBitmap, CameraConstants.SAVE_PATH, fileName,
                    photoTime,null, orientation, new MediaSaveViewModel.OnUriSavedListener() {
                        @Override
                        public void onUriSaved(Uri uri) {

                            PreviewActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    finish();

                                }
                            });
                        }
                    }, getContentResolver(), "jpeg");
        }
    }

    private void shareImage() {
        String fileName = CameraFileNames.generateFileName(photoTime);
        // Uses the same watermarked-or-original choice as saveImage, but keeps the activity open
        // so the chooser can be shown.
        viewModel.saveImage(watermarkedBitmap != null ? watermarkedBitmap : originalBitmap, CameraConstants.SAVE_PATH, fileName,
                photoTime, null, orientation, new MediaSaveViewModel.OnUriSavedListener() {
                    @Override
                    public void onUriSaved(Uri uri) {
                        // Stored before the chooser opens, so a later confirm or share sees that
                        // the image is already saved.
                        sharedUri = uri;
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, sharedUri);
                        shareIntent.setType("image/*");
                        startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
                    }
                }, getContentResolver(), "jpeg");
    }

    private void showRemoveAdDialog() {
        buildRemoveAdDialog();
    }

    /**
     * Each call builds a fresh dialog and resets adDialogState to 0; the reward listeners reach
     * the dialog through the adDialog field.
     */
    private void buildRemoveAdDialog() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.ad_dialog_content_view, null, false);
        adDialog = new AlertDialog.Builder(this)
                .setView(contentView)
                .create();
        adDialogState = 0;
        TextView cancel = contentView.findViewById(R.id.ad_dialog_button_cancel);
        ConstraintLayout watchAdLayout = (ConstraintLayout) contentView.findViewById(R.id.ad_dialog_layout_watch_ad);
        TextView removeWaterMarkText = (TextView) contentView.findViewById(R.id.ad_dialog_text_remove_water_mar);
        TextView messageText = (TextView) contentView.findViewById(R.id.ad_dialog_text_view);
        ImageView loadingImage = (ImageView) contentView.findViewById(R.id.ad_dialog_loading);
        TextView removeAdTest = (TextView) contentView.findViewById(R.id.ad_dialog_text_remove_ad);
        // Single-line marquee text scrolls only while the view is selected, which is why it is
        // selected and made focusable here.
        if (removeAdTest != null) {
            removeAdTest.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            removeAdTest.setSingleLine(true);
            removeAdTest.setSelected(true);
            removeAdTest.setFocusable(true);
            removeAdTest.setFocusableInTouchMode(true);
        }
        WeakReference<PreviewActivity> activityRef = new WeakReference<>(this);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adDialog.dismiss();
            }
        });
        watchAdLayout.setOnClickListener(new RewardAdClickListener(PreviewActivity.this, removeWaterMarkText, messageText, loadingImage, cancel, watchAdLayout, contentView, activityRef));
        adDialog.show();
        // The width is 49/50 of the screen with integer division first: 1080 / 50 = 21, then 21 *
        // 49 = 1029 px.
        adDialog.getWindow().setLayout(getScreenWidth(getApplicationContext()) / 50 * 49, ViewGroup.LayoutParams.WRAP_CONTENT);
        adDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS,
                WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        adDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        adDialog.getWindow().setWindowAnimations(R.style.preview_dialog_dismiss_animator);
        // Re-hides the system bars after any dismissal, whether it comes from cancel, a failed
        // load, an earned reward or onPause.
        adDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                hideSystemUi();
            }
        });

    }

    private String dateTextFromTimestamp(long timestamp) {

        // Uses the default locale and time zone and yields a four-digit year, then month and day,
        // separated by dots.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");

        return formatter.format(new Date(timestamp));
    }

    private void showWatermarkPanel()
    {
        // Acts only while the panel is GONE. The overlay is hidden when its drawable matches the
        // watermark_ic_add placeholder, compared by constant state. The delete icon is hidden
        // while the panel is open, and the panel grows to dp_160.
        if (watermarkLayout != null && watermarkLayout.getVisibility() == View.GONE) {
            if (watermarkImage.getDrawable().getCurrent().getConstantState().equals(ContextCompat.getDrawable(this, R.mipmap.watermark_ic_add).getConstantState())) {
                watermarkImage.setVisibility(View.INVISIBLE);
            } else {
                watermarkImage.setVisibility(View.VISIBLE);
            }
            deleteWatermarkIcon.setVisibility(View.GONE);
            expandView(watermarkLayout, (int) getResources().getDimension(R.dimen.dp_160));
        }
    }

    private void hideWatermarkPanel() {
        // Acts only while the panel is VISIBLE. It restores the overlay and shows the delete icon
        // only when a real watermark, not the add placeholder, is displayed.
        if (watermarkLayout != null && watermarkLayout.getVisibility() == View.VISIBLE) {
            if (watermarkImage.getVisibility() == View.INVISIBLE) {
                watermarkImage.setVisibility(View.VISIBLE);
            }
            if (watermarkImage.getDrawable().getCurrent().getConstantState().equals(ContextCompat.getDrawable(this, R.mipmap.watermark_ic_add).getConstantState())) {
                deleteWatermarkIcon.setVisibility(View.GONE);
            } else {
                deleteWatermarkIcon.setVisibility(View.VISIBLE);
            }
            collapseView(watermarkLayout, (int) getResources().getDimension(R.dimen.dp_160));
        }
    }

    public void collapseView(final View v, int targetHeight) {

        if (v == null) {
            return;
        }

        // The view is set to GONE only when the animation ends, so it keeps its height-0 layout
        // until then.
        ValueAnimator animator = animateHeight(v, targetHeight, 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                v.setVisibility(View.GONE);
            }
        });
        animator.start();
    }

    public void expandView(View v, int targetHeight) {
        if (v == null) {
            return;
        }

        // Made VISIBLE before animating from height 0, so the growth is drawn.
        v.setVisibility(View.VISIBLE);
        ValueAnimator animator = animateHeight(v, 0, targetHeight);
        animator.start();
    }

    public int indexOfWatermark(String name)
    {
        int index = 0;
        // Returns 0, the date entry, for a null or empty list, a null name or a name that matches
        // no item.
        if (watermarkItems == null || watermarkItems.size() <= 0 || name == null)
            return index;

        for(int i = 0; i < watermarkItems.size(); i++) {
            if (name.equals(watermarkItems.get(i).getName()))
                return i;
        }
        return index;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
