/*
 * Task callback that, when a task returns a ShoppingCartItem, prepares it for adding and adds it
 * to the cart through the product activity reached via listener, with analytics details in a
 * Bundle. Other results and task failures are ignored.
 */
package beltanex.android.app.activities;

import android.os.Bundle;
import android.text.TextUtils;

import beltanex.android.app.R;

import privaza.android.baselib.listeners.TaskCallback;
import privaza.android.baselib.model.ShoppingCartItem;

class ProductAddToCartFallbackListener implements TaskCallback {
    /**
     * Reaches the product activity, whose strings, sourcePage and updateCart are used when the
     * item is added.
     */
    final ProductActivity.AddToCartListener listener;
    final Integer position;

    ProductAddToCartFallbackListener(ProductActivity.AddToCartListener  listener,
                                             Integer position) {
        this.listener = listener;
        this.position = position;
    }

    @Override
    public void onTaskCompleted(Object result) {
        if (result != null) {
            if (result instanceof ShoppingCartItem) {
                // now here item is being added to the cart

                ShoppingCartItem SCart = (ShoppingCartItem) result;
                // The selling plan is always reset to empty here, whatever value the returned item
                // carried.
                SCart.setSelling_plan_id("");
                SCart.setAvailableForSale(true);
                SCart.setAvailQuantity(-1);
                Bundle bundle = new Bundle();
                bundle.putString("TAG", listener.activity.getString(R.string.add));
                bundle.putString(listener.activity.getString(R.string.tag_analytics_feature_name),listener.activity.getString(R.string.tag_analytics_productlisting));
                // The prepared item itself travels in the bundle under the cart_item key alongside
                // the analytics fields.
                bundle.putParcelable(listener.activity.getString(R.string.cart_item), SCart);
                bundle.putString("SOURCE PAGE", listener.activity.sourcePage);
                // position is an Integer; a null value would throw when unboxed here or in
                // updateCart.
                if(TextUtils.isEmpty(listener.activity.sourcePage))
                    bundle.putInt("product_position", position);
                // The item is added with the add action and the same position; the bundle carries
                // the analytics details.
                listener.activity.updateCart(SCart, R.string.add, position, false, bundle);
            }
        }

    }
    @Override
    public void onTaskFailed(Object error) { }
}
