/*
 * Turns cart changes into analytics events. Each public method gathers the line's properties
 * through lineProperties and adds its own keys. It then hands them to push, which adds the cart
 * screen name and event name as attributes and passes both to AnalyticsTracker. getInstance keeps
 * one shared instance holding the application context.
 */
package ecommerce.privaza.shopify.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import ecommerce.privaza.shopify.AppResourceIds.StringIds;

import java.util.HashMap;

import org.json.JSONObject;

import privaza.android.baselib.cart.AnalyticsTracker;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;

/**
 * Sends the cart's add, edit and remove events to the engagement analytics, with the product,
 * variant, price and quantity of the cart line.
 */
public class RequestHandler {
    /**
     * Created lazily by getInstance under the class lock; the public constructor still allows
     * separate instances.
     */
    private static RequestHandler instance;
    private final Context context;

    public RequestHandler(Context context) {
        // The application context is kept so the shared instance does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized RequestHandler getInstance(Context context) {
        if (instance == null) {
            instance = new RequestHandler(context);
        }
        return instance;
    }

    public void sendCleverTapAddToCartAnalytics(Message message, Bundle bundle, ShoppingCartItem item, Variant variant) {
        HashMap<String, Object> properties = lineProperties(item, variant);
        properties.put("Quantity", item.getQuantity());
        // The source is the SOURCE PAGE entry, else source_screen, else an empty string.
        properties.put("Source", bundle.getString("SOURCE PAGE", bundle.getString("source_screen", "")));
        push("Added To Cart", properties);
    }

    public void sendCleverTapEditCartAnalytics(ShoppingCartItem item, int previousQuantity, int quantity) {
        HashMap<String, Object> properties = lineProperties(item, null);
        properties.put("Previous Quantity", previousQuantity);
        properties.put("Quantity", quantity);
        push("Cart Edited", properties);
    }

    public void sendCleverTapRemoveCartAnalytics(Bundle bundle, ShoppingCartItem item) {
        HashMap<String, Object> properties = lineProperties(item, null);
        properties.put("Source", bundle.getString("source_screen", ""));
        push("Removed From Cart", properties);
    }

    private HashMap<String, Object> lineProperties(ShoppingCartItem item, Variant variant) {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("Product ID", item.getProduct().getProduct_id());
        properties.put("Product Name", item.getProduct().getTitle());
        properties.put("Variant ID", item.getVariant_id());
        // Variant title and price are only added when a Variant is passed, as the add event does;
        // edit and remove events carry just the product ids, name and variant id.
        if (variant != null) {
            properties.put("Variant", variant.getTitle());
            properties.put("Price", variant.getPrice());
        }
        return properties;
    }

    private void push(String eventName, HashMap<String, Object> properties) {
        // Any failure while building attributes or pushing is printed and dropped, so the event is
        // lost instead of reaching the caller.
        try {
            JSONObject attributes = new JSONObject();
            attributes.put(context.getString(StringIds.tag_analytics_screen_name), context.getString(StringIds.analytics_cart_screen));
            attributes.put(context.getString(StringIds.tag_analytics_event_name), eventName);
            AnalyticsTracker.getInstance(context).pushEvent(properties, attributes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
