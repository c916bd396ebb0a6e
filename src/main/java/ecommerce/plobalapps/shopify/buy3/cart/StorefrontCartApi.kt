/*
 * Declares suspend operations against the Storefront cart. They create a cart, update buyer
 * identity, add and update lines, and set discount codes. They also fetch products, variants and
 * nodes, and check cart items. Several results are typed Any?, so callers must check the runtime
 * type before use. checkCartItems returns a Boolean together with a list of strings.
 */
package ecommerce.plobalapps.shopify.buy3.cart

import com.shopify.graphql.support.ID
import com.shopify.buy3.Storefront
import ecommerce.privaza.shopify.buy3.localization.MetafieldsQueryDefinition
import ecommerce.privaza.shopify.search.CartAvailabilityRequest
import privaza.android.baselib.model.ProductModel

interface StorefrontCartApi {
    /**
     * The Any? result forces callers to cast or type-check the returned value.
     */
    suspend fun createCart(
        input: Storefront.CartInput,
        payloadQuery: Storefront.CartCreatePayloadQueryDefinition
    ): Any?

    suspend fun <T> fetchProducts(input: T): ArrayList<ProductModel>
    /**
     * Returns the updated Cart, or null when no cart comes back.
     */
    suspend fun updateBuyerIdentity(
        cartId: String, buyerIdentity: Storefront.CartBuyerIdentityInput,
        payloadQuery: Storefront.CartBuyerIdentityUpdatePayloadQueryDefinition
    ):Storefront.Cart?

    suspend fun updateCartLines(
        shop: ID,
        multistore: Boolean,
        cartId: String?, linesToAdd: List<Storefront.CartLineInput>,
        linesToUpdate: List<Storefront.CartLineUpdateInput>, buyerIdentity: Storefront.CartBuyerIdentityInput,
        query: Storefront.CartLinesAddPayloadQueryDefinition,
        identityQuery: Storefront.CartBuyerIdentityUpdatePayloadQueryDefinition,
        queryUpdate: Storefront.CartLinesUpdatePayloadQueryDefinition
    ): Any?



    suspend fun fetchVariants(
        ids: List<ID>,
        query: Storefront.ProductVariantQueryDefinition
    ): ArrayList<Storefront.Node>?

    suspend fun fetchNodes(
        ids: List<ID?>,
        query: MetafieldsQueryDefinition?
    ):ArrayList<Storefront.Node>?


    suspend fun updateDiscountCodes(
        shop: ID,
        argumentsDefinition: Storefront.MutationQuery.CartDiscountCodesUpdateArgumentsDefinition,
        payloadQuery: Storefront.CartDiscountCodesUpdatePayloadQueryDefinition
    ): Any?


    suspend fun checkCartItems(cartAvailabilityRequest: CartAvailabilityRequest): Pair<Boolean, ArrayList<String>>

}
