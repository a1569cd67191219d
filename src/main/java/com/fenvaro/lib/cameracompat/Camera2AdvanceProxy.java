/*
 * Wraps a CameraImpl. Queries and configuration go to it directly on the caller's thread, while
 * preview, capture, frames, results, refresh, stop and release are queued to a Handler on a
 * dedicated HandlerThread, where they run one at a time in queue order. open must succeed first,
 * since it creates the impl, starts the thread and builds the handler. Capture callbacks and the
 * setCallback callback are stored on the handler by the caller's thread and read later on the
 * camera thread. setPreviewTexture is the one queued call that blocks until it has run.
 */
package com.fenvaro.lib.cameracompat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

@SuppressLint("NewApi")
final class Camera2AdvanceProxy extends CameraProxy {

    /**
     * Assigned in open before the impl's own open runs, so it stays set after a failed open, while
     * the thread and handler do not.
     */
    private CameraImpl cameraImpl;

    /**
     * With an impl present, the impl decides. Otherwise a throwable other than ThreadDeath is
     * logged and reported handled with true if its thread's name contains "RequestThread-" or
     * equals "LegacyCameraCallback"; everything else returns false.
     */
    @Override
    public boolean handleException(Thread t, Throwable e) {
        if (cameraImpl != null) {
            return cameraImpl.handleException(t, e);
        } else {
            if (!( e instanceof ThreadDeath)) {
                String threadName = t.getName();
                if (threadName.contains("RequestThread-")) {
                    Log.e("Camera2ProxyAdvance", "We cannot handle the exception triggered by RequestThread:"+e.getMessage());
                    return true;
                } else {
                    if ("LegacyCameraCallback".contentEquals(threadName)) {
                        Log.e("Camera2ProxyAdvance", "We cannot handle the exception triggered by Thread(LegacyCameraCallback):"+e.getMessage());
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Returns true as soon as the request is queued; the impl's deliver runs later on the camera
     * thread and its result is not passed back. Like setCallback, refresh, setPreviewTexture and
     * pushFrame, this needs a successful open, since messageHandler is used without a null check.
     */
    @Override
    public boolean deliver(Request request, boolean status) {
        messageHandler.sendResult(request, status);
        return true;
    }

    @Override
    public void setCallback(Callback cb) {
        messageHandler.sendCallback(cb);
    }

    @Override
    public void refresh() {
        messageHandler.sendRefresh();
    }

    @Override
    public void stop() {
        if(messageHandler != null) {
            messageHandler.sendStop();
        }
    }

    //camera2 controls camera interfaces below.
    @Override
    public int getId() {
        // These getters and the configuration calls below run on the caller's thread, so they can
        // reach the impl while earlier queued messages have not run yet.
        return cameraImpl.getId();
    }

    @Override
    public CameraParams getParameters() {
        return cameraImpl.getParameters();
    }

    @Override
    public int getOrientation() {
        return cameraImpl.getOrientation();
    }

    @Override
    public Request getRequest() {
        return cameraImpl.getRequest();
    }

    @Override
    public void takePicture(int flag, PictureCallback callback, ErrorCallback errorCallback) {
        // The callbacks are stored on the handler rather than in the message, so a second call
        // queued before the first runs replaces them for both captures.
        if(messageHandler != null) {
            messageHandler.sendTakePicture(flag, callback, errorCallback);
        }
    }

    @Override
    public boolean open(Context context) {
        if((cameraImpl = new CameraImpl()).open(context)) {
            // The impl's open runs on the caller's thread; the camera thread starts only once it
            // succeeds, and each successful open starts a new one.
            cameraThread = new HandlerThread("Thread-Camera2Advance");
            cameraThread.start();
            // The handler keeps only a weak reference, so this proxy's cameraImpl field is what
            // keeps the impl reachable until release.
            messageHandler = new CameraMessageHandler(cameraThread.getLooper(), cameraImpl);
            return true;
        }
        return false;
    }

    @Override
    public int adjust(int facing) {
        return cameraImpl.adjust(facing);
    }

    @Override
    public int prepare(int facing) {
        return cameraImpl.prepare(facing);
    }

    @Override
    public void release() {
        if(messageHandler != null) {
            // The release message queues behind any pending work, so earlier messages still reach
            // the impl before it is released and the looper quits.
            messageHandler.sendRelease();
            messageHandler = null;
        }
        if(cameraThread != null) {
            // The thread is not quit here; its looper quits itself when the release message is
            // handled.
            cameraThread = null;
        }
        cameraImpl = null;
    }

    @Override
    public void setOption(Option option) {
        cameraImpl.setOption(option);
    }

    @Override
    public void setListener(Listener listener) {
        cameraImpl.setListener(listener);
    }

    @Override
    public void setSetting(Setting setting) {
        cameraImpl.setSetting(setting);
    }

    private HandlerThread cameraThread;
    private CameraMessageHandler messageHandler;

    @Override
    public boolean setPreviewTexture(SurfaceTexture texture) {
        // Blocks until the camera thread has applied the texture, then returns the impl's result.
        // Called on the camera thread itself, it would wait until interrupted, as the queued
        // message could not run.
        return messageHandler.sendSurfaceTexture(texture);
    }

    @Override
    public boolean setTarget(Target target, int index) {
        return cameraImpl.setTarget(target, index);
    }

    @Override
    public void startPreview() {
        if(messageHandler != null) {
            messageHandler.sendStartPreview();
        }
    }

    @Override
    public void pushFrame(Image image, Meta meta, boolean start, CooCamera.Result result) {
        messageHandler.sendFrame(image, meta, start, result);
    }

    /**
     * Holds one pushFrame call's arguments as a single message object; flag carries the start
     * argument.
     */
    private static class PendingFrame {
        Image image;
        Meta meta;
        boolean flag;
        CooCamera.Result result;

        PendingFrame(Image image, Meta meta, boolean flag, CooCamera.Result result) {
            this.image = image;
            this.meta = meta;
            this.flag = flag;
            this.result = result;
        }
    }

    /**
     * Turns each send call into a message code on the camera thread's looper, and handleMessage
     * maps the code back to an impl call, so impl calls run in the order they were queued.
     */
    private static class CameraMessageHandler extends Handler {

        private final WeakReference<CameraImpl> implRef;
        /**
         * Written on the camera thread by message 3 and read on the caller's thread by
         * sendSurfaceTexture; it keeps the last result between calls.
         */
        private boolean textureSet = false;
        private Target target;
        /**
         * These callbacks are written by the send methods on the caller's thread and read when the
         * matching message runs; each send overwrites the previous value.
         */
        private PictureCallback pictureCallback;
        private ErrorCallback errorCallback;
        private Callback callback;

        public CameraMessageHandler(Looper looper, CameraImpl cameraImpl) {
            super(looper);
            implRef = new WeakReference<>(cameraImpl);
        }

        void sendResult(Request request, boolean start) {
            Message message = obtainMessage(16);
            message.obj = request;
            message.arg1 = start ? 1 : 0;
            message.sendToTarget();
        }

        void sendCallback(Callback cb) {
            this.callback = cb;
            Message message = obtainMessage(8);
            message.sendToTarget();
        }

        void sendRefresh() {
            Message message = obtainMessage(9);
            message.sendToTarget();
        }

        void sendStop() {
            Message message = obtainMessage(6);
            message.sendToTarget();
        }

        void sendTakePicture(int flag, PictureCallback callback, ErrorCallback errorCallback) {
            this.pictureCallback = callback;
            this.errorCallback = errorCallback;

            Message message = obtainMessage(2);
            message.arg1 = flag;
            message.sendToTarget();
        }

        void sendRelease() {
            Message message = obtainMessage(7);
            message.sendToTarget();
        }

        boolean sendSurfaceTexture(SurfaceTexture texture) {
            CameraProxy.WaitLatch waitLatch = new CameraProxy.WaitLatch();
            // Posting the latch runnable after message 3 places it behind the texture change in
            // the queue, and wait releases the lock while this thread waits for it.
            synchronized (waitLatch.lock) {
                Message message = obtainMessage(3);
                message.obj = texture;
                message.sendToTarget();
                post(waitLatch.runnable);
                try {
                    //Block and wait for setPreviewTexture complete on the camera thread.
                    waitLatch.lock.wait();
                } catch (InterruptedException e) {
                    // On interrupt the wait ends early and textureSet is returned as it stands,
                    // which may be a previous call's result.
                    e.printStackTrace();
                }
            }
            return textureSet;
        }

        void sendStartPreview() {
            Message message = obtainMessage(5);
            message.sendToTarget();
        }

        @Override
        public void handleMessage(Message message) {
            CameraImpl cameraImpl = implRef.get();
            if(cameraImpl == null) {
                return;
            }
            switch (message.what) {
                case 2:
                    cameraImpl.takePicture(message.arg1, pictureCallback, errorCallback);
                    break;
                case 3:
                    textureSet = cameraImpl.setPreviewTexture((SurfaceTexture) message.obj);
                    break;
                case 4:
                    cameraImpl.setTarget(target, message.arg1);
                    break;
                case 5:
                    cameraImpl.startPreview();
                    break;
                case 17:
                    if(message.obj instanceof PendingFrame) {
                        PendingFrame frame = (PendingFrame) message.obj;
                        cameraImpl.pushFrame(frame.image, frame.meta, frame.flag, frame.result);
                    }
                    break;
                case 8:
                    cameraImpl.setCallback(callback);
                    break;
                case 1:
                    if(message.obj instanceof Context) {
                        cameraImpl.open((Context) message.obj);
                    }
                    break;
                case 6:
                    cameraImpl.stop();
                    break;
                case 16:
                    boolean status = message.arg1 == 1;
                    cameraImpl.deliver((Request) message.obj, status);
                    break;
                case 9:
                    // A NullPointerException from refresh is logged and swallowed so it doesn't
                    // end the camera thread's looper.
                    try {
                        cameraImpl.refresh();
                    } catch (NullPointerException e) {
                        Log.e("Camera2ProxyAdvance", "I don't know how this is occurred because if(camera != null) is called.");
                    }
                    break;
                case 7:
                    cameraImpl.release();
                    // quitSafely lets messages already due run and drops delayed ones; sends made
                    // after this fail.
                    Looper looper = getLooper();
                    if(looper != null) {
                        looper.quitSafely();
                    }
                    break;
            }
        }

        void sendFrame(Image image, Meta meta, boolean start, CooCamera.Result result) {
            Message message = obtainMessage(17);
            message.obj = new PendingFrame(image, meta, start, result);
            message.sendToTarget();
        }
    }
}
