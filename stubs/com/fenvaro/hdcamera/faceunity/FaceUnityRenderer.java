// Stand-in for the FaceUnity SDK glue's photo renderer (a native effects renderer that can't be
// had). It loads the photo for the recorder and draws a blank frame.
package com.fenvaro.hdcamera.faceunity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class FaceUnityRenderer implements GLSurfaceView.Renderer {
    public interface ErrorListener {
        void onError();
    }

    private final Bitmap photo;
    private ErrorListener errorListener;

    public FaceUnityRenderer(String path, GLSurfaceView view, FaceUnityRecorder recorder) {
        photo = path != null ? BitmapFactory.decodeFile(path) : null;
        recorder.setFrame(photo);
    }

    /** A photo that can't be read is reported at once. */
    public void setErrorListener(ErrorListener listener) {
        errorListener = listener;
        if (photo == null && listener != null) {
            listener.onError();
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }
}
