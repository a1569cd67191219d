/*
 * Checks, under Robolectric, how four template readers turn fastjson objects into layouts.
 * LayoutLoader builds collage cells, FreeHelper builds freely placed elements, PosterParser builds
 * posters from images, texts and path shapes, and SplicingHelper builds spliced layouts. Each
 * reader gets a hand-written JSON object, and the test checks the parsed type, the element counts,
 * chosen values and an asset URL that ends in the Icon name. A JSON object without the entries
 * that make a layout must come back as null. The last test loads the bundled asset files through
 * every reader for each image count from 2 to 9.
 */
package com.fenvaro.lib.photos.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.collection.SparseArrayCompat;
import org.robolectric.RuntimeEnvironment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.lib.photos.editor.layout2.FreeHelper;
import com.fenvaro.lib.photos.editor.layout2.LayoutConfig;
import com.fenvaro.lib.photos.editor.poster.PosterLayout;
import com.fenvaro.lib.photos.editor.poster.PosterParser;
import com.fenvaro.lib.photos.editor.shape.EditorLayout;
import com.fenvaro.lib.photos.editor.shape.Line;
import com.fenvaro.lib.photos.editor.shape.LayoutLoader;
import com.fenvaro.lib.photos.editor.shape.ShapeType;
import com.fenvaro.lib.photos.editor.splicing.Layout2;
import com.fenvaro.lib.photos.editor.splicing.SplicingHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the collage, free, poster and splicing templates are read by: the JSON keys each mode
 * takes, which entries make a layout, and the asset files the modes load for 2 to 9 images.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateParsingTest {

    private static final String QUAD = "{\"Id\":7,\"Icon\":\"q.png\",\"isRegular\":false,"
            + "\"Line\":[{\"Id\":900,\"Point\":[{\"Id\":1,\"X\":50,\"Y\":0},{\"Id\":2,\"X\":50,\"Y\":100}]}],"
            + "\"Quadrangle\":[{\"Id\":1,"
            + "\"Point\":[{\"Id\":10,\"X\":0,\"Y\":0},{\"Id\":11,\"X\":50,\"Y\":0},{\"Id\":12,\"X\":50,\"Y\":100},{\"Id\":13,\"X\":0,\"Y\":100}],"
            + "\"Line\":[{\"Id\":500,\"Point\":[{\"Id\":10},{\"Id\":11}]},"
            + "{\"Id\":501,\"Point\":[{\"Id\":13},{\"Id\":10}]},"
            + "{\"Id\":502,\"Point\":[{\"Id\":12},{\"Id\":13}]},"
            + "{\"Id\":503,\"Point\":[{\"Id\":11},{\"Id\":12}],\"Relation\":{\"Parent\":{\"Id\":900}}}]}]}";

    @Test
    public void collageLayoutReadsQuadranglesAndPaths() {
        EditorLayout quad = LayoutLoader.parseLayout(JSON.parseObject(QUAD));
        // The Quadrangle key decides the type, and its one entry gives the one shape checked next.
        assertEquals(ShapeType.QUADRANGLE, quad.getType());
        assertEquals(1, quad.getShapes().size());
        assertFalse(quad.isRegular());
        // the edge that names a shared line as its parent is registered under that line
        Line shared = (Line) quad.getItem(900, Line.class);
        assertTrue(shared.getIds().contains(503));
        assertEquals("file:///android_asset/editor_layouts/layouts_1/q.png", quad.getAssetPath());

        // A layout built from PathShape entries takes the PATH type, and each entry becomes one
        // shape, so two paths give two shapes.
        EditorLayout path = LayoutLoader.parseLayout(JSON.parseObject(
                "{\"Id\":2,\"Icon\":\"p.png\",\"isRegular\":true,\"PathShape\":[{\"Id\":1,\"Path\":\"M0,0 L10,0 L10,10 Z\"},{\"Id\":2,\"Path\":\"M0,0 L5,5 Z\"}]}"));
        assertEquals(ShapeType.PATH, path.getType());
        assertEquals(2, path.getShapes().size());
        // neither key: no layout
        assertNull(LayoutLoader.parseLayout(JSON.parseObject("{\"Id\":3,\"Icon\":\"x\",\"isRegular\":true}")));
    }

    @Test
    public void freePosterAndSplicingLayoutsReadTheirElements() {
        // The second child has no Rotate or Scale, yet both children must still become elements.
        LayoutConfig free = FreeHelper.parseLayout(JSON.parseObject(
                "{\"Id\":4,\"Icon\":\"f.png\",\"Child\":[{\"Id\":1,\"X\":0.1,\"Y\":0.2,\"Rotate\":15,\"Width\":0.5,\"Height\":0.4,\"Scale\":1,\"index\":0},"
                        + "{\"Id\":2,\"X\":0.5,\"Y\":0.5,\"Width\":0.3,\"Height\":0.3,\"index\":1}]}"));
        assertEquals(2, free.getElements().size());
        // The first child's Rotate of 15 is kept as a float, compared with zero tolerance.
        assertEquals(15f, free.getElements().get(0).getRotate(), 0f);
        assertEquals("file:///android_asset/editor_free/layouts_2/f.png", free.getUrl());
        // Without a Child array the free reader returns null rather than a layout with no
        // elements.
        assertNull(FreeHelper.parseLayout(JSON.parseObject("{\"Id\":5,\"Icon\":\"f.png\"}")));

        // ParentWidth becomes the poster's width, and the Image, Text and PathShape arrays are
        // read into separate lists, one entry each here.
        PosterLayout poster = PosterParser.parseLayout(JSON.parseObject(
                "{\"Id\":1,\"Icon\":\"p.png\",\"ParentWidth\":1080,\"ParentHeight\":1920,"
                        + "\"Image\":[{\"Id\":1,\"X\":10,\"Y\":20,\"Width\":500,\"Height\":600}],"
                        + "\"Text\":[{\"Id\":2,\"Content\":\"Hi\",\"Size\":30,\"IsEdit\":true,\"IsChange\":false}],"
                        + "\"PathShape\":[{\"Id\":3,\"Path\":\"M0,0 L1080,0 L1080,1920 Z\"}]}"));
        assertEquals(1080, poster.getWidth());
        assertEquals(1, poster.getTexts().size());
        assertEquals(1, poster.getPaths().size());
        assertEquals("file:///android_asset/editor_poster/layouts1/p.png", poster.getAssetPath());

        // Two full-width images are stacked at Y 0 and 720 inside a 1080 by 1440 parent, with a
        // TopHeight of 12 and templates switched on.
        Layout2 splicing = SplicingHelper.parseLayout(JSON.parseObject(
                "{\"Id\":1,\"Icon\":\"s.png\",\"ParentWidth\":1080,\"ParentHeight\":1440,\"useTemplates\":true,"
                        + "\"TopHeight\":12,\"Image\":[{\"Id\":1,\"Width\":1080,\"Height\":720},{\"Id\":2,\"Y\":720,\"Width\":1080,\"Height\":720}],"
                        + "\"Text\":[],\"PathShape\":[{\"Id\":200,\"Path\":\"M0,0 L1080,0 L1080,720 Z\"}]}"));
        assertEquals(2, splicing.getImages().size());
        assertEquals(12f, splicing.getTopHeight(), 0f);
        assertTrue(splicing.isUseTemplates());
        assertEquals(1, splicing.getPathShapes().size());
        // Images and texts are present but empty, and there is no PathShape key, so the splicing
        // reader must reject the whole template.
        JSONObject noShapes = JSON.parseObject("{\"Id\":1,\"ParentWidth\":1,\"ParentHeight\":1,\"useTemplates\":false,\"Image\":[],\"Text\":[]}");
        assertNull(SplicingHelper.parseLayout(noShapes));
    }

    @Test
    public void aSplicingImageKeepsItsFractionalCornerRadius() {
        // A corner radius of 12.5 must come back unchanged, with zero tolerance, so it may not be
        // cut to a whole number.
        assertEquals(12.5f, SplicingHelper.parsePhotoElement(JSON.parseObject(
                "{\"Id\":1,\"Width\":1080,\"Height\":720,\"ImageBorderRoundSize\":12.5}")).getImageBorderRoundSize(), 0f);
    }

    @Test
    public void everyModeLoadsItsLayoutsForTwoToNineImages() {
        Context context = RuntimeEnvironment.getApplication();
        // For each image count, all four loaders must return a non-null, non-empty map read from
        // the app's assets.
        for (int count = 2; count <= 9; count++) {
            SparseArrayCompat<EditorLayout> collage = LayoutLoader.loadLayouts(context, count);
            SparseArrayCompat<LayoutConfig> free = FreeHelper.loadLayouts(context, count);
            SparseArrayCompat<PosterLayout> poster = PosterParser.loadLayouts(context, count);
            SparseArrayCompat<Layout2> splicing = SplicingHelper.loadLayouts(context, count);
            assertNotNull("collage " + count, collage);
            assertNotNull("free " + count, free);
            assertNotNull("poster " + count, poster);
            assertNotNull("splicing " + count, splicing);
            assertTrue("collage " + count, collage.size() > 0);
            assertTrue("free " + count, free.size() > 0);
            assertTrue("poster " + count, poster.size() > 0);
            assertTrue("splicing " + count, splicing.size() > 0);
            // a collage layout for n images has n cells
            assertEquals(count, collage.valueAt(0).getShapes().size());
            // The first free layout must likewise place one element per image.
            assertEquals(count, free.valueAt(0).getElements().size());
        }
    }
}
