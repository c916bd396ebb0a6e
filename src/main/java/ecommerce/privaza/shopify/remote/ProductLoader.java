/*
 * Fetches a product list over HTTP and turns the JSON reply into ProductModel objects, kept both
 * in a Bundle and in a field. Both loadProducts, which blocks, and fetchProductsAsync, which
 * returns an RxJava Observable, build the same GET URL. That URL is made from the configured base
 * URL, the endpoint and an optional "ID" identifier, and the request sends the stored context ID
 * as a header. The reply body goes to parseProducts, and storeProducts keeps the resulting list so
 * getProducts can return it. On a 401 the async path runs UserAuthenticator, which refreshes the
 * context ID, and then repeats the request once. The params Bundle given to the constructor is the
 * same object that parseProducts fills and returns.
 */
package ecommerce.privaza.shopify.remote;

import android.content.Context;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import ecommerce.privaza.shopify.AppResourceIds.StringIds;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.cart.AppConfig;
import privaza.android.baselib.cart.ErrorReportTask;
import privaza.android.baselib.model.ProductModel;

/**
 * One instance holds per-request state: the params Bundle, the last built url and the last stored
 * product list. Every fetch on the instance overwrites these fields.
 */
public class ProductLoader {
    private static final String TAG = "e";
    private Context context = null;
    private Bundle params;
    private ArrayList<ProductModel> products;
    /**
     * url is rebuilt on each fetch and read again by the retry in fetchProductsAsync. productType
     * stays null when the constructor got a null Bundle, and it is passed unchanged to
     * ProductParser.
     */
    private String url, productType;
    private String endpoint;

    /**
     * Constructor
     *
     * @param context  Context
     * @param bundle   Bundle
     * @param endpoint Endpoint for limespot API
     */
    public ProductLoader(Context context, Bundle bundle, String endpoint) {
        this.context = context;
        this.params = bundle;
        if (bundle != null) {
            // The product type key is a string resource, so the lookup key comes from context. A
            // missing key gives an empty type, which makes ProductParser skip its out-of-stock
            // filter.
            if (bundle.containsKey(context.getString(StringIds.productTypeKey))) {
                productType = bundle.getString(this.context.getString(StringIds.productTypeKey));
            } else {
                productType = "";
            }
        } else {
            // Without a Bundle a fresh one is used, so params is never null for the later
            // containsKey and put calls.
            params = new Bundle();
        }
        this.endpoint = endpoint;
    }

    /**
     * Fetch products from limespot
     *
     * @return ArrayList of products fetched from limespot
     */
    public ArrayList<ProductModel> loadProducts() {
        // Runs the request on the calling thread and blocks it. Any failure, including a network
        // error, is only printed, and the method falls through to return whatever list was stored
        // last, or null if none was.
        try {
            url = AppConfig.FeatureFlags.apiBaseUrl + endpoint;
            // The query asks only for the fields ProductParser reads. With ID "123" the URL gains
            // "&identifiers=123"; an empty or absent ID leaves that parameter off.
            url += "?fields=Identifier,Title,Price,OriginalPrice,DisplayUrl,ImageUrl,Tags,Active&host=examplevendor";
            if (params.containsKey("ID")) {
                String collectionID = params.getString("ID");
                if (!TextUtils.isEmpty(collectionID)) {
                    url += "&identifiers=" + collectionID;
                }
            }
            // All three timeouts are two minutes, so each phase of a stalled call can hold this
            // thread that long.
            final OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(2, TimeUnit.MINUTES)
                    .writeTimeout(2, TimeUnit.MINUTES)
                    .readTimeout(2, TimeUnit.MINUTES)
                    .build();
            // The context ID lives in the shared AppConfig field. When it is empty it is reloaded
            // from the app's private preferences, where UserAuthenticator.parseAuthentication
            // saves it. If neither holds one, the header is sent empty.
            if (TextUtils.isEmpty(AppConfig.FeatureFlags.contextId)) {
                AppConfig.FeatureFlags.contextId = this.context.getSharedPreferences(this.context.getPackageName(), Context.MODE_PRIVATE).getString("LIMESPOTAUTHENTICATION", "");
            }
            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .addHeader("Content-Type", "application/json")
                    .addHeader("X-Personalizer-Context-ID", AppConfig.FeatureFlags.contextId)
                    .build();
            Response response = client.newCall(request).execute();
            // Non-2xx replies are ignored here: no re-authentication or retry happens, and the
            // previously stored list is returned.
            if (response.isSuccessful()) {
                String responseData = response.body().string();
                // parseProducts writes the list into params and returns that same Bundle.
                Bundle bundle = parseProducts(responseData);
                storeProducts(bundle);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return getProducts();
    }

    /**
     * Asynchronously fetch products from limespot API
     *
     * @return observable emitting the result bundle
     */
    public Observable<Bundle> fetchProductsAsync() {
        // URL, client and request are built when this method is called, not on subscribe, so the
        // header carries the context ID from call time. The authentication retry below builds a
        // new request to pick up the refreshed ID.
        url = AppConfig.FeatureFlags.apiBaseUrl + endpoint;
        url += "?fields=Identifier,Title,Price,OriginalPrice,DisplayUrl,ImageUrl,Tags,Active&host=examplevendor";
        if (params.containsKey("ID")) {
            String collectionID = params.getString("ID");
            if (!TextUtils.isEmpty(collectionID)) {
                url += "&identifiers=" + collectionID;
            }
        }
        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.MINUTES)
                .writeTimeout(2, TimeUnit.MINUTES)
                .readTimeout(2, TimeUnit.MINUTES)
                .build();
        if (TextUtils.isEmpty(AppConfig.FeatureFlags.contextId)) {
            AppConfig.FeatureFlags.contextId = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("LIMESPOTAUTHENTICATION", "");
        }
        final Request request = new Request.Builder()
                .url(url)
                .get()
                .addHeader("Content-Type", "application/json")
                .addHeader("X-Personalizer-Context-ID", AppConfig.FeatureFlags.contextId)
                .build();
        // Nothing is sent until a subscriber attaches, and the request runs on the subscriber's
        // scheduler. The emitter never signals onComplete; each outcome is delivered as an onNext
        // or an onError.
        Observable<Bundle> single = Observable.create(new ObservableOnSubscribe<Bundle>() {
            @Override
            public void subscribe(ObservableEmitter<Bundle> singleEmitter) throws Exception {
                try {
                    Response response = client.newCall(request).execute();
                    boolean isSuccess = response.isSuccessful();
                    if (isSuccess) {
                        String responseData = response.body().string();
                        Bundle bundle = parseProducts(responseData);
                        // A 2xx body that parses to null is treated like a failed request. Its
                        // status is not 401, so it ends with an error below.
                        if (bundle != null)
                            singleEmitter.onNext(bundle);
                        else
                            isSuccess = false;
                        storeProducts(bundle);
                    }
                    if (!isSuccess) {
                        // Unauthorized: authenticate again, then retry the request
                        if (response.code() == 401) {
                            // Re-authentication runs as its own subscription on the io scheduler.
                            // The retry happens inside its onNext, after parseAuthentication has
                            // stored the new context ID in AppConfig.
                            new UserAuthenticator(context)
                                    .authenticateUser()
                                    .observeOn(io.reactivex.schedulers.Schedulers.io())
                                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                    .subscribe(new Observer() {
                                        @Override
                                        public void onSubscribe(Disposable disposable) {
                                        }

                                        @Override
                                        public void onNext(Object o) {
                                            // The authentication Bundle is passed along but not
                                            // read. The retry depends only on the updated
                                            // AppConfig context ID.
                                            fetchAfterAuth((Bundle) o);
                                        }

                                        @Override
                                        public void onError(Throwable throwable) {
                                            // If authentication fails, the product request ends
                                            // with an error that has an empty message.
                                            singleEmitter.onError(new Throwable(""));
                                        }

                                        @Override
                                        public void onComplete() {
                                        }

                                        public void fetchAfterAuth(Bundle bundle) {
                                            try {
                                                // Permits all operations under StrictMode on the
                                                // current thread before the blocking network call
                                                // below.
                                                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                                                StrictMode.setThreadPolicy(policy);
                                                // A fresh request reuses the url field but reads the
                                                // context ID now, so the header carries the value
                                                // authentication just saved.
                                                Request request = new Request.Builder()
                                                        .url(url)
                                                        .get()
                                                        .addHeader("Content-Type", "application/json")
                                                        .addHeader("X-Personalizer-Context-ID", AppConfig.FeatureFlags.contextId)
                                                        .build();
                                                Response response = client.newCall(request).execute();
                                                boolean isSuccess = response.isSuccessful();
                                                // A non-2xx retry, or an exception here, is passed
                                                // to the emitter as an error.
                                                if (isSuccess) {
                                                    String responseData = response.body().string();
                                                    Bundle productBundle = parseProducts(responseData);
                                                    if (productBundle != null)
                                                        singleEmitter.onNext(productBundle);
                                                    else
                                                        singleEmitter.onError(new Throwable(""));
                                                    storeProducts(productBundle);
                                                } else {
                                                    singleEmitter.onError(new Throwable(""));
                                                }
                                            } catch (Exception ex) {
                                                // The exception is delivered only while the
                                                // subscriber is still attached.
                                                if (!singleEmitter.isDisposed())
                                                    singleEmitter.onError(ex);
                                            }
                                        }

                                    });
                        } else {
                            // Any failure other than 401, including a 2xx reply that parses to
                            // nothing, ends the stream with an empty-message error.
                            singleEmitter.onError(new Throwable(""));
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    singleEmitter.onError(ex);
                }
            }
        });
        return single;
    }

    /**
     * Get Products
     *
     * @return ArrayList of ProductModel list stored locally
     */
    public ArrayList<ProductModel> getProducts() {
        // Returns null until a fetch has stored a list.
        return products;
    }

    /**
     * Store products
     *
     * @param bundle Bundle object containing products
     */
    void storeProducts(Bundle bundle) {
        // Reads the list back out of the bundle under the resource-defined key. A bundle without
        // that key sets products to null.
        products = bundle.getParcelableArrayList(context.getString(StringIds.productListKey));
    }

    /**
     * Parse products
     *
     * @param data JSON data as String
     * @return Bundle object containing request status and products list
     */
    public Bundle parseProducts(String data) {
        // Returns params with REQUEST_STATUS set, or null for an empty body or a JSON error. A
        // JSON error is also sent to ErrorReportTask.
        try {
            if (!TextUtils.isEmpty(data)) {
                JSONObject root = new JSONObject(data);
                // A reply without an "Items" array, or with an empty one, yields REQUEST_STATUS
                // false rather than null.
                JSONArray products = root.optJSONArray("Items");
                ArrayList<ProductModel> items = new ArrayList<>();
                if (products != null && products.length() > 0) {
                    ProductParser parser = ProductParser.getInstance(context);
                    for (int i = 0; i < products.length(); i++) {
                        // Products the parser rejects come back as null and are skipped. For
                        // example, 5 items with 2 rejected store a list of 3.
                        ProductModel productModel = parser.parseProduct(products.getJSONObject(i), productType);
                        if (productModel != null)
                            items.add(productModel);
                    }
                }
                if (items.size() > 0) {
                    params.putParcelableArrayList(context.getString(StringIds.productListKey), items);
                    params.putBoolean("REQUEST_STATUS", true);
                } else {
                    // The product-list key is not removed, so a list from an earlier parse stays
                    // in params, and storeProducts picks it up again.
                    params.putBoolean("REQUEST_STATUS", false);
                }
                return params;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            new ErrorReportTask(context, ex, AppConfig.appSettings.getApp_id(), "", getClass()
                    .getSimpleName()).execute();
        }
        return null;
    }
}
