/*
 * Gives static bodies for Numbered's methods, taking the target object as the first argument.
 * setNumber(number) discards its input, and each flag-taking overload ignores the flag and calls
 * the flagless getNumber() or setNumber(number) on that object, so the implementer's flagless
 * getter decides every number read. Item's members go on to ItemDefaults, CallbackDefaults,
 * TagDefaultsKt and ForeignIdDefaultsKt.
 */
package app.model.traits;

import com.xq.worldbean.util.holder.Holder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * {@link Numbered} 的默认方法实现
 */
public final class NumberDefaults {
   /**
    * getNumber("x") returns exactly what thiz.getNumber() returns, null included.
    */
   public static Number $default$getNumber(@NotNull Numbered thiz, @NotNull String flag) {
      return thiz.getNumber();
   }

   /**
    * No-op for any Number, including null; an implementer that keeps a number must override
    * setNumber itself.
    */
   public static void $default$setNumber(@NotNull Numbered thiz, @Nullable Number number) {

   }

   /**
    * Because the flagless setter it calls may be this class's no-op, a call such as setNumber(3,
    * "x") can leave nothing stored.
    */
   public static void $default$setNumber(@NotNull Numbered thiz, @Nullable Number number, @NotNull String flag) {
      thiz.setNumber(number);
   }

   public static Holder $default$getCallback(Numbered thiz) {
      return ItemDefaults.$default$getCallback(thiz);
   }

   public static void $default$setCallback(Numbered thiz, @Nullable Holder callback) {
      CallbackDefaults.$default$setCallback(thiz, callback);
   }

   public static Object $default$getTag(Numbered thiz) {
      return ItemDefaults.$default$getTag(thiz);
   }

   public static Object $default$getTag(Numbered thiz, String flag) {
      return TagDefaultsKt.$default$getTag(thiz, flag);
   }

   public static void $default$setTag(Numbered thiz, Object tag) {
      TagDefaultsKt.$default$setTag(thiz, tag);
   }

   public static void $default$setTag(Numbered thiz, Object tag, String flag) {
      TagDefaultsKt.$default$setTag(thiz, tag, flag);
   }

   public static String $default$getForeignId(Numbered thiz) {
      return ForeignIdDefaultsKt.$default$getForeignId(thiz);
   }

   public static String $default$getForeignId(Numbered thiz, String flag) {
      return ForeignIdDefaultsKt.$default$getForeignId(thiz, flag);
   }

   public static void $default$setForeignId(Numbered thiz, String foreignId) {
      ForeignIdDefaultsKt.$default$setForeignId(thiz, foreignId);
   }

   public static void $default$setForeignId(Numbered thiz, String foreignId, String flag) {
      ForeignIdDefaultsKt.$default$setForeignId(thiz, foreignId, flag);
   }

   public static String $default$getId(Numbered thiz) {
      return ItemDefaults.$default$getId(thiz);
   }

   public static String $default$getId(Numbered thiz, String flag) {
      return ForeignIdDefaultsKt.$default$getId(thiz, flag);
   }

   public static void $default$setId(Numbered thiz, String id) {
      ForeignIdDefaultsKt.$default$setId(thiz, id);
   }

   public static void $default$setId(Numbered thiz, String id, String flag) {
      ForeignIdDefaultsKt.$default$setId(thiz, id, flag);
   }
}
