/*
 * Lets a host ask any hosted screen to reload without knowing its type.
 */
package beltanex.android.app.fragments;

/**
 * A hosted screen that reloads its content when its host asks.
 */
public interface RefreshableFragment {
    void refresh();
}
