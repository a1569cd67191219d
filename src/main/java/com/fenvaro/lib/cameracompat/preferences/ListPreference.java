/*
 * String setting chosen from a fixed list of entryValues. The constructor reads entries and
 * entryValues, plus a default that is either one string or an array resource of candidate
 * defaults, and findSupportedValue picks the first candidate that is also an entry value. getValue
 * loads the stored string lazily, with that candidate as the fallback. setValue replaces any value
 * not in the list with the same candidate before persisting.
 */
package com.fenvaro.lib.cameracompat.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;

import com.fenvaro.lib.cameracompat.PreferenceStyleable;
import com.fenvaro.lib.cameracompat.util.CameraFileNames;

public class ListPreference extends CameraPreference<String> {
    private CharSequence[] entries;
    private CharSequence[] entryValues;
    /**
     * Candidate defaults, in priority order, that findSupportedValue checks against entryValues.
     */
    private final CharSequence[] values;

    public ListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);


        TypedArray a = context.obtainStyledAttributes(
                attrs, PreferenceStyleable.ListPreference, 0, 0);

        final int valueResId = PreferenceStyleable.ListPreference_defaultValue;
        TypedValue tv = a.peekValue(valueResId);
        // A reference type means an array resource; a plain string gives a one-element array
        // holding mDefaultValue, which the super constructor already filled through
        // onGetDefaultValue.
        if (tv != null && tv.type == TypedValue.TYPE_REFERENCE) {
            // Array resource reference
            values = a.getTextArray(valueResId);
        } else {
            values = new CharSequence[1];
            values[0] = mDefaultValue;
            Log.d("ListPreference", getKey() + " mDefaultValue:" + mDefaultValue);
        }

        setEntries(a.getTextArray(PreferenceStyleable.ListPreference_entries));
        setEntryValues(a.getTextArray(PreferenceStyleable.ListPreference_entryValues));

        final int N = entries.length;

        setEntryDescriptions(a.getTextArray(PreferenceStyleable.ListPreference_entryDescriptions));
        setSummaries(a.getTextArray(PreferenceStyleable.ListPreference_summaries));
        a.recycle();


    }

    /**
     * Example: with values {"4:3","16:9"} and entryValues {"16:9","1:1"}, "4:3" finds no match and
     * "16:9" is returned. Returns null when no candidate matches or entryValues is empty.
     */
    private String findSupportedValue() {
        for (int i = 0; i < values.length; i++) {
            for (int j = 0; j < entryValues.length; j++) {
                if (entryValues[j].equals(values[i])) {
                    return values[i].toString();
                }
            }
        }
        return null;
    }


    /**
     * Returns -1 when the value is not found or entryValues is empty; the comparison is left to
     * CameraFileNames.textEquals.
     */
    public int indexOfValue(String value) {
        final int N = entryValues.length;
        for (int i = 0; i < N; i++) {
            if (CameraFileNames.textEquals(entryValues[i], value)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public String getValue() {
        if (!mLoaded) {
            // The stored string is not checked against entryValues here; only the fallback comes
            // from the list.
            mValue = getPersistedString(findSupportedValue());
            mLoaded = true;
        }
        return mValue;
    }

    @Override
    protected String onGetDefaultValue(TypedArray a, int index) {
        if (a != null) {
            return a.getString(index);
        }

        return null;
    }

    public void setSummaries(CharSequence[] summaries) {
    }

    public void setEntries(CharSequence[] entries) {
        // A null array becomes an empty one, so later reads of length do not throw.
        if (entries == null) {
            entries = new CharSequence[0];
        }
        this.entries = entries;
        int length = this.entries.length;
    }

    public void setEntryValues(CharSequence[] entryValues) {
        if (entryValues == null) {
            entryValues = new CharSequence[0];
        }
        this.entryValues = entryValues;
    }


    public void setEntryDescriptions(CharSequence[] entryDescriptions) {
    }

    @Override
    public void setValue(String value) {
        updateValue(value, true);
    }

    /**
     * With check false, the value is persisted as given; with check true, an unlisted value is
     * replaced by findSupportedValue, which may be null. mLoaded is left unchanged.
     */
    public void updateValue(String value, boolean check) {
        if (check && indexOfValue(value) < 0) {
            value = findSupportedValue();
        }
        mValue = value;
        persistString(mValue);


    }
}
