/*
 * Default bodies for SwitchableItem, an item whose on/off flag is derived from its integer state.
 * Id, tag and callback calls go to the shared default classes, and state and state-descriptor
 * calls go to StatefulDefaults. The on/off methods are built on top of these: isOn reads
 * getState(), and setOn writes 1 or 0 through setState. getOn goes through isOn, so overriding
 * isOn changes getOn as well.
 */
package app.model.traits;

import com.xq.worldbean.util.holder.Holder;

public final class SwitchDefaultsKt {

    public static String $default$getId(final SwitchableItem _this) {
        return ItemDefaults.$default$getId(_this);
    }

    public static String $default$getForeignId(final SwitchableItem _this) {
        return ForeignIdDefaultsKt.$default$getForeignId(_this);
    }

    public static String $default$getId(final SwitchableItem _this, String returnClassName) {
        return ForeignIdDefaultsKt.$default$getId(_this, returnClassName);
    }

    public static String $default$getForeignId(final SwitchableItem _this, String returnClassName) {
        return ForeignIdDefaultsKt.$default$getForeignId(_this, returnClassName);
    }

    public static void $default$setId(final SwitchableItem _this, String value) {
        ForeignIdDefaultsKt.$default$setId(_this, value);
    }

    public static void $default$setForeignId(final SwitchableItem _this, String value) {
        ForeignIdDefaultsKt.$default$setForeignId(_this, value);
    }

    public static void $default$setId(final SwitchableItem _this, final String value, String returnClassName) {
        ForeignIdDefaultsKt.$default$setId(_this, value, returnClassName);
    }

    public static void $default$setForeignId(final SwitchableItem _this, final String value, String returnClassName) {
        ForeignIdDefaultsKt.$default$setForeignId(_this, value, returnClassName);
    }

    public static Holder $default$getCallback(final SwitchableItem _this) {
        return ItemDefaults.$default$getCallback(_this);
    }

    public static void $default$setCallback(final SwitchableItem _this, Holder param) {
        CallbackDefaults.$default$setCallback(_this, param);
    }

    public static Object $default$getTag(final SwitchableItem _this) {
        return ItemDefaults.$default$getTag(_this);
    }

    public static void $default$setTag(final SwitchableItem _this, Object value) {
        TagDefaultsKt.$default$setTag(_this, value);
    }

    public static int $default$getState(final SwitchableItem _this, String returnClassName) {
        return StatefulDefaults.$default$getState(_this, returnClassName);
    }

    public static void $default$setState(final SwitchableItem _this, int state) {
        StatefulDefaults.$default$setState(_this, state);
    }

    public static void $default$setState(final SwitchableItem _this, int state, String returnClassName) {
        StatefulDefaults.$default$setState(_this, state, returnClassName);
    }

    public static CharSequence $default$getStateDescriptor(final SwitchableItem _this) {
        return StatefulDefaults.$default$getStateDescriptor(_this);
    }

    public static CharSequence $default$getStateDescriptor(final SwitchableItem _this, String returnClassName) {
        return StatefulDefaults.$default$getStateDescriptor(_this, returnClassName);
    }

    public static void $default$setStateDescriptor(final SwitchableItem _this, CharSequence stateDescriptor) {
        StatefulDefaults.$default$setStateDescriptor(_this, stateDescriptor);
    }

    public static void $default$setStateDescriptor(final SwitchableItem _this, CharSequence stateDescriptor, String returnClassName) {
        StatefulDefaults.$default$setStateDescriptor(_this, stateDescriptor, returnClassName);
    }

    public static void $default$setTag(final SwitchableItem _this, Object value, String returnClassName) {
        TagDefaultsKt.$default$setTag(_this, value, returnClassName);
    }

    public static Object $default$getTag(final SwitchableItem _this, String returnClassName) {
        return TagDefaultsKt.$default$getTag(_this, returnClassName);
    }

    /**
     * Any positive state counts as on: a state of 2 gives true, while 0 and negative states such
     * as -1 give false. SwitchableItem redeclares getState() abstract, so each concrete item
     * supplies it.
     */
    public static boolean $default$isOn(final SwitchableItem _this) {
        return (_this.getState() > 0);
    }

    /**
     * Ignores className and falls back to isOn(), so both overloads agree unless the item
     * overrides one of them.
     */
    public static boolean $default$isOn(final SwitchableItem _this, String className) {
        return _this.isOn();
    }

    public static boolean $default$getOn(final SwitchableItem _this) {
        return _this.isOn();
    }

    /**
     * Goes through isOn(className), which by default reaches isOn() and then the test getState() >
     * 0.
     */
    public static boolean $default$getOn(final SwitchableItem _this, String className) {
        return _this.isOn(className);
    }

    /**
     * Writes only 1 or 0, so a state of 2 set elsewhere is replaced by 1 on setOn(true). A later
     * isOn() returns true only if the item's setState and getState keep the value.
     */
    public static void $default$setOn(final SwitchableItem _this, boolean isOn) {
        _this.setState((isOn ? 1 : 0));
    }

    /**
     * Keeps className in the call, so it reaches StatefulDefaults through the two-argument
     * setState when the item uses that default.
     */
    public static void $default$setOn(final SwitchableItem _this, boolean isOn, String className) {
        _this.setState((isOn ? 1 : 0), className);

    }
}
