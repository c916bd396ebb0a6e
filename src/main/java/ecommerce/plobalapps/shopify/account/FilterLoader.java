/*
 * Loads the product filter list for a collection from a backend and parses it into FilterModel
 * objects. fetchFilters builds the URL, headers and body at once: a multipart form by default, or
 * a JSON body when an integration is supplied. It returns an Observable that sends nothing until
 * subscribed. Each subscription runs a new blocking HTTP call with the same request, parses the
 * JSON through parseFilters, and emits one non-empty list and completes. Otherwise it signals
 * onError on an HTTP failure, a non-zero error field, an empty result or any exception.
 */
package ecommerce.plobalapps.shopify.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Messenger;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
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

import ecommerce.plobalapps.shopify.AppResourceIds;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import privaza.android.baselib.cart.AnalyticsTracker;
import privaza.android.baselib.cart.AppConfig;
import privaza.android.baselib.cart.ErrorReportTask;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.FilterValueModel;
import privaza.android.baselib.model.IntegrationsModel;

public class FilterLoader {

    /**
     * These values are all set once in the constructor and read by fetchFilters and parseFilters;
     * messenger is stored but neither method reads it.
     */
    private Messenger messenger = null;
    private Context context = null;
    private JSONObject params;
    private CategoryModel category;
    private String filterValues;
    private FilterModel filter;
    private IntegrationsModel integration;
    private AnalyticsTracker libHelper;

    public FilterLoader(Messenger messenger, Context context, JSONObject params, CategoryModel category, String filterValues, FilterModel filter, IntegrationsModel integration) {
        this.params = params;
        this.messenger = messenger;
        this.context = context;
        this.category = category;
        this.filterValues = filterValues;
        this.filter = filter;
        this.integration = integration;
        // The tracker is obtained with the application context and supplies both the base URL and
        // the price formatting used for price-range labels.
        libHelper = AnalyticsTracker.getInstance(context.getApplicationContext());
    }

    public Observable<ArrayList<FilterModel>> fetchFilters() {
        JSONObject jsonParams = new JSONObject();
        // If api_key is missing, key stays "" and appId becomes ""; if only app_id is missing, key
        // keeps the api_key value while appId falls back to "".
        String key = "";
        String appId;
        try {
            key = params.getString("api_key");
            appId = params.getString("app_id");
        } catch (Exception e) {
            appId = "";
        }
        MultipartBody.Builder requestBuilder = new MultipartBody.Builder();
        requestBuilder.setType(MultipartBody.FORM).addFormDataPart("do", "get_filters").addFormDataPart("app_key", AppConfig.settings.getApp_key());
        // The filters and get_for parts are sent only with a non-empty filterValues, and filter
        // must then be non-null because its id is read.
        if (!TextUtils.isEmpty(filterValues)) {
            requestBuilder.addFormDataPart("filters", filterValues).addFormDataPart("get_for", filter.getId());
        }
        String urlString = libHelper.getBaseUrl(context);
        // With an empty base URL, none of the query parameters, the collection id or the preview
        // code are added to any body, and urlString stays empty unless an integration URL replaces
        // it below.
        if (!TextUtils.isEmpty(urlString)) {
            // The query string repeats the do and app_key form fields, so the server receives them
            // in both places.
            urlString += "filters?do=get_filters&app_key=" + AppConfig.settings.getApp_key();
            if (category != null && !TextUtils.isEmpty(category.getCategory_id())) {
                urlString += "&collection_id=" + category.getCategory_id();
                requestBuilder.addFormDataPart("collection_id", category.getCategory_id());
                // jsonParams is only sent on the integration path; a JSON failure here is ignored
                // and leaves the multipart collection_id already added.
                try {
                    jsonParams.put("collection_id", category.getCategory_id());
                    if (category.getHandle() != null && !category.getHandle().isEmpty()) {
                        jsonParams.put("collection_handle", category.getHandle());
                    }
                } catch (Exception e) {
                }
            }
            // Preview builds also send the stored preview code, read from the package-named shared
            // preferences; an empty or absent code adds nothing.
            if (AppConfig.settings.is_preview_app()) {
                SharedPreferences sharedPref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                String previewCode = sharedPref.getString(context.getString(AppResourceIds.StringIds.previewCodePrefKey), "");
                if (!TextUtils.isEmpty(previewCode)) {
                    urlString += "&code=" + previewCode;
                    requestBuilder.addFormDataPart("code", previewCode);
                }
            }
        }
        // A new client with one-minute connect, write and read timeouts is built on every call.
        final OkHttpClient client = new OkHttpClient.Builder().connectTimeout(1, TimeUnit.MINUTES).writeTimeout(1, TimeUnit.MINUTES).readTimeout(1, TimeUnit.MINUTES).build();
        RequestBody finalApiRequestBody;
        // With an integration, the JSON body replaces the multipart form entirely, and the form
        // built above is discarded.
        if (integration != null) {
            try {
                if (integration.getUrl() != null && !integration.getUrl().isEmpty()) {
                    urlString = integration.getUrl();
                }
                // Detail keys are copied after do and service, so a detail with the same name
                // overwrites them, while store_url and app_key are put last and always win. A
                // failure partway through stops further keys but still sends what was built.
                jsonParams.put("do", "get_filters");
                jsonParams.put("service", integration.getType());
                if (integration.getDetailsObject() != null) {
                    // The details object is re-parsed from its string form, and keys is iterated
                    // over that fresh copy.
                    JSONObject obj = new JSONObject(integration.getDetailsObject().toString());
                    Iterator<?> keys = obj.keys();
                    while (keys.hasNext()) {
                        String keyStr = (String) keys.next();
                        try {
                            jsonParams.put(keyStr, obj.get(keyStr));
                        } catch (Exception e) {

                        }
                    }
                }
                jsonParams.put("store_url", AppConfig.settings.getMyshopify_domain());
                jsonParams.put("app_key", AppConfig.settings.getApp_key());

            } catch (Exception e) {
            }

            MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
            finalApiRequestBody = RequestBody.create(mediaType, jsonParams.toString());
        } else {
            finalApiRequestBody = requestBuilder.build();
        }
        Request.Builder request_builder = new Request.Builder();
        // Version-No is sent as "1"; App-Language is added below only when languages are enabled
        // and one is selected.
        request_builder.addHeader("Api-Key", key).addHeader("App-Id", appId).addHeader("Version-No", String.valueOf(1L)).addHeader("Platform", "ANDROID").addHeader("Code-Version", "130");
        if (AppConfig.Flags.languageEnabled && AppConfig.settings.getSelectedLanguage() != null) {
            request_builder.addHeader("App-Language", AppConfig.settings.getSelectedLanguage().getCountry_code());
        }
        request_builder.url(urlString).post(finalApiRequestBody);
        // The builder is re-declared final so the subscribe callback can capture it; each
        // subscription builds a fresh Request from it.
        final Request.Builder finalRequestBuilder = request_builder;
        Observable<ArrayList<FilterModel>> loadFilters = Observable.create(new ObservableOnSubscribe<ArrayList<FilterModel>>() {
            // execute blocks the thread that subscribes, so the subscriber decides which thread
            // the network call runs on.
            public void subscribe(ObservableEmitter<ArrayList<FilterModel>> e) throws Exception {
                try {
                    Request request = finalRequestBuilder.build();
                    Response response = client.newCall(request).execute();
                    boolean success = response.isSuccessful();
                    if (success) {
                        String responseString = response.body().string();
                        JSONObject jsonResponse = new JSONObject(responseString);
                        // A missing error field throws here and reaches the catch below as
                        // onError; only a value of exactly 0 leads to parsing.
                        if (jsonResponse.getInt("error") == 0) {
                            ArrayList<FilterModel> filters = parseFilters(jsonResponse);
                            if (filters.size() > 0) {
                                e.onNext(filters);
                                e.onComplete();
                            } else {
                                // An empty parse result is treated as a failure, the same as an
                                // HTTP or server error, and all of them emit a Throwable with an
                                // empty message.
                                success = false;
                            }
                        } else {
                            success = false;
                        }
                    }
                    if (!success) {
                        e.onError(new Throwable(""));
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                    e.onError(ee);
                }
            }
        });
        return loadFilters;
    }

    /**
     * Builds one FilterModel per filter entry whose show flag is true and which ends up with at
     * least one value. A missing show, key or label, or a non-object entry, throws outside the
     * inner try and stops the whole loop. The filters collected so far are still returned.
     */
    private ArrayList<FilterModel> parseFilters(JSONObject jsonResponse) {
        ArrayList<FilterModel> filters = new ArrayList<>();
        try {
            JSONObject jobj = jsonResponse.getJSONObject("filters");
            Iterator<?> keys = jobj.keys();
            while (keys.hasNext()) {
                String inner_key = (String) keys.next();
                JSONObject jobj_inner = jobj.getJSONObject(inner_key);
                if (jobj_inner.getBoolean("show")) {
                    FilterModel filterObj = new FilterModel();
                    filterObj.setId(jobj_inner.getString("key"));
                    filterObj.setName(jobj_inner.getString("label"));
                    if (jobj_inner.has("select_type")) {
                        filterObj.setType(jobj_inner.getString("select_type"));
                    }
                    // Without display_type the filter is treated as a list, so swatch colours are
                    // read only when the server sends "swatch" explicitly.
                    String display_type = "list";
                    if (jobj_inner.has("display_type")) {
                        display_type = jobj_inner.getString("display_type");
                    }
                    // A failure while reading the values drops only this filter
                    try {
                        String key = jobj_inner.getString("key");
                        ArrayList<FilterValueModel> filter_values = new ArrayList<FilterValueModel>();
                        ArrayList<FilterValueModel> selected_values = new ArrayList<FilterValueModel>();
                        if (key.equals("app_product_price")) {
                            double min_price = 0;
                            // A literal "null" price string counts as 0; a missing field throws
                            // and drops just this filter.
                            if (!jobj_inner.getString("min_price").equalsIgnoreCase("null")) {
                                min_price = Double.parseDouble(jobj_inner.getString("min_price"));
                            }
                            double max_price = 0;
                            if (!jobj_inner.getString("max_price").equalsIgnoreCase("null")) {
                                max_price = Double.parseDouble(jobj_inner.getString("max_price"));
                            }
                            // When max_price is not above min_price no buckets are made, the value
                            // list stays empty, and the filter is dropped at the size check below.
                            if (max_price > min_price) {
                                // Split the price span into range_count equal buckets
                                int range_count = jobj_inner.getInt("range_count");
                                // Example: min 0, max 100, range_count 3 gives diff ceil(33.33) =
                                // 34 and values "0.0__34.0", "34.0__68.0", "68.0__102.0", so the
                                // last bucket can pass max. A range_count of 0 makes diff
                                // infinite, the loop never runs, and the filter is dropped.
                                double diff = Math.ceil((max_price - min_price) / range_count);
                                double current_val = min_price;
                                double next_val = min_price + diff;
                                for (int i = 0; i < range_count; i++) {
                                    FilterValueModel value = new FilterValueModel();
                                    // Every price bucket carries the filter key as its id and is
                                    // never marked selected, so price filters always have an empty
                                    // selected list.
                                    value.setId(key);
                                    String label = libHelper.formatPrice(String.valueOf(current_val), "product.price") + " " + context.getString(AppResourceIds.StringIds.priceRangeSeparator) + " " + libHelper.formatPrice(String.valueOf(next_val), "product.price");
                                    value.setLabel(label);
                                    value.setValue(current_val + "__" + next_val);
                                    value.setIs_enabled(true);
                                    value.setPosition(filter_values.size());
                                    filter_values.add(value);
                                    current_val = next_val;
                                    next_val += diff;
                                }
                            }
                        } else {
                            JSONObject jobj_values = jobj_inner.getJSONObject("items");
                            Iterator<?> keys_inner = jobj_values.keys();
                            while (keys_inner.hasNext()) {
                                String value_key = (String) keys_inner.next();
                                JSONObject jobj_value = jobj_values.getJSONObject(value_key);
                                // Items with show false are skipped entirely and do not take a
                                // position slot.
                                if (jobj_value.getBoolean("show")) {
                                    FilterValueModel value = new FilterValueModel();
                                    value.setId(jobj_value.getString("key"));
                                    value.setLabel(jobj_value.getString("label"));
                                    value.setValue(jobj_value.getString("value"));
                                    if (display_type.equals("swatch") && jobj_value.has("swatch_color")) {
                                        value.setDisplay_view(jobj_value.getString("swatch_color"));
                                    }
                                    boolean is_enabled = true;
                                    if (jobj_value.has("is_enabled")) {
                                        is_enabled = jobj_value.getBoolean("is_enabled");
                                    }
                                    value.setIs_enabled(is_enabled);
                                    boolean is_selected = false;
                                    // is_selected is read only for enabled items, so a disabled
                                    // item is never selected and keeps its default required state.
                                    if (is_enabled && jobj_value.has("is_selected")) {
                                        is_selected = jobj_value.getBoolean("is_selected");
                                        value.setRequired(is_selected);
                                    }
                                    // Each mapping entry links a key to the list of strings in its
                                    // JSON array; a non-array entry throws and drops the whole
                                    // filter.
                                    if (jobj_value.has("mapping")) {
                                        JSONObject mappingObj = jobj_value.getJSONObject("mapping");
                                        Iterator<String> mapping_keys = mappingObj.keys();
                                        HashMap<String, ArrayList<String>> mapping = new HashMap<>();
                                        while (mapping_keys.hasNext()) {
                                            String mapping_key = mapping_keys.next();
                                            JSONArray mapped_ids = mappingObj.getJSONArray(mapping_key);
                                            ArrayList<String> values = new ArrayList<String>();
                                            for (int i2 = 0; i2 < mapped_ids.length(); i2++) {
                                                values.add(mapped_ids.getString(i2));
                                            }
                                            mapping.put(mapping_key, values);
                                        }
                                        value.setMapping(mapping);
                                    }
                                    // Position is the item's index among shown values, set before
                                    // it is added, so positions run 0, 1, 2 and so on.
                                    value.setPosition(filter_values.size());
                                    if (is_selected) {
                                        // Selected items are added to both lists as the same
                                        // object, so selected_values is a subset of filter_values.
                                        selected_values.add(value);
                                    }
                                    filter_values.add(value);
                                }
                            }
                        }
                        // Filters with no shown values are left out even when show was true.
                        if (filter_values.size() > 0) {
                            filterObj.setSelectedValues(selected_values);
                            filterObj.setValues_selected_count(selected_values.size());
                            filterObj.setValues(filter_values);
                            filters.add(filterObj);
                        }
                    } catch (Exception e2) {
                    }
                }
            }
        } catch (Exception e4) {
            // A failure outside the per-filter try, such as a missing filters object, is reported
            // here, and the method still returns the filters gathered so far, which may be empty.
            new ErrorReportTask(context, e4, AppConfig.settings.getApp_id(), "", this.getClass().getSimpleName());
        }
        return filters;
    }
}
