/*
 * Maps a grid column count (2 to 8) to how many thumbnails fit along the screen's longer side.
 * initColumnScales must run first; until then getColumnScale returns its input unchanged and
 * findNearestColumns finds no match.
 */
package app.storage.util;

import android.content.Context;

import app.gallery.datasync.ResourceIds;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public final class ColumnScales {
    public static final @NotNull ColumnScales INSTANCE = new ColumnScales();
    private static final Map<Integer, Integer> columnScaleMap = new LinkedHashMap<>();

    private ColumnScales() {}

    public static int getColumnScale(int columns) {
        Integer v = columnScaleMap.get(columns);
        return v != null ? v : columns;
    }

    /**
     * Scans columns 2 to 8, and the last one that matches wins. A match is a scale equal to the
     * input, up to 2 below it, or 1 above it. Returns the input unchanged when nothing matches.
     */
    public static int findNearestColumns(int columns) {
        int nearest = columns;
        for (int i = 2; i <= 8; i++) {
            Integer v = columnScaleMap.get(i);
            if (v == null) continue;
            if (v == columns) {
                nearest = i;
            } else if (v < columns && (columns - v) <= 2) {
                nearest = i;
            } else if (v > columns && (v - columns) <= 1) {
                nearest = i;
            }
        }
        return nearest;
    }

    public static void initColumnScales(@NotNull Context context) {
        int spaceWidth = context.getResources().getDimensionPixelSize(ResourceIds.placeholderImageId);
        for (int i = 2; i <= 8; i++) {
            // Divides the shorter side, minus the gaps between columns, into equal cells, e.g. a
            // 1080 px side with a 4 px gap and 4 columns gives (1080 - 12) / 4 = 267 px.
            int singleWidth = (ScreenUtils.INSTANCE.getShorterSide() - (i - 1) * spaceWidth) / i;
            // Integer division truncates, so a 2340 px longer side over 267 px cells stores 8, not
            // 8.76.
            int scale = (int) (ScreenUtils.INSTANCE.getLongerSide() / singleWidth);
            columnScaleMap.put(i, scale);
        }
    }
}
