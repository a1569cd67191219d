/*
 * Tag defaults for TaggedItem. The one-argument setTag drops its value, and the returnClassName
 * forms ignore that name and call getTag or setTag.
 */
package app.model.traits;

public final class TagDefaultsKt {

    public static void $default$setTag(final TaggedItem _this, Object value) {
        // Nothing
    }

    public static void $default$setTag(final TaggedItem _this, final Object value, String returnClassName) {
        _this.setTag(value);
    }

    public static Object $default$getTag(final TaggedItem _this, String returnClassName) {
        return _this.getTag();
    }
}
