package app.model.traits;

import com.xq.worldbean.util.holder.Holder;

/**
 * Fallbacks for Stateful, following the same pattern as CodedDefaults.
 */
public final  class StatefulDefaults {
    private StatefulDefaults() {
    }

    /**
     * Does nothing; the state is discarded.
     */
    public static void defaultSetState(Stateful s, int state) {
    }

    /**
     * The id is ignored; the state goes to setState(int).
     */
    public static void defaultSetState(Stateful s, int state, String id) {
        s.setState(state);
    }

    /**
     * Returns getState() for every id.
     */
    public static int defaultGetState(Stateful s, String id) {
        return s.getState();
    }

    /**
     * Does nothing; the descriptor is discarded.
     */
    public static void defaultSetStateDescriptor(Stateful s, CharSequence stateDescriptor) {
    }

    public static void defaultSetStateDescriptor(Stateful s, CharSequence stateDescriptor, String id) {
        s.setStateDescriptor(stateDescriptor);
    }

    /**
     * Always null, unlike the keyed overload, which calls getStateDescriptor().
     */
    public static CharSequence defaultGetStateDescriptor(Stateful s) {
        return null;
    }

    public static CharSequence defaultGetStateDescriptor(Stateful s, String id) {
        return s.getStateDescriptor();
    }

    public  static void defaultSetCallback(Stateful s,Holder callback ) {
        CallbackDefaults.defaultSetCallback(s, callback);
    }

    /**
     * Always null through ItemDefaults.
     */
    public static Holder defaultGetCallback(Stateful s) {
        return ItemDefaults.defaultGetCallback(s);
    }

    public static void defaultSetForeignId(Stateful s, String foreignId){
        ForeignIdDefaultsKt.defaultSetForeignId(s, foreignId);
    }

    public static void defaultSetForeignId(Stateful s, String foreignId, String id) {
        ForeignIdDefaultsKt.defaultSetForeignId(s, foreignId, id);
    }

    public static String defaultGetForeignId(Stateful s) {
        return ForeignIdDefaultsKt.defaultGetForeignId(s);

    }

    public static String defaultGetForeignId(Stateful s, String foreignId) {
        return ForeignIdDefaultsKt.defaultGetForeignId(s, foreignId);
    }

    public static void defaultSetId(Stateful s, String id) {
        ForeignIdDefaultsKt.defaultSetId(s, id);
    }

    public static void defaultSetId(Stateful s, String id, String foreignId) {
        ForeignIdDefaultsKt.defaultSetId(s, id, foreignId);
    }

    /**
     * Always null through ItemDefaults.
     */
    public static String defaultGetId(Stateful s) {
        return ItemDefaults.defaultGetId(s);
    }

    public static String defaultGetId(Stateful s, String id) {
        return ForeignIdDefaultsKt.defaultGetId(s, id);
    }

    public static void defaultSetTag(Stateful s, Object tag) {
        TagDefaultsKt.defaultSetTag(s, tag);
    }

    public static void defaultSetTag(Stateful s, Object tag, String foreignId) {
        TagDefaultsKt.defaultSetTag(s, tag, foreignId);
    }

    /**
     * Always null through ItemDefaults.
     */
    public static Object defaultGetTag(Stateful s) {
        return  ItemDefaults.defaultGetTag(s);
    }

    public static Object defaultGetTag(Stateful s, String id) {
        return TagDefaultsKt.defaultGetTag(s, id);
    }
}
