/*
 * Draws the cover area of a photo splicing editor onto a canvas. When templates are on, it paints
 * a loaded template image fitted to the crop size; otherwise it places per-photo cover icons,
 * colour bars and captions around each ImageLayer's bounds, and then draws the layout's free text
 * overlays. Each draw clears and refills hitAreas with SelectionState rectangles, and
 * onSingleTapUp searches that list to report text or caption taps to the Listener. Edits come back
 * through updateSelectedText, which marks the matching item as changed so later draws keep the
 * user's content. serialize and loadFromJson save and restore the state, and loadFromJson also
 * returns the loader whose onResult callback supplies the template drawable.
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
import com.fenvaro.lib.photos.editor.layer.crop.ImageLayer;
import com.fenvaro.lib.photos.editor.splicing.CoverItem;
import com.fenvaro.lib.photos.editor.splicing.ImageTextItem;
import com.fenvaro.lib.photos.editor.splicing.Layout2;
import com.fenvaro.lib.photos.editor.splicing.PhotoElement;
import com.fenvaro.lib.photos.editor.splicing.SelectionState;
import com.fenvaro.lib.photos.editor.splicing.SplicingHelper;
import com.fenvaro.lib.photos.editor.splicing.SplicingTextOverlay;
import com.fenvaro.lib.photos.editor.splicing.SyncDrawableLoader;
import com.fenvaro.lib.photos.editor.splicing.ViewElement;
import com.fenvaro.lib.photos.editor.utils.EditorUtils;
import com.fenvaro.photos.imageprocs.ParallelTaskGroup;
import com.fenvaro.photos.imageprocs.ProcessType;
import com.fenvaro.photos.imageprocs.ResultCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SplicingCoverLayer extends BaseLayer<ParallelTaskGroup, List<SyncDrawableLoader>> implements ResultCallback<Drawable> {

    /**
     * Value reported by getLayerState; nothing in this class assigns it after the initial 0.
     */
    private int type = 0;

    private Paint bitmapPaint;
    private AssetManager assets;
    /**
     * Cover source used by loadFromJson when customImage is true; written as PATH and read back
     * from it.
     */
    private String path;
    /**
     * Cover source used when customImage is false; saved under URI.
     */
    private String uri;
    private boolean customImage = false;
    /**
     * Set to true only by loadFromJson. When true, element rects are rescaled to the current view
     * width, vertical anchors come from getHeightBefore instead of layer bounds, and empty texts
     * get no placeholder fill.
     */
    private boolean layoutMode = false;
    /**
     * Round-tripped through serialize (SCALE) and loadFromJson; the drawing code here does not
     * read it.
     */
    private float scale = 1.0f;
    private Listener listener;
    /**
     * Canvas rectangle copied in applyBounds. Its width divided by the layout's design width gives
     * the sW factor that every template margin, size and offset is multiplied by.
     */
    private RectF viewRect = new RectF();
    /**
     * When its width is 0, drawElements and drawTexts copy viewRect into it, which makes the
     * text-size ratio in drawTexts equal 1.
     */
    private RectF originRect = new RectF(); //原始图片尺寸，这个作为编辑时宫格尺寸参照的依据
    /**
     * Template drawable delivered by onResult; draw only paints it while useTemplates is true.
     */
    private Drawable drawable;
    private Matrix drawMatrix;
    /**
     * Null until onResult runs, and drawTexts returns early while it is null, so free text
     * overlays appear only after a drawable has arrived.
     */
    private RectF drawableBounds;
    /**
     * Emptied at the start of each draw and refilled as captions and overlays are drawn: element
     * captions first, then text overlays. findCoverAt returns the first hit, so a caption wins
     * over an overlapping overlay.
     */
    private List<SelectionState> hitAreas = new ArrayList<>();
    /**
     * Result of the last tap; updateSelectedText writes new content into the item it points to.
     */
    private SelectionState selectionState;
    private TextPaint textPaint;
    private TextPaint colorTextPaint;
    private Paint colorPaint;
    /**
     * Holds the getTextLong or getImageTextLong value of the last tapped item, read through
     * getSelectedId.
     */
    private int selectedId = 0;
    /**
     * Pixels added above and below each text overlay's hit rectangle.
     */
    private int padding = 10;
    private ValueAnimator flashAnimator;
    private Paint flashPaint;
    private Paint dashPaint;
    /**
     * True only while the flash animator runs; drawTexts fills and dashes the editable overlays
     * only during that time.
     */
    private boolean highlighting = false;
    /**
     * Cleared by setLayout after it cancels the animator, so a new editable layout always restarts
     * the flash.
     */
    private boolean animating = false;
    private Layout2 layout;
    /**
     * When true, draw paints the template drawable, drawElements does nothing and drawTexts maps
     * positions through drawMatrix. When false, positions are scaled by sW only.
     */
    private boolean useTemplates = false;
    /**
     * imageRect, imageMatrix and coverMatrix are reused on every draw and reset before each use.
     */
    private RectF imageRect = new RectF();
    private Matrix imageMatrix = new Matrix();
    private Matrix coverMatrix = new Matrix();

    /**
     * Height passed to the cover loader in createCover; it is also serialized.
     */
    private int maxHeight;

    /**
     * Photo layers that covers and captions are anchored to; their getIndex values order them
     * vertically for getHeightBefore.
     */
    private List<ImageLayer> elements = new ArrayList<>();

    /**
     * Running total that getHeightBefore resets to 0 on each call.
     */
    private float accumulatedHeight = 0;
    /**
     * Last per-layer factor computed in layout mode: view width divided by the layer's view bounds
     * width.
     */
    private float elementScale = 1.0f;

    public SplicingCoverLayer(Context context, CropperBase base) {
        super(context, base);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setColor(Color.WHITE);
        bitmapPaint.setStrokeWidth(2);
        drawMatrix = new Matrix();

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(15);

        colorTextPaint = new TextPaint();
        colorTextPaint.setAntiAlias(true);
        colorTextPaint.setColor(Color.RED);
        colorTextPaint.setTextSize(15);

        colorPaint = new Paint();
        colorPaint.setAntiAlias(true);
        colorPaint.setStrokeCap(Paint.Cap.ROUND);

        flashPaint = new Paint();
        flashPaint.setAntiAlias(true);

        // One highlight colour feeds both the flash fill and the dashed outline. Alpha 40 is the
        // resting level, which the animator restores when it ends or is cancelled.
        int color = context.getResources().getColor(ColorRes.highlight);
        flashPaint.setStyle(Paint.Style.FILL);
        flashPaint.setColor(color);
        flashPaint.setAlpha(40);

        dashPaint = new Paint();
        dashPaint.setAntiAlias(true);
        dashPaint.setStyle(Paint.Style.STROKE);
        // Dashes are 20 px drawn and 20 px gap, with the pattern start shifted by 10 px.
        dashPaint.setPathEffect(new DashPathEffect(new float[]{20, 20}, 10));
        dashPaint.setColor(color);

        setLocked(true);
        assets = context.getAssets();
    }

    public void setCurrentIndex(int index) {

    }

    @Override
    public int getName() {
        return LayerTypes.SPLICING_COVER;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setCustomImage(boolean customImage) {
        this.customImage = customImage;
    }

    /**
     * 设置输入框更改后图层默认内容
     */
    public void updateSelectedText(String content) {
        // Works only after a tap has set selectionState. The overlay whose id matches the selected
        // text gets the new content, and so does any caption whose id matches the selected image
        // text. The change flags make later draws show this content instead of a generated date or
        // month.
        if (selectionState != null && layout != null) {
            ViewElement element = selectionState.getText();
            List<SplicingTextOverlay> list = layout.getTexts();
            if (list != null && element != null) {
                for (int i = 0; i < list.size(); i++) {
                    SplicingTextOverlay textOverlay = list.get(i);
                    if (textOverlay.getId() == element.getId()) {
                        textOverlay.setChange(true);
                        textOverlay.setContent(content);
                        requestRender();
                        break;
                    }
                }
            }

            ImageTextItem text = selectionState.getImageText();
            List<PhotoElement> imageList = layout.getImages();
            if (imageList != null && text != null) {
                for (int i = 0; i < imageList.size(); i++) {
                    PhotoElement imageElement = imageList.get(i);
                    List<ImageTextItem> textItemList = imageElement.getImageText();
                    for (int j = 0; j < textItemList.size(); j++) {
                        ImageTextItem item = textItemList.get(j);
                        if (item.getImageTextId() == text.getImageTextId()) {
                            item.setImageChange(true);
                            // An empty caption becomes a single space. drawCoverText returns early
                            // on empty text, but a space still reaches the placeholder fill and
                            // the hit-area code, so the caption stays visible and tappable.
                            if (TextUtils.isEmpty(content)) {
                                content = " ";
                            }
                            item.setImageContent(content);
                            requestRender();
                            // This break leaves only the inner loop, so captions with the same id
                            // in later photo elements are updated as well.
                            break;
                        }
                    }
                }
            }
        }
    }

    public void setMaxHeight(int screenModel, int maxHeight) {
        // Stores the height that createCover later passes to the cover loader.
        this.maxHeight = maxHeight;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart2() {
    }

    /**
     * Builds a new animator on each call. Alpha climbs linearly from 0 to 120 over 1000 ms, and
     * one repeat makes it run twice, about two seconds in all. Each frame sets the alpha and
     * requests a render. On end the alpha returns to 40 and a render is requested; on cancel the
     * alpha is restored without a render.
     */
    private void startFlash() {
        int flashInterval = 120; // 闪烁时的最大透明度
        int repeat = 1; // 重复闪烁次数
        flashAnimator = ValueAnimator.ofInt(0, flashInterval);
        if (!flashAnimator.isRunning()) {
            flashAnimator.setDuration(1000);
            flashAnimator.setInterpolator(new LinearInterpolator());
            flashAnimator.setRepeatCount(repeat);
            flashAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    flashPaint.setAlpha(value);
                    requestRender();
                }
            });

            flashAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    highlighting = true;
                    animating = true;
                    flashPaint.setAlpha(0);

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    highlighting = false;
                    animating = false;
                    flashPaint.setAlpha(40);
                    requestRender();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    highlighting = false;
                    animating = false;
                    flashPaint.setAlpha(40);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            flashAnimator.start();
        }
    }

    public void setElements(List<ImageLayer> list) {
        this.elements = list;
    }

    public void setLayout(Layout2 layout) {
        // layout must be non-null, because isUseTemplates is called on it before any check.
        useTemplates = layout.isUseTemplates();
        this.layout = layout;
        // hasClickableText reads the field assigned on the line above, so it checks the new
        // layout.
        boolean isHit = hasClickableText(layout);
        // Any running flash is cancelled first. animating is cleared, so the check below depends
        // only on whether the new layout has an editable text overlay.
        if (flashAnimator != null) {
            flashAnimator.cancel();
            animating = false;
        }
        if (isHit && !animating) {
            startFlash();
        }
    }

    public void setOriginSize(int width, int height) {
        // Sets the reference size used by the text-size ratio in drawTexts; loadFromJson sets it
        // from ORIGIN_WIDTH and ORIGIN_HEIGHT.
        if (originRect != null) {
            originRect.set(0, 0, width, height);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Background pass. A BitmapDrawable is center-cropped with fitImage. A GIF's first frame
        // is stretched into drawableBounds. Any other case, including no drawable yet, fills the
        // crop area with the default fill style of the white bitmapPaint.
        if (useTemplates) {
            if (this.drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) this.drawable).getBitmap();
                fitImage(bitmap);
                canvas.drawBitmap(bitmap, drawMatrix, bitmapPaint);
            } else if (this.drawable instanceof GifDrawable) {
                Bitmap bitmap = ((GifDrawable) this.drawable).getFirstFrame();
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, null, drawableBounds, bitmapPaint);
                }
            } else {
                RectF rect = new RectF(0, 0, getCropWidth(), getCropHeight());
                canvas.drawRect(rect, bitmapPaint);
            }
        }
        // hitAreas must be emptied before drawElements and drawTexts add this frame's rectangles;
        // otherwise taps could match positions from earlier frames.
        if (hitAreas != null) {
            hitAreas.clear();
        }
        drawElements(canvas);
        drawTexts(canvas);
    }

    /**
     * Builds a center-crop matrix by picking the larger of the two fit scales. Example: a 1000x500
     * bitmap in a 600x600 crop gives 600000 > 300000, so scale = 600/500 = 1.2. The scaled width
     * is 1200, so dx = (600 - 1200) / 2 = -300 and the overflow is split evenly on both sides.
     */
    private void fitImage(Bitmap bitmap) {
        if (drawMatrix == null) return;

        float w = bitmap.getWidth(), h = bitmap.getHeight();
        float layoutW = getCropWidth(), layoutH = getCropHeight();
        float dx = 0.0f, dy = 0.0f;
        float scale = 0;
        if (w * layoutH > layoutW * h) {
            scale = layoutH / h;
            dx = (layoutW - scale * w) * 0.5f;
        } else {
            scale = layoutW / w;
            dy = (layoutH - scale * h) * 0.5f;
        }

        // The origin and center values are equal, so their differences cancel and the translation
        // is only dx or dy.
        float originX = layoutW / 2;
        float originY = layoutH / 2;
        float centerX = layoutW / 2;
        float centerY = layoutH / 2;
        float mTransX = (originX - centerX) + dx;
        float mTransY = (originY - centerY) + dy;

        drawMatrix.reset();
        drawMatrix.setScale(scale, scale);
        // The translation is rounded to whole pixels.
        drawMatrix.postTranslate(Math.round(mTransX), Math.round(mTransY));

        RectF dstRect = new RectF();
        if (drawableBounds != null) {
            drawMatrix.mapRect(dstRect, drawableBounds);
        }
    }

    /**
     * Runs only for non-template layouts. It draws the first image element's optional top icon,
     * then for each layer draws any allLeft colour bar, then plain cover icons, then plain
     * captions, so captions sit on top.
     */
    private void drawElements(Canvas canvas) {
        if (layout == null || useTemplates) return;

        if (originRect.width() == 0) {
            originRect.set(viewRect);
        }
        List<PhotoElement> images = layout.getImages();
        //宫格原始尺寸
        float layoutWidth = layout.getWidth();
        if (images != null && images.size() > 0) {
            PhotoElement element = images.get(0);
            if (element != null && element.isShowTop()) {
                String iconPath = SplicingHelper.layoutsAssetPath(element.getIconTop());
                float top = element.getIconMarginTop();
                Bitmap bitmap = EditorUtils.loadAssetBitmap(assets, iconPath);
                String hAlign = element.getTopAlign();
                float sW = viewRect.width() / layoutWidth;
                if (bitmap != null) {
                    imageRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    // The default x centers the scaled icon horizontally in the view.
                    float mTransX = viewRect.centerX() - sW * bitmap.getWidth() / 2;
                    top = top * sW;
                    // Any alignment other than "center" uses the left margin multiplied by sW.
                    if (!"center".equals(hAlign)) {
                        mTransX = element.getIconMarginLeft() * sW;
                    }
                    imageMatrix.reset();
                    imageMatrix.setScale(sW, sW);
                    imageMatrix.postTranslate(mTransX, top);
                    canvas.drawBitmap(bitmap, imageMatrix, bitmapPaint);
                }
            }
            if (element != null) {
                float sW = viewRect.width() / layoutWidth;
                if (elements != null) {
                    for (int i = 0, len = elements.size(); i < len; i++) {
                        ImageLayer layer = elements.get(i);
                        PhotoElement photoElement = layer.getFrameStyle();
                        RectF rectF = layer.getBounds();
                        // In layout mode the layer's bounds are scaled by view width over the
                        // layer's recorded view width. The result is written back into the RectF
                        // returned by getBounds.
                        if (layoutMode) {
                            elementScale = viewRect.width() / layer.getViewBoundsWidth();
                            Matrix matrix = new Matrix();
                            matrix.setScale(elementScale, elementScale);
                            RectF rect = new RectF();
                            matrix.mapRect(rect, rectF);
                            rectF.set(rect);
                        }
                        //画cover
                        List<CoverItem> covers = photoElement.getImageCover();
                        List<ImageTextItem> texts = photoElement.getImageText();
                        for (ImageTextItem item : texts) {
                            String special = item.getImageTextSpecial();
                            // allLeft captions are handled only on the first layer. They become a
                            // vertical colour bar that starts at the caption's scaled margins and
                            // ends at hBottom, where the last element's first caption sits.
                            if (!TextUtils.isEmpty(special) && i == 0) {
                                if ("allLeft".equals(special)) {
                                    float hBottom = 0;
                                    if (layoutMode) {
                                        List<ImageTextItem> list = elements.get(len - 1).getFrameStyle().getImageText();
                                        if (list != null && list.size() > 0) {
                                            // In layout mode this top is the stacked height of all
                                            // elements whose index is below len - 1, plus that
                                            // caption's scaled top margin.
                                            hBottom = list.get(0).getImageTextMarginTop() * sW + getHeightBefore(viewRect.width(), len - 1);
                                        }
                                    } else {
                                        RectF left = elements.get(len - 1).getBounds();
                                        List<ImageTextItem> list = elements.get(len - 1).getFrameStyle().getImageText();
                                        if (list != null && list.size() > 0) {
                                            hBottom = left.top + list.get(0).getImageTextMarginTop() * sW;
                                        }
                                    }
                                    float textMarginLeft = item.getImageTextMarginLeft() * sW;
                                    float textMargin = item.getImageTextMarginTop() * sW;
                                    // The bar width comes from the caption's text size: scaled by
                                    // sW, then converted from dp to pixels.
                                    float width = EditorUtils.dpToPx(context, item.getImageTextSize() * sW);
                                    colorPaint.setColor(Color.parseColor(item.getImageTextColor()));
                                    RectF rect = new RectF(textMarginLeft, textMargin, textMarginLeft + width, hBottom);
                                    canvas.drawRect(rect, colorPaint);
                                }
                            }
                        }
                        // Covers with a non-empty special value are skipped here; only plain
                        // covers are drawn.
                        for (CoverItem coverItem : covers) {
                            if (TextUtils.isEmpty(coverItem.getSpecial())) {
                                drawImageElement(canvas, rectF, coverItem, sW, layer);
                            }
                        }
                        //画文字
                        for (ImageTextItem item : texts) {
                            if (TextUtils.isEmpty(item.getImageTextSpecial())) {
                                drawCoverText(canvas, item, photoElement, sW, rectF, layer);
                            }
                        }
                    }

                }

            }


        }
    }

    /**
     * Draws one caption and registers its rectangle for taps. The rectangle comes from the
     * position alignment (getImageTextPositionAlign), while the anchor inside it comes from the
     * text alignment (getImageTextAlign).
     */
    private void drawCoverText(Canvas canvas, ImageTextItem item, PhotoElement element, float sW, RectF left, ImageLayer layer) {
        String text = item.getImageContent();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        String hAlign = item.getImageTextAlign();
        String fontColor = item.getImageTextColor();
        // The design size is scaled by sW before the sp-to-pixel conversion.
        float textSize = EditorUtils.spToPx(context, (item.getImageTextSize() * sW));
        String fontName = item.getImageTextFont();
        int contentType = item.getImageTextContentType();
        float textWidth = item.getImageTextMaxWidth() * sW;
        colorTextPaint.setTextSize(textSize);
        Typeface font = loadTypeface(fontName);
        colorTextPaint.setTypeface(font);
        colorTextPaint.setColor(Color.parseColor(fontColor));
        // Content type 2 shows the current date until the user edits it. The date is written back,
        // so serialize saves the shown value.
        if (2 == contentType) {
            if (!item.isImageChange()) {
                text = EditorUtils.getCurrentDate();
                item.setImageContent(text);
            }
        }
        // The measured width already includes sW through the text size. Blank text instead uses
        // the configured maximum width, so the placeholder box keeps a size.
        float mTotalWidth = EditorUtils.getTextWidth(colorTextPaint, text);
        RectF textRect = computeTextRect(left, item, sW, TextUtils.isEmpty(text.trim()) ? textWidth : mTotalWidth, layer);
        if ("left".equals(hAlign)) { //水平靠左，垂直居中
            colorTextPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(text, textRect.left, textRect.centerY(), colorTextPaint);

        } else if ("right".equals(hAlign)) {//水平居右，垂直居中
            colorTextPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(text, textRect.right, textRect.centerY(), colorTextPaint);

        } else if ("topCenter".equals(hAlign)) { // 水平、垂直居中
            colorTextPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(text, textRect.centerX(), textRect.centerY(), colorTextPaint);

        } else if ("center".equals(hAlign)) {
            colorTextPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(text, textRect.centerX(), textRect.bottom, colorTextPaint);

        } else {//中间
            colorTextPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(text, textRect.centerX(), textRect.centerY(), colorTextPaint);
        }
        // A blank caption gets a translucent highlight box as a placeholder, except in layout
        // mode.
        if (TextUtils.isEmpty(text.trim()) && !layoutMode) {
            canvas.drawRect(textRect, flashPaint);
        }
        if (textRect != null) {
            SelectionState state = new SelectionState();
            state.setImageText(item);
            // Caption hits are stored with setBounds, while overlay hits use setRect; findCoverAt
            // checks both fields.
            state.setBounds(textRect);
            hitAreas.add(state);
        }
    }

    /**
     * Places one cover icon, scaled by sW, relative to the element rect according to its
     * alignment, and stores the placed rect with setFitBounds. With an alignment not listed here,
     * left and top stay 0, so the icon is drawn at the canvas origin and no fit bounds are stored.
     */
    private void drawImageElement(Canvas canvas, RectF rectF, CoverItem item, float sW, ImageLayer layer) {
        float left = 0, top = 0;
        String fileName = item.getImageIcon();
        if (!TextUtils.isEmpty(fileName)) {
            RectF rect = new RectF();
            String path = SplicingHelper.layoutsAssetPath(fileName);
            Bitmap bitmap = EditorUtils.loadAssetBitmap(assets, path);
            if (bitmap != null) {
                float width = bitmap.getWidth() * sW;
                float height = bitmap.getHeight() * sW;
                String hAlign = item.getImageAlign();
                float margin = item.getMarginTop() * sW;
                float imageMarginLeft = item.getMarginLeft() * sW;
                float imageMarginRight = item.getMarginRight() * sW;
                if ("left".equals(hAlign)) {  //水平靠左，垂直居中
                    // Centers the icon in the gutter left of the element. Example: rectF.left =
                    // 100 and width = 60 give (100 - 60) / 2 = 20, before the left margin is
                    // added.
                    left = (rectF.left - width) / 2 + imageMarginLeft;
                    top = layoutMode ? getHeightBefore(viewRect.width(), layer.getIndex()) : rectF.top;
                    top = top + margin;
                    rect.set(left, top, left + width, top + height);
                    layer.setFitBounds(rect);
                } else if ("right".equals(hAlign)) {  //水平居右，垂直居中
                    // Centers the icon in the gutter between the element's right edge and the
                    // view's right edge. Example: a 1080 view, rectF.right = 980 and width = 60
                    // give 980 + (1080 - 980 - 60) / 2 = 1000, before margins.
                    left = rectF.right + (viewRect.width() - rectF.right - width) / 2 + imageMarginLeft - imageMarginRight;
                    top = layoutMode ? getHeightBefore(viewRect.width(), layer.getIndex()) : rectF.top;
                    top = top + margin;
                    rect.set(left, top, left + width, top + height);
                    layer.setFitBounds(rect);

                } else if ("leftAngleTop".equals(hAlign)) { //左顶角
                    // Corner alignments subtract half the width and half the height, so the icon's
                    // center sits on the element's corner.
                    left = rectF.left - width / 2;
                    top = layoutMode ? getHeightBefore(viewRect.width(), layer.getIndex()) : rectF.top;
                    top = top - height / 2;
                    rect.set(left, top, left + width, top + height);
                    layer.setFitBounds(rect);

                } else if ("rightAngleTop".equals(hAlign)) {  //右顶角
                    left = rectF.right - width / 2 + imageMarginLeft - imageMarginRight;
                    top = layoutMode ? getHeightBefore(viewRect.width(), layer.getIndex()) : rectF.top;
                    top = top - height / 2 + margin;
                    rect.set(left, top, left + width, top + height);
                    layer.setFitBounds(rect);

                } else if ("leftBottom".equals(hAlign)) { // 左底角
                    left = rectF.left;
                    // In layout mode the bottom edge is the element's stacked top plus its scaled
                    // bitmap height from getElementOffset.
                    top = layoutMode ? getHeightBefore(viewRect.width(), layer.getIndex()) + getElementOffset(viewRect.width(), layer.getIndex()) : rectF.bottom;
                    rect.set(left, top, left + width, top + height);
                    layer.setFitBounds(rect);

                } else if ("rightBottom".equals(hAlign)) {  //右底角
                    left = rectF.right - width / 2;
                    top = layoutMode ? getHeightBefore(viewRect.width(), layer.getIndex()) + getElementOffset(viewRect.width(), layer.getIndex()) : rectF.bottom - height / 2;
                    rect.set(left, top, left + width, top + height);
                    layer.setFitBounds(rect);

                } else if ("leftTop".equals(hAlign)) { //左上角
                    left = rectF.left + imageMarginLeft;
                    top = layoutMode ? getHeightBefore(viewRect.width(), layer.getIndex()) : rectF.top;
                    // Subtracting the full height places the icon just above the element's top
                    // edge, then the margin shifts it.
                    top = top - height + margin;
                    rect.set(left, top, left + width, top + height);
                    layer.setFitBounds(rect);

                } else if ("rightTop".equals(hAlign)) { //右上角
                    left = rectF.right;
                    top = layoutMode ? getHeightBefore(viewRect.width(), layer.getIndex()) : rectF.top;
                    top = top + margin;
                    rect.set(left, top, left + width, top + height);
                    layer.setFitBounds(rect);

                } else if ("topCenter".equals(hAlign)) { // 中部上方
                    left = rectF.left;
                    top = layoutMode ? getHeightBefore(viewRect.width(), layer.getIndex()) : rectF.top;
                    top = top + margin;
                    // For "topCenter" the stored rect starts at top, where the bitmap below is
                    // drawn.
                    rect.set(left, top, left + width, top + height);
                    layer.setFitBounds(rect);

                }
                // The matrix scales the raw bitmap by sW and moves it to the computed corner, so
                // the drawn image covers exactly the stored rect.
                coverMatrix.reset();
                coverMatrix.setScale(sW, sW);
                coverMatrix.postTranslate(left, top);
                canvas.drawBitmap(bitmap, coverMatrix, bitmapPaint);
            }
        }
    }

    /**
     * Returns the bitmap height, scaled to fit the given width, of the first element with this
     * index, or 0 when none matches. Example: 1000x800 at width 1080 gives scale 1.08 and a height
     * of 864.
     */
    private float getElementOffset(float width, int index) {
        for (ImageLayer element : elements) {
            if (element.getIndex() == index) {
                float scale = width / element.getBitmapWidth();
                float height = element.getBitmapHeight() * scale;
                return height;
            }
        }
        return 0;
    }

    /**
     * Computes a caption's rectangle from the element rect, the scaled margins, the height and the
     * given width. An alignment not listed returns an empty rect at the origin.
     */
    private RectF computeTextRect(RectF rectF, ImageTextItem item, float sW, float width, ImageLayer layer) {
        float left = 0, top = 0, right = 0, bottom = 0;
        float mTransX = item.getImageTextMarginLeft() * sW;
        float mTransY = item.getImageTextMarginTop() * sW;
        float mH = item.getImageTextHeight() * sW;
        String hAlign = item.getImageTextPositionAlign();
        float mW = width;
        RectF textRect = new RectF();
        // left: the box runs from the left margin to the element's left edge and is centered
        // vertically on the element top plus the top margin, with mH / 2 above and below.
        if ("left".equals(hAlign)) { //水平靠左，垂直居中
            left = mTransX;
            top = layoutMode ? getHeightBefore(viewRect.width(), layer.getIndex()) : rectF.top;
            top = top + mTransY;
            right = rectF.left;
            bottom = top + mH / 2;
            top = top - mH / 2;
            textRect.set(left, top, right, bottom);

        } else if ("right".equals(hAlign)) {  //水平居右，垂直居中
            left = rectF.right;
            top = layoutMode ? getHeightBefore(viewRect.width(), layer.getIndex()) : rectF.top;
            right = viewRect.right;
            bottom = top + mTransY + mH / 2;
            top = top - mH / 2 + mTransY;
            textRect.set(left, top, right, bottom);

        } else if ("topCenter".equals(hAlign)) { // 水平、垂直居中
            top = layoutMode ? getHeightBefore(viewRect.width(), layer.getIndex()) : rectF.top;
            left = viewRect.centerX() - mW / 2;
            right = viewRect.centerX() + mW / 2;
            bottom = top + mTransY;
            top = bottom - mH;
            textRect.set(left, top, right, bottom);

        } else if ("leftTop".equals(hAlign)) {//左上角
            top = layoutMode ? getHeightBefore(viewRect.width(), layer.getIndex()) : rectF.top;
            left = rectF.left;
            bottom = top + mTransY;
            top = bottom - mH;
            right = left + mW + mTransX;
            left = left + mTransX;
            textRect.set(left, top, right, bottom);

        } else if ("rightTop".equals(hAlign)) { //右上角
            top = layoutMode ? getHeightBefore(viewRect.width(), layer.getIndex()) : rectF.top;
            right = rectF.right;
            bottom = top + mTransY;
            top = bottom - mH;
            left = right - mTransX - mW;
            right = right - mTransX;
            textRect.set(left, top, right, bottom);

        } else if ("leftBottom".equals(hAlign)) { //左底角
            top = layoutMode ? getHeightBefore(viewRect.width(), layer.getIndex()) + getElementOffset(viewRect.width(), layer.getIndex()) : rectF.bottom;
            bottom = top + mTransY;
            top = bottom - mH;
            left = rectF.left;
            right = left + mW + mTransX;
            left = left + mTransX;
            textRect.set(left, top, right, bottom);

        } else if ("rightBottom".equals(hAlign)) {  //右底角
            top = layoutMode ? getHeightBefore(viewRect.width(), layer.getIndex()) + getElementOffset(viewRect.width(), layer.getIndex()) : rectF.bottom;
            bottom = top + mTransY;
            top = bottom - mH;
            right = rectF.right;
            left = right - mTransX - mW;
            right = right - mTransX;
            textRect.set(left, top, right, bottom);

        } else if ("bottomCenter".equals(hAlign)) { //中底部位置
            // bottomCenter starts mTransY below the element's bottom and extends mH downward. It
            // is centered on the view, shifted left by mTransX.
            top = layoutMode ? getHeightBefore(viewRect.width(), layer.getIndex()) + getElementOffset(viewRect.width(), layer.getIndex()) : rectF.bottom;
            left = viewRect.centerX() - mTransX - mW / 2;
            right = viewRect.centerX() - mTransX + mW / 2;
            top = top + mTransY;
            bottom = mH + top;
            textRect.set(left, top, right, bottom);
        }
        return textRect;
    }

    /**
     * Draws each free text overlay of the layout and adds its hit rectangle. Text content depends
     * on the edit state and content type, position is mapped to view coordinates, and the size is
     * scaled by the original-to-view ratio.
     */
    private void drawTexts(Canvas canvas) {
        if (drawableBounds == null || layout == null) {
            return;
        }
        List<SplicingTextOverlay> list = layout.getTexts();
        if (originRect.width() == 0) {
            originRect.set(viewRect);
        }
        if (list == null || context == null || hitAreas == null) {
            return;
        }

        String text;
        for (int i = 0; i < list.size(); i++) {
            SplicingTextOverlay overlay = list.get(i);
            if (overlay != null) {
                String fontColor = overlay.getColor();
                String fontName = overlay.getFont();
                float textH = overlay.getHeight();
                float emptyH = overlay.getWidth();
                String fontSize = overlay.getTimeType();
                String hAlign = overlay.getAlign();
                int maxLen = overlay.getTextLong();
                int textSize = EditorUtils.spToPx(context, overlay.getSize());
                float mTransX = overlay.getX();
                float mTransY = overlay.getY();
                int contentType = overlay.getContentType();
                int maxWidth = overlay.getMaxWidth();
                boolean change = overlay.isChange();
                // Once edited, the stored content always wins. Otherwise types 2, 3 and 4
                // regenerate a formatted date, a short month name or a full month name and store
                // it. All other types show the stored content.
                if (change) {
                    text = overlay.getContent();
                } else if (contentType == 0) {
                    text = overlay.getContent();
                } else if (contentType == 2) {
                    text = EditorUtils.formatDate(fontSize);
                    overlay.setContent(text);
                } else if (contentType == 1) {
                    text = overlay.getContent();
                } else if (contentType == 3) {
                    text = EditorUtils.getShortMonthName();
                    overlay.setContent(text);
                } else if (contentType == 4) {
                    text = EditorUtils.getFullMonthName();
                    overlay.setContent(text);
                } else {
                    text = overlay.getContent();
                }
                float canvasW = viewRect.width();
                float originW = layout.getWidth();
                float sW = canvasW / originW;
                //计算View坐标
                float[] imagePos = new float[]{mTransX, mTransY};
                float[] pos = new float[2];
                Matrix matrix = new Matrix();
                // In template mode the design position is mapped through the template's fit
                // matrix. Otherwise it is scaled by sW and mapped through an identity matrix, so
                // pos equals imagePos.
                if (useTemplates) {
                    matrix.set(this.drawMatrix);
                } else {
                    imagePos[0] = mTransX * sW;
                    imagePos[1] = mTransY * sW;
                }

                matrix.mapPoints(pos, imagePos);
                Typeface font = loadTypeface(fontName);
                textPaint.setTypeface(font);
                textPaint.setColor(Color.parseColor(fontColor));
                // Text shrinks in proportion to the view. Example: original width 1080 and view
                // width 540 give ratio 2, so a 30 px size becomes 15 px.
                float ratio = originRect.width() / viewRect.width(); //原始尺寸与画布的缩放比例
                textPaint.setTextSize(textSize / ratio);
                // The vertical mapped-to-design ratio is reused to scale the overlay's design
                // height, empty width and maximum width.
                float newScale = pos[1] / imagePos[1];
                int realH = (int) (textH * newScale);
                int realWidth;
                if (TextUtils.isEmpty(text)) {
                    realWidth = (int) (emptyH * newScale);
                } else {
                    realWidth = EditorUtils.getTextWidth(textPaint, text);
                }
                int realMaW = (int) (maxWidth * newScale);
                // Shortening applies only to edited, editable overlays of type 0 or 1 that are
                // wider than the scaled maximum width.
                if (!TextUtils.isEmpty(text) && realWidth > realMaW && contentType <= 1 && overlay.isEdit() && change) {
                    try {
                        text = ellipsize(text, realMaW);
                    } catch (StringIndexOutOfBoundsException e) {
                        if (!TextUtils.isEmpty(text) && text.length() > 0) {
                            // Fallback estimate: the number of characters as wide as the first one
                            // that fit the maximum width, capped at the overlay's length limit.
                            int mCount = Math.abs(realMaW / EditorUtils.getTextWidth(textPaint, text.substring(0, 1)));
                            if (mCount > maxLen) {
                                mCount = maxLen;
                            }
                            text = text.substring(0, mCount) + "...";
                        }
                    }
                }
                // The width is measured again after shortening so the hit rectangle fits the
                // shortened text.
                if (realWidth > realMaW) {
                    realWidth = EditorUtils.getTextWidth(textPaint, text);
                }
                RectF rect = new RectF();
                if ("left".equals(hAlign)) {
                    textPaint.setTextAlign(Paint.Align.LEFT);
                    // The baseline is at pos[1] - realH / 2, and the rect spans one realH above it
                    // plus padding on each side. Example: realH = 40, pos[1] = 300, padding = 10
                    // give rect top 230, bottom 290, baseline 280.
                    rect.set(pos[0], pos[1] - realH * 1.5f - padding, pos[0] + realWidth, pos[1] - realH / 2 + padding);
                } else if ("right".equals(hAlign)) {
                    textPaint.setTextAlign(Paint.Align.RIGHT);
                    rect.set(pos[0] - realWidth, pos[1] - realH * 1.5f - padding, pos[0], pos[1] - realH / 2 + padding);
                } else {
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    rect.set(pos[0] - realWidth / 2, pos[1] - realH * 1.5f - padding, pos[0] + realWidth / 2, pos[1] - realH / 2 + padding);
                }
                SelectionState state = new SelectionState();
                state.setText(overlay);
                state.setRect(rect);
                hitAreas.add(state);
                // Editable overlays are filled and outlined only while the flash animation runs.
                if (overlay.isEdit()) {
                    if (highlighting) {
                        canvas.drawRect(rect, flashPaint);
                        canvas.drawRect(rect, dashPaint);
                    }
                }
                if (TextUtils.isEmpty(text) && !layoutMode) {
                    canvas.drawRect(rect, flashPaint);
                }
                canvas.drawText(text, pos[0], pos[1] - realH / 2, textPaint);
            }
        }
    }

    /**
     * Scans prefixes from longest to shortest. The first prefix of length 2 or more that fits
     * loses its last character and gets "..." appended. Example: if "abcd" of "abcdef" fits, the
     * result is "abc...". If no such prefix fits, the text is returned unchanged.
     */
    private String ellipsize(String text, int realMaW) {
        if (!TextUtils.isEmpty(text) && text.length() > 0) {
            int mWith;
            for (int i = text.length(); i > 0; i--) {
                mWith = EditorUtils.getTextWidth(textPaint, text.substring(0, i));
                if (mWith <= realMaW && i > 1) {
                    return text.substring(0, i - 1) + "...";
                }
            }
        }
        return text;
    }

    private Typeface loadTypeface(String name) {
        Typeface typeface;
        // A null or empty name, "default", "DEFAULT_BOLD" and "BOLD" map to system faces; any
        // other name is loaded from the editor_font asset folder.
        if ("default".equals(name) || TextUtils.isEmpty(name)) {
            typeface = Typeface.DEFAULT;
        } else if ("DEFAULT_BOLD".equals(name)) {
            typeface = Typeface.DEFAULT_BOLD;
        } else if ("BOLD".equals(name)) {
            typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
        } else {
            typeface = Typeface.createFromAsset(assets, "editor_font/" + name);
        }
        return typeface;
    }

    /**
     * Returns the y offset of the element with index i in layout mode: the first element's scaled
     * top height plus, for every element with a lower index, its bitmap height scaled to the width
     * plus its scaled top padding. Example: sW = 1.44, width = 1080, top height 50, and elements 0
     * and 1 with 1000x800 and 1000x500 bitmaps and padding 20 give 72 + 892.8 + 568.8 = 1533.6 for
     * i = 2.
     */
    public float getHeightBefore(float width, int i) {
        accumulatedHeight = 0;
        float topHeight = 0;
        float scale = 1.0f;
        for (ImageLayer element : elements) {
            // The top height is taken from the first element, and retaken from later ones only
            // while it is still 0.
            if (topHeight == 0) {
                scale = viewRect.width() / layout.getWidth();
                topHeight = element.getTopHeight() * scale;
            }
            if (element.getIndex() < i) {
                float elementScale = width / element.getBitmapWidth();
                float paddingTop = element.getPaddingTop() * scale;
                accumulatedHeight = accumulatedHeight + element.getBitmapHeight() * elementScale + paddingTop;
            }
        }
        return accumulatedHeight + topHeight;
    }

    @Override
    public void dispatchTouch(MotionEvent event) {

    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Hit-tests against the rectangles from the last draw. A text overlay is reported only
        // when editable; otherwise an image caption is reported. A miss calls onDeselected. A hit
        // on a non-editable overlay calls neither callback but still returns true.
        float x = e.getX();
        float y = e.getY();
        boolean mSelected = false;
        selectionState = findCoverAt(x, y);
        if (selectionState != null) {
            mSelected = true;
            ImageTextItem text = selectionState.getImageText();
            SplicingTextOverlay overlay = selectionState.getText();
            if (listener != null && overlay != null && overlay.isEdit()) {
                String content = overlay.getContent();
                selectedId = overlay.getTextLong();
                listener.onTextSelected(overlay);
            } else if (listener != null && text != null) {
                String content = text.getImageContent();
                selectedId = text.getImageTextLong();
                listener.onImageSelected(text);
            }
        } else if (listener != null) {
            listener.onDeselected();
        }
        requestRender();
        return mSelected;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public int getType() {
        return 3;
    }

    public int getSelectedId() {
        return selectedId;
    }

    @Override
    public boolean handleTouch(MotionEvent event) {
        return false;
    }

    @Override
    public ParallelTaskGroup createPreviewRequest() {
        return null;
    }

    @Override
    public boolean applyBounds(RectF canvasRect, RectF viewRect, RectF fitRect, boolean hasLayout) {
        // The field is set from canvasRect, not from the viewRect parameter, so sW follows the
        // canvas size.
        if (canvasRect != null && this.viewRect != null) {
            this.viewRect.set(canvasRect);
        }
        return super.applyBounds(canvasRect, viewRect, fitRect, hasLayout);
    }

    @Override
    public boolean onRotate(RotateGestureDetector event) {
        return false;
    }

    /**
     * Writes LAYER with the type name and a PARAMS object using the keys loadFromJson reads back.
     * Layout id, width, texts, images and elements are written only when a layout with a text list
     * exists; origin_height records the view height.
     */
    @Override
    public void serialize(JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name("LAYER");
        writer.value(getTypeName());
        writer.name("PARAMS");
        writer.beginObject();
        if (uri != null) {
            writer.name("URI");
            writer.value(uri);
        }
        if (path != null) {
            writer.name("PATH");
            writer.value(path.toString());
        }
        writer.name("CUSTOM_IMAGE");
        writer.value(customImage);
        writer.name("SCALE");
        writer.value(scale);
        writer.name("WIDTH");
        writer.value(getCropWidth());
        writer.name("HEIGHT");
        writer.value(getCropHeight());
        writer.name("IsUseTemplates");
        writer.value(useTemplates);
        writer.name("MaxHeight");
        writer.value(maxHeight);
        if (originRect != null) {
            writer.name("ORIGIN_WIDTH");
            writer.value(originRect.width());
            writer.name("ORIGIN_HEIGHT");
            writer.value(originRect.height());
        }

        if (layout != null && layout.getTexts() != null) {
            writer.name("origin_height");
            writer.value(viewRect.height());
            writer.name("splicingLayoutId");
            writer.value(layout.getId());
            writer.name("layoutWidth");
            writer.value(layout.getWidth());
            List<SplicingTextOverlay> list = layout.getTexts();
            if (list != null) {
                writer.name("splicingCoverText");
                writer.beginArray();
                for (SplicingTextOverlay overlay : list) {
                    overlay.serialize(writer);
                }
                writer.endArray();
            }

            List<PhotoElement> photoList = layout.getImages();
            if (photoList != null) {
                writer.name("splicingCoverImage");
                writer.beginArray();
                for (PhotoElement element : photoList) {
                    element.serialize(writer);
                }
                writer.endArray();
            }
            writer.name("splicingCoverElement");
            writer.beginArray();
            for (ImageLayer layer : elements) {
                layer.serialize(writer);
            }
            writer.endArray();

        }

        writer.endObject();
        writer.endObject();
    }

    @Override
    public void setLayerState(int state) {

    }

    public String getTypeName() {
        return "SPLICING_COVER";
    }

    @Override
    public void onResult(Drawable result) {
        // A null result clears the drawable but keeps the old bounds, and draw then falls back to
        // the white rectangle.
        drawable = result;
        if (drawable != null) {
            if (drawable instanceof BitmapDrawable) {
                // Bitmaps use their intrinsic size, GIFs use the crop size because their first
                // frame is stretched to it, and other drawables keep their current bounds.
                drawableBounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            } else if (drawable instanceof GifDrawable) {
                Bitmap bitmap = ((GifDrawable) drawable).getFirstFrame();
                if (bitmap != null) {
                    drawableBounds = new RectF(0, 0, getCropWidth(), getCropHeight());
                }
            } else {
                drawableBounds = new RectF(drawable.copyBounds());
            }
        }
        requestRender();
    }

    @Override
    public int getLayerState() {
        return type;
    }

    /**
     * The loader gets the layout width and maxHeight as its target size only when a layout is set;
     * loadFromJson assigns the layout before it calls this.
     */
    public SyncDrawableLoader createCover(String path) {
        SyncDrawableLoader loader = new SyncDrawableLoader(getContext(), path);
        if (layout != null) {
            loader.setSize(layout.getWidth(), maxHeight);
        }
        loader.setCallback(this);
        return loader;
    }

    /**
     * Returns null when PARAMS is missing. Otherwise it turns on layout mode, restores the fields,
     * rebuilds the layout from saved texts and images, and appends the saved elements to the
     * current list. It then returns a list with one cover loader, or an empty list when no source
     * name is stored.
     */
    public List<SyncDrawableLoader> loadFromJson(JSONObject object, ProcessType processType) {
        JSONObject params = object.getJSONObject("PARAMS");
        if (params != null) {
            layoutMode = true;
            path = params.getString("PATH");
            customImage = params.getBoolean("CUSTOM_IMAGE");
            scale = params.getFloatValue("SCALE");
            uri = params.getString("URI");
            int originHeight = params.getIntValue("origin_height");
            int originW = params.getIntValue("ORIGIN_WIDTH");
            int originH = params.getIntValue("ORIGIN_HEIGHT");
            originRect.set(0, 0, originW, originH);
            useTemplates = params.getBooleanValue("IsUseTemplates");
            int layoutW = params.getIntValue("layoutWidth");
            maxHeight = params.getIntValue("MaxHeight");
            JSONArray textArray = params.getJSONArray("splicingCoverText");
            int layoutId = params.getIntValue("splicingLayoutId");
            Layout2 newLayout = new Layout2(layoutId);
            newLayout.setWidth(layoutW);
            if (textArray != null) {
                for (int i = 0; i < textArray.size(); i++) {
                    SplicingTextOverlay element = SplicingHelper.parseTextElement(textArray.getJSONObject(i));
                    newLayout.addText(element);
                    newLayout.putElement(element.getId(), element);
                }
            }
            JSONArray photoArray = params.getJSONArray("splicingCoverImage");
            if (photoArray != null) {
                for (int i = 0; i < photoArray.size(); i++) {
                    PhotoElement element = SplicingHelper.parsePhotoElement(photoArray.getJSONObject(i));
                    newLayout.addImage(element);
                    newLayout.putElement(element.getId(), element);
                }
            }
            layout = newLayout;

            JSONArray elementArray = params.getJSONArray("splicingCoverElement");
            if (elementArray != null) {
                int size = elementArray.size();
                for (int i = 0; i < size; i++) {
                    JSONObject obj = elementArray.getJSONObject(i);
                    ImageLayer layer = new ImageLayer();
                    // Without templates, element i takes image i of the layout as its frame style,
                    // so the saved images must be at least as many as the saved elements.
                    if (layout.getImages() != null && !useTemplates) {
                        layer.setFrameStyle(layout.getImages().get(i));
                    }
                    layer.fromJson(obj, processType);
                    elements.add(layer);
                }
            }
            List<SyncDrawableLoader> loaders = new ArrayList<>();
            String name;
            // The same customImage flag decides between PATH and URI as the cover source.
            if (customImage) {
                name = this.path;
            } else {
                name = uri;
            }
            if (name != null) {
                SyncDrawableLoader loader = createCover(name);
                loaders.add(loader);
            }
            return loaders;
        }
        return null;
    }

    private boolean hasClickableText(Layout2 layout) {
        // Returns true as soon as one non-null overlay is editable; a missing layout or text list
        // gives false.
        if (this.layout != null) {
            List<SplicingTextOverlay> list = this.layout.getTexts();
            if (list == null) {
                return false;
            }
            for (SplicingTextOverlay overlay : list) {
                if (overlay != null) {
                    if (overlay.isEdit()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * Bounds are strict, so a tap exactly on an edge misses. Each entry's rect is checked before
     * its bounds, and the first match in list order is returned.
     */
    private SelectionState findCoverAt(float x, float y) {
        if (hitAreas != null) {
            for (int i = 0; i < hitAreas.size(); i++) {
                RectF rect = hitAreas.get(i).getRect();
                if (rect != null && x > rect.left && x < rect.right && y > rect.top && y < rect.bottom) {
                    return hitAreas.get(i);
                }

                RectF bounds = hitAreas.get(i).getBounds();
                if (bounds != null && x > bounds.left && x < bounds.right && y > bounds.top && y < bounds.bottom) {
                    return hitAreas.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Callbacks raised by onSingleTapUp: a tap on an editable text overlay, a tap on a cover
     * caption, or a tap outside all hit areas.
     */
    public interface Listener {
        void onDeselected();

        void onTextSelected(SplicingTextOverlay text);

        void onImageSelected(ImageTextItem item);
    }
}
