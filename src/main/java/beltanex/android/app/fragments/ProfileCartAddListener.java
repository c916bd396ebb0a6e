/*
 * Callback that turns a resolved ShoppingCartItem into an add-to-cart event for the profile
 * screen, tagged for analytics as coming from My Profile. It builds the event bundle and passes it
 * to the ProfileFragment held by the adapter.
 */
package beltanex.android.app.fragments;

import android.os.Bundle;

import beltanex.android.app.R;

import privaza.android.baselib.cart.TaskCallback;
import privaza.android.baselib.model.ShoppingCartItem;

/**
 * Same forwarding as ProfileCartAddNavListener, but it reaches the fragment through the adapter
 * rather than through ProfileRowAction.
 */
class ProfileCartAddListener implements TaskCallback {

    final ProfileFragment.ProfileAdapter adapter;

    ProfileCartAddListener(ProfileFragment.ProfileAdapter outerAdapter) {
        this.adapter = outerAdapter;
    }

    @Override
    public void onTaskCompleted( Object result) {
        // Anything other than a ShoppingCartItem, null included, is ignored and no event is sent.
        if(result!=null && result instanceof ShoppingCartItem){

            ShoppingCartItem item = (ShoppingCartItem)result;

            Bundle bundle = new Bundle();

            bundle.putString( "TAG",
                            adapter.fragment.getString(R.string.add));
            bundle.putString(adapter.fragment.getString(R.string.tag_analytics_feature_name),
                    adapter.fragment.getString(R.string.tag_analytics_my_profile));
            bundle.putParcelable(adapter.fragment.getString(R.string.cart_item),item);

            // Hands the bundle over under event code 9, the same code ProfileCartAddNavListener
            // uses.
            adapter.fragment.onCartEvent(9,bundle);

        }
    }

    @Override
    public void onTaskFailed(Object object) {
    }
}
