/*
 * Lists the cart's lines as rows and lets a tap remove a line while edit mode is on. refresh reads
 * the cart store, builds one row per line with its click action and passes them to showRows from
 * RowsFragment. Each removal broadcasts "cart_update_broadcast" and then rebuilds the list, and
 * other screens can call refresh through RefreshableFragment.
 */
package beltanex.android.app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

import beltanex.android.app.R;
import beltanex.android.app.adapter.RowAdapter;
import privaza.android.baselib.cart.ShoppingCartStore;
import privaza.android.baselib.model.ShoppingCartItem;

/**
 * The cart's lines with their quantities; in edit mode a tap on a line removes it from the cart,
 * after which the screens hear "cart_update_broadcast".
 */
public class CartEditFragment extends RowsFragment implements RefreshableFragment {
    /**
     * Set from outside through setEditMode; while false, taps on lines do nothing.
     */
    private boolean editMode;

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refresh();
    }

    @Override
    public void refresh() {
        ShoppingCartStore store = ShoppingCartStore.getInstance(requireContext());
        // A missing cart list is treated as empty, which shows the no_products text.
        ArrayList<ShoppingCartItem> items = store.getCartItems() == null ? new ArrayList<>() : store.getCartItems();
        ArrayList<RowAdapter.Row> rows = new ArrayList<>();
        // The loop walks a copy, so a change to the store's list does not disturb the iteration;
        // each row's click still refers to the original item.
        for (ShoppingCartItem item : new ArrayList<>(items)) {
            // Falls back to the variant id when the line has no product loaded.
            String title = item.getProduct() == null ? item.getVariant_id() : item.getProduct().getTitle();
            // The second text is the quantity, for example "x 3".
            rows.add(new RowAdapter.Row(title, "x " + item.getQuantity(), null, () -> onLineClick(item)));
        }
        showRows(rows, getString(R.string.no_products));
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    private void onLineClick(ShoppingCartItem item) {
        if (!editMode) {
            return;
        }
        // The line is removed from the list the store returns, matched by the item object; the
        // broadcast and refresh that follow show the change.
        ShoppingCartStore.getInstance(requireContext()).getCartItems().remove(item);
        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(new Intent("cart_update_broadcast"));
        refresh();
    }
}
