/*
 * The lifecycle drives the camera: onResume opens it with the stored settings and hooks up the
 * effect downloader, and onPause stops a running video and releases both. The shutter stays
 * disabled until the camera reports that it opened. Camera frames land in one SurfaceTexture,
 * which the GL renderer reattaches whenever its context is created and updates on each paced
 * frame. Picked effects are kept in the shared SelectedEffect, handed to the FaceUnity recorder
 * and announced over EventBus to the panel, while takingPicture keeps one photo in flight at a
 * time.
 */
package com.fenvaro.hdcamera.activity;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Message;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.faceunity.entity.Effect;
import com.fenvaro.hdcamera.CameraPreferences;
import com.fenvaro.hdcamera.SelectedEffect;
import com.fenvaro.hdcamera.effect.EffectActionListener;
import com.fenvaro.hdcamera.effect2.StickerFragment;
import com.fenvaro.hdcamera.event.EffectEvent;
import com.fenvaro.hdcamera.faceunity.CameraGLSurfaceView;
import com.fenvaro.hdcamera.faceunity.FaceUnityRecorder;
import com.fenvaro.hdcamera.remote.EffectDownloader;
import com.fenvaro.hdcamera.remote.entity.EffectBean;
import com.fenvaro.hdcamera.ui.AutoCenterHorizontalScrollView;
import com.fenvaro.hdcamera.ui.CameraMenuToolbar;
import com.fenvaro.hdcamera.ui.CountDownView;
import com.fenvaro.hdcamera.ui.FrameRateLimiter;
import com.fenvaro.hdcamera.ui.MyPreviewGestures;
import com.fenvaro.hdcamera.ui.ShutterButton;
import com.fenvaro.hdcamera.ui.TabAdapter;
import com.fenvaro.lib.cameracompat.AspectRatio;
import com.fenvaro.lib.cameracompat.CameraParams;
import com.fenvaro.lib.cameracompat.CameraProxy;
import com.fenvaro.lib.cameracompat.CooCamera;
import com.fenvaro.lib.cameracompat.LocationHelper;
import com.fenvaro.lib.cameracompat.MediaSaveViewModel;
import com.fenvaro.lib.cameracompat.PreviewGestures;
import com.fenvaro.lib.cameracompat.VideoRecorderBase;

import net.fenvaro.android.xmlparser.gift.GiftWithGameActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.Arrays;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import sweet.selfie.beauty.camera.R;

/**
 * The camera screen, opened in the mode the home screen asks for ("extra_camera_type": 1 plain,
 * 2 beauty with the beauty boxes, 3 effects and 4 stickers with the sticker panel, which
 * "extra_sticker_image_id" opens at a set). The preview goes through the FaceUnity renderer with
 * the chosen effect; the shutter takes a photo (after the countdown, with the flash), which opens
 * in PreviewActivity, or starts and stops a video saved in the camera folder. The grid option shows
 * a 3x3 grid over the preview.
 */
public class FUCameraActivity extends AppCompatActivity implements EffectActionListener,
        CameraMenuToolbar.ToolbarCallback, CountDownView.CountDownFinishedListener, CooCamera.UiCallback,
        GLSurfaceView.Renderer, View.OnClickListener {
    /**
     * Longest video: recording stops by itself once this many seconds have elapsed, and the
     * shutter's progress takes it as its full length.
     */
    private static final int MAX_VIDEO_SECONDS = 60;
    private int cameraType;
    private int facing = CameraCharacteristics.LENS_FACING_BACK;
    /**
     * The device rotation snapped to 0, 90, 180 or 270, handed to the camera through
     * getOrientation and to the countdown.
     */
    private int orientation;
    /**
     * Set from a shot's start until its result, an error or a pause; photo taps are ignored while
     * it is set.
     */
    private boolean takingPicture;
    private CameraMenuToolbar toolbar;
    private ShutterButton shutterButton;
    private CountDownView countDownView;
    private OrientationEventListener orientationListener;
    private final FrameRateLimiter frameRateLimiter = new FrameRateLimiter();
    private SurfaceTexture previewTexture;
    private CooCamera camera;
    private FaceUnityRecorder faceUnityRecorder;
    private LocationHelper locationHelper;
    private MediaSaveViewModel mediaViewModel;

    /**
     * On open, the toolbar gets the camera's capabilities and the shutter is enabled, both through
     * runOnUiThread; an error shows the toast. Returning true marks each message as handled.
     */
    private final CameraProxy.Callback cameraCallback = new CameraProxy.Callback() {
        @Override
        public boolean handleMessage(final Message message) {
            if (message.what == CameraProxy.MSG_OPENED) {
                final CameraParams params = (CameraParams) message.obj;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toolbar.setCameraCapabilities(params.capabilities);
                        shutterButton.setEnabled(true);
                    }
                });
            } else if (message.what == CameraProxy.MSG_ERROR) {
                showCameraError();
            }
            return true;
        }
    };

    private final VideoRecorderBase.RecordingCallback recordingCallback = new VideoRecorderBase.RecordingCallback() {
        @Override
        public void onElapsed(long elapsed) {
            // elapsed is in milliseconds and the shutter shows whole seconds, so 59999 shows 59;
            // at 60000 the recording is stopped with the max-duration reason.
            shutterButton.setProgress((int) (elapsed / 1000));
            if (elapsed >= MAX_VIDEO_SECONDS * 1000L) {
                stopRecording(VideoRecorderBase.StopReason.VIDEO_STOP_MAX_DURATION_STATE);
            }
        }

        @Override
        public void onStopped() {
            // Undoes what starting a recording did in onClick: the recording look goes and the
            // toolbar can be used again.
            shutterButton.hideRecording();
            toolbar.setControlsEnabled(true);
        }

        @Override
        public void onStopReason(VideoRecorderBase.StopReason reason) {
        }

        @Override
        public void onStopRequested() {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fu_camera);
        // A missing type opens the plain camera (1).
        cameraType = getIntent().getIntExtra("extra_camera_type", 1);
        toolbar = findViewById(R.id.cameraMenuToolbar);
        toolbar.setCallback(this);
        shutterButton = findViewById(R.id.cameraShutterBtn);
        shutterButton.setOnClickListener(this);
        AutoCenterHorizontalScrollView modes = findViewById(R.id.cameraModeScrollView);
        modes.setAdapter(new TabAdapter(this, Arrays.asList(getString(R.string.camera_mode_photo),
                getString(R.string.camera_mode_video))));
        modes.setOnModeSelectedListener(shutterButton);
        countDownView = findViewById(R.id.cameraCountDownView);
        countDownView.setCountDownFinishedListener(this);
        MyPreviewGestures gestures = findViewById(R.id.cameraPreviewGestures);
        gestures.setUICallback(this);
        // A tap closes an open toolbar panel; otherwise, with "touch to shoot" on, it shoots.
        gestures.addListener(new PreviewGestures.SingleTapListener() {
            @Override
            public void onSingleTapUp(int x, int y) {
                // closeTopPanel tells whether it closed a panel, so a tap that closes one never
                // also shoots; the enabled check keeps taps from shooting before the camera has
                // opened.
                if (!toolbar.closeTopPanel() && CameraPreferences.getInstance(FUCameraActivity.this).getBoolean("pref_touch", false)
                        && shutterButton.isEnabled()) {
                    onClick(shutterButton);
                }
            }
        });
        CameraGLSurfaceView glSurfaceView = findViewById(R.id.cameraGLSurfaceView);
        // OpenGL ES 2.0 context; the renderer methods below run on the GL thread, and the view
        // follows this screen's lifecycle as an observer.
        glSurfaceView.setEGLContextClientVersion(2);
        glSurfaceView.setRenderer(this);
        getLifecycle().addObserver(glSurfaceView);
        // The camera fills this texture from the start; the renderer attaches it to its GL context.
        previewTexture = new SurfaceTexture(false);
        // The recorder tracks up to four faces and records sound.
        faceUnityRecorder = new FaceUnityRecorder.Builder(this).setMaxFaces(4).setAudioEnabled(true).build();
        if (cameraType == 2) {
            findViewById(R.id.cameraBeautyBoxGroup).setVisibility(View.VISIBLE);
        } else if (cameraType == 3 || cameraType == 4) {
            findViewById(R.id.cameraStickerContainer).setVisibility(View.VISIBLE);
            // A recreated screen gets its panel back from the fragment manager.
            if (savedInstanceState == null) {
                StickerFragment panel = new StickerFragment();
                Bundle args = new Bundle();
                // The panel gets the sticker set to open at, or -1 when the intent names none.
                args.putInt("extra_sticker_image_id", getIntent().getIntExtra("extra_sticker_image_id", -1));
                panel.setArguments(args);
                getSupportFragmentManager().beginTransaction().add(R.id.cameraStickerContainer, panel).commit();
            }
        }
        // Sets the grid once at start from the stored setting; the same method serves as the
        // toolbar callback when the setting changes.
        onGridChanged();
        locationHelper = new LocationHelper(this, NoOpCallbackFirst.INSTANCE);
        mediaViewModel = new ViewModelProvider(this).get(MediaSaveViewModel.class);
        camera = new CooCamera(this, this);
        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int degrees) {
                if (degrees != ORIENTATION_UNKNOWN) {
                    // Adding 45 rounds to the nearest quarter turn and % 4 folds a full turn back
                    // to 0: 44 gives 0, 46 gives 90, and 316 gives 361 / 90 = 4, so 0.
                    orientation = (degrees + 45) / 90 % 4 * 90;
                    countDownView.setOrientation(orientation);
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Orientation, location and the camera run only while the screen is in front, and onPause
        // undoes each; the downloader reports to this screen only between resume and pause.
        orientationListener.enable();
        locationHelper.setActive(true);
        openCamera();
        EffectDownloader.getInstance().setCallback(this);
        // Posted on every resume, so the panel shows the right type again when the screen comes
        // back.
        if (cameraType == 3 || cameraType == 4) {
            // The panel lists effects (type 2) in the effects camera and stickers (type 1) in the
            // sticker camera.
            EventBus.getDefault().post(new EffectEvent.EffectEventBuilder()
                    .put("key-effect-type-id", cameraType == 3 ? 2 : 1).build());
        }
    }

    /**
     * Opens the camera of the current facing with the settings' photo size and HD preview; the
     * shutter waits for it to open.
     */
    private void openCamera() {
        // Disabled until MSG_OPENED arrives, so no shot is asked of a camera that is still
        // opening.
        shutterButton.setEnabled(false);
        CameraPreferences preferences = CameraPreferences.getInstance(this);
        CameraProxy.Setting setting = new CameraProxy.Setting();
        setting.ratio = AspectRatio.findFullScreenAspectRatio(this);
        // The photo size is stored as a string and parsed here, with "2" as the default; HD
        // preview is on unless the setting turns it off.
        setting.size = Integer.parseInt(preferences.getString("Photosize", "2"));
        setting.hdPreview = preferences.getBoolean("pref_preview", true);
        // A false return means the open could not start; later failures come through
        // cameraCallback instead.
        if (!camera.open(facing, setting, previewTexture, cameraCallback)) {
            showCameraError();
        }
    }

    private void showCameraError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing the flag lets the shutter take a photo again after a failed one; the
                // work is posted to the UI thread since this is also called from the camera's
                // callbacks.
                takingPicture = false;
                Toast.makeText(FUCameraActivity.this, R.string.camera_unavailable, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        orientationListener.disable();
        locationHelper.setActive(false);
        countDownView.cancel();
        // A running video is stopped with the pause reason before the camera is released;
        // takingPicture is cleared because a shot in flight ends with the camera.
        if (camera.isRecording()) {
            stopRecording(VideoRecorderBase.StopReason.VIDEO_STOP_BY_ON_PAUSE_STATE);
        }
        camera.release();
        takingPicture = false;
        EffectDownloader.getInstance().setCallback(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The texture lives across pause and resume and is released only here, after onPause has
        // released the camera.
        previewTexture.release();
    }

    @Override
    public void onBackPressed() {
        // Back closes the top toolbar panel first and leaves the screen only when none is open.
        if (!toolbar.closeTopPanel()) {
            super.onBackPressed();
        }
    }

    /** The shutter: a video starts or stops; a photo is taken, after the countdown if one is set. */
    @Override
    public void onClick(View v) {
        if (shutterButton.getMode() == ShutterButton.ShutterMode.VIDEO) {
            if (camera.isRecording()) {
                stopRecording(VideoRecorderBase.StopReason.VIDEO_STOP_BY_SHUTTER_STATE);
            } else if (camera.startRecording(locationHelper.getLocation(), recordingCallback)) {
                toolbar.setControlsEnabled(false);
                shutterButton.setVideoDuration(MAX_VIDEO_SECONDS);
                shutterButton.showRecording();
            } else {
                showCameraError();
            }
        } else if (!takingPicture && !countDownView.isCounting()) {
            int seconds = CameraPreferences.getInstance(this).getRadio();
            if (seconds > 0) {
                countDownView.start(seconds, true);
            } else {
                takePicture();
            }
        }
    }

    @Override
    public void onCountdownFinished() {
        takePicture();
    }

    /** The photo, stored for the preview screen, opens there with its orientation and time. */
    private void takePicture() {
        takingPicture = true;
        // The flash mode is read from the settings at each shot.
        camera.takePicture(CameraPreferences.getInstance(this).getFlashMode(), new CooCamera.Result() {
            @Override
            public void onResult(final String path, final CameraProxy.Meta meta) {
                // A null path means no file came back; showCameraError then clears the flag.
                if (path == null) {
                    showCameraError();
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        takingPicture = false;
                        Intent intent = new Intent(FUCameraActivity.this, PreviewActivity.class);
                        intent.putExtra("path", path);
                        // The orientation travels as a string and the time as the camera gave it.
                        intent.putExtra("orientation", String.valueOf(meta.orientation));
                        intent.putExtra("time", meta.time);
                        startActivity(intent);
                    }
                });
            }
        }, new CameraProxy.ErrorCallback() {
            @Override
            public void onError(int error) {
                showCameraError();
            }
        });
    }

    /** The save tasks finish the video: it is published, or removed when nothing was written. */
    private void stopRecording(VideoRecorderBase.StopReason reason) {
        Uri video = camera.stopRecording(reason);
        // Only a recording that returns a Uri is handed to the view model.
        if (video != null) {
            mediaViewModel.updateMediaUri(video, getContentResolver(), null);
        }
    }

    @Override
    public int getOrientation() {
        return orientation;
    }

    @Override
    public void onAdClicked() {
        startActivity(new Intent(this, GiftWithGameActivity.class));
    }

    @Override
    public void onSettingsClicked() {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    @Override
    public void onHomeClicked() {
        finish();
    }

    @Override
    public void onCameraSwitchClicked() {
        facing = facing == CameraCharacteristics.LENS_FACING_BACK
                ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
        // The open camera is released before the other facing is opened with the same settings.
        camera.release();
        openCamera();
    }

    /** The 3x3 grid over the preview shows while the grid option is on. */
    @Override
    public void onGridChanged() {
        findViewById(R.id.cameraGridLines).setVisibility(CameraPreferences.getInstance(this)
                .getBoolean("pref_grid", false) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Each new GL context gets a new texture name.
        int[] texture = new int[1];
        GLES20.glGenTextures(1, texture, 0);
        try {
            // A texture kept from a lost GL context is let go before the new one takes it.
            previewTexture.detachFromGLContext();
        } catch (RuntimeException notAttached) {
            // attached to no context yet
        }
        // The camera's frames now land in this texture, and the limiter starts its pacing over for
        // this surface.
        previewTexture.attachToGLContext(texture[0]);
        frameRateLimiter.reset();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    /** Paced to 30 frames a second; FaceUnity's renderer draws the frame with the effect. */
    @Override
    public void onDrawFrame(GL10 gl) {
        frameRateLimiter.waitForNextFrame();
        // Latches the newest camera frame into the texture; this has to run on the GL thread whose
        // context the texture is attached to.
        previewTexture.updateTexImage();
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    @Override
    public void onEffectsUpdated() {
        // Clears the shared selection and puts the renderer back to no effect; each path that
        // takes the effect in use off comes through here.
        SelectedEffect.getInstance().setCurrentEffect(null);
        faceUnityRecorder.setEffectItem(Effect.NONE);
    }

    @Override
    public EffectBean getCurrentEffect() {
        return SelectedEffect.getInstance().getCurrentEffect();
    }

    /** Applying the effect in use again takes it off. */
    @Override
    public void onEffectApplied(EffectBean effect) {
        EffectBean current = getCurrentEffect();
        // Effects match by name: with "A" in use, applying "A" again takes it off and posts null,
        // while applying "B" replaces it and posts "B".
        boolean again = current != null && effect != null && current.getEffectName().equals(effect.getEffectName());
        if (effect == null || again) {
            onEffectsUpdated();
        } else {
            SelectedEffect.getInstance().setCurrentEffect(effect);
            faceUnityRecorder.setEffectItem(effect.getFaceUnityItem());
        }
        // The panel hears the name of the effect now in use, or null when none is.
        EventBus.getDefault().post(new EffectEvent.EffectEventBuilder()
                .put("key-effect-bean", effect == null || again ? null : effect.getEffectName()).build());
    }

    /** The effect's files are fetched: copied from the app's assets, or downloaded. */
    @Override
    public void onEffectDownloaded(EffectBean effect) {
        if (effect.isLocal()) {
            EffectDownloader.getInstance().copyEffectFromAssets(getApplicationContext(), effect);
        } else {
            EffectDownloader.getInstance().downloadEffect(getApplicationContext(), effect);
        }
    }

    @Override
    public void onEffectDeleted(EffectBean effect) {
        EffectBean current = getCurrentEffect();
        // Deleting the effect in use takes it off the preview; deleting any other leaves the
        // preview as it is.
        if (current != null && current.getEffectName().equals(effect.getEffectName())) {
            onEffectsUpdated();
        }
    }
}
