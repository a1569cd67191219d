/*
 * Default bodies for TitledItem. The title overloads taking returnClassName ignore that name and
 * call the one-argument getTitle or setTitle, while the one-argument setTitle drops its value. Id,
 * foreign id, tag and callback calls go to ItemDefaults, ForeignIdDefaultsKt, TagDefaultsKt and
 * CallbackDefaults. The calls into ForeignIdDefaultsKt and TagDefaultsKt compile only because a
 * TitledItem is also an IdentifiedItem and a TaggedItem.
 */
package app.model.traits;

import androidx.annotation.Nullable;

import com.xq.worldbean.util.holder.Holder;

public final class TitleDefaultsKt {

    /**
     * Discards the title. An item keeping both setTitle defaults stores nothing: setTitle("Home",
     * "X") calls setTitle("Home") and ends here.
     */
    public static void $default$setTitle(final TitledItem _this, CharSequence value) {
        // Nothing
    }

    public static void $default$setTitle(final TitledItem _this, final CharSequence value, String returnClassName) {
        _this.setTitle(value);
    }

    /**
     * No one-argument getTitle default exists here, so the title comes from the item's own
     * getTitle().
     */
    public static CharSequence $default$getTitle(final TitledItem _this, String returnClassName) {
        return _this.getTitle();
    }

    /**
     * Uses ItemDefaults rather than ForeignIdDefaultsKt, which has no one-argument getId.
     */
    public static String $default$getId(final TitledItem _this) {
        return ItemDefaults.$default$getId(_this);
    }

    public static String $default$getForeignId(final TitledItem _this) {
        return ForeignIdDefaultsKt.$default$getForeignId(_this);
    }

    public static String $default$getId(final TitledItem _this, String returnClassName) {
        return ForeignIdDefaultsKt.$default$getId(_this, returnClassName);
    }

    public static String $default$getForeignId(final TitledItem _this, String returnClassName) {
        return ForeignIdDefaultsKt.$default$getForeignId(_this, returnClassName);
    }

    public static void $default$setId(final TitledItem _this, String value) {
        ForeignIdDefaultsKt.$default$setId(_this, value);
    }

    public static void $default$setForeignId(final TitledItem _this, String value) {
        ForeignIdDefaultsKt.$default$setForeignId(_this, value);
    }

    public static void $default$setId(final TitledItem _this, final String value, String returnClassName) {
        ForeignIdDefaultsKt.$default$setId(_this, value, returnClassName);
    }

    public static void $default$setForeignId(final TitledItem _this, final String value, String returnClassName) {
        ForeignIdDefaultsKt.$default$setForeignId(_this, value, returnClassName);
    }

    @Nullable
    public static Holder $default$getCallback(final TitledItem _this) {
        return ItemDefaults.$default$getCallback(_this);
    }

    public static void $default$setCallback(final TitledItem _this, @Nullable Holder param) {
        CallbackDefaults.$default$setCallback(_this, param);
    }

    /**
     * The one-argument tag getter likewise comes from ItemDefaults. Both tag setters and the
     * returnClassName getter go to TagDefaultsKt.
     */
    @Nullable
    public static Object $default$getTag(final TitledItem _this) {
        return ItemDefaults.$default$getTag(_this);
    }

    public static void $default$setTag(final TitledItem _this, @Nullable Object value) {
        TagDefaultsKt.$default$setTag(_this, value);
    }

    public static void $default$setTag(final TitledItem _this, @Nullable Object value, String returnClassName) {
        TagDefaultsKt.$default$setTag(_this, value, returnClassName);
    }

    public static Object $default$getTag(final TitledItem _this, String returnClassName) {
        return TagDefaultsKt.$default$getTag(_this, returnClassName);
    }
}
