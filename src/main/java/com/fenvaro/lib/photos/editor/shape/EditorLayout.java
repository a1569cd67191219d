/*
 * Holds one editor layout: its shared lines, its shapes, and a registry that stores parsed points,
 * lines and shapes by runtime class and integer id. LayoutLoader.parseLayout fills it through
 * addLine, addShape and putItem, readFrom fills it from a JSON object of the same shape, and
 * serialize writes it back as a "Layout" object. Items are found by id through getItem, so points
 * must be stored before the lines that join them, and a parent line before any line that names it.
 * getAssetPath joins the icon and shape count set by LayoutLoader into an asset URL.
 */
package com.fenvaro.lib.photos.editor.shape;

import android.graphics.PointF;
import android.util.JsonWriter;
import android.view.InflateException;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import androidx.collection.SparseArrayCompat;
import com.fenvaro.photos.imageprocs.ProcessType;
import com.fenvaro.photos.imageprocs.json.JsonSerializable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EditorLayout<T extends Shape> implements JsonSerializable<Void> {

    private final int id;
    private final ShapeType type;
    private final ArrayList<Line> lines = new ArrayList<>();
    private final ArrayList<T> shapes = new ArrayList<>();
    private final HashMap<Class, SparseArrayCompat> itemsByClass;
    private String icon;
    /**
     * Shape count as a string, set by LayoutLoader from the size of the Quadrangle or PathShape
     * array and used as the folder name in getAssetPath.
     */
    private String count;
    private boolean regular = true;


    public EditorLayout(int id, ShapeType type) {
        this.id = id;
        this.type = type;
        this.itemsByClass = new HashMap<>();
    }

    void addLine(Line line) {
        lines.add(line);
    }

    void addShape(T shape) {
        shapes.add(shape);
    }

    /**
     * Fills this layout from a JSON object with the same keys LayoutLoader reads, picking the
     * branch from this layout's own type field; a type other than QUADRANGLE or PATH reads
     * nothing. Always returns null.
     */
    public Void readFrom(JSONObject jsonOb, ProcessType type) {
        if (this.type == ShapeType.QUADRANGLE) {
            // Line
            JSONArray sharedLines = jsonOb.getJSONArray("Line");
            if (sharedLines != null) {
                for (int i = 0, size = sharedLines.size(); i < size; ++i) {
                    JSONObject jo = sharedLines.getJSONObject(i);
                    int lineId = jo.getIntValue("Id");
                    JSONArray jsonArray = jo.getJSONArray("Point");
                    if (jsonArray != null && jsonArray.size() == 2) {
                        JSONObject startJson = jsonArray.getJSONObject(0);
                        Point2 start = LayoutLoader.parsePoint(startJson);
                        putItem(start.getId(), start);
                        JSONObject endJson = jsonArray.getJSONObject(1);
                        Point2 end = LayoutLoader.parsePoint(endJson);
                        putItem(end.getId(), end);
                        Line line = new Line(lineId, start, end);
                        addLine(line);
                        putItem(lineId, line);
                    } else {
                        throw new InflateException("Two points connected into line.");
                    }
                }
            }
            // Quadrangle
            JSONArray quadrangles = jsonOb.getJSONArray("Quadrangle");
            for (int i = 0; quadrangles != null && i < quadrangles.size(); ++i) {
                JSONObject jo = quadrangles.getJSONObject(i);
                int quadrangleId = jo.getIntValue("Id");
                // Point
                JSONArray cornerPoints = jo.getJSONArray("Point");
                if (cornerPoints != null && cornerPoints.size() == 4) {
                    // Corners come from the PointX and PointY keys of each point object, separate
                    // from the X and Y keys that parsePoint reads for the registered Point2.
                    PointF[] corners = new PointF[cornerPoints.size()];
                    for (int ia = 0; ia < cornerPoints.size(); ++ia) {
                        JSONObject cornerJson = cornerPoints.getJSONObject(ia);
                        Point2 point = LayoutLoader.parsePoint(cornerJson);
                        putItem(point.getId(), point);
                        float pointX = cornerJson.getFloat("PointX");
                        float pointY = cornerJson.getFloat("PointY");
                        corners[ia] = new PointF(pointX, pointY);
                    }
                    // Line
                    JSONArray quadrangleLines = jo.getJSONArray("Line");
                    if (quadrangleLines != null && quadrangleLines.size() == 4) {
                        Line[] lines = new Line[4];
                        for (int ia = 0; ia < quadrangleLines.size(); ++ia) {
                            JSONObject lineJson = quadrangleLines.getJSONObject(ia);
                            int lineId = lineJson.getIntValue("Id");

                            JSONArray points = lineJson.getJSONArray("Point");
                            if (points != null && points.size() == 2) {
                                JSONObject startJson = points.getJSONObject(0);
                                JSONObject endJson = points.getJSONObject(1);
                                int startId = startJson.getIntValue("Id");
                                int endId = endJson.getIntValue("Id");
                                // Endpoints are found by id only, so they must be corner points
                                // stored in the loop above or shared-line points; an id that is
                                // not found gives null.
                                Point2 start = getItem(startId, Point2.class);
                                Point2 end = getItem(endId, Point2.class);
                                Line line = new Line(lineId, start, end);
                                JSONObject relation = lineJson.getJSONObject("Relation");
                                if (relation != null) {
                                    JSONObject parent = relation.getJSONObject("Parent");
                                    if (parent != null) {
                                        int lid = parent.getIntValue("Id");
                                        Relation r = Relation.create(Relation.Parent, lid);
                                        line.setRelation(r);
                                        // The parent line must already be registered under
                                        // Line.class, from the shared Line array or an earlier
                                        // line; otherwise getItem returns null and addId throws
                                        // NullPointerException.
                                        Line parentLine = getItem(lid, Line.class);
                                        parentLine.addId(lineId);
                                    } else {
                                        JSONObject neighbor = relation.getJSONObject("Neighbor");
                                        if (neighbor != null) {
                                            int nid = neighbor.getIntValue("Id");
                                            Relation r = Relation.create(Relation.Neighbor, nid);
                                            line.setRelation(r);
                                        }
                                    }
                                }
                                lines[ia] = line;
                                putItem(lineId, line);
                            } else {
                                throw new InflateException("Two points connected into line.");
                            }
                        }
                        // The four lines are passed in the order they appear in the JSON array.
                        QuadrangleShape shape = new QuadrangleShape(quadrangleId, lines[0], lines[1], lines[2], lines[3]);
                        shape.setCorners(corners);
                        // Unlike LayoutLoader.parseLayout, a quadrangle read here gets its corners
                        // set and is added to the shape list, but it is not stored through
                        // putItem.
                        addShape((T) shape);
                    } else {
                        throw new InflateException("Quadrangle consists of four lines.");
                    }
                } else {
                    throw new InflateException("Four points form a quadrangle.");
                }
            }
        } else if (this.type == ShapeType.PATH) {
            JSONArray pathShapes = jsonOb.getJSONArray("PathShape");
            if (pathShapes != null) {
                for (int i = 0, size = pathShapes.size(); i < size; ++i) {
                    JSONObject jo = pathShapes.getJSONObject(i);
                    int pathId = jo.getIntValue("Id");
                    String path = jo.getString("Path");
                    PathShape pathShape = new PathShape(pathId, path);
                    addShape((T) pathShape);
                }
            }
        }
        return null;
    }

    /**
     * Returns the live id map for exactly that class, or null when nothing of that class has been
     * stored.
     */
    public <V> SparseArrayCompat<V> getItemsOf(final Class<V> type) {
        return itemsByClass.get(type);
    }

    /**
     * Returns null when no item of the class has been stored or the id is absent; the class must
     * match the stored item's runtime class exactly, because putItem keys by getClass().
     */
    public <V> V getItem(int id, final Class<V> type) {
        final SparseArrayCompat<V> items = itemsByClass.get(type);
        if (items != null) {
            return items.get(id);
        }
        return null;
    }

    public String getAssetPath() {
        return "file:///android_asset/editor_layouts/layouts_" + count + "/" + icon;
    }

    public int getId() {
        return id;
    }

    public String getShapeName() {
        // Any type other than QUADRANGLE is named "PathShape", which is also the array key
        // serialize writes for the shapes.
        return type == ShapeType.QUADRANGLE ? "Quadrangle" : "PathShape";
    }

    public ShapeType getType() {
        return type;
    }

    public List<T> getShapes() {
        return shapes;
    }

    public boolean isRegular() {
        return regular;
    }

    /**
     * An item stored again under the same class and id goes to the same map entry through put.
     */
    public <V> void putItem(int id, V item) {
        // Keyed by the item's runtime class, so a subclass instance is stored apart from its
        // superclass and getItem must ask for the concrete class.
        @SuppressWarnings("unchecked")
        final Class<V> clazz = (Class<V>) item.getClass();
        SparseArrayCompat<V> intKeyMap = itemsByClass.get(clazz);
        if (intKeyMap == null) {
            intKeyMap = new SparseArrayCompat<>();
            itemsByClass.put(clazz, intKeyMap);
        }
        intKeyMap.put(id, item);
    }

    /**
     * Writes a named "Layout" member, so the writer must already be inside an open object; lines
     * and shapes serialize themselves in list order.
     */
    @Override
    public void serialize(JsonWriter writer) throws IOException {
        // Layout
        writer.name("Layout");
        writer.beginObject();
        // Id
        writer.name("Id");
        writer.value(id);
        // Empty arrays are left out entirely; readFrom handles a missing "Line" or
        // "Quadrangle" array.
        if (lines.size() > 0) {
            writer.name("Line");
            writer.beginArray();
            for (Line line : lines) {
                line.serialize(writer);
            }
            writer.endArray();
        }
        if (shapes.size() > 0) {
            writer.name(getShapeName());
            writer.beginArray();
            for (T t : shapes) {
                t.serialize(writer);
            }
            writer.endArray();
        }
        writer.endObject();
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setRegular(boolean regular) {
        this.regular = regular;
    }
}
