/*
 * Sends a web-view cart change (items to add, update and delete) to the cart service, then sends
 * the cart's unsynced items in a second request and hands that result to the view model. The items
 * returned by the first request go to the nested applier, which passes each one with a discount
 * title to CartHelper.removeItem. Any exception from either request sets an error on the view
 * model's unavailable-items status.
 */
package beltanex.android.app.cart

import ecommerce.plobalapps.shopify.cart.WebViewComplexCartUpdate
import privaza.android.baselib.cart.CartHelper
import privaza.android.baselib.model.LocalCart
import privaza.android.baselib.model.ShoppingCartItem

class AddUpdateDeleteProductCoroutine(
    private val webViewComplexCartUpdate: WebViewComplexCartUpdate?,
    private val viewModel: ShoppingCartPageViewModel,
    private val cart: LocalCart?
) {
    suspend fun runSuspending() {
        try {
            val itemsToAdd = webViewComplexCartUpdate?.itemsToAdd
            val itemsToUpdate = webViewComplexCartUpdate?.itemsToUpdate
            val itemsToDelete = webViewComplexCartUpdate?.itemsToDelete

            val response = viewModel.cartService.webViewComplexCartUpdate(
                itemsToAdd, itemsToUpdate, itemsToDelete
            )

            // Get unsynced items
            val cart = this@AddUpdateDeleteProductCoroutine.cart ?: return
            // A null cart or a null unsynced map ends the run after the first request, with no
            // second request and no status posted.
            val notSyncedCartItems = cart.notSyncedCartItems?.values ?: return
            // Flattens the map's lists into one list, so two entries of 2 and 3 items give 5
            // items.
            val itemsToSync = arrayListOf<ShoppingCartItem>()
            notSyncedCartItems.forEach { arrList ->
                itemsToSync.addAll(arrList)
            }


            val responseCart =  viewModel.cartService.executeAddUpdateCart(itemsToSync, cart.cartID)
            viewModel.handleCartResult(cart, responseCart) {
                CartItemsDiscountApplier(response, cart).applyDiscounts()
            }

        }catch (e: java.lang.Exception) {
            viewModel.getUnavailableItemsStatus().value =
                beltanex.android.app.cart.Resource.error(null, "Something went wrong!")
            e.printStackTrace()
        }
    }

    class CartItemsDiscountApplier(
        private val items: ArrayList<ShoppingCartItem>?,
        private val cart: LocalCart
    ) {
        fun applyDiscounts() {
            items?.forEach {
                // The title comes from the first line-details entry; an item with none gets an
                // empty title.
                val discountTitle = if (it.cartLineDetailsModel != null && it.cartLineDetailsModel.size > 0)
                    it.cartLineDetailsModel[0].discountTile
                else ""
                CartHelper.removeItem(cart, it, discountTitle)
            }
        }
    }
}
