package com.fenvaro.photos.imagefilters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.JsonWriter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.photos.imagefilters.d0.FlipMode;
import com.fenvaro.photos.imagefilters.params.NamedParams;
import com.fenvaro.photos.imagefilters.params.SharpenParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.StringWriter;

/**
 * The pixel rules the adjust, crop, preset and native (image-procs) filters rest on, and how
 * filter params go through the edit history's JSON.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageFiltersTest {

    private static Bitmap solid(int color) {
        Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    @Test
    public void adjustFiltersChangeThePixels() {
        // exposure: +100 is one stop brighter
        Bitmap b = new ImageFilterExposure().apply(solid(Color.rgb(60, 100, 200)), new NamedParams("EXPOSURE", 100, -100, 100));
        assertEquals(Color.rgb(120, 200, 255), b.getPixel(1, 1));
        // highlights: a white pixel darkens by the whole amount, a black one does not move
        assertEquals(Color.rgb(128, 128, 128), new ImageFilterHighlights().apply(solid(Color.WHITE), new NamedParams("HIGHLIGHTS", -50, -100, 100)).getPixel(0, 0));
        assertEquals(Color.BLACK, new ImageFilterHighlights().apply(solid(Color.BLACK), new NamedParams("HIGHLIGHTS", -50, -100, 100)).getPixel(0, 0));
        // hue: a half turn keeps grey grey and turns red towards cyan
        assertEquals(Color.rgb(90, 90, 90), new ImageFilterHue().apply(solid(Color.rgb(90, 90, 90)), new NamedParams("HUE", 180, -180, 180)).getPixel(2, 2));
        int red = new ImageFilterHue().apply(solid(Color.RED), new NamedParams("HUE", 180, -180, 180)).getPixel(2, 2);
        assertTrue(Color.red(red) < Color.green(red) && Color.red(red) < Color.blue(red));
        // a value of 0 leaves the bitmap as it is
        Bitmap same = solid(Color.rgb(1, 2, 3));
        assertSame(same, new ImageFilterExposure().apply(same, new NamedParams("EXPOSURE", 0, -100, 100)));
    }

    @Test
    public void cropStraightensFlipsAndResets() {
        CropFilter.Parameter p = new CropFilter.Parameter();
        p.setFlip(FlipMode.HORIZONTAL);
        float[] pt = {0, 0};
        CropFilter.matrix(p, 100, 50).mapPoints(pt);
        assertEquals(100f, pt[0], 0.01f);
        p.setFlip(FlipMode.NONE);
        p.setStrength(90);
        // a quarter turn of a 100x50 image has to be scaled by 2 to leave no empty corner
        float[] v = new float[9];
        CropFilter.matrix(p, 100, 50).getValues(v);
        assertEquals(2f, (float) Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]), 0.01f);
        p.reset();
        assertSame(FlipMode.NONE, p.getFlip());
        assertEquals(0f, p.getStrength(), 0f);
    }

    @Test
    public void presetIntensityMixesWithTheOriginal() {
        Bitmap result = solid(Color.rgb(200, 100, 0));
        ImageFilterFx.mix(solid(Color.rgb(0, 100, 200)), result, 0.25f);
        assertEquals(Color.rgb(50, 100, 150), result.getPixel(0, 0));
    }

    @Test
    public void paramsGoThroughTheHistoryJson() throws Exception {
        SharpenParams saved = (SharpenParams) ImageFilterRegistry.findFilter("CONTRAST").createParams();
        saved.setValue(42);
        StringWriter out = new StringWriter();
        saved.writeJson(new JsonWriter(out), "FILTER");
        JSONObject json = JSON.parseObject(out.toString());
        assertEquals("CONTRAST", json.getString("FILTER"));
        ImageFilter.FilterInfo info = ImageFilterRegistry.findFilter(json.getString("FILTER"));
        assertNotNull(info);
        SharpenParams read = (SharpenParams) info.createParams();
        read.fromJson(json.getJSONObject("PARAMETER"));
        assertEquals(42, read.getValue());
        assertEquals(112, ImageFilterRegistry.getFxFilters().size());
        assertEquals(10, ImageFilterRegistry.getPrimaryFilters().size());
    }

    static final int WARM = Color.rgb(160, 100, 60);

    /** Left half one colour, right half another. */
    private static Bitmap halves(int left, int right) {
        Bitmap b = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
        b.eraseColor(left);
        for (int x = 4; x < 8; x++) {
            for (int y = 0; y < 4; y++) {
                b.setPixel(x, y, right);
            }
        }
        return b;
    }

    /** Grey 128 with one bright speck in the middle. */
    private static Bitmap speck() {
        Bitmap b = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(128, 128, 128));
        b.setPixel(10, 10, Color.rgb(160, 160, 160));
        return b;
    }

    private static NamedParams value(int v) {
        return new NamedParams("VALUE", v, -100, 100);
    }

    private static void assertKeeps(ImageFilter filter, com.fenvaro.photos.imagefilters.params.BaseParams params) {
        assertEquals(filter.getName(), Integer.toHexString(WARM), Integer.toHexString(filter.apply(solid(WARM), params).getPixel(1, 1)));
    }

    private static boolean grey(int c) {
        return Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c);
    }

    @Test
    public void nativeToneFiltersMoveThePixelsAsTheirNamesSay() {
        int dark = Color.rgb(90, 90, 90), light = Color.rgb(170, 170, 170);
        // contrast: +100 spreads two greys apart, -100 draws them together
        Bitmap more = new ImageFilterContrast().apply(halves(dark, light), value(100));
        assertTrue(Color.red(more.getPixel(0, 0)) < 90 && Color.red(more.getPixel(7, 0)) > 170);
        Bitmap less = new ImageFilterContrast().apply(halves(dark, light), value(-100));
        assertTrue(Color.red(less.getPixel(7, 0)) - Color.red(less.getPixel(0, 0)) < 60);
        // saturation: +100 spreads the channels, -100 leaves grey
        int vivid = new ImageFilterSaturated().apply(solid(WARM), value(100)).getPixel(0, 0);
        assertTrue(Color.red(vivid) - Color.blue(vivid) > 100);
        assertTrue(grey(new ImageFilterSaturated().apply(solid(WARM), value(-100)).getPixel(0, 0)));
        // vibrance: a dull colour gains more than a vivid one
        int dull = new ImageFilterVibrance().apply(solid(Color.rgb(130, 110, 100)), value(100)).getPixel(0, 0);
        assertTrue(Color.red(dull) - Color.blue(dull) > 50);
        // shadows: dark tones lift or sink, white stays
        assertTrue(Color.red(new ImageFilterShadows().apply(solid(Color.rgb(40, 40, 40)), value(50)).getPixel(0, 0)) > 80);
        assertTrue(Color.red(new ImageFilterShadows().apply(solid(Color.rgb(40, 40, 40)), value(-50)).getPixel(0, 0)) < 30);
        assertEquals(Color.WHITE, new ImageFilterShadows().apply(solid(Color.WHITE), value(100)).getPixel(0, 0));
        // temperature: warmer is redder and less blue, the edge variant twice as much
        int warmer = new ImageFilterTemperature().apply(solid(WARM), value(100)).getPixel(0, 0);
        int cooler = new ImageFilterTemperature().apply(solid(WARM), value(-100)).getPixel(0, 0);
        assertTrue(Color.red(warmer) > 160 && Color.blue(warmer) < 60 && Color.red(cooler) < 160 && Color.blue(cooler) > 60);
        int edge = new ImageFilterTemperatureEdge().apply(solid(WARM), value(100)).getPixel(0, 0);
        assertTrue(Color.blue(edge) < Color.blue(warmer));
        // black and white: grey, with the filter colour's channel lighter (-100 yellow, +100 blue)
        Bitmap yellow = new ImageFilterBw().apply(halves(Color.RED, Color.BLUE), value(-100));
        Bitmap blue = new ImageFilterBw().apply(halves(Color.RED, Color.BLUE), value(100));
        assertTrue(grey(yellow.getPixel(0, 0)) && grey(blue.getPixel(7, 0)));
        assertTrue(Color.red(yellow.getPixel(0, 0)) > Color.red(yellow.getPixel(7, 0)));
        assertTrue(Color.red(blue.getPixel(0, 0)) < Color.red(blue.getPixel(7, 0)));
        // zero leaves the picture as it was
        assertKeeps(new ImageFilterContrast(), value(0));
        assertKeeps(new ImageFilterSaturated(), value(0));
        assertKeeps(new ImageFilterShadows(), value(0));
        assertKeeps(new ImageFilterTemperature(), value(0));
    }

    // the sketch's paper and mask come from resources, whose pixels the native graphics mode reads
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void nativeEffectFiltersChangeThePictureAsTheirNamesSay() throws Exception {
        int mid = Color.rgb(128, 128, 128);
        // rosy at the skin panel's bar end (-6): red lifts most, green stays; whitening brightens
        int rosy = new ImageFilterRosy().apply(solid(mid), new ImageFilterRosy.RosyParams("ROSY", -6)).getPixel(0, 0);
        assertTrue(Color.red(rosy) > Color.blue(rosy) && Color.blue(rosy) > 128 && Color.green(rosy) == 128);
        int white = new ImageFilterSkinWhiten().apply(solid(mid), new ImageFilterSkinWhiten.SkinWhitenParams("SKIN_WHITEN", 100)).getPixel(0, 0);
        assertTrue(grey(white) && Color.red(white) > 140);
        assertKeeps(new ImageFilterRosy(), new ImageFilterRosy.RosyParams("ROSY", 0));
        assertKeeps(new ImageFilterSkinWhiten(), new ImageFilterSkinWhiten.SkinWhitenParams("SKIN_WHITEN", 0));
        // smoothing (guided filter, skin blur) takes the speck down and keeps a hard edge
        assertTrue(Color.red(new ImageGuidedFilter(null).apply(speck(), new ImageGuidedFilter.GuidedFilterParams("guidedFilter", 2)).getPixel(10, 10)) < 150);
        Bitmap step = new ImageGuidedFilter(null).apply(halves(Color.BLACK, Color.WHITE), new ImageGuidedFilter.GuidedFilterParams("guidedFilter", 2));
        assertTrue(Color.red(step.getPixel(3, 1)) < 30 && Color.red(step.getPixel(4, 1)) > 225);
        ImageFilterBlurry.BlurryParams skin = new ImageFilterBlurry.BlurryParams("FILTER_BLURRY", 50);
        skin.setMode(3);
        assertTrue(Color.red(new ImageFilterBlurry(null).apply(speck(), skin).getPixel(10, 10)) < 150);
        // removing edges takes a one-pixel line out; level 0 leaves it
        Bitmap line = solid(mid);
        for (int x = 0; x < 4; x++) line.setPixel(x, 1, Color.BLACK);
        assertEquals(mid, new ImageFilterRemoveEdges().apply(line, new ImageFilterRemoveEdges.RemoveEdgesParams("", 1)).getPixel(2, 1));
        assertKeeps(new ImageFilterRemoveEdges(), new ImageFilterRemoveEdges.RemoveEdgesParams("", 0));
        // art: grey painting in mode 3, strength 0 leaves the picture; the filter is free again
        ImageFilterArt art = new ImageFilterArt(null);
        assertKeeps(art, new ImageFilterArt.ArtParams("", 0, 3));
        assertTrue(grey(art.apply(solid(WARM), new ImageFilterArt.ArtParams("", 100, 3)).getPixel(1, 1)));
        // sketch: a flat picture turns into white paper, grey without colour
        int paper = new ImageFilterSketch(RuntimeEnvironment.getApplication()).apply(solid(WARM),
                new ImageFilterSketch.SketchParams("SKETCH", 0, false, 0)).getPixel(1, 1);
        assertTrue(grey(paper) && Color.red(paper) > 200);
        // white balance: the whole picture, a picked point or a given white turn grey
        int cast = Color.rgb(90, 110, 170);
        assertTrue(Math.abs(Color.red(wb(solid(cast), new ImageFilterWBalance.WBalanceParams())) - Color.blue(wb(solid(cast), new ImageFilterWBalance.WBalanceParams()))) < 3);
        ImageFilterWBalance.WBalanceParams point = new ImageFilterWBalance.WBalanceParams();
        point.setLocation(new android.graphics.RectF(0, 0, 8, 4), 6, 2);
        Bitmap picked = new ImageFilterWBalance().apply(halves(Color.rgb(128, 128, 128), cast), point);
        assertTrue(Math.abs(Color.red(picked.getPixel(6, 2)) - Color.blue(picked.getPixel(6, 2))) < 3);
        assertTrue(Color.blue(picked.getPixel(0, 0)) < Color.red(picked.getPixel(0, 0)));
        ImageFilterWBalance.WBalanceParams given = new ImageFilterWBalance.WBalanceParams();
        given.deSerialize(JSON.parseObject("{\"locX\":-1,\"wr\":90,\"wg\":110,\"wb\":170}"));
        assertTrue(Math.abs(Color.red(wb(solid(cast), given)) - Color.blue(wb(solid(cast), given))) < 3);
        // gradient map: a light pixel takes the light end of the ramp
        Bitmap mapped = solid(Color.WHITE);
        new ImageFilterBw().nativeApplyGradientFilter(mapped, 4, 4, null, new int[]{Color.BLACK, Color.RED}, null);
        assertEquals(Color.RED, mapped.getPixel(0, 0));
    }

    private static int wb(Bitmap b, ImageFilterWBalance.WBalanceParams params) {
        return new ImageFilterWBalance().apply(b, params).getPixel(1, 1);
    }
}
