/*
 * Default bodies for IdentifiedItem's id accessors. The one-argument getForeignId returns null and
 * the one-argument setters drop the value. The forms taking returnClassName ignore that name and
 * forward to the item's own one-argument method.
 */
package app.model.traits;

import androidx.annotation.Nullable;

public final class ForeignIdDefaultsKt {

    public static String $default$getForeignId(final IdentifiedItem _this) {
        return null;
    }

    @Nullable
    public static String $default$getForeignId(final IdentifiedItem _this, String returnClassName) {
        return _this.getForeignId();
    }

    public static String $default$getId(final IdentifiedItem _this, String returnClassName) {
        return _this.getId();
    }

    public static void $default$setId(final IdentifiedItem _this, String value) {
        // Nothing
    }

    /**
     * If the item also keeps the no-op one-argument default, setId("a", "X") calls setId("a") and
     * nothing is stored.
     */
    public static void $default$setId(final IdentifiedItem _this, final String value, String returnClassName) {
        _this.setId(value);
    }

    public static void $default$setForeignId(final IdentifiedItem _this, final String value, String returnClassName) {
        _this.setForeignId(value);
    }

    public static void $default$setForeignId(final IdentifiedItem _this, final String value) {
        // Nothing
    }
}
