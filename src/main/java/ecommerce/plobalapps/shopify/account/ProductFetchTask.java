/*
 * Loads one page of filtered, sorted products from a filter endpoint and turns the reply into a
 * Bundle of product models. fetchProducts builds the whole request up front: a JSON body for an
 * integration service, or a multipart form for the app's own endpoint. It returns an Observable
 * that runs the blocking HTTP call only when subscribed. A reply counts only if it has HTTP
 * success and a zero error field; parseProducts then converts its products array and paging data
 * into the Bundle emitted to the subscriber, and any failure reaches the subscriber through
 * onError.
 */
package ecommerce.plobalapps.shopify.account;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;

import ecommerce.plobalapps.shopify.AppResourceIds.StringIds;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.privaza.shopify.cart.CartLineDetailsParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import privaza.android.baselib.cart.AnalyticsTracker;
import privaza.android.baselib.cart.AppConfig;
import privaza.android.baselib.cart.ErrorReportTask;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ProductModel;

public class ProductFetchTask {

    private Context context = null;
    private JSONObject params;
    private String page;
    private String sortBy;
    /**
     * Passed unchanged to CartLineDetailsParser for every product in the reply.
     */
    private String productOptions;
    private String filters;
    private CategoryModel category;
    private IntegrationsModel integration;
    private AnalyticsTracker appSettings;

    public ProductFetchTask(Context context, JSONObject params, String productOptions, String page, String sortBy, String filters, CategoryModel category, IntegrationsModel integration){
        this.params = params;
        this.context = context;
        this.page = page;
        this.sortBy = sortBy;
        this.productOptions = productOptions;
        this.filters = filters;
        this.category = category;
        this.integration=integration;
        this.appSettings = AnalyticsTracker.getInstance(context);
    }

    /**
     * Each subscription performs a new blocking call with the same client and request, on whatever
     * thread subscribes.
     */
    public Observable<Bundle> fetchProducts(){

        String code="";
        JSONObject integrationParam = new JSONObject();
        String shops_api_key = "";
        String shops_app_id = "";
        // If api_key is missing, the exception also skips reading app_id, so both headers are sent
        // empty; a missing app_id alone leaves only that header empty.
        try {
            shops_api_key = params.getString("api_key");
            shops_app_id = params.getString("app_id");
        }catch (Exception ex){}
        String apiUrl = appSettings.getBaseUrl(this.context);
        // The preview code is read only when a base URL exists and the app is a preview app.
        // Otherwise code stays empty and is still sent empty in the form body.
        if(!TextUtils.isEmpty(apiUrl)) {
            apiUrl = apiUrl + "filters?do=apply_filters&app_key=" + AppConfig.appData.getApp_key();
            if(AppConfig.appData.is_preview_app()){
                code = context.getSharedPreferences(context.getPackageName(), 0).getString(context.getString(StringIds.preview_code_key), "");
                if(!TextUtils.isEmpty(code)){
                    apiUrl = apiUrl + "&code="+code;
                }
            }
        }
        // An empty or null page is requested as "1".
        if(TextUtils.isEmpty(page)){
            page = "1";
        }
        RequestBody requestBody = null;

        if(integration!=null){
            // A non-empty integration URL replaces the app URL entirely, including its app_key and
            // code query parameters.
            if(integration.getUrl()!=null && !integration.getUrl().isEmpty()){
                apiUrl=integration.getUrl();
            }
            try{
                integrationParam.put("do", "apply_filters");
                integrationParam.put("service", integration.getType());
                if(integration.getDetailsObject()!=null) {
                    // The details are re-parsed from their string form. The fixed keys put after
                    // this loop overwrite any detail key with the same name, so a detail named
                    // "page" is replaced by the requested page.
                    JSONObject param = new JSONObject(integration.getDetailsObject().toString());
                    Iterator<String> iterator = param.keys();
                    while (iterator.hasNext()){
                        String key = iterator.next();
                        // A key that fails to copy is skipped and the rest are still copied.
                        try {
                            integrationParam.put(key, param.get(key));
                        } catch (Exception ex) {}
                    }
                }
                integrationParam.put("store_url", AppConfig.appData.getMyshopify_domain());
                integrationParam.put("app_key", AppConfig.appData.getApp_key());

                integrationParam.put("sort_by", sortBy);
                integrationParam.put("filters", filters);
                integrationParam.put("page", page);
                if(!TextUtils.isEmpty(code)){
                    integrationParam.put("code", code);
                }
                if(category!=null && !TextUtils.isEmpty(category.getCategory_id())){
                    integrationParam.put("collection_id", category.getCategory_id());
                }
                if(category!=null && !TextUtils.isEmpty(category.getHandle())){
                    integrationParam.put("collection_handle", category.getHandle());
                }
            }catch (Exception ex){}

            requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), integrationParam.toString());
        }else{
            requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("sort_by",sortBy)
                    .addFormDataPart("filters",filters)
                    .addFormDataPart("page",page)
                    .addFormDataPart("do","apply_filters")
                    .addFormDataPart("app_key", AppConfig.appData.getApp_key())
                    .addFormDataPart("code", code)
                    .build();
        }

        // A new client is built for each fetch, with one-minute connect, write and read timeouts.
        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.MINUTES)
                .writeTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES)
                .build();

        final Request request = new Request.Builder()
                .url(apiUrl)
                .post(requestBody)
                .addHeader("Api-Key", shops_api_key)
                .addHeader("App-Id", shops_app_id)
                .addHeader("Version-No", String.valueOf(1L))
                .addHeader("Platform", "ANDROID")
                .addHeader("Code-Version", "130")
                .build();

        return Observable.create(new ObservableOnSubscribe<Bundle>() {
            @Override
            public void subscribe(ObservableEmitter<Bundle> emitter) throws Exception {
                try {
                    Response response = client.newCall(request).execute();
                    boolean success = response.isSuccessful();
                    if (success) {

                        // A 2xx reply still fails unless its JSON has error equal to 0 and parsing
                        // returns a Bundle; those failures end in onError with an empty message.
                        String responseBody = response.body().string();
                        JSONObject responseJson = new JSONObject(responseBody);
                        int error = responseJson.getInt("error");
                        if(error==0){
                            Bundle bundle = parseProducts(responseJson);
                            if (bundle != null) {
                                // If the subscriber has already disposed, nothing is emitted;
                                // success becomes false, but the check below also skips onError
                                // because the emitter is disposed.
                                if (!emitter.isDisposed()) {
                                    emitter.onNext(bundle);
                                    emitter.onComplete();
                                }else {
                                    success = false;
                                }
                            } else {
                                success = false;
                            }
                        }else {
                            success = false;
                        }
                    }
                    if (!success) {
                        if(!emitter.isDisposed()){
                            emitter.onError(new Throwable(""));
                        }
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                    if(!emitter.isDisposed()){
                        emitter.onError(e);
                    }
                }
            }
        });

    }

    /**
     * Reads products.data, products.has_next and products.next_page. Any missing key or parse
     * error is reported through ErrorReportTask and returns null, which fetchProducts turns into
     * onError.
     */
    private Bundle parseProducts(JSONObject jsonObject){
        try{
            JSONObject productsObj = jsonObject.getJSONObject("products");
            JSONArray jsonArray = productsObj.getJSONArray("data");
            Bundle bundle = new Bundle();
            CartLineDetailsParser parser = new CartLineDetailsParser(context);
            Gson gson = new Gson();
            ArrayList<ProductModel> productModels = new ArrayList<>();
            if(jsonArray!=null && jsonArray.length()>0){
                for(int i=0;i<jsonArray.length();i++){
                    JSONObject productObj = jsonArray.getJSONObject(i);
                    ProductModel productModel = parser.parseProduct(productObj, productOptions);
                    // Products the parser cannot build are dropped, and each kept model stores its
                    // own Gson JSON form.
                    if(productModel!=null) {
                        productModel.setJsonObject(gson.toJson(productModel));
                        productModels.add(productModel);
                    }
                }
            }

            // products_end is the negation of has_next, so has_next true gives products_end false.
            if(productsObj.getBoolean("has_next")){
                bundle.putBoolean("products_end",false);
            }else {
                bundle.putBoolean("products_end",true);
            }

            // The out-of-stock setting is read again on every parse and sent along with the list.
            boolean showOutOfStockProducts = Utility.getInstance(context).showOutOfStockProducts(context.getString(StringIds.out_of_stock_config_key));
            bundle.putBoolean(context.getString(StringIds.show_out_of_stock_key), showOutOfStockProducts);
            bundle.putParcelableArrayList(context.getResources().getString(StringIds.products_list_key), productModels);
            String nextPage = productsObj.getString("next_page");
            // Here TAG carries the reply's next_page value, not a request tag.
            bundle.putString("TAG",nextPage);
            bundle.putBoolean("REQUEST_STATUS", true);
            return bundle;
        }catch (Exception ex){
            new ErrorReportTask(context, ex, AppConfig.appData.getApp_id(), "", this.getClass().getSimpleName());
        }
        return null;
    }

}
