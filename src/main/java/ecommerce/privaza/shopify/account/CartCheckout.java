/*
 * Turns a list of shopping-cart items into checkout line items and reports the result to a
 * Messenger as a Message tagged with the caller's what code. submitCart picks a route. Without
 * checkout JSON, it either creates a new cart through CartService2 (create mode) or adds missing
 * items to, or updates, the cart held by SDKUtility, then matches the returned cart lines against
 * the local items. With checkout JSON, it posts product and variant ids to a configured URL and
 * matches the returned products instead. The routes finish through sendCheckoutSuccess or
 * sendCheckoutError, and the inStock flag set by the matchers shapes the create-mode error text.
 */
package ecommerce.privaza.shopify.account;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import ecommerce.privaza.shopify.AppResourceIds;
import ecommerce.privaza.shopify.cart.repository.CartService2;
import ecommerce.privaza.shopify.search.CartSubmitObservable;
import ecommerce.privaza.shopify.buy3.model.CartLineItem;
import ecommerce.privaza.shopify.buy3.model.CartModel;
import ecommerce.privaza.shopify.buy3.model.LineItem;
import ecommerce.privaza.shopify.common.IDutility;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.callback.TaskCallback;
import privaza.android.baselib.cart.AppConfig;
import privaza.android.baselib.cart.AppLog;
import privaza.android.baselib.cart.ErrorReportTask;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.network.NetworkStatusChecker;

/**
 * Holds one checkout request whose items, mode and reply target are fixed at construction; inStock
 * is only ever set to false, so a second submitCart on the same instance would still see an
 * earlier out-of-stock result.
 */
public class CartCheckout {
    /**
     * Target of every success or error reply; a failing send is caught inside the send helpers
     * rather than thrown to the caller.
     */
    private Messenger replyMessenger = null;
    private Context context = null;
    private SDKUtility sdkUtility;
    /**
     * Copied into each reply Message's what field so the receiving Handler can tell which request
     * the answer belongs to.
     */
    private int messageWhat;
    private ArrayList<ShoppingCartItem> cartItems;
    /**
     * Optional JSON config; when non-null, its "url" string, with {shop_url} replaced by the
     * shop's myshopify domain, selects the product-lookup route instead of the cart route.
     */
    private JSONObject checkoutRequest;
    /**
     * Compared case-insensitively with the cart_mode_create string resource; the constructor turns
     * null into "", so those equalsIgnoreCase calls never meet null.
     */
    private String cartMode;
    /**
     * Starts true and is only set false, either by a createCart failure or by a remote line not
     * available for sale; sendCheckoutError reads it only in create mode with code -1000 to pick
     * the out-of-stock message.
     */
    boolean inStock = true;

    /**
     * Only stores the arguments; no network work starts until submitCart, and the SDKUtility cart
     * is read later only outside create mode.
     */
    public CartCheckout(int what, Messenger replyMessenger, Context context, ArrayList<ShoppingCartItem> cartItems, JSONObject mCheckoutJSON, String cartMode) {
        this.messageWhat = what;
        this.replyMessenger = replyMessenger;
        this.context = context;
        this.cartItems = cartItems;
        this.checkoutRequest = mCheckoutJSON;
        this.sdkUtility = SDKUtility.getInstance(context);
        this.cartMode = cartMode;
        if(TextUtils.isEmpty(this.cartMode)) this.cartMode ="";
    }

    /**
     * Entry point; when the SDK key or app id setting is empty it replies success at once,
     * otherwise it starts a request and the reply is sent later from that request's callbacks.
     */
    public void submitCart(){
        Utility utility = Utility.getInstance(context);
        if(!TextUtils.isEmpty(utility.get_Sdk_api_key())
                && !TextUtils.isEmpty(utility.get_Sdk_App_ID())){
            // Cart route: the shop's cart is created or updated and the items are then matched
            // against the cart lines it returns.
            if(checkoutRequest == null) {
                ArrayList<ShoppingCartItem> listToCall = new ArrayList<ShoppingCartItem>();
                HashSet<String> variantSet = new HashSet<String>();
                // Collects each item's own variant id, plus the variant ids listed in its
                // pa_linked_products attribute, into variantSet after the same exclude filter the
                // line builders use.
                for(int i = 0; i < cartItems.size(); i++) {
                    ShoppingCartItem cartItemObject = cartItems.get(i);
                    ProductModel productModel = cartItemObject.getProduct();
                    variantSet.add(cartItemObject.getVariant_id());
                    LinkedHashMap<String, String> exludeMap = new LinkedHashMap<String, String>();
                    listToCall.add(cartItemObject);
                    LinkedHashMap<String, String> customAttributeMap = cartItemObject.getCustomAttributes();

                    // Drops the one attribute whose key equals the product's exclude property,
                    // ignoring case: exclude "Engraving" with {engraving: "AB", size: "M"} leaves
                    // {size: "M"}. The filter runs only when both the property and the attribute
                    // map are present.
                    boolean hasProductExcludeAttribute = false;
                    if(productModel.getExcludeProperties() != null){
                        String excludeAttributeStr = productModel.getExcludeProperties();
                        if(!TextUtils.isEmpty(excludeAttributeStr) && customAttributeMap != null) {
                            hasProductExcludeAttribute = true;
                            for (Map.Entry<String, String> entry : customAttributeMap.entrySet()) {
                                String key  = (String) entry.getKey();
                                String value = entry.getValue();
                                if(!excludeAttributeStr.equalsIgnoreCase(key)){
                                    exludeMap.put(key,value);
                                }
                            }
                        }
                    }

                    // With no filter applied, the item's own map is used as is, and it may be
                    // null, hence the null check below.
                    if(!hasProductExcludeAttribute){
                        exludeMap = customAttributeMap;
                    }
                    // A parse error or a missing variant_id stops reading this item's links, but
                    // the loop over items goes on.
                    if (exludeMap!=null && exludeMap.containsKey("pa_linked_products")) {
                        //linked Product
                        try{
                            String link_product_info = exludeMap.get("pa_linked_products");
                            JSONArray jsonArray = new JSONArray(link_product_info);
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(j);
                                String variantid = jsonObject.getString("variant_id");
                                if(!TextUtils.isEmpty(variantid)){
                                    variantSet.add(variantid);
                                }
                            }
                        }catch (Exception e){
                        }
                    }
                }

                // Create mode sends every item to a new cart; any other mode, including "", works
                // on the cart already held by SDKUtility.
                if(cartMode.equalsIgnoreCase(context.getString(AppResourceIds.StringIds.cart_mode_create))){
                    createCart(cartItems);
                }else {

                    ArrayList<ShoppingCartItem> itemsToCall = new ArrayList<ShoppingCartItem>();
                    // When the counts differ, some local items may be missing remotely, so only
                    // those are added. Equal counts send the whole list as an update. Example: 3
                    // local items against 2 remote lines sends only the item whose variant and
                    // selling plan match no line.
                    if (cartItems.size() != sdkUtility.getCart().lineItems.size()) {
                        for (int i = 0; i < cartItems.size(); i++) {
                            ShoppingCartItem cartItemObject = cartItems.get(i);
                            boolean isProductInCart = false;
                            for (int j = 0; j < sdkUtility.getCart().lineItems.size(); j++) {
                                // Remote ids are gid strings; stripping the ProductVariant and
                                // SellingPlan prefixes makes them comparable with the plain ids on
                                // the local item. A match needs both variant and selling plan, so
                                // one variant under two plans counts as two lines.
                                String variantId = sdkUtility.getCart().lineItems.get(j).variantId.replace("gid://shopify/ProductVariant/", "");
                                String sellingPlanId = sdkUtility.getCart().lineItems.get(j).sellingPlanId.replace("gid://shopify/SellingPlan/","");
                                String variantID = cartItemObject.getVariant_id();
                                String sellingPlan = cartItemObject.getSelling_plan_id();
                                if (variantID.equals(variantId) && sellingPlan.equals(sellingPlanId)) {
                                    isProductInCart = true;
                                    break;
                                }
                            }
                            if (isProductInCart == false) {
                                itemsToCall.add(cartItemObject);
                            }
                        }

                        // Each callback matches the full local list, not only the added items,
                        // against the cart the request returns, and maps any request failure to
                        // code -1000.
                        if (itemsToCall.size() > 0) {
                            new CheckoutRequest(context).addItems(itemsToCall, new TaskCallback() {
                                @Override
                                public void onTaskCompleted(Object data) {
                                    CartModel cart =(CartModel) data;
                                    buildCheckoutItems(cartItems, cart.lineItems, cart.checkoutUrl);
                                }

                                @Override
                                public void onTaskFailed(Object data) {
                                    sendCheckoutError(-1000);
                                }
                            });
                        } else {
                            // The counts differ, yet every item already has a matching line (for
                            // example, the remote cart holds extra lines), so the whole list is
                            // sent as an update.
                            new CheckoutRequest(context).updateCart(cartItems, true, new TaskCallback() {
                                @Override
                                public void onTaskCompleted(Object data) {
                                    CartModel cart =(CartModel) data;
                                    buildCheckoutItems(cartItems, cart.lineItems, cart.checkoutUrl);
                                }

                                @Override
                                public void onTaskFailed(Object data) {
                                    sendCheckoutError(-1000);
                                }
                            });
                        }
                    } else {
                        // Equal counts skip the per-item search entirely.
                        new CheckoutRequest(context).updateCart(cartItems, true, new TaskCallback() {
                            @Override
                            public void onTaskCompleted(Object data) {
                                CartModel cart =(CartModel) data;
                                buildCheckoutItems(cartItems, cart.lineItems, cart.checkoutUrl);
                            }

                            @Override
                            public void onTaskFailed(Object data) {
                                sendCheckoutError(-1000);
                            }
                        });
                    }
                }

            } else {
                // Product-lookup route: the ids are posted as JSON, and the returned products, not
                // a remote cart, are matched against the items, so success carries an empty
                // checkout URL.
                try {
                    final ArrayList<ShoppingCartItem> listToCall = new ArrayList<ShoppingCartItem>();
                    JSONArray jsonArray = new JSONArray();
                    // Each item contributes {product_id, variant_id}; its linked products are put
                    // into the array before it, giving links-then-item order for each cart entry.
                    for (int i = 0; i < cartItems.size(); i++) {
                        JSONObject jsonObj = new JSONObject();
                        ShoppingCartItem cartItemObject = cartItems.get(i);
                        jsonObj.put("product_id", cartItemObject.getProduct().getProduct_id());
                        jsonObj.put("variant_id", cartItemObject.getVariant_id());
                        listToCall.add(cartItemObject);

                        ProductModel productModel = cartItemObject.getProduct();
                        LinkedHashMap<String, String> exludeMap = new LinkedHashMap<String, String>();
                        LinkedHashMap<String, String> customAttributeMap = cartItemObject.getCustomAttributes();
                        boolean hasProductExcludeAttribute = false;
                        if (productModel.getExcludeProperties() != null) {
                            String excludeAttributeStr = productModel.getExcludeProperties();
                            if (!TextUtils.isEmpty(excludeAttributeStr) && customAttributeMap != null) {
                                hasProductExcludeAttribute = true;
                                for (Map.Entry<String, String> entry : customAttributeMap.entrySet()) {
                                    String key = entry.getKey();
                                    String value = entry.getValue();
                                    if (!excludeAttributeStr.equalsIgnoreCase(key)) {
                                        exludeMap.put(key, value);
                                    }
                                }
                            }
                        }

                        if (!hasProductExcludeAttribute) {
                            exludeMap = customAttributeMap;
                        }

                        // Linked entries are copied with every field they carry, but only when
                        // product_id is non-empty; a parse error skips the rest of that item's
                        // links.
                        if (exludeMap!=null && exludeMap.containsKey("pa_linked_products")) {
                            //linked Product
                            try{
                                String link_product_info = exludeMap.get("pa_linked_products");
                                JSONArray productlinkJson = new JSONArray(link_product_info);
                                for (int j = 0; j < productlinkJson.length(); j++) {
                                    JSONObject jsonObject = productlinkJson.getJSONObject(j);
                                    String productid = jsonObject.getString("product_id");
                                    if(!TextUtils.isEmpty(productid)) {
                                        jsonArray.put(jsonObject);
                                    }
                                }
                            }catch (Exception e){
                            }
                        }
                        jsonArray.put(jsonObj);
                    }

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("json_data", jsonArray);
                    // If "url" is absent, getString throws and the surrounding catch ends
                    // submitCart without sending a reply.
                    String url = checkoutRequest.getString("url").replace("{shop_url}", AppConfig.settings.getMyshopify_domain());
                    CartSubmitObservable productsObservable = new CartSubmitObservable(context, url, jsonObject);
                    // The lookup runs on an IO thread and its result comes back on the main
                    // thread; the request JSON has the shape {"json_data": [...]}.
                    productsObservable.getProducts()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(new io.reactivex.observers.DisposableObserver() {
                                @Override
                                public void onNext(Object data) {
                                    // The emitted value is cast to a list of ProductModel and
                                    // matched against listToCall, which holds the items in cart
                                    // order.
                                    onProductsLoaded((ArrayList<ProductModel>)data);
                                }

                                public void onProductsLoaded(ArrayList<ProductModel> productArrayList) {
                                    try {
                                        buildLineItems(listToCall, productArrayList);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    try{
                                        sendCheckoutError(-4000);
                                    }catch (Exception exception) {}
                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                }catch (Exception e){
                }
            }

        }else {
            // Without SDK credentials nothing is sent to the shop; the caller is told the checkout
            // succeeded, with a null line list and an empty URL, so SDKUtility.CartLineItemList
            // keeps its previous value.
            sendCheckoutSuccess(null, "");
        }
    }

    /**
     * Creates a new cart from the given items with CartService2 on SDKUtility's no-cache graph
     * client, passing "" and two nulls as the remaining arguments, then matches the result.
     */
    private void createCart(List<ShoppingCartItem> items1){
        CartService2 cartService =
                new CartService2(context, SDKUtility.getNoCacheGraphClient());
        // The create call runs on an IO thread, and onNext and onError run on the main thread, so
        // the matchers and the reply run there too.
        cartService.createCart(items1, "", null, null)
                .toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object data) {
                        runStuffOnMainThread ((CartModel)data);
                    }

                    public void runStuffOnMainThread(CartModel cart) {
                        AppLog.info("ShopifyCart", "CreateSuccess");
                        // More remote lines than local items cannot be paired one line per item,
                        // so the cart is checked by summed quantity instead. Example: 1 item and 2
                        // lines goes to buildLineItemsFromCart; 2 items and 2 lines goes to
                        // buildCheckoutItems.
                        if (cart.lineItems.size() > items1.size()) {
                            buildLineItemsFromCart(cart.lineItems, cart.checkoutUrl, items1);
                        } else {
                            buildCheckoutItems(cartItems, cart.lineItems, cart.checkoutUrl);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        AppLog.error("ShopifyCartCreateErr", e.getMessage());
                        try{
                            // Any create failure is treated as stock trouble, so in create mode an
                            // online device shows the out-of-stock message rather than the generic
                            // create error.
                            inStock = false;
                            sendCheckoutError(-1000);
                        }catch (Exception e4){}
                    }

                    @Override
                    public void onComplete() {
                        // No stuff is needed here.
                    }
                });
    }


    /**
     * Matches each item against the looked-up products: the item's variant must appear in its
     * product's variant list with isQuantityCheck false, and the LineItem then takes the looked-up
     * titles and price with the item's own quantity. The first item that fails turns the reply
     * into -1000; any exception, such as bad linked-product JSON or an unparsable price, gives
     * -4000.
     */
    private void buildLineItems(ArrayList<ShoppingCartItem> itemsToCall,
                                ArrayList<ProductModel> productModels) {

        List<LineItem> lineItems = new ArrayList<>();
        try {
            boolean isAllVariantAvailable = true;
            for (int j = 0; j < itemsToCall.size(); j++) {
                ShoppingCartItem cartItem = itemsToCall.get(j);

                LinkedHashMap<String, String> customAttributeMap = new LinkedHashMap<String, String>();

                ProductModel productModel = cartItem.getProduct();

                LinkedHashMap<String, String> exludeMap = new LinkedHashMap<String, String>();
                LinkedHashMap<String, String> attributeMapPrimary = cartItem.getCustomAttributes();

                // Same exclude filter as in submitCart, repeated so that this item's LineItem
                // attributes leave out the excluded key.
                boolean hasProductExcludeAttribute = false;
                if (productModel.getExcludeProperties() != null) {
                    String excludeAttributeStr = productModel.getExcludeProperties();
                    if (!TextUtils.isEmpty(excludeAttributeStr) && attributeMapPrimary != null) {
                        hasProductExcludeAttribute = true;
                        for (Map.Entry<String, String> entry : attributeMapPrimary.entrySet()) {
                            String key = entry.getKey();
                            String value = entry.getValue();
                            if (!excludeAttributeStr.equalsIgnoreCase(key)) {
                                exludeMap.put(key, value);
                            }
                        }
                    }
                }

                if (!hasProductExcludeAttribute) {
                    exludeMap = attributeMapPrimary;
                }

                // An empty or absent filtered map leaves customAttributeMap as the fresh empty
                // map, so the item's LineItem gets no display attributes.
                if (exludeMap!=null && exludeMap.size() > 0) {
                    if (exludeMap.containsKey("pa_linked_products")) {
                        //linked Product
                        String link_product_info = exludeMap.get("pa_linked_products");
                        JSONArray jsonArray = new JSONArray(link_product_info);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String productid = jsonObject.getString("product_id");
                            String variantid = jsonObject.getString("variant_id");
                            // Linked products become extra LineItems with the parent item's
                            // quantity and no attributes; a linked variant that is missing or has
                            // isQuantityCheck set is skipped without failing the checkout.
                            for (int k = 0; k < productModels.size(); k++) {
                                ProductModel productModeltemp = productModels.get(k);
                                if (productModeltemp.getProduct_id().equals(productid)) {
                                    int quantity = cartItem.getQuantity();
                                    for (int l = 0; l < productModeltemp.getVariantList().size(); l++) {
                                        Variant variant = productModeltemp.getVariantList().get(l);
                                        if (variantid.equals(variant.getVariants_Id()) && !variant.isQuantityCheck()) {
                                            String str = IDutility.getEndPointwithID("gid://shopify/ProductVariant/", variantid).trim();
                                            LineItem lineItem = new LineItem(str, productModeltemp.getProduct_id(), productModeltemp.getTitle(), variant.getTitle(), quantity, null, new BigDecimal(variant.getPrice()), null, null);
                                            lineItems.add(lineItem);
                                            break;
                                        }
                                    }
                                }
                            }

                        }
                    }

                    // Display attributes are the filtered map minus the hide_from_display and
                    // pa_linked_products keys, kept in their original order.
                    LinkedHashMap<String, String> customAttributeMapForDisplay = new LinkedHashMap<String, String>();
                    for (String key : exludeMap.keySet()) {
                        if (key.equals("hide_from_display")) {

                        } else if (key.equals("pa_linked_products")) {

                        } else {
                            customAttributeMapForDisplay.put(key, exludeMap.get(key));
                        }
                    }
                    customAttributeMap = customAttributeMapForDisplay;
                }

                // Stays -1 when the product is absent, its variant is missing, or every matching
                // variant has isQuantityCheck set.
                int index = -1;
                for (int i = 0; i < productModels.size(); i++) {
                    ProductModel productModel_ = productModels.get(i);
                    if (productModel_.getProduct_id().equals(productModel.getProduct_id())) {
                        String variantId = cartItem.getVariant_id();
                        int count = cartItem.getQuantity();
                        for (int k = 0; k < productModel_.getVariantList().size(); k++) {
                            Variant variant = productModel_.getVariantList().get(k);
                            if (variantId.equals(variant.getVariants_Id()) && !variant.isQuantityCheck()) {
                                String str = IDutility.getEndPointwithID("gid://shopify/ProductVariant/", variantId).trim();
                                // The cart item's product is replaced by the freshly looked-up
                                // model, so holders of this item see the new data.
                                cartItem.setProduct(productModel_);
                                LineItem lineItem = new LineItem(str, productModel_.getProduct_id(), productModel_.getTitle(), variant.getTitle(), count, null, new BigDecimal(variant.getPrice()), null, customAttributeMap);
                                lineItems.add(lineItem);
                                index = i;
                                break;
                            }
                        }
                    }
                }
                // the item's own variant must be found and orderable
                if (index == -1) {
                    isAllVariantAvailable = false;
                    break;
                }
            }
            // A lookup that yields no line at all, even with every check passed, still ends as
            // -1000.
            if (isAllVariantAvailable && lineItems.size() > 0) {
                sendCheckoutSuccess(lineItems, "");
            } else {
                sendCheckoutError(-1000);
            }
        }catch (Exception e){
            sendCheckoutError(-4000);
        }
    }

    /**
     * Pairs each local item with one remote cart line and copies the remote title, variant title,
     * quantity and price into its LineItem. The loop stops at the first item without a line (code
     * -1000). A paired line that is not for sale, or holds fewer units than requested, still adds
     * its LineItem but makes the final reply -1000 too. Only a clean pass stores the list and
     * sends it with the cart's checkout URL.
     */
    private void buildCheckoutItems(ArrayList<ShoppingCartItem> itemsToCall, List<CartLineItem> cartItemsList, String checkoutUrl){
        List<LineItem> lineItems = new ArrayList<>();
        try {
            boolean isAllVariantAvailable = true;
            for(int j = 0; j < itemsToCall.size(); j++) {
                boolean isVariantMatch = false;
                ShoppingCartItem cartItem = itemsToCall.get(j);


                LinkedHashMap<String, String> customAttributeMap = new LinkedHashMap<String, String>();

                ProductModel productModel = cartItem.getProduct();

                LinkedHashMap<String, String> exludeMap = new LinkedHashMap<String, String>();
                LinkedHashMap<String, String> attributeMapPrimary = cartItem.getCustomAttributes();

                boolean hasProductExcludeAttribute = false;
                if(productModel.getExcludeProperties() != null){
                    String excludeAttributeStr = productModel.getExcludeProperties();
                    if(!TextUtils.isEmpty(excludeAttributeStr) && attributeMapPrimary != null) {
                        hasProductExcludeAttribute = true;
                        for (Map.Entry<String, String> entry : attributeMapPrimary.entrySet()) {
                            String key = (String) entry.getKey();
                            String value = entry.getValue();
                            if(!excludeAttributeStr.equalsIgnoreCase(key)){
                                exludeMap.put(key,value);
                            }
                        }
                    }
                }

                if(!hasProductExcludeAttribute){
                    exludeMap = attributeMapPrimary;
                }



                if(exludeMap!=null && exludeMap.size() > 0) {
                    if (exludeMap.containsKey("pa_linked_products")) {
                        //linked Product
                        String link_product_info = exludeMap.get("pa_linked_products");
                        JSONArray jsonArray = new JSONArray(link_product_info);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String productid = jsonObject.getString("product_id");
                            String variantid = jsonObject.getString("variant_id");
                            // Linked products match a remote line by stripped product and variant
                            // id plus the parent item's selling plan, and copy that line's
                            // quantity; an unmatched link is skipped.
                            for (int k = 0; k < cartItemsList.size(); k++) {
                                CartLineItem cartItemModel = cartItemsList.get(k);
                                String productIdmodel = cartItemModel.productId.replace("gid://shopify/Product/","");
                                String variantIdmodel = cartItemModel.variantId.replace("gid://shopify/ProductVariant/","");
                                String sellingPlanModel = cartItemModel.sellingPlanId.replace("gid://shopify/SellingPlan/","");
                                if (productIdmodel.equals(productid)) {
                                    int quantity = cartItem.getQuantity();
                                    if(variantid.equals(variantIdmodel) && sellingPlanModel.equals(cartItem.getSelling_plan_id())) {
                                        String str = IDutility.getEndPointwithID("gid://shopify/ProductVariant/",
                                                variantIdmodel).trim();
                                        LineItem item2 = new LineItem(str, cartItemModel.productId, cartItemModel.title, cartItemModel.variantTitle, cartItemModel.quantity, null, cartItemModel.price, null, null);
                                        lineItems.add(item2);
                                        break;
                                    }
                                }
                            }

                        }
                    }

                    LinkedHashMap<String, String> customAttributeMapForDisplay = new LinkedHashMap<String, String>();
                    for (String key : exludeMap.keySet()) {
                        if(key.equals("hide_from_display")){

                        }else if(key.equals("pa_linked_products")) {

                        } else {
                            customAttributeMapForDisplay.put(key,exludeMap.get(key));
                        }
                    }
                    customAttributeMap = customAttributeMapForDisplay;
                }

                int index = -1;
                // The first remote line passing every check is taken, and lines are not marked as
                // used, so two identical local items both pair with the same line.
                for(int i = 0; i < cartItemsList.size(); i++){
                    CartLineItem cartItemModel = cartItemsList.get(i);
                    String productIdmodel = cartItemModel.productId.replace("gid://shopify/Product/","");
                    String variantIdmodel = cartItemModel.variantId.replace("gid://shopify/ProductVariant/","");
                    String sellingPlanModel = cartItemModel.sellingPlanId.replace("gid://shopify/SellingPlan/","");
                    // A line is a candidate only when its stripped product id equals the item's;
                    // the test below then also needs variant, selling plan, the discount rule and
                    // the attribute map, compared whole against the item's unfiltered attributes
                    // with null standing for an empty map.
                    if(productIdmodel.equals(productModel.getProduct_id())){
                        String variantId = cartItem.getVariant_id();
                        int count = cartItem.getQuantity();
                        // A remote line with discount allocations matches the item whatever its
                        // flag, and flags it; a line without matches only an unflagged item. The
                        // flag is set only by the item's own line, so one from another line of the
                        // product does not carry over.
                        int isDiscountApplied = 0;
                        // Any non-empty discountAllocations list counts as a discount, whatever
                        // its contents.
                        if(cartItemModel.discountAllocations.size() > 0){
                            isDiscountApplied = 1;
                        }
                        // the same variant with other attributes is a line of its own
                        if(variantId.equals(variantIdmodel) && sellingPlanModel.equals(cartItem.getSelling_plan_id()) && (isDiscountApplied == 1 || cartItem.getHas_discount_allocation() == 0)
                                && cartItemModel.attributes.equals(attributeMapPrimary == null ? new LinkedHashMap<String, String>() : attributeMapPrimary)) {
                            cartItem.setHas_discount_allocation(isDiscountApplied);
                            index = i;
                            isVariantMatch = true;
                            // A line not for sale marks stock trouble. A for-sale line with fewer
                            // units than requested (for example, 3 asked against 2 in the cart)
                            // fails the checkout without touching inStock.
                            if(!cartItemModel.availableForSale){
                                inStock = false;
                                isAllVariantAvailable = false;
                            }else if(cartItem.getQuantity() > cartItemModel.quantity){
                                isAllVariantAvailable = false;
                            }
                            String str = IDutility.getEndPointwithID("gid://shopify/ProductVariant/", variantId).trim();
                            // The LineItem carries the remote quantity, not the requested one,
                            // together with the display attributes built above.
                            LineItem item2 = new LineItem(str, cartItemModel.productId, cartItemModel.title, cartItemModel.variantTitle, cartItemModel.quantity, null, cartItemModel.price, null, customAttributeMap);
                            lineItems.add(item2);
                            break;
                        }
                    }
                }
                if(!isVariantMatch){
                    isAllVariantAvailable = false;
                    break;
                }
            }
            if(isAllVariantAvailable && lineItems.size() > 0){
                sendCheckoutSuccess(lineItems, checkoutUrl);
            }else{
                sendCheckoutError(-1000);
            }
        }catch (Exception e){
            sendCheckoutError(-4000);
        }
    }

    /**
     * Accepts the whole remote cart when local items and remote lines cannot be paired one to one.
     * It checks that every line is for sale and that the summed remote quantity reaches the
     * quantity of the last local item, then turns every remote line into a LineItem.
     */
    private void buildLineItemsFromCart(List<CartLineItem> cartItems, final String checkoutUrl, final List<ShoppingCartItem> cartItems1){
        List<LineItem> lineItemsList = new ArrayList<>();
        boolean isAllVariantAvailable = true;
        int quantity = 0;
        int count = 0;
        LinkedHashMap<String, String> customAttributeMap = null;
        boolean isDataShared = false;
        // quantity and customAttributeMap are overwritten on each pass, so after the loop they
        // hold the last item's values, while isDataShared stays true once any item had display
        // attributes.
        for(int j = 0; j < cartItems1.size(); j++){
            ShoppingCartItem cartItem = cartItems1.get(j);
            quantity = cartItem.getQuantity();
            customAttributeMap = new LinkedHashMap<String, String>();

            ProductModel productModel = cartItem.getProduct();

            LinkedHashMap<String, String> exludeMap = new LinkedHashMap<String, String>();
            LinkedHashMap<String, String> attributeMapPrimary = cartItem.getCustomAttributes();


            boolean hasProductExcludeAttribute = false;
            if(productModel.getExcludeProperties() != null){
                String excludeAttributeStr = productModel.getExcludeProperties();
                if(!TextUtils.isEmpty(excludeAttributeStr) && attributeMapPrimary != null) {
                    hasProductExcludeAttribute = true;
                    for (Map.Entry<String, String> entry : attributeMapPrimary.entrySet()) {
                        String key = (String) entry.getKey();
                        String value = entry.getValue();
                        if(!excludeAttributeStr.equalsIgnoreCase(key)){
                            exludeMap.put(key,value);
                        }
                    }
                }
            }

            if(!hasProductExcludeAttribute){
                exludeMap = attributeMapPrimary;
            }

            // Display attributes drop hide_from_display and pa_linked_products, and isDataShared
            // records whether anything remained.
            if(exludeMap!=null) {
                for (String key : exludeMap.keySet()) {
                    if (key.equals("hide_from_display")) {

                    } else if (key.equals("pa_linked_products")) {

                    } else {
                        customAttributeMap.put(key, exludeMap.get(key));
                    }
                }
                if(customAttributeMap.size()>0) isDataShared =true;
            }
        }
        // Stops at the first line not for sale, marks inStock false and replies -1000 at once;
        // isAllVariantAvailable then blocks any second reply.
        for(int i = 0; i < cartItems.size(); i++){
            CartLineItem cartItemModel = cartItems.get(i);
            count = count + cartItemModel.quantity;
            if(!cartItemModel.availableForSale){
                inStock = false;
                sendCheckoutError(-1000);
                isAllVariantAvailable = false;
                break;
            }
        }
        if(isAllVariantAvailable){
            // Example: the last item asks for 3 and the lines hold 1 and 1, so count 2 < 3 gives
            // -1000; with 2 asked, both lines are accepted.
            if(count < quantity) {
                sendCheckoutError(-1000);
            }else {
                for(int i = 0; i < cartItems.size(); i++){
                    CartLineItem cartItemModel = cartItems.get(i);
                    LineItem item2;
                    // variantId is used as the remote line holds it, without the IDutility call
                    // the other builders make; when any item had display attributes, every line
                    // gets the last item's map.
                    if(isDataShared){
                        item2 = new LineItem(cartItemModel.variantId, cartItemModel.productId, cartItemModel.title, cartItemModel.variantTitle, cartItemModel.quantity, null, cartItemModel.price, null, customAttributeMap);
                    }else {
                        item2 = new LineItem(cartItemModel.variantId, cartItemModel.productId, cartItemModel.title, cartItemModel.variantTitle, cartItemModel.quantity, null, cartItemModel.price, null, null);
                    }
                    lineItemsList.add(item2);
                }
                if(lineItemsList.size() > 0){
                    sendCheckoutSuccess(lineItemsList, checkoutUrl);
                }else {
                    sendCheckoutError(-4000);
                }
            }
        }
    }

    /**
     * Publishes the line items through the static SDKUtility.CartLineItemList (a null list leaves
     * the previous value in place). It replies with REQUEST_STATUS true, the checkout tag, the
     * success key set to the string "true", and CheckoutUrl. A failure while filling or sending
     * the message goes to ErrorReportTask instead of the caller.
     */
    private void sendCheckoutSuccess(List<LineItem> lineItemsIds, String checkoutUrl) {
        try {
            // Message.obtain with a null target only sets what; the Messenger delivers the message
            // to its own Handler.
            Message msg = Message.obtain(null, messageWhat);
            Bundle bundle = new Bundle();
            if(lineItemsIds != null){
                SDKUtility.CartLineItemList = lineItemsIds;
            }
            try {
                bundle.putBoolean("REQUEST_STATUS", true);
                bundle.putString("TAG", context.getResources().getString(AppResourceIds.StringIds.checkout_tag));
                bundle.putString(context.getResources().getString(AppResourceIds.StringIds.checkout_success_key), "true");
                bundle.putString("CheckoutUrl", checkoutUrl);
                msg.setData(bundle);
                replyMessenger.send(msg);
            } catch (Exception exc) {
                // report the exception
                new ErrorReportTask(context, exc, AppConfig.settings.getApp_id(), "", getClass().getSimpleName()).execute();
            }
        }catch(Exception e){
            new ErrorReportTask(context, e, AppConfig.settings.getApp_id(), "",getClass().getSimpleName());
        }
    }

    /**
     * Replies with REQUEST_STATUS false, the checkout tag, and a message picked from network
     * state, mode, code and inStock. Offline gives no_internet_message whatever the code. In
     * create mode, -1000 gives out_of_stock_message once inStock is false and
     * cart_create_error_message otherwise. Other cases give general_error_message for -1000 and
     * item_error_message for any other code, such as -4000.
     */
    private void sendCheckoutError(int errorCode) {
        try {
            AppLog.debug("appdebug", "Failed to login");
            Message msg = Message.obtain(null, messageWhat);
            Bundle bundle = new Bundle();
            String errorMessage;
            try {
                if (!NetworkStatusChecker.getInstance(context).isConnected())
                    errorMessage  = context.getResources().getString(AppResourceIds.StringIds.no_internet_message);
                else if(cartMode.equalsIgnoreCase(context.getString(AppResourceIds.StringIds.cart_mode_create))
                        && errorCode == -1000){
                    if(!inStock)
                        errorMessage  = context.getResources().getString(AppResourceIds.StringIds.out_of_stock_message);
                    else
                        errorMessage  = context.getResources().getString(AppResourceIds.StringIds.cart_create_error_message);
                }else
                    if (errorCode == -1000)
                        errorMessage  = context.getResources().getString(AppResourceIds.StringIds.general_error_message);
                    else
                        errorMessage = context.getResources().getString(AppResourceIds.StringIds.item_error_message);
            }catch (Exception e){
                // Fallback when the network check or a string lookup throws: network state and
                // inStock are not consulted, and only an empty mode keeps the general message for
                // -1000, so any other non-create mode gets item_error_message.
                if(cartMode.equalsIgnoreCase(context.getString(AppResourceIds.StringIds.cart_mode_create))
                        && errorCode == -1000)
                    errorMessage  = context.getResources().getString(AppResourceIds.StringIds.cart_create_error_message);
                else if(cartMode.isEmpty() && errorCode == -1000)
                    errorMessage  = context.getResources().getString(AppResourceIds.StringIds.general_error_message);
                else
                    errorMessage = context.getResources().getString(AppResourceIds.StringIds.item_error_message);
            }
            bundle.putString("TAG", context.getResources().getString(AppResourceIds.StringIds.checkout_tag));
            bundle.putString(context.getResources().getString(AppResourceIds.StringIds.error_message_key), errorMessage);
            bundle.putBoolean("REQUEST_STATUS", false);
            msg.setData(bundle);
            replyMessenger.send(msg);
        }catch(Exception e){
            new ErrorReportTask(context, e, AppConfig.settings.getApp_id(), "",getClass().getSimpleName());
        }
    }

}
