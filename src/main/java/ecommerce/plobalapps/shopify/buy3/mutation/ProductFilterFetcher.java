/*
 * Pages through a collection's products with the Storefront GraphQL API. The three public entry
 * points differ only in how the collection is picked and which filters go along, and all of them
 * hand off to fetch. fetch builds a single query for the collection's title, handle and metafields
 * and one page of products. handleResponse then maps the answer on the client's callback handler.
 * The static helpers collectionId, identifiers, selectCollection and describe are shared with
 * ProductHandleFetcher, so both classes describe a collection the same way.
 */
package ecommerce.plobalapps.shopify.buy3.mutation;

import android.content.Context;
import android.text.TextUtils;

import kotlin.Unit;

import com.shopify.buy3.GraphCallResult;
import com.shopify.buy3.GraphResponse;
import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;

import ecommerce.plobalapps.shopify.buy3.callback.ApiCallbacks.ProductsCallback;
import ecommerce.plobalapps.shopify.buy3.mapper.StorefrontClients;
import ecommerce.privaza.shopify.buy3.localization.ProductQuery;
import ecommerce.privaza.shopify.buy3.mapper.MetaFieldMapper;
import ecommerce.privaza.shopify.buy3.mapper.ShopifyMapper;
import ecommerce.privaza.shopify.common.GetConfigHandlerNew;
import ecommerce.privaza.shopify.common.ImageQueryGenerator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ProductModel;

/**
 * Loads a collection's products a page at a time: by the collection's id (optionally narrowed by
 * the shop's product filters) or by its handle. A page comes after the cursor tag (empty for the
 * first) and is sorted by sortOrder (price-asc, alpha-desc, created-desc, best-selling, manual, ...)
 * when a sort was chosen, else in the collection's own order. onResponse gets the ProductModels
 * (products filtered out by tagsForCategory or hidden as out of stock are left out), the cursor of
 * the page's last product, whether more pages follow, and the collection as ProductHandleFetcher
 * describes it. A collection the shop does not have gives onError.
 */
public final class ProductFilterFetcher {
    /**
     * Products asked for per request; pageInfo.hasNextPage tells the caller whether to ask again
     * with the returned cursor.
     */
    private static final int PAGE_SIZE = 20;

    private final StorefrontClients store;
    private final com.shopify.buy3.GraphClient client;
    private final Context context;
    private final String sourceScreen;
    /**
     * When false, sortOrder is ignored and every page comes in the collection's own order, even if
     * a sort string is passed.
     */
    private final boolean hasSortApplied;

    public ProductFilterFetcher(StorefrontClients clients, com.shopify.buy3.GraphClient client, Context context, String sourceScreen, boolean hasSortApplied) {
        this.store = clients;
        this.client = client;
        // The application context is kept, so a pending query does not hold on to an Activity.
        this.context = context.getApplicationContext();
        this.sourceScreen = sourceScreen;
        this.hasSortApplied = hasSortApplied;
    }

    public void fetchCollectionProducts(String categoryId, ConfigModel metaChainQuery, String tag, String sortOrder, ArrayList<String> tagsForCategory,
                                        ProductsCallback callback) {
        // categoryId may be a bare number or a full gid; collectionId turns both into the same ID.
        fetch(args -> args.id(collectionId(categoryId)), null, metaChainQuery, tag, sortOrder, tagsForCategory, callback);
    }

    public void fetchFilteredProducts(ArrayList<Storefront.ProductFilter> filters, String categoryId, ConfigModel metaChainQuery, String tag, String sortOrder,
                                      ArrayList<String> tagsForCategory, ProductsCallback callback) {
        // An empty filters list is sent as no filters at all, which gives the same query as
        // fetchCollectionProducts.
        fetch(args -> args.id(collectionId(categoryId)), filters, metaChainQuery, tag, sortOrder, tagsForCategory, callback);
    }

    public void fetchProductsByHandle(String handle, ConfigModel metaChainQuery, String tag, ProductsCallback callback) {
        // The empty sortOrder makes sortKey return null, so handle lookups always use the
        // collection's own order, and a null tagsForCategory goes straight to the mapper.
        fetch(args -> args.handle(handle), null, metaChainQuery, tag, "", null, callback);
    }

    private void fetch(Storefront.QueryRootQuery.CollectionArgumentsDefinition which, List<Storefront.ProductFilter> filters, ConfigModel metaChainQuery,
                       String after, String sortOrder, ArrayList<String> tagsForCategory, ProductsCallback callback) {
        // The same identifiers go to both the products and the collection; null means no
        // metafields are asked for either.
        ArrayList<Storefront.HasMetafieldsIdentifier> identifiers = identifiers(metaChainQuery);
        Storefront.ProductQueryDefinition productQuery = new ProductQuery(ImageQueryGenerator.INSTANCE.getImageQuery(context, sourceScreen, -1), identifiers, context);
        // Worked example: "created-desc" gives CREATED with reverse true, "price-asc" gives PRICE
        // with reverse false. Unknown words give a null key, and then reverse stays false.
        Storefront.ProductCollectionSortKeys sortKey = hasSortApplied ? sortKey(sortOrder) : null;
        // The null check comes first, so sortOrder is only lowercased when sortKey found a key,
        // and a non-null key means sortOrder was not null.
        boolean reverse = sortKey != null && sortOrder.toLowerCase(Locale.ROOT).contains("desc");
        // An empty tag is sent as a null after, which asks for the first page.
        client.queryGraph(Storefront.query(GetConfigHandlerNew.INSTANCE.getIncontextDirective(), root -> root
                        .collection(which, collection -> selectCollection(collection, identifiers)
                                .products(args -> args
                                                .first(PAGE_SIZE)
                                                .after(TextUtils.isEmpty(after) ? null : after)
                                                .sortKey(sortKey)
                                                .reverse(reverse ? Boolean.TRUE : null)
                                                .filters(filters == null || filters.isEmpty() ? null : filters),
                                        products -> products
                                                .pageInfo(page -> page.hasNextPage())
                                                .edges(edge -> edge.cursor().node(productQuery))))))
                .enqueue(store.getCallbackHandler(), result -> handleResponse(after, tagsForCategory, callback, result));
    }

    /**
     * Returns Unit because enqueue takes a Kotlin function. Exactly one of onError or onResponse
     * is called per query.
     */
    private Unit handleResponse(String after, ArrayList<String> tagsForCategory, ProductsCallback callback, GraphCallResult<Storefront.QueryRoot> result) {
        if (result instanceof GraphCallResult.Failure) {
            callback.onError(((GraphCallResult.Failure<Storefront.QueryRoot>) result).getError());
            return Unit.INSTANCE;
        }
        GraphResponse<Storefront.QueryRoot> response = ((GraphCallResult.Success<Storefront.QueryRoot>) result).getResponse();
        // A failed lookup can come back as a success with no data or no collection; both cases end
        // in onError.
        Storefront.Collection collection = response.getData() == null ? null : response.getData().getCollection();
        if (collection == null) {
            // The message is the first GraphQL error when there is one. Otherwise it is empty, for
            // example for an unknown handle that returns a null collection without errors.
            callback.onError(new Throwable(response.getHasErrors() ? response.getErrors().get(0).message() : ""));
            return Unit.INSTANCE;
        }
        ArrayList<ProductModel> products = new ArrayList<>();
        // Starting from after means an empty page hands back the same cursor it was asked with.
        String cursor = after;
        for (Storefront.ProductEdge edge : collection.getProducts().getEdges()) {
            // The cursor moves to every edge, including ones whose product the mapper drops, so
            // the next page never repeats them.
            cursor = edge.getCursor();
            ProductModel product = ShopifyMapper.toProductModel(context, edge.getNode(), sourceScreen, tagsForCategory, false);
            // toProductModel returns null for products left out, and those are skipped rather than
            // added.
            if (product != null) products.add(product);
        }
        callback.onResponse(products, cursor, collection.getProducts().getPageInfo().getHasNextPage(), describe(context, collection));
        return Unit.INSTANCE;
    }

    /** The sort the screen chose, by the words of its sort_by value; null for the collection's own order. */
    private static Storefront.ProductCollectionSortKeys sortKey(String sortOrder) {
        // Matching is by substring in the order below. "price-desc" hits PRICE before anything
        // else, and "title-ascending" hits TITLE.
        String sort = sortOrder == null ? "" : sortOrder.toLowerCase(Locale.ROOT);
        if (sort.contains("price")) return Storefront.ProductCollectionSortKeys.PRICE;
        if (sort.contains("alpha") || sort.contains("title")) return Storefront.ProductCollectionSortKeys.TITLE;
        if (sort.contains("created")) return Storefront.ProductCollectionSortKeys.CREATED;
        if (sort.contains("best-selling")) return Storefront.ProductCollectionSortKeys.BEST_SELLING;
        if (sort.contains("manual")) return Storefront.ProductCollectionSortKeys.MANUAL;
        return null;
    }

    static ID collectionId(String categoryId) {
        return new ID(categoryId.startsWith("gid://") ? categoryId : "gid://shopify/Collection/" + categoryId.trim());
    }

    /**
     * Only object1 is read. It must be an ArrayList, and its elements are cast without being
     * checked; any other value means no metafields.
     */
    @SuppressWarnings("unchecked")
    static ArrayList<Storefront.HasMetafieldsIdentifier> identifiers(ConfigModel metaChainQuery) {
        return metaChainQuery != null && metaChainQuery.object1 instanceof ArrayList ? (ArrayList<Storefront.HasMetafieldsIdentifier>) metaChainQuery.object1 : null;
    }

    static Storefront.CollectionQuery selectCollection(Storefront.CollectionQuery collection, List<Storefront.HasMetafieldsIdentifier> identifiers) {
        // Title and handle are always selected, because describe reads them.
        collection.title().handle();
        if (identifiers != null && !identifiers.isEmpty()) {
            // Metafields are selected only for a non-empty list, so describe sees null metafields
            // when none were asked.
            collection.metafields(identifiers, metafield -> metafield.namespace().key().value().type());
        }
        return collection;
    }

    /** object1 the collection's number, object2 its title, object3 its metafields (null when none were asked), object4 its handle. */
    static ConfigModel describe(Context context, Storefront.Collection collection) {
        ConfigModel model = new ConfigModel();
        model.object1 = collection.getId().toString().replace("gid://shopify/Collection/", "");
        model.object2 = collection.getTitle();
        model.object3 = collection.getMetafields() == null ? null : MetaFieldMapper.getInstance(context).toMetaFieldModels(collection.getMetafields());
        model.object4 = collection.getHandle();
        return model;
    }
}
