/*
 * A bound service that receives screen requests as Messages on the main looper, dispatches them by
 * message code and answers each one through the sender's replyTo Messenger under the same code.
 * CatalogRequests gets the first chance at every request, and the rest go to the switch in handle.
 * Synchronous work replies directly. Observable-based work runs on IO threads through replyWith
 * and is tracked in one CompositeDisposable that onDestroy clears. Failures on either path reply
 * with REQUEST_STATUS false and the request's TAG.
 */
package beltanex.android.app.background;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Locale;

import beltanex.android.app.R;
import beltanex.android.app.helpers.AppDetailsHelper;
import ecommerce.plobalapps.shopify.account.CustomerLogin;
import ecommerce.plobalapps.shopify.account.CustomerRegister;
import ecommerce.plobalapps.shopify.account.FilterLoader;
import ecommerce.plobalapps.shopify.account.ReplyDispatcher;
import ecommerce.privaza.shopify.common.CartService;
import ecommerce.privaza.shopify.common.GetConfigHandler;
import ecommerce.privaza.shopify.database.ShopifyDbHelper;
import ecommerce.privaza.shopify.remote.LimespotLogTask;
import ecommerce.privaza.shopify.remote.ProductLoader;
import ecommerce.privaza.shopify.remote.UserRegistrar;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.FormModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.SortItems;
import privaza.android.baselib.model.WishListItem;

/**
 * The background service the screens bind (BaseShopActivity). Each request arrives as a message
 * code with a Bundle and the screen's Messenger in replyTo; the service hands it to the request
 * class of that code, which replies to the screen under the same code:
 * 8 login (CustomerLogin), 9 cart line (CartService), 10 wishlist (the wishlist table),
 * 12 sort options (the product list settings), 20 registration form (TAG init) and registration
 * (CustomerRegister), 23 sign-out (ReplyDispatcher), 33 filter list (FilterLoader), 34 screen
 * settings (GetConfigHandler), 59 LimeSpot user, activity and product box (UserRegistrar,
 * LimespotLogTask, ProductLoader).
 */
public class ShopService extends Service {
    private static final String TAG = "ShopService";

    /**
     * The handler runs on the main looper, so requests are handled one at a time on the main
     * thread.
     */
    private final Messenger messenger = new Messenger(new RequestHandler(Looper.getMainLooper()));
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind returns the same Messenger, so all screens share one handler and one request
        // queue.
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        // Disposing the pending work means replies still in flight are never sent after the
        // service is destroyed.
        disposables.clear();
        super.onDestroy();
    }

    private final class RequestHandler extends Handler {
        RequestHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            Bundle data = message.getData();
            Messenger replyTo = message.replyTo;
            // Any exception thrown while starting a request, such as one from a malformed bundle,
            // becomes a failure reply carrying the request's TAG instead of ending the service.
            try {
                handle(message.what, data, replyTo);
            } catch (Exception e) {
                Log.w(TAG, "request " + message.what + " failed", e);
                reply(replyTo, message.what, failure(data));
            }
        }
    }

    void handle(int what, Bundle data, Messenger replyTo) throws Exception {
        // Codes 10 and 33 reach the cases below only when CatalogRequests returns false for them.
        if (CatalogRequests.handle(this, what, data, replyTo)) return;
        Context context = getApplicationContext();
        switch (what) {
            case 8:
                // No reply is sent here; the code and replyTo are passed on to CustomerLogin.
                new CustomerLogin(what, replyTo, context, data.getString("EMAIL"), data.getString("PASSWORD"), null).execute();
                break;
            case 9:
                addToCart(what, data, replyTo);
                break;
            case 10:
                wishlist(what, data, replyTo);
                break;
            case 12:
                reply(replyTo, what, sortOptions());
                break;
            case 20:
                // TAG may be of any type or absent; String.valueOf turns a missing TAG into
                // "null", which selects the registration branch.
                if (getString(R.string.init).equalsIgnoreCase(String.valueOf(data.get("TAG")))) {
                    reply(replyTo, what, registrationForm());
                } else {
                    @SuppressWarnings("unchecked")
                    ArrayList<FormModel> form = (ArrayList<FormModel>) data.getSerializable(getString(R.string.list));
                    // The filled-in form arrives as a serialized list under the list key.
                    new CustomerRegister(what, replyTo, context, form, null).collectFormValues();
                }
                break;
            case 23:
                // The source screen name defaults to an empty string when absent.
                new ReplyDispatcher(what, replyTo, context, data.getString(getString(R.string.tag_analytics_macro_source_screen), "")).dispatch();
                break;
            case 33:
                filters(what, data, replyTo);
                break;
            case 34:
                screenConfig(what, data, replyTo);
                break;
            case 59:
                engagement(what, data, replyTo);
                break;
            default:
                // Unknown codes get no reply.
                Log.w(TAG, "no request for code " + what);
        }
    }

    // ---- replies ----

    static void reply(Messenger replyTo, int what, Bundle data) {
        // A request without a replyTo is still carried out, but its answer is dropped.
        if (replyTo == null) {
            return;
        }
        // Message.obtain takes a pooled message; the reply carries no replyTo of its own.
        Message message = Message.obtain(null, what);
        message.setData(data);
        try {
            replyTo.send(message);
        } catch (RemoteException e) {
            // A client that has gone away only produces a log line.
            Log.w(TAG, "reply " + what + " not delivered", e);
        }
    }

    /**
     * Builds the failure answer. TAG is copied as text so the screen can match the failure to its
     * request, whatever type the TAG had.
     */
    private static Bundle failure(Bundle request) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("REQUEST_STATUS", false);
        if (request != null && request.get("TAG") != null) {
            bundle.putString("TAG", String.valueOf(request.get("TAG")));
        }
        return bundle;
    }

    /** Runs the request's work off the main thread and replies with its bundle, or a failure. */
    private void replyWith(Messenger replyTo, int what, Bundle request, Observable<Bundle> work) {
        // Adding the subscription lets onDestroy dispose it, and the reply is delivered on the
        // main thread like the synchronous replies.
        disposables.add(work.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bundle -> reply(replyTo, what, bundle), error -> {
                    Log.w(TAG, "request " + what + " failed", error);
                    reply(replyTo, what, failure(request));
                }));
    }

    // ---- 9: a cart line from a screen ----

    private void addToCart(int what, Bundle data, Messenger replyTo) {
        ShoppingCartItem item = data.getParcelable(getString(R.string.cart_item));
        // Starts from the failure bundle so the TAG is echoed; only a present cart item flips the
        // status to true.
        Bundle result = failure(data);
        if (item != null) {
            new CartService(getApplicationContext()).addItem(item);
            // Broadcast after the add so cart views refresh.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("cart_update_broadcast"));
            result.putBoolean("REQUEST_STATUS", true);
        }
        reply(replyTo, what, result);
    }

    // ---- 10: the wishlist (add toggles the product's variant in the list) ----

    private void wishlist(int what, Bundle data, Messenger replyTo) {
        ShopifyDbHelper database = ShopifyDbHelper.getInstance(getApplicationContext());
        Bundle result = new Bundle();
        String tag = data.getString("TAG", "");
        result.putString("TAG", tag);
        // Only TAG add toggles; any other tag just reports the current count.
        if (tag.equalsIgnoreCase(getString(R.string.add))) {
            ProductModel product = data.getParcelable(getString(R.string.wish_list));
            String variantId = data.getString("VARIANT", "");
            // An empty VARIANT falls back to the first variant, as in CatalogRequests.
            if (TextUtils.isEmpty(variantId) && product.getVariantList() != null && !product.getVariantList().isEmpty()) {
                variantId = product.getVariantList().get(0).getVariants_Id();
            }
            boolean listed = false;
            // Here a product counts as listed only with the same variant, so another variant of
            // the same product is added alongside it.
            for (WishListItem item : database.getWishList()) {
                if (item.getProduct() != null && product.getProduct_id().equals(item.getProduct().getProduct_id())
                        && variantId.equals(item.getVariant_id())) {
                    listed = true;
                }
            }
            if (listed) {
                database.removeWishListItem(product.getProduct_id(), variantId);
            } else {
                // The whole product is stored as Gson JSON together with its variant.
                database.saveWishListItem(product.getProduct_id(), new Gson().toJson(product), variantId);
            }
            result.putBoolean("is_added", !listed);
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("update_on_wishlist_api_response"));
        }
        // The count is read after any change and sent with every answer, whether or not it was an
        // add.
        result.putInt("count", database.getWishList().size());
        result.putBoolean("REQUEST_STATUS", true);
        reply(replyTo, what, result);
    }

    // ---- 12: the product list's sort options (settings.plp.sorting) ----

    private Bundle sortOptions() {
        SharedPreferences preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        Bundle result = new Bundle();
        ArrayList<SortItems> items = new ArrayList<>();
        try {
            // Read from the stored init answer: a search writes its own sort options under "sorting" too, in a form that is not JSON.
            JSONArray sorting = new JSONObject(preferences.getString(getString(R.string.init_json), "{}")).getJSONObject("app")
                    .getJSONObject("dependency_json").getJSONObject("ecomm").getJSONObject("settings").getJSONObject("plp").optJSONArray("sorting");
            // A missing sorting array yields no options, while a missing object above it throws
            // and is caught below.
            if (sorting == null) sorting = new JSONArray();
            for (int i = 0; i < sorting.length(); i++) {
                JSONObject option = sorting.getJSONObject(i);
                SortItems item = new SortItems();
                // A missing value or label throws out of the loop, and the options read before it
                // are kept.
                item.setId(option.getString("value"));
                item.setName(option.getString("label"));
                item.setSort_by(sortKey(option.getString("value")));
                items.add(item);
            }
        } catch (Exception e) {
            Log.w(TAG, "sort options not readable", e);
        }
        // The status is true when at least one option was read; the list key is always present,
        // even when empty.
        result.putBoolean("REQUEST_STATUS", !items.isEmpty());
        result.putSerializable(getString(R.string.avail_soting_type_list), items);
        return result;
    }

    /** A collection sort key as the product list names it: PRICE-DESC is price-desc, TITLE alpha-asc. */
    private String sortKey(String value) {
        // The match ignores case and uses the US locale: "price-desc" matches PRICE-DESC, and any
        // unknown value, such as RELEVANCE, falls back to manual_asc.
        switch (value.toUpperCase(Locale.US)) {
            case "PRICE":
                return getString(R.string.price_asc);
            case "PRICE-DESC":
                return getString(R.string.price_desc);
            case "TITLE":
                return getString(R.string.title_asc);
            case "TITLE-DESC":
                return getString(R.string.title_desc);
            case "CREATED-DESC":
                return getString(R.string.created_desc);
            case "BEST_SELLING":
                return getString(R.string.best_selling_desc);
            default:
                return getString(R.string.manual_asc);
        }
    }

    // ---- 20 (TAG init): the registration form of the login settings ----

    private Bundle registrationForm() {
        String form = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString(getString(R.string.pref_form), "");
        Bundle result = new Bundle();
        result.putString("TAG", getString(R.string.init));
        // Success means a stored form string exists; the check_internet message is included either
        // way, so the screen has it to show on failure.
        result.putBoolean("REQUEST_STATUS", !TextUtils.isEmpty(form));
        result.putString(getString(R.string.list), form);
        result.putString(getString(R.string.message), getString(R.string.check_internet));
        return result;
    }

    // ---- 33: the filters of a collection (the app maker's filters API) ----

    private void filters(int what, Bundle data, Messenger replyTo) throws Exception {
        // The default app details are computed even when app_details is given, because the
        // argument is evaluated first; invalid JSON throws into handleMessage's failure reply.
        JSONObject appDetails = new JSONObject(data.getString("app_details", AppDetailsHelper.getInstance().getAppDetails(this).toString()));
        CategoryModel category = data.getParcelable(getString(R.string.categorymodel));
        IntegrationsModel integrations = (IntegrationsModel) data.getSerializable(getString(R.string.integrations));
        FilterLoader loader = new FilterLoader(replyTo, getApplicationContext(), appDetails, category, "", null, integrations);
        // The result of fetchFilters is wrapped under the list key with TAG list, the same shape
        // CatalogRequests sends.
        replyWith(replyTo, what, data, loader.fetchFilters().map(filters -> {
            Bundle result = new Bundle();
            result.putBoolean("REQUEST_STATUS", true);
            result.putString("TAG", getString(R.string.list));
            result.putParcelableArrayList(getString(R.string.list), filters);
            return result;
        }));
    }

    // ---- 34: a screen's settings (TAG: the screen, e.g. product) ----

    private void screenConfig(int what, Bundle data, Messenger replyTo) {
        String screen = data.getString("TAG", "");
        // TAG names the screen whose settings are requested, and it is echoed back so the answer
        // can be matched.
        replyWith(replyTo, what, data, new GetConfigHandler(getApplicationContext(), screen, new JSONObject()).sendRequest().map(config -> {
            Bundle result = new Bundle();
            result.putString("TAG", screen);
            result.putBoolean("REQUEST_STATUS", true);
            // A settings value that is not a JSONObject still succeeds, but the answer has only
            // TAG and status; missing booleans read as false.
            if (config.object1 instanceof JSONObject) {
                JSONObject settings = (JSONObject) config.object1;
                result.putBoolean(getString(R.string.filter), settings.optBoolean(getString(R.string.filter)));
                result.putBoolean("show_default_variant_only", settings.optBoolean("show_default_variant_only"));
                // reviews is passed on as JSON text, and only when it is an object.
                if (settings.optJSONObject("reviews") != null) {
                    result.putString("reviews", settings.getJSONObject("reviews").toString());
                }
            }
            return result;
        }));
    }

    // ---- 59: LimeSpot (TAG LIMESPOT: type Users, ACTIVTY_LOG, or a product box with its ID) ----

    private void engagement(int what, Bundle data, Messenger replyTo) {
        if (!"LIMESPOT".equalsIgnoreCase(data.getString("TAG", ""))) {
            // Other engagement services have no request class here; the event is only logged.
            Log.i(TAG, "event " + data.getString("TAG") + ": " + data.getString(getString(R.string.type)));
            // No reply is sent for these events.
            return;
        }
        String type = data.getString(getString(R.string.type), "");
        Context context = getApplicationContext();
        // The type is matched exactly, case included; any other type, including an empty one, is
        // handed to ProductLoader as the product box to load.
        if (type.equals("Users")) {
            replyWith(replyTo, what, data, new UserRegistrar(context).registerUser());
        } else if (type.equals("ACTIVTY_LOG")) {
            replyWith(replyTo, what, data, new LimespotLogTask(context, data).getObservable());
        } else {
            replyWith(replyTo, what, data, new ProductLoader(context, data, type).fetchProductsAsync());
        }
    }
}
