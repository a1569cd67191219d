/*
 * Gives static bodies for Leveled's methods, each taking the target object as its first argument
 * so an implementing class can forward to them. The flagless level descriptor defaults are inert:
 * the setter discards its input and the getter yields null. Every flag-taking overload ignores the
 * flag and calls the matching flagless method on the same object. Item's members are passed on to
 * ItemDefaults, CallbackDefaults, TagDefaultsKt or ForeignIdDefaultsKt.
 */
package app.model.traits;

import com.xq.worldbean.util.holder.Holder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * {@link Leveled} 的默认方法实现
 */
public final class LevelDefaults {
    /**
     * With this and the no-op setter both in use, setLevelDescriptor("x") followed by
     * getLevelDescriptor() still gives null.
     */
    public static CharSequence $default$getLevelDescriptor(@NotNull Leveled thiz) {
        return null;
    }

    public static void $default$setLevelDescriptor(@NotNull Leveled thiz, @Nullable CharSequence descriptor) {

    }

    /**
     * Calls back through the interface, so an implementation of getLevelDescriptor() that itself
     * forwards here with a flag would make the two calls recurse without end.
     */
    public static CharSequence $default$getLevelDescriptor(@NotNull Leveled thiz, @NotNull String flag) {
        return thiz.getLevelDescriptor();
    }

    public static void $default$setLevelDescriptor(@NotNull Leveled thiz, @Nullable CharSequence descriptor, @NotNull String flag) {
        thiz.setLevelDescriptor(descriptor);
    }

    /**
     * Discards the value; getLevel(flag) below reads thiz.getLevel(), which this class gives no
     * body for, so the implementer's own getter decides every level read.
     */
    public static void $default$setLevel(@NotNull Leveled thiz, int level) {

    }

    public static int $default$getLevel(@NotNull Leveled thiz, @NotNull String flag) {
        return thiz.getLevel();
    }

    public static void $default$setLevel(@NotNull Leveled thiz, int level, @NotNull String flag) {
        thiz.setLevel(level);
    }

    /**
     * Callback reads go to ItemDefaults while writes go to CallbackDefaults, so the pair is served
     * by two different helpers.
     */
    public static Holder $default$getCallback(Leveled thiz) {
        return ItemDefaults.$default$getCallback(thiz);
    }

    public static void $default$setCallback(Leveled thiz, @Nullable Holder callback) {
        CallbackDefaults.$default$setCallback(thiz, callback);
    }

    public static Object $default$getTag(Leveled thiz) {
        return ItemDefaults.$default$getTag(thiz);
    }

    public static Object $default$getTag(Leveled thiz, String flag) {
        return TagDefaultsKt.$default$getTag(thiz, flag);
    }

    public static void $default$setTag(Leveled thiz, Object tag) {
        TagDefaultsKt.$default$setTag(thiz, tag);
    }

    public static void $default$setTag(Leveled thiz, Object tag, String flag) {
        TagDefaultsKt.$default$setTag(thiz, tag, flag);
    }

    public static String $default$getForeignId(Leveled thiz) {
        return ForeignIdDefaultsKt.$default$getForeignId(thiz);
    }

    public static String $default$getForeignId(Leveled thiz, String flag) {
        return ForeignIdDefaultsKt.$default$getForeignId(thiz, flag);
    }

    public static void $default$setForeignId(Leveled thiz, String foreignId) {
        ForeignIdDefaultsKt.$default$setForeignId(thiz, foreignId);
    }

    public static void $default$setForeignId(Leveled thiz, String foreignId, String flag) {
        ForeignIdDefaultsKt.$default$setForeignId(thiz, foreignId, flag);
    }

    /**
     * Same split as the callback: the flagless id read uses ItemDefaults, while the flag-taking
     * read and both id setters use ForeignIdDefaultsKt.
     */
    public static String $default$getId(Leveled thiz) {
        return ItemDefaults.$default$getId(thiz);
    }

    public static String $default$getId(Leveled thiz, String flag) {
        return ForeignIdDefaultsKt.$default$getId(thiz, flag);
    }

    public static void $default$setId(Leveled thiz, String id) {
        ForeignIdDefaultsKt.$default$setId(thiz, id);
    }

    public static void $default$setId(Leveled thiz, String id, String flag) {
        ForeignIdDefaultsKt.$default$setId(thiz, id, flag);
    }
}
