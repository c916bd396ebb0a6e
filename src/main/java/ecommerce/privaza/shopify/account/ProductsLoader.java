/*
 * Loads products by id from a remote endpoint and emits one map: the parsed, sorted list under
 * "list" and the raw body under "response". loadProductsByIds builds the request from the
 * constructor's ids and Utility's URL and credentials. The request runs synchronously only when
 * the returned Observable is subscribed. Parsing uses CartLineDetailsParser with the stored
 * collection id. The authenticator sends the same credentials already on the request, so a
 * challenge ends the call.
 */
package ecommerce.privaza.shopify.account;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.privaza.shopify.cart.CartLineDetailsParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import okhttp3.Authenticator;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import privaza.android.baselib.network.BaseNetworkTask;
import privaza.android.baselib.model.ProductModel;

public class ProductsLoader extends BaseNetworkTask {
    /**
     * Passed to the parser for every list this loader parses, and fixed at construction.
     */
    public final String collectionId;
    private Context context = null;
    /**
     * Appended unencoded to the URL as the ids parameter, and reused when sorting the parsed list.
     */
    private String productIds;
    private Utility utility;

    public ProductsLoader(Context context, String productIds, String collectionId) {
        this.context = context;
        utility = Utility.getInstance(context);
        this.productIds = productIds;
        this.collectionId = collectionId;
    }

    public Observable<LinkedHashMap<String, Object>> loadProductsByIds() {
        String url = utility.getURL(18)+"?ids="+productIds;
        OkHttpClient httpClient;
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.MINUTES)
                .writeTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES)
                .authenticator(new ProductsAuthenticator())
                .build();
        final OkHttpClient client = httpClient;

        String authString = utility.getApp_api_key() + ":" + utility.getApp_token();
        String encoded_token = android.util.Base64.encodeToString(authString.getBytes(), android.util.Base64.NO_WRAP);

        Request.Builder builder = new Request.Builder()
                .url(url)
                .addHeader("Authorization", "Basic " + encoded_token);
        final Request request = builder
                .get()
                .build();

        Observable<LinkedHashMap<String, Object>> observable = Observable.create(new ObservableOnSubscribe<LinkedHashMap<String, Object>>() {
            @Override
            public void subscribe(final ObservableEmitter<LinkedHashMap<String, Object>> e) throws Exception {

                try {
                    Response response = client.newCall(request).execute();
                    boolean hasData = false;
                    // An unsuccessful status, or a null map from parseProducts, ends in an error
                    // with an empty message. Exceptions are forwarded as errors. The Observable
                    // emits at most one map and never completes.
                    if (response.isSuccessful()) {
                        String response_body = response.body().string();
                        LinkedHashMap<String, Object> products_dataMap = parseProducts(response_body);
                        if (products_dataMap != null) {
                            hasData = true;
                            e.onNext(products_dataMap);
                        }
                    }
                    if (!hasData) {
                        e.onError(new Throwable(""));
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    e.onError(exception);
                }
            }
        });

        return observable;
    }

    /**
     * Returns null for an empty or null body, or when parsing or sorting throws, and the caller
     * turns that into an error. Otherwise the map holds the list returned by
     * utility.sortProductsByIds together with the original body text.
     */
    public LinkedHashMap<String, Object> parseProducts(String response) {
        LinkedHashMap<String, Object> map = null;
        try {

            if (!TextUtils.isEmpty(response)) {
                ArrayList<ProductModel> productList = new CartLineDetailsParser(context).parseProductList(this.collectionId, null, response);
                ArrayList<ProductModel> sortedList = utility.sortProductsByIds(productIds, productList);
                map = new LinkedHashMap<>();
                map.put("list", sortedList);
                map.put("response", response);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return map;
    }

    /**
     * The request already carries a Basic header built from the same key and token. A challenge
     * therefore matches the existing header and returns null, and the call fails without a retry.
     */
    class ProductsAuthenticator implements Authenticator {
        @Override
        public Request authenticate(Route route, Response response) throws IOException {
            String credentials = "Basic " + Base64.encodeToString((utility.getApp_api_key() + ":" + utility.getApp_token()).getBytes(), Base64.NO_WRAP);
            if (credentials.equals(response.request().header("Authorization"))) {
                return null; // If we already failed with these credentials, don't retry.
            }
            return response.request().newBuilder()
                    .header("Authorization", credentials)
                    .build();
        }
    }
}
