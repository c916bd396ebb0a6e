package beltanex.android.app.cart;

import androidx.fragment.app.Fragment;

/**
 * The cart feature in the cart layout its feature names (layout_id); until the cart screen is
 * written it has only the calls of its host.
 */
public class ShoppingCartFragment extends Fragment {
    private final String layoutId;

    public ShoppingCartFragment() {
        this("");
    }

    public ShoppingCartFragment(String layoutId) {
        this.layoutId = layoutId;
    }

    public void onFragmentVisible(boolean visible) {
    }
}
