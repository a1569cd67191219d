package com.fenvaro.lib.photos.editor.layer.crop.sticker;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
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
    private final List<NamedPath> strokes = new ArrayList<>();
    private final List<Paint> paints = new ArrayList<>();
    private final RectF frame = new RectF();
    private final int layerIndex;
    private boolean editing;
    private int shapeType;
    private int brushWidth = 20;
    private int brushOpacity = 255;
    private int paintStyle = Color.WHITE;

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
            case MotionEvent.ACTION_DOWN:
                NamedPath stroke = new NamedPath("Stroke");
                stroke.moveTo(x, y);
                strokes.add(stroke);
                paints.add(newPaint(paintStyle, brushWidth, brushOpacity));
                frame.union(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (!strokes.isEmpty()) {
                    strokes.get(strokes.size() - 1).lineTo(x, y);
                    frame.union(x, y);
                }
                break;
            default:
                break;
        }
        refresh();
        return true;
    }

    @Override
    public RectF getBounds2() {
        return frame;
    }

    @Override
    protected int getSizeHint() {
        return -1;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        for (int i = 0; i < strokes.size(); i++) {
            canvas.drawPath(strokes.get(i), paints.get(i));
        }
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
        for (int i = 0; i < strokes.size(); i++) {
            writer.beginObject();
            Paint paint = paints.get(i);
            writer.name("Color").value(paint.getColor());
            writer.name("Width").value(paint.getStrokeWidth());
            writer.name("Alpha").value(paint.getAlpha());
            strokes.get(i).serialize(writer);
            writer.endObject();
        }
        writer.endArray();
        writer.endObject();
    }

    @Override
    public TaskGroup deserialize(JSONObject json, ProcessType type) {
        super.deserialize(json, type);
        shapeType = json.getIntValue("ShapeType");
        JSONArray array = json.getJSONArray("Strokes");
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                JSONObject item = array.getJSONObject(i);
                NamedPath stroke = new NamedPath("Stroke");
                stroke.deSerializePath(item, type);
                strokes.add(stroke);
                paints.add(newPaint(item.getIntValue("Color"), item.getFloatValue("Width"), item.getIntValue("Alpha")));
            }
        }
        return null;
    }

    private static Paint newPaint(int color, float width, int alpha) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(color);
        paint.setStrokeWidth(width);
        paint.setAlpha(alpha);
        return paint;
    }
}
