/*
 * A view that hosts an ImageProcessor. It sizes itself to an editor area derived from the layout
 * type and aspect ratio, passes the resulting rects to the processor on layout, hands drawing and
 * touch handling to it, and records the canvas's maximum bitmap size. Crop and processing
 * callbacks update the source and output rects and request a layout, which feeds the processor
 * again. While scaling is set, onMeasure keeps the default size from View.onMeasure, and layout,
 * crop and processing updates are skipped.
 */
package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.fenvaro.lib.photos.editor.EditorDimens;
import com.fenvaro.lib.photos.editor.RectCallback;
import com.fenvaro.lib.photos.editor.layout.EditorCallback;
import com.fenvaro.lib.photos.editor.layout.ProcListener;
import com.fenvaro.photos.imageprocs.FinalEditor;
import com.fenvaro.photos.imageprocs.ImageProcessor;
import com.fenvaro.photos.imageprocs.ImageSaver;
import androidx.core.util.Pair;

import com.fenvaro.photos.imageprocs.LensRatio;
import com.fenvaro.photos.imageprocs.crop.CropController;

public final class EditorView extends View implements FinalEditor, ProcListener {
    /**
     * Filled from the canvas on each draw; zero until the first draw.
     */
    private int maxBitmapWidth;
    private int maxBitmapHeight;

    private ImageProcessor editor;
    private int editorWidth;
    private int editorHeight;
    /**
     * Set on the first layout; setEditor and setLayerOverEditor push bounds at once only after it.
     */
    private boolean laidOut;
    /**
     * Both start as the unit rect; cropMode decides which one gives the default branch its aspect
     * ratio.
     */
    private RectF sourceRect;
    private RectF outputRect;
    private boolean cropMode;
    private LensRatio ratio;
    private RectF editorRect;
    private RectCallback layerOverlay;

    /**
     * Replaced in the constructor by a dimension resource and subtracted on each side of the
     * measured space.
     */
    private int padding = 5;
    private boolean singleMode;
    private EditorCallback.LayoutType editorType;
    /**
     * Width over height for Poster and Splicing, where zero means unset; Free overwrites it with
     * 2/3.
     */
    private float aspectRatio = 0f;

    private boolean canScale;
    private boolean scaling;
    /**
     * Fallback height when the height spec leaves no room after padding.
     */
    private int screenHeight;
    private boolean exchangeMode;
    private boolean wBalanceMode = false;
    /**
     * Obtained here, and obtained again on attach after a detach recycled it.
     */
    private VelocityTracker velocityTracker;

    public EditorView(Context context) {
        this(context, null);
    }


    public EditorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        sourceRect = new RectF(CropController.UNIT_RECT);
        outputRect = new RectF(CropController.UNIT_RECT);
        editorRect = new RectF(CropController.UNIT_RECT);
        singleMode = false;
        canScale = true;
        scaling = false;
        exchangeMode = false;
        screenHeight = 0;

        // On API levels M through N the view draws into a hardware layer.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setLayerType(LAYER_TYPE_HARDWARE, null);
        }

        padding = getResources().getDimensionPixelSize(EditorDimens.editorPadding);

        ViewConfiguration configuration = ViewConfiguration.get(context);
        int mTouchSlop = configuration.getScaledTouchSlop();
        velocityTracker = VelocityTracker.obtain();
        getResources().getDimensionPixelSize(EditorDimens.editorDimension);
    }

    /**
     * The available space is the spec size minus padding on both sides. A height of zero or less
     * after padding falls back to screenHeight or, if that is unset, to the width, which gives a
     * square area.
     */
    private void measureEditor(int widthMeasureSpec, int heightMeasureSpec) {
        int suggestionSize = MeasureSpec.getSize(widthMeasureSpec);
        int newWidth = suggestionSize - (padding * 2);
        suggestionSize = MeasureSpec.getSize(heightMeasureSpec);
        int newHeight = suggestionSize - (padding * 2);
        if (newHeight <= 0) {
            if (screenHeight <= 0) {
                newHeight = newWidth;
            } else {
                newHeight = screenHeight;
            }
        }
        float w;
        float h;
        if (cropMode) {
            w = outputRect.width();
            h = outputRect.height();
        } else {
            w = sourceRect.width();
            h = sourceRect.height();
        }
        // This local ratio is used only by the default layout branch. Free, Poster and Splicing
        // use the aspectRatio field.
        final float aspectRatio = w / h;
        this.computeEditorSize(newWidth, newHeight, aspectRatio);
    }

    /**
     * Fits a box of the chosen ratio into newWidth x newHeight. One dimension fills the space and
     * the other is derived; where the derived one overflows, the roles swap.
     */
    private void computeEditorSize(int newWidth, int newHeight, float aspectRatio) {
        // Free ignores any ratio set through setAspectRatio and fixes it at 2:3 width to height.
        if (this.editorType == EditorCallback.LayoutType.Free) {
            this.aspectRatio = 2f / 3f;
            if (newWidth <= newHeight) {
                // 宽度小于等于高度
                this.editorWidth = newWidth;
                this.editorHeight = (int) (newWidth * 1.5f);
                // Example: an 800x1000 space gives 800 wide and 1200 high, which overflows, so the
                // box becomes 1000 high and (int)(1000*2/3) = 666 wide.
                if (this.editorHeight > newHeight) {
                    this.editorHeight = newHeight;
                    this.editorWidth = (int) (newHeight * 2 / 3f);
                }
            } else {
                this.editorHeight = newHeight;
                this.editorWidth = (int) (newHeight * 2 / 3f);
                if (this.editorWidth >= newWidth) {
                    this.editorWidth = newWidth;
                    this.editorHeight = (int) (newWidth * 2 / 3f);
                }
            }
        } else if (editorType == EditorCallback.LayoutType.Poster) {
            // An aspectRatio of zero falls back to square so the division below cannot be by zero.
            if (this.aspectRatio == 0) {
                this.aspectRatio = 1f;
            }
            // Example: ratio 0.75 in a 900x1600 space gives 900 wide by 1200 high, which fits.
            if (newWidth < newHeight) {
                this.editorWidth = newWidth;
                this.editorHeight = (int) (newWidth / this.aspectRatio);
                if (this.editorHeight >= newHeight) {
                    this.editorHeight = newHeight;
                    this.editorWidth = (int) (newHeight * this.aspectRatio);
                }
            } else {
                // The height fills the space and the width follows the ratio, so the poster
                // stays above the panel below it.
                this.editorHeight = newHeight;
                this.editorWidth = (int) (newHeight * this.aspectRatio);
                if (this.editorWidth >= newWidth) {
                    this.editorWidth = newWidth;
                    this.editorHeight = (int) (newWidth / this.aspectRatio);
                }
            }
        } else if (editorType == EditorCallback.LayoutType.Splicing) {
            if (this.aspectRatio == 0) {
                this.aspectRatio = 1f;
            }

            // The width always fills the space; the height is held to the space only in exchange
            // mode, and otherwise follows the ratio even when taller than newHeight.
            this.editorWidth = newWidth;
            this.editorHeight = (int) (newWidth / this.aspectRatio);
            if (exchangeMode && this.editorHeight >= newHeight) {
                this.editorHeight = newHeight;
                this.editorWidth = (int) (newHeight * this.aspectRatio);
            }
        } else {
            // A zero ratio fills the whole space; otherwise landscape fills the width, portrait
            // fills the height and square takes the shorter side. Example: ratio 1.5 in 1000x500
            // gives height 666, too tall, so the box becomes 500 high and 750 wide.
            if (aspectRatio == 0) {
                this.editorWidth = newWidth;
                this.editorHeight = newHeight;
            } else if (aspectRatio > 1f) {
                this.editorWidth = newWidth;
                this.editorHeight = (int) (newWidth / aspectRatio);
                if (this.editorHeight > newHeight) {
                    this.editorHeight = newHeight;
                    this.editorWidth = (int) (newHeight * aspectRatio);
                }
            } else if (aspectRatio == 1f) {
                if (newWidth >= newHeight) {
                    this.editorHeight = newHeight;
                    this.editorWidth = newHeight;
                } else {
                    this.editorWidth = newWidth;
                    this.editorHeight = newWidth;
                }
            } else {
                this.editorHeight = newHeight;
                this.editorWidth = (int) (newHeight * aspectRatio);
                if (this.editorWidth > newWidth) {
                    this.editorWidth = newWidth;
                    this.editorHeight = (int) (newWidth * 1 / aspectRatio);
                }
            }
        }
    }

    /**
     * Replaces both rects with the P1024 size for the new ratio and turns crop mode off, so the
     * view re-measures to that ratio. While scaling, everything is skipped, and ratio is left
     * unchanged too.
     */
    @Override
    public void onProcFinished(int state, LensRatio ratio) {
        if (scaling) {
            return;
        }

        this.ratio = ratio;
        final Pair<Integer, Integer> size = ImageSaver.MaxSize.P1024.convert(ratio);
        final RectF sourceRect = new RectF(0, 0, size.first, size.second);
        onCropChanged(sourceRect, sourceRect, false);
    }

    @Override
    public void onEditorInvalid() {
        // postInvalidate lets this callback arrive from a thread other than the UI thread.
        postInvalidate();
    }

    /**
     * Copies the values into the view's own rects, so later changes to the arguments have no
     * effect; requestLayout then re-runs measure and layout, which pass them to the editor.
     */
    @Override
    public void onCropChanged(RectF source, RectF output, boolean crop) {
        if (scaling) {
            return;
        }
        sourceRect.set(source);
        outputRect.set(output);
        cropMode = crop;
        requestLayout();
    }

    /**
     * Tiled editors below API P draw in software; otherwise API levels M through N use a hardware
     * layer, and all other levels use no layer.
     */
    public void updateLayerType(boolean isTiledEditor) {
        final int version = Build.VERSION.SDK_INT;
        if (isTiledEditor && version < Build.VERSION_CODES.P) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } else if (version <= Build.VERSION_CODES.N) {
            if (version <= Build.VERSION_CODES.N && version >= Build.VERSION_CODES.M) {
                setLayerType(LAYER_TYPE_HARDWARE, null);
            } else {
                setLayerType(View.LAYER_TYPE_NONE, null);
            }
        } else {
            setLayerType(View.LAYER_TYPE_NONE, null);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    public int getEditorHeight() {
        return editorHeight;
    }

    public int getEditorWidth() {
        return editorWidth;
    }

    @Override
    public Bitmap getFinalBitmap() {
        return null;
    }

    public int getMaxHeight() {
        return maxBitmapHeight;
    }

    public int getMaxWidth() {
        return maxBitmapWidth;
    }

    public LensRatio getRatio() {
        return ratio;
    }

    /**
     * Reporting true lets the system treat this view as a text editor when deciding whether to
     * show a soft input window.
     */
    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    /**
     * The tracker is recycled and nulled so that onAttachedToWindow knows to obtain a new one.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Canvas limits are recorded before drawing, so getMaxWidth and getMaxHeight reflect the
     * latest canvas; the drawing itself is left entirely to the editor.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas != null) {
            this.maxBitmapHeight = canvas.getMaximumBitmapHeight();
            this.maxBitmapWidth = canvas.getMaximumBitmapWidth();
        }
        if (this.editor != null) {
            this.editor.draw(canvas);
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            final int action = event.getAction();
        }
        return super.onKeyPreIme(keyCode, event);
    }

    /**
     * Passes the editor-sized rect, anchored at the view's own origin, together with the current
     * source and output rects to the editor. The view's bounds go to the overlay only outside crop
     * mode.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (scaling) {
            return;
        }
        if (!laidOut) {
            laidOut = true;
        }

        editorRect.set(0, 0, editorWidth, editorHeight);
        if (this.editor != null) {
            this.editor.setRects(editorRect, sourceRect, outputRect, cropMode);
        }
        if (!cropMode && layerOverlay != null) {
            layerOverlay.onRectChanged(left, top, right, bottom);
        }
    }

    /**
     * The measured size is exactly the computed editor box, replacing the size that super chose.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (scaling) {
            return;
        }
        this.measureEditor(widthMeasureSpec, heightMeasureSpec);
        this.setMeasuredDimension(editorWidth, editorHeight);
    }

    @Override
    public void recycle() {
    }

    /**
     * All touch handling is delegated; with no editor, events are not consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();

        if (this.editor != null) {
            return this.editor.handleTouchEvent(event, singleMode, canScale);
        }
        return false;
    }

    public void setCanScale(boolean canScale) {
        this.canScale = canScale;
    }

    /**
     * If layout has already happened, the new editor gets the current bounds now, since onLayout
     * only runs again on a later layout pass.
     */
    public void setEditor(ImageProcessor editor) {
        if (laidOut && editor != null) {
            editor.setBounds(true, 0, 0, getWidth(), getHeight(), cropMode);
        }
        this.editor = editor;
    }

    /**
     * Only the Splicing branch reads this flag; requestLayout re-measures with it.
     */
    public void setExchangeMode(boolean exchangeMode) {
        this.exchangeMode = exchangeMode;
        requestLayout();
    }

    /**
     * After the first layout the overlay gets the current bounds at once; later updates come from
     * onLayout.
     */
    public void setLayerOverEditor(RectCallback layerOverEditor) {
        if (laidOut && layerOverEditor != null) {
            layerOverEditor.onRectChanged(getLeft(), getTop(), getRight(), getBottom());
        }
        this.layerOverlay = layerOverEditor;
    }

    /**
     * Used by Poster and Splicing; Free overwrites it on the next measure, and the default branch
     * ignores it.
     */
    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    /**
     * Clearing it requests no layout, and crop or processing updates received while it was set are
     * dropped, not queued.
     */
    public void setScaling(boolean scaling) {
        this.scaling = scaling;
    }

    /**
     * Takes effect on the next measure; no layout is requested here.
     */
    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    /**
     * Single turns on single mode for touch handling; on API N and below, Splicing turns off any
     * layer type set earlier. No layout is requested.
     */
    public void setTypeOfEditor(EditorCallback.LayoutType editorType) {
        this.editorType = editorType;

        if (editorType == EditorCallback.LayoutType.Single) {
            singleMode = true;
        } else {
            singleMode = false;
        }

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N && editorType == EditorCallback.LayoutType.Splicing) {
            setLayerType(View.LAYER_TYPE_NONE, null);
        }
    }

    /**
     * Forwards the flag to the current editor and asks it to re-render; with no editor the flag is
     * only stored.
     */
    public void setWBalanceMode(boolean wBalanceMode) {
        this.wBalanceMode = wBalanceMode;
        if (editor != null) {
            editor.setWBalanceMode(wBalanceMode);
            editor.requestRender();
        }
    }
}
