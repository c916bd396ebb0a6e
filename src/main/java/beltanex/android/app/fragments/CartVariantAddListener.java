/*
 * Callback that takes the ShoppingCartItem resolved for a chosen variant, prepares it, and hands
 * it to the search screen's fragment as an add-to-cart action. It reaches that fragment, the
 * product and the row position through the SearchAddToCartClickListener that created it.
 */
package beltanex.android.app.fragments;

import android.os.Bundle;

import beltanex.android.app.R;
import beltanex.android.app.helpers.AnalyticsLogger;

import privaza.android.baselib.cart.TaskCallback;
import privaza.android.baselib.model.ShoppingCartItem;

class CartVariantAddListener implements TaskCallback {

    final SearchAddToCartClickListener parent;

    CartVariantAddListener(SearchAddToCartClickListener outer) {
        this.parent = outer;
    }

    @Override
    public void onTaskCompleted( Object result) {
        // Results that are null or not a ShoppingCartItem are dropped with no change to the
        // screen.
        if(result!=null && result instanceof ShoppingCartItem){

            ShoppingCartItem item = (ShoppingCartItem)result;
            item.setAvailableForSale(true);

            AnalyticsLogger.log(parent.adapter.fragment.logTag +
                    "VariantsChooser-add-setOnClickListener-id-" + parent.product.getProduct_id());

            // The please-wait dialog goes up here, before handleCartAction starts the add.
            parent.adapter.fragment.progressDialog.setMessage(parent.adapter.fragment.getResources().getString(R.string.please_wait));
            parent.adapter.fragment.progressDialog.show();


            // Sets the stock count to -1 and marks the item on sale. A missing selling plan id
            // becomes an empty string, so code reading it later does not get null.
            item.setAvailQuantity(-1);
            item.setAvailableForSale(true);
            if(item.getSelling_plan_id()==null){
                item.setSelling_plan_id("");
            }

            Bundle bundle = new Bundle();

            bundle.putString( "TAG",
                            parent.adapter.fragment.getString(R.string.add));
            bundle.putString(parent.adapter.fragment.getString(R.string.tag_analytics_feature_name),
                    parent.adapter.fragment.getString(R.string.tag_analytics_search));
            bundle.putParcelable(parent.adapter.fragment.getString(R.string.cart_item),item);
            bundle.putInt("product_position", parent.position);
            // The row position travels both in the bundle and as an argument, and the quantity
            // passed is the one the item already carries.
            parent.adapter.fragment.handleCartAction(item, R.string.add, parent.position, false, bundle, item.getQuantity());
        }
    }

    @Override
    public void onTaskFailed(Object object) {
    }
}
