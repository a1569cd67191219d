package com.fenvaro.lib.cameracompat;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.location.Location;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.IOException;

/**
 * The camera screen's side of the camera layer: it opens the camera into the screen's preview
 * texture, takes pictures (stored for the preview screen) and records videos into the camera
 * folder. The screen tells it how the device is turned.
 */
public final class CooCamera {
    /** The screen the camera shows on. */
    public interface UiCallback {
        /** The device's rotation in degrees: 0, 90, 180 or 270. */
        int getOrientation();
    }

    /** A stored picture: its file's path (null when it couldn't be written) and how it was taken. */
    public interface Result {
        void onResult(String path, CameraProxy.Meta meta);
    }

    private final Context context;
    private final UiCallback uiCallback;
    private CameraProxy camera;
    private VideoRecorder recorder;
    private ParcelFileDescriptor videoFile;
    private Uri videoUri;

    public CooCamera(Context context, UiCallback uiCallback) {
        this.context = context.getApplicationContext();
        this.uiCallback = uiCallback;
    }

    /**
     * Opens the camera of the facing (camera2's LENS_FACING, or another when none has it) and
     * starts its preview into texture; false when the device has no camera to open.
     */
    public boolean open(int facing, CameraProxy.Setting setting, SurfaceTexture texture, CameraProxy.Callback callback) {
        camera = new Camera2AdvanceProxy();
        if (!camera.open(context)) {
            camera = null;
            return false;
        }
        camera.setSetting(setting);
        if (camera.prepare(camera.adjust(facing)) < 0) {
            release();
            return false;
        }
        camera.setCallback(callback);
        camera.setPreviewTexture(texture);
        camera.startPreview();
        return true;
    }

    public CameraParams getParameters() {
        return camera != null ? camera.getParameters() : null;
    }

    /** flashMode is a CameraCapabilities.FlashMode ordinal; the picture's file goes to result. */
    public void takePicture(int flashMode, final Result result, CameraProxy.ErrorCallback errorCallback) {
        final CameraProxy proxy = camera;
        if (proxy == null) {
            errorCallback.onError(CameraProxy.ERROR_NOT_READY);
            return;
        }
        proxy.setOption(new CameraProxy.Option(uiCallback.getOrientation()));
        proxy.takePicture(flashMode, new CameraProxy.PictureCallback() {
            @Override
            public void onPictureTaken(CameraProxy.Image image, CameraProxy.Meta meta) {
                if (camera == proxy) {
                    proxy.pushFrame(image, meta, true, result);
                }
            }
        }, errorCallback);
    }

    /**
     * Records the preview's frames and the microphone into a new pending video in the camera
     * folder; false when the recorder can't start (the pending video is then removed).
     */
    public boolean startRecording(Location location, VideoRecorderBase.RecordingCallback callback) {
        CameraParams params = getParameters();
        if (params == null || recorder != null) {
            return false;
        }
        VideoProfile profile = new VideoProfile(params.previewSize.getWidth(), params.previewSize.getHeight());
        ContentResolver resolver = context.getContentResolver();
        videoUri = CameraStorage.insertVideo(resolver, CameraStorage.CAMERA_DIR, profile, location);
        recorder = new VideoRecorder(null, null);
        try {
            videoFile = videoUri != null ? resolver.openFileDescriptor(videoUri, "w") : null;
        } catch (IOException e) {
            Log.e("CooCamera", "can't open " + videoUri, e);
        }
        if (videoFile == null || !recorder.prepare(videoFile.getFileDescriptor(), profile,
                params.rotation(uiCallback.getOrientation()))) {
            Uri uri = stopRecording(VideoRecorderBase.StopReason.VIDEO_STOP_BY_INIT_EXCEPTION);
            if (uri != null) {
                resolver.delete(uri, null, null);
            }
            return false;
        }
        camera.setTarget(new CameraProxy.Target(recorder.recorder.getSurface()), 0);
        camera.refresh();
        recorder.start(callback);
        return true;
    }

    public boolean isRecording() {
        return recorder != null && recorder.isRecording();
    }

    /** Stops recording; the video's uri, for the save tasks to finish, or null when none was made. */
    public Uri stopRecording(VideoRecorderBase.StopReason reason) {
        if (recorder == null) {
            return null;
        }
        if (camera != null) {
            camera.setTarget(null, 0);
            camera.refresh();
        }
        recorder.stopRecording(true, reason);
        recorder.release();
        recorder = null;
        if (videoFile != null) {
            try {
                videoFile.close();
            } catch (IOException ignored) {
            }
            videoFile = null;
        }
        Uri uri = videoUri;
        videoUri = null;
        return uri;
    }

    public void release() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }
}
