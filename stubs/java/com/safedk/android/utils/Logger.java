// Stand-in for SafeDK's logger (com.safedk.android.utils.Logger), which is not served: the one
// member the SDK calls. Messages go to the Android log under the tag "SafeDK".
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    private static final String TAG = "SafeDK";

    public static void d(String message) {
        Log.d(TAG, message);
    }
}
