/*
 * Static fallbacks for Stateful. Keyed state and descriptor calls drop the id and go back through
 * the object's unkeyed methods, the unkeyed setters are empty and the unkeyed descriptor getter
 * returns null. Callback, id and tag calls follow the same routes as in ItemDefaults, so
 * getCallback, getId() and getTag() give null.
 */
package app.model.traits;

import com.xq.worldbean.util.holder.Holder;

public final  class StatefulDefaults {
    private StatefulDefaults() {
    }

    /**
     * Empty body: a state set only through this fallback is not stored.
     */
    public static void $default$setState(Stateful s, int state) {
    }

    /**
     * Example: setState(3, "a") becomes s.setState(3); the id is discarded, so there is no per-id
     * state.
     */
    public static void $default$setState(Stateful s, int state, String id) {
        s.setState(state);
    }

    public static int $default$getState(Stateful s, String id) {
        return s.getState();
    }

    public static void $default$setStateDescriptor(Stateful s, CharSequence stateDescriptor) {
    }

    public static void $default$setStateDescriptor(Stateful s, CharSequence stateDescriptor, String id) {
        s.setStateDescriptor(stateDescriptor);
    }

    /**
     * Always null, no matter what was passed to setStateDescriptor.
     */
    public static CharSequence $default$getStateDescriptor(Stateful s) {
        return null;
    }

    /**
     * With getStateDescriptor() left on the fallback above, this returns null for every id.
     */
    public static CharSequence $default$getStateDescriptor(Stateful s, String id) {
        return s.getStateDescriptor();
    }

    /**
     * Ends in the empty CallbackDefaults method, so the Holder is dropped.
     */
    public  static void $default$setCallback(Stateful s,Holder callback ) {
        CallbackDefaults.$default$setCallback(s, callback);
    }

    /**
     * Null through ItemDefaults.
     */
    public static Holder $default$getCallback(Stateful s) {
        return ItemDefaults.$default$getCallback(s);
    }

    public static void $default$setForeignId(Stateful s, String foreignId){
        ForeignIdDefaultsKt.$default$setForeignId(s, foreignId);
    }

    public static void $default$setForeignId(Stateful s, String foreignId, String id) {
        ForeignIdDefaultsKt.$default$setForeignId(s, foreignId, id);
    }

    public static String $default$getForeignId(Stateful s) {
        return ForeignIdDefaultsKt.$default$getForeignId(s);

    }

    public static String $default$getForeignId(Stateful s, String foreignId) {
        return ForeignIdDefaultsKt.$default$getForeignId(s, foreignId);
    }

    public static void $default$setId(Stateful s, String id) {
        ForeignIdDefaultsKt.$default$setId(s, id);
    }

    public static void $default$setId(Stateful s, String id, String foreignId) {
        ForeignIdDefaultsKt.$default$setId(s, id, foreignId);
    }

    /**
     * Null through ItemDefaults; the keyed getId below asks ForeignIdDefaultsKt.
     */
    public static String $default$getId(Stateful s) {
        return ItemDefaults.$default$getId(s);
    }

    public static String $default$getId(Stateful s, String id) {
        return ForeignIdDefaultsKt.$default$getId(s, id);
    }

    public static void $default$setTag(Stateful s, Object tag) {
        TagDefaultsKt.$default$setTag(s, tag);
    }

    public static void $default$setTag(Stateful s, Object tag, String foreignId) {
        TagDefaultsKt.$default$setTag(s, tag, foreignId);
    }

    /**
     * Null through ItemDefaults, whatever tag was set.
     */
    public static Object $default$getTag(Stateful s) {
        return  ItemDefaults.$default$getTag(s);
    }

    public static Object $default$getTag(Stateful s, String id) {
        return TagDefaultsKt.$default$getTag(s, id);
    }
}
