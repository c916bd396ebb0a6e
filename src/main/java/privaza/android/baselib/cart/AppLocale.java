/*
 * Holds the locale the app shows its texts in, shared process-wide.
 */
package privaza.android.baselib.cart;

import java.util.Locale;

/**
 * The locale the app shows its texts in when it uses its own locale; null for the device locale.
 */
public class AppLocale {
    public static Locale locale;
}
