/*
 * Gives other code a named constant for one of the base library's string resource ids, here
 * init_json.
 */
package privaza.android.baselib;

/**
 * Resource ids of the base library under readable names.
 */
public class BaseLibResourceIds {

    public static class StringIds {
        /** Preference key of the stored app details, which is the init config. */
        public static final int pref_app_details = R.string.init_json;
    }
}
