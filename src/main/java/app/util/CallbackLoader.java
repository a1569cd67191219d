/*
 * Creates the CallbackProvider implementation by loading app.util.e by name and instantiating it
 * reflectively. It logs and returns null when that fails.
 */
package app.util;

import android.util.Log;

public class CallbackLoader {
    private static final String TAG = "CGalleryCallbackUtils";

    public static CallbackProvider createCallback() {
        try {
            // newInstance needs an accessible no-argument constructor. Each of the three caught
            // failures logs its message under TAG and yields null, so callers must check for null.
            return (CallbackProvider) Class.forName("app.util.e").newInstance();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "ClassNotFoundException  " + e.getMessage());
            return null;
        } catch (InstantiationException e) {
            Log.e(TAG, "InstantiationException  " + e.getMessage());
            return null;
        } catch (IllegalAccessException e) {
            Log.e(TAG, "IllegalAccessException  " + e.getMessage());
            return null;
        }
    }
}
