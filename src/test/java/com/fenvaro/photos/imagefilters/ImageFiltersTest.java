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

import java.io.StringWriter;

/**
 * The pixel rules the adjust, crop and preset filters rest on, and how filter params go through
 * the edit history's JSON.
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
}
