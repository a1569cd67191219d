/*
 * Holds one camera setting declared in layout XML. The constructor reads the key, title, icon,
 * persistence and enable flags and a default value from styled attributes, and the typed persist
 * and getPersisted helpers write and read that setting in a PreferenceDataStore. Values load
 * lazily: getValue fills mValue on its first call and keeps it until reloadValue clears mLoaded.
 * setValue picks the persist method that matches the runtime type of the value. Reads and writes
 * go through getPersistKey, so setTrueKey can send storage to another key, and they use the
 * CameraPreferences instance when no store was set.
 */
package com.fenvaro.lib.cameracompat.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.preference.PreferenceDataStore;

import com.fenvaro.hdcamera.CameraPreferences;
import com.fenvaro.lib.cameracompat.PreferenceStyleable;
import com.fenvaro.lib.cameracompat.util.CameraFileNames;

import java.util.Set;

public class CameraPreference<T> {
    private final String mKey;
    private final String mTitle;
    private int mSingleIconId;
    private PreferenceDataStore mPreferenceDataStore;
    private String mTrueKey;
    protected T mValue;
    /**
     * The initializer is overwritten in the constructor by the persistent attribute, which
     * defaults to true when absent.
     */
    private boolean mPersistent = false;
    /**
     * Stays false until getValue has filled mValue; subclass overrides of getValue keep using it,
     * and reloadValue clears it to force a fresh read.
     */
    protected boolean mLoaded = false;
    private final Context mContext;
    protected final T mDefaultValue;

    private boolean mEnable;
    /**
     * Becomes true only after setTrueKey receives a non-empty string.
     */
    private boolean mIsAliasKey;

    public CameraPreference(Context context, AttributeSet attributes) {
        mContext = context;


        TypedArray a = context.obtainStyledAttributes(
                attributes, PreferenceStyleable.CameraPreference, 0, 0);
        final String keyStr = a.getString(PreferenceStyleable.CameraPreference_key);
        CameraFileNames.checkNotNull(keyStr);

        mKey = keyStr;
        mTitle = a.getString(PreferenceStyleable.CameraPreference_title);
        mSingleIconId = a.getResourceId(PreferenceStyleable.CameraPreference_singleIcon, 0);
        mPersistent = a.getBoolean(PreferenceStyleable.CameraPreference_persistent, true);
        // onGetDefaultValue runs inside this super constructor, so a subclass override runs before
        // that subclass's own fields are initialized and may rely only on the TypedArray and index
        // it is given.
        mDefaultValue = onGetDefaultValue(a, PreferenceStyleable.CameraPreference_defaultValue);
        mEnable = a.getBoolean(PreferenceStyleable.CameraPreference_enable, true);
        a.recycle();
    }

    public String getKey() {
        return mKey;
    }

    protected String getPersistKey() {
        // Example: with key "a", setTrueKey("b") makes this return "b", and a later setTrueKey("")
        // returns it to "a".
        return mIsAliasKey ? (mTrueKey == null ? getKey() : mTrueKey) : getKey();
    }

    /**
     * Each getPersisted method returns the caller's default when persistence is off or no store is
     * available; otherwise it returns the store's value under getPersistKey.
     */
    protected boolean getPersistedBoolean(boolean defaultValue) {
        if (!shouldPersist()) {
            return defaultValue;
        }

        PreferenceDataStore preferenceDataStore = getPreferenceDataStore();
        return preferenceDataStore != null ? preferenceDataStore.getBoolean(getPersistKey(), defaultValue)
                : defaultValue;
    }

    protected float getPersistedFloat(float defaultValue) {
        if (!shouldPersist()) {
            return defaultValue;
        }

        PreferenceDataStore preferenceDataStore = getPreferenceDataStore();
        return preferenceDataStore != null ? preferenceDataStore.getFloat(getPersistKey(), defaultValue)
                : defaultValue;
    }

    protected int getPersistedInt(int defaultValue) {
        if (!shouldPersist()) {
            return defaultValue;
        }

        PreferenceDataStore preferenceDataStore = getPreferenceDataStore();
        return preferenceDataStore != null ? preferenceDataStore.getInt(getPersistKey(), defaultValue)
                : defaultValue;
    }

    protected long getPersistedLong(long defaultValue) {
        if (!shouldPersist()) {
            return defaultValue;
        }

        PreferenceDataStore preferenceDataStore = getPreferenceDataStore();
        return preferenceDataStore != null ? preferenceDataStore.getLong(getPersistKey(), defaultValue)
                : defaultValue;
    }

    protected String getPersistedString(String defaultReturnValue) {
        if (!shouldPersist()) {
            return defaultReturnValue;
        }

        PreferenceDataStore preferenceDataStore = getPreferenceDataStore();
        return preferenceDataStore != null ? preferenceDataStore.getString(getPersistKey(), defaultReturnValue)
                : defaultReturnValue;
    }

    /**
     * Attempts to get a persisted Set&lt;String&gt; from
     * the backing store. If no value has been
     * persisted, {@code defaultReturnValue} will be returned.
     *
     * @param defaultReturnValue The default value to return if either no value has
     *                           been persisted or the stored value is invalid.
     * @return The value from the backing store or the default return value.
     * @see #persistStringSet(Set)
     */
    public Set<String> getPersistedStringSet(Set<String> defaultReturnValue) {
        if (!shouldPersist()) {
            return defaultReturnValue;
        }

        PreferenceDataStore preferenceDataStore = getPreferenceDataStore();
        return preferenceDataStore != null ? preferenceDataStore.getStringSet(getPersistKey(), defaultReturnValue)
                : defaultReturnValue;
    }

    /**
     * An explicitly set store takes priority; otherwise the shared instance for the context is
     * used.
     */
    public PreferenceDataStore getPreferenceDataStore() {
        if (mPreferenceDataStore != null) {
            return mPreferenceDataStore;
        }
        return CameraPreferences.getInstance(mContext);
    }

    public int getSingleIcon() {
        return mSingleIconId;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * The base version caches the default and never reads the store; subclasses override this to
     * load the persisted value instead.
     */
    public T getValue() {
        if (!mLoaded) {
            mValue = mDefaultValue;
            mLoaded = true;
        }
        return mValue;
    }

    public boolean isEnable() {
        return mEnable;
    }


    public boolean isPersistent() {
        return mPersistent;
    }


    /**
     * The base has no typed default, so it returns null; typed subclasses override this.
     */
    protected T onGetDefaultValue(TypedArray a, int index) {
        return null;
    }

    protected boolean persistBoolean(boolean value) {
        if (!shouldPersist()) {
            return false;
        }

        // Passing !value as the default makes a missing key read as the opposite value, so a
        // missing key always leads to a write and only an equal stored value is skipped.
        if (value == getPersistedBoolean(!value)) {
            return true;
        }

        PreferenceDataStore preferenceDataStore = getPreferenceDataStore();
        if (preferenceDataStore != null) {
            preferenceDataStore.putBoolean(getPersistKey(), value);
        }
        // Returns true whenever persistence is on, even when no store was available to write to.
        return true;
    }

    /**
     * Attempts to persist a float to the
     * preference data store.
     *
     * @param value The value to persist.
     * @return true if the value was persisted.
     */
    protected boolean persistFloat(float value) {
        if (!shouldPersist()) {
            return false;
        }

        // NaN equals nothing, including itself, so a missing key or a stored NaN always goes on to
        // the write.
        if (value == getPersistedFloat(Float.NaN)) {
            return true;
        }

        PreferenceDataStore preferenceDataStore = getPreferenceDataStore();
        if (preferenceDataStore != null) {
            preferenceDataStore.putFloat(getPersistKey(), value);
        }
        return true;
    }

    /**
     * Attempts to persist an integer to the
     * preference data store.
     *
     * @param value The value to persist.
     * @return true if the value was persisted.
     */
    protected boolean persistInt(int value) {
        if (!shouldPersist()) {
            return false;
        }

        // ~value always differs from value (for example, 5 gives a default of -6), so a missing
        // key never looks equal to the new value.
        if (value == getPersistedInt(~value)) {
            return true;
        }

        PreferenceDataStore preferenceDataStore = getPreferenceDataStore();
        if (preferenceDataStore != null) {
            preferenceDataStore.putInt(getPersistKey(), value);
        }
        return true;
    }

    /**
     * Attempts to persist a long to the
     * preference data store.
     *
     * @param value The value to persist.
     * @return true if the value was persisted.
     */
    protected boolean persistLong(long value) {
        if (!shouldPersist()) {
            return false;
        }

        if (value == getPersistedLong(~value)) {
            return true;
        }

        PreferenceDataStore preferenceDataStore = getPreferenceDataStore();
        if (preferenceDataStore != null) {
            preferenceDataStore.putLong(getPersistKey(), value);
        }
        return true;
    }

    /**
     * Attempts to persist a String to the
     * preference data store.
     *
     * @param value The value to persist.
     * @return true if the value was persisted.
     * @see #getPersistedString(String)
     */
    protected boolean persistString(String value) {
        if (!shouldPersist()) {
            return false;
        }

        // With a null default, a missing key matches only a null value, so storing null over an
        // absent key is skipped.
        if (TextUtils.equals(value, getPersistedString(null))) {
            return true;
        }

        PreferenceDataStore preferenceDataStore = getPreferenceDataStore();
        if (preferenceDataStore != null) {
            preferenceDataStore.putString(getPersistKey(), value);
        }
        return true;
    }

    /**
     * Attempts to persist a set of Strings to the
     * preference data store.
     *
     * @param values The values to persist.
     * @return {@code true} if the Set of values was persisted.
     * @see #getPersistedStringSet(Set)
     */
    public boolean persistStringSet(Set<String> values) {
        if (!shouldPersist()) {
            return false;
        }

        // A missing key yields null, which a non-null set never equals, so the set is written.
        if (values.equals(getPersistedStringSet(null))) {
            return true;
        }

        PreferenceDataStore preferenceDataStore = getPreferenceDataStore();
        if (preferenceDataStore != null) {
            preferenceDataStore.putStringSet(getPersistKey(), values);
        }
        return true;
    }

    protected void refreshAfterDataStoreChanged() {
    }

    public void reloadValue() {
        // Only clears the flag; the next getValue call reloads.
        mLoaded = false;
    }

    public void setPersistent(boolean persistent) {
        mPersistent = persistent;
    }

    public void setPreferenceDataStore(PreferenceDataStore dataStore) {
        mPreferenceDataStore = dataStore;
        // The base hook does nothing, so the cached mValue stays until reloadValue is called.
        refreshAfterDataStoreChanged();
    }

    /**
     * 是否匹配到真实的KEY
     */
    public void setTrueKey(String trueKey) {
        this.mTrueKey = trueKey;
        // A null or empty trueKey turns aliasing off, and getPersistKey then returns mKey again.
        mIsAliasKey = !TextUtils.isEmpty(trueKey);
    }


    public void setValue(T value) {
        // mLoaded is not set here, so if getValue has not loaded yet, it will replace this value
        // with the loaded one. Values of any type other than the six below are kept in memory
        // only.
        this.mValue = value;

        if (mValue instanceof Boolean) {
            persistBoolean((Boolean) mValue);
        } else if (mValue instanceof Integer) {
            persistInt((Integer) mValue);
        } else if (mValue instanceof Float) {
            persistFloat((Float) mValue);
        } else if (mValue instanceof Long) {
            persistLong((Long) mValue);
        } else if (mValue instanceof String) {
            persistString((String) mValue);
        } else if (mValue instanceof Set) {
            persistStringSet((Set<String>) mValue);
        }
    }

    /**
     * Subclasses can override this to add conditions; the base checks only the persistent flag.
     */
    protected boolean shouldPersist() {
        return isPersistent();
    }


}
