/*
 * Default bodies for FractionItem, each a static method taking the item as _this. Id, foreign id,
 * tag and callback calls are passed on to ItemDefaults, CallbackDefaults, ForeignIdDefaultsKt and
 * TagDefaultsKt. The calls into ForeignIdDefaultsKt and TagDefaultsKt compile only because a
 * FractionItem is also an IdentifiedItem and a TaggedItem. The fraction and descriptor forms
 * taking returnClassName ignore that name and call the item's one-argument method. The
 * one-argument setters discard their value, and the one-argument descriptor getter returns null.
 */
package app.model.traits;

import androidx.annotation.Nullable;

import com.xq.worldbean.util.holder.Holder;

public final class FractionDefaultsKt {

    /**
     * The one-argument getId default comes from ItemDefaults rather than ForeignIdDefaultsKt,
     * because the latter has no one-argument getId.
     */
    public static String $default$getId(final FractionItem _this) {
        return ItemDefaults.$default$getId(_this);
    }

    public static String $default$getForeignId(final FractionItem _this) {
        return ForeignIdDefaultsKt.$default$getForeignId(_this);
    }

    public static String $default$getId(final FractionItem _this, String returnClassName) {
        return ForeignIdDefaultsKt.$default$getId(_this, returnClassName);
    }

    public static String $default$getForeignId(final FractionItem _this, String returnClassName) {
        return ForeignIdDefaultsKt.$default$getForeignId(_this, returnClassName);
    }

    public static void $default$setId(final FractionItem _this, String value) {
        ForeignIdDefaultsKt.$default$setId(_this, value);
    }

    public static void $default$setForeignId(final FractionItem _this, String value) {
        ForeignIdDefaultsKt.$default$setForeignId(_this, value);
    }

    public static void $default$setId(final FractionItem _this, final String value, String returnClassName) {
        ForeignIdDefaultsKt.$default$setId(_this, value, returnClassName);
    }

    public static void $default$setForeignId(final FractionItem _this, final String value, String returnClassName) {
        ForeignIdDefaultsKt.$default$setForeignId(_this, value, returnClassName);
    }

    @Nullable
    public static Holder $default$getCallback(final FractionItem _this) {
        return ItemDefaults.$default$getCallback(_this);
    }

    public static void $default$setCallback(final FractionItem _this,  @Nullable Holder param) {
        CallbackDefaults.$default$setCallback(_this, param);
    }

    @Nullable
    public static Object $default$getTag(final FractionItem _this) {
        return ItemDefaults.$default$getTag(_this);
    }

    public static void $default$setTag(final FractionItem _this, @Nullable Object value) {
        TagDefaultsKt.$default$setTag(_this, value);
    }

    /**
     * Reads through the item's own getFraction(). No one-argument getFraction default is offered
     * here, so the implementing class must supply it.
     */
    public static float $default$getFraction(final FractionItem _this, String returnClassName) {
        return _this.getFraction();
    }

    public static void $default$setFraction(final FractionItem _this,
            float value, String returnClassName) {
        _this.setFraction(value);
    }

    /**
     * Discards the value. An item keeping both setFraction defaults loses writes:
     * setFraction(0.5f, "X") calls setFraction(0.5f), which ends here.
     */
    public static void $default$setFraction(final FractionItem _this, float value) {
        // Nothing
    }

    @Nullable
    public static CharSequence $default$getFractionDescriptor(final FractionItem _this, String returnClassName) {
        return _this.getFractionDescriptor();
    }

    /**
     * Returns null whatever the item holds, so the returnClassName form also gives null unless
     * getFractionDescriptor() is overridden.
     */
    @Nullable
    public static CharSequence $default$getFractionDescriptor(final FractionItem _this) {
        return null;
    }

    public static void $default$setFractionDescriptor(final FractionItem _this,
            @Nullable CharSequence value, String returnClassName) {
        _this.setFractionDescriptor(value);
    }

    public static void $default$setFractionDescriptor(final FractionItem _this, @Nullable CharSequence value) {
        // Nothing
    }

    @Nullable
    public static Object $default$getTag(final FractionItem _this, String returnClassName) {
        return TagDefaultsKt.$default$getTag(_this, returnClassName);
    }

    public static void $default$setTag(final FractionItem _this, @Nullable Object value, String returnClassName) {
        TagDefaultsKt.$default$setTag(_this, value, returnClassName);
    }
}
