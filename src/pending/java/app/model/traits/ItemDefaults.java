package app.model.traits;

import com.xq.worldbean.util.holder.Holder;

/**
 * Static fallbacks for Item; getters that cannot reach stored state return null, and the rest
 * forward to the Kt helpers.
 */
public final class ItemDefaults {
    private ItemDefaults() {
    }


    /**
     * Forwards to CallbackDefaults, whose body is empty, so the callback is discarded.
     */
    public static void defaultSetCallback(Item item, Holder callback) {
        CallbackDefaults.defaultSetCallback(item, callback);
    }

    /**
     * Always null, so callers must handle a missing callback.
     */
    public static Holder defaultGetCallback(Item item) {
        return null;
    }

    public static void defaultSetForeignId(Item item, String foreignId) {
        ForeignIdDefaultsKt.defaultSetForeignId(item, foreignId);
    }

    public static void defaultSetForeignId(Item item, String foreignId, String arg) {
        ForeignIdDefaultsKt.defaultSetForeignId(item, foreignId, arg);
    }

    public static String defaultGetForeignId(Item item) {
        return ForeignIdDefaultsKt.defaultGetForeignId(item);
    }

    public static String defaultGetForeignId(Item item, String arg) {
        return ForeignIdDefaultsKt.defaultGetForeignId(item, arg);
    }

    public static void defaultSetId(Item item, String id) {
        ForeignIdDefaultsKt.defaultSetId(item, id);
    }

    public static void defaultSetId(Item item, String id, String arg) {
        ForeignIdDefaultsKt.defaultSetId(item, id, arg);
    }

    /**
     * Always null, even after defaultSetId has been called; only the keyed overload forwards.
     */
    public static String defaultGetId(Item item) {
        return null;
    }

    public static String defaultGetId(Item item, String arg) {
        return ForeignIdDefaultsKt.defaultGetId(item, arg);
    }

    public static void defaultSetTag(Item item, Object tag) {
        TagDefaultsKt.defaultSetTag(item, tag);
    }

    public static void defaultSetTag(Item item, Object tag, String arg) {
        TagDefaultsKt.defaultSetTag(item, tag, arg);
    }

    /**
     * Always null; a tag set through defaultSetTag is not read back here.
     */
    public static Object defaultGetTag(Item item) {
        return null;
    }

    public static Object defaultGetTag(Item item, String arg) {
        return TagDefaultsKt.defaultGetTag(item, arg);
    }
}
