/*
 * Refreshes an existing list of ProductModel objects with data fetched again from the Storefront
 * API by their product ids. fetchProducts chooses a metafields query from the constructor flags
 * and uses the "checkout" fetch mode when the source says so. It then merges the returned nodes
 * into the given list through ShopifyMapper, updating variants when byIdOnly is set and full
 * details with the source otherwise. The constructor used decides the mode: the first leaves
 * fetchAll false and metafieldIdentifiers null, and the second leaves byIdOnly false.
 */
package ecommerce.privaza.shopify.buy3.product.fetch;

import android.content.Context;

import com.shopify.buy3.Storefront;
import com.shopify.buy3.GraphClient;

import ecommerce.plobalapps.shopify.buy3.cart.ProductQuery;
import ecommerce.privaza.shopify.buy3.localization.MetafieldsQueryDefinition;
import ecommerce.privaza.shopify.buy3.mapper.ShopifyMapper;
import ecommerce.privaza.shopify.common.IDutility;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.util.ArrayList;
import java.util.List;

import com.shopify.graphql.support.ID;

import privaza.android.baselib.model.ProductModel;

@SuppressWarnings("ALL")
public final class ProductListEnricher {
    private final ProductQuery client;
    private final Context context;
    private final boolean filterFlag;
    private String source;
    private boolean byIdOnly;

    private boolean fetchAll;
    /**
     * Stays null unless the second constructor is used, and is only read when byIdOnly is false.
     */
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers=null;

    public ProductListEnricher(GraphClient client, Context context, String source, boolean byIdOnly, boolean filterFlag) {
        this.client = new ProductQuery(client);
        this.context = context;
        this.filterFlag = filterFlag;
        this.source = source;
        this.byIdOnly = byIdOnly;
    }

    public ProductListEnricher(GraphClient client, Context context, String source, boolean filterFlag, boolean fetchAll, ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers) {
        this.client = new ProductQuery(client);
        this.context = context;
        this.filterFlag = filterFlag;
        this.source = source;
        this.fetchAll = fetchAll;
        this.metafieldIdentifiers = metafieldIdentifiers;
    }

    public Single<ArrayList<ProductModel>> fetchProducts(ArrayList<ProductModel> products) {
        List<ID> productIds = new ArrayList<>();
        for (int i = 0; i < products.size(); i++) {
            productIds.add(new ID(IDutility.getEndPointwithID("gid://shopify/Product/", products.get(i).getProduct_id())));
        }
        Single<? extends List> rxObservable;
        MetafieldsQueryDefinition metafieldsQueryDefinition;
        if (byIdOnly) {
            // Within this branch byIdOnly is always true, so the string passed is "true".
            metafieldsQueryDefinition = new MetafieldsQueryDefinition(byIdOnly + "");
        } else {
            metafieldsQueryDefinition = new MetafieldsQueryDefinition(fetchAll, metafieldIdentifiers);
        }
        // Matching ignores case, so "Checkout" also selects the checkout mode; source must not be
        // null here.
        if (source.equalsIgnoreCase("checkout")) {
            rxObservable = client.fetchNodes(productIds, metafieldsQueryDefinition, "checkout");
        } else {
            rxObservable = client.fetchNodes(productIds, metafieldsQueryDefinition, "");
        }
        // The same flag that picked the query also picks the merge step, so a variant-only query
        // result always goes to updateProductVariants.
        if (byIdOnly) {
            return rxObservable
                    .map(mList -> mergeProducts(products, mList))
                    .onErrorResumeNext(ProductListEnricher::mapErrorAlt);
        } else {
            return rxObservable
                    .map(mList -> mergeProductsWithSource(products, mList))
                    .onErrorResumeNext(ProductListEnricher::mapError);
        }
    }

    private ArrayList<ProductModel> mergeProducts(ArrayList<ProductModel> products, List mList) throws Exception {
        return ShopifyMapper.updateProductVariants(context, mList, products, filterFlag);
    }

    /**
     * Error instances are replaced by a new Error carrying only the message; other throwables pass
     * through as they are.
     */
    private static SingleSource mapErrorAlt(Throwable e) throws Exception {
        return Single.error((e instanceof Error) ? new Error(e.getMessage()) : e);
    }

    private ArrayList<ProductModel> mergeProductsWithSource(ArrayList<ProductModel> products, List mList) throws Exception {
        return ShopifyMapper.updateProductDetails(context, mList, products, filterFlag, source);
    }

    private static SingleSource mapError(Throwable e) throws Exception {
        return Single.error((e instanceof Error) ? new Error(e.getMessage()) : e);
    }
}
