/*
 * Two aliases only: each constant takes its value from ErrorReportConstants under another name.
 */
package privaza.android.baselib.utils;

import privaza.android.baselib.cart.ErrorReportConstants;

/**
 * The error-report category and action under the names one caller uses.
 */
public class ErrorReportConfig {
    public static final String TAG = ErrorReportConstants.CATEGORY;
    public static final String TYPE = ErrorReportConstants.ACTION;
}
