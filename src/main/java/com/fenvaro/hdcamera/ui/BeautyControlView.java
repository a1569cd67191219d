package com.fenvaro.hdcamera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvaro.hdcamera.faceunity.FaceUnityRecorder;

import sweet.selfie.beauty.camera.R;

/**
 * The editing screen's bottom panel: the edit entry (wired by the screen), the way to the
 * sticker panel, and the button that applies the chosen effect to a video. The beauty renderer
 * is a stand-in, so the panel offers no beauty settings of its own.
 */
public class BeautyControlView extends LinearLayout {
    public interface ItemClickListener {
        void onEditStart();

        void onPanelClose();
    }

    public interface DialogListener {
        void onDismissed();
    }

    public interface ActivityCallback {
        void onRecordingChanged(boolean recording);
    }

    private ItemClickListener itemClickListener;
    private DialogListener dialogListener;
    private ActivityCallback activityCallback;
    private FaceUnityRecorder recorder;
    private View editView;
    private View stickerView;

    public BeautyControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        editView = findViewById(R.id.beautyControlEdit);
        stickerView = findViewById(R.id.beautyControlSticker);
        stickerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onPanelClose();
                }
            }
        });
        findViewById(R.id.beautyControlApply).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onEditStart();
                }
            }
        });
    }

    public void setOnFUControlListener(FaceUnityRecorder recorder) {
        this.recorder = recorder;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setDialogListener(DialogListener listener) {
        dialogListener = listener;
    }

    public void setActivityCallback(ActivityCallback callback) {
        activityCallback = callback;
    }

    public View getEditView() {
        return editView;
    }

    public View getStickerView() {
        return stickerView;
    }

    /** mediaType 1 is a photo, 2 a video: only a video has an effect to apply by recording. */
    public void setMode(int cameraType, int mediaType) {
        findViewById(R.id.beautyControlApply).setVisibility(mediaType == 2 ? VISIBLE : GONE);
    }

    /** Whether a beauty setting was changed here; the panel has none to change. */
    public boolean hasEffect() {
        return false;
    }

    /**
     * Folds away the beauty settings that the screen opens over the panel; the panel has none, so
     * it stays with its buttons.
     */
    public void hide() {
    }
}
