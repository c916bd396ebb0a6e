package beltanex.android.app.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * The search feature; until the search screen is written it only keeps the search its host
 * forwards.
 */
public class SearchFragment extends Fragment {
    private Bundle lastBundle;

    public void onBundleReceived(Bundle bundle) {
        lastBundle = bundle;
    }
}
