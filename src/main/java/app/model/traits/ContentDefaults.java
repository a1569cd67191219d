/*
 * Static fallbacks for Content. The keyed content calls ignore the id and go back through
 * setContent(CharSequence) and getContent() on the object itself, while the unkeyed setter is
 * empty. Callback, id and tag calls are handed to the same helpers ItemDefaults uses, so
 * getCallback, getId() and getTag() return null.
 */
package app.model.traits;

import com.xq.worldbean.util.holder.Holder;

public final class ContentDefaults {
    private ContentDefaults() {
    }

    /**
     * Empty body: content set only through this fallback is not stored anywhere.
     */
    public static void $default$setContent(Content s, CharSequence content) {
    }

    /**
     * Example: setContent("hi", "en") becomes s.setContent("hi"); if that method is the empty
     * fallback above, the text is lost.
     */
    public static void $default$setContent(Content s, CharSequence content, String id) {
        s.setContent(content);
    }

    /**
     * Returns the same value for any id, since the id is never looked at.
     */
    public static CharSequence $default$getContent(Content s, String id) {
        return s.getContent();
    }

    /**
     * Reaches CallbackDefaults, whose body is empty, so the Holder is ignored.
     */
    public  static void $default$setCallback(Content s,Holder callback ) {
        CallbackDefaults.$default$setCallback(s, callback);
    }

    /**
     * Null through ItemDefaults, regardless of any earlier setCallback.
     */
    public static Holder $default$getCallback(Content s) {
        return ItemDefaults.$default$getCallback(s);
    }

    public static void $default$setForeignId(Content s, String foreignId){
        ForeignIdDefaultsKt.$default$setForeignId(s, foreignId);
    }

    public static void $default$setForeignId(Content s, String foreignId, String id) {
        ForeignIdDefaultsKt.$default$setForeignId(s, foreignId, id);
    }

    public static String $default$getForeignId(Content s) {
        return ForeignIdDefaultsKt.$default$getForeignId(s);

    }

    public static String $default$getForeignId(Content s, String foreignId) {
        return ForeignIdDefaultsKt.$default$getForeignId(s, foreignId);
    }

    public static void $default$setId(Content s, String id) {
        ForeignIdDefaultsKt.$default$setId(s, id);
    }

    public static void $default$setId(Content s, String id, String foreignId) {
        ForeignIdDefaultsKt.$default$setId(s, id, foreignId);
    }

    /**
     * Null through ItemDefaults; only the keyed getId below consults ForeignIdDefaultsKt.
     */
    public static String $default$getId(Content s) {
        return ItemDefaults.$default$getId(s);
    }

    public static String $default$getId(Content s, String id) {
        return ForeignIdDefaultsKt.$default$getId(s, id);
    }

    public static void $default$setTag(Content s, Object tag) {
        TagDefaultsKt.$default$setTag(s, tag);
    }

    public static void $default$setTag(Content s, Object tag, String foreignId) {
        TagDefaultsKt.$default$setTag(s, tag, foreignId);
    }

    /**
     * Null through ItemDefaults, even after setTag has been called.
     */
    public static Object $default$getTag(Content s) {
        return  ItemDefaults.$default$getTag(s);
    }

    public static Object $default$getTag(Content s, String id) {
        return TagDefaultsKt.$default$getTag(s, id);
    }
}
