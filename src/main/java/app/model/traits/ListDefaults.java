/*
 * Gives static bodies for Listed's methods, each receiving the target as its first argument. The
 * list methods use the raw List type, so they accept any Listed regardless of its element type.
 * setList(list) drops its input, and the flag-taking overloads ignore the flag and call getList()
 * or setList(list) on the same object, so getList() itself must come from the implementer. Item's
 * members go on to ItemDefaults, CallbackDefaults, TagDefaultsKt and ForeignIdDefaultsKt.
 */
package app.model.traits;

import com.xq.worldbean.util.holder.Holder;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * {@link Listed} 的默认方法实现
 */
public final class ListDefaults {
    /**
     * The list from getList() is returned as is, so whatever list object the implementer exposes
     * reaches the caller under any flag.
     */
    public static List $default$getList(@NotNull  Listed thiz, @NotNull String flag) {
        return thiz.getList();
    }

    /**
     * Null and non-null lists are both ignored.
     */
    public static void $default$setList(@NotNull  Listed thiz, @Nullable List list) {

    }

    /**
     * Passes the raw list to setList(List<T>) as an unchecked conversion, so its elements are not
     * checked against T here.
     */
    public static void $default$setList(@NotNull  Listed thiz, @Nullable List list, @NotNull String flag) {
        thiz.setList(list);
    }

    public static Holder $default$getCallback(Listed thiz) {
        return ItemDefaults.$default$getCallback(thiz);
    }

    public static void $default$setCallback(Listed thiz, @Nullable Holder callback) {
        CallbackDefaults.$default$setCallback(thiz, callback);
    }

    public static Object $default$getTag(Listed thiz) {
        return ItemDefaults.$default$getTag(thiz);
    }

    public static Object $default$getTag(Listed thiz, String flag) {
        return TagDefaultsKt.$default$getTag(thiz, flag);
    }

    public static void $default$setTag(Listed thiz, Object tag) {
        TagDefaultsKt.$default$setTag(thiz, tag);
    }

    public static void $default$setTag(Listed thiz, Object tag, String flag) {
        TagDefaultsKt.$default$setTag(thiz, tag, flag);
    }

    public static String $default$getForeignId(Listed thiz) {
        return ForeignIdDefaultsKt.$default$getForeignId(thiz);
    }

    public static String $default$getForeignId(Listed thiz, String flag) {
        return ForeignIdDefaultsKt.$default$getForeignId(thiz, flag);
    }

    public static void $default$setForeignId(Listed thiz, String foreignId) {
        ForeignIdDefaultsKt.$default$setForeignId(thiz, foreignId);
    }

    public static void $default$setForeignId(Listed thiz, String foreignId, String flag) {
        ForeignIdDefaultsKt.$default$setForeignId(thiz, foreignId, flag);
    }

    public static String $default$getId(Listed thiz) {
        return ItemDefaults.$default$getId(thiz);
    }

    public static String $default$getId(Listed thiz, String flag) {
        return ForeignIdDefaultsKt.$default$getId(thiz, flag);
    }

    public static void $default$setId(Listed thiz, String id) {
        ForeignIdDefaultsKt.$default$setId(thiz, id);
    }

    public static void $default$setId(Listed thiz, String id, String flag) {
        ForeignIdDefaultsKt.$default$setId(thiz, id, flag);
    }
}
