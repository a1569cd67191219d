/*
 * Builds EditorLayout objects from JSON. loadLayouts reads one asset file chosen by layout count,
 * parses it with fastjson and hands each entry of its "Layout" array to parseLayout, collecting
 * the results in a SparseArrayCompat keyed by layout id. parseLayout creates a quadrangle layout
 * when a "Quadrangle" array exists, and otherwise a path layout from "PathShape", registering
 * points, lines and shapes in the layout's id registry as it goes. parsePoint turns an object with
 * Id, X and Y into a Point2 and is shared with EditorLayout.readFrom.
 */
package com.fenvaro.lib.photos.editor.shape;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;
import android.view.InflateException;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import androidx.collection.SparseArrayCompat;

import org.apache.commons.io.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class LayoutLoader {

    /**
     * Returns null when the object has neither a Quadrangle nor a PathShape array; when both
     * exist, only the quadrangles are read.
     */
    public static EditorLayout parseLayout(JSONObject layout) {
        int layoutId = layout.getInteger("Id");
        String layoutIcon = layout.getString("Icon");
        boolean regular = layout.getBoolean("isRegular");
        JSONArray quadrangles = layout.getJSONArray("Quadrangle");
        if (quadrangles != null) {
            EditorLayout editorLayout = new EditorLayout(layoutId, ShapeType.QUADRANGLE);
            editorLayout.setIcon(layoutIcon);
            // The count becomes the folder name in getAssetPath; for example, four quadrangles
            // give layouts_4.
            editorLayout.setCount(quadrangles.size() + "");
            editorLayout.setRegular(regular);

            // Shared lines are parsed before the quadrangles, so their points and lines are
            // already registered when quadrangle lines refer to them by id.
            JSONArray sharedLines = layout.getJSONArray("Line");
            if (sharedLines != null) {
                for (int i = 0; i < sharedLines.size(); ++i) {
                    JSONObject jo = sharedLines.getJSONObject(i);
                    int lineId = jo.getIntValue("Id");
                    JSONArray jsonArray = jo.getJSONArray("Point");
                    if (jsonArray != null && jsonArray.size() == 2) {
                        JSONObject startJson = jsonArray.getJSONObject(0);
                        Point2 start = parsePoint(startJson);
                        editorLayout.putItem(start.getId(), start);
                        JSONObject endJson = jsonArray.getJSONObject(1);
                        Point2 end = parsePoint(endJson);
                        editorLayout.putItem(end.getId(), end);
                        Line line = new Line(lineId, start, end);
                        editorLayout.addLine(line);
                        editorLayout.putItem(lineId, line);
                    } else {
                        throw new InflateException("Two points connected into line.");
                    }
                }
            }

            // Each quadrangle needs exactly four points and four lines, and each line exactly two
            // points; any other count throws InflateException, which loadLayouts does not catch.
            for (int i = 0; i < quadrangles.size(); ++i) {
                JSONObject jo = quadrangles.getJSONObject(i);
                int quadrangleId = jo.getIntValue("Id");
                JSONArray ja = jo.getJSONArray("Point");
                if (ja != null && ja.size() == 4) {
                    // Corner points are registered before the lines below look up their endpoints
                    // by id; a later point with an id already in use replaces the earlier one.
                    for (int ia = 0; ia < ja.size(); ++ia) {
                        JSONObject pt = ja.getJSONObject(ia);
                        Point2 point = parsePoint(pt);
                        editorLayout.putItem(point.getId(), point);
                    }
                } else {
                    throw new InflateException("Four points form a quadrangle.");
                }
                JSONArray quadrangleLines = jo.getJSONArray("Line");
                if (quadrangleLines != null && quadrangleLines.size() == 4) {
                    Line[] lines = new Line[4];
                    for (int ia = 0; ia < quadrangleLines.size(); ++ia) {
                        JSONObject lineJson = quadrangleLines.getJSONObject(ia);
                        int lineId = lineJson.getIntValue("Id");

                        JSONArray linePoints = lineJson.getJSONArray("Point");
                        if (linePoints != null && linePoints.size() == 2) {
                            JSONObject startJson = linePoints.getJSONObject(0);
                            JSONObject endJson = linePoints.getJSONObject(1);
                            int startId = startJson.getIntValue("Id");
                            int endId = endJson.getIntValue("Id");
                            // getItem returns Object on the raw EditorLayout, hence the casts; an
                            // unknown point id gives null, the Line constructor then throws
                            // NullPointerException, and loadLayouts skips this layout.
                            Point2 start = (Point2) editorLayout.getItem(startId, Point2.class);
                            Point2 end = (Point2) editorLayout.getItem(endId, Point2.class);
                            Line line = new Line(lineId, start, end);
                            JSONObject relation = lineJson.getJSONObject("Relation");
                            if (relation != null) {
                                JSONObject parent = relation.getJSONObject("Parent");
                                if (parent != null) {
                                    int lid = parent.getIntValue("Id");
                                    Relation r = Relation.create(Relation.Parent, lid);
                                    line.setRelation(r);
                                    // The parent must be a shared line or a line defined earlier;
                                    // the parent records this child's id through addId.
                                    Line parentLine = (Line) editorLayout.getItem(lid, Line.class);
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
                            editorLayout.putItem(lineId, line);
                        } else {
                            throw new InflateException("Two points connected into line.");
                        }
                    }
                    // Lines are passed in JSON order; unlike EditorLayout.readFrom, no corners are
                    // set here, and the shape is also stored in the registry under its id.
                    QuadrangleShape shape = new QuadrangleShape(quadrangleId, lines[0], lines[1], lines[2], lines[3]);
                    editorLayout.addShape(shape);
                    editorLayout.putItem(quadrangleId, shape);
                } else {
                    throw new InflateException("Quadrangle consists of four lines.");
                }
            }
            return editorLayout;
        }

        // Path layouts hold only PathShape entries, each built from its id and path data string;
        // no lines or points are registered.
        JSONArray pathShapes = layout.getJSONArray("PathShape");
        if (pathShapes != null) {
            EditorLayout editorLayout = new EditorLayout(layoutId, ShapeType.PATH);
            editorLayout.setIcon(layoutIcon);
            editorLayout.setCount(pathShapes.size() + "");
            editorLayout.setRegular(regular);
            for (int i = 0; i < pathShapes.size(); ++i) {
                JSONObject jo = pathShapes.getJSONObject(i);
                int pathId = jo.getIntValue("Id");
                String path = jo.getString("Path");
                PathShape pathShape = new PathShape(pathId, path);
                editorLayout.addShape(pathShape);
                editorLayout.putItem(pathId, pathShape);
            }
            return editorLayout;
        }
        return null;
    }

    private static String assetPath(int layoutId) {
        // Example: 3 gives editor_layouts/layout3.json.
        return "editor_layouts/" +
                "layout" +
                layoutId +
                ".json";
    }

    /**
     * Line.fitInRect treats X and Y as percentages of the target rect.
     */
    public static Point2 parsePoint(JSONObject point) {
        int id = point.getIntValue("Id");
        float x = point.getFloatValue("X");
        float y = point.getFloatValue("Y");
        return new Point2(id, x, y);
    }

    /**
     * Returns null when the context has no AssetManager, the asset cannot be opened or read, the
     * parse yields null, or there is no "Layout" array; try-with-resources closes the stream in
     * every case.
     */
    public static SparseArrayCompat<EditorLayout> loadLayouts(Context context, int layoutCount) {
        AssetManager am = context.getAssets();
        if (am != null) {
            String p = assetPath(layoutCount);
            try (InputStream is = am.open(p)) {
                String jsonStr;
                try {
                    jsonStr = IOUtils.toString(is, "UTF-8");
                } catch (NoClassDefFoundError ex) {
                    // Read the stream manually when the IO library is unavailable
                    ByteArrayOutputStream result = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int length;
                    while ((length = is.read(buffer)) != -1) {
                        result.write(buffer, 0, length);
                    }
                    // Decodes the bytes with the platform default charset, which is UTF-8 on
                    // Android.
                    jsonStr = result.toString();
                }
                JSONObject jo = JSON.parseObject(jsonStr);
                if (jo != null) {
                    JSONArray ja = jo.getJSONArray("Layout");
                    if (ja != null) {
                        final SparseArrayCompat<EditorLayout> layouts = new SparseArrayCompat<>();
                        // Layouts that parse to null are dropped, so the result may be empty, but
                        // it is not null once the Layout array exists.
                        for (int i = 0, size = ja.size(); i < size; ++i) {
                            // A JSONException or NullPointerException skips only that layout; an
                            // InflateException is not caught and aborts the whole load.
                            try {
                                JSONObject item = ja.getJSONObject(i);
                                EditorLayout layout = parseLayout(item);

                                // A later layout with the same id is put under the same key
                                // through put.
                                if (layout != null)
                                    layouts.put(layout.getId(), layout);
                            } catch (JSONException | NullPointerException e) {
                                // String.valueOf turns a null message into the text "null" instead
                                // of failing.
                                Log.e("LayoutHelper", String.valueOf(e.getMessage()));
                            }
                        }
                        return layouts;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

}
