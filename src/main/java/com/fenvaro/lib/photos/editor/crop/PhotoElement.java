/*
 * Shows one photo as a transformable layer whose pixels come from image-processing results.
 * deserialize reads the saved URI, layout, mirror and bounds, and returns a TaskGroup of filter
 * tasks that report back through onResult. onResult keeps a before state, lays the bitmap out once
 * by the element's scale, maps it onto saved bounds and reapplies a restored mirror. setMirror and
 * setElementInfo rebuild bitmapMatrix, which every draw uses, and serialize writes the URI, layout
 * values, index and mirror.
 */
package com.fenvaro.lib.photos.editor.crop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.util.JsonWriter;
import android.view.MotionEvent;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.lib.photos.editor.CropperBase;
import com.fenvaro.lib.photos.editor.layer.LayerGroup;
import com.fenvaro.lib.photos.editor.layout2.ElementConfig;
import com.fenvaro.lib.photos.editor.layout2.FreeHelper;
import com.fenvaro.photos.imagefilters.d0.FlipMode;
import com.fenvaro.photos.imageprocs.FilterTask;
import com.fenvaro.photos.imageprocs.ProcessType;
import com.fenvaro.photos.imageprocs.ResultCallback;
import com.fenvaro.photos.imageprocs.TaskGroup;
import com.fenvaro.photos.imageprocs.history.EditStack;
import com.fenvaro.photos.imageprocs.history.EditState;

import java.io.IOException;

/**
 * A layer containing a photo image, which can be modified through image processing.
 *
 */
public class PhotoElement extends TransformableLayer implements ResultCallback<EditState> {
    /**
     * The bitmap drawContent draws: a copy taken from each result, swapped by showPreviousImage
     * and applyOriginal for the states' own bitmaps.
     */
    private Bitmap bitmap;
    /**
     * Bitmap rectangle scaled about its centre by the element scale; null until the first layout,
     * and onResult lays out again only while it is null, which clearBounds brings back.
     */
    private RectF bounds;
    /**
     * The before state for comparison: the first result, or the newest one while replaceOnLoad is
     * set.
     */
    private EditState previousImage;

    private EditState currentImage;
    private Paint bitmapPaint;
    private Uri imageUri;
    /**
     * Maps bitmap pixels into layer space: the element scale about the bitmap centre, with a
     * negative factor on a mirrored axis.
     */
    private Matrix bitmapMatrix;
    /**
     * Set through setEditing; while set, each result replaces previousImage, and a fresh layout
     * resets the mirror and clears the flag.
     */
    private boolean replaceOnLoad = false;
    /**
     * Set by deserialize; onResult then passes it to resetTransform and reapplies the saved
     * mirror.
     */
    private boolean resumeOnLoad = false;
    private FlipMode mirrorType = FlipMode.NONE;
    /**
     * Axis factors of 1 or -1 chosen by setMirror.
     */
    private float mirrorX = 1;
    private float mirrorY = 1;
    /**
     * Written as "index" by serialize and set only through setIndex.
     */
    private int index = 0;
    private ElementConfig elementInfo;
    /** The bounds the restored transform places, as the editor had them for its own load of the photo. */
    private RectF savedBounds;

    public PhotoElement(LayerGroup layerGroup, ElementConfig elementInfo) {
        super(layerGroup);
        bitmapMatrix = new Matrix();
        this.elementInfo = elementInfo;
        CornerPathEffect cornerEffect = new CornerPathEffect(2);
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setPathEffect(cornerEffect);
        setShowBorder(true);
        setDeleteLocked(false);
        setSelectedIndex(4);
    }

    /**
     * Parses the layout values with FreeHelper and adds the "index" key; null input gives null.
     */
    public static ElementConfig parseElement(JSONObject jElement) {
        if (jElement != null) {
            ElementConfig config = FreeHelper.parseElement(jElement);
            config.setIndex(jElement.getIntValue("index"));
            return config;
        }
        return null;
    }

    private void setMirrorType(FlipMode mirrorType) {
        this.mirrorType = mirrorType;
    }

    @Override
    public void drawBase(Canvas canvas) {
        setHideCorners(true);
        super.drawBase(canvas);
    }

    @Override
    public void onStart2() {
    }

    @Override
    public RectF getBounds() {
        return bounds;
    }

    @Override
    protected int getSizeHint() {
        return -1;
    }

    @Override
    public void onResult(EditState result) {
        // Trace: result A fills both fields; result B leaves A as previousImage; result C then
        // releases B, because B is not previousImage. With replaceOnLoad set, the current state is
        // released even if it is previousImage, and the new result takes both fields.
        if (currentImage != null && (currentImage != previousImage || replaceOnLoad)) {
            // The old state is released before being replaced, unless previousImage still points
            // to it and keeps it.
            currentImage.release();
        }
        if (previousImage == null || replaceOnLoad) {
            previousImage = result;
        }
        currentImage = result;
        bitmap = result.copyBitmap();
        // An OutOfMemoryError in this block is caught and ignored, and the element then skips its
        // refresh for this result.
        try {
            if (bitmap != null) {
                RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
                // Layout happens only with element info and no bounds; later results just swap the
                // bitmap under the existing matrix.
                if (elementInfo != null && bounds == null) {
                    resetTransform(resumeOnLoad);
                    Matrix matrix = new Matrix();
                    bounds = new RectF();
                    float scale = elementInfo.getScale();
                    matrix.postScale(scale, scale, rect.centerX(), rect.centerY());
                    // A 1000x800 bitmap with scale 0.5 gives bounds (250, 200, 750, 600).
                    matrix.mapRect(bounds, rect);
                    if (savedBounds != null) {
                        // the save loads the photo at another size than the editor did: its bounds
                        // are mapped onto the editor's, which the restored transform places
                        Matrix toSaved = new Matrix();
                        toSaved.setRectToRect(bounds, savedBounds, Matrix.ScaleToFit.FILL);
                        transform.preConcat(toSaved);
                        // Cleared so a later layout, after clearBounds, does not map onto the
                        // saved bounds again.
                        savedBounds = null;
                    }
                    setPendingTransform(elementInfo);
                    bitmapMatrix.reset();
                    bitmapMatrix.set(matrix);
                    updateTransform();
                    // Reset only in this layout branch, so the flag stays set if a result arrives
                    // while bounds exist.
                    if (replaceOnLoad) {
                        mirrorType = FlipMode.NONE;
                        replaceOnLoad = false;
                    }
                    // A restored element gets its saved mirror back through setMirror, which also
                    // refreshes; otherwise bitmapMatrix stays unmirrored.
                    if (resumeOnLoad) {
                        setMirror(mirrorType);
                    } else {
                        refresh();
                    }
                } else {
                    refresh();
                }

            }
        } catch (OutOfMemoryError e) {

        }
    }

    public void resetMirror() {
        mirrorType = FlipMode.NONE;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public FlipMode getMirrorType() {
        return mirrorType;
    }

    public EditState getImageData() {
        return currentImage;
    }

    /**
     * Shows the current state's bitmap again after showPreviousImage, with lines on; does nothing
     * before the first result.
     */
    public void applyOriginal() {
        if (currentImage != null) {
            bitmap = currentImage.getBitmap();
            setShowLines(true);
            refresh();
        }
    }

    /**
     * With bounds null, the next onResult lays the photo out from scratch.
     */
    public void clearBounds() {
        bounds = null;
    }

    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * With a bitmap loaded, lays out again at once using the new scale; the mirror goes back to
     * NONE to match the unmirrored matrix. Without a bitmap it only stores the info for the next
     * layout.
     */
    public void setElementInfo(ElementConfig elementInfo) {
        this.elementInfo = elementInfo;
        resetMirror();
        if (bitmap != null && this.elementInfo != null) {
            float scale = this.elementInfo.getScale();
            RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            resetTransform(resumeOnLoad);
            Matrix matrix = new Matrix();
            bounds = new RectF();
            matrix.postScale(scale, scale, rect.centerX(), rect.centerY());
            matrix.mapRect(bounds, rect);
            bitmapMatrix.set(matrix);
            setPendingTransform(this.elementInfo);
            updateTransform();
            refresh();
        }
    }

    /**
     * Needs bounds and element info, as after a layout; otherwise it only refreshes and leaves
     * mirrorType unchanged.
     */
    public void setMirror(FlipMode mirror) {
        if (mirror == null || bitmapMatrix == null || bounds == null || elementInfo == null) {
            refresh();
            return;
        }

        mirrorType = mirror;

        switch (mirror) {
            case NONE:
                mirrorX = 1;
                mirrorY = 1;

                break;
            case HORIZONTAL:
                mirrorX = -1;
                mirrorY = 1;

                break;
            case VERTICAL:
                mirrorX = 1;
                mirrorY = -1;

                break;
            case BOTH:
                mirrorX = -1;
                mirrorY = -1;

                break;
        }
        // HORIZONTAL with scale 0.5 and bounds centred at (500, 400) maps bitmap x 0 to 750 and x
        // 1000 to 250: the same span as the bounds, flipped.
        float scale = elementInfo.getScale();
        // setScale replaces the whole matrix, so any earlier bitmapMatrix state is dropped; a
        // negative factor flips around the center of the bounds.
        bitmapMatrix.setScale(mirrorX * scale, mirrorY * scale, bounds.centerX(), bounds.centerY());
        refresh();
    }

    /**
     * Swaps the drawn bitmap to the before state and hides lines; applyOriginal swaps back.
     */
    public void showPreviousImage() {
        if (previousImage != null) {
            bitmap = previousImage.getBitmap();
            setShowLines(false);
            refresh();
        }
    }

    /**
     * While this is set, results replace the before image instead of keeping the first one.
     */
    public void setEditing(boolean isEditing) {
        replaceOnLoad = isEditing;
    }

    @Override
    public void drawContent(Canvas canvas) {
        if (bitmap != null) {
            // bitmapMatrix carries scale and mirror; nothing is drawn before the first result.
            canvas.drawBitmap(bitmap, bitmapMatrix, bitmapPaint);
        }
    }

    @Override
    public TaskGroup deserialize(JSONObject json, ProcessType type) {
        // The base class reads its part first; resumeOnLoad is set next so the coming onResult
        // restores instead of resetting.
        super.deserialize(json, type);
        if (json != null) {
            resumeOnLoad = true;
            this.imageUri = Uri.parse(json.getString("IMAGE"));
            elementInfo = FreeHelper.parseElement(json);
            // Params must be present; PhotoBounds counts only with exactly four values, in the
            // left, top, right, bottom order serializeExtra writes, and becomes savedBounds for
            // the first layout.
            JSONArray photoBounds = json.getJSONObject("Params").getJSONArray("PhotoBounds");
            if (photoBounds != null && photoBounds.size() == 4) {
                savedBounds = new RectF(photoBounds.getFloatValue(0), photoBounds.getFloatValue(1),
                        photoBounds.getFloatValue(2), photoBounds.getFloatValue(3));
            }
            TaskGroup group = new TaskGroup<>(type, imageUri);
            // FreeMirror holds the FlipMode value as an int; a missing key reads as 0.
            setMirrorType(FlipMode.fromValue((char) json.getIntValue("FreeMirror")));
            JSONArray jPresets = json.getJSONArray("PRESETS");
            if (jPresets != null) {
                int size = jPresets.size();
                // Each preset becomes one FilterTask on the same URI with its ProcessType and
                // settings, preferring the GPU and reporting to this element.
                for (int i = 0; i < size; i++) {
                    JSONObject jPreset = jPresets.getJSONObject(i);
                    int processType = jPreset.getIntValue("ProcessType");
                    FilterTask task = new FilterTask(type, processType);
                    task.setUri(imageUri);
                    task.setCallback(this);
                    task.setPreferGpu(true);
                    task.readPresets(jPreset, type);
                    group.addTask(task);
                }
            }
            // The group goes back to the caller; null json gives null.
            group.setCallback(this);
            return group;
        }
        return null;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return super.onDown(e);
    }

    @Override
    protected void serializeExtra(JsonWriter writer) throws IOException {
        // Written only after a layout; skipped before the first one or after clearBounds.
        if (bounds != null) {
            writer.name("PhotoBounds");
            writer.beginArray();
            writer.value(bounds.left);
            writer.value(bounds.top);
            writer.value(bounds.right);
            writer.value(bounds.bottom);
            writer.endArray();
        }
    }

    @Override
    public void serialize(JsonWriter writer) throws IOException {
        writer.beginObject();
        super.serialize(writer);
        writer.name("IMAGE");
        // Requires imageUri and elementInfo to be set.
        writer.value(imageUri.toString());
        // The editor's parent must be a CropperBase; its model's edit stack for this URI goes into
        // the same object when one exists.
        CropperBase base = (CropperBase) editor.getParent();
        EditStack stack = base.getModel().createImageSource(imageUri);
        if (stack != null) {
            stack.serialize(writer);
        }
        writer.name("Id");
        writer.value(elementInfo.getId());
        writer.name("X");
        writer.value(elementInfo.getX());
        writer.name("Y");
        writer.value(elementInfo.getY());
        writer.name("Rotate");
        writer.value(elementInfo.getRotate());
        writer.name("Width");
        writer.value(elementInfo.getWidth());
        writer.name("Height");
        writer.value(elementInfo.getHeight());
        writer.name("Scale");
        writer.value(elementInfo.getScale());
        writer.name("index");
        writer.value(index);
        // Written as the FlipMode value, which deserialize reads back through FlipMode.fromValue.
        if (mirrorType != null) {
            writer.name("FreeMirror");
            writer.value(mirrorType.value());
        }
        writer.endObject();
    }

}
