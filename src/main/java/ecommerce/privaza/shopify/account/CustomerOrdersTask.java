/*
 * Pages through the signed-in customer's orders. execute queries one page with the stored access
 * token, and onCustomer maps it and packs the orders, the cursor to continue from and the has-more
 * flag into one ConfigModel. To load the next page, pass object2 from the previous answer back as
 * pageToken.
 */
package ecommerce.privaza.shopify.account;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.buy3.query.OrderQueryFull;
import ecommerce.privaza.shopify.buy3.mapper.ShopifyMapper;
import ecommerce.privaza.shopify.buy3.model.Customer;
import ecommerce.privaza.shopify.common.SDKUtility;

import java.util.ArrayList;

import kotlin.Unit;
import privaza.android.baselib.callbacks.TaskCallback;
import privaza.android.baselib.model.ConfigModel;

/**
 * Loads one page of the signed-in customer's orders, newest first, after the cursor pageToken
 * (empty for the first page). Answers with a ConfigModel: object1 the ArrayList of Customer.Order,
 * object2 the cursor of the page's last order (null on an empty page), object3 whether more pages
 * follow. Without a signed-in customer, or when the shop no longer knows the token, it fails.
 */
public class CustomerOrdersTask extends RequestTask {
    private static final int PAGE_SIZE = 10;

    private final String pageToken;

    public CustomerOrdersTask(Activity activity, String pageToken, TaskCallback callback) {
        // No Messenger and an empty tag, so answers go only to the callback.
        super(-1, null, activity, "", callback);
        this.pageToken = pageToken;
    }

    public void execute() {
        Customer.CustomerAccessToken token = SDKUtility.getCustomerAccessToken();
        // Signed out: it fails with empty text before any request.
        if (token == null) {
            fail("");
            return;
        }
        SDKUtility.getNoCacheGraphClient()
                .queryGraph(Storefront.query(root -> root.customer(token.accessToken, customer -> customer
                        .orders(args -> args.first(PAGE_SIZE).after(TextUtils.isEmpty(pageToken) ? null : pageToken).reverse(true), orders -> orders
                                .pageInfo(page -> page.hasNextPage())
                                .edges(edge -> edge.cursor().node(new OrderQueryFull()))))))
                .enqueue(new Handler(Looper.getMainLooper()), result -> {
                    Storefront.QueryRoot data = dataOf(result);
                    if (data != null) onCustomer(data.getCustomer());
                    return Unit.INSTANCE;
                });
    }

    private void onCustomer(Storefront.Customer customer) {
        // A null customer fails with empty text instead of answering an empty page.
        if (customer == null) {
            fail("");
            return;
        }
        ArrayList<Customer.Order> orders = new ArrayList<>(ShopifyMapper.toOrders(context, customer.getOrders()));
        ConfigModel page = new ConfigModel();
        page.object1 = orders;
        // The cursor of the last edge lets the next call continue after this page. With 0 edges
        // this gives null, and with 10 edges it gives the tenth edge's cursor.
        page.object2 = customer.getOrders().getEdges().isEmpty() ? null : customer.getOrders().getEdges().get(customer.getOrders().getEdges().size() - 1).getCursor();
        page.object3 = customer.getOrders().getPageInfo().getHasNextPage();
        succeed(page);
    }
}
