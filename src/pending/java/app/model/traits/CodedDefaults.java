package app.model.traits;

import com.xq.worldbean.util.holder.Holder;

/**
 * Fallbacks for Coded; unkeyed setters are no-ops and keyed ones forward to the unkeyed accessors.
 */
public final class CodedDefaults {
    private CodedDefaults() {
    }

    /**
     * Does nothing; the code is discarded.
     */
    public static void defaultSetCode(Coded c, int code) {
    }

    /**
     * The id is ignored; the code goes to setCode(int).
     */
    public static void defaultSetCode(Coded c, int code, String id) {
        c.setCode(code);
    }

    /**
     * Returns getCode() regardless of id.
     */
    public static int defaultGetCode(Coded c, String id) {
        return c.getCode();
    }

    /**
     * Does nothing; the descriptor is discarded.
     */
    public static void defaultSetCodeDescriptor(Coded c, CharSequence codeDescriptor) {
    }

    public static void defaultSetCodeDescriptor(Coded c, CharSequence codeDescriptor, String id) {
        c.setCodeDescriptor(codeDescriptor);

    }

    /**
     * Always null, while the keyed overload reads getCodeDescriptor(); the two can disagree.
     */
    public static CharSequence defaultGetCodeDescriptor(Coded c) {
        return null;
    }

    public static CharSequence defaultGetCodeDescriptor(Coded c, String id) {
        return c.getCodeDescriptor();
    }

    public static void defaultSetCallback(Coded c, Holder callback) {
        CallbackDefaults.defaultSetCallback(c, callback);
    }

    /**
     * Always null through ItemDefaults.
     */
    public static Object defaultGetTag(Coded c) {
        return ItemDefaults.defaultGetTag(c);
    }


    public static Object defaultGetTag(Coded c, String id) {
        return  TagDefaultsKt.defaultGetTag(c, id);

    }

    public static void defaultSetTag(Coded c, Object tag) {
        TagDefaultsKt.defaultSetTag(c, tag);

    }

    public static void defaultSetTag(Coded c, Object tag, String foreignId) {
        TagDefaultsKt.defaultSetTag(c, tag, foreignId);

    }

    /**
     * Always null through ItemDefaults.
     */
    public static Holder defaultGetCallback(Coded c) {
        return ItemDefaults.defaultGetCallback(c);
    }

    public static String defaultGetForeignId(Coded c) {
        return ForeignIdDefaultsKt.defaultGetForeignId(c);
    }

    public static String defaultGetForeignId(Coded c, String id) {
        return ForeignIdDefaultsKt.defaultGetForeignId(c, id);
    }

    public static void defaultSetForeignId(Coded c, String foreignId) {
        ForeignIdDefaultsKt.defaultSetForeignId(c, foreignId);
    }

    public static void defaultSetForeignId(Coded c, String foreignId, String id) {
        ForeignIdDefaultsKt.defaultSetForeignId(c, foreignId, id);
    }

    /**
     * Always null through ItemDefaults.
     */
    public static String defaultGetId(Coded c) {
        return ItemDefaults.defaultGetId(c);
    }

    public static void defaultSetId(Coded c, String id) {
        ForeignIdDefaultsKt.defaultSetId(c, id);
    }

    public static void defaultSetId(Coded c, String id, String id2) {
        ForeignIdDefaultsKt.defaultSetId(c, id, id2);
    }

    public static String defaultGetId(Coded c, String id) {
        return ForeignIdDefaultsKt.defaultGetId(c, id);
    }
}
