/*
 * Syncs the local cart into the shop's cart through CartService2's repository calls, which return
 * a Single. Each call runs on an io thread, and its answer is delivered on the main thread to the
 * given callback. Unlike RequestTask there is no Messenger path, so a callback must be given.
 */
package ecommerce.privaza.shopify.account;

import android.content.Context;

import ecommerce.privaza.shopify.buy3.model.CartModel;
import ecommerce.privaza.shopify.cart.repository.CartService2;
import ecommerce.privaza.shopify.common.SDKUtility;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import privaza.android.baselib.callbacks.TaskCallback;
import privaza.android.baselib.model.ShoppingCartItem;

/**
 * Brings the shop's cart (the one saved for this device) up to the local cart before checkout:
 * addItems adds lines for items the shop's cart lacks, updateCart sets the quantities of the lines
 * it has. Answers with the shop's CartModel (its lines and checkout URL), or fails with the shop's
 * message.
 */
public class CheckoutRequest {
    private final Context context;

    public CheckoutRequest(Context context) {
        // Keeps only the application context, so holding this object keeps no Activity alive.
        this.context = context.getApplicationContext();
    }

    public void addItems(ArrayList<ShoppingCartItem> items, TaskCallback callback) {
        reply(new CartService2(context, SDKUtility.getNoCacheGraphClient()).addLinesRepository(items), callback);
    }

    public void updateCart(ArrayList<ShoppingCartItem> items, boolean forCheckout, TaskCallback callback) {
        reply(new CartService2(context, SDKUtility.getNoCacheGraphClient()).updateLinesRepository(items), callback);
    }

    /**
     * A success passes the CartModel straight to onTaskCompleted. An error reaches onTaskFailed as
     * its message text, and a null message becomes the text null through String.valueOf.
     */
    private static void reply(Single<CartModel> cart, TaskCallback callback) {
        cart.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onTaskCompleted, error -> callback.onTaskFailed(String.valueOf(error.getMessage())));
    }
}
