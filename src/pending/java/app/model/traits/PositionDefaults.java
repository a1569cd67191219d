package app.model.traits;

import com.xq.worldbean.util.holder.Holder;

/**
 * Fallbacks for Positioned; unkeyed coordinate setters do nothing, and keyed ones drop the key and
 * forward.
 */
public final class PositionDefaults {
        private PositionDefaults() {
        }

        /**
         * Always null through ItemDefaults.
         */
        public static Holder defaultGetCallback(Positioned positioned) {
                return ItemDefaults.defaultGetCallback(positioned);
        }

        /**
         * The key is ignored; every key gives the same Y.
         */
        public static double defaultGetY(Positioned positioned, String arg) {
                return positioned.getY();
        }

        public static double defaultGetX(Positioned positioned, String arg) {
                return positioned.getX();
        }

        /**
         * Returns getZ() for every id.
         */
        public static double defaultGetZ(Positioned positioned, String id) {
                return positioned.getZ();
        }

        public static void defaultSetCallback(Positioned positioned, Holder callback) {
                CallbackDefaults.defaultSetCallback(positioned, callback);
        }

        /**
         * Does nothing; the z value is discarded.
         */
        public static void defaultSetZ(Positioned positioned, double z) {
        }


        /**
         * opt is ignored; z goes to setZ(double), which stores nothing if it is bound to the no-op
         * above.
         */
        public static void defaultSetZ(Positioned positioned, double z, String opt) {
                positioned.setZ(z);
        }

        public static void defaultSetX(Positioned positioned, double x, String opt) {
                positioned.setX(x);
        }

        /**
         * Does nothing; the x value is discarded.
         */
        public static void defaultSetX(Positioned positioned, double x) {
        }

        public static void defaultSetY(Positioned positioned, double y, String opt) {
                positioned.setY(y);
        }

        /**
         * Does nothing; the y value is discarded.
         */
        public static void defaultSetY(Positioned positioned, double y) {
        }

        public static void defaultSetForeignId(Positioned s, String foreignId) {
                ForeignIdDefaultsKt.defaultSetForeignId(s, foreignId);
        }

        public static void defaultSetForeignId(Positioned s, String foreignId, String id) {
                ForeignIdDefaultsKt.defaultSetForeignId(s, foreignId, id);
        }

        public static String defaultGetForeignId(Positioned s) {
                return ForeignIdDefaultsKt.defaultGetForeignId(s);

        }

        public static String defaultGetForeignId(Positioned s, String foreignId) {
                return ForeignIdDefaultsKt.defaultGetForeignId(s, foreignId);
        }

        public static void defaultSetId(Positioned s, String id) {
                ForeignIdDefaultsKt.defaultSetId(s, id);
        }

        public static void defaultSetId(Positioned s, String id, String foreignId) {
                ForeignIdDefaultsKt.defaultSetId(s, id, foreignId);
        }

        /**
         * Always null through ItemDefaults.
         */
        public static String defaultGetId(Positioned s) {
                return ItemDefaults.defaultGetId(s);
        }

        public static String defaultGetId(Positioned s, String id) {
                return ForeignIdDefaultsKt.defaultGetId(s, id);
        }

        public static void defaultSetTag(Positioned s, Object tag) {
                TagDefaultsKt.defaultSetTag(s, tag);
        }

        public static void defaultSetTag(Positioned s, Object tag, String foreignId) {
                TagDefaultsKt.defaultSetTag(s, tag, foreignId);
        }

        /**
         * Always null through ItemDefaults.
         */
        public static Object defaultGetTag(Positioned s) {
                return ItemDefaults.defaultGetTag(s);
        }

        public static Object defaultGetTag(Positioned s, String id) {
                return TagDefaultsKt.defaultGetTag(s, id);
        }
}
