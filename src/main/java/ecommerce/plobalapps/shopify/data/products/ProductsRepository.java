/*
 * Wraps ProductFetchTask's product loading into a single Observable. getProducts builds a
 * CategoryModel from the id and handle and adds the app's API credentials. toPage turns each
 * emitted Bundle into the page ConfigModel.
 */
package ecommerce.plobalapps.shopify.data.products;

import android.content.Context;
import android.os.Bundle;

import ecommerce.plobalapps.shopify.AppResourceIds.StringIds;
import ecommerce.plobalapps.shopify.account.ProductFetchTask;

import org.json.JSONObject;

import io.reactivex.Observable;
import privaza.android.baselib.cart.ApiCredentials;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.IntegrationsModel;

/**
 * One page of a collection's products from the product search API (through the integration when
 * there is one), with no filters: object1 is the product list, object2 the page status
 * {REQUEST_STATUS, products_end, TAG (the next page)}. The query is the page to load.
 */
public class ProductsRepository {
    /**
     * A lazily created shared instance that holds no state of its own.
     */
    private static ProductsRepository instance;

    /**
     * Synchronized, so two threads calling at once still get one instance.
     */
    public static synchronized ProductsRepository getInstance() {
        if (instance == null) {
            instance = new ProductsRepository();
        }
        return instance;
    }

    public Observable<ConfigModel> getProducts(Context context, String categoryId, String handle, String sortOrder,
                                               IntegrationsModel integrations, String query, String sourceScreen, int limit) {
        CategoryModel category = new CategoryModel();
        // Only id and handle are set; ProductFetchTask gets nothing else about the category.
        category.setCategory_id(categoryId);
        category.setHandle(handle);
        JSONObject appOptions = new JSONObject();
        // org.json puts with literal keys do not throw here. A null credential removes its key
        // instead of failing.
        try {
            appOptions.put("api_key", ApiCredentials.api_key);
            appOptions.put("app_id", ApiCredentials.app_id);
        } catch (Exception ignored) {
        }
        return new ProductFetchTask(context, appOptions, sourceScreen, query, sortOrder, "", category, integrations).fetchProducts()
                .map(bundle -> toPage(context, bundle));
    }

    /**
     * Throws because JSONObject.put declares JSONException; a throw inside map reaches subscribers
     * as onError.
     */
    private static ConfigModel toPage(Context context, Bundle bundle) throws Exception {
        ConfigModel page = new ConfigModel();
        // Null when the bundle has no list under that key.
        page.object1 = bundle.getParcelableArrayList(context.getString(StringIds.products_list_key));
        JSONObject status = new JSONObject();
        // Missing flags read as false and a missing TAG as an empty string, so a bundle without
        // them looks like a failed, unfinished page with no next tag.
        status.put("REQUEST_STATUS", bundle.getBoolean("REQUEST_STATUS"));
        status.put("products_end", bundle.getBoolean("products_end"));
        status.put("TAG", bundle.getString("TAG", ""));
        page.object2 = status;
        return page;
    }
}
