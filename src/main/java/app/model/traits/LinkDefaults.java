/*
 * Gives static bodies for Linked's methods, with the target object passed as the first argument.
 * setLink(link) discards its input, and the flag-taking overloads ignore the flag and call the
 * flagless getLink() or setLink() on the same object. Item's members go on to ItemDefaults,
 * CallbackDefaults, TagDefaultsKt and ForeignIdDefaultsKt.
 */
package app.model.traits;

import com.xq.worldbean.util.holder.Holder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * {@link Linked} 的默认方法实现
 */
public final class LinkDefaults {
    /**
     * No-op; a class that forwards here only ever reads back what its own getLink() returns,
     * because the link passed in is dropped.
     */
    public static void $default$setLink(@NotNull Linked thiz, @Nullable String link) {

    }

    /**
     * The flag is dropped, so getLink("a") and getLink("b") return the same value.
     */
    public static String $default$getLink(@NotNull Linked thiz, @NotNull String flag) {
        return thiz.getLink();
    }

    public static void $default$setLink(@NotNull Linked thiz, @Nullable String link, @NotNull String flag) {
        thiz.setLink(link);
    }

    public static Holder $default$getCallback(Linked thiz) {
        return ItemDefaults.$default$getCallback(thiz);
    }

    public static void $default$setCallback(Linked thiz, @Nullable Holder callback) {
        CallbackDefaults.$default$setCallback(thiz, callback);
    }

    /**
     * getTag() uses ItemDefaults but getTag(flag) uses TagDefaultsKt, so the two overloads are
     * served by different helpers and need not agree.
     */
    public static Object $default$getTag(Linked thiz) {
        return ItemDefaults.$default$getTag(thiz);
    }

    public static Object $default$getTag(Linked thiz, String flag) {
        return TagDefaultsKt.$default$getTag(thiz, flag);
    }

    public static void $default$setTag(Linked thiz, Object tag) {
        TagDefaultsKt.$default$setTag(thiz, tag);
    }

    public static void $default$setTag(Linked thiz, Object tag, String flag) {
        TagDefaultsKt.$default$setTag(thiz, tag, flag);
    }

    public static String $default$getForeignId(Linked thiz) {
        return ForeignIdDefaultsKt.$default$getForeignId(thiz);
    }

    public static String $default$getForeignId(Linked thiz, String flag) {
        return ForeignIdDefaultsKt.$default$getForeignId(thiz, flag);
    }

    public static void $default$setForeignId(Linked thiz, String foreignId) {
        ForeignIdDefaultsKt.$default$setForeignId(thiz, foreignId);
    }

    public static void $default$setForeignId(Linked thiz, String foreignId, String flag) {
        ForeignIdDefaultsKt.$default$setForeignId(thiz, foreignId, flag);
    }

    public static String $default$getId(Linked thiz) {
        return ItemDefaults.$default$getId(thiz);
    }

    public static String $default$getId(Linked thiz, String flag) {
        return ForeignIdDefaultsKt.$default$getId(thiz, flag);
    }

    public static void $default$setId(Linked thiz, String id) {
        ForeignIdDefaultsKt.$default$setId(thiz, id);
    }

    public static void $default$setId(Linked thiz, String id, String flag) {
        ForeignIdDefaultsKt.$default$setId(thiz, id, flag);
    }
}
