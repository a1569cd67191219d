/*
 * Static fallbacks for Positioned. For each of x, y and z the keyed getter reads the unkeyed
 * getter and the keyed setter calls the unkeyed setter, dropping the String. The unkeyed setters
 * themselves are empty, and there is no fallback for getX(), getY() or getZ(), so the implementing
 * class supplies those reads. Callback, id and tag calls go to the same helpers used by
 * ItemDefaults.
 */
package app.model.traits;

import com.xq.worldbean.util.holder.Holder;

public final class PositionDefaults {
        private PositionDefaults() {
        }

        /**
         * Always null, through ItemDefaults.
         */
        public static Holder $default$getCallback(Positioned positioned) {
                return ItemDefaults.$default$getCallback(positioned);
        }

        /**
         * Example: getY(positioned, "a") and getY(positioned, "b") both return positioned.getY(),
         * so every key sees the single y value.
         */
        public static double $default$getY(Positioned positioned, String arg) {
                return positioned.getY();
        }

        public static double $default$getX(Positioned positioned, String arg) {
                return positioned.getX();
        }

        public static double $default$getZ(Positioned positioned, String id) {
                return positioned.getZ();
        }

        /**
         * Ends in the empty CallbackDefaults method, so the Holder is dropped.
         */
        public static void $default$setCallback(Positioned positioned, Holder callback) {
                CallbackDefaults.$default$setCallback(positioned, callback);
        }

        /**
         * Empty: with this as setZ(double), setZ(2.5, "k") through the keyed helper below ends
         * here and z is not stored.
         */
        public static void $default$setZ(Positioned positioned, double z) {
        }


        public static void $default$setZ(Positioned positioned, double z, String opt) {
                positioned.setZ(z);
        }

        /**
         * Dispatches through the interface, so the result depends on the class's own setX(double),
         * which does nothing if it is the fallback below.
         */
        public static void $default$setX(Positioned positioned, double x, String opt) {
                positioned.setX(x);
        }

        /**
         * Empty body, like the unkeyed setY and setZ fallbacks.
         */
        public static void $default$setX(Positioned positioned, double x) {
        }

        public static void $default$setY(Positioned positioned, double y, String opt) {
                positioned.setY(y);
        }

        public static void $default$setY(Positioned positioned, double y) {
        }

        public static void $default$setForeignId(Positioned s, String foreignId) {
                ForeignIdDefaultsKt.$default$setForeignId(s, foreignId);
        }

        public static void $default$setForeignId(Positioned s, String foreignId, String id) {
                ForeignIdDefaultsKt.$default$setForeignId(s, foreignId, id);
        }

        public static String $default$getForeignId(Positioned s) {
                return ForeignIdDefaultsKt.$default$getForeignId(s);

        }

        public static String $default$getForeignId(Positioned s, String foreignId) {
                return ForeignIdDefaultsKt.$default$getForeignId(s, foreignId);
        }

        public static void $default$setId(Positioned s, String id) {
                ForeignIdDefaultsKt.$default$setId(s, id);
        }

        public static void $default$setId(Positioned s, String id, String foreignId) {
                ForeignIdDefaultsKt.$default$setId(s, id, foreignId);
        }

        /**
         * Null through ItemDefaults; the keyed getId below asks ForeignIdDefaultsKt instead.
         */
        public static String $default$getId(Positioned s) {
                return ItemDefaults.$default$getId(s);
        }

        public static String $default$getId(Positioned s, String id) {
                return ForeignIdDefaultsKt.$default$getId(s, id);
        }

        public static void $default$setTag(Positioned s, Object tag) {
                TagDefaultsKt.$default$setTag(s, tag);
        }

        public static void $default$setTag(Positioned s, Object tag, String foreignId) {
                TagDefaultsKt.$default$setTag(s, tag, foreignId);
        }

        /**
         * Null through ItemDefaults, whatever was passed to setTag.
         */
        public static Object $default$getTag(Positioned s) {
                return ItemDefaults.$default$getTag(s);
        }

        public static Object $default$getTag(Positioned s, String id) {
                return TagDefaultsKt.$default$getTag(s, id);
        }
}
