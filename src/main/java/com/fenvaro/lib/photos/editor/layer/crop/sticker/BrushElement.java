/*
 * Records freehand strokes on a brush layer and draws them back. Three parallel lists hold, at the
 * same index, each stroke's path, its Paint and its mark (a String, a Drawable[] or null), and the
 * undone lists mirror them for redo. Touches while editing start and extend strokes with the
 * settings in force at ACTION_DOWN. drawContent picks text, stamps or a plain line for each mark,
 * and serialize and deserialize write and rebuild the same three lists from JSON.
 */
package com.fenvaro.lib.photos.editor.layer.crop.sticker;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.graphics.RectF;
import android.util.JsonWriter;
import android.view.MotionEvent;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.lib.photos.editor.crop.NamedPath;
import com.fenvaro.lib.photos.editor.crop.TransformableLayer;
import com.fenvaro.lib.photos.editor.layer.BrushNewLayer;
import com.fenvaro.photos.imageprocs.ProcessType;
import com.fenvaro.photos.imageprocs.TaskGroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The strokes drawn with the brush on a brush layer. While it is being edited each touch draws a
 * stroke with the current width, opacity and paint colour; otherwise it moves like any element.
 */
public class BrushElement extends TransformableLayer {
    /**
     * Index i of strokes, paints and marks together describes one stroke, and every add, undo and
     * redo changes all three lists at once.
     */
    private final List<NamedPath> strokes = new ArrayList<>();
    private final List<Paint> paints = new ArrayList<>();
    /**
     * What each stroke draws: its text, its drawables, or null for a plain line.
     */
    private final List<Object> marks = new ArrayList<>();
    /**
     * Strokes taken back by undo, newest last, with their paints and marks in the same order; a
     * new stroke empties all three lists.
     */
    private final List<NamedPath> undone = new ArrayList<>();
    private final List<Paint> undonePaints = new ArrayList<>();
    private final List<Object> undoneMarks = new ArrayList<>();
    /**
     * Grows to take in each touched point and each loaded stroke's bounds; getBounds reports it,
     * and undo leaves it as it is.
     */
    private final RectF frame = new RectF();
    private final int layerIndex;
    /**
     * When false, touches go to the superclass and move the element instead of drawing.
     */
    private boolean editing;
    private int shapeType;
    private int brushWidth = 20;
    private int brushOpacity = 255;
    /**
     * A colour int, not a style; each new stroke's paint takes it as its colour.
     */
    private int paintStyle = Color.WHITE;
    private boolean eraser;
    private String text;
    private Drawable[] drawables;

    public BrushElement(BrushNewLayer layer, int layerIndex) {
        super(layer);
        this.layerIndex = layerIndex;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    @Override
    public boolean isEditing() {
        return editing;
    }

    public void setPaintStyle(int color) {
        this.paintStyle = color;
    }

    /**
     * While set, new strokes erase what was drawn before them.
     */
    public void setDirty(boolean eraser) {
        this.eraser = eraser;
    }

    /**
     * The text written along each new stroke; null draws plain lines.
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * Drawables stamped in turn along each new stroke, one per brush width.
     */
    public void setDrawables(Drawable[] drawables) {
        this.drawables = drawables;
    }

    /**
     * Takes back the last stroke. Returns 1 when no stroke is left to take back, else 0.
     */
    public int undo() {
        if (!strokes.isEmpty()) {
            undone.add(strokes.remove(strokes.size() - 1));
            undonePaints.add(paints.remove(paints.size() - 1));
            undoneMarks.add(marks.remove(marks.size() - 1));
            refresh();
        }
        // Example: with two strokes, the first undo returns 0 and the second returns 1; with no
        // strokes nothing moves and it returns 1.
        return strokes.isEmpty() ? 1 : 0;
    }

    /**
     * Puts back the last stroke taken back. Returns 2 when none is left to put back, else 0.
     */
    public int redo() {
        if (!undone.isEmpty()) {
            strokes.add(undone.remove(undone.size() - 1));
            paints.add(undonePaints.remove(undonePaints.size() - 1));
            marks.add(undoneMarks.remove(undoneMarks.size() - 1));
            refresh();
        }
        // Example: after a single undo, redo puts that stroke back and returns 2, since nothing is
        // left to redo.
        return undone.isEmpty() ? 2 : 0;
    }

    public int getShapeType() {
        return shapeType;
    }

    public void setShapeType(int shapeType) {
        this.shapeType = shapeType;
    }

    public int getBrushWidth() {
        return brushWidth;
    }

    public void setBrushWidth(int brushWidth) {
        this.brushWidth = brushWidth;
    }

    public int getBrushOpacity() {
        return brushOpacity;
    }

    public void setBrushOpacity(int brushOpacity) {
        this.brushOpacity = brushOpacity;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!editing) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            // The settings in force now are fixed into the new stroke's Paint and mark, so later
            // changes to width, colour or text affect only later strokes.
            case MotionEvent.ACTION_DOWN:
                NamedPath stroke = new NamedPath("Stroke");
                stroke.moveTo(x, y);
                strokes.add(stroke);
                Paint paint = newPaint(paintStyle, brushWidth, brushOpacity);
                Object mark = null;
                // Eraser wins over text, and text wins over drawables, so only one of them shapes
                // a stroke; an eraser stroke keeps a null mark and is drawn as a plain path with
                // CLEAR.
                if (eraser) {
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                } else if (text != null) {
                    paint.setStyle(Paint.Style.FILL);
                    // Text height equals the brush width, so a width of 20 writes 20-pixel text
                    // along the path.
                    paint.setTextSize(brushWidth);
                    mark = text;
                } else if (drawables != null && drawables.length > 0) {
                    mark = drawables;
                }
                paints.add(paint);
                marks.add(mark);
                // A new stroke discards the redo history, because the strokes taken back would no
                // longer follow the last one.
                undone.clear();
                undonePaints.clear();
                undoneMarks.clear();
                frame.union(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Guards against a move or up arriving when no stroke exists, which would
                // otherwise fail on get(-1).
                if (!strokes.isEmpty()) {
                    // ACTION_UP also adds its point, so the stroke ends exactly where the finger
                    // lifts.
                    strokes.get(strokes.size() - 1).lineTo(x, y);
                    frame.union(x, y);
                }
                break;
            default:
                break;
        }
        // Redraws after every event while editing, and the event is always consumed.
        refresh();
        return true;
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
        // The strokes go to a layer of their own, so an eraser stroke clears the strokes before it
        // and not the picture beneath.
        int layer = canvas.saveLayer(null, null);
        for (int i = 0; i < strokes.size(); i++) {
            NamedPath stroke = strokes.get(i);
            Paint paint = paints.get(i);
            Object mark = marks.get(i);
            if (mark instanceof Drawable[]) {
                // The stamps use the stroke width saved in the paint, which is the brush width at
                // the moment the stroke began.
                stampDrawables(canvas, stroke, (Drawable[]) mark, paint.getStrokeWidth());
            } else if (mark instanceof String) {
                // The text starts at the path's start with no offsets and follows the path's
                // direction.
                canvas.drawTextOnPath((String) mark, stroke, 0, 0, paint);
            } else {
                canvas.drawPath(stroke, paint);
            }
        }
        canvas.restoreToCount(layer);
    }

    @Override
    protected void serializeExtra(JsonWriter writer) {
    }

    @Override
    public void serialize(JsonWriter writer) throws IOException {
        writer.beginObject();
        super.serialize(writer);
        writer.name("LayerIndex").value(layerIndex);
        writer.name("ShapeType").value(shapeType);
        writer.name("Strokes");
        writer.beginArray();
        // Each stroke becomes one object holding its paint's colour, width, alpha and an eraser
        // flag, followed by the path's own fields from NamedPath.serialize.
        for (int i = 0; i < strokes.size(); i++) {
            writer.beginObject();
            Paint paint = paints.get(i);
            writer.name("Color").value(paint.getColor());
            writer.name("Width").value(paint.getStrokeWidth());
            writer.name("Alpha").value(paint.getAlpha());
            // In this class only eraser strokes get a xfermode, so a non-null xfermode marks an
            // eraser.
            writer.name("Eraser").value(paint.getXfermode() != null);
            // Only a String mark is written, so a stroke stamped with drawables is saved as its
            // paint and path alone and reloads as a plain line.
            if (marks.get(i) instanceof String) {
                writer.name("Text").value((String) marks.get(i));
            }
            strokes.get(i).serialize(writer);
            writer.endObject();
        }
        writer.endArray();
        writer.endObject();
    }

    @Override
    public TaskGroup deserialize(JSONObject json, ProcessType type) {
        // The superclass reads its own fields first; the loaded strokes are then appended to any
        // strokes already held.
        super.deserialize(json, type);
        shapeType = json.getIntValue("ShapeType");
        JSONArray array = json.getJSONArray("Strokes");
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                JSONObject item = array.getJSONObject(i);
                NamedPath stroke = new NamedPath("Stroke");
                stroke.deSerializePath(item, type);
                strokes.add(stroke);
                RectF bounds = new RectF();
                // Loaded strokes have no touch points, so the frame is widened by each path's
                // bounds instead.
                stroke.computeBounds(bounds, true);
                frame.union(bounds);
                Paint paint = newPaint(item.getIntValue("Color"), item.getFloatValue("Width"), item.getIntValue("Alpha"));
                String mark = item.getString("Text");
                // This keeps the same precedence as onTouchEvent: eraser first, then text, with
                // the text size taken from the saved width.
                if (item.getBooleanValue("Eraser")) {
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                } else if (mark != null) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setTextSize(paint.getStrokeWidth());
                }
                paints.add(paint);
                // The mark is the loaded text or null, so restored strokes draw either as text or
                // as plain lines.
                marks.add(mark);
            }
        }
        return null;
    }

    private static void stampDrawables(Canvas canvas, NamedPath stroke, Drawable[] drawables, float size) {
        android.graphics.PathMeasure measure = new android.graphics.PathMeasure(stroke, false);
        float[] pos = new float[2];
        // Example: a size of 20 gives half 10, so each drawable fills a 20 by 20 box centred on
        // its point; a size of 1.5 still gives half 1 and a 2 by 2 box.
        int half = Math.max(1, (int) size / 2);
        int n = 0;
        // Stamps are spaced one size apart along the path, and at least 1 pixel apart; a path 100
        // long with size 20 gets stamps at 0, 20, 40, 60, 80 and 100, six in all.
        for (float d = 0; d <= measure.getLength(); d += Math.max(1, size), n++) {
            measure.getPosTan(d, pos, null);
            // The drawables are used in turn and start over, so with three drawables the fourth
            // stamp uses the first one again.
            Drawable drawable = drawables[n % drawables.length];
            drawable.setBounds((int) pos[0] - half, (int) pos[1] - half, (int) pos[0] + half, (int) pos[1] + half);
            drawable.draw(canvas);
        }
    }

    private static Paint newPaint(int color, float width, int alpha) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(color);
        paint.setStrokeWidth(width);
        // Alpha is set after the colour because setColor also sets alpha from the colour's top
        // byte; this order lets the brush opacity win.
        paint.setAlpha(alpha);
        return paint;
    }
}
