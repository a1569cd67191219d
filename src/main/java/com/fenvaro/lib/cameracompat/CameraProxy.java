package com.fenvaro.lib.cameracompat;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.view.Surface;

/**
 * A camera as the camera screen drives it: open, pick a facing, preview into a texture, take
 * pictures, add the recorder's surface, release. Camera2AdvanceProxy runs the calls in order on a
 * camera thread over the camera2 device, CameraImpl; results and errors come back through the
 * callbacks on that thread.
 */
public abstract class CameraProxy {
    /** The camera could not take the picture: it is not open or its session is not ready. */
    public static final int ERROR_NOT_READY = 1;
    /** The camera device failed (camera2 reports it). */
    public static final int ERROR_DEVICE = 2;

    /** The settings of the preview's repeating request. */
    public static class Request {
        public CameraCapabilities.FlashMode flashMode = CameraCapabilities.FlashMode.OFF;
    }

    /** What the screen asks of the camera before it is prepared: the picture's ratio and size. */
    public static class Setting {
        /** Only sizes of this ratio are offered; null for any. */
        public AspectRatio ratio;
        /** 1 small, 2 medium, 3 large: the place of the picture among the sizes of the ratio. */
        public int size = 2;
        /** The largest preview size of the ratio, rather than the smallest. */
        public boolean hdPreview = true;
    }

    /** How the next shot is taken: the device's rotation in degrees, clockwise from upright. */
    public static class Option {
        public final int orientation;

        public Option(int orientation) {
            this.orientation = orientation;
        }
    }

    /** A further output of the preview's frames, such as the video recorder's surface. */
    public static class Target {
        public final Surface surface;

        public Target(Surface surface) {
            this.surface = surface;
        }
    }

    /** A picture: its encoded bytes (JPEG) and size. */
    public static class Image {
        public final byte[] data;
        public final int width;
        public final int height;

        public Image(byte[] data, int width, int height) {
            this.data = data;
            this.width = width;
            this.height = height;
        }
    }

    /** When a picture was taken and how it is turned (the degrees to rotate it upright). */
    public static class Meta {
        public final long time;
        public final int orientation;

        public Meta(long time, int orientation) {
            this.time = time;
            this.orientation = orientation;
        }
    }

    /** Callback's message: the device is open and previewing; obj is its CameraParams. */
    public static final int MSG_OPENED = 1;
    /** Callback's message: the device failed; arg1 is the error. */
    public static final int MSG_ERROR = 2;

    /** The camera's state, told as messages (MSG_OPENED, MSG_ERROR) on the camera thread. */
    public interface Callback extends Handler.Callback {
    }

    public interface PictureCallback {
        void onPictureTaken(Image image, Meta meta);
    }

    public interface ErrorCallback {
        void onError(int error);
    }

    /** Told when a shot is exposed, before its picture comes. */
    public interface Listener {
        void onShutter();
    }

    /** Wakes a thread waiting on lock once the camera thread has run the calls queued before it. */
    static class WaitLatch {
        final Object lock = new Object();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        };
    }

    public abstract boolean handleException(Thread t, Throwable e);

    /** Makes request the preview's request, and starts repeating it when status is true. */
    public abstract boolean deliver(Request request, boolean status);

    public abstract void setCallback(Callback cb);

    /** Builds the session again, with the targets set since. */
    public abstract void refresh();

    public abstract void stop();

    public abstract int getId();

    public abstract CameraParams getParameters();

    public abstract int getOrientation();

    public abstract Request getRequest();

    /** flag: the flash mode of the shot, a CameraCapabilities.FlashMode ordinal. */
    public abstract void takePicture(int flag, PictureCallback callback, ErrorCallback errorCallback);

    public abstract boolean open(Context context);

    /** The facing (camera2's LENS_FACING) to prepare: the one asked for if a camera has it. */
    public abstract int adjust(int facing);

    /** Picks the camera of the facing; its index, or -1 when none. */
    public abstract int prepare(int facing);

    public abstract void release();

    public abstract void setOption(Option option);

    public abstract void setListener(Listener listener);

    public abstract void setSetting(Setting setting);

    public abstract boolean setPreviewTexture(SurfaceTexture texture);

    public abstract boolean setTarget(Target target, int index);

    public abstract void startPreview();

    /**
     * Stores a picture in the app's files for the preview screen and hands its path to result;
     * start restarts the preview afterwards.
     */
    public abstract void pushFrame(Image image, Meta meta, boolean start, CooCamera.Result result);
}
