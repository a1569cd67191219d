/*
 * Static fallbacks for Sizable, covering width, height and size in the same way. Keyed setters
 * call the matching unkeyed setter and keyed getters return the unkeyed getter, ignoring the
 * String; the unkeyed setters are empty. There is no fallback for getWidth(), getHeight() or
 * getSize(). Callback, id and tag calls go to CallbackDefaults, ItemDefaults, ForeignIdDefaultsKt
 * and TagDefaultsKt.
 */
package app.model.traits;

import com.xq.worldbean.util.holder.Holder;

public final class SizableDefaults {
    private SizableDefaults() {
    }

    /**
     * Empty body: a width set through the keyed form ends in setWidth(double), so with this
     * fallback in place nothing is kept.
     */
    public static void $default$setWidth(Sizable sizable, double width) {
    }

    /**
     * The String parameter named size is ignored; setWidth(3.0, "x") simply calls
     * sizable.setWidth(3.0).
     */
    public static void $default$setWidth(Sizable sizable, double width, String size) {
        sizable.setWidth(width);
    }

    /**
     * Same result for any key, because the call always goes to getWidth().
     */
    public static double $default$getWidth(Sizable sizable, String size) {
        return sizable.getWidth();
    }

    public static void $default$setHeight(Sizable sizable, double height) {
    }

    public static void $default$setHeight(Sizable sizable, double height, String size) {
        sizable.setHeight(height);
    }

    public static double $default$getHeight(Sizable sizable, String size) {
        return sizable.getHeight();
    }

    /**
     * Empty, and it touches neither width nor height; size is also never computed from them here.
     */
    public static void $default$setSize(Sizable sizable, double size) {
    }

    public static void $default$setSize(Sizable sizable, double size, String size1) {
        sizable.setSize(size);
    }

    /**
     * Returns getSize() for any key, so getSize("a") and getSize("b") give the same value.
     */
    public static double $default$getSize(Sizable sizable, String size) {
        return sizable.getSize();
    }

    /**
     * Ends in the empty CallbackDefaults method, so the Holder is ignored.
     */
    public static void $default$setCallback(Sizable sizable, Holder callback) {
        CallbackDefaults.$default$setCallback(sizable, callback);
    }

    /**
     * Null through ItemDefaults, regardless of any earlier setCallback.
     */
    public static Holder $default$getCallback(Sizable sizable) {
        return ItemDefaults.$default$getCallback(sizable);
    }

    public static void $default$setForeignId(Sizable sizable, String foreignId) {
        ForeignIdDefaultsKt.$default$setForeignId(sizable, foreignId);
    }

    public static void $default$setForeignId(Sizable sizable, String foreignId, String id) {
        ForeignIdDefaultsKt.$default$setForeignId(sizable, foreignId, id);
    }

    public static String $default$getForeignId(Sizable sizable) {
        return ForeignIdDefaultsKt.$default$getForeignId(sizable);
    }

    public static String $default$getForeignId(Sizable sizable, String id) {
        return ForeignIdDefaultsKt.$default$getForeignId(sizable, id);
    }

    public static void $default$setId(Sizable sizable, String id) {
        ForeignIdDefaultsKt.$default$setId(sizable, id);
    }

    public static void $default$setId(Sizable sizable, String id, String foreignId) {
        ForeignIdDefaultsKt.$default$setId(sizable, id, foreignId);
    }

    /**
     * Null through ItemDefaults; only the keyed getId consults ForeignIdDefaultsKt.
     */
    public static String $default$getId(Sizable sizable) {
        return ItemDefaults.$default$getId(sizable);
    }

    public static String $default$getId(Sizable sizable, String id) {
        return ForeignIdDefaultsKt.$default$getId(sizable, id);
    }

    public static void $default$setTag(Sizable sizable, Object tag) {
        TagDefaultsKt.$default$setTag(sizable, tag);
    }

    public static void $default$setTag(Sizable sizable, Object tag, String foreignId) {
        TagDefaultsKt.$default$setTag(sizable, tag, foreignId);
    }

    /**
     * Null through ItemDefaults, even after setTag.
     */
    public static Object $default$getTag(Sizable sizable) {
        return ItemDefaults.$default$getTag(sizable);
    }

    public static Object $default$getTag(Sizable sizable, String foreignId) {
        return TagDefaultsKt.$default$getTag(sizable, foreignId);
    }
}
