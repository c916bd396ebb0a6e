/*
 * Writes one log entry per call with the given tag, where every caller-facing name lands on a
 * fixed log level. log, debug, d, logEvent and logValue all funnel into log, so they share the
 * debug level, while trace, info and error each write directly at verbose, info and error.
 */
package privaza.android.baselib.cart;

import android.util.Log;

/**
 * Tag and message logging. The callers use several names for the same line; each writes one log
 * entry at the level its name suggests.
 */
public class AppLog {

    public static void log(String tag, String message) {
        // String.valueOf turns a null message into the text "null", so a null message still writes
        // an entry and never throws.
        Log.d(tag, String.valueOf(message));
    }

    public static void debug(String tag, String message) {
        log(tag, message);
    }

    public static void d(String tag, String message) {
        log(tag, message);
    }

    public static void logEvent(String tag, String message) {
        log(tag, message);
    }

    public static void logValue(String tag, String message) {
        log(tag, message);
    }

    public static void trace(String tag, String message) {
        Log.v(tag, String.valueOf(message));
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
