/*
 * Turns layout JSON files from the app's assets into Layout2 objects. loadLayouts reads
 * editor_splicing/layoutN.json, parses it with fastjson and calls parseLayout on each entry of its
 * Layout array. parseLayout calls parsePhotoElement for each Image entry and parseTextElement for
 * each Text entry, and builds a PathOverlay for each PathShape entry; parsePhotoElement in turn
 * calls parseCoverItem and parseImageTextItem for its nested arrays. All methods are static and
 * keep no state. Missing keys mostly become zero, false or null, except where a boxed getter is
 * unboxed.
 */
package com.fenvaro.lib.photos.editor.splicing;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import androidx.collection.SparseArrayCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SplicingHelper {

    /**
     * For idLayout 2 the path is editor_splicing/layout2.json, relative to the assets root as
     * AssetManager.open expects.
     */
    private static String layoutAssetPath(int idLayout) {
        return "editor_splicing/layout" + idLayout + ".json";
    }

    /**
     * This is the same folder Layout2 uses for its background image and icon paths.
     */
    public static String layoutsAssetPath(String fileName) {
        return "editor_splicing/layouts2/" + fileName;
    }

    /**
     * Returns null when assets are missing, the file cannot be read, or the JSON lacks JSON "Layout"
     * array; otherwise JSON map keyed by layout id.
     */
    public static SparseArrayCompat<Layout2> loadLayouts(Context context, int idLayout) {
        AssetManager assets = context.getAssets();
        if (assets == null) {
            return null;
        }
        String path = layoutAssetPath(idLayout);
        // try-with-resources closes the stream on every exit, including the early null returns. A
        // missing file makes open throw IOException, which is printed and turned into a null
        // result.
        try (InputStream inputStream = assets.open(path)) {
            String json;
            try {
                // Reads the whole stream as UTF-8; if the library class cannot be loaded, the
                // catch below reads the same stream by hand.
                json = org.apache.commons.io.IOUtils.toString(inputStream, "UTF-8");
            } catch (NoClassDefFoundError error) {
                // Fallback when the stream helper library is not available.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    baos.write(buffer, 0, len);
                }
                // toString with no argument decodes with the platform default charset, not with
                // the explicit UTF-8 used above.
                json = baos.toString();
            }
            // Only IOException is caught around this block, so a fastjson JSONException from text
            // that does not parse as a JSON object escapes to the caller.
            JSONObject jsonObject = JSON.parseObject(json);
            if (jsonObject == null) {
                return null;
            }
            JSONArray layoutArray = jsonObject.getJSONArray("Layout");
            if (layoutArray == null) {
                return null;
            }
            SparseArrayCompat<Layout2> layouts = new SparseArrayCompat<>();
            // Each entry is parsed in its own try, so one broken entry is logged and skipped while
            // the others still load. parseLayout can throw NullPointerException for entries
            // missing Id, ParentWidth, ParentHeight, useTemplates, Image or Text.
            for (int i = 0, size = layoutArray.size(); i < size; i++) {
                try {
                    Layout2 layout = parseLayout(layoutArray.getJSONObject(i));
                    // A null layout means the entry had no PathShape array.
                    if (layout == null) {
                        continue;
                    }
                    // A later entry with the same Id replaces an earlier one.
                    layouts.put(layout.getId(), layout);
                } catch (JSONException | NullPointerException ex) {
                    Log.e("SplicingHelper", String.valueOf(ex.getMessage()));
                }
            }
            return layouts;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Requires a PathShape array: without it the result is null and no element is parsed. The
     * element lists keep JSON order, and each element is also indexed by class and id through
     * putElement.
     */
    public static Layout2 parseLayout(JSONObject layoutJSON) {
        // getInteger returns JSON boxed value, so JSON missing "Id" fails on unboxing here.
        int id = layoutJSON.getInteger("Id");
        String icon = layoutJSON.getString("Icon");
        JSONArray imageArray = layoutJSON.getJSONArray("Image");
        JSONArray textArray = layoutJSON.getJSONArray("Text");
        // The block below replaces these starting values with the JSON values. getString gives
        // null for a missing BackgroundColor or BackgroundImage, and getFloatValue gives 0 for
        // missing heights.
        int parentWidth = 0;
        int parentHeight = 0;
        boolean useTemplates = false;
        String backgroundColor = "ffffff";
        String backgroundImage = "";
        float topHeight = 0;
        float bottomHeight = 0;
        if (layoutJSON != null) {
            // getInteger and getBoolean return boxed values, so a missing ParentWidth,
            // ParentHeight or useTemplates throws NullPointerException on unboxing, which
            // loadLayouts catches for each entry.
            parentWidth = layoutJSON.getInteger("ParentWidth");
            parentHeight = layoutJSON.getInteger("ParentHeight");
            useTemplates = layoutJSON.getBoolean("useTemplates");
            backgroundColor = layoutJSON.getString("BackgroundColor");
            backgroundImage = layoutJSON.getString("BackgroundImage");
            topHeight = layoutJSON.getFloatValue("TopHeight");
            bottomHeight = layoutJSON.getFloatValue("BottomHeight");
        }
        JSONArray pathShapeArray = layoutJSON.getJSONArray("PathShape");
        if (pathShapeArray == null) {
            return null;
        } else {
            Layout2 layout = new Layout2(id);
            layout.setIcon(icon);
            layout.setWidth(parentWidth);
            layout.setHeight(parentHeight);
            // The count is passed as JSON string and Layout2 keeps no copy of it.
            layout.setPathShapeCount("" + pathShapeArray.size());
            layout.setUseTemplates(useTemplates);
            layout.setBackgroundColor(backgroundColor);
            layout.setBackgroundImage(backgroundImage);
            layout.setTopHeight(topHeight);
            layout.setBottomHeight(bottomHeight);

            // Image and Text are required at this point, because a missing array makes size()
            // throw NullPointerException. Images are added in JSON order, which is the order
            // serialize later writes them in.
            for (int i = 0; i < imageArray.size(); i++) {
                PhotoElement imageElement = parsePhotoElement(imageArray.getJSONObject(i));
                layout.addImage(imageElement);
                // Indexed by its own Id. A photo and a text with the same Id do not collide,
                // because putElement groups by class.
                layout.putElement(imageElement.getId(), imageElement);
            }

            for (int i = 0; i < textArray.size(); i++) {
                SplicingTextOverlay textElement = parseTextElement(textArray.getJSONObject(i));
                layout.addText(textElement);
                layout.putElement(textElement.getId(), textElement);
            }

            if (pathShapeArray != null) {
                for (int i = 0; i < pathShapeArray.size(); i++) {
                    JSONObject pathShapeJSON = pathShapeArray.getJSONObject(i);
                    // Reassigning id here does not change the layout's id, which was fixed when
                    // Layout2 was constructed above; getIntValue gives 0 for a path without Id.
                    id = pathShapeJSON.getIntValue("Id");
                    String path = pathShapeJSON.getString("Path");
                    // Each path gets the layout's ParentWidth and ParentHeight, and is editable
                    // exactly when the layout's useTemplates flag is true.
                    PathOverlay pathShape = new PathOverlay(id, path, parentWidth, parentHeight);
                    pathShape.setEditable(useTemplates);
                    layout.addPathShape(pathShape);
                    layout.putElement(id, pathShape);
                }
            }

            return layout;
        }
    }

    public static PhotoElement parsePhotoElement(JSONObject imageJSON) {
        // Every value uses a primitive or string getter, so missing keys give 0, false or, for
        // strings, null instead of throwing. For example, an entry with only Id 5 yields a cell at
        // 0,0 with size 0 and empty cover and text lists.
        int id = imageJSON.getIntValue("Id");
        float x = imageJSON.getFloatValue("X");
        float y = imageJSON.getFloatValue("Y");
        float rotate = imageJSON.getFloatValue("Rotate");
        float width = imageJSON.getFloatValue("Width");
        float height = imageJSON.getFloatValue("Height");
        float paddingLeft = imageJSON.getFloatValue("paddingLeft");
        float paddingRight = imageJSON.getFloatValue("paddingRight");
        float paddingTop = imageJSON.getFloatValue("paddingTop");
        int index = imageJSON.getIntValue("index");
        float iconMarginTop = imageJSON.getFloatValue("IconMarginTop");
        float iconMarginLeft = imageJSON.getFloatValue("IconMarginLeft");
        String topAlign = imageJSON.getString("TopAlign");
        String iconTop = imageJSON.getString("IconTop");
        boolean showTop = imageJSON.getBooleanValue("ShowTop");
        boolean showBorder = imageJSON.getBooleanValue("isShowBorder");
        String imageBorderColor = imageJSON.getString("ImageBorderColor");
        float imageBorderSize = imageJSON.getFloatValue("ImageBorderSize");
        float imageBorderRoundSize = imageJSON.getFloatValue("ImageBorderRoundSize");
        JSONArray imageCoverArray = imageJSON.getJSONArray("ImageCover");
        JSONArray imageTextArray = imageJSON.getJSONArray("ImageText");
        List<CoverItem> imageCover = new ArrayList<>();
        List<ImageTextItem> imageText = new ArrayList<>();
        // A missing ImageCover or ImageText array leaves an empty list rather than null, so
        // PhotoElement.serialize can loop over both.
        if (imageCoverArray != null) {
            for (int i = 0; i < imageCoverArray.size(); i++) {
                imageCover.add(parseCoverItem(imageCoverArray.getJSONObject(i)));
            }
        }

        if (imageTextArray != null) {
            for (int i = 0; i < imageTextArray.size(); i++) {
                imageText.add(parseImageTextItem(imageTextArray.getJSONObject(i)));
            }
        }
        return new PhotoElement(
                id,
                x,
                y,
                rotate,
                width,
                height,
                paddingLeft,
                paddingRight,
                paddingTop,
                index,
                iconMarginTop,
                iconMarginLeft,
                topAlign,
                iconTop,
                showTop,
                showBorder,
                imageBorderColor,
                imageBorderSize,
                imageBorderRoundSize,
                imageCover,
                imageText
        );
    }

    /**
     * Reads the keys that CoverItem.serialize writes; absent numbers become 0 and absent strings
     * null.
     */
    public static CoverItem parseCoverItem(JSONObject coverJSON) {
        String imageIcon = coverJSON.getString("ImageIcon");
        String imageAlign = coverJSON.getString("ImageAlign");
        int imageCoverRotate = coverJSON.getIntValue("ImageCoverRotate");
        float marginLeft = coverJSON.getFloatValue("MarginLeft");
        float marginRight = coverJSON.getFloatValue("MarginRight");
        float marginTop = coverJSON.getFloatValue("MarginTop");
        String special = coverJSON.getString("Special");
        return new CoverItem(
                imageIcon,
                imageAlign,
                imageCoverRotate,
                marginLeft,
                marginRight,
                marginTop,
                special
        );
    }

    public static ImageTextItem parseImageTextItem(JSONObject textJSON) {
        String imageContent = textJSON.getString("ImageContent");
        String imageTextAlign = textJSON.getString("ImageTextAlign");
        String imageTextColor = textJSON.getString("ImageTextColor");
        float imageTextSize = textJSON.getFloatValue("ImageTextSize");
        boolean isImageChange = textJSON.getBooleanValue("IsImageChange");
        String imageTextFont = textJSON.getString("ImageTextFont");
        float imageTextHeight = textJSON.getFloatValue("ImageTextHeight");
        int imageTextLong = textJSON.getIntValue("ImageTextLong");
        float imageTextMaxWidth = textJSON.getFloatValue("ImageTextMaxWidth");
        float imageTextMarginLeft = textJSON.getFloatValue("ImageTextMarginLeft");
        float imageTextMarginTop = textJSON.getFloatValue("ImageTextMarginTop");
        String imageTextPositionAlign = textJSON.getString("ImageTextPositionAlign");
        // The id key is read in lower camel case, unlike its neighbours, matching what
        // ImageTextItem.serialize writes.
        int imageTextId = textJSON.getIntValue("imageTextId");
        int imageTextContentType = textJSON.getIntValue("ImageTextContentType");
        String imageTextSpecial = textJSON.getString("ImageTextSpecial");
        // Arguments follow the constructor's order, with the id first and max width before height,
        // not the order the keys are read in.
        return new ImageTextItem(
                imageTextId,
                imageContent,
                imageTextAlign,
                imageTextColor,
                imageTextSize,
                isImageChange,
                imageTextFont,
                imageTextMaxWidth,
                imageTextHeight,
                imageTextLong,
                imageTextMarginLeft,
                imageTextMarginTop,
                imageTextPositionAlign,
                imageTextContentType,
                imageTextSpecial
        );
    }

    /**
     * Unlike the other parsers, "IsEdit" and "IsChange" use getBoolean, so JSON missing key fails on
     * unboxing.
     */
    public static SplicingTextOverlay parseTextElement(JSONObject textJSON) {
        int id = textJSON.getIntValue("Id");
        float x = textJSON.getFloatValue("X");
        float y = textJSON.getFloatValue("Y");
        float rotate = textJSON.getFloatValue("Rotate");
        float width = textJSON.getFloatValue("Width");
        float height = textJSON.getFloatValue("Height");
        String color = textJSON.getString("Color");
        int size = textJSON.getIntValue("Size");
        String textFont = textJSON.getString("TextFont");
        String content = textJSON.getString("Content");
        int contentType = textJSON.getIntValue("ContentType");
        String timeType = textJSON.getString("TimeType");
        int textLong = textJSON.getIntValue("TextLong");
        String align = textJSON.getString("Align");
        boolean isEdit = textJSON.getBoolean("IsEdit");
        boolean isChange = textJSON.getBoolean("IsChange");
        int maxWidth = textJSON.getIntValue("MaxWidth");
        return new SplicingTextOverlay(
                id,
                x,
                y,
                rotate,
                width,
                height,
                size,
                color,
                textFont,
                content,
                contentType,
                timeType,
                textLong,
                align,
                isEdit,
                isChange,
                maxWidth
        );
    }
}
