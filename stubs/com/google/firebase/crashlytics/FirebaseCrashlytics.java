// Stand-in for firebase-crashlytics (com.google.firebase.crashlytics.FirebaseCrashlytics), which is
// not served and whose server can't be had: calls are accepted and nothing is reported.
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
    }
}
