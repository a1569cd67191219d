/*
 * List setting that also reads four optional array-resource attributes (icons, large icons, small
 * icons and images) and resolves each one into resource ids through loadIconIds. Entries, entry
 * values and defaults come from ListPreference.
 */
package com.fenvaro.lib.cameracompat.preferences;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.fenvaro.lib.cameracompat.PreferenceStyleable;

public class IconListPreference extends ListPreference {

    public IconListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(
                attrs, PreferenceStyleable.IconListPreference, 0, 0);

        Resources res = context.getResources();
        loadIconIds(res, a.getResourceId(PreferenceStyleable.IconListPreference_icons, 0));
        loadIconIds(res, a.getResourceId(PreferenceStyleable.IconListPreference_largeIcons, 0));
        loadIconIds(res, a.getResourceId(PreferenceStyleable.IconListPreference_smallIcons, 0));
        loadIconIds(res, a.getResourceId(PreferenceStyleable.IconListPreference_images, 0));
        a.recycle();
    }

    /**
     * Returns null when the attribute was absent (resId 0); otherwise returns one id per array
     * element, with 0 for any element that is not a resource, so a three-drawable array gives an
     * int[3]. The TypedArray is recycled before returning.
     */
    private int[] loadIconIds(Resources res, int resId) {
        if (resId == 0)
            return null;
        TypedArray array = res.obtainTypedArray(resId);
        int[] iconIds = new int[array.length()];
        for (int i = 0; i < iconIds.length; i++) {
            iconIds[i] = array.getResourceId(i, 0);
        }
        array.recycle();
        return iconIds;
    }

}
