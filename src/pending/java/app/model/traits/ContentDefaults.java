package app.model.traits;

import com.xq.worldbean.util.holder.Holder;

/**
 * Fallbacks for Content; the keyed content accessors ignore the key and use the unkeyed ones.
 */
public final class ContentDefaults {
    private ContentDefaults() {
    }

    /**
     * Does nothing; the content is discarded.
     */
    public static void defaultSetContent(Content s, CharSequence content) {
    }

    /**
     * The id is ignored; the content goes to setContent(CharSequence).
     */
    public static void defaultSetContent(Content s, CharSequence content, String id) {
        s.setContent(content);
    }

    /**
     * Returns getContent() for every id.
     */
    public static CharSequence defaultGetContent(Content s, String id) {
        return s.getContent();
    }

    public  static void defaultSetCallback(Content s,Holder callback ) {
        CallbackDefaults.defaultSetCallback(s, callback);
    }

    /**
     * Always null through ItemDefaults.
     */
    public static Holder defaultGetCallback(Content s) {
        return ItemDefaults.defaultGetCallback(s);
    }

    public static void defaultSetForeignId(Content s, String foreignId){
        ForeignIdDefaultsKt.defaultSetForeignId(s, foreignId);
    }

    public static void defaultSetForeignId(Content s, String foreignId, String id) {
        ForeignIdDefaultsKt.defaultSetForeignId(s, foreignId, id);
    }

    public static String defaultGetForeignId(Content s) {
        return ForeignIdDefaultsKt.defaultGetForeignId(s);

    }

    public static String defaultGetForeignId(Content s, String foreignId) {
        return ForeignIdDefaultsKt.defaultGetForeignId(s, foreignId);
    }

    public static void defaultSetId(Content s, String id) {
        ForeignIdDefaultsKt.defaultSetId(s, id);
    }

    public static void defaultSetId(Content s, String id, String foreignId) {
        ForeignIdDefaultsKt.defaultSetId(s, id, foreignId);
    }

    /**
     * Always null through ItemDefaults.
     */
    public static String defaultGetId(Content s) {
        return ItemDefaults.defaultGetId(s);
    }

    public static String defaultGetId(Content s, String id) {
        return ForeignIdDefaultsKt.defaultGetId(s, id);
    }

    public static void defaultSetTag(Content s, Object tag) {
        TagDefaultsKt.defaultSetTag(s, tag);
    }

    public static void defaultSetTag(Content s, Object tag, String foreignId) {
        TagDefaultsKt.defaultSetTag(s, tag, foreignId);
    }

    /**
     * Always null through ItemDefaults.
     */
    public static Object defaultGetTag(Content s) {
        return  ItemDefaults.defaultGetTag(s);
    }

    public static Object defaultGetTag(Content s, String id) {
        return TagDefaultsKt.defaultGetTag(s, id);
    }
}
