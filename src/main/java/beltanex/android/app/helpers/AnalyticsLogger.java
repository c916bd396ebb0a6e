/*
 * Writes breadcrumb lines to the Android log: debug level through log and info level through
 * logEvent.
 */
package beltanex.android.app.helpers;

import android.util.Log;

/**
 * Breadcrumbs of what the screens do ("PLPg-onCreate", ...), written to the log under one tag so
 * a failure can be traced back through the steps before it.
 */
public class AnalyticsLogger {
    private static final String TAG = "Breadcrumb";

    public static void log(String message) {
        // String.valueOf lets a null message be logged as the text "null".
        Log.d(TAG, String.valueOf(message));
    }

    public static void logEvent(String message) {
        Log.i(TAG, String.valueOf(message));
    }
}
