/*
 * Builds two lookup tables of image filters: a class-wide catalogue of filter descriptors, filled
 * once when the class is initialized, and a per-instance map from filter class to a live filter
 * object, filled by the constructor. The static side loads the native library first, then creates
 * each descriptor. It adds some descriptors to ordered lists for the primary adjustments, their
 * edge variants and the preset effects, and indexes the listed and extra ones by key for
 * findFilter. The preset effects come from four parallel arrays walked by one index, and the
 * public group arrays describe the same presets split into twelve groups. An instance needs a
 * Context and a Host because several filters take them in their constructors, and getFilter then
 * resolves a filter object by its class.
 */
package com.fenvaro.photos.imagefilters;

import android.content.Context;

import com.fenvaro.photos.imagefilters.render.Host;

import com.fenvaro.photos.imagefilters.params.SharpenParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static members belong to the class, so every registry instance shares one descriptor catalogue
 * and one set of group arrays, while each instance owns its own filtersByClass map. The static
 * blocks and field initializers run once, in textual order, the first time the class is used, for
 * example by a findFilter call or by the constructor.
 */
public class ImageFilterRegistry {

    static {
        // The native library is loaded in the first static block, so it is loaded before the
        // filter-info objects below are built. Static blocks run in the order they appear, so this
        // block must stay first.
        // Where the library can't be loaded (README, native filters), the filters that run in
        // native code can't be applied, and everything else still works.
        try {
            // The platform maps this name to a shared library file such as libimage-procs.so in
            // the app's native library directory. A missing or incompatible file raises
            // UnsatisfiedLinkError, which is an Error rather than an Exception, so it needs this
            // specific catch.
            System.loadLibrary("image-procs");
        } catch (UnsatisfiedLinkError e) {
            // Only a warning is logged and the block ends normally, so class initialization
            // continues into the descriptor block. If the error escaped, the JVM would wrap it in
            // ExceptionInInitializerError and every later use of the class would fail with
            // NoClassDefFoundError.
            android.util.Log.w("ImageFilterRegistry", "no native image-procs library");
        }
    }

    /**
     * Key-to-descriptor index behind findFilter. It holds the primary descriptors, the extra
     * effect descriptors, three entries with literal keys and one entry per preset. A put with a
     * key already present replaces the old value, so keys must be unique across all of these or
     * the earlier descriptor becomes unreachable by name. It must be declared and initialized
     * above the block that fills it, since Java rejects a read of a later-declared field there and
     * initializers run in textual order.
     */
    private static Map<String, ImageFilter.FilterInfo> filtersByName = new HashMap<>();
    /**
     * Ordered list handed out by getPrimaryFilters; after initialization it holds ten descriptors,
     * contrast first and base last.
     */
    private static List<ImageFilter.FilterInfo> primaryFilters = new ArrayList<>();
    /**
     * One descriptor per preset, appended by the preset loop in presetNames order, so element j
     * belongs to presetNames[j]; after initialization it holds 112 entries.
     */
    private static List<ImageFilter.FilterInfo> fxFilters = new ArrayList<>();
    /**
     * Ten descriptors kept parallel to primaryFilters: same index for the same adjustment, with
     * the contrast, shadows, exposure and temperature positions holding edge descriptors instead.
     */
    private static List<ImageFilter.FilterInfo> edgeFilters = new ArrayList<>();

    static {
        // Each descriptor object is created once here, and that same reference is what the lists
        // and the map below receive. A list element and the map entry under its key are therefore
        // one object, not two equal copies.
        ImageFilter.FilterInfo<SharpenParams> contrast = new ImageFilterContrast.ContrastDescriptor();
        ImageFilter.FilterInfo<SharpenParams> sharpen = new SharpenFilter.SharpenFilterInfo();
        ImageFilter.FilterInfo<SharpenParams> highlights = new ImageFilterHighlights.HighlightsFactory();
        ImageFilter.FilterInfo<SharpenParams> saturated = new ImageFilterSaturated.SaturatedFactory();
        ImageFilter.FilterInfo<SharpenParams> shadows = new ImageFilterShadows.ShadowsFactory();
        ImageFilter.FilterInfo<SharpenParams> exposure = new ImageFilterExposure.ExposureFactory();
        ImageFilter.FilterInfo<SharpenParams> hue = new ImageFilterHue.HueFactory();
        ImageFilter.FilterInfo<SharpenParams> temperature = new ImageFilterTemperature.TemperatureFactory();
        ImageFilter.FilterInfo<SharpenParams> bw = new ImageFilterBw.BwDescriptor();
        // The base descriptor is the tenth one created, and it is added last to both
        // primaryFilters and edgeFilters.
        ImageFilter.FilterInfo<SharpenParams> base = new ImageFilterRsAdjust.RsAdjustFactory();
        // These four edge descriptors are added only to edgeFilters. None of them is put into
        // filtersByName, so findFilter never returns one of these objects.
        ImageFilterShadowsEdge.ShadowsEdgeFactory baseEdge = new ImageFilterShadowsEdge.ShadowsEdgeFactory();
        ImageFilterContrastEdge.ContrastEdgeDescriptor contrastEdge = new ImageFilterContrastEdge.ContrastEdgeDescriptor();
        ImageFilterTemperatureEdge.TemperatureEdgeFactory temperatureEdge = new ImageFilterTemperatureEdge.TemperatureEdgeFactory();
        ImageFilterExposureEdge.ExposureEdgeFactory exposureEdge = new ImageFilterExposureEdge.ExposureEdgeFactory();

        // The add order here is exactly the order getPrimaryFilters returns, from contrast at
        // index 0 to base at index 9.
        primaryFilters.add(contrast);
        primaryFilters.add(sharpen);
        primaryFilters.add(highlights);
        primaryFilters.add(saturated);
        primaryFilters.add(shadows);
        primaryFilters.add(exposure);
        primaryFilters.add(hue);
        primaryFilters.add(temperature);
        primaryFilters.add(bw);
        primaryFilters.add(base);
        // edgeFilters mirrors that order position by position: index 0 holds contrastEdge for
        // contrast, index 4 baseEdge (a ShadowsEdgeFactory) for shadows, index 5 exposureEdge, and
        // index 7 temperatureEdge. The other six positions hold the very same objects as
        // primaryFilters.
        edgeFilters.add(contrastEdge);
        edgeFilters.add(sharpen);
        edgeFilters.add(highlights);
        edgeFilters.add(saturated);
        edgeFilters.add(baseEdge);
        edgeFilters.add(exposureEdge);
        edgeFilters.add(hue);
        edgeFilters.add(temperatureEdge);
        edgeFilters.add(bw);
        edgeFilters.add(base);

        // Every key comes from the descriptor's own getKey(), so the name a caller passes to
        // findFilter is whatever that method returns, not the local variable name used here.
        filtersByName.put(contrast.getKey(), contrast);
        filtersByName.put(sharpen.getKey(), sharpen);
        filtersByName.put(highlights.getKey(), highlights);
        filtersByName.put(saturated.getKey(), saturated);
        filtersByName.put(shadows.getKey(), shadows);
        filtersByName.put(exposure.getKey(), exposure);
        filtersByName.put(hue.getKey(), hue);
        filtersByName.put(temperature.getKey(), temperature);
        filtersByName.put(bw.getKey(), bw);
        filtersByName.put(base.getKey(), base);

        // The descriptors from here through magicCubeLayout are indexed by key only and never
        // added to any of the three lists. They are reachable only through findFilter.
        ImageFilter.FilterInfo<ImageFilterRetro.RetroParams> retro = new ImageFilterRetro.RetroFactory();
        ImageFilter.FilterInfo<ImageFilterKuwahara.KuwaharaParams> kuwahara = new ImageFilterKuwahara.KuwaharaFactory();
        ImageFilter.FilterInfo<ImageFilterWBalance.WBalanceParams> wb = new ImageFilterWBalance.WBalanceFactory();
        ImageFilter.FilterInfo<ImageFilterRsEffect.RsEffectParams> rsEffect = new ImageFilterRsEffect.RsEffectFactory();

        ImageFilter.FilterInfo<ImageFilterRosy.RosyParams> rosy = new ImageFilterRosy.RosyFactory();
        ImageFilter.FilterInfo<ImageFilterSkinWhiten.SkinWhitenParams> whiten = new ImageFilterSkinWhiten.SkinWhitenFactory();
        ImageFilter.FilterInfo<ImageGuidedFilter.GuidedFilterParams> guidedFilter = new ImageGuidedFilter.GuidedFilterDescriptor();
        ImageFilter.FilterInfo<ImageFilterSketch.SketchParams> sketch = new ImageFilterSketch.SketchFactory();
        ImageFilter.FilterInfo<ImageFilterArt.ArtParams> art = new ImageFilterArt.ArtDescriptor();
        ImageFilter.FilterInfo<ImageFilterRemoveEdges.RemoveEdgesParams> removeEdges = new ImageFilterRemoveEdges.RemoveEdgesFactory();
        ImageFilter.FilterInfo<ImageFilterBlurry.BlurryParams> blurry = new ImageFilterBlurry.BlurryDescriptor();
        ImageFilter.FilterInfo<ImageFilterCutout.CutoutParams> cutout = new ImageFilterCutout.CutoutFactory();
        MagicCubeLayoutFilter.MagicCubeLayoutFactory magicCubeLayout = new MagicCubeLayoutFilter.MagicCubeLayoutFactory();

        // The order of these puts does not affect lookups. It only matters when two descriptors
        // return the same key, and then the later put wins.
        filtersByName.put(retro.getKey(), retro);
        filtersByName.put(kuwahara.getKey(), kuwahara);
        filtersByName.put(wb.getKey(), wb);
        filtersByName.put(rsEffect.getKey(), rsEffect);
        filtersByName.put(rosy.getKey(), rosy);
        filtersByName.put(whiten.getKey(), whiten);
        filtersByName.put(guidedFilter.getKey(), guidedFilter);
        filtersByName.put(magicCubeLayout.getKey(), magicCubeLayout);
        filtersByName.put(sketch.getKey(), sketch);
        filtersByName.put(art.getKey(), art);
        filtersByName.put(removeEdges.getKey(), removeEdges);
        filtersByName.put(blurry.getKey(), blurry);
        filtersByName.put(cutout.getKey(), cutout);
        // the crop screen's straighten/flip, the focus blur and the double exposure, for history
        // replay
        filtersByName.put("CROP", new CropFilter.CropFactory());
        // This entry and the next, like the crop entry, use fixed strings instead of getKey(). A
        // lookup must use "CROP", "FOCUS" or "DUAL_EXPOSURE" exactly, and none of these three
        // descriptors is in any list.
        filtersByName.put("FOCUS", new ImageFilterFocus.FocusFactory());
        filtersByName.put("DUAL_EXPOSURE", new ImageFilterDualExposure.DualExposureFactory());

        // Cubic LUT drawables, one per preset. This array, resCurvedLuts, resPreviewImages and
        // presetNames are parallel: position j in each belongs to the same preset. All four hold
        // 112 entries in the same group order, with group sizes 22, 10, 5, 12, 13, 7, 9, 8, 6, 9
        // and 11. Adding, removing or reordering a preset must be done at the same position in all
        // four arrays.
        int[] resCubicLuts = {
                R.drawable.portrait_1,
                R.drawable.portrait_2,
                R.drawable.portrait_3,
                R.drawable.portrait_4,
                R.drawable.portrait_5,
                R.drawable.portrait_6,
                R.drawable.portrait_7,
                R.drawable.portrait_8,
                R.drawable.portrait_9,
                R.drawable.portrait_10,
                R.drawable.portrait_11,
                R.drawable.portrait_12,
                R.drawable.portrait_13,
                R.drawable.portrait_14,
                R.drawable.portrait_15,
                R.drawable.portrait_16,
                R.drawable.portrait_17,
                R.drawable.portrait_18,
                R.drawable.portrait_19,
                R.drawable.portrait_20,
                R.drawable.portrait_21,
                R.drawable.portrait_22,

                R.drawable.vintage_1,
                R.drawable.vintage_2,
                R.drawable.vintage_3,
                R.drawable.vintage_4,
                R.drawable.vintage_5,
                R.drawable.vintage_6,
                R.drawable.vintage_7,
                R.drawable.vintage_8,
                R.drawable.vintage_9,
                R.drawable.vintage_10,

                // the art presets share the first five vintage LUTs
                R.drawable.vintage_1,
                R.drawable.vintage_2,
                R.drawable.vintage_3,
                R.drawable.vintage_4,
                R.drawable.vintage_5,

                R.drawable.cold_1,
                R.drawable.cold_2,
                R.drawable.cold_3,
                R.drawable.cold_4,
                R.drawable.cold_5,
                R.drawable.cold_6,
                R.drawable.cold_7,
                R.drawable.cold_8,
                R.drawable.cold_9,
                R.drawable.cold_10,
                R.drawable.cold_11,
                R.drawable.cold_12,

                R.drawable.movie_1,
                R.drawable.movie_2,
                R.drawable.movie_3,
                R.drawable.movie_4,
                R.drawable.movie_5,
                R.drawable.movie_6,
                R.drawable.movie_7,
                R.drawable.movie_8,
                R.drawable.movie_9,
                R.drawable.movie_10,
                R.drawable.movie_11,
                R.drawable.movie_12,
                R.drawable.movie_13,

                R.drawable.travel_1,
                R.drawable.travel_2,
                R.drawable.travel_3,
                R.drawable.travel_4,
                R.drawable.travel_5,
                R.drawable.travel_6,
                R.drawable.travel_7,

                //3DLut
                R.drawable.lut3d_punch,
                R.drawable.lut3d_vintage,
                R.drawable.lut3d_bw,
                R.drawable.lut3d_bleach,
                R.drawable.lut3d_instant,
                R.drawable.lut3d_washout,
                R.drawable.lut3d_blue_crush,
                R.drawable.lut3d_washout_color,
                R.drawable.lut3d_xprocess,

                R.drawable.landscape_1,
                R.drawable.landscape_2,
                R.drawable.landscape_3,
                R.drawable.landscape_4,
                R.drawable.landscape_5,
                R.drawable.landscape_6,
                R.drawable.landscape_7,
                R.drawable.landscape_8,
                R.drawable.sky_1,
                R.drawable.sky_2,
                R.drawable.sky_3,
                R.drawable.sky_4,
                R.drawable.sky_5,
                R.drawable.sky_6,
                R.drawable.lomo_1,
                R.drawable.lomo_2,
                R.drawable.lomo_3,
                R.drawable.lomo_4,
                R.drawable.lomo_5,
                R.drawable.lomo_6,
                R.drawable.lomo_7,
                R.drawable.lomo_8,
                R.drawable.lomo_9,

                R.drawable.bw_1,
                R.drawable.bw_2,
                R.drawable.bw_3,
                R.drawable.bw_4,
                R.drawable.bw_5,
                R.drawable.bw_6,
                R.drawable.bw_7,
                R.drawable.bw_8,
                R.drawable.bw_9,
                R.drawable.bw_10,
                R.drawable.bw_11,
        };
        // Curved LUT ids from ResIdsPrimary, in presetNames order. For example, index 32, the
        // first art position, holds resArt1, while resCubicLuts[32] holds R.drawable.vintage_1;
        // both go to the preset named "ART_1".
        int[] resCurvedLuts = {
                ResIdsPrimary.resPortrait1, ResIdsPrimary.resPortrait2, ResIdsPrimary.resPortrait3, ResIdsPrimary.resPortrait4,
                ResIdsPrimary.resPortrait5, ResIdsPrimary.resPortrait6, ResIdsPrimary.resPortrait7, ResIdsPrimary.resPortrait8,
                ResIdsPrimary.resPortrait9, ResIdsPrimary.resPortrait10, ResIdsPrimary.resPortrait11, ResIdsPrimary.resPortrait12,
                ResIdsPrimary.resPortrait13, ResIdsPrimary.resPortrait14, ResIdsPrimary.resPortrait15,
                ResIdsPrimary.resPortrait16, ResIdsPrimary.resPortrait17, ResIdsPrimary.resPortrait18,
                ResIdsPrimary.resPortrait19, ResIdsPrimary.resPortrait20, ResIdsPrimary.resPortrait21,
                ResIdsPrimary.resPortrait22,

                ResIdsPrimary.resVintage1, ResIdsPrimary.resVintage2, ResIdsPrimary.resVintage3,
                ResIdsPrimary.resVintage4, ResIdsPrimary.resVintage5, ResIdsPrimary.resVintage6,
                ResIdsPrimary.resVintage7, ResIdsPrimary.resVintage8, ResIdsPrimary.resVintage9,
                ResIdsPrimary.resVintage10,

                ResIdsPrimary.resArt1, ResIdsPrimary.resArt2, ResIdsPrimary.resArt3,
                ResIdsPrimary.resArt4, ResIdsPrimary.resArt5,

                ResIdsPrimary.resFood1, ResIdsPrimary.resFood2, ResIdsPrimary.resFood3,
                ResIdsPrimary.resFood4, ResIdsPrimary.resFood5, ResIdsPrimary.resFood6,
                ResIdsPrimary.resFood7, ResIdsPrimary.resFood8, ResIdsPrimary.resFood9,
                ResIdsPrimary.resFood10, ResIdsPrimary.resFood11, ResIdsPrimary.resFood12,

                ResIdsPrimary.resMovie1, ResIdsPrimary.resMovie2, ResIdsPrimary.resMovie3,
                ResIdsPrimary.resMovie4, ResIdsPrimary.resMovie5, ResIdsPrimary.resMovie6,
                ResIdsPrimary.resMovie7, ResIdsPrimary.resMovie8, ResIdsPrimary.resMovie9,
                ResIdsPrimary.resMovie10, ResIdsPrimary.resMovie11,
                ResIdsPrimary.resMovie12, ResIdsPrimary.resMovie13,

                ResIdsPrimary.resTravel1, ResIdsPrimary.resTravel2, ResIdsPrimary.resTravel3, ResIdsPrimary.resTravel4,
                ResIdsPrimary.resTravel5, ResIdsPrimary.resTravel6, ResIdsPrimary.resTravel7,

                ResIdsPrimary.resLut3dPunch, ResIdsPrimary.resLut3dVintage, ResIdsPrimary.resLut3dBw,
                ResIdsPrimary.resLut3dBleach, ResIdsPrimary.resLut3dInstant,
                ResIdsPrimary.resLut3dWashout, ResIdsPrimary.resLut3dBlueCrush,
                ResIdsPrimary.resLut3dWashoutColor, ResIdsPrimary.resLut3dXProcess,

                ResIdsPrimary.resLandscape1, ResIdsPrimary.resLandscape2, ResIdsPrimary.resLandscape3, ResIdsPrimary.resLandscape4,
                ResIdsPrimary.resLandscape5, ResIdsPrimary.resLandscape6, ResIdsPrimary.resLandscape7, ResIdsPrimary.resLandscape8,

                ResIdsPrimary.resSky1, ResIdsPrimary.resSky2, ResIdsPrimary.resSky3,
                ResIdsPrimary.resSky4, ResIdsPrimary.resSky5, ResIdsPrimary.resSky6,

                ResIdsPrimary.resLomo1, ResIdsPrimary.resLomo2, ResIdsPrimary.resLomo3,
                ResIdsPrimary.resLomo4, ResIdsPrimary.resLomo5, ResIdsPrimary.resLomo6,
                ResIdsPrimary.resLomo7, ResIdsPrimary.resLomo8, ResIdsPrimary.resLomo9,

                ResIdsPrimary.resBw1, ResIdsPrimary.resBw2, ResIdsPrimary.resBw3,
                ResIdsPrimary.resBw4, ResIdsPrimary.resBw5, ResIdsPrimary.resBw6, ResIdsPrimary.resBw7,
                ResIdsPrimary.resBw8, ResIdsPrimary.resBw9, ResIdsPrimary.resBw10, ResIdsPrimary.resBw11
        };
        // Preview image ids from ResIdsSecondary, one per preset at the same index, passed as the
        // second constructor argument of each preset descriptor.
        int[] resPreviewImages = {
                ResIdsSecondary.resPortrait1, ResIdsSecondary.resPortrait2, ResIdsSecondary.resPortrait3,
                ResIdsSecondary.resPortrait4, ResIdsSecondary.resPortrait5, ResIdsSecondary.resPortrait6,
                ResIdsSecondary.resPortrait7, ResIdsSecondary.resPortrait8, ResIdsSecondary.resPortrait9,
                ResIdsSecondary.resPortrait10, ResIdsSecondary.resPortrait11, ResIdsSecondary.resPortrait12,
                ResIdsSecondary.resPortrait13, ResIdsSecondary.resPortrait14, ResIdsSecondary.resPortrait15,
                ResIdsSecondary.resPortrait16, ResIdsSecondary.resPortrait17, ResIdsSecondary.resPortrait18,
                ResIdsSecondary.resPortrait19, ResIdsSecondary.resPortrait20, ResIdsSecondary.resPortrait21,
                ResIdsSecondary.resPortrait22,

                ResIdsSecondary.resVintage1, ResIdsSecondary.resVintage2, ResIdsSecondary.resVintage3,
                ResIdsSecondary.resVintage4, ResIdsSecondary.resVintage5, ResIdsSecondary.resVintage6,
                ResIdsSecondary.resVintage7, ResIdsSecondary.resVintage8, ResIdsSecondary.resVintage9,
                ResIdsSecondary.resVintage10,

                ResIdsSecondary.resArt1, ResIdsSecondary.resArt2, ResIdsSecondary.resArt3,
                ResIdsSecondary.resArt4, ResIdsSecondary.resArt5,

                ResIdsSecondary.resFood1, ResIdsSecondary.resFood2, ResIdsSecondary.resFood3,
                ResIdsSecondary.resFood4, ResIdsSecondary.resFood5, ResIdsSecondary.resFood6,
                ResIdsSecondary.resFood7, ResIdsSecondary.resFood8, ResIdsSecondary.resFood9,
                ResIdsSecondary.resFood10, ResIdsSecondary.resFood11, ResIdsSecondary.resFood12,

                ResIdsSecondary.resMovie1, ResIdsSecondary.resMovie2, ResIdsSecondary.resMovie3,
                ResIdsSecondary.resMovie4, ResIdsSecondary.resMovie5, ResIdsSecondary.resMovie6,
                ResIdsSecondary.resMovie7, ResIdsSecondary.resMovie8, ResIdsSecondary.resMovie9,
                ResIdsSecondary.resMovie10, ResIdsSecondary.resMovie11, ResIdsSecondary.resMovie12,
                ResIdsSecondary.resMovie13,

                ResIdsSecondary.resTravel1, ResIdsSecondary.resTravel2, ResIdsSecondary.resTravel3, ResIdsSecondary.resTravel4,
                ResIdsSecondary.resTravel5, ResIdsSecondary.resTravel6, ResIdsSecondary.resTravel7,

                ResIdsSecondary.resLut3dPunch, ResIdsSecondary.resLut3dVintage, ResIdsSecondary.resLut3dBw,
                ResIdsSecondary.resLut3dBleach, ResIdsSecondary.resLut3dInstant,
                ResIdsSecondary.resLut3dWashout, ResIdsSecondary.resLut3dBlueCrush,
                ResIdsSecondary.resLut3dWashoutColor, ResIdsSecondary.resLut3dXProcess,

                ResIdsSecondary.resLandscape1, ResIdsSecondary.resLandscape2, ResIdsSecondary.resLandscape3,
                ResIdsSecondary.resLandscape4, ResIdsSecondary.resLandscape5, ResIdsSecondary.resLandscape6,
                ResIdsSecondary.resLandscape7, ResIdsSecondary.resLandscape8,

                ResIdsSecondary.resSky1, ResIdsSecondary.resSky2, ResIdsSecondary.resSky3,
                ResIdsSecondary.resSky4, ResIdsSecondary.resSky5, ResIdsSecondary.resSky6,

                ResIdsSecondary.resLomo1, ResIdsSecondary.resLomo2, ResIdsSecondary.resLomo3,
                ResIdsSecondary.resLomo4, ResIdsSecondary.resLomo5, ResIdsSecondary.resLomo6,
                ResIdsSecondary.resLomo7, ResIdsSecondary.resLomo8, ResIdsSecondary.resLomo9,

                ResIdsSecondary.resBw1, ResIdsSecondary.resBw2, ResIdsSecondary.resBw3,
                ResIdsSecondary.resBw4, ResIdsSecondary.resBw5, ResIdsSecondary.resBw6,
                ResIdsSecondary.resBw7, ResIdsSecondary.resBw8, ResIdsSecondary.resBw9,
                ResIdsSecondary.resBw10, ResIdsSecondary.resBw11
        };
        // The length of this array bounds the loop below. If any of the other three arrays is
        // shorter, indexing it throws ArrayIndexOutOfBoundsException inside the static
        // initializer, which surfaces as ExceptionInInitializerError and leaves the class
        // unusable. Extra trailing entries in the other arrays are silently ignored.
        String[] presetNames = {
                "PORTRAIT_1",
                "PORTRAIT_2",
                "PORTRAIT_3",
                "PORTRAIT_4",
                "PORTRAIT_5",
                "PORTRAIT_6",
                "PORTRAIT_7",
                "PORTRAIT_8",
                "PORTRAIT_9",
                "PORTRAIT_10",
                "PORTRAIT_11",
                "PORTRAIT_12",
                "PORTRAIT_13",
                "PORTRAIT_14",
                "PORTRAIT_15",
                "PORTRAIT_16",
                "PORTRAIT_17",
                "PORTRAIT_18",
                "PORTRAIT_19",
                "PORTRAIT_20",
                "PORTRAIT_21",
                "PORTRAIT_22",
                "VINTAGE_1",
                "VINTAGE_2",
                "VINTAGE_3",
                "VINTAGE_4",
                "VINTAGE_5",
                "VINTAGE_6",
                "VINTAGE_7",
                "VINTAGE_8",
                "VINTAGE_9",
                "VINTAGE_10",
                "ART_1",
                "ART_2",
                "ART_3",
                "ART_4",
                "ART_5",
                "FOOD_1",
                "FOOD_2",
                "FOOD_3",
                "FOOD_4",
                "FOOD_5",
                "FOOD_6",
                "FOOD_7",
                "FOOD_8",
                "FOOD_9",
                "FOOD_10",
                "FOOD_11",
                "FOOD_12",
                "MOVIE_1",
                "MOVIE_2",
                "MOVIE_3",
                "MOVIE_4",
                "MOVIE_5",
                "MOVIE_6",
                "MOVIE_7",
                "MOVIE_8",
                "MOVIE_9",
                "MOVIE_10",
                "MOVIE_11",
                "MOVIE_12",
                "MOVIE_13",
                "TRAVEL_1",
                "TRAVEL_2",
                "TRAVEL_3",
                "TRAVEL_4",
                "TRAVEL_5",
                "TRAVEL_6",
                "TRAVEL_7",
                "LUT3D_PUNCH",
                "LUT3D_VINTAGE",
                "LUT3D_BW",
                "LUT3D_BLEACH",
                "LUT3D_INSTANT",
                "LUT3D_WASHOUT",
                "LUT3D_BLUECRUSH",
                "LUT3D_WASHOUT_COLOR",
                "LUT3D_XPROCESS",

                "LANDSCAPE_1",
                "LANDSCAPE_2",
                "LANDSCAPE_3",
                "LANDSCAPE_4",
                "LANDSCAPE_5",
                "LANDSCAPE_6",
                "LANDSCAPE_7",
                "LANDSCAPE_8",
                "SKY_1",
                "SKY_2",
                "SKY_3",
                "SKY_4",
                "SKY_5",
                "SKY_6",
                "LOMO_1",
                "LOMO_2",
                "LOMO_3",
                "LOMO_4",
                "LOMO_5",
                "LOMO_6",
                "LOMO_7",
                "LOMO_8",
                "LOMO_9",

                "BW_1",
                "BW_2",
                "BW_3",
                "BW_4",
                "BW_5",
                "BW_6",
                "BW_7",
                "BW_8",
                "BW_9",
                "BW_10",
                "BW_11",
        };

        // Walks the four parallel arrays with one index. For j = 0, the preset "PORTRAIT_1" gets
        // resPreviewImages[0], resCurvedLuts[0] and resCubicLuts[0], the first entry of each
        // portrait run. For j = 111, "BW_11" gets the last entry of each array.
        for (int j = 0; j < presetNames.length; ++j) {
            // Arguments go in the order name, preview image id, curved LUT id, cubic LUT id,
            // followed by the float 1.0f, which is the same for every preset.
            ImageFilter.FilterInfo<ImageFilterFx.FxParams> fx = new ImageFilterFx.FxFactory(
                    presetNames[j], resPreviewImages[j], resCurvedLuts[j], resCubicLuts[j], 1.0f
            );
            // The map key is the descriptor's getKey(), not presetNames[j]. A returned key equal
            // to one already in the map, whether from a primary, effect or literal-key entry,
            // replaces that entry.
            filtersByName.put(fx.getKey(), fx);
            // Appended in loop order, so getFxFilters lists the presets exactly as presetNames
            // does, 112 in all.
            fxFilters.add(fx);
        }

        // The following arrays hold one entry per preset group, in the same order.
        primaryIds = new int[]{
                ResIdsPrimary.resGroupOriginal,
                ResIdsPrimary.resGroupPortrait,
                ResIdsPrimary.resGroupVintage,
                ResIdsPrimary.resGroupArt,
                ResIdsPrimary.resGroupFood,
                ResIdsPrimary.resGroupMovie,
                ResIdsPrimary.resGroupTravel,
                ResIdsPrimary.resGroupLut3d,
                ResIdsPrimary.resGroupLandscape,
                ResIdsPrimary.resGroupSky,
                ResIdsPrimary.resGroupLomo,
                ResIdsPrimary.resGroupBw
        };

        // Index 0 of every group array is the original group, which has no presets. Indices 1 to
        // 11 follow the same group order as the preset arrays above, so one group index selects
        // matching entries in primaryIds, secondaryIds, codes, labelIds, groupParamIds and
        // presetNamesByGroup.
        secondaryIds = new int[]{
                ResIdsSecondary.resGroupOriginal,
                ResIdsSecondary.resGroupPortrait,
                ResIdsSecondary.resGroupVintage,
                ResIdsSecondary.resGroupArt,
                ResIdsSecondary.resGroupFood,
                ResIdsSecondary.resGroupMovie,
                ResIdsSecondary.resGroupTravel,
                ResIdsSecondary.resGroupLut3d,
                ResIdsSecondary.resGroupLandscape,
                ResIdsSecondary.resGroupSky,
                ResIdsSecondary.resGroupLomo,
                ResIdsSecondary.resGroupBw
        };

        // One single-letter code per group at the same index. The twelve letters are distinct, so
        // a code maps back to exactly one group index. For example, "D" is index 7, whose presets
        // are the nine LUT3D entries, and "N" is index 8, the landscape group.
        codes = new String[]{
                "O",
                "P",
                "V",
                "A",
                "F",
                "M",
                "T",
                "D",
                "N",
                "S",
                "L",
                "B"
        };

        // Label resource ids from ResIdsLabel, one per group in the same index order as codes.
        // Index 0 is the label for the original group.
        labelIds = new int[]{
                ResIdsLabel.resOriginal,
                ResIdsLabel.resPortrait,
                ResIdsLabel.resVintage,
                ResIdsLabel.resArt,
                ResIdsLabel.resFood,
                ResIdsLabel.resMovie,
                ResIdsLabel.resTravel,
                ResIdsLabel.resLut3d,
                ResIdsLabel.resLandscape,
                ResIdsLabel.resSky,
                ResIdsLabel.resLomo,
                ResIdsLabel.resBw
        };

        // Each inner array lists one group's curved LUT ids from ResIdsPrimary. The inner array at
        // index 0 is empty, matching the original group, so a loop over that group's entries runs
        // zero times. Each non-empty inner array equals a contiguous slice of resCurvedLuts; for
        // example, index 3 holds the five art ids found at positions 32 to 36 there.
        groupParamIds = new int[][]{
                {},
                {
                        ResIdsPrimary.resPortrait1,
                        ResIdsPrimary.resPortrait2,
                        ResIdsPrimary.resPortrait3,
                        ResIdsPrimary.resPortrait4,
                        ResIdsPrimary.resPortrait5,
                        ResIdsPrimary.resPortrait6,
                        ResIdsPrimary.resPortrait7,
                        ResIdsPrimary.resPortrait8,
                        ResIdsPrimary.resPortrait9,
                        ResIdsPrimary.resPortrait10,
                        ResIdsPrimary.resPortrait11,
                        ResIdsPrimary.resPortrait12,
                        ResIdsPrimary.resPortrait13,
                        ResIdsPrimary.resPortrait14,
                        ResIdsPrimary.resPortrait15,
                        ResIdsPrimary.resPortrait16,
                        ResIdsPrimary.resPortrait17,
                        ResIdsPrimary.resPortrait18,
                        ResIdsPrimary.resPortrait19,
                        ResIdsPrimary.resPortrait20,
                        ResIdsPrimary.resPortrait21,
                        ResIdsPrimary.resPortrait22
                },
                {
                        ResIdsPrimary.resVintage1,
                        ResIdsPrimary.resVintage2,
                        ResIdsPrimary.resVintage3,
                        ResIdsPrimary.resVintage4,
                        ResIdsPrimary.resVintage5,
                        ResIdsPrimary.resVintage6,
                        ResIdsPrimary.resVintage7,
                        ResIdsPrimary.resVintage8,
                        ResIdsPrimary.resVintage9,
                        ResIdsPrimary.resVintage10
                },
                {
                        ResIdsPrimary.resArt1,
                        ResIdsPrimary.resArt2,
                        ResIdsPrimary.resArt3,
                        ResIdsPrimary.resArt4,
                        ResIdsPrimary.resArt5
                },
                {
                        ResIdsPrimary.resFood1,
                        ResIdsPrimary.resFood2,
                        ResIdsPrimary.resFood3,
                        ResIdsPrimary.resFood4,
                        ResIdsPrimary.resFood5,
                        ResIdsPrimary.resFood6,
                        ResIdsPrimary.resFood7,
                        ResIdsPrimary.resFood8,
                        ResIdsPrimary.resFood9,
                        ResIdsPrimary.resFood10,
                        ResIdsPrimary.resFood11,
                        ResIdsPrimary.resFood12
                },
                {
                        ResIdsPrimary.resMovie1,
                        ResIdsPrimary.resMovie2,
                        ResIdsPrimary.resMovie3,
                        ResIdsPrimary.resMovie4,
                        ResIdsPrimary.resMovie5,
                        ResIdsPrimary.resMovie6,
                        ResIdsPrimary.resMovie7,
                        ResIdsPrimary.resMovie8,
                        ResIdsPrimary.resMovie9,
                        ResIdsPrimary.resMovie10,
                        ResIdsPrimary.resMovie11,
                        ResIdsPrimary.resMovie12,
                        ResIdsPrimary.resMovie13
                },
                {
                        ResIdsPrimary.resTravel1,
                        ResIdsPrimary.resTravel2,
                        ResIdsPrimary.resTravel3,
                        ResIdsPrimary.resTravel4,
                        ResIdsPrimary.resTravel5,
                        ResIdsPrimary.resTravel6,
                        ResIdsPrimary.resTravel7
                },
                {
                        ResIdsPrimary.resLut3dPunch,
                        ResIdsPrimary.resLut3dVintage,
                        ResIdsPrimary.resLut3dBw,
                        ResIdsPrimary.resLut3dBleach,
                        ResIdsPrimary.resLut3dInstant,
                        ResIdsPrimary.resLut3dWashout,
                        ResIdsPrimary.resLut3dBlueCrush,
                        ResIdsPrimary.resLut3dWashoutColor,
                        ResIdsPrimary.resLut3dXProcess
                },
                {
                        ResIdsPrimary.resLandscape1,
                        ResIdsPrimary.resLandscape2,
                        ResIdsPrimary.resLandscape3,
                        ResIdsPrimary.resLandscape4,
                        ResIdsPrimary.resLandscape5,
                        ResIdsPrimary.resLandscape6,
                        ResIdsPrimary.resLandscape7,
                        ResIdsPrimary.resLandscape8
                },
                {
                        ResIdsPrimary.resSky1,
                        ResIdsPrimary.resSky2,
                        ResIdsPrimary.resSky3,
                        ResIdsPrimary.resSky4,
                        ResIdsPrimary.resSky5,
                        ResIdsPrimary.resSky6
                },
                {
                        ResIdsPrimary.resLomo1,
                        ResIdsPrimary.resLomo2,
                        ResIdsPrimary.resLomo3,
                        ResIdsPrimary.resLomo4,
                        ResIdsPrimary.resLomo5,
                        ResIdsPrimary.resLomo6,
                        ResIdsPrimary.resLomo7,
                        ResIdsPrimary.resLomo8,
                        ResIdsPrimary.resLomo9
                },
                {
                        ResIdsPrimary.resBw1,
                        ResIdsPrimary.resBw2,
                        ResIdsPrimary.resBw3,
                        ResIdsPrimary.resBw4,
                        ResIdsPrimary.resBw5,
                        ResIdsPrimary.resBw6,
                        ResIdsPrimary.resBw7,
                        ResIdsPrimary.resBw8,
                        ResIdsPrimary.resBw9,
                        ResIdsPrimary.resBw10,
                        ResIdsPrimary.resBw11
                }
        };

        // Preset names per group, with the same inner order and lengths as groupParamIds, so
        // groupParamIds[g][i] and presetNamesByGroup[g][i] describe the same preset. For g = 2 and
        // i = 0, that pair is resVintage1 and "VINTAGE_1". Changing one inner array requires the
        // same change in the other.
        presetNamesByGroup = new String[][]{
                {
                },
                {
                        "PORTRAIT_1",
                        "PORTRAIT_2",
                        "PORTRAIT_3",
                        "PORTRAIT_4",
                        "PORTRAIT_5",
                        "PORTRAIT_6",
                        "PORTRAIT_7",
                        "PORTRAIT_8",
                        "PORTRAIT_9",
                        "PORTRAIT_10",
                        "PORTRAIT_11",
                        "PORTRAIT_12",
                        "PORTRAIT_13",
                        "PORTRAIT_14",
                        "PORTRAIT_15",
                        "PORTRAIT_16",
                        "PORTRAIT_17",
                        "PORTRAIT_18",
                        "PORTRAIT_19",
                        "PORTRAIT_20",
                        "PORTRAIT_21",
                        "PORTRAIT_22",
                },
                {

                        "VINTAGE_1",
                        "VINTAGE_2",
                        "VINTAGE_3",
                        "VINTAGE_4",
                        "VINTAGE_5",
                        "VINTAGE_6",
                        "VINTAGE_7",
                        "VINTAGE_8",
                        "VINTAGE_9",
                        "VINTAGE_10",
                },
                {
                        "ART_1",
                        "ART_2",
                        "ART_3",
                        "ART_4",
                        "ART_5",
                },
                {

                        "FOOD_1",
                        "FOOD_2",
                        "FOOD_3",
                        "FOOD_4",
                        "FOOD_5",
                        "FOOD_6",
                        "FOOD_7",
                        "FOOD_8",
                        "FOOD_9",
                        "FOOD_10",
                        "FOOD_11",
                        "FOOD_12",
                },
                {

                        "MOVIE_1",
                        "MOVIE_2",
                        "MOVIE_3",
                        "MOVIE_4",
                        "MOVIE_5",
                        "MOVIE_6",
                        "MOVIE_7",
                        "MOVIE_8",
                        "MOVIE_9",
                        "MOVIE_10",
                        "MOVIE_11",
                        "MOVIE_12",
                        "MOVIE_13",

                },
                {

                        "TRAVEL_1",
                        "TRAVEL_2",
                        "TRAVEL_3",
                        "TRAVEL_4",
                        "TRAVEL_5",
                        "TRAVEL_6",
                        "TRAVEL_7",

                },
                {

                        "LUT3D_PUNCH",
                        "LUT3D_VINTAGE",
                        "LUT3D_BW",
                        "LUT3D_BLEACH",
                        "LUT3D_INSTANT",
                        "LUT3D_WASHOUT",
                        "LUT3D_BLUECRUSH",
                        "LUT3D_WASHOUT_COLOR",
                        "LUT3D_XPROCESS",
                },
                {
                        "LANDSCAPE_1",
                        "LANDSCAPE_2",
                        "LANDSCAPE_3",
                        "LANDSCAPE_4",
                        "LANDSCAPE_5",
                        "LANDSCAPE_6",
                        "LANDSCAPE_7",
                        "LANDSCAPE_8",
                },
                {
                        "SKY_1",
                        "SKY_2",
                        "SKY_3",
                        "SKY_4",
                        "SKY_5",
                        "SKY_6"
                },
                {
                        "LOMO_1",
                        "LOMO_2",
                        "LOMO_3",
                        "LOMO_4",
                        "LOMO_5",
                        "LOMO_6",
                        "LOMO_7",
                        "LOMO_8",
                        "LOMO_9",
                },
                {
                        "BW_1",
                        "BW_2",
                        "BW_3",
                        "BW_4",
                        "BW_5",
                        "BW_6",
                        "BW_7",
                        "BW_8",
                        "BW_9",
                        "BW_10",
                        "BW_11",
                }
        };
    }

    /**
     * These fields are assigned in the static block above, which Java allows for a later-declared
     * field when it is only written to. Adding an initializer here, even = null, would run after
     * that block in textual order and overwrite its values. Because the fields are public and
     * static, writes through them are seen by every user of the class.
     */
    public static int[] primaryIds;
    public static int[] secondaryIds;
    public static String[] codes;
    public static int[] labelIds;
    public static int[][] groupParamIds;
    public static String[][] presetNamesByGroup;

    /**
     * Plain map lookup by key. It returns null for any name never registered, such as a misspelled
     * preset name, so callers must handle null. The raw FilterInfo return type leaves the
     * parameter type unchecked at the call site.
     */
    public static ImageFilter.FilterInfo findFilter(String name) {
        return filtersByName.get(name);
    }

    /**
     * Returns the registry's own list, not a copy. A caller that adds or removes entries changes
     * what every later caller sees.
     */
    public static List<ImageFilter.FilterInfo> getFxFilters() {
        return fxFilters;
    }

    /**
     * Also the live list itself, holding ten descriptors in the order they were added.
     */
    public static List<ImageFilter.FilterInfo> getPrimaryFilters() {
        return primaryFilters;
    }

    /**
     * Per-instance map from filter class to the single filter object of that class built by this
     * registry's constructor. Keys are raw Class values, so any class can be passed to getFilter.
     */
    protected final HashMap<Class, ImageFilter> filtersByClass =
            new HashMap<>();

    /**
     * Looks up by exact class key. A subclass or an interface type finds nothing, and a class the
     * constructor did not register returns null.
     */
    public ImageFilter getFilter(Class id) {
        return filtersByClass.get(id);
    }

    /**
     * Builds one filter object per registered class. impl goes to SharpenFilter,
     * ImageFilterRsAdjust, ImageFilterRsEffect and ImageFilterRs, and impl.getRenderScript() goes
     * to ImageFilterFx, so a null impl throws NullPointerException. Creating an instance
     * initializes the class first, so the static catalogue is complete before this body runs.
     */
    public ImageFilterRegistry(Context context,
                               final Host impl) {
        // This first set mirrors the primary descriptors, adds the four edge variants, and also
        // includes ImageFilterVibrance. Most of its constructors take no arguments; SharpenFilter
        // and ImageFilterRsAdjust are the ones that need the Host.
        ImageFilter contrast = new ImageFilterContrast();
        ImageFilter sharpen = new SharpenFilter(impl);
        ImageFilter highlights = new ImageFilterHighlights();
        ImageFilter saturated = new ImageFilterSaturated();
        ImageFilter shadows = new ImageFilterShadows();
        ImageFilter exposure = new ImageFilterExposure();
        ImageFilter hue = new ImageFilterHue();
        ImageFilter vibrance = new ImageFilterVibrance();
        ImageFilter tint = new ImageFilterTemperature();
        ImageFilter bw = new ImageFilterBw();
        ImageFilter base = new ImageFilterRsAdjust(context, impl);
        ImageFilter shadowsEdge = new ImageFilterShadowsEdge();
        ImageFilter contrastEdge = new ImageFilterContrastEdge();
        ImageFilter tintEdge = new ImageFilterTemperatureEdge();
        ImageFilter exposureEdge = new ImageFilterExposureEdge();
        filtersByClass.put(ImageFilterContrast.class, contrast);
        filtersByClass.put(SharpenFilter.class, sharpen);
        filtersByClass.put(ImageFilterHighlights.class, highlights);
        filtersByClass.put(ImageFilterSaturated.class, saturated);
        filtersByClass.put(ImageFilterShadows.class, shadows);
        filtersByClass.put(ImageFilterExposure.class, exposure);
        filtersByClass.put(ImageFilterHue.class, hue);
        filtersByClass.put(ImageFilterVibrance.class, vibrance);
        filtersByClass.put(ImageFilterTemperature.class, tint);
        filtersByClass.put(ImageFilterBw.class, bw);
        filtersByClass.put(ImageFilterRsAdjust.class, base);
        filtersByClass.put(ImageFilterShadowsEdge.class, shadowsEdge);
        filtersByClass.put(ImageFilterContrastEdge.class, contrastEdge);
        filtersByClass.put(ImageFilterTemperatureEdge.class, tintEdge);
        // After these puts, the map holds fifteen entries, one for each class of this first set.
        filtersByClass.put(ImageFilterExposureEdge.class, exposureEdge);

        // A second ImageFilterBw object. Its put further down uses the same class key as the
        // earlier one, and HashMap.put replaces the value, so getFilter(ImageFilterBw.class)
        // returns this object rather than bw.
        ImageFilter bwFilter = new ImageFilterBw();
        ImageFilter wbFilter = new ImageFilterWBalance();
        // ImageFilterRsEffect, like ImageFilterRsAdjust, takes both the Context and the Host. The
        // constructors after it down to MagicCubeLayoutFilter take only the Context or nothing.
        ImageFilter rsEffectFilter = new ImageFilterRsEffect(context, impl);
        ImageFilter rosyFilter = new ImageFilterRosy();
        ImageFilter whitenFilter = new ImageFilterSkinWhiten();
        ImageFilter guidedFilter = new ImageGuidedFilter(context);
        ImageFilter sketchFilter = new ImageFilterSketch(context);
        ImageFilter artFilter = new ImageFilterArt(context);
        ImageFilter removeEdgeFilter = new ImageFilterRemoveEdges();
        ImageFilter blurryFilter = new ImageFilterBlurry(context);
        ImageFilter cutoutFilter = new ImageFilterCutout(context);
        ImageFilter magicCubeLayoutFilter = new MagicCubeLayoutFilter(context);

        ImageFilter kuwaharaFilter = new ImageFilterKuwahara();
        // created but not registered
        new SeparableBilateralFilter();
        new ImageFilterRs(impl);
        new ImageFilterKMeans();

        // ImageFilterFx receives only the RenderScript obtained from the Host, not the Host
        // itself. Since the map keeps one object per class, this single object is what getFilter
        // returns for all 112 preset descriptors.
        ImageFilter fxFilter = new ImageFilterFx(impl.getRenderScript());
        ImageFilter retroFilter = new ImageFilterRetro();

        // Replaces the value stored for ImageFilterBw.class earlier in this constructor, so the
        // number of keys does not grow with this put.
        filtersByClass.put(ImageFilterBw.class, bwFilter);
        filtersByClass.put(ImageFilterRetro.class, retroFilter);
        filtersByClass.put(ImageFilterKuwahara.class, kuwaharaFilter);
        filtersByClass.put(ImageFilterFx.class, fxFilter);
        filtersByClass.put(ImageFilterWBalance.class, wbFilter);
        filtersByClass.put(ImageFilterRsEffect.class, rsEffectFilter);
        filtersByClass.put(ImageFilterRosy.class, rosyFilter);
        filtersByClass.put(ImageFilterSkinWhiten.class, whitenFilter);
        filtersByClass.put(ImageFilterSketch.class, sketchFilter);
        filtersByClass.put(ImageFilterArt.class, artFilter);
        filtersByClass.put(ImageFilterBlurry.class, blurryFilter);
        filtersByClass.put(ImageFilterCutout.class, cutoutFilter);
        filtersByClass.put(MagicCubeLayoutFilter.class, magicCubeLayoutFilter);
        filtersByClass.put(ImageGuidedFilter.class, guidedFilter);
        filtersByClass.put(ImageFilterRemoveEdges.class, removeEdgeFilter);
        // The crop screen's straighten/flip, the focus blur and the double exposure are run by
        // class like the others.
        filtersByClass.put(CropFilter.class, new CropFilter());
        // Together with the crop entry, these puts give each literal-key descriptor in the static
        // map a matching live object. For example, findFilter("FOCUS") has a counterpart in
        // getFilter(ImageFilterFocus.class).
        filtersByClass.put(ImageFilterFocus.class, new ImageFilterFocus());
        filtersByClass.put(ImageFilterDualExposure.class, new ImageFilterDualExposure());


    }
}
