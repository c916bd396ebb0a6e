package beltanex.android.app.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * The wishlist feature; until the wishlist screen is written it has only the calls of its host.
 */
public class WishlistFragment extends Fragment implements RefreshableFragment {

    @Override
    public void refresh() {
    }

    public void onBundleReceived(Bundle bundle) {
        refresh();
    }
}
