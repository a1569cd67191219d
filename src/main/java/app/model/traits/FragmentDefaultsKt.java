/*
 * Default bodies for FragmentItem. Id, tag and callback calls go to the shared default classes,
 * and the one-argument name and argument setters do nothing. createFragment builds a Fragment by
 * reflection from getFragmentName() and attaches getFragmentArguments(), so its result depends on
 * the item's own getters.
 */
package app.model.traits;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.xq.worldbean.util.holder.Holder;

import java.lang.reflect.Constructor;

public final class FragmentDefaultsKt {

    public static String $default$getId(final FragmentItem _this) {
        return ItemDefaults.$default$getId(_this);
    }

    public static String $default$getForeignId(final FragmentItem _this) {
        return ForeignIdDefaultsKt.$default$getForeignId(_this);
    }

    public static String $default$getId(final FragmentItem _this, String returnClassName) {
        return ForeignIdDefaultsKt.$default$getId(_this, returnClassName);
    }

    public static String $default$getForeignId(final FragmentItem _this,
            String returnClassName) {
        return ForeignIdDefaultsKt.$default$getForeignId(_this, returnClassName);
    }

    public static void $default$setId(final FragmentItem _this, String value) {
        ForeignIdDefaultsKt.$default$setId(_this, value);
    }

    public static void $default$setForeignId(final FragmentItem _this, String value) {
        ForeignIdDefaultsKt.$default$setForeignId(_this, value);
    }

    public static void $default$setId(final FragmentItem _this, final String value,
            String returnClassName) {
        ForeignIdDefaultsKt.$default$setId(_this, value, returnClassName);
    }

    public static void $default$setForeignId(final FragmentItem _this,
            final String value, String returnClassName) {
        ForeignIdDefaultsKt.$default$setForeignId(_this, value, returnClassName);
    }

    @Nullable
    public static Holder $default$getCallback(final FragmentItem _this) {
        return ItemDefaults.$default$getCallback(_this);
    }

    public static void $default$setCallback(final FragmentItem _this, Holder param) {
        CallbackDefaults.$default$setCallback(_this, param);
    }

    @Nullable
    public static Object $default$getTag(final FragmentItem _this) {
        return ItemDefaults.$default$getTag(_this);
    }

    public static void $default$setTag(final FragmentItem _this, @Nullable Object value) {
        TagDefaultsKt.$default$setTag(_this, value);
    }

    public static void $default$setTag(final FragmentItem _this,
            @Nullable Object value, String returnClassName) {
        TagDefaultsKt.$default$setTag(_this, value, returnClassName);
    }

    public static Object $default$getTag(final FragmentItem _this, String returnClassName) {
        return TagDefaultsKt.$default$getTag(_this, returnClassName);
    }

    public static Fragment $default$createFragment(final FragmentItem _this) {
        // This must be a fully qualified class name such as app.ui.HomeFragment. A null or unknown
        // name makes Class.forName throw, and the catch below turns that into a null result.
        String className = _this.getFragmentName();

        try {
            Class<?> localClass = Class.forName(className);
            // getDeclaredConstructor() finds only a no-argument constructor, and setAccessible
            // lets even a private one be called. A fragment class whose constructors all take
            // parameters throws NoSuchMethodException here.
            Constructor<?> constructor = localClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            // A class that is not a Fragment fails this cast with ClassCastException, which is
            // also caught below.
            Fragment fragment = (Fragment) constructor.newInstance();

            // Arguments are set only when non-null; otherwise the fresh fragment keeps no
            // arguments.
            if (_this.getFragmentArguments() != null) {
                fragment.setArguments(_this.getFragmentArguments());
            }

            return fragment;
        }catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void $default$setFragmentArguments(final FragmentItem _this, @Nullable Bundle value) {
        // Nothing
    }

    public static void $default$setFragmentName(final FragmentItem _this, @Nullable
                                                String name) {
        // Nothing
    }


}
