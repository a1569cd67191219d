package com.fenvaro.photos.imagefilters;

/**
 * Preview images of the filter preset groups.
 */
public final class ResIdsLabel {
    public static final int resArt = R.drawable.filter_group_art;
    public static final int resBw = R.drawable.filter_group_bw;
    public static final int resFood = R.drawable.filter_group_food;
    public static final int resLandscape = R.drawable.filter_group_landscape;
    public static final int resLomo = R.drawable.filter_group_lomo;
    public static final int resLut3d = R.drawable.filter_group_lut3d;
    public static final int resMovie = R.drawable.filter_group_movie;
    public static final int resOriginal = R.drawable.filter_group_original;
    public static final int resPortrait = R.drawable.filter_group_portrait;
    public static final int resSky = R.drawable.filter_group_sky;
    public static final int resTravel = R.drawable.filter_group_travel;
    public static final int resVintage = R.drawable.filter_group_vintage;
}
