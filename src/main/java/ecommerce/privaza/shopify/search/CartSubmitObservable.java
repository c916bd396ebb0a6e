/*
 * Wraps one blocking POST of the given JSON body to the given URL in an Observable. On success the
 * response text goes to CartLineDetailsParser.parseProductList, and the resulting product list is
 * emitted once. Otherwise onError gets an empty-message Throwable or the exception.
 */
package ecommerce.privaza.shopify.search;

import android.content.Context;

import ecommerce.privaza.shopify.cart.CartLineDetailsParser;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import io.reactivex.Observable;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import privaza.android.baselib.model.ProductModel;

/**
 * Posts the cart items ({"json_data":[{product_id, variant_id}, ...]}) to the shop's checkout
 * script and emits the products it returns ({"products":[...]} in the Admin REST form) with their
 * current variants.
 */
public class CartSubmitObservable {
    private final Context context;
    private final String url;
    private final JSONObject body;

    /**
     * The body object is kept by reference, so changes made to it before subscribing are what gets
     * posted.
     */
    public CartSubmitObservable(Context context, String url, JSONObject body) {
        this.context = context;
        this.url = url;
        this.body = body;
    }

    public Observable<ArrayList<ProductModel>> getProducts() {
        return Observable.create(emitter -> {
            try {
                // Connect and read timeouts are one minute each, and a fresh client is built for
                // each subscription.
                OkHttpClient client = new OkHttpClient.Builder().connectTimeout(1, TimeUnit.MINUTES).readTimeout(1, TimeUnit.MINUTES).build();
                Request request = new Request.Builder().url(url)
                        .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString())).build();
                Response response = client.newCall(request).execute();
                if (response.isSuccessful()) {
                    // The response body is read once here; a parse failure is caught below and
                    // emitted as an error.
                    emitter.onNext(new CartLineDetailsParser(context).parseProductList(null, "", response.body().string()));
                    emitter.onComplete();
                } else {
                    emitter.onError(new Throwable(""));
                }
            } catch (Exception e) {
                emitter.onError(e);
            }
        });
    }
}
