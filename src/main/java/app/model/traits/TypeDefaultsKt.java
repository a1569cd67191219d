/*
 * Default bodies for TypedItem, an item labelled with an int type and an optional descriptor text.
 * Id, tag and callback calls go to the shared default classes. The type and descriptor forms
 * taking returnClass ignore that name and call the one-argument methods. Their default setters
 * drop the value, and their default descriptor getter returns null.
 */
package app.model.traits;

import androidx.annotation.Nullable;

import com.xq.worldbean.util.holder.Holder;

public final class TypeDefaultsKt {

    public static String $default$getId(final TypedItem _this) {
        return ItemDefaults.$default$getId(_this);
    }

    public static String $default$getForeignId(final TypedItem _this) {
        return ForeignIdDefaultsKt.$default$getForeignId(_this);
    }

    public static String $default$getId(final TypedItem _this, String returnClassName) {
        return ForeignIdDefaultsKt.$default$getId(_this, returnClassName);
    }

    public static String $default$getForeignId(final TypedItem _this, String returnClassName) {
        return ForeignIdDefaultsKt.$default$getForeignId(_this, returnClassName);
    }

    public static void $default$setId(final TypedItem _this, String value) {
        ForeignIdDefaultsKt.$default$setId(_this, value);
    }

    public static void $default$setForeignId(final TypedItem _this, String value) {
        ForeignIdDefaultsKt.$default$setForeignId(_this, value);
    }

    public static void $default$setId(final TypedItem _this, final String value,
            String returnClassName) {
        ForeignIdDefaultsKt.$default$setId(_this, value, returnClassName);
    }

    public static void $default$setForeignId(final TypedItem _this, final String value, String returnClassName) {
        ForeignIdDefaultsKt.$default$setForeignId(_this, value, returnClassName);
    }

    @Nullable
    public static Holder $default$getCallback(final TypedItem _this) {
        return ItemDefaults.$default$getCallback(_this);
    }

    public static void $default$setCallback(final TypedItem _this, Holder param) {
        CallbackDefaults.$default$setCallback(_this, param);
    }

    @Nullable
    public static Object $default$getTag(final TypedItem _this) {
        return ItemDefaults.$default$getTag(_this);
    }

    public static void $default$setTag(final TypedItem _this, Object value) {
        TagDefaultsKt.$default$setTag(_this, value);
    }

    public static void $default$setTag(final TypedItem _this, final Object value,
            String returnClassName) {
        TagDefaultsKt.$default$setTag(_this, value, returnClassName);
    }

    public static Object $default$getTag(final TypedItem _this,
            String returnClassName) {
        return TagDefaultsKt.$default$getTag(_this, returnClassName);
    }

    /**
     * No one-argument getType default is given, so the type comes from the item's own getType().
     * Any int, including 0 or negative values, is passed through unchanged.
     */
    public static int $default$getType(final TypedItem _this, String returnClass) {
        return _this.getType();
    }

    /**
     * Drops the type. With both setType defaults kept, setType(3, "X") calls setType(3), and the
     * type stays whatever getType() reports.
     */
    public static void $default$setType(final TypedItem _this, int type) {
        // Nothing
    }

    public static void $default$setType(final TypedItem _this,
            final int type, String returnClass) {
        _this.setType(type);
    }

    public static CharSequence $default$getTypeDescriptor(final TypedItem _this, String returnClass) {
        return _this.getTypeDescriptor();
    }

    public static void $default$setTypeDescriptor(final TypedItem _this, CharSequence value) {
        // Nothing
    }

    /**
     * Ignores returnClass. The descriptor goes wherever the item's one-argument setTypeDescriptor
     * puts it, which is nowhere under the default above.
     */
    public static void $default$setTypeDescriptor(final TypedItem _this,
            final CharSequence value, String returnClass) {
        _this.setTypeDescriptor(value);
    }

    /**
     * Returns null regardless of state, so getTypeDescriptor with a class name also gives null
     * unless this one-argument form is overridden.
     */
    @Nullable
    public static CharSequence $default$getTypeDescriptor(final TypedItem _this) {
        return null;
    }
}
