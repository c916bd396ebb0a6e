package ecommerce.privaza.shopify.checkout

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import ecommerce.privaza.shopify.AppResourceIds
import ecommerce.privaza.shopify.cartsync.CartSyncHandler
import ecommerce.privaza.shopify.buy3.model.CartModel
import ecommerce.privaza.shopify.common.SDKUtility
import ecommerce.privaza.shopify.database.ShopifyDbHelper
import io.reactivex.Observable
import privaza.android.baselib.cart.AppConfig
import privaza.android.baselib.cart.CartHelper
import privaza.android.baselib.cart.ShoppingCartStore
import privaza.android.baselib.cart.SharedPreferenceUtility
import privaza.android.baselib.model.ConfigModel
import privaza.android.baselib.model.LocalCart
import privaza.android.baselib.model.ShoppingCartItem

/**
 * Clears the current Shopify checkout session.
 *
 * [keepCart] selects the behaviour:
 *   true  → only the checkout is reset
 *   false → the stored cart is cleared as well and a cart-empty broadcast is sent
 */
class CartResetter(private val context: Context, private val keepCart: Boolean) {

    /**
     * Work runs only when the returned Observable is subscribed; every failure path reports a Throwable
     * instead of throwing.
     */
    fun clearCheckout(): Observable<ConfigModel> {
        return Observable.create<ConfigModel> { subscriber ->
            try {
                val shopifyDb      = ShopifyDbHelper.getInstance(context)
                val cartStore      = ShoppingCartStore.getInstance(context)
                val prefUtility    = SharedPreferenceUtility.getInstance()

                // Reset in-memory state
                AppConfig.checkoutId      = ""
                AppConfig.checkoutUrl     = ""
                AppConfig.cartLineItems.clear()
                CartModel.clear()
                AppConfig.applied_coupon_code = ""
                // Checkout keys are removed before branching, so a failed cart clear still leaves
                // no stale checkout id stored.
                val editor = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE).edit()
                editor.remove("checkout_id")
                editor.remove("checkout_type")
                // commit is synchronous, so the keys are gone before the database and broadcast
                // steps run.
                editor.commit()

                if (!keepCart) {
                    // ── Full cart clear ───────────────────────────────────────
                    if (shopifyDb.clearCart()) {
                        // The cart-empty broadcast is sent only after the database clear
                        // succeeded.
                        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("cart_empty_broadcast"))
                        cartStore.clear()
                        val sdkUtility = SDKUtility.getInstance(context)
                        sdkUtility.clearCheckOut()
                        if (cartStore.currentCartItem != null) {
                            cartStore.currentCartItem = null as ShoppingCartItem?
                        }
                        prefUtility.showMessage(
                            context, context.packageName,
                            context.resources.getString(AppResourceIds.StringIds.cartStateKey), ""
                        )
                        sdkUtility.clearCart()
                        CartHelper.resetCart(LocalCart.getInstance())
                        // Success is reported before cart sync, so sync errors reach the catch
                        // after the subscriber already got a result.
                        subscriber.onNext(ConfigModel())

                        if (AppConfig.ProgressFlags.cartSyncEnabled) {
                            // The emptied local cart is pushed so the server copy is emptied as
                            // well; the sync version stays the one that push is given, so a later
                            // push is not refused as out of date.
                            CartSyncHandler.pushLocalCartToServer(context, null)
                            AppConfig.ProgressFlags.cartSyncDone = true
                        }
                    } else {
                        // A false result from clearCart is reported as a bare Throwable with no
                        // message.
                        subscriber.onError(Throwable())
                    }
                } else {
                    // ── Keep cart — reset the checkout session ───────
                    cartStore.currentCartItem = null as ShoppingCartItem?
                    val sdkUtility = SDKUtility.getInstance(context)
                    // The keep-cart path resets checkout state but skips shopifyDb.clearCart and
                    // the cart-empty broadcast.
                    sdkUtility.clearCheckOut()
                    prefUtility.showMessage(
                        context, context.packageName,
                        context.resources.getString(AppResourceIds.StringIds.cartStateKey), ""
                    )
                    sdkUtility.clearCart()
                    subscriber.onNext(ConfigModel())
                }

                // Notify payment polling
                LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("payment_polling_broadcast"))

                // Always clear checkout ID/type from prefs
                val finalEditor = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE).edit()
                // Both branches reach here, so the keys are removed again after the cart work
                // finishes.
                finalEditor.remove("checkout_id")
                finalEditor.remove("checkout_type")
                finalEditor.commit()

            } catch (e: Exception) {
                // Any exception, including a failed commit or broadcast, is passed to the
                // subscriber.
                e.printStackTrace()
                subscriber.onError(e as Throwable)
            }
        }
    }
}
