/*
 * Static fallbacks for Coded, each taking the target object as its first argument. Keyed code and
 * descriptor calls drop the id and go back through the object's own unkeyed methods. The unkeyed
 * setters do nothing and the unkeyed descriptor getter returns null. Callback, tag and id calls
 * are handed on to CallbackDefaults, ItemDefaults, TagDefaultsKt and ForeignIdDefaultsKt.
 */
package app.model.traits;

import com.xq.worldbean.util.holder.Holder;

public final class CodedDefaults {
    private CodedDefaults() {
    }

    /**
     * Empty body, so nothing is stored; with this as setCode(int), the keyed helper below turns
     * setCode(7, "a") into setCode(7) and then into nothing.
     */
    public static void $default$setCode(Coded c, int code) {
    }

    /**
     * Dispatches through the Coded interface, so the class's own setCode(int) decides the outcome;
     * the id is discarded and no per-id value is kept.
     */
    public static void $default$setCode(Coded c, int code, String id) {
        c.setCode(code);
    }

    public static int $default$getCode(Coded c, String id) {
        return c.getCode();
    }

    public static void $default$setCodeDescriptor(Coded c, CharSequence codeDescriptor) {
    }

    public static void $default$setCodeDescriptor(Coded c, CharSequence codeDescriptor, String id) {
        c.setCodeDescriptor(codeDescriptor);

    }

    /**
     * Always null; when getCodeDescriptor() uses this fallback, the keyed helper below also
     * returns null for every id.
     */
    public static CharSequence $default$getCodeDescriptor(Coded c) {
        return null;
    }

    public static CharSequence $default$getCodeDescriptor(Coded c, String id) {
        return c.getCodeDescriptor();
    }

    /**
     * Ends in CallbackDefaults, whose method body is empty, so the Holder is dropped.
     */
    public static void $default$setCallback(Coded c, Holder callback) {
        CallbackDefaults.$default$setCallback(c, callback);
    }

    /**
     * Resolves to ItemDefaults, which returns null whatever tag was set.
     */
    public static Object $default$getTag(Coded c) {
        return ItemDefaults.$default$getTag(c);
    }


    public static Object $default$getTag(Coded c, String id) {
        return  TagDefaultsKt.$default$getTag(c, id);

    }

    public static void $default$setTag(Coded c, Object tag) {
        TagDefaultsKt.$default$setTag(c, tag);

    }

    public static void $default$setTag(Coded c, Object tag, String foreignId) {
        TagDefaultsKt.$default$setTag(c, tag, foreignId);

    }

    /**
     * Resolves to ItemDefaults, which returns null, so a callback passed to the setter above is
     * never read back.
     */
    public static Holder $default$getCallback(Coded c) {
        return ItemDefaults.$default$getCallback(c);
    }

    public static String $default$getForeignId(Coded c) {
        return ForeignIdDefaultsKt.$default$getForeignId(c);
    }

    public static String $default$getForeignId(Coded c, String id) {
        return ForeignIdDefaultsKt.$default$getForeignId(c, id);
    }

    public static void $default$setForeignId(Coded c, String foreignId) {
        ForeignIdDefaultsKt.$default$setForeignId(c, foreignId);
    }

    public static void $default$setForeignId(Coded c, String foreignId, String id) {
        ForeignIdDefaultsKt.$default$setForeignId(c, foreignId, id);
    }

    /**
     * Null through ItemDefaults, while the keyed getId below takes its value from
     * ForeignIdDefaultsKt instead.
     */
    public static String $default$getId(Coded c) {
        return ItemDefaults.$default$getId(c);
    }

    public static void $default$setId(Coded c, String id) {
        ForeignIdDefaultsKt.$default$setId(c, id);
    }

    public static void $default$setId(Coded c, String id, String id2) {
        ForeignIdDefaultsKt.$default$setId(c, id, id2);
    }

    public static String $default$getId(Coded c, String id) {
        return ForeignIdDefaultsKt.$default$getId(c, id);
    }
}
