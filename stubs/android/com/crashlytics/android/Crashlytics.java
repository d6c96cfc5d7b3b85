package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for Fabric Crashlytics (a crash reporting service, not part of this project): a
 * reported exception is written to the log instead of being sent.
 */
public class Crashlytics {

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "logException", throwable);
    }
}
