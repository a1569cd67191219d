package app.model.traits;

import com.xq.worldbean.util.holder.Holder;

/**
 * Fallbacks for Sizable; keyed setters and getters ignore the key and use the unkeyed accessor.
 */
public final class SizableDefaults {
    private SizableDefaults() {
    }

    /**
     * Does nothing, so an implementation that wires setWidth to this never stores a width.
     */
    public static void defaultSetWidth(Sizable sizable, double width) {
    }

    /**
     * The size key is ignored; if setWidth(double) is itself bound to the no-op above, the value
     * is lost.
     */
    public static void defaultSetWidth(Sizable sizable, double width, String size) {
        sizable.setWidth(width);
    }

    /**
     * Ignores the key and returns getWidth(), so every key reads the same width.
     */
    public static double defaultGetWidth(Sizable sizable, String size) {
        return sizable.getWidth();
    }

    /**
     * Does nothing; the height is discarded.
     */
    public static void defaultSetHeight(Sizable sizable, double height) {
    }

    public static void defaultSetHeight(Sizable sizable, double height, String size) {
        sizable.setHeight(height);
    }

    public static double defaultGetHeight(Sizable sizable, String size) {
        return sizable.getHeight();
    }

    /**
     * Does nothing; the size is discarded.
     */
    public static void defaultSetSize(Sizable sizable, double size) {
    }

    /**
     * size1 is ignored; only the unkeyed setSize is called.
     */
    public static void defaultSetSize(Sizable sizable, double size, String size1) {
        sizable.setSize(size);
    }

    public static double defaultGetSize(Sizable sizable, String size) {
        return sizable.getSize();
    }

    public static void defaultSetCallback(Sizable sizable, Holder callback) {
        CallbackDefaults.defaultSetCallback(sizable, callback);
    }

    /**
     * Delegates to ItemDefaults, so the result is always null.
     */
    public static Holder defaultGetCallback(Sizable sizable) {
        return ItemDefaults.defaultGetCallback(sizable);
    }

    public static void defaultSetForeignId(Sizable sizable, String foreignId) {
        ForeignIdDefaultsKt.defaultSetForeignId(sizable, foreignId);
    }

    public static void defaultSetForeignId(Sizable sizable, String foreignId, String id) {
        ForeignIdDefaultsKt.defaultSetForeignId(sizable, foreignId, id);
    }

    public static String defaultGetForeignId(Sizable sizable) {
        return ForeignIdDefaultsKt.defaultGetForeignId(sizable);
    }

    public static String defaultGetForeignId(Sizable sizable, String id) {
        return ForeignIdDefaultsKt.defaultGetForeignId(sizable, id);
    }

    public static void defaultSetId(Sizable sizable, String id) {
        ForeignIdDefaultsKt.defaultSetId(sizable, id);
    }

    public static void defaultSetId(Sizable sizable, String id, String foreignId) {
        ForeignIdDefaultsKt.defaultSetId(sizable, id, foreignId);
    }

    /**
     * Always null through ItemDefaults.
     */
    public static String defaultGetId(Sizable sizable) {
        return ItemDefaults.defaultGetId(sizable);
    }

    public static String defaultGetId(Sizable sizable, String id) {
        return ForeignIdDefaultsKt.defaultGetId(sizable, id);
    }

    public static void defaultSetTag(Sizable sizable, Object tag) {
        TagDefaultsKt.defaultSetTag(sizable, tag);
    }

    public static void defaultSetTag(Sizable sizable, Object tag, String foreignId) {
        TagDefaultsKt.defaultSetTag(sizable, tag, foreignId);
    }

    /**
     * Always null through ItemDefaults.
     */
    public static Object defaultGetTag(Sizable sizable) {
        return ItemDefaults.defaultGetTag(sizable);
    }

    public static Object defaultGetTag(Sizable sizable, String foreignId) {
        return TagDefaultsKt.defaultGetTag(sizable, foreignId);
    }
}
