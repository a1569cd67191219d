/*
 * Gives static bodies for Positioned2's methods, with the target object as the first argument.
 * Start and end read as 0 by default and their flagless setters discard input, while the plain
 * position's setter is a no-op and its flagless getter is left to the implementer. Each
 * flag-taking overload ignores the flag and calls the flagless method on the same object. Item's
 * members go on to ItemDefaults, CallbackDefaults, TagDefaultsKt and ForeignIdDefaultsKt.
 */
package app.model.traits;

import com.xq.worldbean.util.holder.Holder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * {@link Positioned2} 的默认方法实现
 */
public final class PositionDefaults2 {
    /**
     * Relies on the implementer's getPosition(); a class whose getPosition() forwards here with a
     * flag would recurse without end.
     */
    public static int $default$getPosition(@NotNull Positioned2 thiz, @NotNull String flag) {
        return thiz.getPosition();
    }

    public static void $default$setPosition(@NotNull Positioned2 thiz, int pos) {

    }

    public static void $default$setPosition(@NotNull Positioned2 thiz, int pos, @NotNull String flag) {
        thiz.setPosition(pos);
    }

    /**
     * Fixed 0: with this and the no-op setter, setStartPosition(7) then getStartPosition() still
     * gives 0.
     */
    public static int $default$getStartPosition(@NotNull Positioned2 thiz) {
        return 0;
    }

    public static void $default$setStartPosition(@NotNull Positioned2 thiz, int pos) {

    }

    public static int $default$getStartPosition(@NotNull Positioned2 thiz, @NotNull String flag) {
        return thiz.getStartPosition();
    }

    public static void $default$setStartPosition(@NotNull Positioned2 thiz, int pos, @NotNull String flag) {
        thiz.setStartPosition(pos);
    }

    /**
     * Fixed 0, matching the start default, so with all four start and end defaults in use a range
     * reads as 0 to 0 whatever was set.
     */
    public static int $default$getEndPosition(@NotNull Positioned2 thiz) {
        return 0;
    }

    public static void $default$setEndPosition(@NotNull Positioned2 thiz, int pos) {

    }

    public static int $default$getEndPosition(@NotNull Positioned2 thiz, @NotNull String flag) {
        return thiz.getEndPosition();
    }

    /**
     * Calls setEndPosition(int) on thiz, which stores nothing if the implementer forwards that
     * call to this class.
     */
    public static void $default$setEndPosition(@NotNull Positioned2 thiz, int pos, @NotNull String flag) {
        thiz.setEndPosition(pos);
    }

    /**
     * The callback read goes to ItemDefaults while the write goes to CallbackDefaults.
     */
    public static Holder $default$getCallback(Positioned2 thiz) {
        return ItemDefaults.$default$getCallback(thiz);
    }

    public static void $default$setCallback(Positioned2 thiz, @Nullable Holder callback) {
        CallbackDefaults.$default$setCallback(thiz, callback);
    }

    public static Object $default$getTag(Positioned2 thiz) {
        return ItemDefaults.$default$getTag(thiz);
    }

    public static Object $default$getTag(Positioned2 thiz, String flag) {
        return TagDefaultsKt.$default$getTag(thiz, flag);
    }

    public static void $default$setTag(Positioned2 thiz, Object tag) {
        TagDefaultsKt.$default$setTag(thiz, tag);
    }

    public static void $default$setTag(Positioned2 thiz, Object tag, String flag) {
        TagDefaultsKt.$default$setTag(thiz, tag, flag);
    }

    public static String $default$getForeignId(Positioned2 thiz) {
        return ForeignIdDefaultsKt.$default$getForeignId(thiz);
    }

    public static String $default$getForeignId(Positioned2 thiz, String flag) {
        return ForeignIdDefaultsKt.$default$getForeignId(thiz, flag);
    }

    public static void $default$setForeignId(Positioned2 thiz, String foreignId) {
        ForeignIdDefaultsKt.$default$setForeignId(thiz, foreignId);
    }

    public static void $default$setForeignId(Positioned2 thiz, String foreignId, String flag) {
        ForeignIdDefaultsKt.$default$setForeignId(thiz, foreignId, flag);
    }

    public static String $default$getId(Positioned2 thiz) {
        return ItemDefaults.$default$getId(thiz);
    }

    public static String $default$getId(Positioned2 thiz, String flag) {
        return ForeignIdDefaultsKt.$default$getId(thiz, flag);
    }

    public static void $default$setId(Positioned2 thiz, String id) {
        ForeignIdDefaultsKt.$default$setId(thiz, id);
    }

    public static void $default$setId(Positioned2 thiz, String id, String flag) {
        ForeignIdDefaultsKt.$default$setId(thiz, id, flag);
    }
}
