/*
 * Gives every screen one private preference file, opened in onCreate, and reads and writes
 * booleans in it. Haptic feedback runs only when a view is given and the haptic_feedback flag is
 * true. A subclass must call super.onCreate before it touches preferences, because the field is
 * null until then.
 */
package beltanex.android.app.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens: the app's preferences and the haptic feedback setting.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /** The app's preference file, named after the package. */
    public SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The file name is the package name, so every screen opens the same file.
        preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
    }

    /** Haptic feedback is off until the "haptic_feedback" preference turns it on. */
    public boolean isHapticEnabled() {
        return preferences != null && preferences.getBoolean("haptic_feedback", false);
    }

    public void performHaptic(View view, int feedbackConstant) {
        if (view != null && isHapticEnabled()) {
            view.performHapticFeedback(feedbackConstant);
        }
    }

    public void putBooleanPreference(String key, boolean value) {
        // The write uses apply(), which returns at once and saves in the background. Requires that
        // onCreate has run, since preferences is null before that.
        preferences.edit().putBoolean(key, value).apply();
    }

    public void saveBoolean(String key, boolean value) {
        putBooleanPreference(key, value);
    }
}
