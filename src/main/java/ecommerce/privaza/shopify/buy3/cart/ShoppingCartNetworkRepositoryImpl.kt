/*
 * Implements the cart calls of StorefrontCartApi over a Storefront GraphQL client: cart creation,
 * line changes, discount codes, buyer identity, node lookups and product or availability loading.
 * Each network method builds a query or mutation with the directive from GetConfigHandlerNew,
 * enqueues it on the IO dispatcher, and suspends on a CompletableDeferred that the enqueue
 * callback completes. The methods typed Any? hand back three kinds of value, so callers must check
 * the runtime type: the typed payload, a GraphQL error message String, or the Failure's error
 * object. The product and availability methods wrap synchronous helper calls in the same deferred
 * shape.
 */
package ecommerce.privaza.shopify.buy3.cart

import com.shopify.buy3.GraphCallResult
import com.shopify.buy3.GraphClient
import com.shopify.buy3.Storefront
import com.shopify.graphql.support.ID
import ecommerce.plobalapps.shopify.buy3.cart.StorefrontCartApi
import ecommerce.privaza.shopify.buy3.localization.MetafieldsQueryDefinition
import ecommerce.privaza.shopify.common.GetConfigHandlerNew
import ecommerce.privaza.shopify.related.RelatedProductsRequest
import ecommerce.privaza.shopify.remote.ProductLoader
import ecommerce.privaza.shopify.search.CartAvailabilityRequest
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import privaza.android.baselib.cart.AppLog
import privaza.android.baselib.model.LocalCart
import privaza.android.baselib.model.ProductModel

/**
 * The client is nullable; every call on it is made through a safe call.
 */
class ShoppingCartNetworkRepositoryImpl(private val client: GraphClient?): StorefrontCartApi {
    /**
     * Sends a single cartCreate mutation built from the given input and payload definition.
     */
    override suspend fun createCart(
        input: Storefront.CartInput,
        definition: Storefront.CartCreatePayloadQueryDefinition
    ): Any? {
        val deferred = CompletableDeferred<Any?>()
        // Only building and enqueueing run on the IO dispatcher; the response arrives later in the
        // enqueue callback, so the result is awaited after this block.
        withContext(Dispatchers.IO) {
            val task = client?.mutateGraph(
                Storefront.mutation(GetConfigHandlerNew.getIncontextDirective()) { query ->
                    query.cartCreate({ args -> args.input(input) }, definition)
                }
            )
            task?.enqueue { result ->
                if (result is GraphCallResult.Success) {
                    // Checks that the response data exists and that it holds a cartCreate entry
                    // before casting that entry to the create payload.
                    if (result.response.data != null && result.response.data?.responseData?.get("cartCreate") != null) {
                        val response =
                            result.response.data?.responseData?.get("cartCreate") as Storefront.CartCreatePayload?
                        deferred.complete(response)
                    } else {
                        // No payload in the response: hand back the first GraphQL error message instead
                        val error = result.response.errors[0]
                        deferred.complete(error.message())
                    }
                } else if (result is GraphCallResult.Failure) {
                    // Transport-level failures complete with the error object itself rather than a
                    // String.
                    deferred.complete(result.error)
                }
            }
        }
        // Suspends until the callback completes the deferred with one of the three result kinds.
        return deferred.await()
    }

    /**
     * Batches up to three cart mutations into one request, but only the cartLinesUpdate payload is
     * read back.
     */
    override suspend fun updateCartLines(
        cartId: ID,
        checkBuyerIdentity: Boolean,
        storedCountryCode: String?,
        lines: List<Storefront.CartLineInput>,
        updateLines: List<Storefront.CartLineUpdateInput>,
        buyerIdentity: Storefront.CartBuyerIdentityInput,
        addDefinition: Storefront.CartLinesAddPayloadQueryDefinition,
        buyerIdentityDefinition: Storefront.CartBuyerIdentityUpdatePayloadQueryDefinition,
        updateDefinition: Storefront.CartLinesUpdatePayloadQueryDefinition
    ): Any? {
        val deferred = CompletableDeferred<Any?>()
        withContext(Dispatchers.IO) {
            val task = client?.mutateGraph(
                Storefront.mutation(GetConfigHandlerNew.getIncontextDirective()) {
                    // cartLinesAdd is added only when there are new lines, so an empty list sends
                    // no add field.
                    if (lines.size > 0) {
                        it.cartLinesAdd(lines, cartId, addDefinition)
                    }
                    // Buyer identity is updated only when the stored country code is blank or
                    // differs from the requested one; for example, stored "US" with buyer CA adds
                    // the update, while stored "US" with buyer US leaves it out.
                    if (checkBuyerIdentity){
                        if (!(storedCountryCode!!.isEmpty()) && storedCountryCode == buyerIdentity.countryCode.toString()){

                        }else{
                            // The shared LocalCart country is overwritten while the mutation is
                            // being built, before the request is sent, so it changes even if the
                            // request later fails.
                            var cart = LocalCart.getInstance()
                            cart?.buyerIdentityCountryCode = buyerIdentity.countryCode.toString()
                            privaza.android.baselib.cart.AppLog.log(
                                "Internationalization",
                                "Buyer Identity called ${storedCountryCode} ${buyerIdentity.countryCode}")
                            it.cartBuyerIdentityUpdate(cartId, buyerIdentity,buyerIdentityDefinition)
                        }
                    }
                    // cartLinesUpdate is always added, even with an empty updateLines list,
                    // because its payload is what this method returns.
                    it.cartLinesUpdate(cartId, updateLines, updateDefinition)
                }
            )
            task?.enqueue { result ->
                if (result is GraphCallResult.Success) {
                    // Only the cartLinesUpdate entry is checked, so errors from the add or
                    // buyer-identity fields of the same request are not reported here.
                    if (result.response.data != null && result.response.data?.responseData?.get("cartLinesUpdate") != null) {
                        val response =
                            result.response.data?.responseData?.get("cartLinesUpdate") as Storefront.CartLinesUpdatePayload?
                        deferred.complete(response)
                    } else {
                        // Uses the same fallback as createCart and returns the first GraphQL error
                        // message.
                        val error = result.response.errors[0]
                        deferred.complete(error.message())
                    }
                } else if (result is GraphCallResult.Failure) {
                    deferred.complete(result.error)
                }
            }
        }
        return deferred.await()
    }

    /**
     * Sends a cartDiscountCodesUpdate mutation; the codes themselves come from
     * argumentsDefinition.
     */
    override suspend fun updateDiscountCodes(
        cartId: ID,
        argumentsDefinition: Storefront.MutationQuery.CartDiscountCodesUpdateArgumentsDefinition,
        payloadDefinition: Storefront.CartDiscountCodesUpdatePayloadQueryDefinition
    ): Any? {
        val deferred = CompletableDeferred<Any?>()
        withContext(Dispatchers.IO) {
            val task = client?.mutateGraph(
                Storefront.mutation(GetConfigHandlerNew.getIncontextDirective()) {
                    it.cartDiscountCodesUpdate(cartId,argumentsDefinition,payloadDefinition)
                }
            )
            task?.enqueue { result ->
                if (result is GraphCallResult.Success) {
                    // Returns the typed discount payload when it is present, otherwise the first
                    // error message, and on Failure the error object.
                    if (result.response.data != null && result.response.data?.responseData?.get("cartDiscountCodesUpdate") != null) {
                        val response =
                            result.response.data?.responseData?.get("cartDiscountCodesUpdate") as Storefront.CartDiscountCodesUpdatePayload?
                        deferred.complete(response)
                    } else {
                        val error = result.response.errors[0]
                        deferred.complete(error.message())
                    }
                } else if (result is GraphCallResult.Failure) {
                    deferred.complete(result.error)
                }
            }
        }
        return deferred.await()
    }

    /**
     * Unlike the Any? methods, this one reduces every outcome to a Cart or null, so callers cannot
     * tell an error response from a transport failure.
     */
    override suspend fun updateBuyerIdentity(
        cartId: String,
        input: Storefront.CartBuyerIdentityInput,
        definition: Storefront.CartBuyerIdentityUpdatePayloadQueryDefinition
    ): Storefront.Cart? {
        val deferred = CompletableDeferred<Storefront.Cart?>()
        withContext(Dispatchers.IO) {
            // The String id is wrapped in a GraphQL ID here, whereas the other mutations take an
            // ID directly.
            val task = client?.mutateGraph(
                Storefront.mutation(GetConfigHandlerNew.getIncontextDirective()) { query ->
                    query.cartBuyerIdentityUpdate(ID(cartId), input, definition)
                }
            )

            task?.enqueue { result ->
                if (result is GraphCallResult.Success) {
                    if (result.response.data != null && result.response.data?.responseData?.get("cartBuyerIdentityUpdate") != null) {
                        val response =
                            result.response.data?.responseData?.get("cartBuyerIdentityUpdate") as Storefront.CartBuyerIdentityUpdatePayload?
                        val buyerIdentity = response?.cart?.buyerIdentity?.email
                        AppLog.log("cartUpdateBuyerIdentity", "${buyerIdentity}")
                        // Completes with the cart inside the payload, which is null when the
                        // payload has no cart.
                        deferred.complete(response?.cart)
                    } else {
                        // A missing payload completes with null instead of an error message.
                        deferred.complete(null)
                    }
                } else if (result is GraphCallResult.Failure) {
                    deferred.complete(null)
                } else {
                    deferred.complete(null)
                }
            }
        }
        return deferred.await()
    }

    /**
     * Looks up the given IDs through the nodes query and applies the variant fragment, so variant
     * fields are filled in for IDs that resolve to product variants.
     */
    override suspend fun fetchVariants(
        list: List<ID>,
        definition: Storefront.ProductVariantQueryDefinition
    ): ArrayList<Storefront.Node>? {
        val deferred = CompletableDeferred<ArrayList<Storefront.Node>?>()
        withContext(Dispatchers.IO) {
            client?.queryGraph(
                Storefront.query(GetConfigHandlerNew.getIncontextDirective()) { s ->
                    s.nodes(
                        list
                    ) { r ->
                        r.onProductVariant(definition)
                    }
                }
            )?.enqueue { result: GraphCallResult<Storefront.QueryRoot> ->
                if (result is GraphCallResult.Success) {
                    // The nodes list is taken from the raw response map and cast unchecked to
                    // ArrayList of Node.
                    val response = result.response.data
                    val nodes =
                        response?.responseData?.get("nodes") as ArrayList<Storefront.Node>?
                    deferred.complete(nodes)
                } else {
                    // Any result other than Success, including Failure, completes with null.
                    deferred.complete(null)
                }
            }
        }
        return deferred.await()
    }

    /**
     * Works like fetchVariants, but the definition is cast to a product query definition and
     * applied with onProduct, so product fields are filled in.
     */
    override suspend fun fetchNodes(
        list: List<ID?>,
        definition: MetafieldsQueryDefinition?
    ): ArrayList<Storefront.Node>? {
        val deferred = CompletableDeferred<ArrayList<Storefront.Node>?>()
        withContext(Dispatchers.IO) {
            client?.queryGraph(
                Storefront.query(GetConfigHandlerNew.getIncontextDirective()) { s ->
                    s.nodes(
                        list
                    ) { r ->
                        r.onProduct(definition as Storefront.ProductQueryDefinition?)
                    }
                }
            )?.enqueue { result: GraphCallResult<Storefront.QueryRoot> ->
                if (result is GraphCallResult.Success) {
                    // A Success with no data completes with null through the safe calls.
                    val response = result.response.data
                    val nodes =
                        response?.responseData?.get("nodes") as ArrayList<Storefront.Node>?
                    deferred.complete(nodes)
                }else{
                    deferred.complete(null)
                }
            }
        }
        return deferred.await()
    }

    /**
     * Picks the loader by its runtime type and runs it directly on the caller's context without
     * switching dispatchers; a null result becomes an empty list.
     */
    override suspend fun <T> fetchProducts(productsLoader: T): ArrayList<ProductModel> {
        val deferred = CompletableDeferred<ArrayList<ProductModel>>()
        if (productsLoader is ProductLoader){
            deferred.complete(productsLoader.loadProducts() ?: ArrayList())
        }else if (productsLoader is RelatedProductsRequest){
            // Related products are fetched through a blocking call, so the calling coroutine's
            // thread is held until it returns.
            deferred.complete(productsLoader.fetchRelatedBlocking() ?: ArrayList())
        }
        return deferred.await()
    }

    /**
     * Returns the request's availability pair as computed, on the caller's context; the deferred
     * is completed before it is awaited, so it does not suspend.
     */
    override suspend fun checkCartItems(request: CartAvailabilityRequest): Pair<Boolean, ArrayList<String>> {
        val deferred = CompletableDeferred<Pair<Boolean, ArrayList<String>>>()
        deferred.complete(request.getAvailability())
        return deferred.await()
    }

    companion object
}
