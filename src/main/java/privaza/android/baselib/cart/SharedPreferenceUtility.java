/*
 * Wraps the platform's SharedPreferences so callers name a file and a key on each call, with one
 * shared instance. Every read and write opens the file named by the name argument in private mode,
 * so values stay within the app. Several methods are aliases that forward to getString, getBoolean
 * or putString, so their reads and writes hit the same stored values. Writes use apply, which
 * updates memory at once and saves to disk in the background.
 */
package privaza.android.baselib.cart;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes values in the preference file named by the given package name. The callers
 * reach the same reads and writes under several names.
 */
public class SharedPreferenceUtility {
    private static final SharedPreferenceUtility instance = new SharedPreferenceUtility();

    public static SharedPreferenceUtility getInstance() {
        return instance;
    }

    /**
     * Private mode keeps the file readable only by this app; the platform returns the same
     * SharedPreferences object for the same name.
     */
    private SharedPreferences prefs(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Returns defValue when the key is absent; a key stored under a different type makes the
     * platform's getString throw ClassCastException.
     */
    public String getString(Context context, String name, String key, String defValue) {
        return prefs(context, name).getString(key, defValue);
    }

    public String getStringValue(Context context, String name, String key, String defValue) {
        return getString(context, name, key, defValue);
    }

    public String getPreference(Context context, String name, String key, String defValue) {
        return getString(context, name, key, defValue);
    }

    /**
     * As with getString, defValue covers a missing key, and a key of another type throws
     * ClassCastException.
     */
    public boolean getBoolean(Context context, String name, String key, boolean defValue) {
        return prefs(context, name).getBoolean(key, defValue);
    }

    public boolean getBooleanValue(Context context, String name, String key, boolean defValue) {
        return getBoolean(context, name, key, defValue);
    }

    public int getInt(Context context, String name, String key, int defValue) {
        return prefs(context, name).getInt(key, defValue);
    }

    public long getLong(Context context, String name, String key, long defValue) {
        return prefs(context, name).getLong(key, defValue);
    }

    public void putString(Context context, String name, String key, String value) {
        // apply updates the in-memory value immediately, so a read straight after sees it, while
        // the disk write finishes later without blocking.
        prefs(context, name).edit().putString(key, value).apply();
    }

    public void putInt(Context context, String name, String key, int value) {
        prefs(context, name).edit().putInt(key, value).apply();
    }

    /** Stores the state text under the key (the cart screens read it back). */
    public void showNotification(Context context, String name, String key, String value) {
        // Only writes the value; nothing is displayed here.
        putString(context, name, key, value);
    }

    public void showMessage(Context context, String name, String key, String value) {
        // Same write as putString; nothing is displayed.
        putString(context, name, key, value);
    }
}
