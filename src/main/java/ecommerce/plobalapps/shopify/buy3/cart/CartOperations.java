package ecommerce.plobalapps.shopify.buy3.cart;

import com.shopify.graphql.support.ID;
import com.shopify.buy3.GraphClient;
import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.buy3.GraphClientAdapter;
import ecommerce.privaza.shopify.buy3.mapper.Preconditions;
import ecommerce.privaza.shopify.buy3.cart.StorefrontApiException;
import ecommerce.privaza.shopify.common.GetConfigHandlerNew;

import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.util.List;

/**
 * Wraps the Storefront cart mutations and the cart query. Each call returns a Single of the resulting
 * Cart. Failures arrive through that Single, either as a StorefrontApiException carrying the user
 * error messages or as whatever GraphClientAdapter emits.
 */
public final class CartOperations {

    private final GraphClient graphClient;


    /**
     * A null graphClient is rejected at construction, so every operation can rely on it.
     */
    public CartOperations(GraphClient graphClient) {
        this.graphClient = Preconditions.checkNotNull(graphClient, "graphClient == null");
    }

    /**
     * Creates a new Cart object.
     */
    public Single<Storefront.Cart> createCart(Storefront.CartInput input, final Storefront.CartCreatePayloadQueryDefinition query){
        Preconditions.checkNotNull(input, "input == null");
        Preconditions.checkNotNull(query, "query == null");

        // The mutation is built with the in-context directive from GetConfigHandlerNew. The
        // builder instance's moveTo fills in the cartCreate field and its input argument.
        Storefront.MutationQuery q = com.shopify.buy3.Storefront.mutation(GetConfigHandlerNew.INSTANCE.getIncontextDirective(), new CartOperations.CartCreateMutation(input, query)::moveTo);

        // The order of the chain matters. The cartCreate payload is taken from the mutation,
        // checked for user errors, and only then reduced to its cart. Putting getCart before the
        // check would lose the user errors.
        return GraphClientAdapter
                .fromMutationCall(graphClient.mutateGraph(q))
                .map(Storefront.Mutation::getCartCreate)
                .flatMap((Function<Storefront.CartCreatePayload, SingleSource<Storefront.CartCreatePayload>>) CartOperations::cartCreateResult)
                .map(Storefront.CartCreatePayload::getCart)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Holds the input and selection for one cartCreate call so that moveTo can be passed as the
     * mutation builder callback.
     */
    static final class CartCreateMutation {
        private final Storefront.CartInput input;
        private final Storefront.CartCreatePayloadQueryDefinition query;

        CartCreateMutation(Storefront.CartInput input, Storefront.CartCreatePayloadQueryDefinition query) {
            this.input = input;
            this.query = query;
        }

        /**
         * The input is set through the arguments callback rather than positionally, because
         * cartCreate takes it as an optional argument.
         */
        public void moveTo(Storefront.MutationQuery q) {
            q.cartCreate(CartOperations.CartCreateMutation.this::addInputArgument, query);
        }

        private Storefront.MutationQuery.CartCreateArguments addInputArgument(Storefront.MutationQuery.CartCreateArguments args) {
            args.input(input);
            return args;
        }
    }

    /**
     * Convert the {@link Storefront.CartCreatePayload} result to
     * {@link SingleSource} to return the
     * {@link Single}
     *
     * @param cartCreatePayload the cart create payload from the response
     */
    private static SingleSource cartCreateResult(Storefront.CartCreatePayload cartCreatePayload) throws Exception {
        // An empty user error list means success and the payload flows on. Otherwise every error
        // message is collected into a single StorefrontApiException and the stream fails, so the
        // getCart step downstream never runs.
        if (cartCreatePayload
                .getUserErrors()
                .isEmpty()) {
            return Single.just(cartCreatePayload);
        } else {
            // Report back user error messages to the caller
            return Single.error(new StorefrontApiException(Preconditions.mapItems(cartCreatePayload.getUserErrors(),
                    Storefront.CartUserError::getMessage)));
        }
    }

    /**
     * Add line items to the cart specified by its identifier.
     *
     * @param lineItems       lines to add to the cart
     * @param cartId        identifier of the cart that needs to be updated
     * @param query           specifies the information to be included in the result
     */

    public Single<Storefront.Cart>  addLines(List<Storefront.CartLineInput> lineItems, String cartId, final Storefront.CartLinesAddPayloadQueryDefinition query){
        // Only cartId and query are checked here. The lineItems list is passed to the mutation as
        // given, with no null or empty check in this method.
        Preconditions.checkNotNull(cartId, "input == null");
        Preconditions.checkNotNull(query, "query == null");

        // Every mutation in this class follows the same order: build the query, send it, pick out
        // the payload, map user errors, then take the cart.
        Storefront.MutationQuery q = com.shopify.buy3.Storefront.mutation(GetConfigHandlerNew.INSTANCE.getIncontextDirective(), new CartOperations.CartAddLines(lineItems, cartId, query)::moveTo);

        return GraphClientAdapter
                .fromMutationCall(graphClient.mutateGraph(q))
                .map(Storefront.Mutation::getCartLinesAdd)
                .flatMap((Function<Storefront.CartLinesAddPayload, SingleSource<Storefront.CartLinesAddPayload>>) CartOperations::addLinesResult)
                .map(Storefront.CartLinesAddPayload::getCart)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Captures the arguments for one cartLinesAdd call. The cartId string is wrapped in an ID only
     * when moveTo runs.
     */
    static final class CartAddLines {
        private final String cartId;
        private final List<Storefront.CartLineInput> lineItems;
        private final Storefront.CartLinesAddPayloadQueryDefinition query;

        CartAddLines(List<Storefront.CartLineInput> lineItems, String cartId, Storefront.CartLinesAddPayloadQueryDefinition query) {
            this.cartId = cartId;
            this.lineItems = lineItems;
            this.query = query;
        }

        public void moveTo(Storefront.MutationQuery q) {
            // The argument order is lines, cart ID, selection, which differs from cartLinesUpdate
            // and cartLinesRemove where the ID comes first.
            q.cartLinesAdd(lineItems, new ID(cartId), query);
        }

    }

    /**
     * Convert the {@link Storefront.CartLinesAddPayload} result to
     * {@link SingleSource} to return the
     * {@link Single}
     *
     * @param cartLinesAddPayload the cart lines add payload from the response
     */
    private static SingleSource addLinesResult(Storefront.CartLinesAddPayload cartLinesAddPayload) throws Exception {
        // Unlike the other result mappers, this one passes the payload on when user errors exist
        // as long as a cart came back, so a partial add still yields the cart and its errors are
        // dropped. It fails only when there are errors and no cart.
        if (cartLinesAddPayload
                .getUserErrors()
                .isEmpty() || cartLinesAddPayload
                .getCart() != null) {
            return Single.just(cartLinesAddPayload);
        } else {
            // Report back user error messages to the caller
            return Single.error(new StorefrontApiException(Preconditions.mapItems(cartLinesAddPayload.getUserErrors(),
                    Storefront.CartUserError::getMessage)));
        }
    }

    /**
     * Update the cart lines
     *
     * @param lineItems       lines of the cart to update
     * @param cartId        identifier of the cart that needs to be updated
     * @param query           specifies the information to be included in the result
     */

    public Single<Storefront.Cart>  updateLines(List<Storefront.CartLineUpdateInput> lineItems, String cartId, final Storefront.CartLinesUpdatePayloadQueryDefinition query){
        // Only cartId and query are checked. The lineItems list is handed to the mutation
        // unchecked.
        Preconditions.checkNotNull(cartId, "input == null");
        Preconditions.checkNotNull(query, "query == null");

        Storefront.MutationQuery q = com.shopify.buy3.Storefront.mutation(GetConfigHandlerNew.INSTANCE.getIncontextDirective(), new CartOperations.CartUpdateLines(lineItems, cartId, query)::moveTo);

        return GraphClientAdapter
                .fromMutationCall(graphClient.mutateGraph(q))
                .map(Storefront.Mutation::getCartLinesUpdate)
                .flatMap((Function<Storefront.CartLinesUpdatePayload, SingleSource<Storefront.CartLinesUpdatePayload>>) CartOperations::updateLinesResult)
                .map(Storefront.CartLinesUpdatePayload::getCart)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Captures the arguments for one cartLinesUpdate call.
     */
    static final class CartUpdateLines {
        private final String cartId;
        private final List<Storefront.CartLineUpdateInput> lineItems;
        private final Storefront.CartLinesUpdatePayloadQueryDefinition query;

        CartUpdateLines(List<Storefront.CartLineUpdateInput> lineItems, String cartId, Storefront.CartLinesUpdatePayloadQueryDefinition query) {
            this.cartId = cartId;
            this.lineItems = lineItems;
            this.query = query;
        }

        public void moveTo(Storefront.MutationQuery q) {
            q.cartLinesUpdate(new ID(cartId), lineItems, query);
        }

    }

    /**
     * Convert the {@link Storefront.CartLinesUpdatePayload} result to
     * {@link SingleSource} to return the
     * {@link Single}
     *
     * @param cartLinesUpdatePayload the cart lines update payload from the response
     */
    private static SingleSource updateLinesResult(Storefront.CartLinesUpdatePayload cartLinesUpdatePayload) throws Exception {
        if (cartLinesUpdatePayload
                .getUserErrors()
                .isEmpty()) {
            return Single.just(cartLinesUpdatePayload);
        } else {
            // Report back user error messages to the caller
            return Single.error(new StorefrontApiException(Preconditions.mapItems(cartLinesUpdatePayload.getUserErrors(),
                    Storefront.CartUserError::getMessage)));
        }
    }

    /**
     * Remove the cart lines
     *
     * @param cartId        identifier of the cart that needs to be updated
     * @param query           specifies the information to be included in the result
     */

    public Single<Storefront.Cart>  removeLines(String cartId, List<ID> productId, final Storefront.CartLinesRemovePayloadQueryDefinition query){
        // The productId list of IDs is not checked here. It goes straight into cartLinesRemove.
        Preconditions.checkNotNull(cartId, "cartId == null");
        Preconditions.checkNotNull(query, "query == null");

        Storefront.MutationQuery q = com.shopify.buy3.Storefront.mutation(GetConfigHandlerNew.INSTANCE.getIncontextDirective(), new CartOperations.CartRemoveLines(cartId, productId, query)::moveTo);

        return GraphClientAdapter
                .fromMutationCall(graphClient.mutateGraph(q))
                .map(Storefront.Mutation::getCartLinesRemove)
                .flatMap((Function<Storefront.CartLinesRemovePayload, SingleSource<Storefront.CartLinesRemovePayload>>) CartOperations::removeLinesResult)
                .map(Storefront.CartLinesRemovePayload::getCart)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Captures the arguments for one cartLinesRemove call. The productId list is passed to
     * cartLinesRemove as the IDs to remove.
     */
    static final class CartRemoveLines {
        private final String cartId;
        private final List<ID> productId;
        private final Storefront.CartLinesRemovePayloadQueryDefinition query;

        CartRemoveLines(String cartId, List<ID> productId, Storefront.CartLinesRemovePayloadQueryDefinition query) {
            this.cartId = cartId;
            this.productId = productId;
            this.query = query;
        }

        public void moveTo(Storefront.MutationQuery q) {
            q.cartLinesRemove(new ID(cartId),productId,query);
        }

    }

    /**
     * Convert the {@link Storefront.CartLinesRemovePayload} result to
     * {@link SingleSource} to return the
     * {@link Single}
     *
     * @param cartLinesRemovePayload the cart lines remove payload from the response
     */
    private static SingleSource removeLinesResult(Storefront.CartLinesRemovePayload cartLinesRemovePayload) throws Exception {
        if (cartLinesRemovePayload
                .getUserErrors()
                .isEmpty()) {
            return Single.just(cartLinesRemovePayload);
        } else {
            // Report back user error messages to the caller
            return Single.error(new StorefrontApiException(Preconditions.mapItems(cartLinesRemovePayload.getUserErrors(),
                    Storefront.CartUserError::getMessage)));
        }
    }

    /**
     * Update the cart discount
     *
     * @param cartId        identifier of the cart that needs to be updated
     * @param query           specifies the information to be included in the result
     */

    public Single<Storefront.Cart>  updateDiscountCodes(String cartId, List<String> discount, final Storefront.CartDiscountCodesUpdatePayloadQueryDefinition query){
        // The discount list is not checked here. It is set as the discountCodes argument exactly
        // as passed.
        Preconditions.checkNotNull(cartId, "cartId == null");
        Preconditions.checkNotNull(query, "query == null");

        Storefront.MutationQuery q = com.shopify.buy3.Storefront.mutation(GetConfigHandlerNew.INSTANCE.getIncontextDirective(), new CartOperations.CartUpdateDiscountCodes(cartId, discount, query)::moveTo);

        return GraphClientAdapter
                .fromMutationCall(graphClient.mutateGraph(q))
                .map(Storefront.Mutation::getCartDiscountCodesUpdate)
                .flatMap((Function<Storefront.CartDiscountCodesUpdatePayload, SingleSource<Storefront.CartDiscountCodesUpdatePayload>>) CartOperations::updateDiscountCodesResult)
                .map(Storefront.CartDiscountCodesUpdatePayload::getCart)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Captures the arguments for one cartDiscountCodesUpdate call. The codes are supplied through
     * the arguments callback.
     */
    static final class CartUpdateDiscountCodes {
        private final String cartId;
        private final List<String> discount;
        private final Storefront.CartDiscountCodesUpdatePayloadQueryDefinition query;

        CartUpdateDiscountCodes(String cartId, List<String> discount, Storefront.CartDiscountCodesUpdatePayloadQueryDefinition query) {
            this.cartId = cartId;
            this.discount = discount;
            this.query = query;
        }

        public void moveTo(Storefront.MutationQuery q) {
            q.cartDiscountCodesUpdate(new ID(cartId), CartUpdateDiscountCodes.this::addDiscountArgument,query);
        }

        /**
         * Sets the stored codes as the discountCodes argument and returns the same arguments
         * object for chaining.
         */
        private Storefront.MutationQuery.CartDiscountCodesUpdateArguments addDiscountArgument(Storefront.MutationQuery.CartDiscountCodesUpdateArguments arg) {
            arg.discountCodes(discount);
            return arg;
        }

    }

    /**
     * Convert the {@link Storefront.CartDiscountCodesUpdatePayload} result to
     * {@link SingleSource} to return the
     * {@link Single}
     *
     * @param cartDiscountCodesUpdatePayload the cart discount codes update payload from the response
     */
    private static SingleSource updateDiscountCodesResult(Storefront.CartDiscountCodesUpdatePayload cartDiscountCodesUpdatePayload) throws Exception {
        if (cartDiscountCodesUpdatePayload
                .getUserErrors()
                .isEmpty()) {
            return Single.just(cartDiscountCodesUpdatePayload);
        } else {
            // Report back user error messages to the caller
            return Single.error(new StorefrontApiException(Preconditions.mapItems(cartDiscountCodesUpdatePayload.getUserErrors(),
                    Storefront.CartUserError::getMessage)));
        }
    }

    /**
     * update buyer identity
     *
     * @param cartId        identifier of the cart that needs to be updated
     * @param query           specifies the information to be included in the result
     */

    public Single<Storefront.Cart>  updateBuyerIdentity(String cartId, Storefront.CartBuyerIdentityInput buyerIdentity, final Storefront.CartBuyerIdentityUpdatePayloadQueryDefinition query){
        // The buyerIdentity input is not checked here. It is passed straight to
        // cartBuyerIdentityUpdate.
        Preconditions.checkNotNull(cartId, "cartId == null");
        Preconditions.checkNotNull(query, "query == null");

        Storefront.MutationQuery q = com.shopify.buy3.Storefront.mutation(GetConfigHandlerNew.INSTANCE.getIncontextDirective(), new CartOperations.CartUpdateBuyerIdentity(cartId, buyerIdentity, query)::moveTo);

        return GraphClientAdapter
                .fromMutationCall(graphClient.mutateGraph(q))
                .map(Storefront.Mutation::getCartBuyerIdentityUpdate)
                .flatMap((Function<Storefront.CartBuyerIdentityUpdatePayload, SingleSource<Storefront.CartBuyerIdentityUpdatePayload>>) CartOperations::updateBuyerIdentityResult)
                .map(Storefront.CartBuyerIdentityUpdatePayload::getCart)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Captures the arguments for one cartBuyerIdentityUpdate call.
     */
    static final class CartUpdateBuyerIdentity {
        private final String cartId;
        private final Storefront.CartBuyerIdentityInput identityInput;
        private final Storefront.CartBuyerIdentityUpdatePayloadQueryDefinition query;

        CartUpdateBuyerIdentity(String cartId, Storefront.CartBuyerIdentityInput identityInput, Storefront.CartBuyerIdentityUpdatePayloadQueryDefinition query) {
            this.cartId = cartId;
            this.identityInput = identityInput;
            this.query = query;
        }

        public void moveTo(Storefront.MutationQuery q) {
            q.cartBuyerIdentityUpdate(new ID(cartId), identityInput,query);
        }

    }

    /**
     * Convert the {@link Storefront.CartBuyerIdentityUpdatePayload} result to
     * {@link SingleSource} to return the
     * {@link Single}
     *
     * @param cartBuyerIdentityUpdatePayload the cart buyer identity update payload from the response
     */
    private static SingleSource updateBuyerIdentityResult(Storefront.CartBuyerIdentityUpdatePayload cartBuyerIdentityUpdatePayload) throws Exception {
        if (cartBuyerIdentityUpdatePayload
                .getUserErrors()
                .isEmpty()) {
            return Single.just(cartBuyerIdentityUpdatePayload);
        } else {
            // Report back user error messages to the caller
            return Single.error(new StorefrontApiException(Preconditions.mapItems(cartBuyerIdentityUpdatePayload.getUserErrors(),
                    Storefront.CartUserError::getMessage)));
        }
    }

    /**
     * Returns a Cart matching the supplied cartId.
     *
     * @param cartId      an identifier of the cart
     */
    public Single<Storefront.Cart> getCart(String cartId, final Storefront.CartQueryDefinition query){
        // Queries go through fromQueryCall and have no user-error step, so if no cart matches,
        // what the stream does depends only on QueryRoot.getCart and the adapter.
        Preconditions.checkNotNull(cartId, "cartId == null");
        Preconditions.checkNotNull(query, "query == null");

        Storefront.QueryRootQuery q = com.shopify.buy3.Storefront.query(GetConfigHandlerNew.INSTANCE.getIncontextDirective(), new CartOperations.GetCartQuery(cartId, query)::moveTo);

        return GraphClientAdapter.fromQueryCall(graphClient.queryGraph(q))
                .map(Storefront.QueryRoot::getCart)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Holds the cart ID and selection so that moveTo can act as the query builder callback for the
     * cart field.
     */
    static final class GetCartQuery {
        private final String cartId;
        private final Storefront.CartQueryDefinition query;

        GetCartQuery(String cartId, Storefront.CartQueryDefinition query) {
            this.cartId = cartId;
            this.query = query;
        }

        public void moveTo(Storefront.QueryRootQuery q) {
            q.cart(new ID(cartId),query);
        }
    }

}
