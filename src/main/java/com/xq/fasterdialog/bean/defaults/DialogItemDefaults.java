/*
 * Gathers static helpers that back DialogItem's accessors, each taking the item as its first
 * argument. Nearly all of them pass their arguments unchanged to the trait helper for that
 * feature, such as PositionDefaults2, StatefulDefaults or ImageDefaultsKt, and return its result,
 * so the behavior lives in those trait classes. The no-role getState and getPosition are the
 * exceptions and return 0 without reading the item. ItemBean calls only the no-role getState from
 * this class; its other delegations go straight to the trait classes.
 */
package com.xq.fasterdialog.bean.defaults;

import android.graphics.drawable.Drawable;

import app.model.traits.CallbackDefaults;
import app.model.traits.ForeignIdDefaultsKt;
import app.model.traits.ImageDefaultsKt;
import app.model.traits.ItemDefaults;
import app.model.traits.PositionDefaults2;
import app.model.traits.StatefulDefaults;
import app.model.traits.SwitchDefaultsKt;
import app.model.traits.TagDefaultsKt;
import app.model.traits.TitleDefaultsKt;

import com.xq.worldbean.util.holder.Holder;

// Static default implementations backing the methods of DialogItem.
public final class DialogItemDefaults {
    /**
     * Returns the constant 0 whatever the item holds; the role-keyed getState and both setState
     * overloads here go to StatefulDefaults instead.
     */
    public static int $default$getState(DialogItem dialogItem) {
        return 0;
    }

    /**
     * Also returns the constant 0; ItemBean overrides getPosition() with its own field and does
     * not reach this method.
     */
    public static int $default$getPosition(DialogItem dialogItem) {
        return 0;
    }

    /**
     * Start and end positions, whether read or written, forward to PositionDefaults2 with
     * dialogItem as the receiver.
     */
    public static int $default$getStartPosition(DialogItem dialogItem) {
        return PositionDefaults2.$default$getStartPosition(dialogItem);
    }

    public static int $default$getEndPosition(DialogItem dialogItem) {
        return PositionDefaults2.$default$getEndPosition(dialogItem);
    }

    /**
     * ItemBean's setPosition(int) stores into its own field instead of calling this forwarder.
     */
    public static void $default$setPosition(DialogItem dialogItem, int i) {
        PositionDefaults2.$default$setPosition(dialogItem, i);
    }

    public static void $default$setStartPosition(DialogItem dialogItem, int i) {
        PositionDefaults2.$default$setStartPosition(dialogItem, i);
    }

    public static void $default$setEndPosition(DialogItem dialogItem, int i) {
        PositionDefaults2.$default$setEndPosition(dialogItem, i);
    }

    /**
     * isOn and getOn forward to two different SwitchDefaultsKt helpers, so whether they agree
     * depends on that class.
     */
    public static boolean $default$isOn(DialogItem dialogItem) {
        return SwitchDefaultsKt.$default$isOn(dialogItem);
    }

    public static boolean $default$getOn(DialogItem dialogItem) {
        return SwitchDefaultsKt.$default$getOn(dialogItem);
    }

    public static void $default$setOn(DialogItem dialogItem, boolean z) {
        SwitchDefaultsKt.$default$setOn(dialogItem, z);
    }

    public static String $default$getForeignId(DialogItem dialogItem) {
        return ForeignIdDefaultsKt.$default$getForeignId(dialogItem);
    }

    /**
     * The no-role id is read through ItemDefaults but written through ForeignIdDefaultsKt below,
     * so changing where ids live means changing both helper classes.
     */
    public static String $default$getId(DialogItem dialogItem) {
        return ItemDefaults.$default$getId(dialogItem);
    }

    public static void $default$setForeignId(DialogItem dialogItem, String str) {
        ForeignIdDefaultsKt.$default$setForeignId(dialogItem, str);
    }

    public static void $default$setId(DialogItem dialogItem, String str) {
        ForeignIdDefaultsKt.$default$setId(dialogItem, str);
    }

    /**
     * Callbacks form another split pair: ItemDefaults reads them and CallbackDefaults writes them,
     * and there is no role-keyed callback helper.
     */
    public static Holder $default$getCallback(DialogItem dialogItem) {
        return ItemDefaults.$default$getCallback(dialogItem);
    }

    public static void $default$setCallback(DialogItem dialogItem, Holder holder) {
        CallbackDefaults.$default$setCallback(dialogItem, holder);
    }

    /**
     * No-role tag reads use ItemDefaults while writes use TagDefaultsKt; the role-keyed tag pair
     * further down uses TagDefaultsKt for both.
     */
    public static Object $default$getTag(DialogItem dialogItem) {
        return ItemDefaults.$default$getTag(dialogItem);
    }

    public static void $default$setTag(DialogItem dialogItem, Object obj) {
        TagDefaultsKt.$default$setTag(dialogItem, obj);
    }

    /**
     * Below, each overload that takes a role argument forwards it unchanged, together with the
     * item, to the trait helper for that feature; no helper here inspects the role itself.
     */
    public static int $default$getState(DialogItem dialogItem, String str) {
        return StatefulDefaults.$default$getState(dialogItem, str);
    }

    public static void $default$setState(DialogItem dialogItem, int i) {
        StatefulDefaults.$default$setState(dialogItem, i);
    }

    public static void $default$setState(DialogItem dialogItem, int i, String str) {
        StatefulDefaults.$default$setState(dialogItem, i, str);
    }

    /**
     * Descriptors forward to StatefulDefaults with or without a role, the same class that backs
     * setState.
     */
    public static CharSequence $default$getStateDescriptor(DialogItem dialogItem) {
        return StatefulDefaults.$default$getStateDescriptor(dialogItem);
    }

    public static CharSequence $default$getStateDescriptor(DialogItem dialogItem, String str) {
        return StatefulDefaults.$default$getStateDescriptor(dialogItem, str);
    }

    public static void $default$setStateDescriptor(DialogItem dialogItem, CharSequence charSequence) {
        StatefulDefaults.$default$setStateDescriptor(dialogItem, charSequence);
    }

    public static void $default$setStateDescriptor(DialogItem dialogItem, CharSequence charSequence, String str) {
        StatefulDefaults.$default$setStateDescriptor(dialogItem, charSequence, str);
    }

    public static int $default$getPosition(DialogItem dialogItem, String str) {
        return PositionDefaults2.$default$getPosition(dialogItem, str);
    }

    public static void $default$setPosition(DialogItem dialogItem, int i, String str) {
        PositionDefaults2.$default$setPosition(dialogItem, i, str);
    }

    public static int $default$getStartPosition(DialogItem dialogItem, String str) {
        return PositionDefaults2.$default$getStartPosition(dialogItem, str);
    }

    public static void $default$setStartPosition(DialogItem dialogItem, int i, String str) {
        PositionDefaults2.$default$setStartPosition(dialogItem, i, str);
    }

    public static int $default$getEndPosition(DialogItem dialogItem, String str) {
        return PositionDefaults2.$default$getEndPosition(dialogItem, str);
    }

    public static void $default$setEndPosition(DialogItem dialogItem, int i, String str) {
        PositionDefaults2.$default$setEndPosition(dialogItem, i, str);
    }

    public static String $default$getForeignId(DialogItem dialogItem, String str) {
        return ForeignIdDefaultsKt.$default$getForeignId(dialogItem, str);
    }

    /**
     * Here str is the foreign-id value and str2 the role, matching the (value, namerole) order of
     * DialogItem.setForeignId.
     */
    public static void $default$setForeignId(DialogItem dialogItem, String str, String str2) {
        ForeignIdDefaultsKt.$default$setForeignId(dialogItem, str, str2);
    }

    public static String $default$getId(DialogItem dialogItem, String str) {
        return ForeignIdDefaultsKt.$default$getId(dialogItem, str);
    }

    /**
     * Role-keyed id writes share ForeignIdDefaultsKt with the foreign-id helpers above.
     */
    public static void $default$setId(DialogItem dialogItem, String str, String str2) {
        ForeignIdDefaultsKt.$default$setId(dialogItem, str, str2);
    }

    public static boolean $default$isOn(DialogItem dialogItem, String str) {
        return SwitchDefaultsKt.$default$isOn(dialogItem, str);
    }

    public static boolean $default$getOn(DialogItem dialogItem, String str) {
        return SwitchDefaultsKt.$default$getOn(dialogItem, str);
    }

    public static void $default$setOn(DialogItem dialogItem, boolean z, String str) {
        SwitchDefaultsKt.$default$setOn(dialogItem, z, str);
    }

    public static Object $default$getTag(DialogItem dialogItem, String str) {
        return TagDefaultsKt.$default$getTag(dialogItem, str);
    }

    public static void $default$setTag(DialogItem dialogItem, Object obj, String str) {
        TagDefaultsKt.$default$setTag(dialogItem, obj, str);
    }

    /**
     * The role-keyed title getter and both title setters forward to TitleDefaultsKt.
     */
    public static CharSequence $default$getTitle(DialogItem dialogItem, String str) {
        return TitleDefaultsKt.$default$getTitle(dialogItem, str);
    }

    public static void $default$setTitle(DialogItem dialogItem, CharSequence charSequence) {
        TitleDefaultsKt.$default$setTitle(dialogItem, charSequence);
    }

    public static void $default$setTitle(DialogItem dialogItem, CharSequence charSequence, String str) {
        TitleDefaultsKt.$default$setTitle(dialogItem, charSequence, str);
    }

    public static String $default$getImageUrl(DialogItem dialogItem, String str) {
        return ImageDefaultsKt.$default$getImageUrl(dialogItem, str);
    }

    /**
     * As with foreign ids, str is the URL and str2 is the role.
     */
    public static void $default$setImageUrl(DialogItem dialogItem, String str, String str2) {
        ImageDefaultsKt.$default$setImageUrl(dialogItem, str, str2);
    }

    public static Drawable $default$getImageDrawable(DialogItem dialogItem, String str) {
        return ImageDefaultsKt.$default$getImageDrawable(dialogItem, str);
    }

    public static void $default$setImageDrawable(DialogItem dialogItem, Drawable drawable) {
        ImageDefaultsKt.$default$setImageDrawable(dialogItem, drawable);
    }

    public static void $default$setImageDrawable(DialogItem dialogItem, Drawable drawable, String str) {
        ImageDefaultsKt.$default$setImageDrawable(dialogItem, drawable, str);
    }

    /**
     * The resource id is forwarded as it is; nothing in this class turns it into a Drawable the
     * way ItemBean's constructors do through AppUtils.
     */
    public static void $default$setImageRes(DialogItem dialogItem, int i) {
        ImageDefaultsKt.$default$setImageRes(dialogItem, i);
    }

    public static void $default$setImageRes(DialogItem dialogItem, int i, String str) {
        ImageDefaultsKt.$default$setImageRes(dialogItem, i, str);
    }

    /**
     * The no-role URL setter also goes to ImageDefaultsKt; ItemBean overrides setImageUrl(String)
     * to write its own field and does not reach this method.
     */
    public static void $default$setImageUrl(DialogItem dialogItem, String str) {
        ImageDefaultsKt.$default$setImageUrl(dialogItem, str);
    }
}
