/*
 * Reloads the home products through refresh() whenever a bundle is forwarded, whatever it holds.
 */
package beltanex.android.app.fragments;

import android.os.Bundle;

/**
 * The home feature in its second layout; a bundle its host forwards reloads it.
 */
public class HomeTwoFragment extends HomeFragment {
    public void onBundleReceived(Bundle bundle) {
        refresh();
    }
}
