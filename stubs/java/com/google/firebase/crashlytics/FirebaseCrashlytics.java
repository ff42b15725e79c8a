// Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics), which is not served: the
// members the game calls. Breadcrumbs and non-fatal exceptions are kept in the Android log under
// the tag "FirebaseCrashlytics" instead of being sent to a crash-report backend.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        Log.i(TAG, message);
    }

    public void recordException(Throwable throwable) {
        Log.w(TAG, "non-fatal: " + throwable, throwable);
    }
}
