// Stand-in for the camera device's still-picture output: the sensor that exposes a frame for a
// still capture request and the device's JPEG encoder that fills the request's target (an
// ImageReader of ImageFormat.JPEG). Robolectric's camera2 shadows accept the request and yield no
// frame, and their ImageReader gives no pixels back, so this yields one generated frame for each
// request: colour bars over a dark-to-light ramp at the stream's size, lit brighter when the
// request turns the flash on, encoded as a JPEG. What is done with the picture afterwards is the
// app's own code.
package com.fenvaro.lib.cameracompat.device;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.hardware.camera2.CaptureRequest;
import android.media.ImageReader;
import android.os.Handler;
import android.view.Surface;

import java.io.ByteArrayOutputStream;

public class JpegStream {
    public interface Listener {
        void onJpeg(byte[] jpeg);
    }

    private static final int[] BARS = {Color.WHITE, Color.YELLOW, Color.CYAN, Color.GREEN,
            Color.MAGENTA, Color.RED, Color.BLUE};
    private final ImageReader reader;

    public JpegStream(int width, int height) {
        reader = ImageReader.newInstance(width, height, ImageFormat.JPEG, 2);
    }

    /** The capture target the session is configured with. */
    public Surface getSurface() {
        return reader.getSurface();
    }

    /** The device's answer to a still request aimed at this stream, posted to handler. */
    public void capture(CaptureRequest request, Handler handler, final Listener listener) {
        Integer flash = request.get(CaptureRequest.FLASH_MODE);
        float light = flash != null && flash != CaptureRequest.FLASH_MODE_OFF ? 1f : 0.5f;
        int w = reader.getWidth();
        int h = reader.getHeight();
        Bitmap frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        Paint paint = new Paint();
        for (int i = 0; i < BARS.length; i++) {
            for (int y = 0; y < h; y += 8) {
                float level = light * (0.5f + 0.5f * y / h);
                int c = BARS[i];
                paint.setColor(Color.rgb((int) (Color.red(c) * level), (int) (Color.green(c) * level), (int) (Color.blue(c) * level)));
                canvas.drawRect(w * i / BARS.length, y, w * (i + 1) / BARS.length, y + 8, paint);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 95, out);
        frame.recycle();
        final byte[] jpeg = out.toByteArray();
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onJpeg(jpeg);
            }
        });
    }

    public void close() {
        reader.close();
    }
}
