/*
 * Boolean setting that reads its value from the store on first access and falls back to the XML
 * default, which is false when the attribute is missing.
 */
package com.fenvaro.lib.cameracompat.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

public class CheckablePreference extends CameraPreference<Boolean> {


    public CheckablePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Boolean getValue() {
        if (!mLoaded) {
            // mDefaultValue is never null here, because onGetDefaultValue always returns a
            // Boolean, so unboxing it for the boolean parameter does not fail.
            mValue = getPersistedBoolean(mDefaultValue);
            mLoaded = true;
        }
        return mValue;
    }

    @Override
    protected Boolean onGetDefaultValue(TypedArray a, int index) {
        if (a != null) {
            return a.getBoolean(index, false);
        }

        return false;
    }

    @Override
    protected void refreshAfterDataStoreChanged() {
        // Calls getValue only for its effect: if nothing is loaded yet, it reads from the newly
        // set store, while an already cached value is left as it is.
        boolean value = getValue();
    }
}
