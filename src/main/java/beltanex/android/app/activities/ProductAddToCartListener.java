/*
 * Same add-to-cart callback flow, but the listener and item position come from a
 * ProductAddToCartAction, and an existing selling plan id is kept. Results that are not a
 * ShoppingCartItem, and task failures, are ignored.
 */
package beltanex.android.app.activities;

import android.os.Bundle;
import android.text.TextUtils;

import beltanex.android.app.R;

import privaza.android.baselib.listeners.TaskCallback;
import privaza.android.baselib.model.ShoppingCartItem;

class ProductAddToCartListener implements TaskCallback {
    /**
     * Holds both the position used for the add and the listener whose activity performs it.
     */
    final ProductAddToCartAction action;

    ProductAddToCartListener(ProductAddToCartAction action) {
        this.action = action;
    }

    @Override
    public void onTaskCompleted(Object result) {
        if (result != null) {
            if (result instanceof ShoppingCartItem) {
                // now here item is being added to the cart
                ShoppingCartItem SCart = (ShoppingCartItem) result;
                SCart.setAvailQuantity(-1);
                SCart.setAvailableForSale(true);
                // Only a null selling plan id is replaced with an empty string; any id the item
                // already had is kept.
                if(SCart.getSelling_plan_id() == null){
                    SCart.setSelling_plan_id("");
                }
                Bundle bundle = new Bundle();
                bundle.putString("TAG", action.listener.activity.getString(R.string.add));
                bundle.putString(action.listener.activity.getString(R.string.tag_analytics_feature_name),action.listener.activity.getString(R.string.tag_analytics_productlisting));
                bundle.putParcelable(action.listener.activity.getString(R.string.cart_item), SCart);
                bundle.putString("SOURCE PAGE", action.listener.activity.sourcePage);
                // The list position goes into the bundle only when the activity has no source
                // page.
                if(TextUtils.isEmpty(action.listener.activity.sourcePage))
                    bundle.putInt("product_position", action.position);
                // The add goes through the activity with the action's position, so the same
                // position feeds both the bundle and updateCart.
                action.listener.activity.updateCart(SCart, R.string.add, action.position, false, bundle);
            }
        }

    }
    @Override
    public void onTaskFailed(Object error) { }
}
