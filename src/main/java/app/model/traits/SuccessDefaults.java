/*
 * Static fallbacks for Successful. Reads go through isSuccess: getSuccess() calls isSuccess(),
 * getSuccess(id) calls isSuccess(id), and the keyed isSuccess fallback calls isSuccess(), dropping
 * the id at that step. The unkeyed setter is empty and the keyed one calls setSuccess(boolean). No
 * fallback for isSuccess() is given, so the implementing class must supply it.
 */
package app.model.traits;

import com.xq.worldbean.util.holder.Holder;

public final class SuccessDefaults {
    private SuccessDefaults() {
    }

    /**
     * Empty body; with it, setSuccess(true, "a") arrives here through the keyed helper and
     * isSuccess() is unaffected.
     */
    public static void $default$setSuccess(Successful s, boolean state) {
    }

    public static void $default$setSuccess(Successful s, boolean state, String id) {
        s.setSuccess(state);
    }

    /**
     * Ignores the id, unlike $default$getSuccess(s, id), which passes it on to isSuccess(id).
     */
    public static boolean $default$isSuccess(Successful s, String id) {
        return s.isSuccess();
    }
    public  static boolean $default$getSuccess( Successful s){
        return s.isSuccess();
    }

    /**
     * Trace: with isSuccess(id) on the fallback above, getSuccess("a") leads to isSuccess("a") and
     * then to isSuccess(), so every key gives the plain value.
     */
    public static boolean $default$getSuccess(Successful s, String id) {
        return s.isSuccess(id);
    }


    /**
     * Ends in the empty CallbackDefaults method, so the Holder is ignored.
     */
    public  static void $default$setCallback(Successful s,Holder callback ) {
        CallbackDefaults.$default$setCallback(s, callback);
    }

    /**
     * Null through ItemDefaults, regardless of any earlier setCallback.
     */
    public static Holder $default$getCallback(Successful s) {
        return ItemDefaults.$default$getCallback(s);
    }

    public static void $default$setForeignId(Successful s, String foreignId){
        ForeignIdDefaultsKt.$default$setForeignId(s, foreignId);
    }

    public static void $default$setForeignId(Successful s, String foreignId, String id) {
        ForeignIdDefaultsKt.$default$setForeignId(s, foreignId, id);
    }

    public static String $default$getForeignId(Successful s) {
        return ForeignIdDefaultsKt.$default$getForeignId(s);

    }

    public static String $default$getForeignId(Successful s, String foreignId) {
        return ForeignIdDefaultsKt.$default$getForeignId(s, foreignId);
    }

    public static void $default$setId(Successful s, String id) {
        ForeignIdDefaultsKt.$default$setId(s, id);
    }

    public static void $default$setId(Successful s, String id, String foreignId) {
        ForeignIdDefaultsKt.$default$setId(s, id, foreignId);
    }

    /**
     * Null through ItemDefaults; the keyed getId below asks ForeignIdDefaultsKt.
     */
    public static String $default$getId(Successful s) {
        return ItemDefaults.$default$getId(s);
    }

    public static String $default$getId(Successful s, String id) {
        return ForeignIdDefaultsKt.$default$getId(s, id);
    }

    public static void $default$setTag(Successful s, Object tag) {
        TagDefaultsKt.$default$setTag(s, tag);
    }

    public static void $default$setTag(Successful s, Object tag, String foreignId) {
        TagDefaultsKt.$default$setTag(s, tag, foreignId);
    }

    /**
     * Null through ItemDefaults, even after setTag.
     */
    public static Object $default$getTag(Successful s) {
        return  ItemDefaults.$default$getTag(s);
    }

    public static Object $default$getTag(Successful s, String id) {
        return TagDefaultsKt.$default$getTag(s, id);
    }
}
