/*
 * Callback that wraps a resolved ShoppingCartItem in a bundle tagged as an add from My Profile and
 * forwards it to the profile fragment's onCartEvent. It reaches that fragment through the
 * ProfileRowAction that owns it.
 */
package beltanex.android.app.fragments;

import android.os.Bundle;

import beltanex.android.app.R;

import privaza.android.baselib.cart.TaskCallback;
import privaza.android.baselib.model.ShoppingCartItem;

class ProfileCartAddNavListener implements TaskCallback {

    final ProfileRowAction parent;

    ProfileCartAddNavListener(ProfileRowAction outer) {
        this.parent = outer;
    }

    @Override
    public void onTaskCompleted( Object result) {
        // Null or non-cart-item results end here and send no event.
        if(result!=null && result instanceof ShoppingCartItem){

            ShoppingCartItem item = (ShoppingCartItem)result;

            Bundle bundle = new Bundle();

            bundle.putString( "TAG",
                            parent.adapter.fragment.getString(R.string.add));
            bundle.putString(parent.adapter.fragment.getString(R.string.tag_analytics_feature_name),
                    parent.adapter.fragment.getString(R.string.tag_analytics_my_profile));
            // The item is stored as a Parcelable under the cart_item string key, and the receiver
            // reads it back by that key.
            bundle.putParcelable(parent.adapter.fragment.getString(R.string.cart_item),item);

            parent.adapter.fragment.onCartEvent(9,bundle);

        }
    }

    @Override
    public void onTaskFailed(Object object) {
    }
}
