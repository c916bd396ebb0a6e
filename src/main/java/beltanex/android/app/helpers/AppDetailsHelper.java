/*
 * Gathers JSON builders and fetches that screens and login hooks share, through one instance from
 * getInstance. App and customer details come from ApiCredentials, AppConfig and two preference
 * files, and are packed into JSONObject for callers. getFeatureDetails and createFragment read the
 * same feature_id resource strings, one to tag a container and one to build the screen. encrypt
 * and sign work on byte arrays: sign can take encrypt's output to produce a tag over it.
 * fetchProducts and fetchProductDetails start Rx calls on the io scheduler and deliver results to
 * a TaskCallback on the main thread.
 */
package beltanex.android.app.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.clevertap.android.sdk.CleverTapAPI;

import androidx.fragment.app.Fragment;

import org.json.JSONException;
import com.shopify.buy3.Storefront;
import ecommerce.privaza.shopify.buy3.product.fetch.ProductListEnricher;
import ecommerce.privaza.shopify.common.SDKUtility;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import org.json.JSONArray;
import java.util.ArrayList;
import privaza.android.baselib.callbacks.TaskCallback;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import org.json.JSONObject;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import beltanex.android.app.R;
import com.shopify.buy3.Storefront;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.privaza.shopify.buy3.model.Customer;
import ecommerce.privaza.shopify.buy3.product.fetch.ProductByIdsFetcher;
import ecommerce.privaza.shopify.common.SDKUtility;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import privaza.android.baselib.callbacks.TaskCallback;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ProductModel;
import beltanex.android.app.cart.ShoppingCartFragment;
import beltanex.android.app.fragments.HomeFragment;
import beltanex.android.app.fragments.HomeThreeFragment;
import beltanex.android.app.fragments.HomeTwoFragment;
import beltanex.android.app.fragments.ImageGridFragment;
import beltanex.android.app.fragments.ProfileFragment;
import beltanex.android.app.fragments.TabsMoreFragment;
import beltanex.android.app.fragments.category.CategoryListFragment;
import privaza.android.baselib.cart.ApiCredentials;
import privaza.android.baselib.cart.AppConfig;
import privaza.android.baselib.cart.ShoppingCartStore;
import privaza.android.baselib.model.AddressModel;

/**
 * The app's and the signed-in customer's details as the screens and hooks pass them on, the
 * screens of the app's features, the multipass token parts of the login, and what follows a login.
 */
public class AppDetailsHelper extends ProductHelper {
    /** The customer details file and keys the data layer's Utility writes at login. */
    private static final String USER_DETAILS = "user_new_basic_details";
    /**
     * Created lazily; getInstance is synchronized so threads racing on first use get the same
     * object.
     */
    private static AppDetailsHelper instance;

    public AppDetailsHelper() {
    }

    public static synchronized AppDetailsHelper getInstance() {
        if (instance == null) {
            instance = new AppDetailsHelper();
        }
        return instance;
    }

    /** The app's ids and keys for the maker's API and the shop it sells from. */
    public JSONObject getAppDetails(Context context) {
        JSONObject details = new JSONObject();
        try {
            // Must run before the static ApiCredentials fields below are read.
            ApiCredentials.load(context.getApplicationContext());
            details.put("app_id", ApiCredentials.appId);
            details.put("app_key", ApiCredentials.appKey);
            details.put("api_key", ApiCredentials.apiKey);
            details.put("name", AppConfig.appModel.getName());
            // Read from the preferences file named after the package; "" when it was never stored.
            details.put("shop_url", context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("shop_url", ""));
            details.put("platform", "ANDROID");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return details;
    }

    // ---- the app's features (app_features of the init config) ----

    /**
     * The feature's details as a feature container takes them: the feature with the container_id
     * of its kind (feature_id), unless it names its container itself; null for a feature of no
     * known kind.
     */
    public JSONObject getFeatureDetails(Context context, JSONObject feature) {
        if (feature == null) {
            return null;
        }
        try {
            // A parsed copy, so adding container_id below leaves the caller's feature unchanged.
            JSONObject details = new JSONObject(feature.toString());
            // A feature that already names its container is returned as the copy, without the
            // mapping below.
            if (details.has("container_id")) {
                return details;
            }
            // A missing feature_id reads as "", which matches no branch below unless a resource
            // string is empty, and so gives null.
            String featureId = details.optString("feature_id");
            String containerId;
            if (featureId.equalsIgnoreCase(context.getString(R.string.config_shop_more))) {
                containerId = "7";
            } else if (featureId.equalsIgnoreCase(context.getString(R.string.config_shop_profile))) {
                containerId = "5";
            } else if (featureId.equalsIgnoreCase(context.getString(R.string.config_shop_cart))) {
                containerId = "2";
            } else if (featureId.equalsIgnoreCase(context.getString(R.string.config_shop_categories))) {
                containerId = "CONTAINER_CATEGORY";
            } else if (featureId.equalsIgnoreCase(context.getString(R.string.config_shop_home))) {
                containerId = "8";
            } else if (featureId.equalsIgnoreCase(context.getString(R.string.config_shop_image_gallery))) {
                containerId = "CONTAINER_IMAGES_GRID";
            } else if (featureId.equals("31")) {
                containerId = "31";
            } else {
                return null;
            }
            details.put("container_id", containerId);
            return details;
        } catch (JSONException e) {
            // Any JSON failure gives null, the same answer as an unknown kind.
            return null;
        }
    }

    /** The screen of a feature by its kind (feature_id, layout_id), or null for a kind without one. */
    public Fragment createFragment(Context context, JSONObject feature) {
        if (feature == null) {
            return null;
        }
        String featureId = feature.optString("feature_id");
        // The layout only matters for home, where it picks between three home screens, and for the
        // cart screen, which receives it. A missing layout_id gives "" and the plain HomeFragment.
        String layoutId = feature.optString("layout_id");
        if (featureId.equalsIgnoreCase(context.getString(R.string.config_shop_profile))) {
            return new ProfileFragment();
        } else if (featureId.equalsIgnoreCase(context.getString(R.string.config_shop_home))) {
            if (layoutId.equalsIgnoreCase(context.getString(R.string.layout_id_home_3))) {
                return new HomeThreeFragment();
            } else if (layoutId.equalsIgnoreCase(context.getString(R.string.layout_id_home_2))) {
                return new HomeTwoFragment();
            }
            return new HomeFragment();
        } else if (featureId.equalsIgnoreCase(context.getString(R.string.config_shop_categories))) {
            return new CategoryListFragment();
        } else if (featureId.equalsIgnoreCase(context.getString(R.string.config_shop_cart))) {
            return new ShoppingCartFragment(layoutId);
        } else if (featureId.equalsIgnoreCase(context.getString(R.string.config_shop_more))) {
            return new TabsMoreFragment();
        } else if (featureId.equalsIgnoreCase(context.getString(R.string.config_shop_image_gallery))) {
            return new ImageGridFragment();
        }
        return null;
    }

    // ---- the signed-in customer ----

    /**
     * {"customer_details": {id, email, first_name, last_name}} of the signed-in customer, with the
     * given address under "address"; an empty object when nobody is signed in.
     */
    public JSONObject getCustomerDetails(Context context, AddressModel address) {
        JSONObject result = new JSONObject();
        SharedPreferences user = context.getSharedPreferences(USER_DETAILS, Context.MODE_PRIVATE);
        // The customer's ID decides whether someone is signed in; without one the caller gets {}
        // with no customer_details key.
        if (TextUtils.isEmpty(user.getString("ID", ""))) {
            return result;
        }
        try {
            JSONObject customer = new JSONObject();
            customer.put("id", user.getString("ID", ""));
            customer.put("email", user.getString("EMAIL", ""));
            customer.put("first_name", user.getString("FIRSTNAME", ""));
            customer.put("last_name", user.getString("LASTNAME", ""));
            if (address != null) {
                JSONObject addressJson = new JSONObject();
                addressJson.put("first_name", address.getFirst_name());
                addressJson.put("last_name", address.getLast_name());
                addressJson.put("address1", address.getAddress1());
                addressJson.put("address2", address.getAddress2());
                addressJson.put("city", address.getCity());
                // The address model's state, pincode and mobile go out under province, zip and
                // phone.
                addressJson.put("province", address.getState());
                addressJson.put("zip", address.getPincode());
                addressJson.put("country", address.getCountry());
                addressJson.put("phone", address.getMobile());
                customer.put("address", addressJson);
            }
            result.put("customer_details", customer);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public JSONObject buildCustomerDetails(Context context, AddressModel address) {
        return getCustomerDetails(context, address);
    }

    /** After a login: the customer becomes the engagement profile's user. */
    public void onUserLoggedIn(Activity activity) {
        SharedPreferences user = activity.getSharedPreferences(USER_DETAILS, Context.MODE_PRIVATE);
        CleverTapAPI cleverTap = ShoppingCartStore.getCleverTapInstance(activity.getApplicationContext());
        // With no engagement SDK instance or no signed-in customer, nothing is sent.
        if (cleverTap == null || TextUtils.isEmpty(user.getString("ID", ""))) {
            return;
        }
        HashMap<String, Object> profile = new HashMap<>();
        profile.put("Identity", user.getString("ID", ""));
        profile.put("Email", user.getString("EMAIL", ""));
        // The trim drops the space when one name part is missing; a first name with an empty last
        // name gives just the first name.
        profile.put("Name", (user.getString("FIRSTNAME", "") + " " + user.getString("LASTNAME", "")).trim());
        cleverTap.onUserLogin(profile);
    }

    // ---- multipass token: AES-128-CBC of the profile with a random IV, signed with HMAC-SHA256 ----

    /** The IV followed by the profile JSON encrypted with the key. */
    public byte[] encrypt(JSONObject profile, byte[] encryptionKey) throws GeneralSecurityException {
        // A fresh random IV on every call makes encrypting the same profile twice give different
        // bytes; it travels in front of the ciphertext so whoever decrypts can read it back.
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(encryptionKey, "AES"), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(profile.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // The output is the IV followed by the ciphertext. A 20-byte profile pads to 32 bytes, so
        // the result is 16 + 32 = 48 bytes.
        byte[] out = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
        return out;
    }

    public byte[] sign(byte[] signingKey, byte[] data) throws GeneralSecurityException {
        // HMAC-SHA256 always yields a 32-byte tag, whatever the data length.
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(signingKey, "HmacSHA256"));
        return mac.doFinal(data);
    }

    // ---- products and conditions of the order screens ----

    private Context productContext;

    /** Takes the context the product requests run in; called once before fetchProducts. */
    public void prepare(Context context, Object config) {
        // Only the application context is kept, so this long-lived singleton never holds an
        // activity.
        productContext = context.getApplicationContext();
    }

    /**
     * Loads the given products (by product_id) from the shop, with the named metafields, and hands
     * the list to the callback on the main thread; a failure goes to onTaskFailed.
     */
    public void fetchProducts(Context context, ArrayList<ProductModel> products, CompositeDisposable disposables, boolean variantLevel,
                              boolean singleImage, ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers, TaskCallback callback) {
        // Uses the context from prepare when set, else the caller's application context.
        Context appContext = productContext != null ? productContext : context.getApplicationContext();
        StringBuilder ids = new StringBuilder();
        for (ProductModel product : products) {
            // The product ids are joined with commas: products 11 and 22 give "11,22", and an
            // empty list gives "".
            if (ids.length() > 0) {
                ids.append(",");
            }
            ids.append(product.getProduct_id());
        }
        ConfigModel request = new ConfigModel();
        // The metafield identifiers reach the fetcher through object1 of a fresh ConfigModel.
        request.object1 = metafieldIdentifiers;
        Disposable call = new ProductByIdsFetcher(SDKUtility.graphClient(), appContext, Utility.getInstance(appContext).getShop_url(), singleImage)
                .fetchByIds(ids.toString(), request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onTaskCompleted, callback::onTaskFailed);
        // With no container given, the call isn't tracked and can't be cancelled by the caller.
        if (disposables != null) {
            disposables.add(call);
        }
    }

    /**
     * Whether every condition holds for the order in config.object3. A condition names an order
     * field (financial_status, fulfillment_status, name), an operator (equals, not_equals, in) and
     * a value (a list for in); an unknown field or operator does not hold.
     */
    public boolean checkConditions(JSONArray conditions, ConfigModel config) throws JSONException {
        // Requires config.object3 to hold a Customer.Order; any other type fails this cast.
        Customer.Order order = (Customer.Order) config.object3;
        // A null or empty array has no condition that can fail, so it returns true.
        for (int i = 0; conditions != null && i < conditions.length(); i++) {
            JSONObject condition = conditions.getJSONObject(i);
            String field = condition.optString("key");
            // Only these three keys are known; any other key gives null and the whole check fails.
            String actual = "financial_status".equals(field) ? order.getFinancialStatus()
                    : "fulfillment_status".equals(field) ? order.getFulfillmentStatus()
                    : "name".equals(field) ? order.name : null;
            if (actual == null) {
                return false;
            }
            // A condition without an operator is treated as equals.
            switch (condition.optString("operator", "equals")) {
                case "equals":
                    // getString throws a JSONException when value is missing, and it propagates to
                    // the caller.
                    if (!actual.equalsIgnoreCase(condition.getString("value"))) return false;
                    break;
                case "not_equals":
                    if (actual.equalsIgnoreCase(condition.getString("value"))) return false;
                    break;
                // Example: value ["paid","refunded"] with a financial status of "PAID" matches
                // case-blind, so the condition holds.
                case "in": {
                    JSONArray values = condition.getJSONArray("value");
                    boolean found = false;
                    for (int j = 0; j < values.length() && !found; j++) {
                        found = actual.equalsIgnoreCase(values.getString(j));
                    }
                    if (!found) return false;
                    break;
                }
                default:
                    return false;
            }
        }
        return true;
    }

    // ---- checkout: prefilled address and cart for a checkout page, checkout products ----

    /** The address and email a checkout page opens with. */
    public JSONObject buildAddressDetails(Context context, AddressModel address, String email) {
        JSONObject details = new JSONObject();
        try {
            // The email is added only when non-empty; the address fields are added only when an
            // address is given.
            if (!TextUtils.isEmpty(email)) {
                details.put("email", email);
            }
            if (address != null) {
                details.put("first_name", address.getFirst_name());
                details.put("last_name", address.getLast_name());
                details.put("address1", address.getAddress1());
                details.put("address2", address.getAddress2());
                details.put("city", address.getCity());
                details.put("province", address.getState());
                details.put("zip", address.getPincode());
                details.put("country", address.getCountry());
                details.put("phone", address.getMobile());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return details;
    }

    /** The cart a checkout page opens with: its lines and the values of the checkout integrations. */
    public JSONObject buildCartDetails(Context context, ArrayList<ShoppingCartItem> items, ArrayList<IntegrationsModel> integrations) {
        JSONObject cart = new JSONObject();
        try {
            JSONArray lines = new JSONArray();
            for (ShoppingCartItem item : items) {
                // Null lines are skipped; a line without a product gets "" for its product id and
                // title.
                if (item == null) {
                    continue;
                }
                JSONObject line = new JSONObject();
                line.put("product_id", item.getProduct() != null ? item.getProduct().getProduct_id() : "");
                line.put("variant_id", item.getVariant_id());
                line.put("quantity", item.getQuantity());
                line.put("title", item.getProduct() != null ? item.getProduct().getTitle() : "");
                lines.put(line);
            }
            cart.put("items", lines);
            JSONObject attributes = new JSONObject();
            if (integrations != null) {
                for (IntegrationsModel integration : integrations) {
                    // Only integrations with both a type and a value are used; when a type
                    // repeats, the later value replaces the earlier one.
                    if (!TextUtils.isEmpty(integration.getType()) && !TextUtils.isEmpty(integration.getValue())) {
                        attributes.put(integration.getType(), integration.getValue());
                    }
                }
            }
            cart.put("attributes", attributes);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cart;
    }

    /** The products again from the shop, with their current details, for the checkout lines. */
    public void fetchProductDetails(Activity activity, ArrayList<ProductModel> products, String source,
                                    ArrayList<Storefront.HasMetafieldsIdentifier> metafields, boolean filterFlag,
                                    boolean fetchAll, TaskCallback callback) {
        // Called before graphClient() is read, the same order as CategoryListFragment.refresh.
        SDKUtility.getInstance(activity.getApplicationContext());
        // The enricher gets the fixed name "checkout" together with the filter and fetch-all flags
        // and the metafields.
        new ProductListEnricher(SDKUtility.graphClient(), activity.getApplicationContext(), "checkout", filterFlag, fetchAll, metafields)
                .fetchProducts(products)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onTaskCompleted, callback::onTaskFailed);
    }
}
