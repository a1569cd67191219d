/*
 * Base static fallbacks that every other trait's Defaults class reuses for callback, id and tag
 * reads. Only getCallback, getId() and getTag() are answered here, each with null. Setters and
 * keyed getters are passed on to CallbackDefaults, ForeignIdDefaultsKt and TagDefaultsKt.
 */
package app.model.traits;

import com.xq.worldbean.util.holder.Holder;

public final class ItemDefaults {
    private ItemDefaults() {
    }


    /**
     * CallbackDefaults.$default$setCallback has an empty body, so the Holder is ignored and
     * getCallback still returns null.
     */
    public static void $default$setCallback(Item item, Holder callback) {
        CallbackDefaults.$default$setCallback(item, callback);
    }

    /**
     * Null regardless of any earlier setCallback; each of the other trait Defaults classes returns
     * this same value for getCallback.
     */
    public static Holder $default$getCallback(Item item) {
        return null;
    }

    public static void $default$setForeignId(Item item, String foreignId) {
        ForeignIdDefaultsKt.$default$setForeignId(item, foreignId);
    }

    public static void $default$setForeignId(Item item, String foreignId, String arg) {
        ForeignIdDefaultsKt.$default$setForeignId(item, foreignId, arg);
    }

    public static String $default$getForeignId(Item item) {
        return ForeignIdDefaultsKt.$default$getForeignId(item);
    }

    public static String $default$getForeignId(Item item, String arg) {
        return ForeignIdDefaultsKt.$default$getForeignId(item, arg);
    }

    public static void $default$setId(Item item, String id) {
        ForeignIdDefaultsKt.$default$setId(item, id);
    }

    public static void $default$setId(Item item, String id, String arg) {
        ForeignIdDefaultsKt.$default$setId(item, id, arg);
    }

    /**
     * Always null, even after $default$setId has been called; only the keyed overload forwards.
     */
    public static String $default$getId(Item item) {
        return null;
    }

    /**
     * Unlike getId(item) above, this keyed read takes its result from ForeignIdDefaultsKt, not
     * from a fixed null.
     */
    public static String $default$getId(Item item, String arg) {
        return ForeignIdDefaultsKt.$default$getId(item, arg);
    }

    public static void $default$setTag(Item item, Object tag) {
        TagDefaultsKt.$default$setTag(item, tag);
    }

    public static void $default$setTag(Item item, Object tag, String arg) {
        TagDefaultsKt.$default$setTag(item, tag, arg);
    }

    /**
     * Always null; a tag set through $default$setTag is not read back here.
     */
    public static Object $default$getTag(Item item) {
        return null;
    }

    /**
     * Unlike getTag(item), this keyed read is answered by TagDefaultsKt.
     */
    public static Object $default$getTag(Item item, String arg) {
        return TagDefaultsKt.$default$getTag(item, arg);
    }
}
