package app.model.traits;

import com.xq.worldbean.util.holder.Holder;

/**
 * Fallbacks for Successful; there are two unkeyed success getters, both reading isSuccess().
 */
public final class SuccessDefaults {
    private SuccessDefaults() {
    }

    /**
     * Does nothing; the flag is discarded.
     */
    public static void defaultSetSuccess(Successful s, boolean state) {
    }

    /**
     * The id is ignored; the flag goes to setSuccess(boolean).
     */
    public static void defaultSetSuccess(Successful s, boolean state, String id) {
        s.setSuccess(state);
    }

    /**
     * Ignores the id, unlike defaultGetSuccess(s, id), which passes it on to isSuccess(id).
     */
    public static boolean defaultIsSuccess(Successful s, String id) {
        return s.isSuccess();
    }
    public  static boolean defaultGetSuccess( Successful s){
        return s.isSuccess();
    }

    /**
     * Forwards the id to isSuccess(id); the result depends on the implementation.
     */
    public static boolean defaultGetSuccess(Successful s, String id) {
        return s.isSuccess(id);
    }


    public  static void defaultSetCallback(Successful s,Holder callback ) {
        CallbackDefaults.defaultSetCallback(s, callback);
    }

    /**
     * Always null through ItemDefaults.
     */
    public static Holder defaultGetCallback(Successful s) {
        return ItemDefaults.defaultGetCallback(s);
    }

    public static void defaultSetForeignId(Successful s, String foreignId){
        ForeignIdDefaultsKt.defaultSetForeignId(s, foreignId);
    }

    public static void defaultSetForeignId(Successful s, String foreignId, String id) {
        ForeignIdDefaultsKt.defaultSetForeignId(s, foreignId, id);
    }

    public static String defaultGetForeignId(Successful s) {
        return ForeignIdDefaultsKt.defaultGetForeignId(s);

    }

    public static String defaultGetForeignId(Successful s, String foreignId) {
        return ForeignIdDefaultsKt.defaultGetForeignId(s, foreignId);
    }

    public static void defaultSetId(Successful s, String id) {
        ForeignIdDefaultsKt.defaultSetId(s, id);
    }

    public static void defaultSetId(Successful s, String id, String foreignId) {
        ForeignIdDefaultsKt.defaultSetId(s, id, foreignId);
    }

    /**
     * Always null through ItemDefaults.
     */
    public static String defaultGetId(Successful s) {
        return ItemDefaults.defaultGetId(s);
    }

    public static String defaultGetId(Successful s, String id) {
        return ForeignIdDefaultsKt.defaultGetId(s, id);
    }

    public static void defaultSetTag(Successful s, Object tag) {
        TagDefaultsKt.defaultSetTag(s, tag);
    }

    public static void defaultSetTag(Successful s, Object tag, String foreignId) {
        TagDefaultsKt.defaultSetTag(s, tag, foreignId);
    }

    /**
     * Always null through ItemDefaults.
     */
    public static Object defaultGetTag(Successful s) {
        return  ItemDefaults.defaultGetTag(s);
    }

    public static Object defaultGetTag(Successful s, String id) {
        return TagDefaultsKt.defaultGetTag(s, id);
    }
}
