/*
 * Home screen that sends the user into the camera, photo editor, collage tools and a gift page,
 * with several of these behind interstitial ads. Every camera launch goes through openCamera,
 * which saves the requested type and sticker and then checks camera and microphone permissions.
 * Denials are answered by dialogs, and a grant or a return from the settings screen is picked up
 * in onResume, which retries with the saved type. Storage permission is requested from onCreate
 * and from initMediaSaveViewModel, whose LiveData feeds the newest saved picture's Uri into the
 * thumbnail button. While the activity is resumed, a Runnable posted on its handler every five
 * seconds rotates a promoted feature tile, and gallery picks come back through onActivityResult to
 * start the matching editor.
 */
package com.fenvaro.hdcamera.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.bumptech.glide.Glide;
import com.fenvaro.hdcamera.CameraPreferences;
import com.fenvaro.hdcamera.model.FeatureItem;
import com.fenvaro.hdcamera.remote.EffectConfigureSyncLocalWorker;
import com.fenvaro.hdcamera.remote.EffectConfigureSyncWorker;
import com.fenvaro.hdcamera.ui.AppIconAnimationListener;
import com.fenvaro.hdcamera.ui.CollageDialogFragment;
import com.fenvaro.hdcamera.ui.h.DialogButtonListener;
import com.fenvaro.hdcamera.ui.h.MessageDialog;
import com.fenvaro.hdcamera.ui.util.BitmapSaver;
import com.fenvaro.lib.cameracompat.MediaSaveViewModel;
import com.fenvaro.lib.cameracompat.CameraStorage;
import com.fenvaro.lib.photos.editor.EditorConfig;
import com.fenvaro.lib.photos.stickershop.prepare.ConfigDownloadManager;
import com.google.android.gms.ads.AdView;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.seed.camera.CameraConstants;
import gallery.facade.CGallery;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.fenvaro.android.xmlparser.AppItem;
import net.fenvaro.android.xmlparser.AppListCallback;
import net.fenvaro.android.xmlparser.PromotionHelper;
import net.fenvaro.android.xmlparser.ads.AdHelper;
import net.fenvaro.android.xmlparser.ads.InterstitialCallback;
import net.fenvaro.android.xmlparser.config.GiftConfig;
import net.fenvaro.android.xmlparser.gift.GiftWithGameActivity;
import net.fenvaro.android.xmlparser.widget.view.GiftBadgeActionView;
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView;

import sweet.selfie.beauty.camera.R;

/**
 * APP的入口，展示主功能。
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener,
        CollageDialogFragment.CollageDialogListener, AppListCallback  {
    /**
     * Request code for the camera and microphone prompt, handled in the first branch of
     * onRequestPermissionsResult.
     */
    private static final int CAMERA_PERMISSION_REQ = 1;
    /**
     * Used by the storage permission prompts and also as the startActivityForResult code in
     * openAppSettings. onActivityResult has no branch for it, so a return from settings is handled
     * in onResume through settingsReturnPending.
     */
    private static final int STORAGE_PERMISSION_REQ = 2;
    /**
     * Request code for the settings screen opened after a permanent storage denial.
     * onActivityResult checks it whatever the result code, because the settings screen does not
     * report RESULT_OK.
     */
    private static final int REQUEST_GRANTED_ALL = 260;
    /**
     * Gallery request code that openEditor picks for "xiangxin"; its result opens
     * ShowAndEditorActivity with camera type 2.
     */
    private static final int REQUEST_PORTRAIT = 0x8;
    /**
     * Gallery request code for every other editor type; its result starts the photo editor on the
     * first picked image.
     */
    private static final int REQUEST_PHOTO_EDITOR = 0x9;
    private ConstraintLayout beautyContainer;
    private ConstraintLayout effectsContainer;
    private ConstraintLayout stickerContainer;
    private ConstraintLayout randomContainer;
    private ConstraintLayout portraitContainer;
    private ConstraintLayout editContainer;
    private ConstraintLayout collageContainer;
    /**
     * Icon and title of the rotating feature tile, filled by bindRandomView on each refresh.
     */
    private ImageView randomImage;
    private TextView randomText;
    /**
     * Thumbnail of the newest saved picture; showLastPhoto disables it when it receives a null
     * Uri.
     */
    private CircleImageView photoButton;
    private ImageView cameraButton;
    /**
     * Loaded in initAnimations: when voiceInAnim ends it starts voiceAnim on the camera button,
     * and when voiceExitAnim ends the button is hidden.
     */
    private Animation voiceInAnim;
    private Animation voiceAnim;
    private Animation voiceExitAnim;
    private GiftBadgeActionView giftBadge;
    /**
     * Banner host; onResume hides it for ad-free users and onDestroy empties it.
     */
    private FrameLayout bannerContainer;
    private AdView adView;
    /**
     * Read and write storage are requested together. The checks elsewhere treat storage as missing
     * only when neither of the two is granted.
     */
    private String[] storagePermissions = new String[] {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Created at most once, and only after storage access is available; its LiveData drives
     * showLastPhoto.
     */
    private MediaSaveViewModel mediaViewModel;
    /**
     * Set only by showLastPhoto with a non-null Uri; openLastPhoto does nothing while it is null.
     */
    private Uri lastPhotoUri;


    /**
     * Pops a view by scaling it from 1x to 1.8x around its own centre over 200 ms; fillAfter holds
     * the enlarged size. The reverse 1.8x-to-1x animation, also 200 ms, is handed with the view to
     * AppIconAnimationListener. refreshRandomView calls this on the feature icon each time the
     * tile changes.
     */
    public static void startAppIconAnimation(final View view) {
        ScaleAnimation inAnima = new ScaleAnimation(1f, 1.8f, 1f, 1.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        inAnima.setDuration(200);
        inAnima.setFillAfter(true);
        ScaleAnimation outAnima = new ScaleAnimation(1.8f, 1f, 1.8f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        outAnima.setDuration(200);
        outAnima.setFillAfter(true);
        inAnima.setAnimationListener(new AppIconAnimationListener(view, outAnima));
        view.startAnimation(inAnima);
    }

    private Toolbar toolbar;
    private GiftSwitchView giftSwitch;

    /**
     * Only the settings item is handled, but returning true for every item marks every toolbar
     * click as consumed.
     */
    public Toolbar.OnMenuItemClickListener toolbarMenuListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            if (item.getItemId() == R.id.ml_menu_settings) {
                final Intent intent = new Intent();
                intent.setClass(MainActivity.this, SettingsActivity.class);
                // When showInterstitialAd returns false no ad was shown, so settings opens at
                // once; otherwise opening waits for onAdClosed. The same pattern gates the
                // portrait, edit and gift entries and openEditor.
                if (!AdHelper.getInstance().showInterstitialAd(MainActivity.this, new InterstitialCallback() {
                    @Override
                    public void onAdClosed() {
                        startActivity(intent);
                    }
                })) {
                    startActivity(intent);
                }
            }
            return true;
        }
    };

    /**
     * Both camera and microphone must be granted before any camera screen opens; the method is
     * protected, so a subclass can change the set.
     */
    protected String[] getCameraPermissions() {
        return new String[] {Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO};
    }

    /**
     * Types come from onClick and the feature tile: 1 is the camera button, 2 beauty, 3 effects
     * and 4 sticker.
     */
    private void startCameraActivity(int type, int stickerImageId) {
        Intent intent = new Intent(this, FUCameraActivity.class);
        intent.putExtra("extra_camera_type", type);
        // The sticker image id is sent only for type 4; for other types the stored -1 is never
        // passed on.
        if (type == 4) {
            intent.putExtra("extra_sticker_image_id", stickerImageId);
        }
        startActivity(intent);
    }

    /**
     * Gathers only the permissions not yet granted and, if any remain, requests just those and
     * returns; the launch then waits for onRequestPermissionsResult and onResume. For example,
     * with CAMERA granted and RECORD_AUDIO not, the request holds only RECORD_AUDIO.
     */
    private void startCameraWithPermissions(int type, int stickerImageId) {
        String[] permissions = getCameraPermissions();
        List<String> permissionList = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }
        if (permissionList.size() > 0) {
            String[] permissionArray = new String[permissionList.size()];
            permissionList.toArray(permissionArray);
            ActivityCompat.requestPermissions(this, permissionArray, CAMERA_PERMISSION_REQ);
        } else {
            // With every permission present, private albums are restored before FUCameraActivity
            // starts.
            CGallery.restoreAllPrivateAlbum(getApplicationContext(), null);
            startCameraActivity(type, stickerImageId);
        }
    }

    /**
     * Stops the feature-tile loop. Clearing running stops a run already under way from posting
     * itself again, and removeCallbacks drops the run that is already queued.
     */
    @Override
    protected void onPause() {
        super.onPause();
        running = false;
        handler.removeCallbacks(randomRefreshTask);
    }

    /**
     * Path of the Camera folder inside the public DCIM directory; the free-collage editor saves
     * there.
     */
    private String getCameraDirectoryPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/Camera";
    }

    /**
     * Set when the app settings page is opened, so onResume retries the camera launch once the
     * user comes back.
     */
    private boolean settingsReturnPending;
    /**
     * Set when every camera permission was granted; onResume runs after the permission prompt
     * closes and performs the launch.
     */
    private boolean permissionsGrantedPending;
    /**
     * The last requested camera type and sticker, kept so that retries from the dialogs and from
     * onResume reopen the same mode; -1 means no sticker.
     */
    private int cameraType = 1;
    private int stickerImageId = -1;

    /**
     * Saves the request and clears both pending flags, so a flag left by an earlier attempt cannot
     * start the camera a second time from onResume.
     */
    private void openCamera(int type, int stickerImageId) {
        cameraType = type;
        this.stickerImageId = stickerImageId;
        settingsReturnPending = false;
        permissionsGrantedPending = false;
        startCameraWithPermissions(type, stickerImageId);
    }

    /**
     * Opens the gallery detail screen for the thumbnail's picture, passing the default save path.
     */
    private void openLastPhoto() {
        if (lastPhotoUri != null) {
            CGallery.go2DetailNoPri(MainActivity.this, lastPhotoUri, CameraConstants.DEFAULT_SAVE_PATH);
        }
    }

    /**
     * Opens this app's page in the system settings. The flag is set after the launch so that
     * onResume retries the camera when the user returns.
     */
    private void openAppSettings() {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivityForResult(intent, STORAGE_PERMISSION_REQ);
        settingsReturnPending = true;
    }

    /**
     * Shown after a permanent camera denial, when the system no longer prompts. Only the
     * negativeButton view leads to settings; any other button does nothing here.
     */
    private void showCameraPermissionDialog() {
        new MessageDialog(this, R.style.MyCustomDialog, getString(R.string.cancel),
                getString(R.string.hint),
                getString(R.string.permission_camera), getString(R.string.Apply),
                R.mipmap.ic_launcher, new DialogButtonListener() {
            @Override
            public void onButtonClick(View view) {
                int id = view.getId();
                if (id != R.id.negativeButton) {
                    return;
                }
                openAppSettings();
            }
        }).show();
    }

    /**
     * Must run before initViews, which starts voiceInAnim on the camera button. The end of the
     * in-animation starts voiceAnim and shows the button; the end of the exit animation clears
     * animations and makes the button INVISIBLE, so it keeps its space in the layout.
     */
    private void initAnimations() {
        voiceAnim = AnimationUtils.loadAnimation(this, R.anim.voice_button_anim);
        voiceExitAnim = AnimationUtils.loadAnimation(this, R.anim.voice_button_exit_anim);
        voiceInAnim = AnimationUtils.loadAnimation(this, R.anim.voice_button_in_anim);

        voiceInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                cameraButton.startAnimation(voiceAnim);
                cameraButton.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        voiceExitAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                cameraButton.clearAnimation();
                cameraButton.setVisibility(View.INVISIBLE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * randomTicks counts tile refreshes. featureIndex is the next position in features; it grows
     * without wrapping, and the modulo in nextFeature brings it back into range.
     */
    public int randomTicks = 0;
    private boolean running = false;
    public FeatureItem currentFeature = null;
    private int featureIndex = 0;
    private ArrayList<FeatureItem> features = null;
    /**
     * Builds four tiles with types 0 to 3; bindRandomView switches on that type to pick the
     * sticker passed to the camera.
     */
    private void initFeatures() {
        features = new ArrayList<>();
        features.add(new FeatureItem(0, getResources()
                .getString(R.string.arMask),
                R.mipmap.home_ic_armesh));
        features.add(new FeatureItem(1, getResources()
                .getString(R.string.music),
                R.mipmap.home_ic_music));
        features.add(new FeatureItem(2, getResources()
                .getString(R.string.background),
                R.mipmap.home_ic_background));
        features.add(new FeatureItem(3, getResources()
                .getString(R.string.gesture),
                R.mipmap.home_ic_gesture));
    }

    /**
     * Returns the next feature in round-robin order. For example, with 4 features and featureIndex
     * 5, item 5 % 4 = 1 (music) is chosen and the index becomes 6. An empty list yields null,
     * which hides the tile, and before initFeatures the previous value comes back unchanged.
     */
    public FeatureItem nextFeature() {
        if (features != null) {
            int count = features.size();
            if (count == 0) {
                currentFeature = null;
            } else {
                currentFeature = features.get(featureIndex++ % count);
            }
        }
        return currentFeature;
    }

    /**
     * Finds the views, wires the clicks, creates the banner and installs the toolbar as the action
     * bar with no title. The gift layout is inflated without a parent only to get the
     * GiftSwitchView that onCreateOptionsMenu later hands to PromotionHelper.
     */
    private void initViews() {
        ConstraintLayout container = findViewById(R.id.container);
        beautyContainer = findViewById(R.id.container_layout_beauty);
        effectsContainer = findViewById(R.id.container_layout_effects);
        stickerContainer = findViewById(R.id.container_layout_sticker);
        randomContainer = findViewById(R.id.container_layout_randomView);
        randomImage = findViewById(R.id.img_random);
        randomText = findViewById(R.id.text_randomView);
        portraitContainer = findViewById(R.id.container_portrait);
        collageContainer = findViewById(R.id.container_collage);
        editContainer = findViewById(R.id.container_edit);
        ConstraintLayout bottomContainer = findViewById(R.id.bottom_container);
        photoButton = findViewById(R.id.img_photo);
        cameraButton = findViewById(R.id.homeCameraBtn);
        // voiceInAnim has to be loaded by initAnimations before this line.
        cameraButton.startAnimation(voiceInAnim);
        giftBadge = findViewById(R.id.homeGift);
        giftBadge.setGiftImage(R.mipmap.home_ic_ad);
        // INVISIBLE rather than GONE keeps the badge's space in the layout when gifts are off.
        giftBadge.setVisibility(GiftConfig.isGiftEnabled(this) ?
                View.VISIBLE : View.INVISIBLE);

        setClickListeners();

        bannerContainer = findViewById(R.id.homeBannerAdView);
        // AdHelper builds the banner inside bannerContainer; the returned AdView is kept so
        // onDestroy can detach and destroy it.
        adView = AdHelper.getInstance().createBanner(getApplicationContext(), bannerContainer);
        toolbar = findViewById(R.id.homeToolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        toolbar.setOnMenuItemClickListener(toolbarMenuListener);

        View giftView = LayoutInflater.from(this)
                .inflate(R.layout.layout_toolbar_gift_item, null);
        giftSwitch = giftView.findViewById(R.id.iv_gift_cover);
    }

    /**
     * Maps the editor name to a request code: "xiangxin" gives REQUEST_PORTRAIT (8) and anything
     * else REQUEST_PHOTO_EDITOR (9). The gallery picker opens after an interstitial unless
     * PromotionHelper reports the user as ad-free, and onActivityResult routes the pick by that
     * code.
     */
    private void openEditor(String editorType) {
        final int requestCode = editorType.equals("xiangxin")?
                REQUEST_PORTRAIT:REQUEST_PHOTO_EDITOR;
        if (!PromotionHelper.isAdFree(this)) {
            if (!AdHelper.getInstance().showInterstitialAd(this, new InterstitialCallback() {
                @Override
                public void onAdClosed() {
                    CGallery.selectFromActivity(MainActivity.this, requestCode, 1, 1, 0x1, false);
                }
            })) {
                CGallery.selectFromActivity(MainActivity.this, requestCode, 1, 1, 0x1, false);
            }
        } else {
            CGallery.selectFromActivity(MainActivity.this, requestCode, 1, 1, 0x1, false);
        }
    }

    /**
     * All nine home views share this activity as their click listener, and onClick tells them
     * apart by view id.
     */
    private void setClickListeners() {
        View[] views = new View[] {
                photoButton, cameraButton, giftBadge,
                beautyContainer, effectsContainer, stickerContainer,
                collageContainer, editContainer, portraitContainer};
        for (View v : views) {
            v.setOnClickListener(this);
        }
    }

    /**
     * Storage counts as denied only when both read and write are missing, and then the thumbnail
     * is left as it is. A null Uri means there is no saved picture, so the placeholder is shown
     * and the button disabled. Glide is skipped once the activity is destroyed, and its error
     * image covers a Uri that cannot be loaded.
     */
    public void showLastPhoto(Uri uri) {
        boolean denied = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
        if (!denied) {
            if (uri != null) {
                lastPhotoUri = uri;
                photoButton.setEnabled(true);
                if (!isDestroyed()) {
                    Glide.with(this)
                            .load(uri)
                            .centerCrop()
                            .error(R.mipmap.icon_photo6)
                            .into(photoButton);
                }
            } else {
                photoButton.setImageResource(R.mipmap.icon_photo6);
                photoButton.setEnabled(false);
            }
        }
    }

    /**
     * Shows the tile for currentFeature and binds a click that opens the sticker camera (type 4)
     * with the feature's own icon as the sticker id. For example, type 2 gives openCamera(4,
     * home_ic_background). With no feature the tile is GONE.
     */
    private void bindRandomView(final Activity activity, View view, ImageView imageView,
                                TextView textView, int animation) {
        if (currentFeature != null) {
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (activity != null) {
                            // The type is read when the click happens, not when the listener is
                            // bound, so it matches the feature the tile shows at that moment.
                            int type = currentFeature.getType();
                            switch (type) {
                                case 0:
                                    openCamera(4,
                                            R.mipmap.home_ic_armesh);
                                    break;
                                case 1:
                                    openCamera(4,
                                            R.mipmap.home_ic_music);
                                    break;
                                case 2:
                                    openCamera(4,
                                            R.mipmap.home_ic_background);
                                    break;
                                case 3:
                                    openCamera(4,
                                            R.mipmap.home_ic_gesture);
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        // A failed launch is printed instead of crashing the home screen.
                        e.printStackTrace();
                    }
                }
            });
            imageView.setImageResource(currentFeature.getIconRes());
            textView.setText(currentFeature.getTitle());
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Advances the feature, rebinds the tile and pops its icon. Any integer modulo 1 is 0, so the
     * feature advances on every call.
     */
    public void refreshRandomView(Activity activity, View view,
                                  ImageView imageView, TextView textView) {
        if (randomTicks++ % 1 == 0) {
            nextFeature();
        }
        bindRandomView(activity, view, imageView, textView, 1);
        startAppIconAnimation(imageView);
    }

    /**
     * Runs once straight away from onResume, then again every 5 * 1000 = 5,000 ms while running
     * stays true. The null checks cover a run before initViews has found the tile views.
     */
    private Runnable randomRefreshTask = new Runnable() {
        @Override
        public void run() {
            if (randomContainer != null && randomImage != null && randomText != null) {
                refreshRandomView(MainActivity.this,
                        randomContainer, randomImage, randomText);
            }
            if (running) {
                handler.postDelayed(randomRefreshTask, 5 * 1000);
            }
        }
    };
    /**
     * Created in onCreate after initViews; used only to post and remove randomRefreshTask.
     */
    private Handler handler;

    /**
     * Startup order matters: animations are loaded before the views that start them, and features
     * are built before onResume posts the first tile refresh.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // currentThreadTimeMillis measures the time the main thread has spent running, not
        // wall-clock time, so the onCreate and onResume logs compare CPU time.
        Log.e("startTime", "MainActivity  onCreate  time=" + SystemClock.currentThreadTimeMillis());
        setContentView(R.layout.activity_main);
        // Firebase is initialised before Crashlytics is fetched, because getInstance needs an
        // initialised default app.
        FirebaseApp.initializeApp(this.getApplicationContext());
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        setTransparentStatusBar();
        // Runtime storage permissions exist from Android M on; below that they are granted at
        // install, so BitmapSaver is set up directly.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            checkStoragePermissions();
        } else {
            BitmapSaver.init();
        }
        // loadAppList reports back to this activity through onAppListLoaded.
        PromotionHelper.init(this, "/PhotoAppList.xml");
        PromotionHelper.loadAppList(this, this);
        // When the saved preference asks for camera mode, the camera opens at once, before the
        // home views are built.
        if (CameraPreferences.getInstance(this.getApplicationContext()).isCameraMode()) {
            openCamera(1, -1);
        }

        initAnimations();
        initViews();
        initFeatures();
        // The handler holds the activity only through a weak reference.
        handler = new ActivityHandler(MainActivity.this);
        // Requests storage access if it is still missing; otherwise starts watching for the newest
        // saved picture.
        initMediaSaveViewModel();
        // All editor configs are refreshed on every start of the home screen.
        ConfigDownloadManager.getInstance(this).updateAllConfigs();
        // The effect config: the bundled file first, then the server's, as a version change
        // reschedules them; chained, so that the server's set count is the one stored last.
        WorkManager.getInstance(this)
                .beginUniqueWork("EffectConfigSyncWorker", ExistingWorkPolicy.REPLACE,
                        OneTimeWorkRequest.from(EffectConfigureSyncLocalWorker.class))
                .then(new OneTimeWorkRequest.Builder(EffectConfigureSyncWorker.class)
                        .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                        .build())
                .enqueue();
    }

    /**
     * Camera denials are split by shouldShowRequestPermissionRationale. False after a denial means
     * the user chose not to be asked again, so only the settings page can help; true means a retry
     * prompt still works. Permanent denials are checked first. On a full grant the launch is left
     * to onResume through permissionsGrantedPending.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_PERMISSION_REQ) {
            List<String> deniedPermissions = new ArrayList<>();
            List<String> deniedPermanentlyPermissions = new ArrayList<>();
            // For example, CAMERA granted and RECORD_AUDIO denied with rationale puts one entry in
            // deniedPermissions, and the retry dialog appears.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    boolean rationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                    if (rationale) {
                        deniedPermissions.add(permissions[i]);
                    } else {
                        deniedPermanentlyPermissions.add(permissions[i]);
                    }
                }
            }
            if (deniedPermanentlyPermissions.size() > 0) {
                showCameraPermissionDialog();
                return;
            }
            if (deniedPermissions.size() > 0) {
                showCameraPermissionRetryDialog();
                return;
            }
            permissionsGrantedPending = true;
        } else if(requestCode == STORAGE_PERMISSION_REQ) {
            // Stops at the first denied storage permission and shows one dialog for it. If the
            // system can still ask, that is the rationale dialog. Otherwise it is a dialog that
            // cannot be cancelled, whose negativeButton opens settings with REQUEST_GRANTED_ALL
            // and whose positiveButton closes the activity.
            boolean isGrantedPermission = true;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    isGrantedPermission = false;
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                        showPermissionRationale(1,
                                getString(R.string.quit),
                                getString(R.string.hint),
                                getString(R.string.permission_gallery),
                                getString(R.string.Apply));
                    } else {//denied permanently
                        MessageDialog dialog = new MessageDialog(MainActivity.this, R.style.MyCustomDialog,
                                getString(R.string.quit),
                                getString(R.string.hint),
                                getString(R.string.permission_gallery),
                                getString(R.string.Apply),
                                R.mipmap.ic_launcher, new DialogButtonListener() {
                            @Override
                            public void onButtonClick(View view) {
                                int id = view.getId();
                                if (id == R.id.negativeButton) {
                                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.fromParts("package",
                                            getApplicationContext().getPackageName(), null));
                                    startActivityForResult(intent, REQUEST_GRANTED_ALL);
                                } else if(id == R.id.positiveButton) {
                                    finish();
                                }
                            }
                        });
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                    break;
                }
            }
            // An empty result array, as from an interrupted request, leaves isGrantedPermission
            // true, so read access is checked again before the gallery, the media model and
            // BitmapSaver are set up.
            if(isGrantedPermission){
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                CGallery.restoreAllPrivateAlbum(getApplicationContext(), null);
                initMediaSaveViewModel();
                BitmapSaver.init();
            }
        }
    }

    /**
     * Used when the system may still prompt; negativeButton asks again with the saved camera type
     * and sticker.
     */
    private void showCameraPermissionRetryDialog() {
        new MessageDialog(this, R.style.MyCustomDialog, getString(R.string.cancel),
                getString(R.string.hint),
                getString(R.string.permission_camera), getString(R.string.Apply),
                R.mipmap.ic_launcher, new DialogButtonListener() {
            @Override
            public void onButtonClick(View view) {
                int id = view.getId();
                if (id != R.id.negativeButton) {
                    return;
                }
                startCameraWithPermissions(cameraType, stickerImageId);
            }
        }).show();
    }

    /**
     * From Lollipop on, lets content lay out behind transparent status and navigation bars and
     * asks for dark system icons on them.
     */
    private void setTransparentStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            {
                View v = window.getDecorView();
                v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            }

            // let the window draw the system bar backgrounds
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // remove FLAG_TRANSLUCENT_STATUS flag from the window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // remove FLAG_TRANSLUCENT_NAVIGATION flag from the window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

            // finally change the color
            window.setStatusBarColor(android.graphics.Color.TRANSPARENT);

            // change navigation bar color
            window.setNavigationBarColor(android.graphics.Color.TRANSPARENT);
        }
    }

    /**
     * Holds the activity weakly so queued work does not keep it alive. No message codes are
     * handled, so messages do nothing beyond the base class. Created on the main thread in
     * onCreate, it runs posted Runnables on that thread.
     */
    private class ActivityHandler extends Handler {
        final WeakReference<MainActivity> activityRef;

        public ActivityHandler(MainActivity activity) {
            activityRef = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MainActivity activity = activityRef.get();

            if (activity != null) {
                switch (msg.what) {
                }
            }
        }
    }

    /**
     * The camera entries map to types 1 (camera button), 2 (beauty), 3 (effects) and 4 with the
     * sticker icon. Portrait, edit and gift go through an interstitial first. Collage shows a
     * dialog whose choice comes back through the CollageDialogListener methods below.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.homeCameraBtn:
                openCamera(1, -1);
                break;
            case R.id.container_layout_beauty:
                openCamera(2, -1);
                break;
            case R.id.container_layout_effects:
                openCamera(3, -1);
                break;
            case R.id.container_layout_sticker:
                openCamera(4,
                        R.mipmap.home_ic_sticker);
                break;
            case R.id.container_portrait:
                if (!AdHelper.getInstance().showInterstitialAd(MainActivity.this, new InterstitialCallback() {
                    @Override
                    public void onAdClosed() {
                        openEditor("xiangxin");
                    }
                })) {
                    openEditor("xiangxin");
                }
                break;
            case R.id.container_collage:
                CollageDialogFragment collageDialogFragment = new CollageDialogFragment();
                collageDialogFragment.show(getSupportFragmentManager(), "collage_dialog");
                break;
            case R.id.container_edit:
                if (!AdHelper.getInstance().showInterstitialAd(MainActivity.this, new InterstitialCallback() {
                    @Override
                    public void onAdClosed() {
                        openEditor("photoeditor");
                    }
                })) {
                    openEditor("photoeditor");
                }
                break;
            case R.id.img_photo:
                openLastPhoto();
                break;
            case R.id.homeGift:
                if (!AdHelper.getInstance().showInterstitialAd(MainActivity.this, new InterstitialCallback() {
                    @Override
                    public void onAdClosed() {
                        startActivity(new Intent(MainActivity.this, GiftWithGameActivity.class));
                    }
                })) {
                    startActivity(new Intent(MainActivity.this, GiftWithGameActivity.class));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Gallery request codes for free collage (16) and splicing (18). Poster uses the literal 17 in
     * both onPosterSelected and onActivityResult, so those two must change together.
     */
    private final static int REQUEST_INTO_CAMERA = 16;
    private final static int REQUEST_SPLICE = 18;

    /**
     * Picks images with request code 17; onActivityResult then opens the editor in "Poster" mode.
     */
    @Override
    public void onPosterSelected() {
        CGallery.selectFromActivity(this, 17, 1, 1, 0x9, false);
    }

    /**
     * The result starts the editor in "Free" mode, saving to the DCIM Camera folder.
     */
    @Override
    public void onFreeCollageSelected() {
        CGallery.selectFromActivity(this, REQUEST_INTO_CAMERA, 1, 2, 0x9, false);
    }

    /**
     * The result starts the editor in "Splicing" mode with the style picker hidden.
     */
    @Override
    public void onSplicingSelected() {
        CGallery.selectFromActivity(this, REQUEST_SPLICE, 1, 2, 0x9, false);
    }

    /**
     * The gallery module opens the collage itself, so onActivityResult handles no result for it.
     */
    @Override
    public void onCollageSelected() {
        CGallery.openCollage(this);
    }

    /**
     * super is not called, so leaving the screen is left entirely to PromotionHelper.
     */
    @Override
    public void onBackPressed() {
        PromotionHelper.onBackPressed(this);
    }

    /**
     * Every result reaches PromotionHelper first. Picker results are used only with RESULT_OK and
     * data; portrait and photo editor take only the first picked Uri, while the collage modes pass
     * the whole list.
     */
    @Override
    @SuppressLint("MissingPermission")
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PromotionHelper.onActivityResult(this, requestCode, resultCode);
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case REQUEST_PORTRAIT:
                    ArrayList<Uri> uris = CGallery.getSelectedUris(data);
                    // getSelectedUris may return null, in which case nothing opens.
                    if (uris != null) {
                        Uri uri = uris.get(0);
                        Intent intent = new Intent(this, ShowAndEditorActivity.class);
                        intent.putExtra("extra_camera_type", 2);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                    break;
                case REQUEST_PHOTO_EDITOR:
                    ArrayList<Uri> editorUris = CGallery.getSelectedUris(data);
                    if (editorUris != null) {
                        Uri uri = editorUris.get(0);
                        EditorConfig.Builder editorBuilder = new EditorConfig.Builder(MainActivity.this);
                        editorBuilder.setImageUri(uri);
                        editorBuilder.setSavePath(CameraConstants.DEFAULT_SAVE_PATH);
                        editorBuilder.setContainEraser(true);
                        editorBuilder.build().start();
                    }
                    break;
                case REQUEST_INTO_CAMERA:
                    ArrayList<Uri> freeUris = CGallery.getSelectedUris(data);
                    if (freeUris != null) {
                        EditorConfig.Builder editorBuilder = new EditorConfig.Builder(MainActivity.this);
                        editorBuilder.setImageUris(freeUris);
                        editorBuilder.setEditorType("Free");
                        editorBuilder.setSavePath(getCameraDirectoryPath());
                        editorBuilder.build().start();
                    }
                    break;
                case REQUEST_SPLICE:
                    ArrayList<Uri> spliceUris = CGallery.getSelectedUris(data);
                    if (spliceUris != null) {
                        EditorConfig.Builder editorBuilder = new EditorConfig.Builder(MainActivity.this);
                        editorBuilder.setImageUris(spliceUris);
                        editorBuilder.setEditorType("Splicing");
                        editorBuilder.setEditorStyle(EditorConfig.getStyle());
                        editorBuilder.setShowStyle(false);
                        editorBuilder.build().start();
                    }
                    break;
                case 17:
                    ArrayList<Uri> posterUris = CGallery.getSelectedUris(data);
                    if (posterUris != null) {
                        EditorConfig.Builder editorBuilder = new EditorConfig.Builder(MainActivity.this);
                        editorBuilder.setImageUris(posterUris);
                        editorBuilder.setEditorType("Poster");
                        editorBuilder.setEditorStyle(EditorConfig.getStyle());
                        editorBuilder.build().start();
                    }
                    break;
            }
        }
        // Sits outside the RESULT_OK guard because the settings screen does not report RESULT_OK.
        // On return it asks for storage again if both read and write are still missing; otherwise
        // it restores albums and sets up the media model.
        if (requestCode == REQUEST_GRANTED_ALL) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                int writePermission = ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                int readPermission = ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE);
                if (writePermission != PackageManager.PERMISSION_GRANTED &&
                        readPermission != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MainActivity.this, storagePermissions, STORAGE_PERMISSION_REQ);
                } else {
                    CGallery.restoreAllPrivateAlbum(getApplicationContext(), null);
                    initMediaSaveViewModel();
                }
            }
        }
    }

    /**
     * giftSwitch comes from initViews, so the menu must be created after it. invalidateOptionsMenu
     * in onAppListLoaded runs this again once the app list has loaded.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        PromotionHelper.setupGiftMenu(this, menu.findItem(R.id.ml_menu_gift), giftSwitch);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Restarts the tile loop with an immediate run, then completes any camera launch left pending
     * by the permission prompt or the settings page. Both flags are cleared first, so the launch
     * happens only once. Banner visibility and the gift badge are checked again on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.e("startTime", "MainActivity  onResume  time=" + SystemClock.currentThreadTimeMillis());
        running = true;
        android.support.v4.main.a.a(MainActivity.this);
        handler.post(randomRefreshTask);
        if (settingsReturnPending || permissionsGrantedPending) {
            settingsReturnPending = false;
            permissionsGrantedPending = false;
            startCameraWithPermissions(cameraType, stickerImageId);
        }
        if (PromotionHelper.isAdFree(this)) {
            bannerContainer.setVisibility(View.GONE);
        }
        if (GiftConfig.isGiftEnabled(this)) {
            if (giftBadge != null) {
                giftBadge.updateBadge();
            }
        }

        if (PromotionHelper.hasPendingPrompt()) {
            PromotionHelper.showPendingPrompt(this);
        }
    }

    /**
     * Cancels the voice animations, detaches and destroys the banner, and releases PromotionHelper
     * and the gift switch.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        PromotionHelper.release();
        if (voiceAnim != null) {
            voiceAnim.cancel();
        }
        if (voiceExitAnim != null) {
            voiceExitAnim.cancel();
        }
        if (voiceExitAnim != null) {
            voiceInAnim.cancel();
        }
        if (adView != null) {
            adView.setAdListener(null);
            adView.destroy();
            adView = null;
        }
        if (bannerContainer != null) {
            bannerContainer.removeAllViews();
            bannerContainer = null;
        }
        if (giftSwitch != null) {
            giftSwitch.release();
        }
    }

    /**
     * Stores the loaded list, rebuilds the menu so the gift item can use it, and refreshes gifts
     * and the badge; always returns true.
     */
    @Override
    public boolean onAppListLoaded(ArrayList<AppItem> arrayList) {
        PromotionHelper.setAppList(arrayList);
        invalidateOptionsMenu();
        PromotionHelper.refreshGifts(MainActivity.this);
        if (GiftConfig.isGiftEnabled(this)) {
            if (giftBadge != null) {
                giftBadge.updateBadge();
            }
        }
        return true;
    }

    /**
     * On M and later, requests storage unless read or write is granted; once the model exists,
     * later calls do nothing, so calls from onCreate, the permission result and the settings
     * return create one model and one observer. Pictures are saved to DCIM/Camera when
     * CameraStorage.ANDROID_Q_OR_LATER is set, else to DEFAULT_SAVE_PATH. The observer before M
     * also posts showLastPhoto through runOnUiThread.
     */
    private void initMediaSaveViewModel() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int readPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (writePermission != PackageManager.PERMISSION_GRANTED &&
                    readPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, storagePermissions, STORAGE_PERMISSION_REQ);
            } else {
                if (mediaViewModel == null) {
                    // ViewModelProvider ties the model to this activity, so it outlives
                    // configuration changes.
                    mediaViewModel = new ViewModelProvider(this).get(MediaSaveViewModel.class);
                    mediaViewModel.setPictureSaveDir(CameraStorage.ANDROID_Q_OR_LATER ? Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera" : CameraConstants.DEFAULT_SAVE_PATH);
                    // observe(this) delivers only while the activity is at least started and
                    // removes the observer when it is destroyed.
                    mediaViewModel.getLatestUriLiveData()
                            .observe(this, new Observer<Uri>() {
                                @Override
                                public void onChanged(Uri uri) {
                                    Log.e("MediaSaveViewModel2", "MainActivity  observe  uri=" + uri);
                                    showLastPhoto(uri);
                                }
                            });
                }
            }
        } else {
            if (mediaViewModel == null) {
                mediaViewModel = new ViewModelProvider(this).get(MediaSaveViewModel.class);
                mediaViewModel.setPictureSaveDir(CameraStorage.ANDROID_Q_OR_LATER ? Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera" : CameraConstants.DEFAULT_SAVE_PATH);
                mediaViewModel.getLatestUriLiveData()
                        .observe(this, new Observer<Uri>() {
                            @Override
                            public void onChanged(final Uri uri) {
                                Log.e("MediaSaveViewModel2", "MainActivity  observe  uri=" + uri);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showLastPhoto(uri);
                                    }
                                });
                            }
                        });
            }
        }
    }

    /**
     * Called only from onCreate. With storage available it sets up BitmapSaver; otherwise the
     * permission result does so once access is granted.
     */
    private void checkStoragePermissions() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            int writePermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int readPermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
            if (writePermission != PackageManager.PERMISSION_GRANTED &&
                    readPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(MainActivity.this, storagePermissions, STORAGE_PERMISSION_REQ);
            } else {
                BitmapSaver.init();
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must pick a button. negativeButton asks again if
     * both storage permissions are still missing; positiveButton closes the activity when code is
     * 1, the only value passed in.
     */
    private void showPermissionRationale(final int code, String title, String hint, String content, String positiveText) {
        Dialog dialog = new MessageDialog(this, R.style.MyCustomDialog,
                title,
                hint,
                content,
                positiveText,
                R.mipmap.ic_launcher, new DialogButtonListener() {
            @Override
            public void onButtonClick(View view) {
                int id = view.getId();
                if (id == R.id.negativeButton) {
                    int writePermission = ContextCompat.checkSelfPermission(MainActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    int readPermission = ContextCompat.checkSelfPermission(MainActivity.this,
                            Manifest.permission.READ_EXTERNAL_STORAGE);
                    if (readPermission != PackageManager.PERMISSION_GRANTED &&
                            writePermission != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(MainActivity.this, storagePermissions, STORAGE_PERMISSION_REQ);
                    }
                } else if (id == R.id.positiveButton) {
                    if (code == 1) {
                        finish();
                    }
                }
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Lets PromotionHelper react each time the home screen becomes visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        PromotionHelper.onStart(this);
    }
}
