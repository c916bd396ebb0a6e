package beltanex.android.app.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.buy3.callback.ApiCallbacks.ProductsCallback;
import ecommerce.plobalapps.shopify.buy3.callback.ApiCallbacks.ResponseCallback;
import ecommerce.plobalapps.shopify.buy3.mapper.StorefrontClients;
import ecommerce.plobalapps.shopify.buy3.mutation.NetworkUtils;
import ecommerce.plobalapps.shopify.buy3.mutation.ProductFilterFetcher;
import ecommerce.plobalapps.shopify.buy3.mutation.ProductHandleFetcher;
import ecommerce.plobalapps.shopify.account.ProductFetchTask;
import ecommerce.plobalapps.shopify.catalog.CategoryFilterHandler;
import ecommerce.plobalapps.shopify.search.ProductSearchApi;
import ecommerce.plobalapps.shopify.search.SearchManager;
import ecommerce.plobalapps.shopify.catalog.search.searchanise.SearchaniseFilterHelper;
import ecommerce.plobalapps.shopify.common.SDKUtility;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

import beltanex.android.app.R;
import beltanex.android.app.filter.FilterBottomSheet;
import beltanex.android.app.helpers.AppDetailsHelper;
import beltanex.android.app.helpers.StoreHelper;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.listeners.MessageCallback;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.MetaFieldModel;
import privaza.android.baselib.model.ProductModel;

/**
 * Product listing screen. It loads a category's products through whichever search integration is
 * configured, applies filters and sort, and receives filter results from the bottom sheet.
 */
public class ProductActivity extends BaseShopActivity implements FilterBottomSheet.FilterResultListener, MessageCallback {



    private TextView titleView;
    private String pageTitle;

    public AppDetailsHelper config;

    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    private ArrayList<MetaFieldModel> metaFields;

    private IntegrationsModel integrations;
    private IntegrationsModel integrations2;
    private CategoryModel category;

    private boolean showCurrency;

    private ArrayList<FilterModel> filters;

    private boolean hasSortApplied;

    private LinearLayout contentLayout = null;
    TextView priceView = null;
    TextView subtitleView = null;

    ProductSortDialog filterClickListener = null;
    AlertDialog dialog = null;

    private int selectedIndex = -1;
    private String lastTag = "";
    private boolean hasReachedEnd = false;
    private String categoryId = "";
    private String sortOrder = "";
    private boolean showOutOfStock = true;

    private boolean hasActiveFilters = false;

    private ArrayList<Storefront.ProductFilter> productFilters = null;


    /**
     * Loads one page of products for the current category. There are three paths, tried in order.
     * A non-empty text filter query goes to the integration's own search. A non-empty list of
     * Storefront product filters goes to the Shopify filter fetcher. Otherwise the collection is
     * loaded plainly, by handle or by id. The page cursor is lastTag, and every path ends in
     * showProductResult.
     */
    private void loadProducts() {
        String query = "";
        // A null sort order becomes "", so the fetchers below never receive null.
        final String sortOrder = (this.sortOrder != null) ? this.sortOrder : "";



        String tag = lastTag;
        final CategoryModel category = this.category;
        // Reset on every call. Only the "shopify_filters" case refills it, so filters built for an
        // earlier integration never leak into this load.
        productFilters = new ArrayList<>();
        String filterQuery = "";
        // Filters are only turned into a query when the active flag is set. With no filters,
        // filterQuery stays "" and productFilters stays empty, which leads to the plain collection
        // load.
        if (this.hasActiveFilters && filters != null) {
            // With no integration, or with instantsearchplus or searchtap, the store's own query
            // builder is used. These matches ignore case, while the switch below matches case
            // exactly.
            if (integrations == null || integrations.getType().equalsIgnoreCase("instantsearchplus") || integrations.getType().equalsIgnoreCase("searchtap")) {
                filterQuery = StoreHelper.INSTANCE.buildFilterQuery(filters);
            } else {

                // An integration type not listed here leaves both filterQuery and productFilters
                // empty, so the load falls through to the plain collection path.
                switch (integrations.getType()) {
                    case "searchspring":
                        filterQuery = SearchManager.getSharedInstance().buildFilterQuery(filters);
                        break;
                    case "algolia":
                        filterQuery = StoreHelper.INSTANCE.buildFilterQuery(filters);
                        break;
                    case "boost_commerce":
                        filterQuery = ProductSearchApi.getSharedInstance().buildFilterQuery(filters);
                        break;
                    case "searchanise":
                        filterQuery = SearchaniseFilterHelper.INSTANCE.buildFilterQuery(filters);
                        break;
                    // This integration yields structured Storefront filters instead of a query
                    // string. That is why the branch after the query test checks productFilters.
                    case "shopify_filters":
                        CategoryFilterHandler categoryFilterHandler = new CategoryFilterHandler();
                        productFilters = categoryFilterHandler.buildProductFilters(filters);
                        break;
                }

            }
        }


        // A non-empty query takes priority over productFilters. Only the "shopify_filters" case
        // fills productFilters, and it never sets filterQuery, so at most one of the two is
        // non-empty.
        if (!TextUtils.isEmpty(filterQuery)) {
            query = filterQuery;

            try {
                // Only searchspring and boost_commerce run their own category search here. Any
                // other type that reaches this test matches no case in the switch and loads
                // nothing. A null integration, algolia, instantsearchplus and searchtap go to the
                // ProductFetchTask branch.
                if (integrations != null && !integrations.getType().equals("algolia")
                        && !integrations.getType().equals("instantsearchplus") &&  !integrations.getType().equals("searchtap")) {
                    switch (integrations.getType()) {
                        case "searchspring":
                            SearchManager.getSharedInstance().searchByCategory(this.getApplicationContext(), integrations, category, tag, query, sortOrder, showOutOfStock, getApplicationContext().getString(R.string.source_screen_plp)).observeOn(AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new Observer() {
                                @Override
                                public void onSubscribe(Disposable disposable) {

                                }

                                @Override
                                public void onNext(Object o) {

                                    // object1 holds the product list and object2 holds a JSON
                                    // status object. A null list is reported as "no products for
                                    // category".
                                    if (((ConfigModel) o).object1 != null) {
                                        try {

                                            ArrayList<ProductModel> productListArray = ((ArrayList<ProductModel>) ((ConfigModel) o).object1);

                                            JSONObject requestInfo = new JSONObject();
                                            // Page tag used when the response does not supply
                                            // "TAG".
                                            String tagData = "1";
                                            if (((ConfigModel) o).object2 != null ) {
                                                requestInfo = (JSONObject) ((ConfigModel) o).object2;


                                                // The list is only merged into existing content when
                                                // REQUEST_STATUS is true. A missing REQUEST_STATUS
                                                // key throws JSONException, and the catch block then
                                                // reports no products.
                                                if (null != requestInfo && requestInfo.length() > 0 && requestInfo.getBoolean("REQUEST_STATUS")) {
                                                    // When metafields were requested, the list is
                                                    // refreshed as a whole instead of appended.
                                                    if (ProductActivity.this.metafieldIdentifiers != null && ProductActivity.this.metafieldIdentifiers.size() > 0) {
                                                        refreshProductList(productListArray);
                                                    } else {
                                                        if (themeManager.shouldAppendProducts()) {
                                                            appendProducts(productListArray);
                                                        }
                                                    }

                                                    if (ProductActivity.this.showCurrency) {
                                                        setInitialProducts(productListArray);
                                                    }

                                                    // hasReachedEnd is an activity field. A response
                                                    // without "products_end" keeps the value from the
                                                    // previous page.
                                                    if (requestInfo.has("products_end")) {
                                                        hasReachedEnd = requestInfo.getBoolean("products_end");
                                                    }

                                                    if (requestInfo.has("TAG"))
                                                        tagData = requestInfo.getString("TAG");

                                                }
                                            }




                                            // An empty list shows nothing at all, neither products
                                            // nor the no-products message.
                                            if (null != productListArray && productListArray.size() > 0) {
                                                showProductResult(true, "", productListArray, hasReachedEnd, tagData);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();

                                            try {
                                                showProductResult(false, getString(R.string.no_prod_for_category), null, false,"");

                                            } catch (Exception e1) {
                                                e1.printStackTrace();
                                            }


                                        }

                                    } else {

                                        try {
                                            showProductResult(false, getString(R.string.no_prod_for_category), null, false,"");

                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }


                                    }

                                }

                                @Override
                                public void onError(Throwable e) {
                                    try {

                                        showProductResult(false, getString(R.string.no_prod_for_category), null, false,"");

                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }

                                }

                                @Override
                                public void onComplete() {
                                }
                            });
                            break;
                        case "boost_commerce":
                            ProductSearchApi.getSharedInstance().searchCategoryProducts(this.getApplicationContext(), integrations, category, tag, query, sortOrder, showOutOfStock ,getApplicationContext().getString(R.string.source_screen_plp)).observeOn(AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new Observer() {
                                @Override
                                public void onSubscribe(Disposable disposable) {
                                    // Registered so the subscription is disposed together with the
                                    // activity's other subscriptions.
                                    compositeDisposable.add(disposable);
                                }

                                @Override
                                public void onNext(Object o) {

                                    // Handles the response the same way as the searchspring case
                                    // above.
                                    if (((ConfigModel) o).object1 != null) {
                                        try {

                                            ArrayList<ProductModel> productListArray = ((ArrayList<ProductModel>) ((ConfigModel) o).object1);

                                            JSONObject requestInfo = new JSONObject();
                                            String tagData = "1";
                                            if (((ConfigModel) o).object2 != null ) {
                                                requestInfo = (JSONObject) ((ConfigModel) o).object2;


                                                if (null != requestInfo && requestInfo.length() > 0 && requestInfo.getBoolean("REQUEST_STATUS")) {
                                                    if (ProductActivity.this.metafieldIdentifiers != null && ProductActivity.this.metafieldIdentifiers.size() > 0) {
                                                        refreshProductList(productListArray);
                                                    } else {
                                                        if (themeManager.shouldAppendProducts()) {
                                                            appendProducts(productListArray);
                                                        }
                                                    }

                                                    if (ProductActivity.this.showCurrency) {
                                                        setInitialProducts(productListArray);
                                                    }

                                                    if (requestInfo.has("products_end")) {
                                                        hasReachedEnd = requestInfo.getBoolean("products_end");
                                                    }

                                                    if (requestInfo.has("TAG"))
                                                        tagData = requestInfo.getString("TAG");

                                                }
                                            }




                                            if (null != productListArray && productListArray.size() > 0) {
                                                showProductResult(true, "", productListArray, hasReachedEnd, tagData);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();

                                            try {
                                                showProductResult(false, getString(R.string.no_prod_for_category), null, false,"");

                                            } catch (Exception e1) {
                                                e1.printStackTrace();
                                            }


                                        }

                                    } else {

                                        try {
                                            showProductResult(false, getString(R.string.no_prod_for_category), null, false,"");

                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }


                                    }

                                }

                                @Override
                                public void onError(Throwable e) {
                                    try {

                                        showProductResult(false, getString(R.string.no_prod_for_category), null, false,"");

                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }

                                }

                                @Override
                                public void onComplete() {
                                }
                            });
                            break;
                    }
                } else {
                    // Collection key read from preferences, with "" as the default. It names the
                    // field that the category id is matched against.
                    String filtersCollectionKey = preferences.getString(getString(R.string.filters_collection_key), "");
                    String finalQuery;

                    // The category constraint is appended to the query. For example, query "a",
                    // key "k" and category id "42" give "a AND (k ==42)". There is no space after
                    // "==". This dereferences category, so category must not be null on this path.
                    if (integrations == null) {
                        finalQuery = query + " AND (" + filtersCollectionKey + " ==" + category.getCategory_id() + ")";
                    } else {
                        // searchtap receives the filter query without the category clause.
                        if (integrations.getType().equals("searchtap")) {
                            finalQuery = query;
                        } else {
                            finalQuery = query + " AND (" + filtersCollectionKey + " ==" + category.getCategory_id() + ")";
                        }
                    }

                    String options = config.getAppOptions(this).toString();

                    // The app options are sent to the fetch task as a fresh JSONObject parsed from
                    // their string form.
                    JSONObject jsonObject = new JSONObject(options);
                    new ProductFetchTask(getApplicationContext(), jsonObject, getString(R.string.source_screen_plp), tag, sortOrder, finalQuery, category, integrations).fetchProducts().observeOn(AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new Observer() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                            compositeDisposable.add(disposable);
                        }

                        @Override
                        public void onNext(Object response) {
                            try {
                                Bundle pageAndResource = (Bundle) response;
                                // A false REQUEST_STATUS shows the no-products message. When it is
                                // true, the list is shown even if it is empty.
                                if (pageAndResource.getBoolean("REQUEST_STATUS")) {
                                    ArrayList<ProductModel> productListArray = pageAndResource.getParcelableArrayList(getResources().getString(R.string.product_list));
                                    // With metafields requested, the list is refreshed before it
                                    // is displayed.
                                    if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                                        refreshProductList(productListArray);
                                    }
                                    showProductResult(true, "", productListArray, pageAndResource.getBoolean("products_end"), pageAndResource.getString("TAG"));
                                } else {
                                    showProductResult(false, getString(R.string.no_prod_for_category), null, false, "");

                                }
                            } catch (final RuntimeException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            try {
                                showProductResult(false, getString(R.string.no_prod_for_category), null, false, "");
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }

                        }

                        @Override
                        public void onComplete() {
                        }
                    });
                }

            }catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (productFilters != null && productFilters.size() > 0) {

            // productFilters can only be non-empty for this integration type. The type test is
            // repeated here anyway.
            if (integrations != null && integrations.getType().equalsIgnoreCase("shopify_filters")) {
                final ConfigModel configModel = new ConfigModel();
                // The metafield identifiers travel to the fetcher inside the ConfigModel, in
                // object1.
                configModel.object1 = metafieldIdentifiers;

                ProductFilterFetcher productFilterFetcher = new ProductFilterFetcher(StorefrontClients.getInstance(), SDKUtility.graphClient(), getApplicationContext(), getString(R.string.source_screen_plp), hasSortApplied);
                productFilterFetcher.fetchFilteredProducts(productFilters, categoryId, configModel, tag, sortOrder, category.getTagsForCategory(), new ProductsCallback() {
                    @Override
                    public void onResponse(Object countryList, Object currentCurrency, Object hasReachedEnd, Object userData) {
                        handleResponse((ArrayList<ProductModel>) countryList, (String) currentCurrency, (Boolean) hasReachedEnd, (ConfigModel) userData);
                    }

                    // The response's ConfigModel holds the collection id in object1, the title in
                    // object2, metafields in object3 and the handle in object4.
                    public void handleResponse(ArrayList<ProductModel> countryList, String currentCurrency, Boolean hasReachedEnd, ConfigModel switchCollectionDomain) {
                        try {
                            // The callback's end value is negated before it is passed to
                            // showProductResult.
                            boolean hasReachedEndFlag = !hasReachedEnd.booleanValue();
                            String title = "";

                            // The title is filled from the response only when pageTitle is blank
                            // but not null. A title that is already set is kept, and title stays
                            // "".
                            if (ProductActivity.this.pageTitle != null && TextUtils.isEmpty(ProductActivity.this.pageTitle.trim())) {
                                if (null != switchCollectionDomain.object2) {
                                    ProductActivity.this.pageTitle = String.valueOf(switchCollectionDomain.object2);
                                    title = ProductActivity.this.pageTitle;
                                }
                            }

                            // A response for a different collection id than the current categoryId
                            // is dropped. This keeps a late reply for an earlier category from
                            // replacing the list.
                            boolean sameCategory = true;
                            if (switchCollectionDomain.object1 != null) {
                                String newCategoryId = String.valueOf(switchCollectionDomain.object1);
                                if (!newCategoryId.equals(categoryId)) {
                                    sameCategory = false;
                                }
                            }

                            // The handle is filled only when the category has none, so an existing
                            // handle is never overwritten.
                            if (null != switchCollectionDomain && null != switchCollectionDomain.object4 && TextUtils.isEmpty(ProductActivity.this.category.getHandle())) {
                                String handle = String.valueOf(switchCollectionDomain.object4);
                                ProductActivity.this.category.setHandle(handle);
                            }

                            // metaFields always follows the latest response and is cleared when
                            // that response carries none.
                            if (null != switchCollectionDomain.object3) {
                                metaFields = (ArrayList<MetaFieldModel>) switchCollectionDomain.object3;
                            } else {
                                metaFields = null;
                            }

                            if (sameCategory) {
                                showProductResult(true, title, countryList, hasReachedEndFlag, currentCurrency);
                            }
                        } catch (Exception e) {
                            try {
                                e.printStackTrace();
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        try {
                            showProductResult(false, getString(R.string.no_prod_for_category), null, false, "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

            }


        } else {
           // This branch reads the type from integrations2, not integrations.
           final String integrationType = (integrations2 != null) ? integrations2.getType() : "";
            ConfigModel metaChainQuery = new ConfigModel();
            metaChainQuery.object1 = metafieldIdentifiers;

            // Category known only by its handle: resolve it before loading products
            if (category != null && TextUtils.isEmpty(category.getCategory_id()) && !TextUtils.isEmpty(category.getHandle())) {
                // algolia first resolves the collection by handle, then loads through
                // fetchProducts. Every other type loads directly by handle.
                switch (integrationType) {
                    case "algolia":

                        if (TextUtils.isEmpty(category.getCategory_id())) {
                            ProductHandleFetcher productHandleFetcher = new ProductHandleFetcher(StorefrontClients.getInstance(), SDKUtility.graphClient(), this.getApplicationContext());
                            productHandleFetcher.fetchCollectionByHandle(category.getHandle(), metaChainQuery, new ResponseCallback() {
                                @Override
                                public void onResponse(Object version) {
                                    // Cast to ConfigModel, which uses the same object3 and object4
                                    // slots as the product callbacks.
                                    handleResponse((ConfigModel) version);
                                }

                                public void handleResponse(ConfigModel switchCollectionDomain) {
                                    try {
                                        if (switchCollectionDomain.object4 != null) {
                                            String handle = String.valueOf(switchCollectionDomain.object4);
                                            category.setHandle(handle);
                                        }

                                        if (null != switchCollectionDomain.object3) {
                                            metaFields = (ArrayList<MetaFieldModel>) switchCollectionDomain.object3;
                                        } else {
                                            metaFields = null;
                                        }
                                        fetchProducts(category, tag);
                                    } catch (Exception e) {
                                        // ignore
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // ignore
                                }
                            });
                        } else {
                            fetchProducts(category, tag);
                        }
                        break;

                    default:
                        // The default case loads products by handle in a single call.
                        NetworkUtils switchCollection = new NetworkUtils(StorefrontClients.getInstance(), SDKUtility.graphClient(), this.getApplicationContext(), getString(R.string.source_screen_plp), hasSortApplied);
                        switchCollection.fetchProductsByHandle(category.getHandle(), metaChainQuery, tag, new ProductsCallback() {
                            @Override
                            public void onResponse(Object countryList, Object currentCurrency, Object hasReachedEnd, Object userData) {
                                handleResponse((ArrayList<ProductModel>) countryList, (String) currentCurrency, (Boolean) hasReachedEnd, (ConfigModel) userData);
                            }

                            public void handleResponse(ArrayList<ProductModel> countryList, String currentCurrency, Boolean hasReachedEnd, ConfigModel switchCollectionDomain) {
                                try {
                                    boolean hasReachedEndFlag = !hasReachedEnd.booleanValue();
                                    // The resolved id is stored in both the activity and the
                                    // category. Later pages then take the id-based branch instead
                                    // of resolving the handle again.
                                    if (null != switchCollectionDomain.object1) {
                                        categoryId = String.valueOf(switchCollectionDomain.object1);
                                        category.setCategory_id(categoryId);
                                    }

                                    if (null != switchCollectionDomain.object3) {
                                        metaFields = (ArrayList<MetaFieldModel>) switchCollectionDomain.object3;
                                    } else {
                                        metaFields = null;
                                    }
                                    // The title comes from object2 without a blank check. A null
                                    // object2 produces the text "null".
                                    showProductResult(true, String.valueOf(switchCollectionDomain.object2), countryList, hasReachedEndFlag, currentCurrency);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Throwable t) {
                                try {
                                    showProductResult(false, getString(R.string.no_prod_for_category), null, false, "");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                }


            } else {
                // The category is known by id, or its handle is empty. Here category must not be
                // null, because getHandle and getTagsForCategory are called on it.
                switch (integrationType) {
                    case "algolia":
                        // algolia needs the handle, so a missing handle is fetched by id before
                        // products are loaded.
                        if (TextUtils.isEmpty(category.getHandle())) {
                            ProductHandleFetcher productHandleFetcher = new ProductHandleFetcher(StorefrontClients.getInstance(), SDKUtility.graphClient(), this.getApplicationContext());
                            productHandleFetcher.fetchCollectionById(categoryId, metaChainQuery, new ResponseCallback() {
                                @Override
                                public void onResponse(Object version) {
                                    handleResponse((ConfigModel) version);
                                }

                                public void handleResponse(ConfigModel switchCollectionDomain) {
                                    try {
                                        if (switchCollectionDomain.object4 != null) {
                                            String handle = String.valueOf(switchCollectionDomain.object4);
                                            category.setHandle(handle);
                                        }

                                        if (null != switchCollectionDomain.object3) {
                                            metaFields = (ArrayList<MetaFieldModel>) switchCollectionDomain.object3;
                                        } else {
                                            metaFields = null;
                                        }
                                        fetchProducts(category, tag);
                                    } catch (Exception e) {
                                        // Ignore
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // Ignore
                                }
                            });
                        } else {
                            fetchProducts(category, tag);
                        }

                        break;
                    default:
                        ProductFilterFetcher productFilterFetcher = new ProductFilterFetcher(StorefrontClients.getInstance(), SDKUtility.graphClient(), getApplicationContext(), getString(R.string.source_screen_plp), hasSortApplied);
                        // Loads the collection by categoryId with sort order, page tag and
                        // category tags. The response is handled exactly like the filtered fetch
                        // above.
                        productFilterFetcher.fetchCollectionProducts(categoryId, metaChainQuery, tag, sortOrder, category.getTagsForCategory(), new ProductsCallback() {
                            @Override
                            public void onResponse(Object countryList, Object currentCurrency, Object hasReachedEnd, Object userData) {
                                handleResponse((ArrayList<ProductModel>) countryList, (String) currentCurrency, (Boolean) hasReachedEnd, (ConfigModel) userData);
                            }

                            public void handleResponse(ArrayList<ProductModel> countryList, String currentCurrency, Boolean hasReachedEnd, ConfigModel switchCollectionDomain) {
                                try {
                                    // The end value is negated, as in the filtered callback.
                                    boolean hasReachedEndFlag = !hasReachedEnd.booleanValue();
                                    String title = "";

                                    if (ProductActivity.this.pageTitle != null && TextUtils.isEmpty(ProductActivity.this.pageTitle.trim())) {
                                        if (null != switchCollectionDomain.object2) {
                                            ProductActivity.this.pageTitle = String.valueOf(switchCollectionDomain.object2);
                                            title = ProductActivity.this.pageTitle;
                                        }
                                    }

                                    // Replies for a collection other than the current categoryId
                                    // are discarded.
                                    boolean sameCategory = true;
                                    if (switchCollectionDomain.object1 != null) {
                                        String newCategoryId = String.valueOf(switchCollectionDomain.object1);
                                        if (!newCategoryId.equals(categoryId)) {
                                            sameCategory = false;
                                        }
                                    }

                                    // The handle is only filled in when the category has none.
                                    if (null != switchCollectionDomain && null != switchCollectionDomain.object4 && TextUtils.isEmpty(ProductActivity.this.category.getHandle())) {
                                        String handle = String.valueOf(switchCollectionDomain.object4);
                                        ProductActivity.this.category.setHandle(handle);
                                    }

                                    if (null != switchCollectionDomain.object3) {
                                        metaFields = (ArrayList<MetaFieldModel>) switchCollectionDomain.object3;
                                    } else {
                                        metaFields = null;
                                    }

                                    if (sameCategory) {
                                        showProductResult(true, title, countryList, hasReachedEndFlag, currentCurrency);
                                    }
                                } catch (Exception e) {
                                    try {
                                        e.printStackTrace();
                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable t) {
                                try {
                                    showProductResult(false, getString(R.string.no_prod_for_category), null, false, "");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                }
            }
        }
    }

}
