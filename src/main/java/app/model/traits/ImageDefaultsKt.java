/*
 * Default bodies for ImageItem2, an item whose picture is given as a URL, a Drawable or a drawable
 * resource. Id, tag and callback calls go to the shared default classes. The image accessors
 * taking className ignore that name and call the one-argument ones, and the one-argument URL and
 * Drawable setters discard their value. A resource id is turned into a Drawable through AppUtils
 * and then stored with setImageDrawable.
 */
package app.model.traits;

import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.xq.worldbean.util.AppUtils;
import com.xq.worldbean.util.holder.Holder;

public final class ImageDefaultsKt {

    public static String $default$getId(final ImageItem2 _this) {
        return ItemDefaults.$default$getId(_this);
    }

    public static String $default$getForeignId(final ImageItem2 _this) {
        return ForeignIdDefaultsKt.$default$getForeignId(_this);
    }

    public static String $default$getId(final ImageItem2 _this, String className) {
        return ForeignIdDefaultsKt.$default$getId(_this, className);
    }

    public static String $default$getForeignId(final ImageItem2 _this, String className) {
        return ForeignIdDefaultsKt.$default$getForeignId(_this, className);
    }

    public static void $default$setId(final ImageItem2 _this, String value) {
        ForeignIdDefaultsKt.$default$setId(_this, value);
    }

    public static void $default$setForeignId(final ImageItem2 _this, String value) {
        ForeignIdDefaultsKt.$default$setForeignId(_this, value);
    }

    public static void $default$setId(final ImageItem2 _this, final String value,
            String className) {
        ForeignIdDefaultsKt.$default$setId(_this, value, className);
    }

    public static void $default$setForeignId(final ImageItem2 _this, final String value, String className) {
        ForeignIdDefaultsKt.$default$setForeignId(_this, value, className);
    }

    @Nullable
    public static Holder $default$getCallback(final ImageItem2 _this) {
        return ItemDefaults.$default$getCallback(_this);
    }

    public static void $default$setCallback(final ImageItem2 _this, Holder param) {
        CallbackDefaults.$default$setCallback(_this, param);
    }

    @Nullable
    public static Object $default$getTag(final ImageItem2 _this) {
        return ItemDefaults.$default$getTag(_this);
    }

    public static Object $default$getTag(final ImageItem2 _this, String className) {
        return TagDefaultsKt.$default$getTag(_this, className);
    }

    public static void $default$setTag(final ImageItem2 _this, Object value) {
        TagDefaultsKt.$default$setTag(_this, value);
    }

    public static void $default$setTag(final ImageItem2 _this,
            final Object value, String className) {
        TagDefaultsKt.$default$setTag(_this, value, className);
    }

    /**
     * Unlike the other one-argument setters here, this one does work. What it stores depends on
     * the item's setImageDrawable(Drawable): with the no-op default below, the looked-up Drawable
     * is dropped.
     */
    public static void $default$setImageRes(final ImageItem2 _this, @DrawableRes int res) {
        _this.setImageDrawable(AppUtils.getInstance().getDrawable(res));
    }

    /**
     * No one-argument getImageUrl default is given here, so this reads the value from the item's
     * own getter.
     */
    @Nullable
    public static String $default$getImageUrl(final ImageItem2 _this, String className) {
        return _this.getImageUrl();
    }

    public static void $default$setImageUrl(final ImageItem2 _this, @Nullable String value, String className) {
        _this.setImageUrl(value);
    }

    /**
     * Passes className on, so setImageRes(r, "X") leads to setImageDrawable(d, "X") and, by
     * default, to setImageDrawable(d). The name itself is never stored.
     */
    public static void $default$setImageRes(final ImageItem2 _this,
            @DrawableRes int res, String className) {
        _this.setImageDrawable(AppUtils.getInstance().getDrawable(res), className);
    }

    @Nullable
    public static Drawable $default$getImageDrawable(ImageItem2 _this, String className) {
        return _this.getImageDrawable();
    }

    /**
     * Discards the URL, so an item keeping this default needs no URL storage.
     */
    public static void $default$setImageUrl(final ImageItem2 _this, @Nullable String value) {
        // Nothing
    }

    public static void $default$setImageDrawable(final ImageItem2 _this, @Nullable Drawable value) {
        // Nothing
    }

    /**
     * Ignores className. The value lands wherever the item's one-argument setImageDrawable puts
     * it.
     */
    public static void $default$setImageDrawable(final ImageItem2 _this,
            @Nullable Drawable value, String className) {
        _this.setImageDrawable(value);
    }
}
