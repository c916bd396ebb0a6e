/*
 * Gives fixed texts a caller can pass as the two values of an error report.
 */
package privaza.android.baselib.cart;

/**
 * Category and action sent with an error report in place of the app id and key.
 */
public class ErrorReportConstants {
    public static final String CATEGORY = "android_error";
    public static final String ACTION = "exception";
}
