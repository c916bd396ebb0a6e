/*
 * Keeps the Context passed to the constructor in a final protected field, so every subclass
 * reaches the app through that one reference.
 */
package beltanex.android.app.helpers;

import android.content.Context;

/**
 * Base of the JavaScript bridges the web views register as "AndroidBridge"; each subclass adds
 * its own @JavascriptInterface methods and reaches the app through the context.
 */
public class ContextBridge {
    protected final Context context;

    public ContextBridge(Context context) {
        this.context = context;
    }
}
