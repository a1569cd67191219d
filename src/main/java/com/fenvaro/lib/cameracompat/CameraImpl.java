/*
 * Drives one camera2 device for the camera screen. open lists the cameras; adjust and prepare
 * choose one by facing and fix its CameraParams (flash modes, preview and picture sizes).
 * startPreview then opens the device and builds a capture session over the preview texture, a JPEG
 * stream and the recorder target. The order matters: startPreview reports ERROR_NOT_READY until
 * prepare has set params, and takePicture does the same until a session is configured. State goes
 * back as MSG_OPENED or MSG_ERROR messages through the Handler.Callback, pictures through per-shot
 * callbacks, and release closes the session, device, stream and preview surface.
 */
package com.fenvaro.lib.cameracompat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import com.fenvaro.lib.cameracompat.device.JpegStream;
import com.fenvaro.lib.cameracompat.util.CameraFileNames;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

/**
 * The camera2 device behind Camera2AdvanceProxy. open, adjust, prepare, setSetting, setTarget and
 * the getters run on the caller's thread; the rest runs on the proxy's camera thread, where camera2
 * calls back.
 */
@SuppressLint("MissingPermission")
class CameraImpl {
    private Context context;
    private CameraManager manager;
    private String[] cameraIds = new String[0];
    /**
     * -1 until prepare finds a camera with a stream configuration map; otherwise it indexes
     * cameraIds.
     */
    private int index = -1;
    private CameraParams params;
    private CameraProxy.Setting setting = new CameraProxy.Setting();
    private CameraProxy.Request request = new CameraProxy.Request();
    /**
     * Device rotation 0 until setOption is called, so a shot before then is turned by the sensor's
     * rotation alone.
     */
    private CameraProxy.Option option = new CameraProxy.Option(0);
    private Handler.Callback callback;
    private CameraProxy.Listener listener;
    /**
     * A single slot, index 0, for the recorder. A surface there switches the repeating request to
     * the record template.
     */
    private final Surface[] targets = new Surface[1];
    private Surface previewSurface;
    private SurfaceTexture previewTexture;
    private JpegStream stillStream;
    private CameraDevice device;
    /**
     * The callback of the openCamera call still awaited. A newer startPreview replaces it and
     * release clears it, so a late onOpened can tell that it is stale.
     */
    private CameraDevice.StateCallback pending;
    private CameraCaptureSession session;
    /**
     * Runs on the looper of the thread that called startPreview. The device, session and capture
     * callbacks all arrive on it.
     */
    private Handler handler;

    boolean open(Context context) {
        // Keeps the application context so the stored reference doesn't hold the caller's
        // activity.
        this.context = context.getApplicationContext();
        manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            cameraIds = manager.getCameraIdList();
        } catch (CameraAccessException e) {
            Log.e("CameraImpl", "no camera list", e);
        }
        return cameraIds.length > 0;
    }

    private CameraCharacteristics characteristics(int i) {
        try {
            // Returns null when the id is not valid or the camera service refuses; find skips such
            // cameras.
            return manager.getCameraCharacteristics(cameraIds[i]);
        } catch (CameraAccessException | IllegalArgumentException e) {
            return null;
        }
    }

    private int find(int facing) {
        for (int i = 0; i < cameraIds.length; i++) {
            CameraCharacteristics c = characteristics(i);
            // Comparing through Integer.equals treats a missing LENS_FACING (null) as no match
            // rather than unboxing it.
            if (c != null && Integer.valueOf(facing).equals(c.get(CameraCharacteristics.LENS_FACING))) {
                return i;
            }
        }
        return -1;
    }

    int adjust(int facing) {
        // The facing asked for is kept when some camera has it, or when there are no cameras at
        // all; otherwise the first camera's facing is used. For example, asking for front on a
        // device with only a back camera gives back.
        if (find(facing) >= 0 || cameraIds.length == 0) {
            return facing;
        }
        Integer first = characteristics(0).get(CameraCharacteristics.LENS_FACING);
        return first != null ? first : facing;
    }

    int prepare(int facing) {
        index = find(facing);
        CameraCharacteristics c = index >= 0 ? characteristics(index) : null;
        StreamConfigurationMap map = c != null ? c.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP) : null;
        // A camera without a stream configuration map can't be configured, so prepare returns -1
        // as if none were found. params keeps whatever it held before.
        if (map == null) {
            return index = -1;
        }
        Integer sensor = c.get(CameraCharacteristics.SENSOR_ORIENTATION);
        // Only OFF and TORCH are ever offered. This matches refreshRequest, which maps every mode
        // but TORCH to flash off.
        boolean flash = Boolean.TRUE.equals(c.get(CameraCharacteristics.FLASH_INFO_AVAILABLE));
        // The preview takes level 3 (the largest of the ratio) with hdPreview and level 1 (the
        // smallest) without it; the picture takes setting.size. front follows the facing asked
        // for, which find matched exactly.
        params = new CameraParams(facing == CameraCharacteristics.LENS_FACING_FRONT,
                sensor != null ? sensor : 0,
                new CameraCapabilities(flash ? EnumSet.of(CameraCapabilities.FlashMode.OFF, CameraCapabilities.FlashMode.TORCH)
                        : EnumSet.of(CameraCapabilities.FlashMode.OFF)),
                pick(map.getOutputSizes(SurfaceTexture.class), setting.hdPreview ? 3 : 1),
                pick(map.getOutputSizes(ImageFormat.JPEG), setting.size));
        return index;
    }

    /**
     * The sizes of the setting's ratio (all sizes when the camera has none of it), largest first;
     * level 3 takes the largest, 1 the smallest and 2 the one between.
     */
    private Size pick(Size[] sizes, int level) {
        List<Size> fit = new ArrayList<>();
        for (Size s : sizes) {
            // Each size is reduced to long side over short side before the ratio test, so
            // 1080x1920 and 1920x1080 count as the same ratio.
            if (AspectRatio.of(Math.max(s.getWidth(), s.getHeight()), Math.min(s.getWidth(), s.getHeight())) == setting.ratio) {
                fit.add(s);
            }
        }
        if (fit.isEmpty()) {
            // If no size has the setting's ratio, the choice falls back to every size the camera
            // lists.
            fit.addAll(Arrays.asList(sizes));
        }
        // Sorted by pixel count, largest first. The products are taken as long so large sizes
        // can't overflow int.
        Collections.sort(fit, (a, b) -> Long.compare((long) b.getWidth() * b.getHeight(), (long) a.getWidth() * a.getHeight()));
        // The level is clamped to 1..3 and mapped onto the list. With 5 sizes, level 3 gives index
        // 0 (the largest), 2 gives 4*1/2=2, and 1 gives 4*2/2=4 (the smallest). With 4 sizes,
        // level 2 gives 3/2=1.
        return fit.get((fit.size() - 1) * (3 - Math.max(1, Math.min(3, level))) / 2);
    }

    int getId() {
        return index;
    }

    CameraParams getParameters() {
        return params;
    }

    int getOrientation() {
        // Returns 0 until prepare has built params.
        return params != null ? params.sensorOrientation : 0;
    }

    CameraProxy.Request getRequest() {
        return request;
    }

    void setCallback(Handler.Callback callback) {
        this.callback = callback;
    }

    void setListener(CameraProxy.Listener listener) {
        this.listener = listener;
    }

    void setOption(CameraProxy.Option option) {
        this.option = option;
    }

    void setSetting(CameraProxy.Setting setting) {
        this.setting = setting;
    }

    /**
     * The old Surface is released before a new one wraps the texture. The result only tells
     * whether prepare has run; the session picks the new surface up at the next createSession
     * (startPreview or refresh).
     */
    boolean setPreviewTexture(SurfaceTexture texture) {
        if (previewSurface != null) {
            previewSurface.release();
        }
        previewTexture = texture;
        previewSurface = texture != null ? new Surface(texture) : null;
        return params != null;
    }

    boolean setTarget(CameraProxy.Target target, int index) {
        // Only index 0 exists, so other indexes are refused with false. A null target clears the
        // slot, and like the texture, a change takes effect when the next session is built.
        if (index < 0 || index >= targets.length) {
            return false;
        }
        targets[index] = target != null ? target.surface : null;
        return true;
    }

    private void error(int error) {
        if (callback != null) {
            // Sent synchronously on the calling thread as a MSG_ERROR message, with the error code
            // in arg1.
            callback.handleMessage(Message.obtain(null, CameraProxy.MSG_ERROR, error, 0));
        }
    }

    void startPreview() {
        if (params == null) {
            error(CameraProxy.ERROR_NOT_READY);
            return;
        }
        // The device is already open, for example after stop, so only the session is rebuilt with
        // the current surfaces.
        if (device != null) {
            createSession();
            return;
        }
        // The calling thread must have a looper, since every later camera2 callback for this
        // device is delivered through it.
        handler = new Handler(Looper.myLooper());
        try {
            // pending is set to this callback in the same expression, so onOpened can check that
            // it is still the open being waited for.
            manager.openCamera(cameraIds[index], pending = new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {
                    // A newer open or release has replaced pending, so this device is closed at
                    // once instead of overriding the current one.
                    if (pending != this) {
                        camera.close();
                        return;
                    }
                    pending = null;
                    device = camera;
                    createSession();
                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                    // A disconnect clears device without an error message; the next startPreview
                    // opens the device again.
                    camera.close();
                    device = null;
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    camera.close();
                    device = null;
                    error(CameraProxy.ERROR_DEVICE);
                }
            }, handler);
        } catch (CameraAccessException | SecurityException e) {
            Log.e("CameraImpl", "can't open camera " + cameraIds[index], e);
            error(CameraProxy.ERROR_DEVICE);
        }
    }

    /** One session for the preview, the still pictures and the targets. */
    private void createSession() {
        // The earlier session is closed first, since the set of outputs is rebuilt from scratch
        // each time.
        closeSession();
        List<Surface> outputs = new ArrayList<>();
        if (previewSurface != null) {
            // The texture's buffers are sized to the chosen preview size before camera2 gets the
            // surface, so the preview stream uses that size.
            previewTexture.setDefaultBufferSize(params.previewSize.getWidth(), params.previewSize.getHeight());
            outputs.add(previewSurface);
        }
        if (stillStream == null) {
            // Made once, at the picture size params had then, and kept until release, so later
            // sessions reuse the same stream.
            stillStream = new JpegStream(params.pictureSize.getWidth(), params.pictureSize.getHeight());
        }
        outputs.add(stillStream.getSurface());
        for (Surface target : targets) {
            if (target != null) {
                outputs.add(target);
            }
        }
        try {
            device.createCaptureSession(outputs, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession configured) {
                    // The device was closed or lost while the session configured, so the new
                    // session is dropped.
                    if (device == null) {
                        configured.close();
                        return;
                    }
                    session = configured;
                    refreshRequest();
                    // the camera is open once it can take a picture
                    if (callback != null) {
                        // Sent after every configured session, so each refresh, and each
                        // startPreview after stop, reports MSG_OPENED again.
                        callback.handleMessage(Message.obtain(null, CameraProxy.MSG_OPENED, params));
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession failed) {
                    error(CameraProxy.ERROR_DEVICE);
                }
            }, handler);
        } catch (CameraAccessException | IllegalStateException e) {
            error(CameraProxy.ERROR_DEVICE);
        }
    }

    private void closeSession() {
        if (session != null) {
            session.close();
            session = null;
        }
    }

    /** Repeats the preview request: into the preview and the targets, with the request's flash. */
    private void refreshRequest() {
        if (session == null) {
            return;
        }
        try {
            // The recorder slot decides the template: TEMPLATE_RECORD while a recorder surface is
            // set, TEMPLATE_PREVIEW otherwise.
            boolean recording = targets[0] != null;
            CaptureRequest.Builder builder = device.createCaptureRequest(recording ? CameraDevice.TEMPLATE_RECORD : CameraDevice.TEMPLATE_PREVIEW);
            if (previewSurface != null) {
                builder.addTarget(previewSurface);
            }
            for (Surface target : targets) {
                if (target != null) {
                    builder.addTarget(target);
                }
            }
            // TORCH keeps the flash lit during the preview; every other mode turns it off.
            builder.set(CaptureRequest.FLASH_MODE, request.flashMode == CameraCapabilities.FlashMode.TORCH
                    ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
            // This replaces any earlier repeating request. No capture listener is passed, so
            // per-frame results are not observed.
            session.setRepeatingRequest(builder.build(), null, handler);
        } catch (CameraAccessException | IllegalStateException e) {
            error(CameraProxy.ERROR_DEVICE);
        }
    }

    void refresh() {
        // Does nothing until a device is open; before that, startPreview builds the first session
        // itself.
        if (device != null) {
            createSession();
        }
    }

    void deliver(CameraProxy.Request request, boolean status) {
        this.request = request;
        // With status false the request is only stored. It takes effect when refreshRequest next
        // runs: at the next configured session or at a pushFrame with start.
        if (status) {
            refreshRequest();
        }
    }

    /** One still capture into the JPEG stream, turned as the option's device rotation asks. */
    void takePicture(int flag, final CameraProxy.PictureCallback pictureCallback, CameraProxy.ErrorCallback errorCallback) {
        if (session == null) {
            // The error is reported only through errorCallback; the Handler.Callback is not told.
            if (errorCallback != null) {
                errorCallback.onError(CameraProxy.ERROR_NOT_READY);
            }
            return;
        }
        // The rotation is taken now, from the last option set. For example, a back sensor at 90
        // with the device at 270 gives (90+270)%360=0. A front sensor at 270 with the device at 90
        // gives (270+90)%360=0, because the front camera uses 360-90.
        final CameraProxy.Meta meta = new CameraProxy.Meta(System.currentTimeMillis(), params.rotation(option.orientation));
        try {
            CaptureRequest.Builder builder = device.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            builder.addTarget(stillStream.getSurface());
            // flag is compared with TORCH's ordinal; OFF, AUTO, ON or any other value shoots with
            // the flash off.
            builder.set(CaptureRequest.FLASH_MODE, flag == CameraCapabilities.FlashMode.TORCH.ordinal()
                    ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
            builder.set(CaptureRequest.JPEG_ORIENTATION, meta.orientation);
            CaptureRequest still = builder.build();
            // The capture is queued and onShutter is told right after, before any image exists.
            // The JPEG arrives later through stillStream's listener.
            session.capture(still, null, handler);
            if (listener != null) {
                listener.onShutter();
            }
            stillStream.capture(still, handler, new JpegStream.Listener() {
                @Override
                public void onJpeg(byte[] jpeg) {
                    // The Image carries the picture size from params, not a size read from the
                    // JPEG bytes.
                    pictureCallback.onPictureTaken(new CameraProxy.Image(jpeg,
                            params.pictureSize.getWidth(), params.pictureSize.getHeight()), meta);
                }
            });
        } catch (CameraAccessException | IllegalStateException e) {
            if (errorCallback != null) {
                errorCallback.onError(CameraProxy.ERROR_DEVICE);
            }
        }
    }

    /** Writes the picture under the app's files (cache/pics); the path is null when that fails. */
    void pushFrame(CameraProxy.Image image, CameraProxy.Meta meta, boolean start, CooCamera.Result result) {
        // The folder is under the app's private files and is made again on each call if missing.
        File dir = new File(context.getFilesDir(), "cache/pics");
        dir.mkdirs();
        // The file name comes from the shot's time in meta.
        String path = CameraStorage.generateFilepath(dir.getPath(), CameraFileNames.imageName(meta.time), "jpeg");
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(image.data);
        } catch (IOException e) {
            Log.e("CameraImpl", "can't write " + path, e);
            path = null;
        }
        // start sends the preview's repeating request again, with the current request's flash
        // mode.
        if (start) {
            refreshRequest();
        }
        // result is called in every case, with a null path when the write failed.
        result.onResult(path, meta);
    }

    void stop() {
        // Only the session closes and the device stays open, so a later startPreview rebuilds just
        // the session.
        closeSession();
    }

    void release() {
        // pending is cleared first so that an open still in flight closes its device when onOpened
        // arrives.
        pending = null;
        closeSession();
        if (device != null) {
            device.close();
            device = null;
        }
        if (stillStream != null) {
            stillStream.close();
            stillStream = null;
        }
        if (previewSurface != null) {
            previewSurface.release();
            previewSurface = null;
        }
    }

    /** An exception on the camera thread is the camera's: it is reported as a device error. */
    boolean handleException(Thread t, Throwable e) {
        // handler is null before the first startPreview, so no exception is claimed until then.
        if (handler != null && t == handler.getLooper().getThread()) {
            Log.e("CameraImpl", "camera thread failed", e);
            error(CameraProxy.ERROR_DEVICE);
            // Returning true tells the caller the exception was handled here as a camera failure.
            return true;
        }
        return false;
    }
}
