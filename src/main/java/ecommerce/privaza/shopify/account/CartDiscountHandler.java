/*
 * Applies a discount code to the remote cart and reports the outcome through the reply Messenger
 * or, when one is given, the TaskCallback. The constructor builds currentCode, possibly appending
 * a code kept in SharedPreferences, and applyDiscount sends it through CartService2. If the
 * combined code is rejected, the code is retried once with the typed code alone. A cart that
 * accepts the code but shows no discount amount is checked against price rules read from a script
 * endpoint, where a SHIPPING_LINE rule counts as free shipping. Success syncs the cart held in
 * SDKUtility into the local database, and failure with no discount amount reapplies an empty code.
 */
package ecommerce.privaza.shopify.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.shopify.buy3.Storefront;

import ecommerce.privaza.shopify.R;
import ecommerce.privaza.shopify.cart.repository.CartService2;
import ecommerce.privaza.shopify.buy3.localization.CartQueryDefinitionBuilder;
import ecommerce.privaza.shopify.buy3.model.CartLineItem;
import ecommerce.privaza.shopify.buy3.model.CartModel;
import ecommerce.privaza.shopify.buy3.model.DiscountCode;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.database.ShopifyDbHelper;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.callback.TaskCallback;
import privaza.android.baselib.cart.AnalyticsTracker;
import privaza.android.baselib.cart.AppConfig;
import privaza.android.baselib.cart.AppLog;
import privaza.android.baselib.cart.ErrorReportTask;
import privaza.android.baselib.cart.ShoppingCartStore;
import privaza.android.baselib.network.NetworkStatusChecker;
import privaza.android.baselib.model.ShoppingCartItem;

public class CartDiscountHandler {
    private Context context = null;
    private String discountCode;
    /**
     * Receives the result Messages when callback is null; messageWhat becomes the what of each
     * Message sent.
     */
    private Messenger replyMessenger = null;
    private int messageWhat;
    private int pendingCount = 0;
    private Storefront.CartQueryDefinition cartQuery;
    /**
     * Snapshot of CartModel's discount taken when applyDiscount starts; finishSuccess reports it
     * as the failed discount when no applied discount is found.
     */
    private DiscountCode appliedDiscount;
    private TaskCallback callback;
    /**
     * Code actually sent to the cart service. It starts as discountCode plus any saved code, is
     * cut back to discountCode for the retry, and is set empty by fetchCart.
     */
    private String currentCode;
    /**
     * Read from SharedPreferences only when SDKUtility has no local discount; otherwise it stays
     * null, which disables the combined-code retry.
     */
    private String savedCode;
    /**
     * Set once an attempt fails, so that the next rejection is reported instead of retried.
     */
    boolean retried;
    /**
     * Amount computed from the cart after a coded attempt. reportFailure clears the code remotely
     * only while this is zero or less.
     */
    float discountAmount = 0.0f;
    private SDKUtility sdkUtility;
    /**
     * Force flag from the request data; fetchCart's handler unboxes it to decide whether to push
     * the pending local discount again.
     */
    private Boolean applyOnSuccess;

    /**
     * Reads the code and force flag from data using resource-string keys. Any exception from the
     * flag read is only printed, which leaves applyOnSuccess null.
     */
    public CartDiscountHandler(int messageWhat, Messenger messenger, Context context, Bundle data, TaskCallback callback) {
        this.messageWhat = messageWhat;
        this.replyMessenger = messenger;
        this.context = context;
        sdkUtility = SDKUtility.getInstance(context);
        discountCode = data.getString(context.getString(R.string.disc_code));
        try {
            applyOnSuccess = data.getBoolean(context.getString(R.string.force_discount));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        currentCode = discountCode;
        cartQuery = new CartQueryDefinitionBuilder(context);
        this.callback = callback;
        // Append the saved discount code when no local discount is set
        if (sdkUtility.getLocalDiscount() == null) {
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            savedCode = prefs.getString(context.getString(R.string.disc_code_id), "");
            if(!TextUtils.isEmpty(savedCode)) {
                // The saved code is appended with no separator, and only when currentCode does not
                // already contain it. For example, discountCode "SAVE10" with saved "VIP" sends
                // "SAVE10VIP". A null discountCode skips the append.
                if (currentCode != null && !currentCode.contains(savedCode)) {
                    currentCode += savedCode;
                }
            }
        }
    }
    /**
     * Entry point, and also re-entered for the retry. A null or empty discountCode goes to
     * fetchCart, which applies an empty code instead of a real one.
     */
    public void applyDiscount() {
        AppLog.info("DiscountApplied",discountCode+"....");
        appliedDiscount = CartModel.getDiscount();
        if (discountCode != null && !discountCode.isEmpty()) {
            fetchCartWithCode();
        } else {
            fetchCart();
        }
    }


    /**
     * Clears the local discount, then reports a successful request in both branches. The code
     * field carries discountCode only if CartModel's discount is marked applied, and is empty
     * otherwise, so receivers must check the code to tell the branches apart. Both branches log
     * analytics and then sync line items. Any exception, including a failed send, goes to
     * ErrorReportTask.
     */
    private void finishSuccess() {
        try {
            DiscountCode discount = CartModel.getDiscount();
            sdkUtility.setLocalDiscount(null);
            if (discount != null && discount.applied) {
                if (callback == null) {
                    Message msg = Message.obtain(null, messageWhat);
                    Bundle bundle = new Bundle();
                    bundle.putString("TAG", context.getString(R.string.apply_discount));
                    bundle.putString(context.getString(R.string.disc_code), discountCode);
                    bundle.putBoolean("REQUEST_STATUS", true);
                    msg.setData(bundle);
                    replyMessenger.send(msg);
                } else {
                    callback.onTaskCompleted(discountCode);
                }
                reportDiscount(discount, true);
            } else {
                if (callback == null) {
                    Message msg = Message.obtain(null, messageWhat);
                    Bundle bundle = new Bundle();
                    bundle.putString("TAG", context.getString(R.string.apply_discount));
                    bundle.putString(context.getString(R.string.disc_code), "");
                    bundle.putBoolean("REQUEST_STATUS", true);
                    msg.setData(bundle);
                    replyMessenger.send(msg);
                } else {
                    callback.onTaskCompleted("");
                }
                reportDiscount(appliedDiscount, false);
            }
            // Runs after reporting, so the database and cart store follow the cart last stored in
            // SDKUtility.
            applyCartItems(sdkUtility.getCart().lineItems);
        } catch (Exception e) {
            new ErrorReportTask(context, e, AppConfig.appDetails.getApp_id(), "", this.getClass().getSimpleName());
        }
    }

    /**
     * Sends one analytics event carrying the discount's code and amount, a success or failure
     * status, and fixed screen and flow labels. Any exception here ends in ErrorReportTask with no
     * event sent.
     */
    private void reportDiscount(DiscountCode discount, boolean status) {
        try {
            AnalyticsTracker tracker = AnalyticsTracker.getInstance(context.getApplicationContext());
            HashMap<String, Object> data = new HashMap<>();
            data.put(context.getString(R.string.discount_code), discount.code);
            data.put(context.getString(R.string.discount_amt), discount.amount);
            if (status) {
                data.put(context.getString(R.string.status), context.getString(R.string.discount_success));
            } else {
                data.put(context.getString(R.string.status), context.getString(R.string.discount_fail));
            }
            JSONObject appData = new JSONObject();
            appData.put(context.getString(R.string.screen_name), context.getString(R.string.discount_screen));
            appData.put(context.getString(R.string.flow_type), context.getString(R.string.checkout_flow));
            tracker.trackEvent(data, appData);
        } catch (Exception ex) {
            new ErrorReportTask(context, ex, AppConfig.appDetails.getApp_id(), "", this.getClass().getSimpleName());
        }
    }

    /**
     * Applies an empty code to the remote cart. It is used when no code was typed and after a
     * failure with no discount amount; results are handled on the main thread.
     */
    private void fetchCart() {
        currentCode = "";
        new CartService2(context, SDKUtility.getNoCacheGraphClient()).applyDiscountCodeRepository(currentCode).toObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {
                        handleCart((CartModel) o);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {

                    }

                    public void handleCart(CartModel cart) {
                        if (cart != null) {
                            // Only when forcing is requested, a checkout exists and a local
                            // discount is pending, that code is pushed again through
                            // DiscountSyncTask, with no messenger or callback, before it is
                            // cleared below.
                            if (applyOnSuccess && sdkUtility.getCheckoutNew() != null && sdkUtility.getLocalDiscount() != null) {
                                Bundle data = new Bundle();
                                data.putSerializable("TAG", context.getString(R.string.foce_pass_discount));
                                data.putString(context.getString(R.string.disc_code), sdkUtility.getLocalDiscount().code);
                                new DiscountSyncTask(-1, null, context, data, null).sync();
                            }
                            // The cart is stored and its discount amount recomputed before
                            // finishSuccess reads them.
                            sdkUtility.setCart(cart);
                            sdkUtility.setLocalDiscount(null);
                            sdkUtility.calculateDiscountAmount(cart);
                            finishSuccess();
                        }
                    }
                }
        );
    }

    /**
     * Sends currentCode to the cart service. Each outcome ends in success, one retry with
     * discountCode alone, a price-rule lookup, or a failure report.
     */
    private void fetchCartWithCode() {
        new CartService2(context, SDKUtility.getNoCacheGraphClient()).applyDiscountCodeRepository(currentCode).toObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {
                        handleCart((CartModel) o);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The retry happens only while currentCode still equals discountCode plus
                        // savedCode. The nested applyDiscount sends discountCode alone, and
                        // clearing retried afterwards suppresses the report for this first error.
                        // On a second error currentCode no longer matches, so the error message,
                        // or the default when it is empty, is reported.
                        retried = true;
                        if (!TextUtils.isEmpty(savedCode) && currentCode.equals(discountCode+savedCode) ) {
                            currentCode = discountCode;
                            // Secondary attempt initiated
                            applyDiscount();
                            retried = false;
                        }
                        if (retried) {
                            if (e != null && !TextUtils.isEmpty(e.getMessage())) {
                                reportFailure(e.getMessage());
                            } else {
                                reportFailure(null);
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                    }

                    public void handleCart(CartModel cart) {
                        if (cart != null) {
                            sdkUtility.setCart(cart);
                            discountAmount = sdkUtility.calculateDiscountAmount(cart);
                            // Only the first discount application is checked. An applicable code
                            // with a positive amount succeeds. An applicable code with a zero
                            // amount may still be a shipping discount, so the price rules are
                            // read.
                            if (sdkUtility.getCart().discountApplications.get(0).applicable) {
                                if (discountAmount > 0) {
                                    finishSuccess();
                                } else {
                                    readDiscountRules();
                                    // Discount rule should be attempted here.
                                }
                            } else {
                                // First rejection: retry with discountCode alone only if a saved
                                // code was appended; otherwise the single code has failed.
                                if (!retried) {
                                    retried = true;
                                    // Discount failed with savedCode
                                    // initiate call with discount code
                                    if(!TextUtils.isEmpty(savedCode)) {
                                        if (currentCode.equals(discountCode+savedCode)) {
                                            currentCode = discountCode;
                                            // Secondary attempt initiated
                                            applyDiscount();
                                        } else {
                                            // Here It's the primary attempt
                                            // One discount code and it failed here
                                            reportFailure(null);
                                        }
                                    } else {
                                        // Here only discount cod was there
                                        reportFailure(null);
                                    }
                                } else {
                                    // Now discount failed with discount code
                                    // Immediately return with failure here
                                    reportFailure(null);
                                }
                            }
                        } else {
                            reportFailure(null);
                            // Cart is null
                            // So no need to report discount
                        }

                    }
                }
        );
    }

    /**
     * Posts currentCode, nested as discount_data inside json_data, to the read-discount script for
     * the shop domain from AppConfig.
     */
    private void readDiscountRules() {
        JSONObject data = new JSONObject();
        JSONObject json_data = new JSONObject();
        try {
            json_data.put("discount_data", currentCode);
            data.put("json_data", json_data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String endpoint = "https://scripts.example/scripts/read-discount?store="+AppConfig.appDetails.getMyshopify_domain();
        JsonObjectPoster discountRequest = new JsonObjectPoster(context, data, endpoint);

        // observeOn comes before subscribeOn here; the post still runs on the io scheduler and its
        // emissions arrive on the main thread.
        discountRequest.post().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {
                        handleResponse((JSONObject) o);
                    }

                    @Override
                    public void onError(Throwable e) {
                        reportFailure(null);
                    }

                    @Override
                    public void onComplete() {

                    }

                    // Walks data, then shop, then priceRules.edges[].node, taking each rule's
                    // target and the codes under discountCodes.edges[].node.code. A code equal to
                    // currentCode, ignoring case, on a SHIPPING_LINE target stores a zero-amount,
                    // applied, free-shipping DiscountCode in CartModel and finishes with success.
                    // Matching codes on other targets are ignored.
                    public void handleResponse(JSONObject response) {
                        AppLog.debug("READ_DISCOUNT", "Response -> " + response);
                        try {
                            JSONObject data = response.getJSONObject("data");
                            if(data.has("shop")) {
                                JSONObject shop = data.getJSONObject("shop");
                                if(shop.has("priceRules")) {
                                    JSONObject priceRules = shop.getJSONObject("priceRules");
                                    if(priceRules.has("edges")) {
                                        JSONArray priceRuleEdges = priceRules.getJSONArray("edges");
                                        boolean found = false;
                                        for (int i = 0; i < priceRuleEdges.length(); i++) {
                                            JSONObject priceRule = priceRuleEdges.getJSONObject(i);
                                            if(priceRule.has("node")) {
                                                String target = "";
                                                JSONObject node = priceRule.getJSONObject("node");
                                                if(node.has("target")) {
                                                    target = node.getString("target");
                                                }
                                                if (node.has("discountCodes")) {
                                                    JSONObject discountCodes = node.getJSONObject("discountCodes");
                                                    if(discountCodes.has("edges")) {
                                                        JSONArray codesEdges = discountCodes.getJSONArray("edges");
                                                        for(int j = 0; j < codesEdges.length(); j++) {
                                                            JSONObject codesEdge = codesEdges.getJSONObject(j);
                                                            if(codesEdge.has("node")) {
                                                                JSONObject codesNode = codesEdge.getJSONObject("node");
                                                                if(codesNode.has("code")) {
                                                                    String code = codesNode.getString("code");
                                                                    if (code.equalsIgnoreCase(currentCode) && target.equalsIgnoreCase("SHIPPING_LINE")) {
                                                                        // Matched here
                                                                        // set found to true here
                                                                        DiscountCode sData = new DiscountCode("0", true, currentCode);
                                                                        sData.setShippingDiscount(true);
                                                                        sData.setFreeShipping(true);

                                                                        CartModel.setDiscount(sData);
                                                                        found = true;
                                                                        finishSuccess();
                                                                    }
                                                                }
                                                            }
                                                            // Both found checks stop the loops after the first
                                                            // match, so finishSuccess runs once.
                                                            if(found) {
                                                                break;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            if(found) {
                                                break;
                                            }
                                        }
                                        // No rule matched in any edge, so the code is reported as
                                        // failed.
                                        if(!found) {
                                            reportFailure(null);
                                        }

                                    }
                                }
                            }
                        } catch (Exception e) {
                            reportFailure(null);
                            e.printStackTrace();
                        }
                    }
                }
        );
    }

    /**
     * An empty message becomes the server-error text. The generic single-discount text is swapped
     * for a no-network or invalid-coupon text depending on connectivity. The message is then
     * delivered through the messenger with REQUEST_STATUS false, or through callback.onTaskFailed.
     */
    private void reportFailure(String message) {
        try {
            Message msg = Message.obtain(null, messageWhat);
            Bundle bundle=new Bundle();
            if(TextUtils.isEmpty(message)) {
                message = context.getString(R.string.mobikul_SERVER_ERROR);
            }
            if (message.equalsIgnoreCase(context.getString(R.string.apply_discount_single))) {
                if(!NetworkStatusChecker.getInstance(context).isConnected()) {
                    message = context.getString(R.string.apply_discount_no_nw);
                } else {
                    message = context.getResources().getString(R.string.invalid_coupon);
                }
            }
            if (callback == null) {
                bundle.putString(context.getString(R.string.msg), message);
                bundle.putString(context.getString(R.string.disc_code), discountCode);
                bundle.putString("TAG", context.getString(R.string.apply_discount));
                bundle.putBoolean("REQUEST_STATUS", false);
                msg.setData(bundle);
                replyMessenger.send(msg);
            } else {
                callback.onTaskFailed(message);
            }
            // With no positive discount amount, the rejected code is cleared by applying an empty
            // code. The success path of fetchCart then runs finishSuccess, so a receiver can also
            // get a success with an empty code after this failure.
            if ( discountAmount <=0 ) {
                fetchCart();
            }
        } catch (Exception e) {
            new ErrorReportTask(context, e, AppConfig.appDetails.getApp_id(), "", this.getClass().getSimpleName());
        }
    }

    /**
     * Mirrors the cart's line items into the local database, then loads the stored items into the
     * shared cart store and into a new store. An empty list leaves the database calls out
     * entirely, though the discount amount and stores are still refreshed. The variant map starts
     * empty and is shared across all saves.
     */
    public void applyCartItems(List<CartLineItem> cartlineItems) {
        ShopifyDbHelper dbHelper = ShopifyDbHelper.getInstance(context);
        HashMap<String, Integer> variantMap = new HashMap<>();
        if (cartlineItems.size() > 0) {
            // Every save happens between clearing the line-item ids and deleting stale items, so
            // the delete sees the full list just saved.
            dbHelper.clearCartLineItemIds();
            for (int i = 0; i < cartlineItems.size(); i++) {
                CartLineItem lineItem = cartlineItems.get(i);
                dbHelper.saveCartLineItem(lineItem, variantMap, lineItem.attributes);
            }
            dbHelper.deleteStaleCartItems();
        }
        if(sdkUtility.getCart() != null) {
            sdkUtility.calculateDiscountAmount(sdkUtility.getCart());
        }

        ArrayList<ShoppingCartItem> cartItems = dbHelper.getCartItems();
        ShoppingCartStore.getInstance(context).updateCartItems(cartItems);
        ShoppingCartStore mStore = new ShoppingCartStore();
        mStore.updateCartItems(dbHelper.getCartItems());
    }
}
