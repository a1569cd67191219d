package com.fenvaro.photos.imagefilters;

/**
 * Colours of the filter preset groups: the filter panel paints each group's tab indicator and its
 * items' labels with them.
 */
public final class ResIdsLabel {
    public static final int resArt = R.color.filter_group_art;
    public static final int resBw = R.color.filter_group_bw;
    public static final int resFood = R.color.filter_group_food;
    public static final int resLandscape = R.color.filter_group_landscape;
    public static final int resLomo = R.color.filter_group_lomo;
    public static final int resLut3d = R.color.filter_group_lut3d;
    public static final int resMovie = R.color.filter_group_movie;
    public static final int resOriginal = R.color.filter_group_original;
    public static final int resPortrait = R.color.filter_group_portrait;
    public static final int resSky = R.color.filter_group_sky;
    public static final int resTravel = R.color.filter_group_travel;
    public static final int resVintage = R.color.filter_group_vintage;
}
