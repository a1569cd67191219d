package app.model.traits;

import com.xq.worldbean.util.holder.Holder;

/**
 * Holds the shared no-op callback setter used by every trait defaults class.
 */
public final class CallbackDefaults {
    private CallbackDefaults() {
    }

    /**
     * Defaults to not setting a {@code Holder} on the
     * {@code CallbackHolder}.
     */
    public static void $default$setCallback(CallbackHolder holder,Holder callback ){};

}
