/*
 * Renders a poster layer: a background image loaded asynchronously, with template text items laid
 * out over it, and lets the user tap editable texts to select and replace their content.
 * loadFromJson restores the image source, reference size and text layout, and returns image
 * loaders whose callback lands in onResult, which stores the drawable and its bounds and then
 * requests a render. Each draw fits the image to the crop area, then lays out every text and
 * rebuilds the hit rectangles in textItems that onSingleTapUp searches. contentRect (set through
 * applyBounds) and originRect together decide the text zoom, and serialize writes a PARAMS object
 * using the keys loadFromJson reads.
 */
package com.fenvaro.lib.photos.editor.layer;

import com.fenvaro.lib.photos.editor.LayerTypes;

import com.almeros.android.multitouch.RotateGestureDetector;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.JsonWriter;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.animation.LinearInterpolator;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.fenvaro.lib.photos.editor.ColorRes;
import com.fenvaro.lib.photos.editor.CropperBase;
import com.fenvaro.lib.photos.editor.poster.PosterImageLoader;
import com.fenvaro.lib.photos.editor.poster.PosterLayout;
import com.fenvaro.lib.photos.editor.poster.PosterOwnedBounds;
import com.fenvaro.lib.photos.editor.poster.PosterParser;
import com.fenvaro.lib.photos.editor.poster.PosterShape;
import com.fenvaro.lib.photos.editor.poster.PosterText;
import com.fenvaro.lib.photos.editor.utils.EditorUtils;
import com.fenvaro.photos.imageprocs.ParallelTaskGroup;
import com.fenvaro.photos.imageprocs.ProcessType;
import com.fenvaro.photos.imageprocs.ResultCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PosterLayer extends BaseLayer<ParallelTaskGroup, List<PosterImageLoader>> implements ResultCallback<Drawable> {
    private String path;
    private Paint strokePaint;
    private Matrix matrix;
    private Drawable drawable;
    private RectF imageBounds;
    private PosterLayout layout;
    private TextPaint textPaint;
    private String uri;
    /**
     * When true the image is loaded from path, otherwise from uri; it is chosen in loadFromJson
     * and written back by serialize.
     */
    private boolean customImage = false;
    /**
     * Set once the layer has been restored from JSON; while false, texts with empty content get a
     * highlight placeholder.
     */
    private boolean loaded = false;
    private float scale = 1f;


    /**
     * Current on-screen bounds of the layer, copied from applyBounds; it is the denominator of the
     * text zoom.
     */
    private RectF contentRect = new RectF();
    /**
     * Reference size the text sizes were designed for; it is filled from JSON, from setOriginSize,
     * or from contentRect on the first text pass if it is still empty.
     */
    private RectF originRect = new RectF();
    private AssetManager assets;

    /**
     * Hit rectangles for the texts as they were last drawn; drawTexts clears and refills it on
     * every pass, so taps are tested against the most recent frame.
     */
    private List<PosterOwnedBounds> textItems = new ArrayList<>();
    /**
     * Holds the tapped text's getTextLong value, not its position in the list.
     */
    private int selectedIndex = 0;
    private int layerIndex = 0;
    private Paint highlightPaint;
    private Paint borderPaint;
    private int padding = 10;
    private ValueAnimator blinkAnimator;
    private boolean blinking = false;
    private boolean highlighted = false;
    private SelectionListener selectionListener;
    private PosterOwnedBounds selectedItem;


    /**
     * Callback for taps on editable texts; a tap that hits nothing reports a deselection.
     */
    public interface SelectionListener {
        void onSelected(PosterText poster);
        void onDeselected();
    }

    public PosterLayer(Context context, CropperBase cropper) {
        super(context, cropper);
        new RectF();
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(2);
        matrix = new Matrix();
        new Matrix();

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        // Defaults only: drawTexts overwrites the typeface, colour and size for every text it
        // draws.
        textPaint.setTextSize(15);

        highlightPaint = new Paint();
        highlightPaint.setAntiAlias(true);
       int color = context.getResources().getColor(ColorRes.posterHighlight);
        highlightPaint.setStyle(Paint.Style.FILL);
        highlightPaint.setColor(color);
        // Resting highlight alpha is 40 of 255; the blink animation sweeps it and onAnimationEnd
        // and onAnimationCancel restore it.
        highlightPaint.setAlpha(40);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        // Dashes 20 px long with 20 px gaps, starting 10 px into the pattern.
        borderPaint.setPathEffect(new DashPathEffect(new float[]{20, 20}, 10));
        borderPaint.setColor(color);

        setLocked(true);

        assets = context.getAssets();
}

    /**
     * Flashes the highlight on editable texts: alpha ramps linearly from 0 to 120 over one second,
     * and with one repeat it plays twice, so about two seconds. drawTexts only paints the
     * highlight and border while blinking is true.
     */
    private void startBlinkAnimation() {
        blinkAnimator = ValueAnimator.ofInt(0, 120);
        if (blinkAnimator.isRunning()){
            return;
        }
        blinkAnimator.setDuration(1000);
        blinkAnimator.setInterpolator(new LinearInterpolator());
        blinkAnimator.setRepeatCount(1);

        // Each frame pushes the animated alpha into highlightPaint and redraws, because the
        // highlight is painted during draw rather than by a view of its own.
        blinkAnimator.addUpdateListener(animation -> {
            int alpha = (int) animation.getAnimatedValue();
            highlightPaint.setAlpha(alpha);
            requestRender();
        });

        blinkAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                blinking = true;
                highlighted = true;
                highlightPaint.setAlpha(0);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                blinking = false;
                highlighted = false;
                highlightPaint.setAlpha(40);
                requestRender();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                blinking = false;
                highlighted = false;
                highlightPaint.setAlpha(40);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        blinkAnimator.start();
    }

    /**
     * Cover-fits the bitmap to the crop area: it scales until both sides are at least the crop
     * size and centres the overflow. Example: a 1000x500 bitmap in a 400x400 crop gives 1000*400 >
     * 400*500, so scale = 400/500 = 0.8, the scaled width is 800, and dx = (400 - 800) * 0.5 =
     * -200.
     */
    private void fitBitmapToBounds(Bitmap  bitmapDrawable) {
        if (matrix != null) {
            float bitmapWidth = bitmapDrawable.getWidth();
            float bitmapHeight = bitmapDrawable.getHeight();
            float cropWidth = getCropWidth();
            float cropHeight = getCropHeight();
            float scale;
            float dx = 0, dy = 0;
            if (bitmapWidth * cropHeight > cropWidth * bitmapHeight) {
                scale = cropHeight / bitmapHeight;
                dx = (cropWidth - bitmapWidth * scale) * 0.5f;
            } else {
                scale = cropWidth / bitmapWidth;
                dy = (cropHeight - bitmapHeight * scale) * 0.5f;
            }
            matrix.reset();
            matrix.setScale(scale, scale);
            float centerDx = cropWidth / 2f - cropWidth / 2f;
            float centerDy =  cropHeight / 2f - cropHeight / 2f;
            dx += centerDx;
            dy += centerDy;
            // Offsets are rounded to whole pixels before translating.
            matrix.postTranslate(Math.round(dx), Math.round(dy));
            RectF rectF = new RectF();
            if (imageBounds != null) {
                matrix.mapRect(rectF, imageBounds);
            }
        }
    }

    /**
     * Lays out and draws every text of the layout. It maps each text's template position through
     * the image matrix, sizes the paint from the zoom, works out the width and an optional
     * ellipsis, then records the text's hit rectangle in textItems before drawing it.
     */
    private void drawTexts(Canvas canvas) {
        if (imageBounds == null || layout == null) return;
        List<PosterText> texts = layout.getTexts();
        if (originRect.width() == 0){
            originRect.set(contentRect);
        }
        if (texts == null || context == null || textItems == null) return;
        textItems.clear();
        for (int i = 0; i < texts.size(); i++) {
            PosterText text = texts.get(i);
            if (text == null) continue;

            String tColor = text.getColor();
            String tFont = text.getTextFont();
            float height = text.getHeight();
            float width = text.getWidth();
            String format = text.getTimeType();
            String align = text.getAlign();
            int textLong = text.getTextLong();
            int size = EditorUtils.dpToPx(context, text.getSize());
            float x = text.getX();
            float y = text.getY();
            int type = text.getContentType();
            int maxWidth = text.getMaxWidth();
            boolean change = text.isChange();
            String textContent = null;

            // A text the user has edited (change) always shows its stored content. Types 2 to 5
            // generate a date or month string and write it back into the text, so serialize saves
            // what was shown; type 0, type 1 and any other type show the stored content.
            if (change){
                textContent = text.getContent();
            }else if (type == 0) {
                textContent = text.getContent();
            }else if (type == 2) {
                textContent = EditorUtils.formatDate(format);
                text.setContent(textContent);
            }else if (type == 1) {
                textContent = text.getContent();
            }else if (type == 3) {
                textContent = EditorUtils.getCurrentDate();
                text.setContent(textContent);
            }else if (type == 4) {
                textContent = EditorUtils.getFullMonthName();
                text.setContent(textContent);
            }else if (type == 5) {
                textContent = EditorUtils.getFormattedDate(0, format);
                text.setContent(textContent);
            }else {
                textContent = text.getContent();
            }
            //计算文字的zoom比例
            float[] values = new float[2];
            Matrix matrix = new Matrix();
            matrix.set(this.matrix);
            // Moves the template anchor (x, y) into canvas coordinates using the same matrix that
            // placed the image.
            matrix.mapPoints(values, new float[]{x, y});
            Typeface typeface = loadTypeface(tFont);
            textPaint.setTypeface(typeface);
            textPaint.setColor(Color.parseColor(tColor));
            // Font size is scaled by reference width over current width. Example: originRect 1080
            // wide and contentRect 540 wide gives zoom 2, so a size of 30 px is drawn at 15 px.
            float zoom = originRect.width() / contentRect.width();
            textPaint.setTextSize(size/zoom);
            // v is the ratio of the mapped y to the template y and scales the template height,
            // empty-text width and maximum width into canvas space. Example: y = 200 mapping to
            // 100 gives v = 0.5, so a maxWidth of 600 becomes 300.
            float v = values[1] / y;
            int textHeight = (int) (height * v);
            int textWidth = 0;
            if (TextUtils.isEmpty(textContent)) {
                textWidth = (int) (v * width);
            }else {
                textWidth = EditorUtils.getTextWidth(textPaint, textContent);
            }
            int maxTextWidth = (int) (maxWidth * v);

            // Only edited texts of type 0 or 1 that are marked editable are shortened when they
            // are too wide; generated date texts and untouched template texts are drawn at full
            // length.
            if (!TextUtils.isEmpty(textContent) && textWidth > maxTextWidth) {
                if (type <= 1) {
                    if (text.isEdit()) {
                        if (change) {
                            int j = 0;
                            try {
                                textContent = ellipsizeText(textContent, maxTextWidth);
                            } catch (StringIndexOutOfBoundsException e) {
                                // Fall back to an estimate based on the width of the first character.
                                if (!TextUtils.isEmpty(textContent) && textContent.length() > j) {
                                    j = Math.abs(maxTextWidth / EditorUtils.getTextWidth(textPaint, textContent.substring(0, j + 1)));
                                    if (j > textLong) {
                                        j = textLong;
                                    }
                                    textContent = textContent.substring(0, j) + "...";
                                }
                            }
                        }
                    }
                }
            }
            // Measures again so that the hit rectangle matches the shortened string rather than
            // the original.
            if (textWidth > maxTextWidth) {
                textWidth = EditorUtils.getTextWidth(textPaint, textContent);
            }
            // The rectangle spans from 1.5 text heights above the anchor to half a height above
            // it, padded by padding on both edges. The text baseline is drawn half a height above
            // the anchor, so the box covers about one line height above the baseline.
            RectF textRect = new RectF();
            if ("left".equals(align)) {
                textPaint.setTextAlign(Paint.Align.LEFT);
                textRect.set(values[0], values[1] - 1.5f * textHeight - padding, values[0] + textWidth, values[1] - textHeight / 2 + padding);
            } else if ("right".equals(align)) {
                textPaint.setTextAlign(Paint.Align.RIGHT);
                textRect.set(values[0] - textWidth, values[1] - 1.5f * textHeight - padding, values[0], values[1] - textHeight / 2 + padding);
            } else {
                textPaint.setTextAlign(Paint.Align.CENTER);
                textRect.set(values[0] - textWidth / 2, values[1] - 1.5f * textHeight - padding, values[0] + textWidth / 2, values[1] - textHeight / 2 + padding);
            }
            PosterOwnedBounds poster = new PosterOwnedBounds();
            poster.setOwner(text);
            poster.setBounds(textRect);
            textItems.add(poster);
            // Editable texts get a filled highlight and a dashed border only while the blink
            // animation runs.
            if (text.isEdit() && blinking)  {
                canvas.drawRect(textRect, highlightPaint);
                canvas.drawRect(textRect, borderPaint);
            }
            // An empty text on a fresh, unrestored layer is marked with a highlight so the user
            // can see where to tap.
            if (TextUtils.isEmpty(textContent) && !loaded) {
                canvas.drawRect(textRect, highlightPaint);
            }
            canvas.drawText(textContent, values[0], values[1] - textHeight / 2, textPaint);
        }
    }

    /**
     * Scans prefixes from longest to shortest and stops at the first that fits within
     * maxTextWidth; it then drops one more character and appends "...". Example: for "abcdef", if
     * "abcd" is the longest prefix that fits, it returns "abc...". If only the first character
     * fits, or nothing fits, the text comes back unchanged.
     */
    private String ellipsizeText(String text, int maxTextWidth) {
        if (!TextUtils.isEmpty(text) && text.length() > 0) {
            for (int index = text.length(); index > 0; index--) {
                int textWidth = EditorUtils.getTextWidth(textPaint, text.substring(0, index));
                if (textWidth > maxTextWidth) {
                } else if (index > 1) {
                    return text.substring(0, index - 1) + "...";
                }
            }
        }
        return text;
    }

    /**
     * Empty, "default", "DEFAULT_BOLD" and "BOLD" map to built-in typefaces. Any other name is
     * loaded from the editor_font asset folder, and a new Typeface is created on each call.
     */
    private Typeface loadTypeface(String font) {
        if ("default".equals(font) || TextUtils.isEmpty(font)){
            return Typeface.DEFAULT;
        }else if ("DEFAULT_BOLD".equals(font)){
            return Typeface.DEFAULT_BOLD;
        }else if ("BOLD".equals(font)){
            return  Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
        }else {
            return Typeface.createFromAsset(assets, "editor_font/" + font);
        }
    }

    /**
     * Returns the first rectangle, in draw order, that contains the point. Edges are excluded
     * because the comparisons are strict, and the result is null before the first draw or when
     * nothing is hit.
     */
    private PosterOwnedBounds findItemAt(float x, float y) {
        if (textItems == null) return  null;
        for (int i = 0; i < textItems.size(); i++) {
            RectF bounds = textItems.get(i).getBounds();
            if (bounds == null) continue;
            if (x > bounds.left && x < bounds.right && y > bounds.top && y < bounds.bottom) {
                return textItems.get(i);
            }
        }
        return null;
    }

    /**
     * Reads this.layout, which setLayout assigns before calling this, and reports whether any
     * non-null text is editable.
     */
    private boolean hasEditableItem(PosterLayout layout) {
        if (this.layout != null){
            for (PosterText text : this.layout.getTexts()) {
                if (text != null && text.isEdit()) return true;
            }
        }
        return false;
    }

    @Override
    public int getName() {
        return LayerTypes.POSTER_TEXT;
    }

    @Override
    public void onStart2() {
    }

    @Override
    public void draw(Canvas canvas) {
        // Bitmaps go through the fit matrix; GIFs draw only their first frame, stretched into
        // imageBounds. With no drawable yet, the crop area is filled with strokePaint as a
        // placeholder.
        if (drawable instanceof BitmapDrawable) {
            Bitmap  bitmap  = ((BitmapDrawable) drawable).getBitmap();
            fitBitmapToBounds(bitmap);
            canvas.drawBitmap(bitmap, matrix, strokePaint);
        } else if (drawable instanceof GifDrawable){
            GifDrawable gif = (GifDrawable) this.drawable;
            Bitmap bitmap = gif.getFirstFrame();
            if (bitmap != null){
                canvas.drawBitmap(bitmap,  null,  imageBounds, strokePaint);
            }
        }  else {
            canvas.drawRect(0, 0, getCropWidth(), getCropHeight(), strokePaint);
        }

        // Texts are drawn after the background so they sit on top of it.
        drawTexts(canvas);
    }

    @Override
    public int getLayerState() {
        return layerIndex;
    }


    /**
     * Registers this layer as the loader's callback, so the loaded drawable arrives in onResult.
     */
    public PosterImageLoader createItem(String path) {
        PosterImageLoader itemLoader = new PosterImageLoader(getContext(), path);
        itemLoader.setCallback(this);
        return itemLoader;
    }

    @Override
    public void onResult(Drawable drawable) {
        this.drawable = drawable;
        if (this.drawable != null) {
            // imageBounds depends on the drawable kind: the intrinsic size for a bitmap, the crop
            // size for a GIF with a first frame, or the drawable's own bounds otherwise. A GIF
            // without a first frame leaves the previous bounds in place.
            if (drawable instanceof BitmapDrawable) {
                imageBounds = new RectF(0, 0, this.drawable.getIntrinsicWidth(), this.drawable.getIntrinsicHeight());
            } else if (drawable instanceof GifDrawable){
                GifDrawable gif = (GifDrawable) drawable;
                Bitmap bitmap = gif.getFirstFrame();
                if (bitmap != null){
                    imageBounds = new RectF(0, 0, getCropWidth(), getCropHeight());
                }
            } else {
                imageBounds = new RectF(drawable.copyBounds());
            }
        }
        requestRender();
    }

    /**
     * Returns null when PARAMS is missing. Otherwise it returns a list holding one loader for the
     * chosen image source, or an empty list when that source is null. The text layout is rebuilt
     * only when postCoverText is present; otherwise the current layout is kept.
     */
    public List<PosterImageLoader> loadFromJson(JSONObject jsonData, ProcessType processType) {
        JSONObject json = jsonData.getJSONObject("PARAMS");
        if (json != null) {
            // Marking the layer as loaded turns off the empty-text placeholders in drawTexts.
            loaded = true;
            path = json.getString("PATH");
            customImage = json.getBoolean("CUSTOM_IMAGE");
            scale  = json.getFloatValue("SCALE");
            uri = json.getString("URI");
            json.getIntValue("origin_height");
            int originWidth = json.getIntValue("ORIGIN_WIDTH");
            int originHeight = json.getIntValue("ORIGIN_HEIGHT");
            // Restores the reference size so that the text zoom matches the session that saved it.
            originRect.set(0, 0, originWidth, originHeight);
            JSONArray posterCoverText = json.getJSONArray("postCoverText");
            if (posterCoverText != null) {
                int localLayoutId = json.getIntValue("posterLayoutId");
                PosterLayout layout = new PosterLayout(localLayoutId);
                for (int i = 0; i < posterCoverText.size(); i++) {
                    JSONObject textJson = posterCoverText.getJSONObject(i);
                    PosterText text = PosterParser.parseText(textJson);
                    layout.addText(text);
                    // Each text is stored both in the ordered text list and by its id.
                    layout.putElement(text.getId(), text);
                }
                this.layout = layout;
            }
            String target;
            if (customImage){
                target = path;
            }else {
                target = uri;
            }
            List<PosterImageLoader> results = new ArrayList<>();
            if (target != null){
                results.add(createItem(target));
            }
            return results;
        }
        return null;
    }



    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public ParallelTaskGroup createPreviewRequest() {
        return null;
    }

    @Override
    public void dispatchTouch(MotionEvent event) {

    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    /**
     * A hit on an editable text selects it and notifies the listener with it. A hit on a
     * non-editable text still becomes selectedItem, so updateSelectedText can change it, but no
     * callback fires. A miss clears the selection and reports onDeselected. Returns whether any
     * text was hit.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        float x = e.getX();
        float y = e.getY();
        PosterOwnedBounds hit = findItemAt(x, y);
        if (hit != null) {
            selectedItem = hit; PosterText text = hit.getOwner();
            if (selectionListener != null && text != null) {
                if (text.isEdit()) {
                    text.getContent();
                    // selectedIndex takes the text's getTextLong value, the same value that caps
                    // the fallback ellipsis length in drawTexts.
                    int index = text.getTextLong();
                    selectedIndex = index;
                    selectionListener.onSelected(text);
                }
            }
        }else {
            selectedItem = null;
            if (selectionListener != null) {
                selectionListener.onDeselected();
            }
        }
        // Redraws in every case so the screen reflects the new selection state.
        requestRender();
       return hit != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public int getType() {
        return 3;
    }

    @Override
    public boolean handleTouch(MotionEvent e) {
        return false;
    }

    public String getLayerType() {
        return "POSTER_BACKGROUND";
    }

    @Override
    public boolean applyBounds(RectF bounds, RectF outerBounds, RectF outerCropRect, boolean override) {
        if (bounds != null && contentRect != null){
            contentRect.set(bounds);
        }
        return super.applyBounds(bounds, outerBounds, outerCropRect, override);
    }

    @Override
    public boolean onRotate(RotateGestureDetector target) {
       return  false;
    }

    /**
     * Writes one object: LAYER with the layer type, and PARAMS with the image source, size,
     * reference size and texts. URI and PATH are left out when null, and the text keys are written
     * only when a layout with a text list exists.
     */
    @Override
    public void serialize(JsonWriter jsonWriter) throws IOException {
        jsonWriter.beginObject();
        jsonWriter.name("LAYER");
        jsonWriter.value(getLayerType());
        jsonWriter.name("PARAMS");
        jsonWriter.beginObject();
        if (uri != null) {
            jsonWriter.name("URI");
            jsonWriter.value(uri);
        }
        if (path != null) {
            jsonWriter.name("PATH");
            jsonWriter.value(path.toString());
        }
        jsonWriter.name("CUSTOM_IMAGE");
        jsonWriter.value(customImage);
        jsonWriter.name("SCALE");
        jsonWriter.value(scale);
        jsonWriter.name("WIDTH");
        jsonWriter.value(getCropWidth());
        jsonWriter.name("HEIGHT");
        jsonWriter.value(getCropHeight());
        if (originRect != null) {
            jsonWriter.name("ORIGIN_WIDTH");
            jsonWriter.value(originRect.width());
            jsonWriter.name("ORIGIN_HEIGHT");
            jsonWriter.value(originRect.height());
        }
        if (layout != null && layout.getTexts() != null) {
            jsonWriter.name("origin_height");
            // Stores the current content height under origin_height; loadFromJson reads this key
            // and discards it, taking the reference size from ORIGIN_WIDTH and ORIGIN_HEIGHT.
            jsonWriter.value(contentRect.height());
            jsonWriter.name("posterLayoutId");
            jsonWriter.value(layout.getId());
            List<PosterText> texts = layout.getTexts();
            if (texts != null) {
                jsonWriter.name("postCoverText");
                jsonWriter.beginArray();
                for (PosterText text : texts) {
                    text.serialize(jsonWriter);
                }
                jsonWriter.endArray();
            }
        }
        jsonWriter.endObject();
        jsonWriter.endObject();
    }

    @Override
    public void setLayerState(int alpha) {

    }
    public void setCustomImage(boolean customImage) {
        this.customImage = customImage;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }


    /**
     * Finds the text in the layout whose id matches the selected one, stores the new content and
     * sets change. With change set, drawTexts shows the stored string instead of a generated date
     * and may ellipsize it. Only the first match is updated, and nothing happens when no text is
     * selected.
     */
    public void updateSelectedText(String newContent) {
        if (selectedItem != null && layout != null){
            PosterShape self = selectedItem.getOwner();
            List<PosterText> texts = layout.getTexts();
            if (texts != null && self != null){
                for (int i = 0; i < texts.size(); i++) {
                    PosterText posterText = texts.get(i);
                    if (posterText.getId() == self.getId()) {
                        posterText.setChange(true);
                        posterText.setContent(newContent);
                        requestRender();
                        break;
                    }
                }
            }
        }
    }

    public void onIndexChanged(int layerIndex) {

    }


    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Replacing the layout cancels any running blink, then starts a new one if the layout has an
     * editable text. Clearing highlighted here lets the new blink start even when the cancel
     * callback did not run.
     */
    public void setLayout(PosterLayout l) {
        this.layout = l;
       boolean editable = hasEditableItem(l);
       if (blinkAnimator != null){
           blinkAnimator.cancel();
           highlighted = false;
       }
       if (editable && !highlighted){
           startBlinkAnimation();
       }
    }

    /**
     * Sets the reference size against which drawTexts compares contentRect to scale text.
     */
    public void setOriginSize(int previewWidth, int previewHeight) {
        if (originRect != null) {
            originRect.set(0, 0, previewWidth, previewHeight);
        }
    }

}
