/*
 * Lays out and draws one text element inside a frame that the base class transforms. A change to
 * the text or to a setting that affects size ends in relayout. relayout rebuilds a StaticLayout as
 * wide as the widest line and resizes the frame about its current centre. Changes that only affect
 * painting call refresh instead. drawContent paints the background, an optional highlight, an
 * optional outline pass and the text inside the frame. serializeExtra and deserialize carry the
 * text and its style in a saved edit. The listener gets onLayerAdded when editing starts and
 * onLayerSelected on a single tap.
 */
package com.fenvaro.lib.photos.editor.crop;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.JsonWriter;

import com.alibaba.fastjson.JSONObject;
import com.fenvaro.lib.photos.editor.layer.LayerGroup;
import com.fenvaro.lib.photos.editor.layout.LayerCallback;
import com.fenvaro.lib.photos.editor.model.TextStyle;
import com.fenvaro.photos.imageprocs.ProcessType;
import com.fenvaro.photos.imageprocs.TaskGroup;

import java.io.IOException;

/**
 * A text element of a text layer: the typed text laid out with its style (colour, size, spacing,
 * alignment, outline, shadow, background) inside a frame that the element's transform moves,
 * scales and turns. Its listener hears when it is added, edited and selected.
 */
public class SizePicker extends TransformableLayer {
    /**
     * Text size in pixels for a new element, kept until setFontSize or deserialize sets another.
     */
    private static final float DEFAULT_TEXT_SIZE = 72f;

    private final SpannableStringBuilder text = new SpannableStringBuilder();
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Only this paint's colour is used. drawContent draws the outline with textPaint switched to
     * STROKE, not with this paint.
     */
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The element's frame in its own coordinates, returned by getBounds. Its size follows the
     * layout, and relayout keeps its centre.
     */
    private final RectF frame = new RectF();
    private final TextEditor textEditor = new TextEditor();
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    /**
     * The line-spacing multiplier passed to StaticLayout. setLineSpacing maps slider progress p to
     * 1 + p/100, so 50 gives 1.5.
     */
    private float lineSpacing = 1f;
    /**
     * Integer.MAX_VALUE means there is no line limit.
     */
    private int maxLines = Integer.MAX_VALUE;
    /**
     * Zero or less skips the outline pass in drawContent.
     */
    private float strokeWidth;
    /**
     * 0 means no highlight. Any other colour is painted over the background across the whole
     * frame.
     */
    private int highlight;
    private LayerCallback listener;
    private StaticLayout layout;
    /**
     * Saved under the key Font, so that deserialize can load the same typeface through setFont.
     */
    private String fontFamily = "default";

    /** Whether the element shows its editing cursor. */
    public static class TextEditor {
        private boolean focused;

        public void setFocused(boolean focused) {
            this.focused = focused;
        }

        public boolean isFocused() {
            return focused;
        }
    }

    public SizePicker(LayerGroup parent) {
        super(parent);
        // The starting style is white text, a transparent background and a stroke-style outline
        // paint.
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(DEFAULT_TEXT_SIZE);
        strokePaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setColor(Color.TRANSPARENT);
        // a new caption starts in the middle of the picture; a restored one (state 16) stays put
        needsCentering = true;
        // On the empty text this gives width ceil(max(1, 0)) = 1. Because the frame is still
        // empty, it becomes (0, 0) to (1, h), where h is the empty layout's height.
        relayout();
    }

    public void setListener(LayerCallback listener) {
        this.listener = listener;
    }

    public TextEditor getTextEditor() {
        return textEditor;
    }

    public Editable getText() {
        return text;
    }

    public String getContent() {
        return text.toString();
    }

    public int getColor() {
        return textPaint.getColor();
    }

    public RectF getRect() {
        return getDisplayRect();
    }

    public void append(CharSequence value) {
        text.append(value);
        relayout();
    }

    public void clear() {
        text.clear();
        relayout();
    }

    /**
     * Null becomes empty. replace keeps the same builder, so a reference taken from getText stays
     * valid.
     */
    public void setText(String value) {
        text.replace(0, text.length(), value == null ? "" : value);
        relayout();
    }

    /** The element was just placed: its listener opens the text tools for it. */
    public void startEditing() {
        textEditor.setFocused(true);
        if (listener != null) {
            listener.onLayerAdded(this);
        }
    }

    public void finishEditing() {
        textEditor.setFocused(false);
    }

    /**
     * Same steps as startEditing, so the listener handles a re-edit the way it handles a newly
     * placed element.
     */
    public void startTextEdit() {
        textEditor.setFocused(true);
        if (listener != null) {
            listener.onLayerAdded(this);
        }
    }

    public void onDoubleTapEdit() {
        startTextEdit();
    }

    /**
     * Selection only notifies the listener. It leaves the focus unchanged.
     */
    public void onSingleTapSelect() {
        if (listener != null) {
            listener.onLayerSelected(this);
        }
    }

    public void deselect() {
        textEditor.setFocused(false);
    }

    public void setTextStyle(TextStyle style) {
        if (style == null) {
            return;
        }
        textPaint.setColor(style.getTextColor());
        // Alpha is set after the colour because setColor also replaces the alpha with the colour's
        // own.
        textPaint.setAlpha(style.getAlpha());
        // the panel's letter spacing and skew are slider steps, as its sliders hand them to
        // setLetterSpacing and setSkew
        textPaint.setLetterSpacing(style.getLetterSpacing() / 100f);
        // The value is negated, so 25 becomes skewX -0.25, which leans the text to the right.
        textPaint.setTextSkewX(-style.getSpacingMultiplier() / 100f);
        // A radius of zero or less keeps whatever shadow the paint already has.
        if (style.getShadowRadius() > 0) {
            textPaint.setShadowLayer(style.getShadowRadius(), 0, style.getShadowOffsetY(), style.getShadowColor());
        }
        strokePaint.setColor(style.getStrokeColor());
        strokeWidth = style.getStrokeWidth();
        backgroundPaint.setColor(style.getBackgroundColor());
        if (style.getAlignment() != null) {
            alignment = style.getAlignment();
        }
        // Zero or less keeps the current line limit.
        if (style.getMaxLines() > 0) {
            maxLines = style.getMaxLines();
        }
        if (style.getFontFamily() != null) {
            setFont(style.getFontFamily());
        }
        // the frame and its handles take the restyled text's new size
        needsUpdate.set(true);
        relayout();
    }

    /** "default" is the system's typeface; any other name is a font file's path in the assets, as the font list gives it. */
    private void setFont(String font) {
        fontFamily = font;
        textPaint.setTypeface("default".equals(font) ? Typeface.DEFAULT
                : Typeface.createFromAsset(editor.getContext().getAssets(), font));
    }

    public void setFontSize(int size) {
        textPaint.setTextSize(size);
        relayout();
    }

    public void setTextColor(int color) {
        // The current alpha is saved and put back, because setColor would replace it with the new
        // colour's alpha.
        int alpha = textPaint.getAlpha();
        textPaint.setColor(color);
        textPaint.setAlpha(alpha);
        refresh();
    }

    public void setTextAlpha(int alpha) {
        textPaint.setAlpha(alpha);
        refresh();
    }

    public void setShadow(int radius, int distance, int angle) {
        double rad = Math.toRadians(angle);
        // The angle turns the distance into an offset: distance 10 at 90 degrees gives dx about 0
        // and dy 10. The radius is kept at 0.1 or more, because a zero radius removes the shadow
        // layer. A missing shadow colour (0) becomes black.
        textPaint.setShadowLayer(Math.max(radius, 0.1f), (float) (distance * Math.cos(rad)),
                (float) (distance * Math.sin(rad)), textPaint.getShadowLayerColor() == 0 ? Color.BLACK : textPaint.getShadowLayerColor());
        refresh();
    }

    public void setShadowColor(int color) {
        // Only the colour changes. The offset and radius are kept, with the same 0.1 floor, so a
        // colour set before any shadow exists still shows.
        textPaint.setShadowLayer(Math.max(textPaint.getShadowLayerRadius(), 0.1f), textPaint.getShadowLayerDx(),
                textPaint.getShadowLayerDy(), color);
        refresh();
    }

    public void setLetterSpacing(int progress) {
        // Letter spacing is in ems, so progress 10 adds a tenth of the text size between letters.
        textPaint.setLetterSpacing(progress / 100f);
        relayout();
    }

    public void setLineSpacing(int progress) {
        lineSpacing = 1f + progress / 100f;
        relayout();
    }

    public void setRotation(float degrees) {
        // rotateBy takes a change, so the difference from the current angle reaches the requested
        // angle: at 30 degrees, asking for 90 rotates by 60.
        rotateBy(degrees - getRotation());
        refresh();
    }

    public void setStrokeWidth(int width) {
        strokeWidth = width;
        refresh();
    }

    public void setOutlineWidth(float width) {
        strokeWidth = width;
        refresh();
    }

    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
        refresh();
    }

    public void setAlignment(Layout.Alignment alignment) {
        this.alignment = alignment;
        relayout();
    }

    public void setBackground(int color) {
        backgroundPaint.setColor(color);
        refresh();
    }

    public void setHighlight(int color) {
        highlight = color;
        refresh();
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        relayout();
    }

    public void setSkew(int skew) {
        textPaint.setTextSkewX(-skew / 100f);
        relayout();
    }

    public void setUnderline(int key) {
        // Any non-zero key turns underlining on.
        textPaint.setUnderlineText(key != 0);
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
        if (layout == null) {
            return;
        }
        // The background fills the whole frame and is drawn first, so the text sits on top. The
        // highlight paint copies backgroundPaint and changes only its colour.
        canvas.drawRect(frame, backgroundPaint);
        if (highlight != 0) {
            Paint paint = new Paint(backgroundPaint);
            paint.setColor(highlight);
            canvas.drawRect(frame, paint);
        }
        canvas.save();
        // A StaticLayout draws from (0, 0), so the canvas is moved to the frame's top-left corner
        // and restored afterwards.
        canvas.translate(frame.left, frame.top);
        // The outline strokes the same layout with textPaint, because the layout draws with that
        // paint. The fill pass after it covers the stroke's inner half. Style and colour are
        // restored before the fill; the stroke width stays set, which a FILL paint ignores.
        if (strokeWidth > 0) {
            int color = textPaint.getColor();
            Paint.Style style = textPaint.getStyle();
            textPaint.setStyle(Paint.Style.STROKE);
            textPaint.setStrokeWidth(strokeWidth);
            textPaint.setColor(strokePaint.getColor());
            layout.draw(canvas);
            textPaint.setStyle(style);
            textPaint.setColor(color);
        }
        layout.draw(canvas);
        canvas.restore();
    }

    @Override
    protected void serializeExtra(JsonWriter writer) throws IOException {
        // These keys must match the ones deserialize reads from Params.
        writer.name("Text").value(text.toString());
        writer.name("TextColor").value(textPaint.getColor());
        writer.name("TextSize").value(textPaint.getTextSize());
        writer.name("StrokeColor").value(strokePaint.getColor());
        writer.name("StrokeWidth").value(strokeWidth);
        writer.name("Background").value(backgroundPaint.getColor());
        // Alignment is stored by its enum name so that valueOf can read it back.
        writer.name("Alignment").value(alignment.name());
        writer.name("Font").value(fontFamily);
        // Letter spacing and skew are stored as paint values, not slider steps, and deserialize
        // sets them back unchanged.
        writer.name("LetterSpacing").value(textPaint.getLetterSpacing());
        writer.name("SkewX").value(textPaint.getTextSkewX());
        writer.name("LineSpacing").value(lineSpacing);
    }

    /** Each element is an object of its own in its layer's array, as the layer reads it back. */
    @Override
    public void serialize(JsonWriter writer) throws IOException {
        writer.beginObject();
        super.serialize(writer);
        writer.endObject();
    }

    /** Reads back what serialize wrote: the transform, then the text and its style. */
    @Override
    public TaskGroup deserialize(JSONObject object, ProcessType processType) {
        // The base class restores the transform first. setText comes last, so its single relayout
        // measures with the restored size, font and spacing, since the setters before it do not
        // lay out.
        super.deserialize(object, processType);
        // Without a Params object, only the transform is restored.
        JSONObject params = object.getJSONObject("Params");
        if (params != null) {
            textPaint.setColor(params.getIntValue("TextColor"));
            textPaint.setTextSize(params.getFloatValue("TextSize"));
            strokePaint.setColor(params.getIntValue("StrokeColor"));
            strokeWidth = params.getFloatValue("StrokeWidth");
            backgroundPaint.setColor(params.getIntValue("Background"));
            // valueOf throws if the stored name is missing or is not an Alignment constant.
            alignment = Layout.Alignment.valueOf(params.getString("Alignment"));
            textPaint.setLetterSpacing(params.getFloatValue("LetterSpacing"));
            textPaint.setTextSkewX(params.getFloatValue("SkewX"));
            lineSpacing = params.getFloatValue("LineSpacing");
            if (params.getString("Font") != null) {
                setFont(params.getString("Font"));
            }
            setText(params.getString("Text"));
        }
        // No task group is returned, because everything here is applied at once.
        return null;
    }

    private void relayout() {
        // The width is the widest line in pixels, rounded up, and at least 1 so that the builder
        // gets a positive width. For example, lines measuring 120.3 and 80 give 121.
        int width = (int) Math.ceil(Math.max(1f, maxLineWidth()));
        layout = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, width)
                .setAlignment(alignment)
                .setLineSpacing(0f, lineSpacing)
                .setMaxLines(maxLines)
                .build();
        // An empty frame is centred at half the new size, which puts its corner at 0,0. Otherwise
        // the old centre is kept, so the text grows or shrinks about it. With width 121 and height
        // 40 about (200, 100), the frame runs from (139.5, 80) to (260.5, 120).
        float cx = frame.isEmpty() ? width / 2f : frame.centerX();
        float cy = frame.isEmpty() ? layout.getHeight() / 2f : frame.centerY();
        frame.set(cx - width / 2f, cy - layout.getHeight() / 2f, cx + width / 2f, cy + layout.getHeight() / 2f);
        refresh();
    }

    private float maxLineWidth() {
        float max = 0;
        // The limit -1 keeps trailing empty strings, so a final newline still counts as a line of
        // width 0.
        for (String line : text.toString().split("\n", -1)) {
            max = Math.max(max, textPaint.measureText(line));
        }
        return max;
    }
}
