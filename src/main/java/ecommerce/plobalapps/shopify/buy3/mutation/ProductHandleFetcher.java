/*
 * Looks up one collection and nothing of its products. It reuses ProductFilterFetcher's helpers
 * for the id, the metafield selection and the description, so the ConfigModel matches the one that
 * product pages report. Both entry points go through fetch, and the answer arrives on the store's
 * callback handler.
 */
package ecommerce.plobalapps.shopify.buy3.mutation;

import android.content.Context;

import kotlin.Unit;

import com.shopify.buy3.GraphCallResult;
import com.shopify.buy3.GraphResponse;
import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.buy3.api.ShopifyApi.ResponseCallback;
import ecommerce.plobalapps.shopify.buy3.mapper.StorefrontClients;
import ecommerce.privaza.shopify.common.GetConfigHandlerNew;

import java.util.List;

import privaza.android.baselib.model.ConfigModel;

/**
 * Looks a collection up by its handle or its id and hands back what the product list needs to
 * know about it, as a ConfigModel: object1 the id (its number), object2 the title, object3 its
 * metafields named in metaChainQuery.object1 (MetaFieldModels; null when none were asked), object4
 * the handle. A collection the shop does not have gives onError.
 */
public final class ProductHandleFetcher {
    private final StorefrontClients store;
    private final com.shopify.buy3.GraphClient client;
    private final Context context;

    public ProductHandleFetcher(StorefrontClients clients, com.shopify.buy3.GraphClient client, Context context) {
        this.store = clients;
        this.client = client;
        // The application context is kept, so a queued query does not hold an Activity.
        this.context = context.getApplicationContext();
    }

    public void fetchCollectionByHandle(String handle, ConfigModel metaChainQuery, ResponseCallback<? super ConfigModel> callback) {
        fetch(args -> args.handle(handle), metaChainQuery, callback);
    }

    public void fetchCollectionById(String categoryId, ConfigModel metaChainQuery, ResponseCallback<? super ConfigModel> callback) {
        // A bare number or a full gid both work, because collectionId adds the gid prefix only
        // when it is missing.
        fetch(args -> args.id(ProductFilterFetcher.collectionId(categoryId)), metaChainQuery, callback);
    }

    private void fetch(Storefront.QueryRootQuery.CollectionArgumentsDefinition which, ConfigModel metaChainQuery, ResponseCallback<? super ConfigModel> callback) {
        // Null when metaChainQuery.object1 is not an ArrayList, and then no metafields are
        // selected.
        List<Storefront.HasMetafieldsIdentifier> identifiers = ProductFilterFetcher.identifiers(metaChainQuery);
        client.queryGraph(Storefront.query(GetConfigHandlerNew.INSTANCE.getIncontextDirective(), root -> root
                        .collection(which, collection -> ProductFilterFetcher.selectCollection(collection, identifiers))))
                .enqueue(store.getCallbackHandler(), result -> handleResponse(callback, result));
    }

    /**
     * Returns Unit because enqueue takes a Kotlin function. Exactly one callback method is called
     * per query.
     */
    private Unit handleResponse(ResponseCallback<? super ConfigModel> callback, GraphCallResult<Storefront.QueryRoot> result) {
        if (result instanceof GraphCallResult.Failure) {
            callback.onError(((GraphCallResult.Failure<Storefront.QueryRoot>) result).getError());
            return Unit.INSTANCE;
        }
        GraphResponse<Storefront.QueryRoot> response = ((GraphCallResult.Success<Storefront.QueryRoot>) result).getResponse();
        // No data and a null collection are treated alike, because an unknown handle or id yields
        // a null collection.
        Storefront.Collection collection = response.getData() == null ? null : response.getData().getCollection();
        if (collection == null) {
            // The message is the first GraphQL error, or empty when the collection was simply not
            // found.
            callback.onError(new Throwable(response.getHasErrors() ? response.getErrors().get(0).message() : ""));
        } else {
            callback.onResponse(ProductFilterFetcher.describe(context, collection));
        }
        return Unit.INSTANCE;
    }
}
