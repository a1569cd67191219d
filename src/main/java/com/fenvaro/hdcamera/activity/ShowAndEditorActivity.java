/*
 * Shows a photo or video taken from the launch intent's data Uri and lets the user apply beauty
 * and sticker effects to it, then save it, share it, or return it to the caller. onCreate works
 * out the media type from an extra, or else from the Uri's scheme and path. It then builds a
 * recorder and attaches a GL renderer (photos) or a video processor (videos) to one GLSurfaceView.
 * For videos, applying an effect or starting an edit stops playback and prepares an output target:
 * a recorder-produced file, or a MediaStore row with an open write descriptor. The clip is then
 * replayed through the recorder, and onRecordFinished re-enables confirm. The flags isSaving,
 * recordingFinished, savedToGallery and isPlaying are shared by these callbacks, the lifecycle
 * methods and onClick, while the chosen effect lives in the SelectedEffect singleton, which
 * onEffectsUpdated and onDestroy reset.
 */
package com.fenvaro.hdcamera.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;

import com.fenvaro.hdcamera.AudioObserver;
import com.fenvaro.hdcamera.CameraPreferences;
import com.fenvaro.hdcamera.SelectedEffect;
import com.fenvaro.hdcamera.effect.EffectActionListener;
import com.fenvaro.hdcamera.effect2.StickerFragment;
import com.fenvaro.hdcamera.event.EffectEvent;
import com.fenvaro.hdcamera.faceunity.CameraGLSurfaceView;
import com.fenvaro.hdcamera.faceunity.FaceUnityProcessor;
import com.fenvaro.hdcamera.faceunity.FaceUnityRecorder;
import com.fenvaro.hdcamera.faceunity.FaceUnityRenderer;
import com.fenvaro.hdcamera.remote.EffectDownloader;
import com.fenvaro.hdcamera.remote.entity.EffectBean;
import com.fenvaro.hdcamera.ui.BeautyControlView;
import com.fenvaro.hdcamera.ui.FixedTextureVideoView;
import com.fenvaro.hdcamera.ui.HintView;
import com.fenvaro.hdcamera.ui.h.DialogButtonListener;
import com.fenvaro.hdcamera.ui.h.MessageDialog;
import com.fenvaro.hdcamera.ui.util.BitmapSaver;
import com.fenvaro.hdcamera.ui.util.ClickUtils;
import app.cutout.file.ImageFileUtils;
import com.fenvaro.lib.cameracompat.CameraStorage;
import com.fenvaro.lib.cameracompat.LocationHelper;
import com.fenvaro.lib.cameracompat.MediaSaveViewModel;
import com.fenvaro.lib.cameracompat.VideoProfile;
import com.fenvaro.lib.cameracompat.util.CameraFileNames;
import com.fenvaro.lib.photos.editor.EditorConfig;
import app.seed.camera.CameraConstants;
import app.seed.camera.TimestampFormatter;
import ui.dialog.preset.LoadingDialogBuilder;
import ui.dialog.preset.StyledDialogBuilder;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.fenvaro.android.xmlparser.EventTracker;
import org.greenrobot.eventbus.EventBus;
import sweet.selfie.beauty.camera.R;

/**
 * Acts as the recorder's output and record listener, so the recorder calls back here for the write
 * descriptor, output path, video size, progress, finish and captured photo. Also receives effect
 * actions from the sticker UI and activity callbacks from the beauty panel.
 */
public class ShowAndEditorActivity extends AppCompatActivity implements View.OnClickListener,
        FaceUnityRecorder.OnOutputListener, FaceUnityRecorder.OnRecordListener, EffectActionListener,
        BeautyControlView.ActivityCallback {
    private static final String TAG = "ShowAndEditorActivity";
    /**
     * Request code used when launching ShareActivity; every launch is followed at once by
     * finish(), and onActivityResult only delegates to super.
     */
    private static final int REQUEST_ALBUM = 531;

    private FaceUnityProcessor faceUnityProcessor;

    private CameraGLSurfaceView glSurfaceView;

    private FaceUnityRecorder faceUnityRecorder;

    private FaceUnityRenderer glRenderer;

    private ImageView playButton, cancelButton, confirmButton, beautifyImageView, guidePagesView;

    private FixedTextureVideoView videoView;

    private ViewStub beautyControlStub;

    private FrameLayout bottomFragmentContainer;

    private CameraPreferences hintPreferences;

    private FrameLayout bottomLayout;

    private TextView progressTextView;

    private StickerFragment bottomFragment;

    private AudioObserver audioObserver;

    private BeautyControlView beautyControlView;

    /**
     * 1 for a photo and 2 for a video; -1 while onCreate has not resolved it, in which case the
     * activity shows a toast and finishes.
     */
    private int mediaType;

    /**
     * Read from the launch extra with default 1. Values 2 and 3 open the beauty panel at start, 3
     * also suppresses the sticker hint for photos, and the value is passed to setMode.
     */
    private int cameraType;

    /**
     * True when the media is opened only for viewing: the bottom layout is hidden, cancel deletes
     * the opened media, and confirm hands back the original video without re-encoding.
     */
    private boolean showOrEdit = false;

    /**
     * Recomputed at the start of every onEffectApplied call; it decides whether the tapped effect
     * is applied or the current one is cleared.
     */
    private boolean effectChanged = false;

    /**
     * True after the play button has started the video view; cleared by pausePlayback and by the
     * video view's completion listener, and it picks the first-press branch in onClick.
     */
    private boolean isPlaying = false;

    /**
     * Video position in milliseconds saved in onPause; onResume seeks back to it only when it is
     * positive and below videoDuration.
     */
    private long savedPlaybackPosition = -1;

    /**
     * Duration recorded in onPause next to savedPlaybackPosition. It stays -1 until the first
     * pause, and onResume seeks back only to a saved position inside it.
     */
    private long videoDuration = -1;

    /**
     * True while a re-encoding pass is running; it blocks onEditStart and onEffectApplied from
     * starting a second pass, and is cleared on pass completion, on failure and in onPause for
     * edit mode.
     */
    private boolean isSaving = false;

    /**
     * Set when a re-encoding pass starts and in onPause for edit mode, cleared in onResume and
     * when a pass ends or fails; onEffectApplied only starts a pass while it is false.
     */
    private boolean recordingFinished = false;

    /**
     * The no-argument Handler binds to the looper of the thread running field initialisation, the
     * main thread for an activity; it runs the delayed panel animations and is cleared in
     * onDestroy.
     */
    private Handler uiHandler = new Handler();

    /**
     * Created lazily by showGeneratingDialog and dismissed by onRecordFinished on both success and
     * failure.
     */
    private LoadingDialogBuilder progressDialog;

    /**
     * Built only in the video branch of onCreate and shown when a re-encoding pass reports a
     * non-zero result.
     */
    private StyledDialogBuilder errorDialog;

    /**
     * Created inactive in onCreate; only its last location is read, when createOutputUri inserts a
     * MediaStore row.
     */
    private LocationHelper locationHelper;

    /**
     * Set after a successful re-encoding pass and cleared when onPause interrupts one; confirm
     * uses it to choose between the rendered output and the untouched source video.
     */
    private boolean savedToGallery;

    /**
     * Its action decides the confirm path: for ACTION_EDIT the result Uri is returned with
     * setResult, otherwise ShareActivity is opened.
     */
    private Intent launchIntent;

    /**
     * Performs the MediaStore work: saving images and videos, updating the output row, and
     * deleting media.
     */
    private MediaSaveViewModel editorViewModel;

    /**
     * Rendered output file handed over by onRecordFinished on the pre-Q storage path; deleted
     * before each new pass and played by the play button when non-empty.
     */
    private File tempVideoFile;

    /**
     * MediaStore row created by createOutputUri for each pass on SDK levels above Q; the previous
     * row is deleted before a new pass starts and again on cancel.
     */
    private Uri outputUri;

    /**
     * Source media from the launch intent; onCreate finishes at once when it is null.
     */
    private Uri mediaUri;

    /**
     * Directory under the app's private files dir where a captured bitmap is written before it is
     * handed to the photo editor.
     */
    String picsCacheDir;

    /**
     * Single worker thread, so bitmap saves for the editor run one at a time and off the main
     * thread; it is shut down in onDestroy.
     */
    ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * Set when every requested permission came back granted; onResume clears it and re-runs
     * requestPermissions.
     */
    private boolean permissionsGranted;
    /**
     * Set when the app settings page is opened; onResume clears it and checks permissions again.
     */
    private boolean awaitingSettingsResult;

    /**
     * File path resolved from mediaUri for photos; the renderer draws from it, and cancel in show
     * mode deletes it.
     */
    private String tempImagePath;

    /**
     * Filled by each createVideoOutputPath call and passed to saveVideo when confirm stores a
     * pre-Q rendered file.
     */
    private ContentValues videoContentValues;

    /**
     * True while the edit button's applyEdits is pending, so onPhotoCaptured sends the bitmap to
     * the editor instead of saving it; confirm resets it to false.
     */
    private boolean pendingEffectEdit = false;

    /**
     * Write descriptor on outputUri that the recorder obtains through getOutputFileDescriptor. It
     * is closed before being replaced, on cancel, on confirm and in onDestroy.
     */
    private ParcelFileDescriptor outputFileDescriptor;

    /**
     * Main-looper handler that holds the activity only weakly, so a save finishing on the executor
     * does not keep a destroyed activity alive. A message with what 1 carries the saved bitmap
     * path and opens the editor.
     */
    private static class EditorMessageHandler extends Handler {
        private final WeakReference<ShowAndEditorActivity> activityRef;

        public EditorMessageHandler(ShowAndEditorActivity activity) {
            super(Looper.getMainLooper());
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ShowAndEditorActivity activity =this.activityRef.get();
            // Once the activity has been collected the message is dropped; any other what value is
            // ignored.
            if (activity != null && msg.what == 1) {
                activity.openEditor((String) msg.obj);
            }
        }
    }

    private EditorMessageHandler messageHandler;

    /**
     * Callbacks from the beauty panel: onEditStart starts a re-encoding pass, and onPanelClose
     * swaps the panel back to the sticker container.
     */
    private BeautyControlView.ItemClickListener itemClickListener = new BeautyControlView.ItemClickListener() {

        @Override
        public void onEditStart() {
            // For videos only, and only when no pass is running: stops preview playback, discards
            // the previous output, prepares a new target and replays the clip through the recorder
            // with save-to-file on. Confirm stays disabled and the play button hidden until
            // onRecordFinished.
            if (mediaType == 2) {
                if (!isSaving) {
                    pausePlayback();
                    videoView.setVisibility(View.INVISIBLE);
                    glSurfaceView.setVisibility(View.VISIBLE);
                    isSaving = true;
                    faceUnityProcessor.stopPlayback();
                    // Marked before the pass starts, so an effect applied meanwhile does not begin
                    // another pass over the same output.
                    recordingFinished = true;
                    // The old output is removed so each pass writes a fresh result: a file on the
                    // pre-Q path, the MediaStore row otherwise.
                    if (!CameraStorage.ANDROID_Q_OR_LATER) {
                        if (tempVideoFile != null && tempVideoFile.exists()) {
                            tempVideoFile.delete();
                        }
                    } else {
                        if (outputUri != null) {
                            ShowAndEditorActivity.this.getContentResolver().delete(outputUri, null, null);
                        }
                    }

                    // Only above Q does a new MediaStore row get created and opened for writing,
                    // and the recorder reads this descriptor through getOutputFileDescriptor.
                    if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.Q)) {
                        createOutputUri();
                        try {
                            // The previous descriptor is closed before the field is overwritten,
                            // so only one stays open.
                            closeOutputFileDescriptor();
                            outputFileDescriptor = getContentResolver().openFileDescriptor(outputUri, "w", null);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    faceUnityRecorder.setSaveToFile(true);
                    // Restarting the processor feeds every frame through the recorder, which
                    // writes the encoded result.
                    faceUnityProcessor.startPlayback();
                    playButton.setVisibility(View.GONE);
                    confirmButton.setEnabled(false);
                }
            }
        }

        @Override
        public void onPanelClose() {
            // isFastClick drops repeated taps that arrive too quickly, so the animations are not
            // started twice.
            if (!ClickUtils.isFastClick()) {
                // Collapses the panel from 180dp to 0 and, 200 ms later, grows the sticker
                // container back to 224dp if it is gone; the delay staggers the two height
                // animations.
                hideWithAnimation(beautyControlView, (int) getResources().getDimension(R.dimen.dp_180));
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (bottomFragmentContainer != null && bottomFragmentContainer.getVisibility() == View.GONE) {
                            showWithAnimation(bottomFragmentContainer, (int) getResources().getDimension(R.dimen.dp_224));
                        }
                     }
                }, 200);
            }
        }
    };

    @Override
    public void onRecordingChanged(boolean recording) {
        // Forwards the recording state to the recorder; it is ignored before onCreate has built
        // one.
        if (faceUnityRecorder != null) {
            faceUnityRecorder.setRecordingActive(recording);
        }
    }

    @Override
    public void onRecordingStateChanged(int state) {
    }

    @Override
    public EffectBean getCurrentEffect() {
        // The current effect is kept in the SelectedEffect singleton, so it is shared with the
        // sticker fragment rather than stored in this activity.
        return SelectedEffect.getInstance().getCurrentEffect();
    }

    @Override
    public void onEffectDownloaded(EffectBean effectBean) {
        // Starts the download of the effect through the EffectDownloader singleton with the
        // application context.
        EffectDownloader.getInstance().downloadEffect(getApplicationContext(), effectBean);
    }

    @Override
    public void onEffectDeleted(EffectBean effectBean) {
        // Asks the downloader to copy the effect from the app's assets.
        EffectDownloader.getInstance().copyEffectFromAssets(getApplicationContext(), effectBean);
    }

    @Override
    public void onEffectApplied(EffectBean effectBean) {
        // With no current effect, any tapped effect counts as a change. With one, the same name
        // means the user tapped the selected effect again. Example: current is "A" and "A" is
        // tapped, so effectChanged becomes false and the else branch clears the effect and posts a
        // null selection.
        if (SelectedEffect.getInstance().getCurrentEffect() == null) {
            effectChanged = true;
        }
        if (SelectedEffect.getInstance().getCurrentEffect() != null) {
            if (!(effectBean.getEffectName().equals(SelectedEffect.getInstance().getCurrentEffect().getEffectName()))) {
                effectChanged = true;
            } else {
                effectChanged = false;
            }
        }

        if (effectChanged) {
            if (effectBean != null) {
                SelectedEffect.getInstance().setCurrentEffect(effectBean);
                faceUnityRecorder.setEffectItem(effectBean.getFaceUnityItem());
                // Type id 8 starts the effect's music through the audio observer; any other type
                // stops music left over from a previous effect.
                if (8 == effectBean.getTypeId()) {
                    audioObserver.playMusic(effectBean);
                } else {
                    audioObserver.stopMusic();
                }
                // Posts the selected effect's name on EventBus under key-effect-bean, so
                // subscribers can update the highlighted item.
                EffectEvent.EffectEventBuilder builder = new EffectEvent.EffectEventBuilder();
                builder.put("key-effect-bean", effectBean.getEffectName());
                EffectEvent event = builder.build();
                EventBus.getDefault().post(event);

                // For an editable video with no pass running, the new effect is baked in at once:
                // old output is discarded and the clip replayed through the recorder, as in
                // onEditStart.
                if (mediaType == 2 && !recordingFinished && !isSaving) {
                    if (!CameraStorage.ANDROID_Q_OR_LATER) {
                        if (tempVideoFile != null && tempVideoFile.exists()) {
                            tempVideoFile.delete();
                        }
                    } else {
                        if (outputUri != null) {
                            ShowAndEditorActivity.this.getContentResolver().delete(outputUri, null, null);
                        }
                    }
                    pausePlayback();
                    videoView.setVisibility(View.INVISIBLE);
                    glSurfaceView.setVisibility(View.VISIBLE);
                    faceUnityProcessor.stopPlayback();

                    if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.Q)) {
                        createOutputUri();
                        try {
                            closeOutputFileDescriptor();
                            outputFileDescriptor = getContentResolver().openFileDescriptor(outputUri, "w", null);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    // Save-to-file is turned off when the effect's type id is 8 and on for every
                    // other type.
                    faceUnityRecorder.setSaveToFile(8 != effectBean.getTypeId());
                    // Both flags are set before playback restarts, so the processor's completion
                    // callback and further effect taps see the pass as running.
                    recordingFinished = true;
                    isSaving = true;
                    faceUnityProcessor.startPlayback();
                    playButton.setVisibility(View.GONE);
                    confirmButton.setEnabled(false);
                }
            }
        } else {
            // Deselect path: clears the singleton effect and the recorder item, then posts a null
            // effect name so the UI drops its highlight.
            onEffectsUpdated();
            EffectEvent.EffectEventBuilder builder = new EffectEvent.EffectEventBuilder();
            builder.put("key-effect-bean", null);
            EffectEvent event = builder.build();
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Opens this app's details page in system settings; awaitingSettingsResult makes onResume
     * check permissions again when the user comes back.
     */
    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 2);
        awaitingSettingsResult = true;
    }

    /**
     * The only runtime permission asked for is audio recording.
     */
    protected String[] getRequiredPermissions() {
        return new String[]{Manifest.permission.RECORD_AUDIO};
    }

    @SuppressLint("MissingPermission")
    private void requestPermissions() {
        String[] permissions = getRequiredPermissions();
        List<String> permissionList = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }
        if (permissionList.size() > 0) {
            String[] array = new String[permissionList.size()];
            permissionList.toArray(array);
            ActivityCompat.requestPermissions(this, array, 1);
        } else {
            requestMissingPermissions();
        }
    }

    @SuppressLint("MissingPermission")
    private void requestMissingPermissions() {
        String[] permissions = getRequiredPermissions();
        List<String> permissionList = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }
        if (permissionList.size() > 0) {
            String[] array = new String[permissionList.size()];
            permissionList.toArray(array);
            ActivityCompat.requestPermissions(this, array, 1);
        }
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 comes from this activity's own permission requests.
        if (requestCode != 1) {
            return;
        }
        int length = grantResults.length;
        List<String> nonGranted = new ArrayList<>();
        List<String> banned = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    nonGranted.add(permissions[i]);
                } else {
                    banned.add(permissions[i]);
                }
            }
        }
        if (banned.size() > 0) {
            showSettingsDialog();
        } else if (nonGranted.size() > 0) {
            showRationaleDialog();
        } else {
            permissionsGranted = true;
        }
    }

    private void showSettingsDialog() {
        // Non-cancellable dialog, so the user must choose: the negative button opens app settings
        // and the positive button finishes the activity.
        Dialog dialog = new MessageDialog(ShowAndEditorActivity.this, R.style.MyCustomDialog,
                getString(R.string.cancel), getString(R.string.hint), getString(R.string.permissionVideoEdit),
                getString(R.string.Apply), R.mipmap.ic_launcher, new DialogButtonListener() {
            @Override
            public void onButtonClick(View view) {
                switch (view.getId()) {
                    case R.id.negativeButton:
                        openAppSettings();
                        break;
                    case R.id.positiveButton:
                        finish();
                        break;
                }
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    private void showRationaleDialog() {
        // Same dialog as showSettingsDialog, but the negative button asks for the permissions
        // again instead of opening settings.
        Dialog dialog = new MessageDialog(ShowAndEditorActivity.this, R.style.MyCustomDialog,
                getString(R.string.cancel), getString(R.string.hint), getString(R.string.permissionVideoEdit),
                getString(R.string.Apply), R.mipmap.ic_launcher, new DialogButtonListener() {
            @Override
            public void onButtonClick(View view) {
                switch (view.getId()) {
                    case R.id.negativeButton:
                        requestPermissions();
                        break;
                    case R.id.positiveButton:
                        finish();
                        break;
                }
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Returns an unstarted animator that writes each animated int into the view's layout height
     * and reapplies the params, so the view is laid out again on every frame.
     */
    private ValueAnimator createHeightAnimator(final View view, int start, int end) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (int) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = value;
                view.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    public void hideWithAnimation(final View view, int targetHeight) {
        // Animates the height down to 0 and sets GONE only at the end. The height stays 0, so the
        // view must be reopened with showWithAnimation, which starts from 0.
        ValueAnimator animator = createHeightAnimator(view, targetHeight, 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }
        });
        animator.start();
    }

    public void showWithAnimation(final View view, int targetHeight) {
        // The view is made visible before animating, so the growing height is laid out and drawn
        // from the first frame.
        view.setVisibility(View.VISIBLE);
        ValueAnimator animator = createHeightAnimator(view, 0, targetHeight);
        animator.start();
    }

    // In show mode, deletes the media that was opened
    private void deleteTempFile() {
        // Only show mode deletes the source. A video is deleted through the ViewModel on its Uri,
        // and a photo file on a new thread with forceDelete, whose IOException, such as for a
        // missing file, is only logged.
        if (showOrEdit) {
            if (mediaType == 2) {
                editorViewModel.deleteMedia(mediaUri, null, null, this.getContentResolver());
            } else if (mediaType == 1) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (tempImagePath != null) {
                            File sourceFile = new File(tempImagePath);
                            try {
                                org.apache.commons.io.FileUtils.forceDelete(sourceFile);
                            } catch (IOException e) {
                                Log.e(TAG, "Delete temp file failed, " + e.getMessage());
                            }
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * Opens the external photo editor on a saved bitmap, with saving to SAVE_DIR and the eraser
     * enabled.
     */
    private void openEditor(String pathName) {
        Uri uriImage;
        // From Android N a plain file Uri cannot be shared with another component, so the path is
        // wrapped in a FileProvider content Uri; older versions use Uri.fromFile.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uriImage = FileProvider.getUriForFile(ShowAndEditorActivity.this,
                    "camera9.fileprovider", new File(pathName));
        } else {
            uriImage = Uri.fromFile(new File(pathName));
        }
        EditorConfig.Builder builder = new EditorConfig.Builder(ShowAndEditorActivity.this);
        builder.setImageUri(uriImage);
        builder.setSavePath(CameraConstants.SAVE_DIR);
        builder.setContainEraser(true);
        EditorConfig.EditorLauncher config = builder.build();
        config.start();
    }

    @Override
    public FileDescriptor getOutputFileDescriptor() {
        return outputFileDescriptor.getFileDescriptor();
    }

    /**
     * Closes the descriptor, logs any close error and nulls the field, so a second call does
     * nothing.
     */
    private void closeOutputFileDescriptor() {
        if (outputFileDescriptor != null) {
            try {
                outputFileDescriptor.close();
            } catch (IOException e) {
                Log.e(TAG, "" + e.getMessage());
            }
            outputFileDescriptor = null;
        }
    }

    private void pausePlayback() {
        // Clears isPlaying as well, so the next play-button press goes through the first-press
        // branch and reloads the source.
        videoView.pause();
        isPlaying = false;
    }

    private void resumePlayback() {
        videoView.start();
    }

    private void togglePlayback() {
        if (videoView.isPlaying()) {
            pausePlayback();
        } else {
            // When playback stopped at the end, it rewinds to 0 first so start() replays the clip
            // instead of ending at once.
            if (videoView.getCurrentPosition() == videoView.getDuration()) {
                videoView.seekTo(0);
            }
            resumePlayback();
        }
    }

    /**
     * Video dimensions and rotation come from the processor; createOutputUri uses the dimensions
     * to build the MediaStore row's profile.
     */
    @Override
    public int getVideoWidth() {
        return faceUnityProcessor.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return faceUnityProcessor.getVideoHeight();
    }

    @Override
    public int getVideoRotation() {
        return faceUnityProcessor.getRotation();
    }

    private void setImmersiveMode() {
        int version = Build.VERSION.SDK_INT;
        // Versions after Honeycomb and before KitKat get a single raw flag. From KitKat on, the
        // navigation and status bars are hidden with sticky immersive mode, so a swipe shows them
        // only briefly.
        if (version > Build.VERSION_CODES.HONEYCOMB && version < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(8);
        } else if (version >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    // Restore the system UI to visible state
    private void restoreSystemUi() {
        int version = Build.VERSION.SDK_INT;
        // Versions up to Honeycomb are left unchanged.
        if (version > Build.VERSION_CODES.HONEYCOMB && version < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        } else if (version >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    /**
     * Scales the video to fit inside the GL surface while keeping its aspect ratio, dividing both
     * sides by the larger of the two ratios. Example in portrait: a 2160x1080 video on a 1080x1920
     * surface gives ratios 2.0 and 0.5625, so the view gets 1080x540. In landscape the surface's
     * width and height are swapped in the comparison. Without a surface the size passes through
     * unscaled.
     */
    public void fitVideoSize(int videoWidth, int videoHeight) {
        if (glSurfaceView != null) {
            int glSurfaceViewWidth = glSurfaceView.getWidth();
            int glSurfaceViewHeight = glSurfaceView.getHeight();

            float ratio;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                ratio = Math.max((float) videoWidth / glSurfaceViewWidth,
                        (float) videoHeight / glSurfaceViewHeight);
                videoWidth = (int) Math.ceil(videoWidth / ratio);
                videoHeight = (int) Math.ceil(videoHeight / ratio);
            } else {
                ratio = Math.max((float) videoWidth / glSurfaceViewHeight,
                        (float) videoHeight / glSurfaceViewWidth);
                videoWidth = (int) Math.ceil(videoWidth / ratio);
                videoHeight = (int) Math.ceil(videoHeight / ratio);
            }
        }

        if (videoView != null) {
            videoView.setVideoSize(videoWidth, videoHeight);
        }
    }

    private void showEditHint() {
        // Shown once: dismissing it hides the beautify anchor image and stores EditHint, which
        // later launches check.
        if (beautifyImageView == null) return;
        View hintView = getLayoutInflater().inflate(R.layout.main_edit_hint, null,false);
        HintView.Builder.of(this)
                .setAnchor(beautifyImageView)
                .setContentView(hintView)
                .setPosition(HintView.Position.RIGHT)
                .setShape(HintView.Shape.RECTANGULAR)
                .setHighlightShape(HintView.Shape.RECTANGULAR)
                .setRadius(ImageFileUtils.dpToPx(this, 2.0F))
                .setOnDismissListener(new HintView.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        if (beautifyImageView != null) {
                            beautifyImageView.setVisibility(View.GONE);
                        }
                        hintPreferences.saveBoolean("EditHint", true);
                    }
                })
                .build()
                .show();
    }

    private void showStickersHint() {
        // Anchored to the guide image with a circular highlight. Dismissing it hides the guide,
        // shows the sticker view again and stores StikersHint. For photos it then chains into the
        // edit hint if that has not been shown yet.
        if (guidePagesView == null) return;
        View hintView = getLayoutInflater().inflate(R.layout.main_stikers_hint, null,false);
        HintView.Builder.of(this)
                .setAnchor(guidePagesView)
                .setContentView(hintView)
                .setPosition(HintView.Position.RIGHT)
                .setShape(HintView.Shape.CIRCULAR)
                .setHighlightShape(HintView.Shape.CIRCULAR)
                .setRadius(ImageFileUtils.dpToPx(this, 13.0F))
                .setOnDismissListener(new HintView.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        if (guidePagesView != null) {
                            guidePagesView.setVisibility(View.GONE);
                        }
                        if (beautyControlView != null && beautyControlView.getStickerView() != null) {
                            beautyControlView.getStickerView().setVisibility(View.VISIBLE);
                        }
                        hintPreferences.saveBoolean("StikersHint", true);
                        if (mediaType == 1) {
                            if (hintPreferences != null && !hintPreferences.getBoolean("EditHint", false)) {
                                showEditHint();
                            }
                        }
                    }
                })
                .build()
                .show();
    }

    private void showBeautyControls() {
        // Swaps the sticker container for the beauty panel: the container collapses from 224dp,
        // and 200 ms later the panel grows to 180dp if it is gone.
        if (bottomFragmentContainer.getVisibility() == View.VISIBLE) {
            hideWithAnimation(bottomFragmentContainer, (int) getResources().getDimension(R.dimen.dp_224));
        }
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (beautyControlView != null && beautyControlView.getVisibility() == View.GONE) {
                    showWithAnimation(beautyControlView, (int)getResources().getDimension(R.dimen.dp_180));
                }
            }
        }, 200);
    }

    @Override
    public void onPhotoCaptured(Bitmap bitmap) {
        if (!pendingEffectEdit) {
            long now = System.currentTimeMillis();
            String name = CameraFileNames.imageName(now);
            editorViewModel.saveImage(bitmap, CameraConstants.SAVE_DIR, name, now, null, 0,
                    new MediaSaveViewModel.OnUriSavedListener() {
                        @Override
                        public void onUriSaved(Uri uri) {
                            if (launchIntent != null && launchIntent.getAction() != null && launchIntent.getAction().equals(Intent.ACTION_EDIT)) {
                                Intent intent = new Intent();
                                intent.setData(uri);
                                ShowAndEditorActivity.this.setResult(RESULT_OK, intent);
                                ShowAndEditorActivity.this.finish();
                            } else {
                                Intent albumIntent = new Intent(ShowAndEditorActivity.this, ShareActivity.class);
                                albumIntent.setData(uri);
                                startActivityForResult(albumIntent, REQUEST_ALBUM);
                                // The activity finishes right after starting ShareActivity, so the
                                // result for REQUEST_ALBUM is not received here.
                                ShowAndEditorActivity.this.finish();
                            }
                        }
                    }, this.getContentResolver(), "jpeg");
        } else {
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    String name = "HDCamera_" + TimestampFormatter.format();
                    String result = BitmapSaver.saveBitmap(picsCacheDir, name, bitmap);
                    Message message = new Message();
                    message.obj = result;
                    message.what = 1;
                    // The save runs on the executor thread, so the editor is opened from the
                    // main-looper handler with what 1 and the saved path.
                    messageHandler.sendMessage(message);
                }
            });
        }
    }

    public Intent createShareIntent(Context context, Uri uri, int height, int width) {
        // The share intent carries type 1 plus height and width; callers pass the GL surface's
        // measured height and width.
        Intent intent = new Intent(context, ShareActivity.class);
        intent.setData(uri);
        intent.putExtra("type", 1);
        intent.putExtra("height", height);
        intent.putExtra("width", width);
        return intent;
    }

    // Saved successfully/failed after editing
    @Override
    public void onRecordFinished(File output, int result) {
        // Result 0 is success. On the pre-Q path the recorder's output file is kept for play and
        // confirm. Otherwise the MediaStore row is updated through the ViewModel before the
        // controls come back. savedToGallery is set at once, before the posted UI work runs.
        if (result == 0) {
            if (!CameraStorage.ANDROID_Q_OR_LATER) {
                tempVideoFile = output;
                // UI changes go through runOnUiThread, so this callback can arrive on any thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        confirmButton.setEnabled(true);
                        progressTextView.setVisibility(View.INVISIBLE);
                        playButton.setVisibility(View.VISIBLE);
                        if (progressDialog != null && progressDialog.isDialogShowing()) {
                            progressDialog.dismiss();
                        }
                        setImmersiveMode();
                    }
                });
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    editorViewModel.updateMediaUri(outputUri, this.getContentResolver(), new MediaSaveViewModel.OnUriSavedListener() {
                        @Override
                        public void onUriSaved(Uri uri) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    confirmButton.setEnabled(true);
                                    progressTextView.setVisibility(View.INVISIBLE);
                                    playButton.setVisibility(View.VISIBLE);
                                    if (progressDialog != null && progressDialog.isDialogShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    setImmersiveMode();
                                }
                            });
                        }
                    });
                }
            }
            savedToGallery = true;
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A failed pass resets both flags so another effect or edit can start a new
                    // pass. The preview is paused and the error dialog asks the user to edit
                    // again.
                    recordingFinished = false;
                    isSaving = false;
                    confirmButton.setEnabled(true);
                    progressTextView.setVisibility(View.INVISIBLE);
                    playButton.setVisibility(View.VISIBLE);
                    // the generating dialog can't be cancelled, so it closes here as on success
                    if (progressDialog != null && progressDialog.isDialogShowing()) {
                        progressDialog.dismiss();
                    }
                    faceUnityProcessor.pausePreview();
                    errorDialog.showDialog();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.showEditorCancelBtn:
                // Cancel removes what this screen created: the source in show mode and the
                // MediaStore output row. It then leaves, clears the singleton effect and posts a
                // null effect name so the sticker UI resets.
                deleteTempFile();
                closeOutputFileDescriptor();
                if (outputUri != null) {
                    editorViewModel.deleteMedia(outputUri, null, null, this.getContentResolver());
                }
                super.onBackPressed();
                onEffectsUpdated();
                EffectEvent.EffectEventBuilder builder = new EffectEvent.EffectEventBuilder();
                builder.put("key-effect-bean", null);
                EffectEvent event = builder.build();
                EventBus.getDefault().post(event);
                break;
            case R.id.showEditorConfirmBtn:
                if (!ClickUtils.isFastClick()) {
                    if (getCurrentEffect() != null) {
                        EventTracker.trackEvent(this, "effect_name",
                                new androidx.core.util.Pair<>("effect", getCurrentEffect().getEffectName()));
                    }
                    // For photos, applyEdits makes the recorder render the current edits and
                    // deliver them to onPhotoCaptured. pendingEffectEdit is false, so the bitmap
                    // is saved rather than sent to the editor.
                    if (mediaType == 1) {
                        faceUnityRecorder.applyEdits();
                        pendingEffectEdit = false;
                        return;
                    } else if (mediaType == 2) {
                        // Show mode hands the original video back or shares it after a media scan
                        // broadcast; nothing was re-encoded.
                        if (showOrEdit) {
                            if (mediaUri != null) {
                                if (launchIntent != null && launchIntent.getAction() != null && launchIntent.getAction().equals(Intent.ACTION_EDIT)) {
                                    Intent resultIntent = new Intent();
                                    resultIntent.setData(mediaUri);
                                    ShowAndEditorActivity.this.setResult(RESULT_OK, resultIntent);
                                    ShowAndEditorActivity.this.finish();
                                } else {
                                    ShowAndEditorActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, mediaUri));
                                    Intent albumIntent = createShareIntent(this, mediaUri, glSurfaceView.getMeasuredHeight(), glSurfaceView.getMeasuredWidth());
                                    startActivityForResult(albumIntent, REQUEST_ALBUM);
                                    ShowAndEditorActivity.this.finish();
                                }
                            }
                        } else {
                            // savedToGallery is true only after a successful pass, so the rendered
                            // output is used; otherwise the source video is used as is.
                            if (savedToGallery) {
                                if (!CameraStorage.ANDROID_Q_OR_LATER) {
                                    // On the pre-Q path the rendered file is stored through
                                    // saveVideo with the processor's rotation and the content
                                    // values from the last createVideoOutputPath call; the return
                                    // or share happens once its Uri arrives.
                                    if (tempVideoFile != null && (tempVideoFile.exists() || tempVideoFile.length() > 0)) {
                                        editorViewModel.saveVideo(tempVideoFile.getAbsolutePath(), faceUnityProcessor.getRotation(), videoContentValues, new MediaSaveViewModel.OnUriSavedListener() {
                                            @Override
                                            public void onUriSaved(Uri uri) {
                                                if (launchIntent != null && launchIntent.getAction() != null && launchIntent.getAction().equals(Intent.ACTION_EDIT)) {
                                                    Intent resultIntent = new Intent();
                                                    resultIntent.setData(uri);
                                                    ShowAndEditorActivity.this.setResult(RESULT_OK, resultIntent);
                                                    ShowAndEditorActivity.this.finish();
                                                } else {
                                                    ShowAndEditorActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                                                    Intent albumIntent = createShareIntent(ShowAndEditorActivity.this, uri, glSurfaceView.getMeasuredHeight(), glSurfaceView.getMeasuredWidth());
                                                    startActivityForResult(albumIntent, REQUEST_ALBUM);
                                                    ShowAndEditorActivity.this.finish();
                                                }
                                            }
                                        }, this.getContentResolver());
                                    }
                                } else {
                                    // On the newer path the MediaStore row is already written, so
                                    // the descriptor is closed before the Uri is returned or
                                    // shared.
                                    closeOutputFileDescriptor();
                                    if (launchIntent != null && launchIntent.getAction() != null && launchIntent.getAction().equals(Intent.ACTION_EDIT)) {
                                        Intent resultIntent = new Intent();
                                        resultIntent.setData(outputUri);
                                        ShowAndEditorActivity.this.setResult(RESULT_OK, resultIntent);
                                    } else {
                                        ShowAndEditorActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputUri));
                                        Intent albumIntent = createShareIntent(this, outputUri, glSurfaceView.getMeasuredHeight(), glSurfaceView.getMeasuredWidth());
                                        startActivityForResult(albumIntent, REQUEST_ALBUM);
                                    }
                                    ShowAndEditorActivity.this.finish();
                                }
                            } else {
                                if (mediaUri != null) {
                                    if (launchIntent != null && launchIntent.getAction() != null && launchIntent.getAction().equals(Intent.ACTION_EDIT)) {
                                        Intent resultIntent = new Intent();
                                        resultIntent.setData(mediaUri);
                                        ShowAndEditorActivity.this.setResult(RESULT_OK, resultIntent);
                                        ShowAndEditorActivity.this.finish();
                                    } else {
                                        // With no rendered output, the source file is copied to a
                                        // new video path. It is shared only when the copy exists
                                        // and its length equals the source's; otherwise the
                                        // partial copy is deleted and the failure logged.
                                        String outputPath = createVideoOutputPath();
                                        String srcPath = app.cutout.file.UriPathUtils.getPath(this,mediaUri);
                                        copyFile(srcPath, outputPath);
                                        File outputFile = new File(outputPath);
                                        if (srcPath != null && outputFile.exists() && outputFile.length() == new File(srcPath).length()) {
                                            ShowAndEditorActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,  Uri.fromFile(outputFile)));
                                            Intent albumIntent = createShareIntent(this, Uri.fromFile(outputFile), glSurfaceView.getMeasuredHeight(), glSurfaceView.getMeasuredWidth());
                                            startActivityForResult(albumIntent, REQUEST_ALBUM);
                                            ShowAndEditorActivity.this.finish();
                                        } else {
                                            outputFile.delete();
                                            Log.e(TAG, "Copy video failed");
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                break;

            case R.id.showPlay:
                // The first press picks a source in order: a non-empty rendered file, then the
                // output Uri, then the original. It sizes the view to the processor's player
                // dimensions and starts. Later presses only resume, rewinding when stopped at the
                // end.
                if (!isPlaying) {
                    isPlaying = true;
                    if (tempVideoFile != null && tempVideoFile.length() != 0) {
                        videoView.setVideoPath(tempVideoFile.getAbsolutePath());
                    } else {
                        if (outputUri != null) {
                            videoView.setVideoURI(outputUri);
                        } else {
                            if (mediaUri != null) {
                                videoView.setVideoURI(mediaUri);
                            }
                        }
                    }
                    if (faceUnityProcessor != null && faceUnityProcessor.getMediaPlayer() != null) {
                        fitVideoSize(faceUnityProcessor.getMediaPlayer().getVideoWidth(), faceUnityProcessor.getMediaPlayer().getVideoHeight());
                    }
                    videoView.setVisibility(View.VISIBLE);
                    videoView.invalidate();
                    togglePlayback();
                } else {
                    if (videoView.getCurrentPosition() == videoView.getDuration()) {
                        videoView.seekTo(0);
                    }
                    resumePlayback();
                }
                playButton.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    private void showGeneratingDialog() {
        // The loading dialog is created once and reused; onRecordFinished dismisses it.
        if (progressDialog == null) {
            progressDialog = new LoadingDialogBuilder(this);
        }
        progressDialog.setMessage(getApplicationContext().getResources()
                .getString(R.string.generating_video));
        progressDialog.showDialog();
    }

    private void createOutputUri() {
        // Inserts a new MediaStore video row in BitmapSaver.SAVE_DIR, passing height first and
        // width second to the profile, along with the last known location.
        Location loc = locationHelper.getLocation();
        VideoProfile profile = new VideoProfile(getVideoHeight(), getVideoWidth());
        outputUri = CameraStorage.insertVideo(getContentResolver(), BitmapSaver.SAVE_DIR, profile, loc);
    }

    @Override
    public void onRecordProgress(int progress) {
        int currentPositon = faceUnityProcessor.getMediaPlayer().getCurrentPosition();
        int duration = faceUnityProcessor.getMediaPlayer().getDuration();
        if (progressTextView != null) {
            if (progressTextView.getVisibility() != View.VISIBLE) {
                progressTextView.setVisibility(View.VISIBLE);
            }
            progressTextView.setText(currentPositon * 100 / duration + "%");
        }
    }

    @Override
    public String createVideoOutputPath() {
        long dateTaken = System.currentTimeMillis();
        String title = CameraFileNames.videoName(dateTaken);
        String filename = title + ".mp4";
        String mimeType = "video/mp4";
        String videoPath = CameraConstants.VIDEO_DIR + "/" + filename;

        videoContentValues = new ContentValues(7);
        videoContentValues.put(MediaStore.Video.Media.TITLE, title);
        videoContentValues.put(MediaStore.Video.Media.DISPLAY_NAME, filename);
        videoContentValues.put(MediaStore.Video.Media.DATE_TAKEN, dateTaken);
        videoContentValues.put(MediaStore.Video.Media.DATE_MODIFIED, dateTaken / 1000);
        videoContentValues.put(MediaStore.Video.Media.MIME_TYPE, mimeType);
        videoContentValues.put(MediaStore.Video.Media.DATA, videoPath);
        videoContentValues.put(MediaStore.Video.Media.RESOLUTION, "" + faceUnityProcessor.getVideoWidth() +
                "x" + faceUnityProcessor.getVideoHeight());

        return videoPath;
    }

    /**
     * Copies the file in 1444-byte chunks. Errors are caught and only printed. Both streams are
     * closed in this method.
     */
    public void copyFile(String source, String target) {
        try {
            // 在能够读取源文件的情况下才进行，以下操作
            if (new File(source).exists()) {
                InputStream in = new FileInputStream(source);
                try {
                    OutputStream out = new FileOutputStream(target);
                    try {
                        byte buffer[] = new byte[1444];
                        int read;
                        int count = 0;
                        // Each chunk writes exactly the bytes just read, so the last, shorter
                        // chunk adds no padding; count is only the running total printed to
                        // stdout.
                        while ((read = in.read(buffer)) != -1) {
                            count += read;
                            System.out.println(count);
                            out.write(buffer, 0, read);
                        }
                    } finally {
                        out.close();
                    }
                } finally {
                    in.close();
                }
            }
        } catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears process-wide state so the next launch starts clean: the singleton effect, index
        // and path, the output descriptor, and pending delayed panel runnables. It also dismisses
        // any hint, shuts down the executor, whose queued tasks still run, and clears the
        // downloader callback set in onResume.
        super.onDestroy();
        if (mediaType == 2) {
            if (videoView != null) {
                videoView.release();
            }
        }
        if (SelectedEffect.getInstance().getCurrentEffect() != null) {
            SelectedEffect.getInstance().setCurrentEffect(null);
        }
        if (SelectedEffect.getInstance() != null) {
            SelectedEffect.getInstance().setIndex(0);
            SelectedEffect.getInstance().setPath(null);
        }
        closeOutputFileDescriptor();
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        HintView.Builder.of(this).dismiss();
        if (!executorService.isShutdown()) {
            executorService.shutdown();
        }
        EffectDownloader.getInstance().setCallback(null);
    }

    @Override
    public void onBackPressed() {
        // While the sticker container is showing, back swaps to the beauty panel instead of
        // leaving.
        if (bottomFragmentContainer.isShown()) {
            showBeautyControls();
            beautyControlView.hide();
        } else {
            // Leaving restores the system bars and resets the singleton index and path, then uses
            // the standard fade animations.
            restoreSystemUi();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            if (SelectedEffect.getInstance() != null) {
                SelectedEffect.getInstance().setIndex(0);
                SelectedEffect.getInstance().setPath(null);
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // An interrupted pass is stopped and marked unsaved, so confirm falls back to the source
        // video. In edit mode recordingFinished is set so no effect can start a pass while paused;
        // onResume clears it again.
        if (mediaType == 2) {
            if (faceUnityRecorder.isVideoRecording()) {
                faceUnityRecorder.setVideoRecording(false);
                savedToGallery = false;
                confirmButton.setEnabled(true);
                progressTextView.setVisibility(View.INVISIBLE);
                playButton.setVisibility(View.VISIBLE);
            }

            if (faceUnityProcessor != null) {
                faceUnityProcessor.pausePreview();
            }
            if (!showOrEdit) {
                recordingFinished = true;
                isSaving = false;
                confirmButton.setEnabled(true);
            }

            if (videoView != null) {
                if (progressDialog != null && !progressDialog.isDialogShowing()) {
                    playButton.setVisibility(View.VISIBLE);
                }
                // Position and duration are stored together so onResume can check that the
                // position is still inside the clip.
                savedPlaybackPosition = videoView.getCurrentPosition();
                videoDuration = videoView.getDuration();
                pausePlayback();
            }
        }
        // Music from a type 8 effect stops while the screen is paused.
        if (SelectedEffect.getInstance().getCurrentEffect() != null) {
            if (8 == SelectedEffect.getInstance().getCurrentEffect().getTypeId()) {
                audioObserver.stopMusic();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume always clears recordingFinished, so effects can start a new pass after
        // returning. The beauty panel is hidden one second later.
        if (faceUnityProcessor != null) {
            faceUnityProcessor.resumePreview();
        }
        recordingFinished = false;
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (beautyControlView != null) {
                    beautyControlView.hide();
                }
            }
        }, 1000);

        // Set to immersive mode
        setImmersiveMode();
        if (mediaType == 2) {
            // When returning from settings or after a grant, the audio permission check runs
            // again; if everything is granted it ends without prompting.
            if (awaitingSettingsResult || permissionsGranted) {
                awaitingSettingsResult = false;
                permissionsGranted = false;
                requestPermissions();
            }

            if (savedPlaybackPosition > 0) {
                pausePlayback();
            }
            if (videoView != null) {
                // Seeks to the saved position only when it is positive and below the saved
                // duration, otherwise to 1 ms. Example: 3000 of 10000 seeks to 3000, while -1, 0
                // or 10000 of 10000 seek to 1.
                videoView.seekTo((int) ((savedPlaybackPosition > 0 && savedPlaybackPosition < videoDuration) ? savedPlaybackPosition : 1));
            }
        }

        if (beautyControlView != null) {
            // The edit button is shown for photos and hidden for videos.
            if (mediaType == 1) {
                if (beautyControlView.getEditView() != null) {
                    beautyControlView.getEditView().setVisibility(View.VISIBLE);
                }
            } else {
                if (beautyControlView.getEditView() != null) {
                    beautyControlView.getEditView().setVisibility(View.GONE);
                }
            }
        }
        // Posts effect type id 2 on EventBus under key-effect-type-id.
        EffectEvent.EffectEventBuilder builder = new EffectEvent.EffectEventBuilder();
        builder.put("key-effect-type-id", 2);
        EffectEvent event = builder.build();
        EventBus.getDefault().post(event);

        // The downloader reports to this activity only while it is resumed; onDestroy clears the
        // callback.
        EffectDownloader.getInstance().setCallback(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_editor);
        // Bitmaps for the editor are saved under cache/pics in the app's private files directory.
        picsCacheDir = getApplicationContext().getFilesDir() + "/cache/pics";
        messageHandler = new EditorMessageHandler(this);
        hintPreferences = CameraPreferences.getInstance(getApplicationContext());
        locationHelper = new LocationHelper(getApplicationContext(), NoOpCallbackSecond.INSTANCE);
        locationHelper.setActive(false);

        // Initialize ViewModel
        editorViewModel =new ViewModelProvider(this).get(MediaSaveViewModel.class);
        // DCIM/Camera on Q-or-later storage, SAVE_DIR otherwise.
        editorViewModel.setPictureSaveDir(CameraStorage.ANDROID_Q_OR_LATER ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera" : CameraConstants.SAVE_DIR);

        // Keeps the screen on during long playback and encoding.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // From Android P the content may extend into the display cutout on the short edges.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        glSurfaceView = findViewById(R.id.showGlSurface);
        // The renderers use OpenGL ES 2, and the surface observes the lifecycle so it follows
        // pause and resume.
        glSurfaceView.setEGLContextClientVersion(2);
        getLifecycle().addObserver(glSurfaceView);

        glSurfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickUtils.isFastClick()) {
                    // Tapping the surface resets an active type 6 effect; otherwise, if the
                    // sticker container is showing, it swaps back to the beauty panel.
                    if (SelectedEffect.getInstance().getCurrentEffect() != null && SelectedEffect.getInstance().getCurrentEffect().getTypeId() == 6) {
                        faceUnityRecorder.resetEffect();
                    } else if (bottomFragmentContainer.isShown()) {
                        showBeautyControls();
                        beautyControlView.hide();
                    }
                }
            }
        });

        videoView = findViewById(R.id.playView);

        playButton = findViewById(R.id.showPlay);
        beautifyImageView = findViewById(R.id.img_beautify);
        bottomFragmentContainer = findViewById(R.id.showEditorBottomFragment);
        cancelButton = findViewById(R.id.showEditorCancelBtn);
        guidePagesView = findViewById(R.id.img_guidepages);
        confirmButton = findViewById(R.id.showEditorConfirmBtn);
        progressTextView = findViewById(R.id.showProgressTextView);
        bottomLayout = findViewById(R.id.bottomLayout);

        playButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        // Get external capture parameters
        launchIntent = getIntent();
        if (launchIntent != null) {
            mediaUri = launchIntent.getData();
            if (mediaUri == null) {
                finish();
                return;
            }

            // Show mode hides the bottom layout with its editing controls.
            showOrEdit = launchIntent.getBooleanExtra("extra_show_or_edit", false);
            if (showOrEdit) {
                bottomLayout.setVisibility(View.GONE);
            }

            cameraType = launchIntent.getIntExtra("extra_camera_type", 1);
            mediaType = launchIntent.getIntExtra("extra_media_type", -1);
            if (mediaType == -1) {
                String tmpPath = mediaUri.toString();
                if ("content".equalsIgnoreCase(mediaUri.getScheme())
                        || TimestampFormatter.isDocumentUri(mediaUri)) {
                    if (tmpPath.contains("/video")) {
                        mediaType = 2;
                    } else if (tmpPath.contains("/image")) {
                        mediaType = 1;
                    }
                } else if ("file".equalsIgnoreCase(mediaUri.getScheme())) {
                    if (tmpPath.contains(".jpg") || tmpPath.contains(".png")) {
                        mediaType = 1;
                    } else if (tmpPath.contains(".mp4")) {
                        mediaType = 2;
                    }
                }
            }
            if (mediaType == -1) {
                Toast.makeText(this, R.string.hint_for_unsupported_format, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            // Photo setup: up to 4 faces, no mirroring, no audio. The renderer draws the source
            // image through the recorder, and a render error shows a toast and finishes on the
            // main thread.
            if (mediaType == 1) {
                FaceUnityRecorder.Builder build = new FaceUnityRecorder.Builder(this);
                build.setMaxFaces(4);
                build.setOutputListener(this);
                build.setRecordListener(this);
                build.setMirror(false);
                build.setAudioEnabled(false);
                build.setEffectCallback(null);
                build.setCameraId(0);
                build.setOrientation(0);
                faceUnityRecorder = build.build();

                playButton.setVisibility(View.GONE);
                tempImagePath = app.cutout.file.UriPathUtils.getPath(this,mediaUri);
                glRenderer = new FaceUnityRenderer(tempImagePath, glSurfaceView, faceUnityRecorder);
                glSurfaceView.setRenderer(glRenderer);
                glRenderer.setErrorListener(new FaceUnityRenderer.ErrorListener() {

                    @Override
                    public void onError() {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ShowAndEditorActivity.this, R.string.imageFailed,
                                        Toast.LENGTH_SHORT).show();
                                ShowAndEditorActivity.this.finish();
                            }
                        });
                    }
                });
            } else {
                // Video setup: the recorder is built in video mode without audio, and the
                // processor both plays the source and renders it onto the surface.
                FaceUnityRecorder.Builder build = new FaceUnityRecorder.Builder(this);
                build.setMaxFaces(4);
                build.setRecordListener(this);
                build.setMirror(false);
                build.setEffectCallback(null);
                build.setOutputListener(this);
                build.setVideoMode(1);
                build.setAudioEnabled(false);
                build.setCameraId(1);
                build.setOrientation(0);
                faceUnityRecorder = build.build();

                // Tapping the video resets an active type 6 effect or swaps the panel. Otherwise
                // it pauses playback and shows the play button.
                videoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!ClickUtils.isFastClick()) {
                            if (SelectedEffect.getInstance().getCurrentEffect() != null && SelectedEffect.getInstance().getCurrentEffect().getTypeId() == 6) {
                                faceUnityRecorder.resetEffect();
                            } else if (bottomFragmentContainer.isShown()) {
                                showBeautyControls();
                                beautyControlView.hide();
                            } else {
                                if (videoView.isPlaying()) {
                                    pausePlayback();
                                }
                                playButton.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });

                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // At the end of playback the GL surface is shown again in place of the
                        // video view.
                        isPlaying = false;
                        glSurfaceView.setVisibility(View.VISIBLE);
                        videoView.setVisibility(View.GONE);
                        playButton.setVisibility(View.VISIBLE);
                    }
                });

                playButton.setVisibility(View.VISIBLE);
                faceUnityProcessor = new FaceUnityProcessor(this, mediaUri, glSurfaceView, faceUnityRecorder);
                glSurfaceView.setRenderer(faceUnityProcessor);
                // In edit mode the processor's completion ends a pass: the recorder is told to
                // keep recording if it reports recording, otherwise playback restarts. The pass
                // flags are then cleared and progress shows 100% with the generating dialog, which
                // onRecordFinished dismisses.
                faceUnityProcessor.setCompletionListener(new FaceUnityProcessor.CompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        Log.e("showVideoEditor", "mFaceUnityProcessor.isVideoRecording()"
                                + faceUnityRecorder.isVideoRecording());
                        if (!showOrEdit) {
                            if (faceUnityRecorder.isVideoRecording()) {
                                faceUnityRecorder.setVideoRecording(true);
                            } else {
                                faceUnityProcessor.startPlayback();
                            }
                            isSaving = false;
                            recordingFinished = false;
                            progressTextView.setText("100%");
                            showGeneratingDialog();
                        }
                    }
                });

                // Dialog shown when encoding the edited video fails
                StyledDialogBuilder builder = new StyledDialogBuilder(
                        this);
                builder.setTheme(StyledDialogBuilder.ERROR_THEME);
                builder.setTitle("encoder Error");
                builder.setContent("Please edit the video again");
                builder.setPositiveText("determine");
                builder.build();
                errorDialog = builder;
            }
        }

        // The audio observer plays effect music through the recorder and follows this activity's
        // lifecycle.
        audioObserver = new AudioObserver(this, faceUnityRecorder);
        getLifecycle().addObserver(audioObserver);

        beautyControlStub = findViewById(R.id.showEditorBeautyControlViewStub);
        // Inflation is posted, so the panel exists only after onCreate returns. Its mode is set
        // only if the activity is RESUMED when the runnable runs; until then beautyControlView
        // stays null.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                beautyControlView = (BeautyControlView) beautyControlStub.inflate();
                beautyControlView.setVisibility(View.VISIBLE);
                beautyControlView.setOnFUControlListener(faceUnityRecorder);
                beautyControlView.setOnItemClickListener(itemClickListener);
                beautyControlView.setDialogListener(new BeautyControlView.DialogListener() {
                    @Override
                    public void onDismissed() {
                        setImmersiveMode();
                    }
                });

                // Set component display status
                if (ShowAndEditorActivity.this.getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                    if (mediaType == 1) {
                        if (beautyControlView.getEditView() != null) {
                            beautyControlView.getEditView().setVisibility(View.VISIBLE);
                        }
                    }
                    if (mediaType == 1) {
                        beautyControlView.setMode(cameraType, 1);
                    } else {
                        beautyControlView.setMode(cameraType, 2);
                    }
                }

                // Camera types 2 and 3 open with the beauty panel expanded to 180dp.
                if (cameraType == 2 || cameraType == 3) {
                    showWithAnimation(beautyControlView, (int) getResources().getDimension(R.dimen.dp_180));
                }

                if (beautyControlView.getEditView() != null) {
                    beautyControlView.getEditView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // For photos with no effect selected, no path and no panel effect, the
                            // editor opens on the original Uri. Otherwise the edits are rendered
                            // first, and pendingEffectEdit routes the bitmap to openEditor.
                            if (mediaType == 1) {
                                if (SelectedEffect.getInstance().getCurrentEffect() == null
                                        && SelectedEffect.getInstance().getPath() == null
                                        && (!beautyControlView.hasEffect())) {
                                    EditorConfig.Builder builder = new EditorConfig.Builder(ShowAndEditorActivity.this);
                                    builder.setImageUri(mediaUri);
                                    builder.setSavePath(CameraConstants.SAVE_DIR);
                                    builder.setContainEraser(true);
                                    EditorConfig.EditorLauncher config = builder.build();
                                    config.start();
                                } else {
                                    pendingEffectEdit = true;
                                    faceUnityRecorder.applyEdits();
                                }
                            }
                        }
                    });
                }
                if (beautyControlView != null) {
                    beautyControlView.setActivityCallback(ShowAndEditorActivity.this);
                }
            }
        });
        // Posted so that it runs after layout, when the hint anchors are measured. The sticker
        // hint is shown once, for photos unless camera type is 3 and for editable videos; a photo
        // whose sticker hint was already shown may get the edit hint instead.
        guidePagesView.post(new Runnable() {
            @Override
            public void run() {
                if (cameraType != 3 && mediaType == 1) {
                    if (hintPreferences != null) {
                        boolean hintShown = hintPreferences.getBoolean("StikersHint", false);
                        if (!hintShown) {
                            if (beautyControlView != null && beautyControlView.getStickerView() != null) {
                                beautyControlView.getStickerView().setVisibility(View.INVISIBLE);
                            }
                            if (guidePagesView != null) {
                                guidePagesView.setVisibility(View.VISIBLE);
                            }
                            showStickersHint();
                        } else {
                            if (guidePagesView != null) {
                                guidePagesView.setVisibility(View.GONE);
                            }
                            if (mediaType == 1) {
                                if (hintPreferences != null && !hintPreferences.getBoolean("EditHint", false)) {
                                    showEditHint();
                                }
                            }
                        }
                    }
                } else {
                    if (mediaType == 2 && !showOrEdit) {
                        boolean hintShown = hintPreferences.getBoolean("StikersHint", false);
                        if (!hintShown) {
                            if (beautyControlView != null && beautyControlView.getStickerView() != null) {
                                beautyControlView.getStickerView().setVisibility(View.GONE);
                            }
                            if (guidePagesView != null) {
                                guidePagesView.setVisibility(View.VISIBLE);
                            }
                            showStickersHint();
                        }
                    }
                }
            }
        });

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // On a new instance the field is still null, so the sticker fragment is added to the
        // bottom container.
        if (bottomFragment == null) {
            bottomFragment = new StickerFragment();
            fragmentTransaction.add(R.id.showEditorBottomFragment, bottomFragment);
        } else {
            fragmentTransaction.show(bottomFragment);
        }
        fragmentTransaction.commit();

        // Videos need the audio permission, so it is requested as soon as setup ends.
        if (mediaType == 2) {
            requestPermissions();
        }
    }

    @Override
    public void onEffectsUpdated() {
        if (SelectedEffect.getInstance().getCurrentEffect() != null) {
            if (8 == SelectedEffect.getInstance().getCurrentEffect().getTypeId()) {
                audioObserver.stopMusic();
            }
            SelectedEffect.getInstance().setCurrentEffect(null);
        }
        faceUnityRecorder.setEffectItem(com.faceunity.entity.Effect.NONE);
    }

}
