package com.fenvaro.lib.photos.editor.crop;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.JsonWriter;

import com.alibaba.fastjson.JSONObject;
import com.fenvaro.lib.photos.editor.layer.LayerGroup;
import com.fenvaro.lib.photos.editor.sticker2.EditorSticker;
import com.fenvaro.photos.imageprocs.ResultCallback;

import java.io.IOException;

import app.shop.listener.RetryListener;

/**
 * A sticker placed on a sticker layer: the sticker's drawable, once loaded, drawn in the element's
 * frame. When the drawable can't be loaded the retry listener is told, so that the sticker can be
 * fetched again.
 */
public class StickerElement extends TransformableLayer implements ResultCallback<Drawable> {
    /** Hears how a sticker being placed changes: its size, position, visibility and lock. */
    public interface StickerListener {
        void onSizeChanged(int radius);

        void onPositionChanged(float x, float y, boolean topBarShow);

        void onShowChanged(boolean visible);

        void onHide();

        void onLockChanged(boolean isLocked);
    }

    private static final float SIZE = 300f;

    private final EditorSticker sticker;
    private final RectF frame = new RectF(0, 0, SIZE, SIZE);
    private Drawable drawable;
    private RetryListener retryListener;

    public StickerElement(LayerGroup parent, EditorSticker sticker) {
        super(parent);
        this.sticker = sticker;
    }

    public static StickerElement fromJson(LayerGroup parent, JSONObject json) {
        StickerElement element = new StickerElement(parent, EditorSticker.fromJson(json.getJSONObject("EditorSticker")));
        element.deserialize(json, null);
        return element;
    }

    /** How much wider the layer is now than the view it was placed in, for drawing outside collages. */
    public float getCollageScaleX() {
        RectF origin = getOriginRect();
        return origin.width() == 0 ? 1f : baseRect.width() / origin.width();
    }

    public float getCollageScaleY() {
        RectF origin = getOriginRect();
        return origin.height() == 0 ? 1f : baseRect.height() / origin.height();
    }

    public EditorSticker getSticker() {
        return sticker;
    }

    public void setRetryListener(RetryListener retryListener) {
        this.retryListener = retryListener;
    }

    @Override
    public void onResult(Drawable result) {
        drawable = result;
        if (result == null) {
            if (retryListener != null) {
                retryListener.onRetry();
            }
            return;
        }
        int w = Math.max(1, result.getIntrinsicWidth());
        int h = Math.max(1, result.getIntrinsicHeight());
        float scale = SIZE / Math.max(w, h);
        frame.set(frame.centerX() - w * scale / 2f, frame.centerY() - h * scale / 2f,
                frame.centerX() + w * scale / 2f, frame.centerY() + h * scale / 2f);
        refresh();
    }

    @Override
    public RectF getBounds() {
        return frame;
    }

    @Override
    protected int getSizeHint() {
        return -1;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        if (drawable != null) {
            drawable.setBounds((int) frame.left, (int) frame.top, (int) frame.right, (int) frame.bottom);
            drawable.draw(canvas);
        }
    }

    @Override
    protected void serializeExtra(JsonWriter writer) {
    }

    @Override
    public void serialize(JsonWriter writer) throws IOException {
        writer.beginObject();
        super.serialize(writer);
        sticker.serialize(writer);
        writer.endObject();
    }
}
