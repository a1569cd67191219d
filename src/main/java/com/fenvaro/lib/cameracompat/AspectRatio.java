/*
 * Classifies a width-to-height ratio into one of several named bands, each a half-open range [min,
 * max) with an optional string resource for its title. Both of methods test the ratio against the
 * constants in declaration order and return the first match, or null when no band contains it.
 * findFullScreenAspectRatio measures the default display once and keeps the band in a static
 * field.
 */
package com.fenvaro.lib.cameracompat;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public enum AspectRatio {
    EighteenFiveNine(2.05, 2.06, AspectRatioTitles.EIGHTEEN_FIVE_NINE),
    EighteenNine(1.95, 2.05, AspectRatioTitles.EIGHTEEN_NINE),
    FourThree(1.27, 1.42, AspectRatioTitles.FOUR_THREE),
    ThreeTwo(1.42, 1.55, AspectRatioTitles.THREE_TWO),
    SixteenTen(1.55, 1.63, AspectRatioTitles.SIXTEEN_TEN),
    SixteenNine(1.73, 1.81, AspectRatioTitles.SIXTEEN_NINE),
    FiveThree(1.63, 1.73, AspectRatioTitles.FIVE_THREE),
    OneOne(0.95, 1.05, AspectRatioTitles.ONE_ONE),
    Wide(2.06, Float.MAX_VALUE, AspectRatioTitles.WIDE),
    /**
     * Other spans everything below 1.27 but is declared last, so OneOne wins for ratios from 0.95
     * to 1.05; its title id of 0 makes getTitle return null.
     */
    Other(Float.MIN_VALUE, 1.27, 0);

    private static AspectRatio cachedAspectRatio;
    public final int resTitleId;

    public static AspectRatio findFullScreenAspectRatio(Context context) {
        if (cachedAspectRatio == null) {
            final WindowManager wm = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
            final DisplayMetrics displayMetrics = new DisplayMetrics();
            if (wm != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    wm.getDefaultDisplay().getRealMetrics(displayMetrics);
                } else {
                    wm.getDefaultDisplay().getMetrics(displayMetrics);
                }
                // The ratio is height over width, so a 1080x2340 portrait screen gives 2340/1080 ≈
                // 2.17, which lands in Wide.
                final int w = displayMetrics.heightPixels;
                final int h = displayMetrics.widthPixels;
                cachedAspectRatio = AspectRatio.of(w, h);
            }
        }
        // Stays null, and is measured again on the next call, when there is no WindowManager or no
        // band matches.
        return cachedAspectRatio;
    }

    /**
     * @param w width
     * @param h height
     * @return AspectRatio instance
     */
    public static AspectRatio of(int w, int h) {
        // Ratios between 1.81 and 1.95 fall in no band, so 1.85 returns null; h of 0 gives an
        // infinite ratio, which also matches nothing.
        final double ratio = (double) w / h;
        for (AspectRatio aspectRatio : AspectRatio.values()) {
            if (aspectRatio.contains(ratio)) {
                return aspectRatio;
            }
        }
        return null;
    }

    /**
     * @param str string representation, i.e 4x3
     * @return AspectRatio instance
     */
    public static AspectRatio of(String str) {
        // For "16x9" the separator is at index 2, giving 16/9 ≈ 1.78 and SixteenNine; a missing or
        // leading x returns null, and non-numeric parts make parseInt throw NumberFormatException.
        final int sep = str.indexOf((int) 'x');
        if (sep > 0) {
            final int w = Integer.parseInt(str.substring(0, sep));
            final int h = Integer.parseInt(str.substring(sep + 1));
            return AspectRatio.of(w, h);
        }
        return null;
    }

    public final double min, max;

    AspectRatio(double min, double max, int resTitleId) {
        this.min = min;
        this.max = max;
        this.resTitleId = resTitleId;
    }

    boolean contains(double ratio) {
        return ratio >= min && ratio < max;
    }

    public String getTitle(Context context) {
        if (context != null) {
            if (this.resTitleId > 0) {
                return context.getString(this.resTitleId);
            }
        }
        return null;
    }
}
